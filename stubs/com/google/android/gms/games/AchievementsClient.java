/*
 * Part of the Play Games stand-in: the game's achievements with this player's progress.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AchievementsClient extends PlayGamesClient {
    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /**
     * forceReload is ignored here, unlike Play Games, where true skips cached data; each call
     * rebuilds the list from the in-memory store.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> achievements = new ArrayList<Achievement>();
        for (Map.Entry<String, Integer> definition : mServer.achievements.entrySet()) {
            Integer steps = mServer.steps.get(key(definition.getKey()));
            achievements.add(new Achievement(definition.getKey(), definition.getValue(), steps == null ? 0 : steps));
        }
        return task(new AnnotatedData<AchievementBuffer>(new AchievementBuffer(achievements)));
    }

    public void unlock(String id) {
        if (isSignedIn()) {
            Integer total = mServer.achievements.get(id);
            mServer.steps.put(key(id), total == null ? 1 : Math.max(1, total));
        }
    }

    /** Keeps the higher step count, up to the total, where the achievement unlocks. */
    public void setSteps(String id, int numSteps) {
        Integer total = mServer.achievements.get(id);
        Integer steps = mServer.steps.get(key(id));
        if (isSignedIn() && total != null && (steps == null || steps < numSteps)) {
            mServer.steps.put(key(id), Math.min(numSteps, total));
        }
    }

    public Task<Intent> getAchievementsIntent() {
        return task(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
