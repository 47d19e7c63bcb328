package com.briviria.notificationlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * Receives the alarm that scheduleLocalNotification sets and posts its notification. A tap opens
 * the app with the scheduled data under PUSH_LIB_INTENT, which checkNotifications delivers.
 */
public class NotificationScheduler extends BroadcastReceiver {

    public static final String TAG = "PushLib-Scheduler";

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = context.getPackageName();
        int id = intent.getIntExtra("id", 0);
        Log.d(TAG, "onReceive: " + id);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("data", intent.getStringExtra("data"));
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launchIntent.putExtra(NotificationLibrary.PUSH_LIB_INTENT, data);
        NotificationLibrary.setNotification(packageName, context, launchIntent, id, intent.getStringExtra("title"),
                intent.getStringExtra("message"), intent.getStringExtra("iconName"), intent.getStringExtra("largeIconName"));
    }
}
