/*
 * Counts down to an expiry date once a second and reports the remaining time as text to a single
 * callback.
 */
package com.app.zorooms.utils;

import android.os.CountDownTimer;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppCountDownTimer extends CountDownTimer {

    private TimeRemainingCallback callback;

    /**
     * The duration is measured from construction, so starting the timer later makes it end after
     * expiryDate.
     */
    public AppCountDownTimer(Date expiryDate) {
        this(expiryDate.getTime() - System.currentTimeMillis(), 1000);
    }

    public void setTimeRemainingCallBack(TimeRemainingCallback callback) {
        this.callback = callback;
    }

    private AppCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        String time = "";
        // Under one day the text is HH:MM:SS, each field minus the larger units: 3,723,000 ms
        // gives 01:02:03.
        if (TimeUnit.MILLISECONDS.toDays(millisUntilFinished) <= 0) {
            time = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
        } else {
            long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);
            // Whole days only, rounded down: 36 hours gives "1 day".
            time = days + (days == 1 ? " day" : " days");
        }
        // The callback must be set before start(), because it is called without a null check.
        callback.onTimeChange(time);
    }

    @Override
    public void onFinish() {
        callback.onFinish();
    }

    public interface TimeRemainingCallback {
        void onTimeChange(String time);

        void onFinish();
    }
}
