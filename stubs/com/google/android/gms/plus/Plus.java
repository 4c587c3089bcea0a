// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api<Void> API = new Api<>("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) { }
    }

    public static class People {
        /** No one is signed in to the stand-in. */
        public Person getCurrentPerson(GoogleApiClient client) { return null; }
    }
}
