/*
 * Part of the Play Games stand-in: what its clients share. A client serves its account while that
 * account stays signed in, and fails its tasks after it signed out.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

abstract class PlayGamesClient {
    final Activity mActivity;
    final GoogleSignInAccount mAccount;
    final Games.Server mServer;

    PlayGamesClient(Activity activity, GoogleSignInAccount account) {
        mActivity = activity;
        mAccount = account;
        mServer = Games.server(activity);
    }

    /** The server's key for this player's entry with the given id. */
    String key(String id) {
        return mAccount.getEmail() + "/" + id;
    }

    boolean isSignedIn() {
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(mActivity);
        return signedIn != null && signedIn.getEmail().equals(mAccount.getEmail());
    }

    <T> Task<T> task(T result) {
        return isSignedIn() ? new Task<T>(result, null) : new Task<T>(null, new Exception("Sign-in required"));
    }
}
