/*
 * Stand-in for Google Sign-In's client: signs in with a device account and the client's options.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final Activity mActivity;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        mActivity = activity;
        mOptions = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        return signInWith(GoogleSignIn.sSignedIn.get(mActivity.getApplicationContext()));
    }

    public Intent getSignInIntent() {
        GoogleSignIn.sPicking = this;
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }

    public Task<Void> signOut() {
        GoogleSignIn.sSignedIn.remove(mActivity.getApplicationContext());
        return new Task<Void>(null, null);
    }

    /**
     * Signs in with the named device account; fails where the device has no such account. The
     * server auth code is made from what was requested.
     */
    Task<GoogleSignInAccount> signInWith(String name) {
        for (Account account : AccountManager.get(mActivity).getAccountsByType(GoogleSignIn.ACCOUNT_TYPE)) {
            if (account.name.equals(name)) {
                GoogleSignIn.sSignedIn.put(mActivity.getApplicationContext(), name);
                String code = mOptions.mServerClientId == null ? null
                        : mOptions.mServerClientId + "/" + name + (mOptions.mOfflineAccess ? "/offline" : "");
                return new Task<GoogleSignInAccount>(new GoogleSignInAccount(name, code), null);
            }
        }
        return new Task<GoogleSignInAccount>(null, new Exception("Sign-in required"));
    }
}
