/*
 * Global layout callback that shows or hides the footer pieces built by FooterLoadTask, depending
 * on how much superWrapper has shrunk inside the root view. Everything it reads and writes lives
 * on task.footer, so it always acts on whatever views the latest load stored there.
 */
package com.norlaria.snapnmove.detail;

import android.view.View;
import android.view.ViewTreeObserver;

class FooterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    final FooterLoadTask task;
    final int actionBarHeight;


    FooterLayoutListener( FooterLoadTask task,int actionBarHeight){
        this.task = task;
        this.actionBarHeight = actionBarHeight;
    }

    @Override
    public void onGlobalLayout() {

        // Example in pixels: a root of 1920, a wrapper of 1100 and an action bar of 168 give 652,
        // which is over 100, so the pieces are hidden. A wrapper of 1700 gives 52, so they are
        // shown.
        int heightDiff = task.footer.superWrapper.getRootView().getHeight() - task.footer.superWrapper.getHeight();

        // soft keyboard is open: hide the footer buttons and hint
        if(heightDiff-actionBarHeight>100) {
            // footerView and headerView may be null depending on which layout was loaded, so both
            // are checked here.
            if(task.footer.footerView!=null)
                task.footer.footerView.setVisibility(View.GONE);

            if(task.footer.headerView!=null)
                task.footer.headerView.setVisibility(View.GONE);
            task.footer.helperView.setVisibility(View.GONE);
            task.footer.helperLayout.setVisibility(View.GONE);
        }
        else{

            if(task.footer.footerView!=null)
                task.footer.footerView.setVisibility(View.VISIBLE);

            if(task.footer.headerView!=null)
                task.footer.headerView.setVisibility(View.VISIBLE);

            // The hint returns only if the shown flag for the current moveStep is set. A moveStep
            // outside 1 to 4 keeps it hidden.
            if((task.footer.helperShownStep1 && task.footer.moveStep ==1) || (task.footer.helperShownStep2 && task.footer.moveStep ==2)|| (task.footer.helperShownStep3 && task.footer.moveStep ==3) || (task.footer.helperShownStep4 && task.footer.moveStep ==4)) {
                task.footer.helperView.setVisibility(View.VISIBLE);
                task.footer.helperLayout.setVisibility(View.VISIBLE);
            }
            else{
                task.footer.helperView.setVisibility(View.GONE);
                task.footer.helperLayout.setVisibility(View.GONE);
            }
        }
    }
}
