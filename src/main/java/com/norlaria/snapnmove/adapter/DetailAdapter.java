/*
 * Shows a list of CaptureGroup rows in a RecyclerView. Each row gets its caption, its count, a
 * thumbnail from the server's 80x80 resize endpoint, a striped background and option icons.
 * Holders keep their looked-up views and share one FontManager. The delete and undo buttons are
 * tagged with their role and row position so click code can tell them apart. removeItem changes
 * the shared list in place.
 */
package com.norlaria.snapnmove.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

/**
 * Binds CaptureGroup rows. inflateViewHolder builds the holders and bindItem fills them.
 */
public class DetailAdapter extends RecyclerView.Adapter<DetailViewHolder> {
	/**
	 * The constructor stores the caller's list reference, so removeItem also shrinks the caller's
	 * list.
	 */
	private ArrayList items = new ArrayList();
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	public FontManager textStyler;

	public DetailAdapter(Context co, ArrayList pDataSet) {

		items = pDataSet;

		// Thumbnails decode to RGB_565 at a power-of-two sample size, honour EXIF rotation, and
		// are cached both in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		textStyler = new FontManager(co);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
		return inflateViewHolder(parent, viewtype);

	}

	@Override
	public void onBindViewHolder(DetailViewHolder holder, int position) {
		bindItem(holder, position);
	}

	public void bindItem(DetailViewHolder holder, final int position) {
		String url = "";
		
		// Rows alternate by parity: position 0 is white and position 3 gets bg_move_detail_page.
		if (position % 2 == 0) {
			holder.front.setBackgroundResource(R.color.white);
		} else
			holder.front.setBackgroundResource(R.color.bg_move_detail_page);
		
		//setting the default visibility for the comments, disassembly and elevator indicators
		holder.commentsIcon.setVisibility(View.GONE);
		// The icons must be reset on every bind because holders are reused, and a previous row's
		// icons would otherwise stay visible.
		holder.iconServiceOptions1.setVisibility(View.GONE);
		holder.iconServiceOptions2.setVisibility(View.GONE);
		
		// This guard covers only the caption, the quantity and the thumbnail.
		if (items.size() > 0 && items.get(position) != null) {

			holder.captionText.setText(((CaptureGroup) items.get(position))
					.getName());
			holder.quantityText.setText(((CaptureGroup) items.get(position)).getCount());
			// The item's own image is preferred, with the catalogue icon as the fallback when it
			// is empty. For example, image "a.jpg" gives ApiUrl + "image/resize/80/80/a.jpg".
			if (!((CaptureGroup) items.get(position)).getImage()
					.trim().equals("") ) {
				url = ServerConfig.getApiUrl() + "image/resize/80/80/"
						+ ((CaptureGroup) items.get(position)).getImage().trim();
			} else {
				url = ServerConfig.getApiUrl() + "image/resize/80/80/"
						+ ((CaptureGroup) items.get(position)).getIcon()
								.trim();
			}

			imageLoader.displayImage(url, holder.thumb, displayOptions);

		}
		
		
		// Only the literal "false", in any case after trimming, shows the first service-option
		// icon; a blank or other value leaves it hidden.
		if(((CaptureGroup) items.get(position)).getFitsElevators().trim().equalsIgnoreCase("false")){
			holder.iconServiceOptions1.setVisibility(View.VISIBLE);
		}
		
		// Likewise only "true" shows the second service-option icon.
		if(((CaptureGroup) items.get(position)).getDisassembly().trim().equalsIgnoreCase("true")){
			holder.iconServiceOptions2.setVisibility(View.VISIBLE);
		}
		
		// Any non-blank comment shows the comments icon.
		if(!((CaptureGroup) items.get(position)).getComment().trim().equals(""))
		{
			holder.commentsIcon.setVisibility(View.VISIBLE);
		}
		
		// Together with the position tags below, the role tag lets one click handler tell delete
		// from undo and find the row.
		holder.deleteButton.setTag(R.string.tag, "btn_delete");
		
		holder.undoButton.setTag(R.string.tag, "btn_undo");
		
		
		holder.deleteButton.setTag(R.string.position, position);
		
		holder.undoButton.setTag(R.string.position, position);

	}

	public DetailViewHolder inflateViewHolder(ViewGroup parent, int viewtype) {
		final LayoutInflater inflater = LayoutInflater.from(parent
				.getContext());
		final View view = inflater.inflate(R.layout.adapter_item, parent,
				false);
		// Every holder gets this adapter's single FontManager for styling its text views.
		return new DetailViewHolder(view, textStyler);
	}

	/**
	 * This removes by index and reports just that one removal, so the RecyclerView can animate it
	 * instead of rebinding every row.
	 */
	public void removeItem(int position) {
		items.remove(position);
		notifyItemRemoved(position);
	}

}
