/*
 * Shows the logo and a spinning loader, starts two background tasks on the thread pool plus a
 * GcmRegistration check, and from each onResume posts an IntroTransitionRunnable two seconds
 * later. onDestroy cancels whatever is still pending on the handler. When an animation with start
 * offset 0 that reports to this listener ends, showIntroContents adds a three-step slide flow. In
 * that flow box one slides in first, each Next tap reveals the next box and fills its ring, and
 * the tap after the third box finishes the host activity. Start offsets double as labels so one
 * listener can tell the animations apart.
 */
package com.norlaria.snapnmove.address;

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

import com.norlaria.snapnmove.IntroActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.GcmRegistration;
import com.norlaria.snapnmove.widget.panview.PanningView;

import svg.SVGParser;

public class SplashFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

    private ViewGroup introContainer;
    private LayoutInflater inflater;
    private FontManager styler;
    /**
     * Bound to the looper of the thread that constructs the fragment; holds the delayed intro
     * callbacks.
     */
    private Handler handler = new Handler();
    private TextView nextButton;
    /**
     * Intro step from 1 to 3, advanced only by onClick and never reset.
     */
    private int currentSlide = 1;
    private View secondRing, thirdRing;
    private View firstBox;
    private View secondBox;
    private View thirdBox;
	View loadingView;
    View bgColorView;

	PanningView arrowLeft;
	ImageView logoView;
	ImageView subLogoView;
	TextView logoText;
	static float marginRatio = 0.2f;
	/**
	 * Static, so it outlives the instance; set when the intro contents appear and cleared in
	 * onDestroy.
	 */
	static Boolean introStarted = false;
	ImageView spinner;
	CaptureStore captureStore;

    // show the contents of the intro button flow
    private void showIntroContents() {
	   introStarted = true;
       View introContents = inflater.inflate(R.layout.include_intro_contents, null);
       nextButton = new FontManager(getActivity().getApplicationContext()).styleTextView(introContents.findViewById(R.id.btn_next), false);
       View firstRing = introContents.findViewById(R.id.slider_ring_1);
       secondRing = introContents.findViewById(R.id.slider_ring_2);
       thirdRing = introContents.findViewById(R.id.slider_ring_3);
       // Step 1 starts with its ring filled; onClick fills the other two.
       firstRing.setBackgroundResource(R.drawable.shape_ring_filled);
       nextButton.setTag("btn_next");
       nextButton.setOnClickListener(this);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_question_1), true);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_question_2), true);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_question_3), true);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_1), false);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_2), false);
       styler.styleCondensedTextView(introContents.findViewById(R.id.txt_answer_3), false);
       firstBox = introContents.findViewById(R.id.box_1);
       secondBox = introContents.findViewById(R.id.box_2);
       thirdBox = introContents.findViewById(R.id.box_3);
       
       // Offset 10 labels this slide-in for onAnimationStart; fill-after keeps the box at its end
       // position.
       Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
   	   slideIn.setFillAfter(true);
   	   slideIn.setStartOffset(10);
   	   slideIn.setAnimationListener(this);
   	   firstBox.startAnimation(slideIn);
   	   
       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
       // The top margin is 20% of screen height, for example 384 px on a 1920 px screen.
       params.setMargins(0, (int)(IntroActivity.screenHeightPx * marginRatio) , 0, 0);
       introContents.setLayoutParams(params);
       introContainer.addView(introContents);
    }

    private void finishIntro(){
    	try {
    		// Failures, such as a null activity after detaching, are only logged.
    		getActivity().finish();
    	} catch (Exception e) {
    		Log.d("xxxxx_x", "error - " + e.getMessage());
    	}
    }

    public void startIntroDelayed() {
    	// Runs 2000 ms later unless onDestroy clears the handler first.
    	handler.postDelayed(new IntroTransitionRunnable(this), 2000);
    }
    
	@Override
	public void onAnimationEnd(Animation animation) {
		// Offset 0 marks the animation whose end reveals the intro; the slide-ins here use offsets
		// 10, 1 and 2, so they never trigger it.
		if(animation.getStartOffset() == 0){
			showIntroContents();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Each box is made visible as its own slide-in begins: offset 10 is box one, 1 is box two
		// and 2 is box three.
		if(animation.getStartOffset() == 10){
			firstBox.setVisibility(View.VISIBLE);
		} else if(animation.getStartOffset() == 1){
			secondBox.setVisibility(View.VISIBLE);
		} else if(animation.getStartOffset() == 2){
		 	thirdBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View senderView) {
		try {
			// A view without a tag throws NullPointerException, which the closing catch ignores.
			String senderTag = senderView.getTag().toString().trim();
			if(senderTag.equalsIgnoreCase("btn_next")){
				// Steps 1 and 2 each reveal the next box and fill its ring, and step 2 also
				// switches the label to done; at step 3 the next tap finishes the intro.
				if(currentSlide < 3){
					nextButton.setText(R.string.btn_next);

					if(currentSlide == 1){
						secondRing.setBackgroundResource(R.drawable.shape_ring_filled);
						Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
						slideIn.setFillAfter(true);
						slideIn.setStartOffset(1);
						slideIn.setAnimationListener(this);
						secondBox.startAnimation(slideIn);
					} else if(currentSlide == 2){
						thirdRing.setBackgroundResource(R.drawable.shape_ring_filled);
						
						Animation slideIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slideinleft_with_bounce);
						slideIn.setFillAfter(true);
						slideIn.setStartOffset(2);
						slideIn.setAnimationListener(this);
						thirdBox.startAnimation(slideIn);
						nextButton.setText(R.string.btn_done);
					}
					
					// update current slide
					currentSlide++;
				} else {
					finishIntro();
				}
			}
		} catch (NullPointerException e) {
			// no-op
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		captureStore = new CaptureStore(getActivity().getApplicationContext());
		styler = new FontManager(getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;

		View view = inflater.inflate(R.layout.fragment_splash, container, false);

		new FontManager(getActivity().getApplicationContext()).styleTextView(view.findViewById(R.id.loading), false);

		try{
			logoView = (ImageView) view.findViewById(R.id.img_logo);
			subLogoView = (ImageView) view.findViewById(R.id.sub_logo);
			spinner = (ImageView) view.findViewById(R.id.ic_spinning_loader);
			logoText = styler.styleTextView(view.findViewById(R.id.text_logo), true);
			arrowLeft = (PanningView) view.findViewById(R.id.btn_arrow_left);
			introContainer = (ViewGroup) view.findViewById(R.id.include_intro_content);
			loadingView = view.findViewById(R.id.loading);

			Animation rotation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotation);
			spinner.startAnimation(rotation);

			bgColorView = view.findViewById(R.id.bg_color);
		} catch(Exception ne) {
			
		}

        // Cached once in IntroActivity's static field; COMPLEX_UNIT_PX returns the pixel width
        // unchanged.
        if(IntroActivity.screenWidthPx == 0){
            IntroActivity.screenWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics());
        }

		PictureDrawable logoDrawable = SVGParser.getSVGFromResource(getResources(), R.raw.logo).createPictureDrawable();
        // A software layer lets the Picture-backed drawable be drawn under hardware acceleration.
        logoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		logoView.setImageDrawable(logoDrawable);
        // Same sizing as the home screen: a 540 px logo and a 378 px sub-logo on a 1080 px screen.
        int logoDimension = (int) (IntroActivity.screenWidthPx / 2);
        logoView.getLayoutParams().width = logoDimension;

		PictureDrawable subLogoDrawable = SVGParser.getSVGFromResource(getResources(), R.raw.snap_n_move).createPictureDrawable();
        subLogoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		subLogoView.setImageDrawable(subLogoDrawable);
		subLogoView.getLayoutParams().width = logoDimension - ((logoDimension*30)/100);

        // Same 20%-of-height top margin as the intro contents.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, (int)(IntroActivity.screenHeightPx * marginRatio) , 0, 0);
        arrowLeft.setLayoutParams(params);
        arrowLeft.requestLayout();

        // THREAD_POOL_EXECUTOR lets the two tasks run in parallel instead of queueing on the
        // default serial executor.
        new WarmUpTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        
        (new GcmRegistration(getActivity())).checkRegistration();

        new MediaCountTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		return view;
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // Clears every pending callback, including intro runnables posted by onResume, so none
        // runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // Reset so the static flag does not carry over to the next instance.
        introStarted = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts a new delayed intro on every resume; pending posts are removed only in onDestroy,
		// not on pause.
		startIntroDelayed();
	}
}
