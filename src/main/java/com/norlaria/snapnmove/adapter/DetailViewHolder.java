/*
 * Looks up each child view of one detail row once and styles the text views through the supplied
 * FontManager, so binding only sets content.
 */
package com.norlaria.snapnmove.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.util.FontManager;

class DetailViewHolder extends RecyclerView.ViewHolder {
	ImageView thumb;
	TextView quantityText;
	TextView captionText;
	TextView undoButton;
	TextView deleteButton;
	ImageView commentsIcon;
	ImageView iconServiceOptions1;
	ImageView iconServiceOptions2;
	/**
	 * front receives the alternating row background set during binding.
	 */
	View front;

	DetailViewHolder(View itemView, FontManager textStyler) {
		super(itemView);

		this.thumb = (ImageView) itemView.findViewById(R.id.thumb);

		this.quantityText = textStyler.styleTextView(
				itemView.findViewById(R.id.qty_text), false);
		// The caption is the only view styled with the true flag; quantity and both buttons use
		// false.
		this.captionText = textStyler.styleTextView(
				itemView.findViewById(R.id.item_caption), true);
		this.commentsIcon = (ImageView) itemView.findViewById(R.id.icon_comments);
		this.iconServiceOptions1 = (ImageView) itemView
				.findViewById(R.id.icon_service_options_1);
		this.iconServiceOptions2 = (ImageView) itemView
				.findViewById(R.id.icon_service_options_2);
		this.front = itemView.findViewById(R.id.front);
		// The undo and delete TextViews act as buttons, and DetailAdapter tags them on every bind.
		this.undoButton = textStyler.styleTextView(itemView.findViewById(R.id.btn_undo_item), false);
		this.deleteButton = textStyler.styleTextView(itemView.findViewById(R.id.btn_delete_item), false);

	}
}
