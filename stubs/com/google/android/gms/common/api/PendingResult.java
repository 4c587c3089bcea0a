// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

/** A request to the services; with no connection it never completes, so its callback is never called. */
public class PendingResult<R extends Result> {
    public void setResultCallback(ResultCallback<R> callback) { }
}
