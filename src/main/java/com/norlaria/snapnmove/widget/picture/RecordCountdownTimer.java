/*
 * Formats the remaining time on each tick as hours:minutes:seconds into the owner's counter text
 * and counts elapsed seconds, capped at 3, which toggleRecording needs before it allows a stop;
 * finishing does nothing.
 */
package com.norlaria.snapnmove.widget.picture;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

public class RecordCountdownTimer extends CountDownTimer {
    final VideoRecorderView owner;

    public RecordCountdownTimer(VideoRecorderView owner, long startTime, long interval) {
        super(startTime, interval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // E.g. 125000 ms left gives 0 hours, 2 minutes and 125 - 120 = 5 seconds, shown as
        // 00:02:05.
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        if (owner.recordSeconds < 3) {
            //count recorded seconds
            owner.recordSeconds = owner.recordSeconds + 1;
        }
        owner.counterText.setText(hms);
    }
}
