// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
