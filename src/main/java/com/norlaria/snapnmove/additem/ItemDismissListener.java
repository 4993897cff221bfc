/*
 * Turns a swipe into a delete. SwipeTouchListener asks canDismiss, which allows every position,
 * and onDismiss passes the view and position on. The entry's key goes to MoveActivity.deleteItem
 * with the fragment's orderId, and only after that is the row removed from the adapter.
 */
package com.norlaria.snapnmove.additem;

import android.util.Log;

import com.norlaria.snapnmove.MoveActivity;
import com.norlaria.snapnmove.model.CaptureGroup;
import com.norlaria.snapnmove.widget.swipe.ItemDismissCallback;
import com.norlaria.snapnmove.widget.swipe.views.RecyclerItemView;
import com.norlaria.snapnmove.widget.swipe.views.SwipeableView;

class ItemDismissListener implements ItemDismissCallback
{
	final ItemListFragment fragment;
	
	ItemDismissListener(ItemListFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public boolean canDismiss(int position) {
		
		return true;
	}

	@Override
	public void onDismiss(SwipeableView view, int position) {
		// The cast holds because ItemListFragment builds its swipe handler around a
		// RecyclerItemView.
		dismissItem((RecyclerItemView) view, position);
	}

	public void dismissItem(RecyclerItemView itemView, int position) 
	{
		try
		{
			// A negative position, such as -1 for no row, skips the whole delete.
			boolean shouldRemove = position>-1;
			
			if(shouldRemove)
			{
				Log.d("delete_is_under_going_x", "called onDismiss"+position+"="+fragment.items.size());
				// The key is read before the adapter removes the entry at position; an
				// out-of-range position is dropped silently by the catch.
				MoveActivity.sCurrentTitle = ((CaptureGroup) fragment.items.get(position)).getKey();
					
				((MoveActivity) fragment.getActivity()).deleteItem(((CaptureGroup) fragment.items.get(position)).getKey(),fragment.orderId);
				fragment.adapter.removeItem(position);
			}
		}
		catch(IndexOutOfBoundsException e){
			
		}
	}
}
