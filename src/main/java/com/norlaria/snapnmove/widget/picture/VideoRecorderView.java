/*
 * Records video from the activity's camera and builds a review of the result. toggleRecording
 * prepares a MediaRecorder and starts it with a RecordCountdownTimer; a manual stop, or
 * RecordInfoListener at the 5-minute or 200 MiB limit, stops and releases it and calls the
 * fragment's switchPreview. showReview builds the playback screen where the clip is saved into the
 * capture store or discarded. Gallery picks go through VideoChooserManager, whose callbacks post
 * ChosenFileTask or ChooseErrorTask to the UI thread, sharing the static videoPath and sourceMode
 * with this view.
 */
package com.norlaria.snapnmove.widget.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.address.CaptureFragment;
import com.norlaria.snapnmove.media.chooser.ChosenVideo;
import com.norlaria.snapnmove.media.chooser.VideoChooserListener;
import com.norlaria.snapnmove.media.chooser.VideoChooserManager;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecorderView extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, View.OnClickListener,
		VideoChooserListener {

	/**
	 * Static and shared by every instance: set by getOutputMediaFile for a recording and by
	 * ChosenFileTask for a gallery pick, then read by review, save and discard.
	 */
	static String videoPath = null;
	/**
	 * Stored with the capture on save; toggleRecording, cancelRecording and RecordInfoListener set
	 * 'capture', and ChosenFileTask sets 'gallery' after moving the file.
	 */
	static String sourceMode = "capture";
	private static String thumbnailPath = "";
	/**
	 * Playback position kept between pause and resume in onClick; reset to 0 when review opens or
	 * a recording is cancelled.
	 */
	private static int seekPosition = 0;
	public String filePath;
	public int chooserType;
	/**
	 * Non-null only from prepareRecorder until releaseRecorder; package-private, like the camera,
	 * progress, fragment and counter fields, so the tasks and listener in this package can use
	 * them.
	 */
	MediaRecorder mediaRecorder;
	Camera camera;
	ProgressView progressBar;
	CaptureFragment mainScreen;
	Context context;
	CaptureStore mediaStore;
	private VideoChooserManager mediaChooser;
	private VideoView videoReview;
	private ImageView replayButton;
	private ImageView flashButton;
	private ImageView pictureReview;
	TextView counterText;
	private ViewGroup reviewContainer;
	private RecordCountdownTimer countDownTimer;
	private LaunchActivity activity;
	public Boolean flashOn = false;
	/**
	 * Counted up by the timer and capped at 3; toggleRecording ignores a stop until it reaches 3,
	 * and it resets to 0 on stop, cancel and review.
	 */
	public long recordSeconds = 0;
	Camera.Parameters cameraParams;
	/**
	 * Becomes true only after mediaRecorder.start succeeds, and decides whether toggleRecording
	 * starts or stops.
	 */
	boolean recording = false;
	private MediaRecorder.OnInfoListener infoListener = new RecordInfoListener(this);
	private MixpanelAPI analytics;

	/**
	 * The context must be a LaunchActivity, since it is cast to one and the fragment, analytics
	 * and camera all come from it.
	 */
	public VideoRecorderView(Context context) {
		super(context);
		activity = (LaunchActivity) context;
		mainScreen = activity.getChooserFragment();
		this.context = context; // get the context
		mediaStore = new CaptureStore(this.context); // initialize the capture store
		analytics = activity.getMixpanel(); //get mixpanel api
		//get screen dimensions
		if (LaunchActivity.screenWidthPx == 0) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			LaunchActivity.screenWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, metrics.widthPixels, getResources().getDisplayMetrics());
			LaunchActivity.screenHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, metrics.heightPixels, getResources().getDisplayMetrics());
		}
		initViews();
	}

	/**
	 * Inflates the layout into this view, so findViewById on this finds the flash, counter and
	 * progress views; the flash button's type tag routes its clicks in onClick.
	 */
	public void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View inflatedView = inflater.inflate(R.layout.fragment_swipe_video, this);
		FontManager fontManager = new FontManager(context);
		reviewContainer = (ViewGroup) inflatedView.findViewById(R.id.inclusion_layout);
		flashButton = (ImageView) findViewById(R.id.icon_flash);
		counterText = fontManager.styleTextView(inflatedView.findViewById(R.id.count_down_timer), false);
		progressBar = (ProgressView) findViewById(R.id.progress_bar_loader);
		flashButton.setOnClickListener(this);
		flashButton.setTag(R.string.type, "btn_flash");
	}

	/**
	 * If no chooser exists, one is rebuilt from chooserType and filePath before the result is
	 * submitted, with this view as its listener.
	 */
	public void onChooserResult(int requestCode, Intent data) {
		if (mediaChooser == null) {
			initChooser();
		}
		mediaChooser.submit(requestCode, data);
	}

	private void initChooser() {
		mediaChooser = new VideoChooserManager(mainScreen, chooserType, "norlaria/videos", true);
		mediaChooser.setVideoChooserListener(this);
		mediaChooser.reinitialize(filePath);
	}

	/**
	 * Torch keeps the light on for the whole recording; prepareRecorder applies this only when the
	 * device has flash.
	 */
	private String getFlashModeSetting() {
		if (flashOn) {
			return Camera.Parameters.FLASH_MODE_TORCH;
		} else {
			return Camera.Parameters.FLASH_MODE_OFF;
		}
	}

	@Override
	public void onFileChosen(ChosenVideo result) {
		// Posts the handling to the UI thread, where ChosenFileTask updates views and the
		// fragment.
		activity.runOnUiThread(new ChosenFileTask(this,result));
	}

	public void setProgressVisible(Boolean state) {
		if (!state) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		} else {
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onChooseError(String err) {
		// Paging is re-enabled before the toast; if posting the task throws, the toast is tried
		// directly and a failure there is only logged.
		mainScreen.enablePaging();
		try {
			activity.runOnUiThread(new ChooseErrorTask(this));
		} catch (Exception err_ex) {
			try {
				Toast.makeText(context, R.string.wng_unable_to_choose_video, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Log.d("VIDEO_ERROR", "88");
			}
		}
	}

	/**
	 * Takes the activity's current camera for prepareRecorder, refreshes the flash icon for
	 * flashOn, and hides the flash button when the device has none; a missing button is ignored.
	 */
	public void startPreview() {
		camera = activity.getCamera();
		try {
			if (!LaunchActivity.hasFlash) {
				flashButton.setVisibility(View.GONE);
			}
			if (flashOn) {
				flashButton.setImageResource(R.drawable.ic_flash_on);
			} else {
				flashButton.setImageResource(R.drawable.ic_flash_off);
			}
			if (LaunchActivity.hasFlash) flashButton.setVisibility(View.VISIBLE);
		} catch (NullPointerException npe) {
		}
		// Cancelling first keeps an older timer from ticking into counterText; the new one runs
		// 300000 ms (5 minutes) in 1000 ms ticks and is started by toggleRecording.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new RecordCountdownTimer(this, 300000, 1000);
		counterText.setText(getResources().getString(R.string.video_rec_counter_begin_text));
	}

	/**
	 * Shows the progress view and launches the gallery chooser, hiding the progress view again if
	 * launching throws.
	 */
	public void openGallery() {
		progressBar.setVisibility(View.VISIBLE);
		// chooser type for picking a video from the gallery
		chooserType = 295;
		mediaChooser = new VideoChooserManager(mainScreen, 295);
		mediaChooser.setVideoChooserListener(this);
		try {
			mediaChooser.choose();
		} catch (Exception e) {
			e.printStackTrace();
			setProgressVisible(false);
		}
	}

	/**
	 * While recording, a stop is honored only once the timer has counted 3 seconds; an earlier
	 * press does nothing. A stop resets the counter, stops and releases the recorder, turns flash
	 * off and switches the fragment screen. While idle, it prepares and starts a new recorder and
	 * the timer; a failure to stop or start is logged and shown as a toast.
	 */
	public void toggleRecording() {
		if (recording) {
			try {
				if (recordSeconds >= 3) {
					recordSeconds = 0;
					mainScreen.setRecordingState("stop");
					mainScreen.setCaptureEnabled(false);
					recording = false;
					sourceMode = "capture";
					mediaRecorder.stop();
					releaseRecorder();
					cameraParams = camera.getParameters();
					cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(cameraParams);
					//update camera for the activity
					activity.setCamera(camera);
					// The progress view stays up until showReview hides it.
					setProgressVisible(true);
					mainScreen.switchPreview(false, true);
				}
			} catch (Exception e) {
				try {
					e.printStackTrace();
					com.crashlytics.android.Crashlytics.log(Log.ERROR, "MediaRecorder_error", "-" + e.getMessage());
					Log.d("record_error", "-" + recordSeconds + "Pressed on Stop Record button.-" + e.getMessage());
					Toast.makeText(context, R.string.er_unable_to_record, Toast.LENGTH_LONG).show();
				} catch (Exception errErr) {
				}
			}
		} else {
			if (prepareRecorder()) {
				com.crashlytics.android.Crashlytics.log(Log.ERROR, "prepared media recorder", "yes");
				flashButton.setVisibility(View.GONE);
				try {
					mainScreen.setRecordingState("start");
					mediaRecorder.start();
					countDownTimer.start();
					recording = true;
				} catch (RuntimeException e) {
					com.crashlytics.android.Crashlytics.log(Log.ERROR, "start recorder", "failed");
					// The recorder is released and the camera relocked for the next attempt.
					releaseRecorder();
					try {
						Toast.makeText(context, R.string.er_unable_to_record, Toast.LENGTH_SHORT).show();
						com.crashlytics.android.Crashlytics.log(Log.ERROR, "MediaRecorder_Error", "-" + e.getMessage());
						Log.d("record_error", "-" + recordSeconds + "Pressed on Start Record button.-" + e.getMessage());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} else {
				// prepareRecorder already released the recorder when prepare failed, so this call
				// finds it null and only logs.
				releaseRecorder();
			}
		}
	}

	/**
	 * Stops a running recording without opening the review, then sets flash off and restores the
	 * preview and picture size from LaunchActivity. A failing stop is passed over; any other
	 * exception ends the method silently, skipping the later steps.
	 */
	public void cancelRecording() {
		try {
			if (recording) {
				mainScreen.setRecordingState("stop");
				try {
					countDownTimer.cancel();
				} catch (NullPointerException nex) {
				}
				recordSeconds = 0;
				seekPosition = 0;
				counterText.setText(getResources().getString(R.string.video_rec_counter_begin_text));
				recordSeconds = 0;
				recording = false;
				sourceMode = "capture";
				try {
					mediaRecorder.stop();
				} catch (RuntimeException stopError) {
					// stop throws when no data was recorded yet, e.g. right after start; the
					// recorder is still released below.
				}
				releaseRecorder();
				camera.lock();
				//reset flash
				cameraParams = camera.getParameters();
				cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(cameraParams);
				//reset camera params
				Camera.Parameters cameraParams = camera.getParameters();
				cameraParams.setPictureSize(LaunchActivity.previewWidth, LaunchActivity.previewHeight);
				cameraParams.setPreviewSize(LaunchActivity.previewWidth, LaunchActivity.previewHeight);
				camera.setParameters(cameraParams);
				//update camera for the activity
				activity.setCamera(camera);
			}
		} catch (Exception e) {
		}
	}

	/*
	Prepare the camera and the recorder before start
	 */
	private boolean prepareRecorder() {
		// Flash is set while the camera is still locked, then preview stops and the camera unlocks
		// so the recorder can take it; sources come before the profile, and output, listener,
		// encoding and limits before prepare. Returns false with the recorder released if prepare
		// throws.
		camera.setDisplayOrientation(90);
		try {
			if (LaunchActivity.hasFlash) {
				cameraParams = camera.getParameters();
				cameraParams.setFlashMode(getFlashModeSetting());
				camera.setParameters(cameraParams);
			}
		} catch (Exception e) {
			Log.d("VIDEO_ERROR", "unable to set flash");
		}
		camera.stopPreview();
		try {
			camera.setPreviewDisplay(null);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.unlock();
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		mediaRecorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
		// getOutputMediaFile also sets videoPath, so review and save use this new file.
		mediaRecorder.setOutputFile(getOutputMediaFile().toString());
		mediaRecorder.setOnInfoListener(infoListener);
		// Each override after setProfile has its own try, so one value the device rejects does not
		// stop the others or prepare.
		try {
			mediaRecorder.setVideoEncodingBitRate(2000000);
		} catch (Exception e) {
		}
		try {
			mediaRecorder.setAudioSamplingRate(8000);
		} catch (Exception e) {
		}
		try {
			mediaRecorder.setAudioEncodingBitRate(12200);
		} catch (Exception e) {
		}
		try {
			mediaRecorder.setAudioChannels(1);
		} catch (Exception e) {
		}
		mediaRecorder.setOrientationHint(90);
		mediaRecorder.setPreviewDisplay(activity.getCameraPreview().getHolder().getSurface());
		// Reaching either limit below makes the recorder call RecordInfoListener, which stops
		// recording and switches the screen.
		mediaRecorder.setMaxDuration(300000); // 5 Minutes - 5 * 60 * 1000 milliseconds
		// 209715200 bytes is 200 x 1024 x 1024, the same limit ChosenFileTask enforces on gallery
		// files.
		mediaRecorder.setMaxFileSize(209715200); //maximum file size - 200mb
		Log.d("sizes_xxxx", "=" + profile.videoFrameWidth + "==" + profile.videoFrameHeight);
		try {
			mediaRecorder.prepare();
		} catch (IllegalStateException e) {
			releaseRecorder();
			return false;
		} catch (IOException e) {
			releaseRecorder();
			return false;
		}

		return true;
	}

	/**
	 * Each call takes the next index from the capture store, e.g. index 7 gives MVZ-VID_7.mp4, and
	 * records its path in videoPath.
	 */
	private File getOutputMediaFile() {
		File file = FileUtil.getVideoFile("MVZ-VID_" + mediaStore.nextFileIndex() + ".mp4");
		videoPath = file.getPath();
		return file;
	}

	/**
	 * Resets and releases the recorder, nulls the field and relocks the camera for the app's own
	 * use; with no recorder it only logs, so a second call does nothing else.
	 */
	public void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			camera.lock();
			recording = false;
		} else {
			Log.d("media_recorder_watch", "null");
		}
	}

	/**
	 * Cancels the timer, resets the counters, inflates the approval layout into reviewContainer
	 * and points the VideoView at videoPath, sizing it and the still image to the measured screen.
	 * A full-screen thumbnail is saved and shown over the video until playback starts; replay
	 * begins in state 2.
	 */
	public void showReview() {
		try {
			countDownTimer.cancel();
		} catch (NullPointerException nex) {
		}
		recordSeconds = 0;
		seekPosition = 0;
		counterText.setText(getResources().getString(R.string.video_rec_counter_begin_text));
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.include_video_approval, reviewContainer);
		setProgressVisible(false);
		videoReview = (VideoView) findViewById(R.id.video_review);
		replayButton = (ImageView) findViewById(R.id.btn_replay);
		replayButton.setTag(R.string.position, "2");
		replayButton.setImageResource(R.drawable.ic_play);
		View btnSave = findViewById(R.id.btn_save);
		View closeButton = findViewById(R.id.btn_close);
		pictureReview = (ImageView) findViewById(R.id.picture_review_img);
		videoReview.setZOrderMediaOverlay(true);
		videoReview.setVideoURI(Uri.parse(videoPath));
		videoReview.setOnCompletionListener(this);
		pictureReview.getLayoutParams().height = (int) (LaunchActivity.screenHeightPx);
		pictureReview.getLayoutParams().width = (int) (LaunchActivity.screenWidthPx);
		videoReview.getLayoutParams().height = (int) (LaunchActivity.screenHeightPx);
		videoReview.getLayoutParams().width = (int) (LaunchActivity.screenWidthPx);
		//save thumbnail
		thumbnailPath = FileUtil.saveThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND));
		ImageLoader.getInstance().displayImage("file:///" + thumbnailPath, pictureReview,
				new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).build());
		replayButton.setOnClickListener(this);
		replayButton.setTag(R.string.type, "btn_replay");
		btnSave.setOnClickListener(this);
		btnSave.setTag(R.string.type, "btn_save");
		closeButton.setOnClickListener(this);
		closeButton.setTag(R.string.type, "btn_close");
	}

	public void deleteTempFiles() {
		FileUtil.deleteFile(videoPath);
		FileUtil.deleteFile(thumbnailPath);
	}

	/**
	 * Tracks the close click, deletes both files, removes the review and restores the flash button
	 * and capture screen. A JSON error becomes a RuntimeException that the outer catch swallows,
	 * skipping the deletions; a null analytics object is ignored.
	 */
	private void discardVideo() {
		try{
			try {
				JSONObject videoCaptureProps = new JSONObject();
				videoCaptureProps.put("Quantity", "1");
				videoCaptureProps.put("Source", "Video Approval");
				videoCaptureProps.put("Time", getCurrentTimeString());
				analytics.track("X btn clicked", videoCaptureProps);
			} catch (JSONException e) {
				throw new RuntimeException("Could not encode hour of the day in JSON");
			}catch (NullPointerException ne){
			}
			FileUtil.deleteFile(videoPath);
			FileUtil.deleteFile(thumbnailPath);
			reviewContainer.removeAllViews();
			if (LaunchActivity.hasFlash) flashButton.setVisibility(View.VISIBLE);
			mainScreen.switchPreview(true, true);
			mainScreen.setCaptureEnabled(true);
			pictureReview.setImageBitmap(null);
		}catch (Exception ew){
		}
		// Outside the try, so paging returns even when an earlier step throws; this pairs with
		// disablePaging in ChosenFileTask.
		mainScreen.enablePaging();
	}

	/**
	 * Same view reset as discard, but keeps the files and leaves the preview alone; pictureReview
	 * is checked because it is null until a review has opened.
	 */
	public void clearReview() {
		reviewContainer.removeAllViews();
		if (LaunchActivity.hasFlash) flashButton.setVisibility(View.VISIBLE);
		mainScreen.setCaptureEnabled(true);
		if (pictureReview != null) {
			pictureReview.setImageBitmap(null);
		}
	}

	/**
	 * Fields are not zero-padded, so 09:05:03 comes out as 9:5:3.
	 */
	private String getCurrentTimeString() {
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		return hour + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
	}

	/**
	 * Routes on each view's type tag; a view without one throws NullPointerException, which the
	 * outer catch ignores.
	 */
	@Override
	public void onClick(View v) {
		try{
			String viewTag = v.getTag(R.string.type).toString().trim();
			if (viewTag.equalsIgnoreCase("btn_replay")) {
				try {
					// The position tag cycles 2 (not yet played) to 1 (playing) to 0 (paused) and
					// back to 1; e.g. pausing at 4200 ms stores 4200 in seekPosition and resuming
					// seeks there.
					String playerState = replayButton.getTag(R.string.position).toString().trim();
					if (playerState.equalsIgnoreCase("2")) {
						playerState = "1";
						videoReview.start();
						pictureReview.setVisibility(View.GONE);
						replayButton.setImageResource(R.drawable.ic_pause);
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					} else if (playerState.equalsIgnoreCase("1")) {
						playerState = "0";
						seekPosition = videoReview.getCurrentPosition();
						videoReview.pause();
						replayButton.setImageResource(R.drawable.ic_play);
					} else if (playerState.equalsIgnoreCase("0")) {
						playerState = "1";
						videoReview.seekTo(seekPosition);
						videoReview.start();
						replayButton.setImageResource(R.drawable.ic_pause);
					}
					replayButton.setTag(R.string.position, playerState);
				} catch (Exception error) {
					error.printStackTrace();
				}
			} else if (viewTag.equalsIgnoreCase("btn_save")) {
				//Save the captured video
				try {
					// Save proceeds only when both paths are non-null; otherwise a toast is shown,
					// and paging is re-enabled either way.
					if ((thumbnailPath != null) && (videoPath != null)) {
						try {
							JSONObject videoCaptureProps = new JSONObject();
							videoCaptureProps.put("Quantity", "1");
							videoCaptureProps.put("Source", "Video Approval");
							videoCaptureProps.put("Time", getCurrentTimeString());
							analytics.track("OK Btn Clicked", videoCaptureProps);
						} catch (JSONException e) {
							throw new RuntimeException("Could not encode hour of the day in JSON");
						}catch (NullPointerException ne){
						}
						// The thumbnail path fills two arguments and sourceMode marks the clip as
						// recorded or picked; the video_count preference is then refreshed from
						// the store's video count.
						mediaStore
								.insertCapture(
										"video",
										videoPath,
										thumbnailPath,
										thumbnailPath,
										"1",
										sourceMode,
										"", "false", "true");
						//update the video count
						PrefsUtil.putPreference("video_count",Integer.toString(((Integer) mediaStore.countCapturesByType("video").get(0)).intValue()), context);
						reviewContainer.removeAllViews();
						if (LaunchActivity.hasFlash) flashButton.setVisibility(View.VISIBLE);
						CaptureFragment.cameraReleased = true;
						mainScreen.switchPreview(true, true);
						mainScreen.setCaptureEnabled(true);
						pictureReview.setImageBitmap(null);
					} else {
						Toast.makeText(context, "Sorry, Unable to save this video.",
								Toast.LENGTH_SHORT).show();
					}
				}catch (Exception ex){
				}
				//Re-enable paging
				mainScreen.enablePaging();
			} else if (viewTag.equalsIgnoreCase("btn_close")) {
				discardVideo();
			} else if (viewTag.equalsIgnoreCase("btn_record")) {
				toggleRecording();
			} else if (viewTag.equalsIgnoreCase("btn_flash")) {
				// Only the flag and icon change here; prepareRecorder applies the flash mode at
				// the next recording.
				if (flashOn) {
					flashOn = false;
					flashButton.setImageResource(R.drawable.ic_flash_off);
				} else {
					flashOn = true;
					flashButton.setImageResource(R.drawable.ic_flash_on);
				}
			} else if (viewTag.equalsIgnoreCase("btn_browse")) {
				try {
					openGallery();
				} catch (Exception e) {
				}
			} else if (viewTag.equalsIgnoreCase("btn_back")) {
				try {
					activity.onBackPressed();
				} catch (Exception e) {
				}
			}
		}catch (NullPointerException ne){
		}
	}

	/**
	 * Playback end shows the thumbnail and returns the replay button to state 2, so the next press
	 * takes the first-play branch.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		//reset the media
		try {
			pictureReview.setVisibility(VISIBLE);
			replayButton.setTag(R.string.position, "2");
			replayButton.setImageResource(R.drawable.ic_play);
		} catch (Exception ee) {
			Log.d("media_recorder_info", "error" + ee.getMessage());
		}
	}

	public void setChooserType(int chooserType) {
		this.chooserType = chooserType;
	}

	public void setFilePath(String path) {
		filePath = path;
	}
}
