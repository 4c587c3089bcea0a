// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;

public class LeaderboardScoreBuffer {
    public interface Player {
        String getDisplayName();
    }

    public interface LeaderboardScore {
        String getDisplayScore();
        String getDisplayRank();
        Player getScoreHolder();
    }

    private final ArrayList<LeaderboardScore> items = new ArrayList<>();

    public int getCount() { return items.size(); }

    public LeaderboardScore get(int i) { return items.get(i); }

    public void release() { items.clear(); }
}
