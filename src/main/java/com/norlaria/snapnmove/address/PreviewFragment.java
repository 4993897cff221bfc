/*
 * Shows captured pictures and videos as a grid of thumbnails and, on a tap, zooms a thumbnail into
 * a full preview where a picture can be captioned, counted, flagged and saved, or a video played,
 * kept or deleted. A tap records the selection in selectedUrl, selectedIndex and itemType, then
 * starts animateExpand. addApprovalView or addVideoApprovalView inflates panels into the inclusion
 * and header containers and fills them from the CaptureStore row keyed by the thumbnail name.
 * Every button carries an R.string.type tag and goes through the single onClick switch. Saving
 * renames and moves the files, writes caption data into the medium copy's EXIF Make field, updates
 * the store and the in-memory item, then clears the selection and collapses back using the bounds
 * and scale kept from the expand.
 */
package com.norlaria.snapnmove.address;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.adapter.AutoCompleteAdapter;
import com.norlaria.snapnmove.adapter.GalleryAdapter;
import com.norlaria.snapnmove.database.CaptureStore;
import com.norlaria.snapnmove.model.CaptureItem;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.common.ValueCheck;
import com.norlaria.snapnmove.util.AppFlags;
import com.norlaria.snapnmove.util.FileUtil;
import com.norlaria.snapnmove.util.FontManager;
import com.norlaria.snapnmove.util.PrefsUtil;
import com.norlaria.snapnmove.widget.dialog.AlertDialogBuilder;
import com.norlaria.snapnmove.widget.twowaygrid.TwoWayGridView;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gallery of captured pictures and videos with an expanded preview in which
 * each capture can be captioned, counted, saved or deleted.
 */

public class PreviewFragment extends Fragment implements MediaPlayer.OnCompletionListener,
		View.OnClickListener, View.OnFocusChangeListener, Animation.AnimationListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener {

	/**
	 * Static, so every instance shares it; onCreateView sets it to false after starting the search
	 * load, and launchCapture posts its delayed tab tasks only while it is still true.
	 */
	public static Boolean firstRun = true;
	/**
	 * Capture rows behind the gallery; the image save path edits the element at selectedIndex in
	 * place and then calls galleryAdapter.notifyDataSetChanged().
	 */
	ArrayList<CaptureItem> items = new ArrayList<CaptureItem>();
	/**
	 * Copied from the tapped thumbnail's type tag and written back onto the item on save; it is
	 * "image" only until the first tap.
	 */
	String itemType = "image";
	/**
	 * Thumbnail url tag of the open capture and the key into captureStore.getCaptureByThumbName;
	 * set on tap and reset to null on back, on image save and on video save.
	 */
	String selectedUrl = null;
	/**
	 * Read from fields 0 and 2 of the capture row, then replaced by the moved files' paths during
	 * an image save, before being cleared.
	 */
	String originalPath = null;
	String mediumPath = null;
	GalleryAdapter galleryAdapter;
	TwoWayGridView imageGrid;
	private View lightBox;
	private ProgressView progressBar;
	/**
	 * Kept so onDestroy can cancel the newest gallery load; loadItems overwrites it without
	 * cancelling the previous task.
	 */
	private LoadCapturesTask loadTask;
	View doneButtons;
	// Analytics
	MixpanelAPI analytics;
	TextView noPicsText;
	TextView noVidText;
	/**
	 * Thumbnail width in pixels: half the display width minus 2, as computed in onCreateView.
	 */
	float thumbWidth;
	CaptureStore captureStore;
	ImageView expandedImage;
	private LayoutInflater layoutInflater;
	private View superWrapper;
	private ImageView serviceOptionsButton;
	private TextView captionLabel;
	private AutoCompleteTextView searchBox;
	private Switch disAssemblySwitch;
	private Switch fitsElevatorsSwitch;
	private TextView qtyText;
	private VideoView videoReview;
	private ImageView replayButton;
	private ImageView pictureReview;
	/**
	 * Position of the tapped thumbnail, used on save to find the CaptureItem in items to update.
	 */
	private int selectedIndex;
	private InputMethodManager inputMethodManager;
	View approvalOptionRow;
	ViewGroup headerContainer;
	ViewGroup inclusionContainer;
	View expandedSourceView;

	/**
	 * The last started expand or collapse set; each new one cancels it first so that two sets
	 * never animate expandedImage at the same time.
	 */
	Animator runningAnimator;
	/**
	 * Thumbnail bounds widened to the container's aspect ratio, relative to superWrapper;
	 * animateExpand fills it and animateCollapse returns to it.
	 */
	private Rect startRect = new Rect();
	private int shortAnimDuration;
	/**
	 * Scale at which the expanded image exactly covers startRect; the collapse animates back down
	 * to it.
	 */
	private float expandScale;
	/**
	 * Playback position in milliseconds, saved when the video is paused and passed to seekTo on
	 * resume; reset to 0 for each new video panel.
	 */
	private int videoPosition = 0;
    /**
     * The open capture's catalogue id, read from its EXIF until a suggestion is picked, and
     * written to EXIF as "cid".
     */
    private String captionId = "0";
    /**
     * Raw list of Folder suggestions, filled by loadCaptionsFromJson and searched by
     * filterCaptions.
     */
    private ArrayList captionItems = new ArrayList();

    /**
     * Zooms expandedImage from the tapped thumbnail's place on screen until it fills superWrapper.
     * The start rectangle is grown to the container's aspect ratio so that one uniform scale maps
     * it onto the final bounds. Both that rectangle and that scale are kept for animateCollapse.
     */
    private void animateExpand(final View gridItem, String imageURI) {
		// Save the view that was clicked, so we know which to hide when returning.
		expandedSourceView = gridItem;
		// If there's an animation in progress, cancel it immediately and proceed.
		if (runningAnimator != null) {
			runningAnimator.cancel();
		}

		// The image is loaded straight from the file before the bounds are measured, so it is
		// already in place when the set's first frame positions it over the thumbnail.
		expandedImage.setImageURI(Uri.fromFile(new File(imageURI)));

		// Calculate the starting and ending bounds for the zoomed-in image.
		// This step involves lots of math. Yay, math.
		startRect = new Rect();
		final Rect finalBounds = new Rect();
		final Point globalOffset = new Point();

		// The start bounds are the global visible rectangle of the thumbnail,
		// and the final bounds are the global visible rectangle of the container
		// view. Also set the container view's offset as the origin for the
		// bounds, since that's the origin for the positioning animation
		// properties (X, Y).
		gridItem.getGlobalVisibleRect(startRect);
		superWrapper.getGlobalVisibleRect(finalBounds, globalOffset);
		startRect.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);

		// Adjust the start bounds to be the same aspect ratio as the final
		// bounds using the "center crop" technique. This prevents undesirable
		// stretching during the animation. Also calculate the start scaling
		// factor (the end scaling factor is always 1.0).
		float startScale;
		// Example: a 200x100 thumbnail into a 1000x1600 container. The ratio 0.625 is not above
		// 2.0, so the else branch runs: startScale is 200/1000 = 0.2, startHeight is 0.2*1600 =
		// 320 and deltaHeight is (320-100)/2 = 110. The rectangle grows 110 px up and 110 px down,
		// to 200x320.
		if ((float) finalBounds.width() / finalBounds.height() > (float) startRect
				.width() / startRect.height()) {
			// Extend start bounds horizontally
			startScale = (float) startRect.height() / finalBounds.height();
			float startWidth = startScale * finalBounds.width();
			float deltaWidth = (startWidth - startRect.width()) / 2;
			// Rect fields are ints, so each compound assignment truncates the float result back to
			// an int.
			startRect.left -= deltaWidth;
			startRect.right += deltaWidth;
		} else {
			// Extend start bounds vertically
			startScale = (float) startRect.width() / finalBounds.width();
			float startHeight = startScale * finalBounds.height();
			float deltaHeight = (startHeight - startRect.height()) / 2;
			startRect.top -= deltaHeight;
			startRect.bottom += deltaHeight;
		}

		// Hide the thumbnail and show the zoomed-in view. When the animation
		// begins, it will position the zoomed-in view in the place of the
		// thumbnail.
		gridItem.setAlpha(0f);
		expandedImage.setVisibility(View.VISIBLE);

		// Set the pivot point for SCALE_X and SCALE_Y transformations to the
		// top-left corner of the zoomed-in view (the default is the center of
		// the view).
		expandedImage.setPivotX(0f);
		expandedImage.setPivotY(0f);

		// Construct and run the parallel animation of the four translation and
		// scale properties (X, Y, SCALE_X, and SCALE_Y).
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(expandedImage, View.X, startRect.left,
				finalBounds.left))
				.with(ObjectAnimator.ofFloat(expandedImage, View.Y,
						startRect.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X,
						startScale, 1f))
				.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y,
						startScale, 1f));
		// The config_shortAnimTime value cached in onCreateView is used for both expand and
		// collapse.
		set.setDuration(shortAnimDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new PreviewAnimationListener(this));
		set.start();
		// Stored so that a back press or a save during the zoom can cancel this set.
		runningAnimator = set;

		// Remember the start scale for the collapse animation.
		expandScale = startScale;
	}

    /**
     * Builds a local time string for analytics events in the form hour:minute:second - AM_PM.
     * Fields are not zero-padded, and the 24-hour HOUR_OF_DAY appears beside the 0 (AM) or 1 (PM)
     * flag, so 14:05:09 gives "14:5:9 - 1".
     */
    final String getTimestamp() {
		Calendar rightNow = Calendar.getInstance();
		int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);
		int currentMinute = rightNow.get(Calendar.MINUTE);
		int currentSecond = rightNow.get(Calendar.SECOND);
		int currentAMPM = rightNow.get(Calendar.AM_PM);
		return currentHour + ":" + currentMinute + ":"
				+ currentSecond + " - " + currentAMPM;
	}

    /**
     * Replaces captionItems with the suggestions in a JSON object of the form {"items": {key:
     * {"d": label, "id": id, "i": icon code}}}, trimming each field. An entry that is not an
     * object, or lacks one of the three fields, is logged and skipped, so one bad entry never
     * drops the rest.
     */
    final void loadCaptionsFromJson(String jsonString) {
	 	// Cleared before parsing, so a malformed document leaves no suggestions rather than the
	 	// previous set.
	 	captionItems.clear();
	 	try {
        JSONObject jsonObject = new JSONObject(jsonString);
			// A missing or non-object "items" value throws here and falls to the outer catch,
			// leaving captionItems empty.
			JSONObject itemsJsonObject = jsonObject.getJSONObject("items");
		 	Iterator<String> keyIterator = itemsJsonObject.keys();
			while (keyIterator.hasNext()) {
			    String key = keyIterator.next();
				 try {
			         JSONObject item = itemsJsonObject.getJSONObject(key);
			         Folder itemFolder = new Folder();
			         try {
			        	 String label = item.getString("d").trim();
			        	 String entityId = item.getString("id").trim();
			        	 String captionCode = item.getString("i").trim();
			        	 // Entries whose id is "151", in any letter case, are left out of the
			        	 // suggestions.
			        	 if (!entityId.equalsIgnoreCase("151")) {
			        		 itemFolder.setId(entityId);
			        		 itemFolder.setLabel(label);
			        		 itemFolder.setIcon(captionCode);
			        		 captionItems.add(itemFolder);
			        	 }
			         } catch (JSONException e) {
			              Log.d("inventory_api", "Cannot process JSON results", e);
			         }
				} catch (JSONException e) {
		              Log.d("inventory_api", "Cannot process JSON results", e);
				}
		    }
		}  catch (JSONException e) {
			Log.e("inventory_api", "Cannot process JSON results", e);
		}
	}

    /**
     * Builds the picture-approval panel in inclusionContainer: the quantity buttons, save and
     * delete, each wired to onClick through its R.string.type tag. It then adds the caption action
     * bar.
     */
    final void addApprovalView() {
		FontManager fontManager = new FontManager(getActivity()
				.getApplicationContext());
		View includedApprovalView = layoutInflater.inflate(
				R.layout.include_picture_approval, null);
		View outerWrapper = includedApprovalView
				.findViewById(R.id.outer_wrapper_approval);
		inclusionContainer.addView(includedApprovalView);
		// The "no_action" tag sends taps on the panel background to onClick, which hides the
		// keyboard and moves focus to captionLabel.
		outerWrapper.setTag(R.string.type, "no_action");
		outerWrapper.setClickable(true);
		outerWrapper.setOnClickListener(this);
		TextView incrementButton = fontManager.applyFont(
				includedApprovalView.findViewById(R.id.btn_increment), false);
		TextView decrementButton = fontManager.applyFont(
				includedApprovalView.findViewById(R.id.txt_decrement), false);
		// qtyText must be assigned before addActionBarView runs below, because that method writes
		// the stored quantity into it.
		qtyText = fontManager.applyFont(
				includedApprovalView.findViewById(R.id.txt_qty), false);
		View rightCheckButton = includedApprovalView
				.findViewById(R.id.btn_save);
		View wrongCheckButton = includedApprovalView
				.findViewById(R.id.btn_close);
		fontManager.applyFont(includedApprovalView.findViewById(R.id.label_qty), false);
		decrementButton.setOnClickListener(this);
		decrementButton.setTag(R.string.type, "btn_image_minus");
		incrementButton.setOnClickListener(this);
		incrementButton.setTag(R.string.type, "btn_image_plus");
		rightCheckButton.setOnClickListener(this);
		rightCheckButton.setTag(R.string.type, "btn_image_save");
		wrongCheckButton.setOnClickListener(this);
		wrongCheckButton.setTag(R.string.type, "btn_image_close");
		addActionBarView();
	}

    /**
     * Inflates the caption bar into headerContainer, with the auto-complete caption box and the
     * two service switches, then fills the panel from the open capture's store row. The row fields
     * used are 0 original path, 2 medium path, 3 quantity, 4 caption, 5 disassembly flag, 6
     * fits-elevators flag and 7 source.
     */
    private void addActionBarView() {
		FontManager fontManager = new FontManager(getActivity()
				.getApplicationContext());
		View actionBarView = layoutInflater.inflate(
				R.layout.include_action_bar_approval, null);
		headerContainer.addView(actionBarView);
		captionLabel = fontManager.applyFont(
				actionBarView.findViewById(R.id.label_caption),
				false);
		fontManager.applyFont(
				actionBarView.findViewById(R.id.label_dis_assembly),
				false);
		fontManager.applyFont(
				actionBarView.findViewById(R.id.label_fits_elevators),
				false);
		approvalOptionRow = actionBarView
				.findViewById(R.id.ab_approval_option_row);
		searchBox = fontManager.applyFontToAutoComplete(
				actionBarView.findViewById(R.id.search_box), false);
		fitsElevatorsSwitch = (Switch) actionBarView
				.findViewById(R.id.option_fits_elevators);
		disAssemblySwitch = (Switch) actionBarView
				.findViewById(R.id.option_dis_assembly);
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(getActivity()
				.getApplicationContext(),
				R.layout.auto_complete_caption_list_item, this);
		searchBox.setAdapter(adapter);
		searchBox.setOnItemClickListener(this);
		searchBox.setOnEditorActionListener(this);
		searchBox.setOnFocusChangeListener(this);
		serviceOptionsButton = (ImageView) actionBarView
				.findViewById(R.id.btn_show_service_options);
		serviceOptionsButton.setTag(R.string.type, "btn_image_options");
		serviceOptionsButton.setOnClickListener(this);
		searchBox
				.setDropDownBackgroundResource(R.color.black_overlay);
		// With no selection, or an empty row, the views keep their layout defaults and captionId
		// keeps its previous value.
		if (selectedUrl != null) {
			ArrayList thisCapture = captureStore
					.getCaptureByThumbName(selectedUrl);
			if (thisCapture.size() > 0) {
				originalPath = (String) thisCapture.get(0);
				mediumPath = (String) thisCapture.get(2);
				// The medium copy's EXIF Make JSON holds the capture's "cid"; without one, no
				// catalogue item ("0").
				try {
					captionId = new JSONObject(new ExifInterface(mediumPath)
							.getAttribute(ExifInterface.TAG_MAKE)).optString("cid", "0");
				} catch (Exception e) {
					captionId = "0";
				}
				qtyText.setText((CharSequence) thisCapture.get(3));
				searchBox.setText((CharSequence) thisCapture.get(4));
				// A capture whose source field reads "gallery" is letterboxed with FIT_CENTER;
				// every other capture is stretched to the view with FIT_XY.
				if (((String) thisCapture.get(7)).trim()
						.equalsIgnoreCase("gallery")) {
					expandedImage
							.setScaleType(ImageView.ScaleType.FIT_CENTER);
				} else {
					expandedImage
							.setScaleType(ImageView.ScaleType.FIT_XY);
				}
				// The full-size original is decoded downsampled by a power of two and in RGB_565,
				// with EXIF orientation applied.
				ImageLoader.getInstance().displayImage(("file:///" + originalPath),
						expandedImage,
						new DisplayImageOptions.Builder()
								.bitmapConfig(Bitmap.Config.RGB_565)
								.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
								.considerExifParams(true).build());
				try {
					// Boolean.parseBoolean gives true only for "true" in any letter case, and
					// false for anything else including null. A field that is not a String throws
					// into the empty catch and leaves the switch as it was.
					if (Boolean.parseBoolean((String) thisCapture.get(5))) {
						disAssemblySwitch.setChecked(true);
					} else {
						disAssemblySwitch.setChecked(false);
					}
				} catch (Exception e) {
				}

				try {

					if (Boolean.parseBoolean((String) thisCapture.get(6))) {
						fitsElevatorsSwitch.setChecked(true);
					} else {
						fitsElevatorsSwitch.setChecked(false);
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Adds one to the shown quantity; unreadable text counts as 1, so it becomes 2.
	 */
	private void incrementQty() {
		if (qtyText != null) {
			int quantity = getQty() + 1;
			qtyText.setText(Integer.toString(quantity));
		}
	}

	/**
	 * Subtracts one but never goes below 1: "3" becomes "2", "1" stays "1", and unreadable text is
	 * shown as "1".
	 */
	private void decrementQty() {
		if (qtyText != null) {
			int quantity = 1;
			try {
				quantity = getQty();
				if (quantity > 1) {
					quantity = quantity - 1;
				}
			} catch (NumberFormatException ne) {

			}
			qtyText.setText(Integer.toString(quantity));
		}
	}

	/**
	 * Reads the quantity from qtyText. It falls back to 1 when the view is absent or its trimmed
	 * text is not an integer; values such as "0" or "-2" are returned as parsed.
	 */
	final int getQty() {
		int qtyValue = 1;
		if (qtyText != null) {
			try {
				qtyValue = Integer.parseInt(qtyText.getText().toString().trim());
			} catch (NumberFormatException ne) {
				
			}
		}
		return qtyValue;
	}

    /**
     * Builds the video-approval panel: the VideoView and the poster image start hidden, and the
     * replay button starts in its not-yet-played state. Save and delete are wired to onClick
     * through their type tags.
     */
    final void addVideoApprovalView() {
		expandedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Drops any position saved for the previously opened video.
		videoPosition = 0;
		View includedApprovalView = layoutInflater.inflate(
				R.layout.include_video_approval, null);
		inclusionContainer.addView(includedApprovalView);
			videoReview = (VideoView) includedApprovalView
					.findViewById(R.id.video_review);
			replayButton = (ImageView) includedApprovalView
					.findViewById(R.id.btn_replay);
			pictureReview = (ImageView) includedApprovalView
					.findViewById(R.id.picture_review_img);
			includedApprovalView
					.setBackgroundResource(android.R.color.transparent);
			pictureReview.setVisibility(View.GONE);
			videoReview.setVisibility(View.GONE);
			if (selectedUrl != null) {
				ArrayList thisCapture = captureStore
						.getCaptureByThumbName(selectedUrl);
				// Field 0 of the row is the video's path and becomes the URI the VideoView plays;
				// onCompletion below is called when playback ends.
				originalPath = (String) thisCapture.get(0);
				videoReview.setZOrderMediaOverlay(true);
				videoReview.setVideoURI(Uri
						.parse((String) thisCapture.get(0)));				
				videoReview.setOnCompletionListener(this);
			}
			// The replay state is kept as a string tag: "2" means not playing, "1" playing and "0"
			// paused; onClick and onCompletion move between these states.
			replayButton.setTag(R.string.position, "2");
			replayButton.setImageResource(R.drawable.ic_play);
			View rightCheckButton = includedApprovalView
					.findViewById(R.id.btn_save);
			View wrongCheckButton = includedApprovalView
					.findViewById(R.id.btn_close);
			replayButton.setOnClickListener(this);
			replayButton.setTag(R.string.type, "btn_video_replay");
			rightCheckButton.setOnClickListener(this);
			rightCheckButton.setTag(R.string.type, "btn_video_save");
			wrongCheckButton.setOnClickListener(this);
			wrongCheckButton.setTag(R.string.type, "btn_video_close");
	}

	/**
	 * Shrinks expandedImage back onto the thumbnail's place using startRect and expandScale from
	 * the last animateExpand, so an expand must have run first.
	 */
	private void animateCollapse() {
		if (runningAnimator != null) {
			runningAnimator.cancel();
		}

		// Animate the four positioning/sizing properties in parallel,
		// back to their original values.
		AnimatorSet set = new AnimatorSet();
		// With one value each, ObjectAnimator starts from the property's current value, so a
		// collapse begun mid-expand carries on from wherever the image is.
		set.play(ObjectAnimator.ofFloat(expandedImage, View.X,
				startRect.left))
				.with(ObjectAnimator.ofFloat(expandedImage, View.Y,
						startRect.top))
				.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_X,
						expandScale))
				.with(ObjectAnimator.ofFloat(expandedImage, View.SCALE_Y,
						expandScale));
		set.setDuration(shortAnimDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new CollapseAnimationListener(this));
		set.start();
		runningAnimator = set;
	}

	// Returns the captions containing the filter text, with the match highlighted.
	public ArrayList filterCaptions(String filterString) {
		ArrayList items = new ArrayList();
		for (int i = 0; i < captionItems.size(); i++) {
			// Matching is a case-insensitive substring test. An empty filter matches every
			// caption, and the replacement below then inserts an empty font tag at the start of
			// each label.
			if (((Folder) captionItems.get(i)).getLabel().toLowerCase()
					.contains(filterString.toLowerCase())) {
				// The copies carry the label and the id, not the icon.
				Folder item = new Folder();
				item.setLabel(((Folder) captionItems.get(i)).getLabel());
				item.setId(((Folder) captionItems.get(i)).getId());
				String filterPhrase = item.getLabel();
				try {
					// filterString is swapped for the matched slice in the label's own case, so
					// the filter "bed" on "Sofa Bed" becomes "Bed". The slice has the filter's
					// length, so later labels still compare the same way.
					filterString = filterPhrase
							.substring(filterPhrase.toLowerCase().indexOf(filterString.toLowerCase()), filterPhrase.toLowerCase().indexOf(filterString.toLowerCase()) + filterString.length());
				} catch (Exception e) {
				}
				// Quoting keeps regex characters in the filter literal. "Sofa Bed" becomes "Sofa
				// <font color="#ffffff">Bed</font>", which onItemClick later strips back to plain
				// text.
				item.setLabel(filterPhrase.replaceFirst("(?i)" + Pattern.quote(filterString),
						Matcher.quoteReplacement("<font color=\"#ffffff\">" + filterString
								+ "</font>")));
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Hides the overlay and progress bar, then starts a fresh LoadCapturesTask.
	 */
	public void loadItems() {
		if (progressBar != null && lightBox != null) {
			lightBox.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		loadTask = new LoadCapturesTask(this);
		// The thread-pool executor lets this load run alongside LoadSearchTask instead of queuing
		// behind it on AsyncTask's serial executor.
		loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Opens the preview for a tapped thumbnail, taking its path and type from the view's
	 * R.string.url and R.string.type tags. Taps while the fragment is detached, or with a null
	 * view, are ignored.
	 */
	public void onThumbnailClick(View imageView, int index) {
		if (isAdded()) {
			if (imageView != null) {
				String imPath = imageView.getTag(R.string.url).toString()
						.trim();
				itemType = imageView.getTag(R.string.type).toString().trim();
				selectedUrl = imPath;
				selectedIndex = index;
				// The grid index is handed to LaunchActivity.setCameraId; onDestroy sets it back
				// to -1.
				LaunchActivity.setCameraId(index);
				animateExpand(imageView, imPath);
			}
		}
	}

	/**
	 * Returns false when the back press closed an open preview, and true when the caller should
	 * handle it. The selection and both inflated panels are cleared before the collapse starts.
	 */
	public Boolean handleBackPress() {
		Boolean shouldGoBack = true;
		if (expandedImage.getVisibility() == View.VISIBLE) {
			selectedUrl = null;
			originalPath = null;
			mediumPath = null;
			inclusionContainer.removeAllViews();
			headerContainer.removeAllViews();
			animateCollapse();
			shouldGoBack = false;
		}
		return shouldGoBack;
	}

	/**
	 * Fades in the light box and shows the progress bar over the gallery. For "btn_camera" or
	 * "btn_video" it also posts the matching tab task 800 ms later, but only while firstRun is
	 * still true.
	 */
	public void launchCapture(String action) {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(
				getActivity().getApplicationContext(), android.R.anim.fade_in);
		fadeInAnimation.setAnimationListener(this);
		lightBox.startAnimation(fadeInAnimation);
		progressBar.setVisibility(View.VISIBLE);
		if (action.trim().equals("btn_camera")) {
			if (firstRun) {
				new Handler().postDelayed(new ShowPhotoTabTask(this), 800);
			}

		} else if (action.trim().equals("btn_video")) {
			if (firstRun) {
				new Handler().postDelayed(new ShowVideoTabTask(this), 800);
			}

		}
	}

	/**
	 * Setting VISIBLE at the end keeps the light box shown once the fade-in animation stops
	 * applying.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (lightBox != null) {
			lightBox.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Also made VISIBLE when the fade starts, because loadItems, onPause or onResume may have left
	 * it GONE.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		if (lightBox != null) {
			lightBox.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Single click dispatcher: each view's R.string.type tag, lowercased and trimmed, picks the
	 * case. A view without that tag throws a NullPointerException that the outer catch swallows,
	 * so the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		if (isAdded()) {
			try {
				String type = v.getTag(R.string.type).toString().toLowerCase()
						.trim();
				// Once the caption bar exists, any tap other than one on the search box hides the
				// keyboard and closes the suggestion list.
				if (searchBox != null) {
					if (v.getId() != searchBox.getId()) {
						if (captionLabel != null) {
							inputMethodManager.hideSoftInputFromWindow(
									searchBox.getWindowToken(), 0);
							searchBox.dismissDropDown();
						}

					}
				}
				switch (type) {
				case "btn_back":
					try {
						// In each analytics block, a JSONException becomes a RuntimeException. A
						// NullPointerException, such as when analytics is null, is ignored, so the
						// action that follows still runs.
						JSONObject eventOptions = new JSONObject();
						eventOptions.put("Source", "Preview");
						eventOptions.put("Type", "Back");
						eventOptions.put("Label", "Back");
						eventOptions.put("Time", getTimestamp());
						analytics.track("Navigation btn Clicked",
								eventOptions);

					} catch (JSONException e) {
						throw new RuntimeException(
								"Could not encode hour of the day in JSON");
					} catch (NullPointerException e) {

					}
					getActivity().onBackPressed();
					break;
				case "no_action":
					if (captionLabel != null) {
						captionLabel.requestFocus();
					}
					break;
				case "btn_image_save":
					try {
						if (originalPath != null) {
							try {
								JSONObject eventOptions = new JSONObject();
								eventOptions.put("Quantity", getQty());
								eventOptions
										.put("Source", "Picture Preview");
								eventOptions.put("Time", getTimestamp());
								analytics.track("OK Btn Clicked",
										eventOptions);
							} catch (JSONException e) {
								throw new RuntimeException(
										"Could not encode hour of the day in JSON");
							} catch (NullPointerException e) {

							}
							// The store id is zero-padded to four digits, so "7" becomes "0007".
							// Longer numbers are kept whole, and a non-numeric id is used as
							// returned.
							String pictureId = captureStore
									.getCaptureIdByFileName(originalPath);
							try {
								pictureId = String.format("%04d",
										Integer.parseInt(pictureId));
							} catch (NumberFormatException ex) {
							}
							String captionName = searchBox.getText()
									.toString();
							String disassemblyRequired = Boolean
									.toString(disAssemblySwitch.isChecked());
							String fitsElevators = Boolean
									.toString(fitsElevatorsSwitch
											.isChecked());
							String disAss = "0";
							String fitsEl = "0";
							if (disassemblyRequired
									.equalsIgnoreCase("true")) {
								disAss = "1";
							}
							if (fitsElevators.equalsIgnoreCase("true")) {
								fitsEl = "1";
							}
							// With id 0007 and quantity 3 the name is "MVZ-IMG_0007_3.jpg"; the
							// same name is used in the original, medium and small directories.
							String originalFileName = "MVZ-IMG_"
									+ pictureId + "_" + getQty() + ".jpg";
							originalPath = FileUtil.moveToSizeDirectory(
									originalPath, originalFileName,
									"original");
							mediumPath = FileUtil.moveToSizeDirectory(
									mediumPath, originalFileName,
									"medium");
							ExifInterface exif = new ExifInterface(
									mediumPath);
							JSONObject object = new JSONObject();
							// The characters | ? * < " : > + [ ] / and ' are each replaced with
							// '-', so "kid's desk" is stored as "kid-s desk".
							captionName = captionName.replaceAll(
									"[|?*<\":>+\\[\\]/']", "-");
							// The existing Make value is carried into the new JSON as "ogm". After
							// an earlier save, that value is the earlier JSON string, which ends
							// up nested.
							String originalMake = "";
							try {
								originalMake = exif.getAttribute("Make");
							} catch (Exception e) {
								originalMake = "";
							}
								try {
									object.put("ogm", originalMake);
									object.put("qty", getQty());
									object.put("cn", captionName);
									object.put("cid", captionId);
									object.put("da", disAss);
									object.put("fe", fitsEl);					
								} catch (JSONException e) {
									
								}
							// The tags are written to the medium copy at its new path, after the
							// move, so the moved file is the one that holds the caption data.
							exif.setAttribute("Make",object.toString());
							exif.saveAttributes();
							// The thumbnail moves last, and its new path becomes both the store's
							// thumbnail name and the item's. selectedUrl still holds the old key
							// that updateCapture needs.
							String fileName = FileUtil.moveToSizeDirectory(
									selectedUrl, originalFileName,"small");
							captureStore.updateCapture(selectedUrl,
									fileName, mediumPath,
									originalPath, Integer
											.toString(getQty()),
									captionName, disassemblyRequired,
									fitsElevators);
							// selectedIndex must still point at the same capture in items as when
							// the thumbnail was clicked.
							CaptureItem item = items
									.get(selectedIndex);
							item.setThumbName(fileName);
							item.setType(itemType);
							item.setQuantity(Integer.toString(getQty()));
							item.setCaption(captionName);
							item.setDisassembly(disassemblyRequired);
							item.setFitsElevators(fitsElevators);
							galleryAdapter.notifyDataSetChanged();
							selectedUrl = null;
							originalPath = null;
							mediumPath = null;
							inclusionContainer.removeAllViews();
							headerContainer.removeAllViews();
							animateCollapse();
						}
					} catch (Exception e) {
						// An exception at any step is printed, and the preview stays open with
						// whatever paths had been updated so far.
						e.printStackTrace();
					}
					break;
				case "btn_video_save":
					try {
						try {
							JSONObject eventOptions = new JSONObject();
							eventOptions.put("Quantity", "1");
							eventOptions.put("Source", "Video Preview");
							eventOptions.put("Time", getTimestamp());
							analytics.track("OK Btn Clicked",
									eventOptions);
						} catch (JSONException e) {
							throw new RuntimeException(
									"Could not encode hour of the day in JSON");
						} catch (NullPointerException e) {
						}
						// Saving a video persists nothing: it only records the event and closes
						// the preview.
						originalPath = null;
						mediumPath = null;
						selectedUrl = null;
						inclusionContainer.removeAllViews();
						headerContainer.removeAllViews();
						animateCollapse();
					} catch (Exception e) {
					}
					break;
				case "btn_image_close":
					try {
						// Deletion goes through a yes/no dialog; only the yes button has a
						// listener, DeleteImageClickListener.
						new AlertDialogBuilder(getActivity())
								.setTitleText(
										getResources().getString(
												R.string.msg_delete_alert_title))
								.setTextColor(
										getResources()
												.getColor(
														R.color.text_color_light))
								.setMessageText(getResources().getString(
										R.string.msg_delete_alert_message))
								.setPositiveButton(android.R.string.yes,
										new DeleteImageClickListener(this))
								.setNegativeButton(android.R.string.no, null)
								.show();

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case "btn_video_close":
					try {
						new AlertDialogBuilder(getActivity())
								.setTitleText(
										getResources().getString(
												R.string.msg_delete_alert_title))
								.setTextColor(
										getResources()
												.getColor(
														R.color.text_color_light))
								.setMessageText(getResources().getString(
										R.string.msg_delete_alert_message))
								.setPositiveButton(android.R.string.yes,
										new DeleteVideoClickListener(this))
								.setNegativeButton(android.R.string.no, null)
								.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case "btn_image_options":
					if (approvalOptionRow != null) {
						// The row's current visibility picks the direction: GONE slides it down,
						// anything else slides it up, and the options icon switches to match.
						// setFillAfter keeps the last frame once each animation ends.
						if (approvalOptionRow.getVisibility() == View.GONE) {
							Animation animation = AnimationUtils
									.loadAnimation(
											getActivity()
													.getApplicationContext(),
											R.anim.slide_down);
							animation.setFillAfter(true);
							animation
									.setAnimationListener(new ShowOptionRowListener(
											this));
							approvalOptionRow.startAnimation(animation);
							serviceOptionsButton
									.setImageResource(R.drawable.ic_services_active);
						} else {
							Animation animation = AnimationUtils
									.loadAnimation(
											getActivity()
													.getApplicationContext(),
											R.anim.slide_up);
							animation.setFillAfter(true);
							approvalOptionRow.startAnimation(animation);
							animation
									.setAnimationListener(new HideOptionRowListener(
											this));
							serviceOptionsButton
									.setImageResource(R.drawable.ic_services_inactive);
						}
					}
					break;
				case "btn_image_plus":
					incrementQty();
					break;
				case "btn_image_minus":
					decrementQty();
					break;
				case "btn_done":
					// Casts the activity to LaunchActivity and opens the move screen only when the
					// store reports pending captures; otherwise a toast says there is nothing to
					// move.
					if (captureStore.hasPendingCaptures()) {
						try {
							JSONObject eventOptions = new JSONObject();
							eventOptions.put("Source", "Preview");
							eventOptions.put("Type", "Next");
							eventOptions.put("Label", "Done");
							eventOptions.put("Time", getTimestamp());
							analytics.track("Navigation btn Clicked",
									eventOptions);

						} catch (JSONException e) {
							throw new RuntimeException(
									"Could not encode hour of the day in JSON");
						} catch (NullPointerException e) {

						}
						((LaunchActivity) getActivity())
								.openMoveActivitySafely();

					} else {
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.msg_nothing_to_move,
								Toast.LENGTH_LONG).show();
					}
					break;
				case "btn_video_replay":
					try {
						Animation clickAnimation = AnimationUtils
								.loadAnimation(getActivity()
										.getApplicationContext(),
										R.anim.click);
						v.startAnimation(clickAnimation);
						String replayState = replayButton.getTag(
								R.string.position).toString().trim();
						// "2" swaps the poster for the video and starts it, "1" saves the position
						// and pauses, and "0" seeks back to that position and resumes. The new
						// state is written to the tag afterwards.
						if (replayState.equalsIgnoreCase("2")) {
							replayState = "1";
							pictureReview.setVisibility(View.GONE);
							videoReview.setVisibility(View.VISIBLE);
							videoReview.start();
							replayButton.setImageResource(R.drawable.ic_pause);
						} else if (replayState.equalsIgnoreCase("1")) {
							replayState = "0";
							videoPosition = videoReview.getCurrentPosition();
							videoReview.pause();
							replayButton
									.setImageResource(R.drawable.ic_play);
						} else if (replayState.equalsIgnoreCase("0")) {
							replayState = "1";
							videoReview.seekTo(videoPosition);
							videoReview.start();
							replayButton
									.setImageResource(R.drawable.ic_pause);
						}
						replayButton.setTag(R.string.position, replayState);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
				}

			} catch (NullPointerException e) {

			}

		}
	}

	/**
	 * When playback ends, the replay button goes back to state "2" with the play icon, and the
	 * poster image is shown instead of the video.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			replayButton.setTag(R.string.position, "2");
			replayButton.setImageResource(R.drawable.ic_play);
			pictureReview.setVisibility(View.VISIBLE);
			videoReview.setVisibility(View.GONE);
		} catch (Exception ex) {
		}

	}

	/**
	 * Sets LaunchActivity.isCameraOpen to false. When attached, it also sets up the capture store,
	 * analytics and input manager, and writes "0" to the home back-button index preference when
	 * ValueCheck.isBlankOrBelow(value, 0.0) returns true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LaunchActivity.isCameraOpen = false;
		if (isAdded()) {
			 captureStore = new CaptureStore(
					 getActivity().getApplicationContext());
			 analytics = ((LaunchActivity) getActivity())
						.getMixpanel();
			inputMethodManager= (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			String backIndex = PrefsUtil.getPreference(
					"home_page_back_button_index", getActivity()
							.getApplicationContext());
			if (ValueCheck.isBlankOrBelow(backIndex, 0.0)) {
				PrefsUtil.putPreference(
						"home_page_back_button_index", "0", getActivity()
								.getApplicationContext());
			}
		}
	}

	/**
	 * While AppFlags.entryAnimationSuppressed is false, the entry animation created is a
	 * zero-duration fade-in, so the fragment appears at once. The flag is then set, and every
	 * later transition uses the default animator.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
		Animator animator;
		if (!AppFlags.entryAnimationSuppressed) {
			if (isAdded()) {
				animator = AnimatorInflater.loadAnimator(getActivity(),
						android.R.animator.fade_in);
				animator.setDuration(0);
				AppFlags.entryAnimationSuppressed = true;
			} else {
				animator = super.onCreateAnimator(transit, enter, nextAnim);
			}

		} else {
			animator = super.onCreateAnimator(transit, enter, nextAnim);
		}

		return animator;

	}

	/**
	 * Inflates the gallery layout, wires the back and done buttons, sizes the grid rows and starts
	 * the caption search load. All of this setup is skipped when the fragment is detached, and the
	 * bare layout is returned.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_gallery, container,
				false);
		if (isAdded()) {
			layoutInflater = inflater;
			inclusionContainer = (ViewGroup) rootView
					.findViewById(R.id.inclusion_layout);
			inclusionContainer.setTag(R.string.type, "no_action");
			progressBar = (ProgressView) rootView
					.findViewById(R.id.progress_bar_loader);
			lightBox = rootView.findViewById(R.id.light_box);
			headerContainer = (ViewGroup) rootView
					.findViewById(R.id.header_inclusion_layout);
			imageGrid = (TwoWayGridView) rootView
					.findViewById(R.id.image_list);
			expandedImage = (ImageView) rootView
					.findViewById(R.id.expanded_image);
			superWrapper = rootView.findViewById(R.id.super_wrapper);
			// Retrieve and cache the system's default "short" animation time.
			shortAnimDuration = getResources().getInteger(
					android.R.integer.config_shortAnimTime);
			FontManager fontManager = new FontManager(getActivity()
					.getApplicationContext());
			noPicsText = fontManager.applyFont(rootView
					.findViewById(R.id.txt_no_pics), false);
			noVidText = fontManager.applyFont(rootView
					.findViewById(R.id.txt_no_vid), false);
			View backButton = rootView
					.findViewById(R.id.back_buttons_wrapper);
			doneButtons = rootView.findViewById(R.id.done_buttons_wrapper);
			backButton.setOnClickListener(this);
			backButton.setTag(R.string.type, "btn_back");
			doneButtons.setOnClickListener(this);
			doneButtons.setTag(R.string.type, "btn_done");
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			int deviceHeight = metrics.heightPixels;
			int deviceWidth = metrics.widthPixels;
			final TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			if (getActivity().getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue
						.complexToDimensionPixelSize(tv.data, getResources()
								.getDisplayMetrics());
			}
			// Example on a 1080x1920 display with a 168 px action bar: width is 1080/2 - 2 = 538
			// and row height is (1920 - 2 - 168)/5 = 350.
			int thumbWidthLength = deviceWidth / 2 - 2;
			int thumbHeightLength = (deviceHeight - 2 - actionBarHeight) / 5;
			Resources r = getResources();
			// COMPLEX_UNIT_PX returns the number unchanged, so both values stay in raw pixels.
			thumbWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					thumbWidthLength, r.getDisplayMetrics());
			float thumbHeight = TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_PX, thumbHeightLength,
					r.getDisplayMetrics());
			imageGrid.setRowHeight((int) thumbHeight);
			new LoadSearchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			// Cleared after the search load starts; from here on, launchCapture no longer posts
			// its first-run tab tasks, in this or any later instance.
			firstRun = false;	
			// StopChooserTask runs one second after the view is created.
			new Handler().postDelayed(new StopChooserTask(this), 1000);
		}
		return rootView;
	}

	/**
	 * Resets the camera id to -1 and cancels the gallery load with interruption. Each step has its
	 * own catch, so a failure in one does not skip the other or super.onDestroy().
	 */
	@Override
	public void onDestroy() {
		try {
			LaunchActivity.setCameraId(-1);
		} catch (Exception ex) {

		}
		try {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
		} catch (final Exception e) {

			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**
	 * Returning false lets the text box apply its default handling for the editor action.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * A picked suggestion's text may hold the font highlight from filterCaptions; Html.fromHtml
	 * strips it to the plain label, and the view's R.string.position tag becomes captionId.
	 * Exceptions are swallowed, so a view without that tag sets the text but keeps the old
	 * captionId.
	 */
	@Override
	public void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		try {
			String itemLabel = ((TextView) view).getText().toString();
			searchBox.setText(Html.fromHtml(itemLabel).toString());
			captionId = view.getTag(R.string.position).toString().trim();
		} catch (Exception e) {

		}
		
	}

	/**
	 * Hides the light box and progress bar when leaving, so they are not still shown over the
	 * gallery on return.
	 */
	@Override
	public void onPause() {
		if (progressBar != null && lightBox != null) {
			lightBox.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		super.onPause();
	}

	/**
	 * Hides them again on resume, in case launchCapture made them visible before the fragment went
	 * away.
	 */
	@Override
	public void onResume() {
		if (progressBar != null && lightBox != null) {
			lightBox.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		super.onResume();
	}

}
