// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;

public class AchievementBuffer {
    private final ArrayList<Achievement> items = new ArrayList<>();

    public int getCount() { return items.size(); }

    public Achievement get(int i) { return items.get(i); }

    public void release() { items.clear(); }
}
