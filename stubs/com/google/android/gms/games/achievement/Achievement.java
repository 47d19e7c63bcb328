/*
 * Part of the Play Games stand-in: an achievement as loaded, with the player's progress. A standard
 * one counts one step to unlock.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String mAchievementId;
    private final int mTotalSteps;
    private final int mCurrentSteps;

    /** totalSteps is 0 for a standard achievement. */
    public Achievement(String achievementId, int totalSteps, int currentSteps) {
        mAchievementId = achievementId;
        mTotalSteps = totalSteps;
        mCurrentSteps = currentSteps;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public int getType() {
        return mTotalSteps == 0 ? TYPE_STANDARD : TYPE_INCREMENTAL;
    }

    public int getState() {
        return mCurrentSteps >= Math.max(1, mTotalSteps) ? STATE_UNLOCKED : STATE_REVEALED;
    }

    public int getCurrentSteps() {
        return mCurrentSteps;
    }

    public int getTotalSteps() {
        return mTotalSteps;
    }
}
