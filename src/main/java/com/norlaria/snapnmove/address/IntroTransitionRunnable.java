/*
 * Turns SplashFragment's loading screen into its intro layout. It hides the spinner, loading text
 * and sub logo, shows the text logo and starts the arrow panning. It then slides both logos up and
 * shrinks the background vertically, unless introStarted is already set. Any exception is printed
 * and swallowed.
 */
package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

class IntroTransitionRunnable implements Runnable{
    SplashFragment host;

    IntroTransitionRunnable(SplashFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            if (!host.introStarted) {
                host.spinner.clearAnimation();
                host.spinner.setVisibility(View.INVISIBLE);
                host.loadingView.setVisibility(View.INVISIBLE);
                host.subLogoView.setVisibility(View.INVISIBLE);
                host.logoText.setVisibility(View.VISIBLE);
                host.arrowLeft.startPanning();

                // Slide logo view upwards
                TranslateAnimation translateLogo = new TranslateAnimation(
                        0, 0,
                        0, 10 - host.logoView.getY());

                // The logo ends with its top 10 pixels from the parent's top; for example, a logo
                // at y = 310 moves by 10 - 310 = -300.
                translateLogo.setDuration(1000);
                translateLogo.setRepeatCount(0);
                translateLogo.setInterpolator(new AccelerateDecelerateInterpolator());
                translateLogo.setFillAfter(true);

                // Slide text logo upwards by the sub logo's offset
                TranslateAnimation translateSubLogo = new TranslateAnimation(
                        0, 0,
                        0, 0 - (host.subLogoView.getY() - (host.logoView.getHeight())));

                // The text logo rises by the sub logo's y minus the logo height; y 400 and height
                // 120 give a shift of -280.
                translateSubLogo.setDuration(1000);
                translateSubLogo.setRepeatCount(0);
                translateSubLogo.setInterpolator(new AccelerateDecelerateInterpolator());
                translateSubLogo.setFillAfter(true);
                translateSubLogo.setStartOffset(0);
                // Only this animation reports to the host, so the host learns of the transition
                // through it alone.
                translateSubLogo.setAnimationListener(host);
                host.logoText.startAnimation(translateSubLogo);
                host.logoView.startAnimation(translateLogo);

                ScaleAnimation scaleAnimation = new ScaleAnimation(
                        1, 1,
                        1, host.marginRatio);

                // The background keeps its width while its height scales from 1 down to
                // marginRatio, and fill-after holds the shrunk size.
                scaleAnimation.setDuration(1000);
                scaleAnimation.setRepeatCount(0);
                scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleAnimation.setFillAfter(true);

                host.bgColorView.startAnimation(scaleAnimation);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
