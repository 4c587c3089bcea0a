// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SIGN_IN_FAILED = 17;

    private final int errorCode;

    public ConnectionResult(int errorCode) { this.errorCode = errorCode; }

    public int getErrorCode() { return errorCode; }

    /** The stand-in has no sign-in screen, so no failure can be resolved. */
    public boolean hasResolution() { return false; }
}
