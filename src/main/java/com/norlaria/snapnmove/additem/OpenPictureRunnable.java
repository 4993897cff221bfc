package com.norlaria.snapnmove.additem;

import com.norlaria.snapnmove.MoveActivity;

/**
 * Opens the picture screen for fragment.itemId; getActivity() must be a MoveActivity when this
 * runs.
 */
class OpenPictureRunnable implements Runnable{
	
	OpenPictureRunnable(ItemDetailsFragment detailsFragment){
		this.fragment = detailsFragment;
	}
	
	final ItemDetailsFragment fragment;

	@Override
	public void run() {
		
		((MoveActivity) fragment.getActivity()).showItemFragment(false, "new_item_detail", fragment.itemId);
	}
}
