package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Result (the served base 8.4.0 can't host the Places stand-in): what
 * a PendingResult hands to its callback.
 */
public interface Result {
    Status getStatus();
}
