/*
 * Splash screen fragment that, after a 2 second delay, either moves on or turns the splash into a
 * three-step intro. onCreateView sizes the logos, starts the spinner and launches background tasks
 * that fetch search items and store capture counts. onResume schedules SplashTransitionRunnable,
 * which picks the route and starts the logo animations. Animation callbacks, told apart by start
 * offset, build and reveal the intro boxes. Clicks then advance currentPage from 1 to 3 before
 * finishIntro notifies the hosting activity. The static introShown flag stops the intro from being
 * animated again until the fragment is destroyed.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.database.PreferenceStore;
import com.norlaria.snapnmove.interfaces.SimpleCallback;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.GcmRegistration;
import com.norlaria.snapnmove.widget.panview.PanningView;
import com.rey.material.widget.Button;

import java.util.Calendar;

import svg.SVGParser;

public class LaunchSplashFragment extends Fragment
        implements View.OnClickListener, Animation.AnimationListener{

    /**
     * Becomes true once the splash hands off, through finishIntro or the move-activity route;
     * while it is false, every onResume schedules another exit.
     */
    Boolean transitioned = false;
    CaptureStore mediaStore;
    private ViewGroup introContainer;
    ImageView logoImage;
    ImageView subLogoImage;
    ImageView spinnerImage;
    TextView textLogo;
    private Button nextButton;
    PanningView arrowPanView;
    View loadingView;
    PreferenceStore sessionStore;
    private FontManager viewHelper;
    /**
     * Posts the delayed exit; onDestroy removes all of its pending callbacks, so the runnable does
     * not run after destruction.
     */
    private Handler handler = new Handler();
    private View firstBox;
    private View secondBox;
    private View thirdBox;
    private View secondRing;
    private View thirdRing;
    /**
     * Current intro step, from 1 to 3; onClick advances it, and a click on step 3 finishes the
     * intro.
     */
    private int currentPage = 1;
    private LayoutInflater inflater;
    /**
     * Static, so it is shared across instances; it is set when the intro contents are inflated and
     * reset in onDestroy, and it stops SplashTransitionRunnable from animating again meanwhile.
     */
    static Boolean introShown = false;
    private SimpleCallback navigationListener;
    /**
     * Fraction of the screen height, used as the top margin of the intro contents and the arrow
     * and as the background's final vertical scale.
     */
    static float marginRatio = 0.2f;
    MixpanelAPI analytics;
    View bgColorView;

    public void scheduleExit(){
        // Each call posts a new SplashTransitionRunnable 2000 ms later; repeated resumes before
        // transitioned is set each add one.
        handler.postDelayed(new SplashTransitionRunnable(this), 2000);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!transitioned) scheduleExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops any pending SplashTransitionRunnable; resetting introShown lets a later instance
        // show the intro again.
        handler.removeCallbacksAndMessages(null);
        introShown = false;
    }

    // ===============================================================================
    // Intro
    //================================================================================

    final String formatCurrentTime(){
        // Builds an unpadded time string for analytics, e.g. 14:5:9 - 1, where the last field is
        // Calendar.AM_PM (0 before noon, 1 after).
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND)+" - "+calendar.get(Calendar.AM_PM);
    }

    /**
     * Inflates the intro steps into introContainer, styles their texts and the next button, and
     * fills the first ring. It then slides the first box in with start offset 10, so
     * onAnimationStart can reveal it.
     */
    private void showIntroContents(){
        introShown = true;

        // Inflated without a parent, so its layout params are built by hand below before it is
        // added.
        View introContents = inflater.inflate(R.layout.include_intro_contents, null);

        nextButton = new FontManager(getActivity().getApplicationContext()).styleButton(introContents.findViewById(R.id.btn_next), false);
        nextButton.applyStyle(R.style.LightRaiseColorButtonRippleStyle);
        View firstRing = introContents.findViewById(R.id.slider_ring_1);
        secondRing = introContents.findViewById(R.id.slider_ring_2);
        thirdRing = introContents.findViewById(R.id.slider_ring_3);
        firstRing.setBackgroundResource(R.drawable.shape_ring_filled);
        // onClick matches on this tag, and the root view set up in onCreateView carries the same
        // tag.
        nextButton.setTag("btn_next");
        nextButton.setOnClickListener(this);

        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_question_1), true);
        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_question_2), true);
        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_question_3), true);
        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_1), false);
        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_2), false);
        viewHelper.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_3), false);

        firstBox = introContents.findViewById(R.id.box_1);
        secondBox = introContents.findViewById(R.id.box_2);
        thirdBox = introContents.findViewById(R.id.box_3);

        Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
        slideIn.setFillAfter(true);
        slideIn.setStartOffset(10);
        slideIn.setAnimationListener(this);
        firstBox.startAnimation(slideIn);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin is marginRatio times screenHeightPx, passed to setMargins as pixels. For
        // example, 0.2 x 640 = 128.
        layoutParams.setMargins(0, (int) (LaunchActivity.screenHeightPx * marginRatio), 0, 0);
        introContents.setLayoutParams(layoutParams);
        introContainer.addView(introContents);
    }

    final void finishIntro() {
        try {
            // The activity is notified first. Then preference "1" is stored unless isTourSkipped
            // already reports true, and only then is transitioned set. If any step throws, the
            // later steps are skipped and the error is only logged.
            navigationListener.onDone();
            if (!sessionStore.isTourSkipped()) sessionStore.insertPreference("1");
            transitioned = true;
        } catch (Exception ex) {
            Log.d("xxxxx_x", "error - " + ex.getMessage());
        }
    }

    // The start offset tells the animations apart: 0 is the logo transition, 10, 1 and 2 are the intro boxes
    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the logo animation, with offset 0, builds the intro; the box animations end with no
        // effect.
        if(animation.getStartOffset() == 0){
            showIntroContents();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Each box becomes visible only as its own slide begins.
        if(animation.getStartOffset() == 10){
            firstBox.setVisibility(View.VISIBLE);
        }else if(animation.getStartOffset() == 1){
            secondBox.setVisibility(View.VISIBLE);
        }else if(animation.getStartOffset() == 2){
            thirdBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Both the next button and the root view reach here. A NullPointerException, such as a
            // tap before the intro views exist, is swallowed and the click ignored.
            if (v.getTag().toString().trim().equalsIgnoreCase("btn_next")) {
                // Steps 1 and 2 slide in the next box and advance, while step 3 finishes. For
                // example, three clicks show box 2, then box 3 with the button relabelled, then
                // call finishIntro.
                if (currentPage < 3) {
                    if (currentPage < 2) {
                        nextButton.applyStyle(R.style.LightRaiseColorButtonRippleStyle);
                    }
                    if (currentPage == 1) {
                        secondRing.setBackgroundResource(R.drawable.shape_ring_filled);
                        Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
                        slideIn.setFillAfter(true);
                        slideIn.setStartOffset(1);
                        slideIn.setAnimationListener(this);
                        secondBox.startAnimation(slideIn);
                    } else if (currentPage == 2) {
                        thirdRing.setBackgroundResource(R.drawable.shape_ring_filled);
                        Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
                        slideIn.setFillAfter(true);
                        slideIn.setStartOffset(2);
                        slideIn.setAnimationListener(this);
                        thirdBox.startAnimation(slideIn);
                        nextButton.setText(R.string.btn_lets_start);
                    }
                    currentPage++;
                } else {
                    finishIntro();
                }
            }
        }catch (NullPointerException npe){}
    }

    // ===============================================================================
    // START INITIALIZATION
    // ===============================================================================
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both stores are built from the application context. The analytics handle is read through
        // LaunchActivity, so the host activity must be a LaunchActivity.
        this.mediaStore = new CaptureStore(getActivity().getApplicationContext());
        this.viewHelper = new FontManager(getActivity().getApplicationContext());
        this.sessionStore = new PreferenceStore(getActivity().getApplicationContext());
        this.analytics = ((LaunchActivity)getActivity()).getMixpanel();

        try {
            // The host must also implement SimpleCallback; otherwise creation fails with a
            // ClassCastException that names the activity.
            navigationListener = (SimpleCallback) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement OnNavigateSignInListener ");
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, final boolean enter, int nextAnim) {
        Animator anim = null;
        anim = AnimatorInflater.loadAnimator(this.getActivity(), android.R.animator.fade_in);
        // The fade-in is given zero duration, so fragment transitions for this screen happen
        // instantly.
        anim.setDuration(0);
        return anim;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that showIntroContents can inflate the intro later from an animation callback.
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);

        new FontManager(getActivity().getApplicationContext()).styleTextView(rootView.findViewById(R.id.loading), false);

        // Exceptions in this block are ignored, leaving any fields after the failing call null.
        try{
            logoImage = (ImageView) rootView.findViewById(R.id.img_logo);
            subLogoImage = (ImageView) rootView.findViewById(R.id.sub_logo);
            spinnerImage = (ImageView) rootView.findViewById(R.id.ic_spinning_loader);
            textLogo = viewHelper.styleTextView(rootView.findViewById(R.id.text_logo), true);
            arrowPanView = (PanningView) rootView.findViewById(R.id.btn_arrow_left);
            introContainer = (ViewGroup) rootView.findViewById(R.id.include_intro_content);
            loadingView = rootView.findViewById(R.id.loading);

            spinnerImage.startAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation));
            bgColorView = rootView.findViewById(R.id.bg_color);
        }catch(Exception ex){

        }
        // check if screen dimensions are set else calculate them again
        if (LaunchActivity.screenWidthPx == 0) {
            // Fills the width only while it is unset. With COMPLEX_UNIT_PX, applyDimension returns
            // the pixel count as given, so 1080 stays 1080.
            LaunchActivity.screenWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics());
        }

        PictureDrawable picLogo = SVGParser.getSVGFromResource(getResources(), R.raw.logo).createPictureDrawable();

        logoImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        logoImage.setImageDrawable(picLogo);
        // The logo takes half the screen width; for example, 1080 px gives 540.
        int logoWidth = (int) (LaunchActivity.screenWidthPx / 2f);
        logoImage.getLayoutParams().width = logoWidth;

        PictureDrawable picSubLogo = SVGParser.getSVGFromResource(getResources(), R.raw.snap_n_move).createPictureDrawable();
        subLogoImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        subLogoImage.setImageDrawable(picSubLogo);

        // set special dimensions
        int subLogoWidth = logoWidth - (logoWidth * 30/100);
        // The sub logo is 70% of the logo width in integer math: 540 - 540*30/100 = 540 - 162 =
        // 378.
        subLogoImage.getLayoutParams().width = subLogoWidth;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Uses the same top margin as the intro contents, scaled from the screen height by
        // marginRatio.
        layoutParams.setMargins(0, (int) (LaunchActivity.screenHeightPx * marginRatio), 0, 0);

        arrowPanView.setLayoutParams(layoutParams);
        arrowPanView.requestLayout();

        // Runs on the thread pool rather than the default serial executor, so it does not wait
        // behind other AsyncTasks.
        new ServiceInitTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        new GcmRegistration(getActivity()).checkRegistration();

        // retrieve the current number of image/video captures
        new MediaCountRefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // A tap anywhere on the splash goes through onClick just like the next button.
        rootView.setTag("btn_next");
        rootView.setOnClickListener(this);
        return rootView;
    }
}
