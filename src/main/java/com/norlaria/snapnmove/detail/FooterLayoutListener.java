package com.norlaria.snapnmove.detail;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Shows or hides the footer controls on every layout pass, depending on whether the keyboard is
 * open.
 */
class FooterLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

    final FooterLoadTask task;
    final int actionBarHeight;


    FooterLayoutListener( FooterLoadTask task,int actionBarHeight){
        this.task = task;
        this.actionBarHeight = actionBarHeight;
    }

    @Override
    public void onGlobalLayout() {

        // This is the height the root view does not cover. For example, a 1920 window with a 1100
        // view gives 820; minus a 168 action bar leaves 652, which is over 100.
        int heightDiff = task.footer.rootView.getRootView().getHeight() - task.footer.rootView.getHeight();

        // soft keyboard is open: hide the footer buttons and hint
        if(heightDiff-actionBarHeight>100) {
            if(task.footer.primaryButton!=null)
                task.footer.primaryButton.setVisibility(View.GONE);

            if(task.footer.updateButton!=null)
                task.footer.updateButton.setVisibility(View.GONE);
            task.footer.messageWrapper.setVisibility(View.GONE);
            task.footer.arrowWrapper.setVisibility(View.GONE);
        }
        else{

            if(task.footer.primaryButton!=null)
                task.footer.primaryButton.setVisibility(View.VISIBLE);

            if(task.footer.updateButton!=null)
                task.footer.updateButton.setVisibility(View.VISIBLE);

            // The hint and arrow appear only if the flag for the current state is set.
            if((task.footer.hasState1 && task.footer.footerState ==1) || (task.footer.hasState2 && task.footer.footerState ==2)|| (task.footer.hasState3 && task.footer.footerState ==3) || (task.footer.hasState4 && task.footer.footerState ==4)) {
                task.footer.messageWrapper.setVisibility(View.VISIBLE);
                task.footer.arrowWrapper.setVisibility(View.VISIBLE);
            }
            else{
                task.footer.messageWrapper.setVisibility(View.GONE);
                task.footer.arrowWrapper.setVisibility(View.GONE);
            }
        }
    }
}
