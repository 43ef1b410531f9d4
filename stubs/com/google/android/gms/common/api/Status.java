package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Status (the served base 8.4.0 can't host the Places stand-in): a
 * call's status code, zero or less meaning success.
 */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
