/*
 * Holds the child views of one gallery row; GalleryAdapter stores it as the row's untagged view
 * tag.
 */
package com.norlaria.snapnmove.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

class GalleryViewHolder {
	ImageView thumb;
	ViewGroup container;
	ImageView thumbForeground;
	TextView quantityText;
	View extraInfoWrapper;
	TextView captionText;
	View iconServiceOptions1;
	View iconServiceOptions2;
	
}
