/*
 * Holds the child views of one mover row; MoverAdapter keeps it as the row's untagged view tag.
 */
package com.norlaria.snapnmove.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class MoverViewHolder {
	ImageView logo;
	ImageView ratingBarImage;
	TextView priceText;
	TextView totalReviewsText;
	TextView moverNameText;
	TextView noRatingText;
	RatingBar ratingBar;
	View contentWrapper;
	View topSpaceView;
}
