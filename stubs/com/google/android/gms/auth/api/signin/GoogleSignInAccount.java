/*
 * Stand-in for Google Sign-In's account: a Google account of the device, with a server auth code
 * only where the options it signed in with requested one.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String mEmail;
    private final String mServerAuthCode;

    GoogleSignInAccount(String email, String serverAuthCode) {
        mEmail = email;
        mServerAuthCode = serverAuthCode;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getServerAuthCode() {
        return mServerAuthCode;
    }
}
