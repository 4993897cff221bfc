package com.norlaria.snapnmove.additem;

import android.view.View;

import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.R;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.model.Folder;
import com.norlaria.snapnmove.widget.swipe.ItemClickCallback;

/**
 * 
 *	Defines what to do when an item in the itemList is clicked 
 */
class ItemClickListener implements ItemClickCallback{
	
	final ItemListFragment fragment;
	
	ItemClickListener(ItemListFragment fragment){
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(View view, int position) {
	
		/*
		 * If the delete view button is tapped, delete the item
		 */
		if(view.getId()==R.id.btn_delete_item){
			// The delete and undo buttons act on the pending dismisses, not on the clicked
			// position.
			fragment.swipeHandler.processPendingDismisses();
		}
		else if(view.getId()==R.id.btn_undo_item){
			fragment.swipeHandler.undoPendingDismiss();
		}
		else{
			// The inventory id is looked up in inventoryIds and that index is used in inventory; an
			// unknown inventory id gives get(-1), which throws IndexOutOfBoundsException.
			CaptureGroup captureGroup = (CaptureGroup) fragment.items.get(position);
			String invtId = captureGroup.getInventoryId();
			Folder folder = (Folder) fragment.inventory.get(fragment.inventoryIds.indexOf(invtId));
			
			/*
			 * Otherwise open the selected item
			 */
			((MoveActivity)fragment.getActivity()).setCurrentItem(folder);
			((MoveActivity)fragment.getActivity()).setCurrentCaptureGroup(captureGroup);
			// Pending dismisses are processed before the item details fragment is shown, as on the
			// other paths that leave this list.
			fragment.swipeHandler.processPendingDismisses();
			((MoveActivity) fragment.getActivity()).showItemDetailsFragment();
		}
	}
}
