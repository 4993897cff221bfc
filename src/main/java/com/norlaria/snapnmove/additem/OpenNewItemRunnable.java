package com.norlaria.snapnmove.additem;

import com.norlaria.snapnmove.MoveActivity;

/**
 * Shows the item fragment for fragment.itemId; getActivity() must be a MoveActivity when this
 * runs.
 */
class OpenNewItemRunnable implements Runnable{
	
	OpenNewItemRunnable(ItemDetailsFragment detailsFragment){
		this.fragment = detailsFragment;
	}
	
	final ItemDetailsFragment fragment;

	@Override
	public void run() {
		
		((MoveActivity) fragment.getActivity()).showItemFragment(false, "new_item_detail", fragment.itemId);
	}
}
