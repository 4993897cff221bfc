/*
 * Keeps the dot indicators in step with the pager: each newly selected page index goes to
 * TinderFragment.selectIndicator through the load task that installed this listener.
 */
package com.norlaria.snapnmove.detail;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
	final MoverPagerLoadTask task;
	
	PageChangeListener(MoverPagerLoadTask task){
		this.task=task;
	}
	
	@Override
    public void onPageSelected(int position) {
		task.fragment.selectIndicator(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

}
