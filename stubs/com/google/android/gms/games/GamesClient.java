/*
 * Part of the Play Games stand-in: takes the view that the game's popups attach to.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GamesClient extends PlayGamesClient {
    private View mViewForPopups;

    GamesClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public void setViewForPopups(View view) {
        mViewForPopups = view;
    }
}
