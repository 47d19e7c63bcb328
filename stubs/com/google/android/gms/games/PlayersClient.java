/*
 * Part of the Play Games stand-in: the player of the signed-in account.
 */
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

public class PlayersClient extends PlayGamesClient {
    PlayersClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public Task<Player> getCurrentPlayer() {
        return task(new Player(mAccount.getEmail()));
    }
}
