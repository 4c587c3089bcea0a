// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
        void release();
    }

    public interface UpdateAchievementResult extends Result {
        String getAchievementId();
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) { return new PendingResult<>(); }

    /**
     * The increment is dropped in this stub; nothing is sent or recorded.
     */
    public void increment(GoogleApiClient client, String id, int numSteps) { }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) { return new PendingResult<>(); }
}
