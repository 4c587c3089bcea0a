// Stand-in for Google Play services (a sign-in service, not served): no account, no connection.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class Leaderboards {
    public interface Leaderboard {
        String getDisplayName();
    }

    public interface ScoreSubmissionData {
        String getLeaderboardId();
    }

    public interface SubmitScoreResult extends Result {
        ScoreSubmissionData getScoreData();
    }

    public interface LoadScoresResult extends Result {
        Leaderboard getLeaderboard();
        LeaderboardScoreBuffer getScores();
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String id) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES").putExtra("leaderboardId", id);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    /**
     * The score is dropped, and the returned result never completes, so no submission data is ever
     * delivered.
     */
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String id, long score) { return new PendingResult<>(); }

    /**
     * The result never completes, so no scores are ever loaded in this stub.
     */
    public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String id, int span, int collection, int maxResults) { return new PendingResult<>(); }

    public PendingResult<LoadScoresResult> loadMoreScores(GoogleApiClient client, LeaderboardScoreBuffer buffer, int maxResults, int pageDirection) { return new PendingResult<>(); }
}
