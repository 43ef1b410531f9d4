/*
 * Drives AppCountDownTimer by calling onTick with a remaining time in milliseconds and reads the
 * strings the callback receives, in order, from the shown list. The target date only serves to
 * build the timer; each test picks the remaining time itself.
 */
package com.app.zorooms.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppCountDownTimerTest {

    private final List<String> shown = new ArrayList<>();

    private AppCountDownTimer timer() {
        AppCountDownTimer timer = new AppCountDownTimer(new Date(System.currentTimeMillis() + 60000));
        timer.setTimeRemainingCallBack(new AppCountDownTimer.TimeRemainingCallback() {
            @Override
            public void onTimeChange(String time) {
                shown.add(time);
            }

            @Override
            public void onFinish() {
                shown.add("finished");
            }
        });
        return timer;
    }

    @Test
    public void underADayShowsHoursMinutesAndSeconds() {
        // 3725000 ms is 3600 + 120 + 5 seconds, which the timer shows as 01:02:05.
        timer().onTick(3725000L);
        assertEquals("01:02:05", shown.get(0));
    }

    @Test
    public void aDayOrMoreShowsWholeDays() {
        AppCountDownTimer timer = timer();
        // 36 hours shows as "1 day", so part days are dropped; 72 hours gives the plural "3 days".
        timer.onTick(36L * 3600 * 1000);
        timer.onTick(3L * 24 * 3600 * 1000);
        assertEquals("1 day", shown.get(0));
        assertEquals("3 days", shown.get(1));
    }
}
