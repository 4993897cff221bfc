/*
 * Supplies the two tab labels of the capture screen's indicator pager: page 0 is the picture tab
 * and page 1 the video tab. Each label is stored back on the CaptureFragment as photoTab or
 * videoTab. The label matching LaunchActivity.pendingChooserType gets the primary color.
 */
package com.norlaria.snapnmove.address;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.R;

class IndicatorPagerAdapter extends PagerAdapter {
    /**
     * Set to 2 by the constructor; instantiateItem treats every position other than 1 as the
     * picture tab.
     */
    int pageCount;
    final CaptureFragment fragment;

    IndicatorPagerAdapter(CaptureFragment captureFragment) {
        super();
        fragment = captureFragment;
        pageCount = 2;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent, so the view is attached only by the addView below.
        View view = fragment.inflater.inflate(R.layout.item_capture_pager_indicator, null);
        TextView textview = fragment.fontManager.setupTextView(view.findViewById(R.id.tv_item), false);
        textview.setText(R.string.indicator_picture);
        // the tab of the currently chosen capture type is highlighted
        if (position == 1) {
            fragment.videoTab = textview;
            textview.setText(R.string.indicator_video);
            if (LaunchActivity.pendingChooserType == 1) {
                textview.setTextColor(fragment.getActivity().getResources().getColor(R.color.primary_color));
            }
        } else {
            fragment.photoTab = textview;
            if (LaunchActivity.pendingChooserType == 0) {
                textview.setTextColor(fragment.getActivity().getResources().getColor(R.color.primary_color));
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The pages are the inflated tab views from instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
