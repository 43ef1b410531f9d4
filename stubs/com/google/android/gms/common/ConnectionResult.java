package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult (the served base can't host the Places stand-in,
 * and Play services is a host program): the result code of a connection or availability check.
 */
public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
