package com.briviria.gpglib;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

/**
 * Configuration, sign-in and sign-out of the Play Games library. A subclass builds the sign-in
 * client and does the games work from onConnected, with the account that signed in.
 */
public abstract class GPGBaseLib {
    public static final String TAG = "GPGLib";
    /**
     * Request code of the sign-in screen. The host activity forwards its result to onActivityResult.
     */
    public static final int RC_SIGN_IN = 9001;

    protected Activity _activity;
    protected GoogleSignInClient _signInClient;
    protected boolean mIsCloudSaveOn;
    protected boolean mIsServerAuthCodeOn;
    protected String mServerAuthWebClientId;
    protected boolean _isRequestServerAuthCode;
    protected boolean _isOfflineAccessType;
    protected boolean _isAchievementGet;
    protected HashMap<String, GPGAchievement> mAchievementList = new HashMap<String, GPGAchievement>();

    private IGPGListener mListener;

    public void configure(Activity activity, IGPGListener listener, boolean isCloudSaveOn, boolean isServerAuthCodeOn, String webClientId) {
        _activity = activity;
        mListener = listener;
        mIsCloudSaveOn = isCloudSaveOn;
        mIsServerAuthCodeOn = isServerAuthCodeOn;
        mServerAuthWebClientId = webClientId;
        configureGoogleSignInClient();
    }

    public IGPGListener getListener() {
        return mListener;
    }

    /**
     * Signs in silently where an account is already signed in, else shows the sign-in screen.
     */
    public void signIn() {
        if (_activity == null) {
            LogI("Please Configure First Before Sign In!");
            return;
        }
        // onDisconnected drops the client, so a sign-in after it builds a new one.
        if (_signInClient == null) {
            configureGoogleSignInClient();
        }
        _signInClient.silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    onConnected(task.getResult());
                } else {
                    LogD("Silent SignIn Fail: " + task.getException().getLocalizedMessage());
                    _activity.startActivityForResult(_signInClient.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    /**
     * The host activity forwards every result here; only the sign-in screen's is read.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (task.isSuccessful()) {
            onConnected(task.getResult());
        } else {
            LogI("SignIn Fail: " + task.getException().getLocalizedMessage());
            if (getListener() != null) {
                getListener().onSignInResult(false, task.getException().getLocalizedMessage());
            }
        }
    }

    public void signOut() {
        if (_signInClient != null) {
            _signInClient.signOut();
        }
        onDisconnected();
    }

    /**
     * Signs in again asking for a server auth code, which onConnected reports through
     * onRequestAuthCodeResult.
     */
    public void requestServerAuthCode(boolean isOfflineAccess) {
        _isRequestServerAuthCode = true;
        _isOfflineAccessType = isOfflineAccess;
        configureGoogleSignInClient();
        signIn();
    }

    public void onConnected(GoogleSignInAccount googleSignInAccount) {
        LogI("onConnected");
    }

    public void onDisconnected() {
        LogI("onDisconnected");
    }

    protected void LogI(String message) {
        Log.i(TAG, message);
    }

    protected void LogD(String message) {
        Log.d(TAG, message);
    }

    protected abstract void configureGoogleSignInClient();

    public abstract boolean isSignedIn();

    public abstract void getAchievements();

    public abstract String getPlayerId();

    public abstract String getPlayerName();

    public abstract void submitAchievement(String achievement_id, float percentage);

    public abstract void submitScore(String leaderboardID, long score);

    public abstract void showAchievement();

    public abstract void showLeaderboard();

    public abstract void showLeaderboard(String leaderboardID);

    public abstract void readData(String saveFileName);

    public abstract void writeData(String saveFileName, String data);
}
