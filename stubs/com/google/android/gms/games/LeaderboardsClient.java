/*
 * Part of the Play Games stand-in: this player's best score on each leaderboard.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient extends PlayGamesClient {
    LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public void submitScore(String leaderboardId, long score) {
        Long best = mServer.scores.get(key(leaderboardId));
        if (isSignedIn() && (best == null || best < score)) {
            mServer.scores.put(key(leaderboardId), score);
        }
    }

    /** The stand-in's own view of the server: this player's best score, or null where none was submitted. */
    public Long getBestScore(String leaderboardId) {
        return mServer.scores.get(key(leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return task(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return task(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }
}
