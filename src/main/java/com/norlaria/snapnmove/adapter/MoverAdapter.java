/*
 * Lists ItemDetails entries as mover rows for a MoverListFragment. getView reuses rows through a
 * MoverViewHolder and fills the price, name and review text. It loads the logo through the
 * server's resize endpoint and picks one of three rating displays. Tapping a row's content wrapper
 * sends its position to the fragment, which opens that mover and tracks the highlighted view.
 */
package com.norlaria.snapnmove.adapter;

import android.app.Service;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.detail.MoverListFragment;
import com.norlaria.snapnmove.model.ItemDetails;
import com.norlaria.snapnmove.common.ServerConfig;
import com.norlaria.snapnmove.util.FontManager;

import java.util.ArrayList;

public class MoverAdapter extends BaseAdapter implements View.OnClickListener {
	private ArrayList items = new ArrayList();
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	private FontManager textStyler;
	private MoverListFragment selectionListener;

	public MoverAdapter(Context co, ArrayList pDataSet, MoverListFragment listener) {
		items = pDataSet;
		// Logos decode to RGB_565 at a power-of-two sample size, honour EXIF rotation, and are
		// cached in memory and on disk; the same options serve the rating images.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).considerExifParams(true).cacheInMemory(true).cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
		textStyler = new FontManager(co);
		inflater = (LayoutInflater) co
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		selectionListener = listener;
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
		MoverViewHolder holder;
		String logoPath, url = "";
		// Views are found and styled only when a row is first inflated; the holder is then kept as
		// the row's untagged view tag for reuse.
		if (convertView == null) {

			holder = new MoverViewHolder();
			convertView = inflater.inflate(R.layout.adapter_mover_list, null);
			holder.logo = (ImageView) convertView
					.findViewById(R.id.img_mover_logo);
			holder.ratingBarImage = (ImageView) convertView
					.findViewById(R.id.rating_bar_img);
			holder.priceText = textStyler.styleTextView(
					convertView.findViewById(R.id.txt_price), false);
			holder.totalReviewsText = textStyler.styleTextView(
					convertView.findViewById(R.id.txt_total_reviews), false);
			holder.moverNameText = textStyler.styleTextView(
					convertView.findViewById(R.id.txt_mover_name), true);
			holder.noRatingText = textStyler.styleTextView(
					convertView.findViewById(R.id.txt_msg_no_rating), false);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rating_bar);
			holder.contentWrapper = convertView
					.findViewById(R.id.content_wrapper);
			holder.topSpaceView = convertView.findViewById(R.id.top_space_view); 

			// Only the content wrapper is clickable, and onClick parses the position string set on
			// it at the end of getView.
			holder.contentWrapper.setOnClickListener(this);
			convertView.setTag(holder);

		} else
			holder = (MoverViewHolder) convertView.getTag();

		// A null entry skips all binding below, so a reused row is returned as it was last bound.
		if (items.size() > 0 && items.get(position) != null) {
			
			// The spacer is hidden first so every reused row starts from the same state.
			holder.topSpaceView.setVisibility(View.GONE);
			
			// An enabled entry hides its content wrapper and, past the first row, shows the top
			// spacer; a disabled entry shows its content. An enabled entry at position 0 therefore
			// shows neither.
			if (((ItemDetails) items.get(position)).getEnabled()) {
				holder.contentWrapper.setVisibility(View.GONE);
				if (position > 0) {
					holder.topSpaceView.setVisibility(View.VISIBLE);
				}
				
			} else {
				holder.contentWrapper.setVisibility(View.VISIBLE);
				
			}

			
			holder.priceText.setText(((ItemDetails) items.get(position))
					.getFormattedQuote());
			holder.moverNameText.setText(((ItemDetails) items.get(position))
					.getName());
			// A non-blank Yelp review count wins over the review count. Either one gets " reviews"
			// appended, e.g. "12" becomes "12 reviews".
			if(!((ItemDetails) items.get(position)).getYelpReviewCount().trim().equals("")){
				holder.totalReviewsText.setText(((ItemDetails) items
					.get(position)).getYelpReviewCount() + " reviews");
			}
			else{
				holder.totalReviewsText.setText(((ItemDetails) items
						.get(position)).getReviewCount() + " reviews");
			}
			holder.ratingBar.setRating(((ItemDetails) items.get(position))
					.getOverallRating());
			// The logo is cleared first so a reused row does not show the previous mover's logo
			// while the new one loads.
			holder.logo.setImageBitmap(null);

			// For example, ImageUrl + "my logo.png" becomes "my%20logo.png" once spaces are
			// escaped and the image base URL is stripped. The request then goes to ApiUrl +
			// "image/resize/80/80/my%20logo.png".
			logoPath = ((ItemDetails) items.get(position)).getLogoUrl()
					.replaceAll(" ", "%20");
			logoPath = logoPath.replace(ServerConfig.getImageUrl(), "");
			url = ServerConfig.getApiUrl() + "image/resize/80/80/" + logoPath;
			imageLoader.displayImage(url, holder.logo, displayOptions);
			
			// A non-blank rating image URL takes precedence over the rating bar. The bar needs a
			// rating above 0. Otherwise the no-rating message replaces the review count.
			if(!((ItemDetails) items.get(position)).getRatingImageUrl().trim().equals("")){
				holder.ratingBar.setVisibility(View.GONE);
				holder.ratingBarImage.setVisibility(View.VISIBLE);
				holder.noRatingText.setVisibility(View.GONE);
				holder.totalReviewsText.setVisibility(View.VISIBLE);
				// The rating image is loaded from its own URL as given, without the resize
				// endpoint.
				url = ((ItemDetails) items.get(position)).getRatingImageUrl();
				imageLoader.displayImage(url, holder.ratingBarImage, displayOptions);				
			}
			else if (((ItemDetails) items.get(position)).getOverallRating() > 0) {
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.ratingBarImage.setVisibility(View.GONE);
				holder.noRatingText.setVisibility(View.GONE);
				holder.totalReviewsText.setVisibility(View.VISIBLE);
			} else {
				// For example, a blank rating image URL with an overall rating of 0 leaves only
				// the no-rating message visible.
				holder.ratingBar.setVisibility(View.GONE);
				holder.ratingBarImage.setVisibility(View.GONE);
				holder.noRatingText.setVisibility(View.VISIBLE);
				holder.totalReviewsText.setVisibility(View.GONE);
			}

			// The row carries id and author for the fragment, plus the position as a string
			// under R.string.id.
			convertView.setTag(R.string.position,
					((ItemDetails) items.get(position)).getId());
			convertView.setTag(R.string.url,
					((ItemDetails) items.get(position)).getAuthor());

			// R.string.position holds the entry id on the row but the position on the content
			// wrapper, and onClick reads the wrapper's value.
			convertView.setTag(R.string.id, Integer.toString(position));

			holder.contentWrapper.setTag(R.string.position, Integer.toString(position));
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position;
		// The tag must be a numeric string; for a content wrapper it is the row position written
		// in getView.
		position = Integer.parseInt(v.getTag(R.string.position).toString()
				.trim());
		// The mover is opened first. clearHighlights then runs before this view is coloured with
		// the accent and passed to addHighlightedView, so the new highlight is added after the
		// clear.
		selectionListener.openMover(position);
		selectionListener.clearHighlights();
		v.setBackgroundResource(R.color.colorAccent); 
		selectionListener.addHighlightedView(v);
				
	}

}
