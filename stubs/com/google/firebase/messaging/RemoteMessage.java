/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage, read from a message's Bundle: keys under
 * "google." and "gcm." are the service's own, those under "gcm.notification." the notification
 * part, and the other text entries the data.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : mBundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                // Only the title and body are read here, whereas Firebase's Notification also
                // carries fields such as the icon, sound, tag and click action.
                return new Notification(mBundle.getString(NOTIFICATION_PREFIX + "title"),
                        mBundle.getString(NOTIFICATION_PREFIX + "body"));
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + getData();
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        @Override
        public String toString() {
            return "Notification{" + mTitle + ": " + mBody + "}";
        }
    }
}
