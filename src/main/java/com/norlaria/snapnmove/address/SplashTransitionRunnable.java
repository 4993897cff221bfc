/*
 * Decides where the splash goes once its delay ends. If the tour was skipped, a non-blank
 * home_page_back_button_index preference opens the move activity and marks the host transitioned;
 * a blank one goes through finishIntro. Otherwise, unless the intro is already shown, it hides the
 * loading views and starts the arrow panning. It then slides the logos up, shrinks the background
 * and logs an Intro analytics event. Any exception is printed and swallowed, leaving the splash as
 * it is.
 */
package com.norlaria.snapnmove.address;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.norlaria.snapnmove.LaunchActivity;
import com.norlaria.snapnmove.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

class SplashTransitionRunnable implements Runnable{
    LaunchSplashFragment host;

    SplashTransitionRunnable(LaunchSplashFragment host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            if (host.sessionStore.isTourSkipped()) {
                // The preference is trimmed first, so a whitespace-only value counts as blank.
                if (!PrefsUtil.getPreference("home_page_back_button_index", host.getActivity().getApplicationContext()).trim().equalsIgnoreCase("")) {
                    ((LaunchActivity) host.getActivity()).openMoveActivity(true);
                    host.transitioned = true;
                } else {
                    host.finishIntro();
                }
            } else {
                // otherwise show intro
                if (!LaunchSplashFragment.introShown) {
                    host.spinnerImage.clearAnimation();
                    host.spinnerImage.setVisibility(View.INVISIBLE);
                    host.loadingView.setVisibility(View.INVISIBLE);
                    host.subLogoImage.setVisibility(View.INVISIBLE);
                    host.textLogo.setVisibility(View.VISIBLE);
                    host.arrowPanView.startPanning();

                    // Slide logo view upwards
                    TranslateAnimation translateLogo = new TranslateAnimation(
                            0, 0,
                            0, 10 - host.logoImage.getY());

                    // The logo moves so that its top lands 10 pixels from the parent's top; from y
                    // = 300 the shift is 10 - 300 = -290.
                    translateLogo.setDuration(1000);
                    translateLogo.setRepeatCount(0);
                    translateLogo.setInterpolator(new AccelerateDecelerateInterpolator());
                    translateLogo.setFillAfter(true);

                    // Slide text logo upwards by the sub logo's offset
                    TranslateAnimation translateSubLogo = new TranslateAnimation(
                            0, 0,
                            0, 0 - (host.subLogoImage.getY() - (host.logoImage.getHeight())));

                    // The shift is minus the sub logo's y less the logo height; y 420 and height
                    // 140 give -280.
                    translateSubLogo.setDuration(1000);
                    translateSubLogo.setRepeatCount(0);
                    translateSubLogo.setInterpolator(new AccelerateDecelerateInterpolator());
                    translateSubLogo.setFillAfter(true);
                    // Offset 0 marks this as the logo animation, so when it ends the host's
                    // onAnimationEnd builds the intro.
                    translateSubLogo.setStartOffset(0);
                    translateSubLogo.setAnimationListener(host);
                    host.textLogo.startAnimation(translateSubLogo);
                    host.logoImage.startAnimation(translateLogo);

                    ScaleAnimation scaleAnimation = new ScaleAnimation(
                            1, 1,
                            1, LaunchSplashFragment.marginRatio);

                    // Width stays while height shrinks to marginRatio, 0.2 by default, and stays
                    // there afterwards.
                    scaleAnimation.setDuration(1000);
                    scaleAnimation.setRepeatCount(0);
                    scaleAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
                    scaleAnimation.setFillAfter(true);

                    host.bgColorView.startAnimation(scaleAnimation);
                    try {
                        // track the intro view to mixpanel
                        JSONObject timeData = new JSONObject();
                        // A missing analytics handle throws a NullPointerException, which is
                        // ignored; the animations have already started by then.
                        timeData.put("Time", host.formatCurrentTime());
                        timeData.put("Source", "Intro page");
                        host.analytics.track("Intro", timeData);
                    } catch (JSONException e) {
                        // Rethrown unchecked; the outer catch prints it.
                        throw new RuntimeException("Could not encode hour of the day in JSON");
                    } catch (NullPointerException e) {
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
