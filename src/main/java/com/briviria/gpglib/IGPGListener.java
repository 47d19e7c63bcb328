package com.briviria.gpglib;

/**
 * Callbacks that the Play Games library reports its results to.
 */
public interface IGPGListener {
    void onSignInResult(boolean isSuccess, String message);

    /**
     * The server auth code, "" where the account has none, or the reason it failed.
     */
    void onRequestAuthCodeResult(boolean isSuccess, String authCode);

    /**
     * Every achievement as "id:percent", comma-joined.
     */
    void onGetAchievementResult(String achievements);

    void onReadDataResult(boolean isSuccess, String data);

    void onWriteDataResult(boolean isSuccess, String message);
}
