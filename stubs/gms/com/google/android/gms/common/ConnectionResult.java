/*
 * Stand-in for Google Play services' ConnectionResult (the Play services client is not served and
 * needs the Play services host on a device). Only what the app's code calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
