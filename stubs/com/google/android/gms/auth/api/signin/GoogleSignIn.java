/*
 * Stand-in for Google Sign-In, a sign-in service that is not rebuilt here. Accounts are the
 * device's Google accounts (AccountManager, type com.google); the account each app signed in with
 * is kept in memory, and the sign-in screen is the system's account picker.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.Map;
import java.util.WeakHashMap;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    /** The application context to the name of the account it signed in with. */
    static final Map<Context, String> sSignedIn = new WeakHashMap<Context, String>();
    /** The client whose account picker was shown last. */
    static GoogleSignInClient sPicking;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * Reads the account picker's result: the device account chosen, signed in with the options of
     * the client that showed the picker.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || sPicking == null) {
            return new Task<GoogleSignInAccount>(null, new Exception("No account was chosen"));
        }
        return sPicking.signInWith(name);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = sSignedIn.get(context.getApplicationContext());
        return name == null ? null : new GoogleSignInAccount(name, null);
    }
}
