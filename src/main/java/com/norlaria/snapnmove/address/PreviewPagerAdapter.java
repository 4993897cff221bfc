/*
 * Serves the two capture pages of the CaptureFragment: position 0 is the fragment's photo chooser
 * and any other position its video chooser. The views are held by the fragment and reused. The
 * adapter therefore adds and removes the same instances rather than building new ones.
 */
package com.norlaria.snapnmove.address;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norlaria.snapnmove.widget.picture.PictureChooserView;
import com.norlaria.snapnmove.widget.picture.VideoRecorderView;

class PreviewPagerAdapter extends PagerAdapter {
    int pageCount;
    final CaptureFragment fragment;

    PreviewPagerAdapter(CaptureFragment captureFragment) {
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
        if (position == 0) {
            container.addView(fragment.photoChooser);
            return fragment.photoChooser;
        } else {
            container.addView(fragment.videoChooser);
            return fragment.videoChooser;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Each page is only removed from the container, so the fragment's chooser can be added
        // again when the pager returns to it.
        if (position == 0) {
            container.removeView((PictureChooserView) object);
            return;
        } else {
            container.removeView((VideoRecorderView) object);
            return;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
