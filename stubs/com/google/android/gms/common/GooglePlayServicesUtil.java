package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Play services' GooglePlayServicesUtil (Play services is a host program that can't
 * be had here): the stand-ins in this tree are always present, so the check answers SUCCESS.
 */
public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
