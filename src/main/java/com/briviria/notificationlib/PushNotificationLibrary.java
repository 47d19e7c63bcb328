/*
 * Adds Google Play services and Firebase Cloud Messaging to the base library: an availability
 * check that can prompt the user, data from tray messages in the launch intent, and a real
 * registration token. checkNotifications first lets the base class look for its own extra and only
 * otherwise reads the extras as a Firebase message.
 */
package com.briviria.notificationlib;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

public class PushNotificationLibrary extends NotificationLibrary {
    @Override
    public boolean checkIsSupported() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(mActivity);
        if (mLogEnabled) {
            Log.i(TAG, "checkIsSupported Result: " + result);
        }
        // The user can resolve these three results, so a dialog is shown for them; any other
        // failure returns false without one.
        if (result != ConnectionResult.SUCCESS) {
            if (result == ConnectionResult.SERVICE_MISSING ||
                    result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED ||
                    result == ConnectionResult.SERVICE_DISABLED) {
                googleAPI.getErrorDialog(mActivity, result, 0).show();
            }
            return false;
        }
        return true;
    }

    @Override
    public Boolean checkNotifications(final Bundle extras) {
        // A bundle without the library extra still returns true, and data is delivered only when
        // the message carries some; clearing the extras afterwards prevents delivering it again on
        // resume.
        if(!super.checkNotifications(extras)) {
            RemoteMessage remoteMessage = new RemoteMessage(extras);
            if (mLogEnabled) {
                Log.i(TAG, "Push Notification System Tray Message: " + remoteMessage);
            }
            if (remoteMessage.getData().size() > 0) {
                returnMessageData(remoteMessage.getData());
                mActivity.getIntent().replaceExtras(new Intent());
            }
            return true;
        }
        return false;
    }

    @Override
    public void getToken() {
        // The request is asynchronous; on failure the listener hears nothing and only a warning is
        // logged.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                returnToken(token);
            }
        });
    }
}
