/*
 * Part of the Play Games stand-in: a player, taken from the Google account it plays with. Its id
 * is the account name, and its display name the part of that before the '@'.
 */
package com.google.android.gms.games;

public class Player {
    private final String mAccountName;

    Player(String accountName) {
        mAccountName = accountName;
    }

    public String getPlayerId() {
        return mAccountName;
    }

    public String getDisplayName() {
        int at = mAccountName.indexOf('@');
        return at < 0 ? mAccountName : mAccountName.substring(0, at);
    }
}
