// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

public class Status implements Result {
    private final int code;
    private final String message;

    public Status(int code, String message) { this.code = code; this.message = message; }

    public int getStatusCode() { return code; }

    public String getStatusMessage() { return message; }

    @Override
    public Status getStatus() { return this; }
}
