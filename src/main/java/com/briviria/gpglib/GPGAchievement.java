package com.briviria.gpglib;

import com.google.android.gms.games.achievement.Achievement;

/**
 * The local copy of an achievement's progress, so that GPGLib calls the server only when a
 * submission changes what it holds.
 */
public class GPGAchievement {
    private boolean mIsStandard;
    private boolean mUnlocked;
    private int mCurrentStep;
    private int mTotalSteps;

    /**
     * A locked standard achievement, for an id that was never loaded.
     */
    public GPGAchievement() {
        mIsStandard = true;
    }

    public GPGAchievement(Achievement achievement) {
        mIsStandard = achievement.getType() == Achievement.TYPE_STANDARD;
        mUnlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
        if (!mIsStandard) {
            mCurrentStep = achievement.getCurrentSteps();
            mTotalSteps = achievement.getTotalSteps();
        }
    }

    /**
     * Takes a percentage from 0 to 100. A standard achievement unlocks at 100; an incremental one
     * moves up to that share of its total steps, and never down. Returns true only when this
     * changes what the server holds.
     */
    public boolean setPercentage(float percentage) {
        if (mIsStandard) {
            if (mUnlocked || percentage < 100) {
                return false;
            }
            mUnlocked = true;
            return true;
        }
        int step = (int) (mTotalSteps * percentage / 100);
        if (step <= mCurrentStep) {
            return false;
        }
        mCurrentStep = step;
        return true;
    }

    public boolean IsStandardType() {
        return mIsStandard;
    }

    public int CurrentStep() {
        return mCurrentStep;
    }

    /**
     * The id and the progress in whole percent, e.g. "level_up:50". It holds no comma, as the
     * list of achievements is comma-joined.
     */
    public String AchievementString(String achievementId) {
        int percent;
        if (mIsStandard) {
            percent = mUnlocked ? 100 : 0;
        } else {
            percent = mCurrentStep * 100 / mTotalSteps;
        }
        return achievementId + ":" + percent;
    }
}
