/*
 * Both capture buttons share one click handler. It checks for a camera and mounted external
 * storage, then fades in an overlay with a spinner, logs an analytics event and posts a photo or
 * video launch runnable 800 ms later. clickEnabled blocks further launches from the moment one is
 * posted until resetState or a new onCreateView sets it again. onPause and resetState hide the
 * overlay. Analytics goes through the host LaunchActivity's Mixpanel instance, and each track call
 * tolerates that instance being null.
 */
package com.norlaria.snapnmove.address;

import android.app.Fragment;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.CameraChecker;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.FontManager;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RelativeLayout;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import svg.SVGParser;

// home screen
// user selects what they want to capture - photo or video
public class HomeFragment extends Fragment implements View.OnClickListener, Animation.AnimationListener {

	private RelativeLayout takeVideoButton;
	private RelativeLayout takePhotoButton;
	/**
	 * Cleared when a launch is posted or when any unrecognised tag is clicked; only resetState and
	 * onCreateView set it again.
	 */
	private Boolean clickEnabled = true;
	private ProgressView progressBar ;
	private View lightBox;
	private MixpanelAPI mixpanel;

	/**
	 * Uses both buttons without null checks, so it must run after onCreateView has assigned them.
	 */
	public void resetState() {
		clickEnabled = true;
		takePhotoButton.applyStyle(R.style.LightRaiseColorButtonRippleStyle);
		takeVideoButton.applyStyle(R.style.LightRaiseColorButtonRippleStyle);

		if (progressBar != null && lightBox != null) {
			lightBox.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (lightBox != null)
			lightBox.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		/* no-op */
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The overlay is made visible as the fade begins and again at its end, since the animation
		// itself does not change the view's visibility.
		if (lightBox != null)
			lightBox.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		try {
			// The tags "image" and "video" are set in onCreateView; a view with no tag throws
			// NullPointerException, which is caught at the end of this method.
			String senderButton = view.getTag().toString().trim();
			if ((senderButton.equalsIgnoreCase("image") || senderButton.equalsIgnoreCase("video")) && clickEnabled) {
				Boolean cameraAvailable = new CameraChecker().isCameraAvailable(getActivity().getApplicationContext());

				// The camera warning takes precedence; the storage warning appears only when a
				// camera exists but external storage is not mounted.
				if (!cameraAvailable || !FileUtil.isExternalStorageMounted()) {
					try {
						// show message
						if (!cameraAvailable) {
							Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.warning_no_camera), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.warning_disk_is_not_writable), Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						/* no-op */
					}
										
				} else {
					Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), android.R.anim.fade_in);
					fadeInAnimation.setAnimationListener(this);
					lightBox.startAnimation(fadeInAnimation);

		            progressBar.setVisibility(View.VISIBLE);

					if (senderButton.equalsIgnoreCase("image")) {
						try {
							try {
								JSONObject properties = new JSONObject();
								properties.put("Source", "Main Page");
								properties.put("Time", formatTime());
								mixpanel.track("Camera Btn Clicked", properties);
							} catch (JSONException e) {
								// The enclosing catch (Exception) swallows this, so a JSON failure
								// skips the launch below and leaves clicks enabled.
								throw new RuntimeException("Could not encode hour of the day in JSON");
							} catch (NullPointerException ne) {
								/* mixpanel ignored */
							}

							// Clicks are disabled before posting so a second tap in the 800 ms gap
							// cannot queue another launch; the Handler runs on the UI thread's
							// looper.
							clickEnabled = false;
							new Handler().postDelayed(new DelayedPhotoLaunch(this), 800);
						} catch (Exception e) {
							/* no-op */
						}
					} else if (senderButton.equalsIgnoreCase("video")) {
						try {
							try {
								JSONObject properties = new JSONObject();
								properties.put("Source", "Main Page");
								properties.put("Time", formatTime());
								mixpanel.track("Video Btn Clicked", properties);
							} catch (JSONException e) {
								throw new RuntimeException("Could not encode hour of the day in JSON");
							} catch (NullPointerException ne) {
								/* mixpanel ignored */
							}

							clickEnabled = false;
						    new Handler().postDelayed(new DelayedVideoLaunch(this), 800);
						} catch (Exception e) {
							/* no-op */
						}
					}					
				}
			} else {
				// Reached for an unknown tag, or while clicks are already disabled.
				clickEnabled = false;
			}
		} catch(NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; every track call in this class catches the resulting NullPointerException.
		mixpanel = ((LaunchActivity) getActivity()).getMixpanel();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_home, container, false);

		progressBar = (ProgressView) layout.findViewById(R.id.progress_bar_loader);
		lightBox = layout.findViewById(R.id.light_box);

		FontManager styler = new FontManager(getActivity().getApplicationContext());

		// add font styling to info message for user:
		styler.styleTextView(layout.findViewById(R.id.message_for_user), false);

		// Computed once into LaunchActivity's static field; applyDimension with COMPLEX_UNIT_PX
		// returns the pixel width unchanged.
		if(LaunchActivity.screenWidthPx == 0){
			LaunchActivity.screenWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics());
		}

		ImageView logoView = (ImageView) layout.findViewById(R.id.img_logo);
		PictureDrawable logoDrawable = SVGParser.getSVGFromResource(getResources(), R.raw.logo).createPictureDrawable();
        // Drawn on a software layer because hardware-accelerated canvases on older platform
        // versions cannot draw a Picture.
        logoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        logoView.setImageDrawable(logoDrawable);
		// The logo is half the screen width, and the sub-logo 70% of that in integer math: a 1080
		// px screen gives 540 px, then 540 - 162 = 378 px.
		int logoDimension = (int) (LaunchActivity.screenWidthPx / 2);
		logoView.getLayoutParams().width = logoDimension;

		ImageView subLogoView = (ImageView) layout.findViewById(R.id.sub_logo);
		PictureDrawable subLogoDrawable = SVGParser.getSVGFromResource(getResources(), R.raw.snap_n_move).createPictureDrawable();
        subLogoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		subLogoView.setImageDrawable(subLogoDrawable);
		subLogoView.getLayoutParams().width = logoDimension - ((logoDimension*30)/100);

		styler.styleTextView(layout.findViewById(R.id.take_photo_sub_text), false);
		styler.styleTextView(layout.findViewById(R.id.take_video_sub_text), false);
		styler.styleTextView(layout.findViewById(R.id.take_video_main_text), false);
		styler.styleTextView(layout.findViewById(R.id.take_photo_text), false);

		takeVideoButton = (RelativeLayout) layout.findViewById(R.id.take_video);
		takeVideoButton.setTag("video");
		takePhotoButton = (RelativeLayout) layout.findViewById(R.id.take_photo);
		takePhotoButton.setTag("image");
		clickEnabled = true;
		takePhotoButton.setOnClickListener(this);
		takeVideoButton.setOnClickListener(this);

		// Unlike in onClick, a JSONException here escapes onCreateView as a RuntimeException.
		try {
			JSONObject properties = new JSONObject();
			properties.put("Time", formatTime());
			properties.put("Source", "Main Page");
			mixpanel.track("Main", properties);
		} catch (JSONException e) {
			throw new RuntimeException("Could not encode hour of the day in JSON");
		} catch (NullPointerException ne) {
			/* mixpanel ignored */
		}

		return layout;
	}

	@Override
	public void onPause() {
		// Hidden so the screen is not left dimmed on return; clickEnabled stays as it was.
		if (progressBar != null && lightBox != null) {
			lightBox.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
		}

		super.onPause();
	}

	/**
	 * Gives an unpadded 24-hour time plus the AM_PM field (0 or 1): 14:05:09 gives "14:5:9 - 1".
	 */
	private String formatTime() {
		Calendar cal = Calendar.getInstance();

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int amPm = cal.get(Calendar.AM_PM);
		return hour + ":" + minute + ":" + second + " - " + amPm;
	}
}
