// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.common.api;

public class Api<O> {
    public interface zza { }

    public static class zzc<C extends zza> { }

    public final String name;

    public Api(String name) { this.name = name; }
}
