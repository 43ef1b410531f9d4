package com.crashlytics.android.answers;

import android.util.Log;

/**
 * Stand-in for Crashlytics Answers (an analytics service that can't be had here): each event is
 * logged, nothing else.
 */
public final class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, "logPurchase " + event);
    }
}
