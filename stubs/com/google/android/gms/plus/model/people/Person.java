// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.plus.model.people;

public interface Person {
    interface Image {
        String getUrl();
    }

    boolean hasDisplayName();
    String getDisplayName();
    boolean hasImage();
    Image getImage();
}
