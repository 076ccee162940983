/*
 * Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (Play services
 * can't be had here): the result of a GoogleApiClient connection or of the availability check,
 * with the members the app calls.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

public class ConnectionResult {

    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    private final int statusCode;
    private final PendingIntent pendingIntent;

    public ConnectionResult(int statusCode, PendingIntent pendingIntent) {
        this.statusCode = statusCode;
        this.pendingIntent = pendingIntent;
    }

    /**
     * True when the error can be resolved by starting getResolution() for a result.
     */
    public boolean hasResolution() {
        return statusCode != SUCCESS && pendingIntent != null;
    }

    public PendingIntent getResolution() {
        return pendingIntent;
    }
}
