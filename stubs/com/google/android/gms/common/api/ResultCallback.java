package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' ResultCallback (the served base 8.4.0 can't host the Places
 * stand-in).
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
