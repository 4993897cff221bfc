package com.norlaria.snapnmove.additem;

import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;

class KeyboardVisibilityListener implements OnGlobalLayoutListener{
	
	final ItemDetailsFragment owner;

	KeyboardVisibilityListener(ItemDetailsFragment detailsFragment, View rootView, int keyboardOffset, View progress) {
		owner = detailsFragment;
		this.rootView = rootView;
		this.keyboardOffset = keyboardOffset;
		this.hintView = progress;
	}
	
	final View rootView;
	final int keyboardOffset;
	final View hintView;
	
	@Override
	public void onGlobalLayout() {
		// How much taller the root window is than this view, minus keyboardOffset; above 100
		// pixels the soft keyboard counts as open and the hint is hidden.
		int heightDiff = rootView.getRootView().getHeight()-(rootView.getHeight())-keyboardOffset;
		
		if (heightDiff > 100) {
		    hintView.setVisibility(View.GONE);
		}
		else{
			hintView.setVisibility(View.VISIBLE);
			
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
