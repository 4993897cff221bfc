/*
 * Renders CaptureItem thumbnails for a PreviewFragment. getView reuses rows through a
 * GalleryViewHolder and loads each local thumbnail file. By item type it shows a camera/video
 * button strip, a quantity badge or a foreground overlay. Rows and strip buttons all send clicks
 * to onClick, which reads tags written in getView to either start a capture or report the tapped
 * position to the fragment.
 */
package com.norlaria.snapnmove.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.address.PreviewFragment;
import com.norlaria.snapnmove.model.CaptureItem;
import com.norlaria.snapnmove.util.FontManager;
import com.rey.material.widget.ImageButton;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList items = new ArrayList();
	/**
	 * Gallery thumbnails decode to RGB_565 at a power-of-two sample size and honour EXIF rotation.
	 * They skip both the memory and the disk cache.
	 */
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private int thumbWidth;
	private FontManager textStyler;
	private LaunchActivity launchActivity;
	private LayoutInflater inflater;
	private Context co;
	private PreviewFragment listener;

	public GalleryAdapter(Activity activity, PreviewFragment lListener,
			ArrayList pDataSet, float pThumbSideLength) {

		items = pDataSet;
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false).cacheOnDisk(false).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
		textStyler = new FontManager(activity.getApplicationContext());
		// The side length is truncated to whole pixels, so 120.7 becomes 120, and it sets the
		// width of each thumbnail and of its caption area.
		thumbWidth = (int) pThumbSideLength;
		this.inflater = (LayoutInflater) activity.getApplicationContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		// The activity must be a LaunchActivity, or this cast throws ClassCastException.
		launchActivity = (LaunchActivity) activity;
		listener = lListener;
		co = activity.getApplicationContext();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GalleryViewHolder holder;
		String filePath, type;

		// Child views are found, styled and sized only when a row is first inflated; a reused row
		// gets its holder back from the untagged view tag.
		if (convertView == null) {

			holder = new GalleryViewHolder();
			convertView = inflater.inflate(R.layout.adapter_gallery, null);

			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.container = (ViewGroup) convertView
					.findViewById(R.id.include_buttons_layout);
			holder.thumbForeground = (ImageView) convertView
					.findViewById(R.id.thumb_foreground);
			holder.quantityText = textStyler.styleTextView(
					convertView.findViewById(R.id.quantity), false);
			holder.extraInfoWrapper = convertView
					.findViewById(R.id.extra_info_wrapper);
			holder.captionText = textStyler.styleTextView(
					convertView.findViewById(R.id.label_caption), false);
			holder.iconServiceOptions1 = convertView
					.findViewById(R.id.icon_service_options_1);
			holder.iconServiceOptions2 = convertView
					.findViewById(R.id.icon_service_options_2);

			holder.extraInfoWrapper.getLayoutParams().width = thumbWidth;
			holder.thumb.getLayoutParams().width = thumbWidth;

			// The whole row clicks through onClick, and its R.string.tag is set to "" further down
			// so it takes the thumbnail branch.
			convertView.setOnClickListener(this);

			convertView.setTag(holder);
		} else
			holder = (GalleryViewHolder) convertView.getTag();

		filePath = ((CaptureItem) items.get(position)).getThumbName();
		type = ((CaptureItem) items.get(position)).getType();

		holder.captionText
				.setText(((CaptureItem) items.get(position)).getCaption());

		// The flag records whether either option icon is shown, so the caption area stays visible
		// even when the caption is blank.
		Boolean displayExtraText = false;
		
		try{
			// Boolean.parseBoolean is true only for "true" in any case and false for null, so a
			// missing disassembly value hides the second icon.
			if(Boolean.parseBoolean(((CaptureItem) items.get(position)).getDisassembly())){
				holder.iconServiceOptions2.setVisibility(View.VISIBLE);
				displayExtraText = true;
			}
			else{
				holder.iconServiceOptions2.setVisibility(View.GONE);
			}
			
		}
		catch(Exception e){
			//donothing
		}
		
		try{
			// The test is negated, so any value other than "true", null included, shows the first
			// icon.
			if(!Boolean.parseBoolean(((CaptureItem) items.get(position)).getFitsElevators())){
				holder.iconServiceOptions1.setVisibility(View.VISIBLE);
				displayExtraText = true;
			}
			else{
				holder.iconServiceOptions1.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			//do nothing
		}
		
		// For example, a blank caption with both icons hidden hides the area, while a blank
		// caption with either icon shown keeps it.
		if(((CaptureItem) items.get(position)).getCaption().trim().equals("") && ! displayExtraText)
		{
			holder.extraInfoWrapper.setVisibility(View.GONE);
		}
		else
			holder.extraInfoWrapper.setVisibility(View.VISIBLE);
		
		// A recycled row may still hold an earlier strip. Placeholder cells get a two-button strip.
		// Weights of 50 + 50 against a sum of 105 leave 5/105 of the width empty.
		holder.container.removeAllViews();
		// The new_image and new_video cells show neither overlay nor quantity, only the capture
		// strip built here.
		if (type.trim().equals("new_image") || type.trim().equals("new_video")) {
			holder.thumbForeground.setVisibility(View.GONE);
			holder.quantityText.setVisibility(View.GONE);
			LinearLayout ll = new LinearLayout(co);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(new LinearLayout.LayoutParams(thumbWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			ll.setWeightSum(105);
			ImageButton camera = new ImageButton(co);
			camera.applyStyle(R.style.TransparentColorButtonRippleStyle);
			camera.setId(1);
			camera.setImageResource(R.drawable.ic_gallery_camera);
			camera.setScaleType(android.widget.ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams lpFillParent = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			lpFillParent.weight = 50;
			camera.setLayoutParams(lpFillParent);
			camera.setOnClickListener(this);
			camera.setTag(R.string.tag, "btn_camera");
			ImageButton video = new ImageButton(co);
			video.applyStyle(R.style.TransparentColorButtonRippleStyle);
			video.setId(2);
			video.setImageResource(R.drawable.ic_gallery_video);
			video.setScaleType(android.widget.ImageView.ScaleType.CENTER);
			LinearLayout.LayoutParams lpFillParent1 = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT);
			lpFillParent1.weight = 50;
			video.setLayoutParams(lpFillParent1);
			video.setOnClickListener(this);
			video.setTag(R.string.tag, "btn_video");
			ll.addView(camera);
			ll.addView(video);
			holder.container.addView(ll);
		} else if (type.trim().equals("image")) {
			// Plain image rows show the quantity and no overlay. Every other type falls to the
			// else branch, which shows the overlay and hides the quantity.
			holder.thumbForeground.setVisibility(View.GONE);
			holder.quantityText.setVisibility(View.VISIBLE);
			holder.container.removeAllViews();
		} else {
			holder.thumbForeground.setVisibility(View.VISIBLE);
			holder.quantityText.setVisibility(View.GONE);
		}
		// The old bitmap is cleared first so a reused row does not show the previous item's
		// picture while the new file loads.
		holder.thumb.setImageBitmap(null);
		holder.quantityText
				.setText(((CaptureItem) items.get(position)).getQuantity());
		if (filePath != null) {
			imageLoader.displayImage("file:///" + filePath, holder.thumb, displayOptions);
		}

		// onClick reads these tags back; the position is stored as a string and parsed there.
		convertView.setTag(R.string.url, filePath);
		convertView.setTag(R.string.type, type);
		convertView.setTag(R.string.tag, "");
		convertView.setTag(R.string.position, position + "");

		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Every view given this listener needs an R.string.tag, or toString throws on null. Rows
		// carry "" and strip buttons carry their button name.
		String tag = view.getTag(R.string.tag).toString().trim();

		// when it is the two buttons
		if (tag.trim().equals("btn_camera") || tag.trim().equals("btn_video")) {
			// The pressed button is disabled and unhooked before the fragment is told, so that
			// button starts at most one capture.
			view.setClickable(false);
			view.setOnClickListener(null);
			listener.launchCapture(tag);
		}
		// when user clicks the thumb
		else {
			// A row click passes the position parsed back from its string tag, so "4" gives 4.
			String position = view.getTag(R.string.position).toString().trim();
			listener.onThumbnailClick(view, Integer.parseInt(position));
		}
	}
}
