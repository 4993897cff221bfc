package com.norlaria.snapnmove.additem;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

class KeyboardVisibilityListener implements OnGlobalLayoutListener{
	
	final ItemDetailsFragment owner;

	KeyboardVisibilityListener(ItemDetailsFragment detailsFragment, View rootView, int keyboardOffset, View footer) {
		owner = detailsFragment;
		this.rootView = rootView;
		this.keyboardOffset = keyboardOffset;
		this.footer = footer;
	}
	
	final View rootView;
	final int keyboardOffset;
	final View footer;
	
	@Override
	public void onGlobalLayout() {
		// How much taller the root window is than this view, minus keyboardOffset; above 100
		// pixels the soft keyboard counts as open and the footer is hidden.
		int heightDiff = rootView.getRootView().getHeight()-(rootView.getHeight())-keyboardOffset;
		
		if (heightDiff > 100) {
		    footer.setVisibility(View.GONE);
		}
		else{
			footer.setVisibility(View.VISIBLE);
			
			// While the keyboard counts as closed, hiding is requested on every layout pass; any
			// failure is ignored.
			try{
				owner.inputMethodManager.hideSoftInputFromWindow(owner.commentText.getWindowToken(), 0);
			}
			catch(Exception e){
				
			}
		}
	}
}
