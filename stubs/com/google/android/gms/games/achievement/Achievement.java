// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.games.achievement;

public interface Achievement {
    int TYPE_STANDARD = 0;
    int TYPE_INCREMENTAL = 1;

    int getType();
    int getCurrentSteps();
    int getTotalSteps();
}
