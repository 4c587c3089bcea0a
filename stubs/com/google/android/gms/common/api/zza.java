// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

public class zza {
    public static class zza_2<R extends Result, A extends Api.zza> { }
}
