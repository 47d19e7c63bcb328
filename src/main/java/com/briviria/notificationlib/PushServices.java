/*
 * Receives Firebase Cloud Messaging events and routes them through the shared NotificationLibrary
 * instance. New tokens go to that instance's listener. Incoming data goes straight to the listener
 * while an instance exists and is not paused. Otherwise a data-only message carrying push_id
 * becomes a system notification whose tap launches the app with the data, which checkNotifications
 * later delivers.
 */
package com.briviria.notificationlib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushServices extends FirebaseMessagingService {


    public static final String TAG = "PusbLib-Services";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken: " + token);
        // With no instance the new token is only logged.
        if (NotificationLibrary.getInstance() != null) {
            NotificationLibrary.getInstance().returnToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived: " + remoteMessage);
        Log.d(TAG, "onMessageReceived=>Notifications " + remoteMessage.getNotification());
        Log.d(TAG, "onMessageReceived=>Datas " + remoteMessage.getData());

        // While paused, or with no instance, a message that has a notification payload or lacks
        // push_id is not posted here. When the app is active, only the data map is passed on,
        // whatever the payload.
        if (NotificationLibrary.getInstance() != null) {
            if (NotificationLibrary.getInstance().isAppPaused()) {
                if (remoteMessage.getNotification() == null) {
                    if (remoteMessage.getData().get("push_id") != null) {
                        sendNotification(remoteMessage.getData());
                    }
                }
            } else {
                NotificationLibrary.getInstance().returnMessageData(remoteMessage.getData());
            }
        } else {
            if (remoteMessage.getNotification() == null) {
                if (remoteMessage.getData().get("push_id") != null) {
                    sendNotification(remoteMessage.getData());
                }
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }


    /**
     * Reads title, alert, icon and largeIcon from the JSON in the "data" entry, read as "{}" when
     * there is none. Missing keys stay null. Invalid JSON is logged and nothing is posted.
     */
    private void sendNotification(Map<String, String> data) {
        String packageName = this.getPackageName();
        Context appContext = this.getApplicationContext();
        String msg = null;
        String title = null;
        String icon = null;
        String largeIcon = null;
        try {
            JSONObject jsonObject = new JSONObject(data.get("data") != null ? data.get("data") : "{}");
            if (jsonObject.has("title")) {
                title = jsonObject.getString("title");
            }
            if (jsonObject.has("alert")) {
                msg = jsonObject.getString("alert");
            }
            if (jsonObject.has("icon")) {
                icon = jsonObject.getString("icon");
            }
            if (jsonObject.has("largeIcon")) {
                largeIcon = jsonObject.getString("largeIcon");
            }
        } catch (JSONException e) {
            Log.e(TAG, "sendNotification Json Error", e);
            return;
        }
        Log.d(TAG, "sendNotification=>title " + title + ", msg: " + msg + ", icon: " + icon+", largeIcon: "+largeIcon);
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
        // The HashMap copy is Serializable, and checkNotifications reads it back under
        // PUSH_LIB_INTENT and casts it to HashMap.
        intent.putExtra(NotificationLibrary.PUSH_LIB_INTENT, new HashMap<String, String>(data));
        // Notification id is the sum of the push_id characters
        int nNotId = 0;
        if(data.containsKey("push_id")){
            char[] pushIdChars = data.get("push_id").toCharArray();
            for(int i = 0; i < pushIdChars.length; i++){
                nNotId += pushIdChars[i];
            }
        }
        NotificationLibrary.setNotification(packageName, appContext, intent, nNotId, title, msg, icon, largeIcon);
    }
}
