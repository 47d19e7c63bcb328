/*
 * Posts system notifications, schedules and cancels timed local notifications through
 * AlarmManager, and hands push payloads and tokens to one registered listener on the UI thread.
 * initialize must run first because it stores the activity and listener that most other methods
 * read, and most of those return early or fail when no activity is set. Scheduled request codes
 * are kept as one comma-separated string in private shared preferences so that
 * cancelAllScheduleNotifications can find them later. Data from a tapped push notification comes
 * back in the launching intent under PUSH_LIB_INTENT. checkNotifications reads it both in
 * initialize and when setApplicationPause(false) resumes the app.
 */
package com.briviria.notificationlib;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationLibrary {
    /**
     * These name the private preferences file and the key that holds every scheduled request code
     * as one comma-separated string, such as "5,12,7".
     */
    public final String SCHEDULE_NOT_SAVE = "ScheduledNotSave";
    public final String REQUEST_CODE_LIST = "RCodeLIst";

    /**
     * Extra key under which a posted push notification attaches its data map to the launch intent;
     * checkNotifications looks for it to recognise a tap on such a notification.
     */
    public static String PUSH_LIB_INTENT = "PPNotM";

    /**
     * Set through setApplicationPause; PushServices reads it via isAppPaused to choose between
     * posting a system notification and handing data straight to the listener.
     */
    public boolean mAppPaused;
    /**
     * Opened on first use by addNotId, clearNotList or getNotList, each of which needs mActivity
     * to open it.
     */
    public SharedPreferences mSharedPref = null;
    public boolean mLogEnabled;


    public Activity mActivity;

    public INotificationListener mListener;

    public static final String TAG = "PushLib";


    /**
     * Holds the most recently constructed instance and is null until a constructor runs, so
     * callers such as PushServices check it before use.
     */
    public static NotificationLibrary mSelf = null;

    static public NotificationLibrary getInstance() {
        return mSelf;
    }

    /**
     * Constructing any instance, including a subclass, replaces whatever getInstance returned
     * before.
     */
    public NotificationLibrary() {
        mSelf = this;
        mAppPaused = false;
        mLogEnabled = false;
    }

    /**
     * Static so that PushServices can post without an instance; id names the notification for
     * NotificationManager, so posting again with the same id replaces the earlier notification.
     */
    public static void setNotification(String packageName, Context appContext,Intent intent, int id, String title, String msg,String smallIconName,String largeIconName) {
        Log.d(TAG, "setNotification=>title " + title + ", msg: " + msg+", icon: "+smallIconName);
        int iconResId = 0;
        int largeIcon = 0;
        // The small icon is looked up first as a drawable, then as a mipmap, then falls back to
        // the application icon; a name that exists only as a mipmap gets 0 from the drawable
        // lookup and its id from the mipmap lookup.
        if (smallIconName != null) {
            iconResId = appContext.getResources().getIdentifier(smallIconName, "drawable", packageName);
        }
        if (largeIconName != null) {
            largeIcon = appContext.getResources().getIdentifier(largeIconName, "drawable", packageName);
        }
        if(iconResId == 0 && smallIconName != null){
            iconResId = appContext.getResources().getIdentifier(smallIconName, "mipmap", packageName);
        }
        if (iconResId == 0){
            iconResId = appContext.getApplicationInfo().icon;
        }
        // The large icon tries the large name as a drawable, then as a mipmap, and finally the
        // small name as a mipmap only; if all three give 0, no large icon is set.
        if (largeIcon == 0 && largeIconName != null){
            largeIcon = appContext.getResources().getIdentifier(largeIconName, "mipmap", packageName);
        }
        if (largeIcon == 0 && smallIconName != null){
            largeIcon = appContext.getResources().getIdentifier(smallIconName, "mipmap", packageName);
        }
        Log.d(TAG, "setNotification=>icon: "+iconResId);
        // The notification id is the request code, so each notification keeps its own extras and
        // FLAG_UPDATE_CURRENT rewrites them only when a notification with the same id replaces it.
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = new Notification.Builder(appContext)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new Notification.BigTextStyle().bigText(msg))
                .setContentIntent(pendingIntent);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(appContext.getResources(), largeIcon));
        }
        // Private visibility shows the notification on a secure lock screen but hides its content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PRIVATE);
        }
        NotificationManager notificationManager =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel, so this fixed channel is created on every
        // call; creating an existing channel id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("notification", "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("notification");
        }
        notificationManager.notify(id, builder.build());
    }

    /**
     * Records a request code once so that cancelAllScheduleNotifications can cancel it: with
     * "5,12" stored, 7 gives "5,12,7", while 12 writes nothing.
     */
    public void addNotId(int nRoundId) {
        if (mActivity == null) return;
        if (mSharedPref == null) {
            mSharedPref = mActivity.getSharedPreferences(SCHEDULE_NOT_SAVE, Context.MODE_PRIVATE);
        }
        String sSave = mSharedPref.getString(REQUEST_CODE_LIST, "");
        if (sSave == "") {
            sSave = nRoundId + "";
        } else {
            // The stored string is parsed back into numbers to check for a duplicate before the
            // new id is appended.
            int[] list = getNotList();
            if (list == null || list.length <= 0) {
                return;
            }
            boolean bFound = false;
            for (int i = 0; i < list.length; i++) {
                if (list[i] == nRoundId) {
                    bFound = true;
                    break;
                }
            }
            if (!bFound) {
                sSave = sSave + "," + nRoundId;
            } else {
                return;
            }
        }
        // commit writes synchronously, so the updated list is persisted before this method
        // returns.
        mSharedPref.edit().putString(REQUEST_CODE_LIST, sSave).commit();
    }

    /**
     * Cancels each recorded alarm and then drops the whole list; when nothing is recorded, the
     * stored list is left untouched.
     */
    public void cancelAllScheduleNotifications() {
        if (mLogEnabled) {
            Log.i(TAG, "cancelAllScheduleNotifications");
        }

        int[] notList = getNotList();

        if (notList != null && notList.length > 0) {
            for (int i = 0; i < notList.length; i++) {
                cancelScheduledNotification(notList[i]);
            }
            clearNotList();
        }
    }

    /**
     * Alarm matching compares the request code and the intent's component, not its extras, so this
     * bare intent matches the one scheduled with the same code. The code stays in the stored list,
     * and mActivity must already be set.
     */
    public void cancelScheduledNotification(int requestCode) {
        if (mLogEnabled) {
            Log.i(TAG, "cancelScheduledNotification requestCode " + requestCode);
        }
        Context context = mActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, NotificationScheduler.class);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, requestCode, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Here it always returns true; PushNotificationLibrary overrides it with a Google Play
     * services check.
     */
    public boolean checkIsSupported() {
        if (mLogEnabled) {
            Log.i(TAG, "checkIsSupported TRUE");
        }
        return true;
    }

    /**
     * Returns true whenever the extra is present, even if its map is null, so a subclass can tell
     * that the base class already handled the intent.
     */
    public Boolean checkNotifications(final Bundle extras) {
        if (extras.containsKey(PUSH_LIB_INTENT)) {
            // PushServices stores this value as a HashMap, which is what makes the cast hold.
            HashMap<String, String> data = (HashMap<String, String>) extras.getSerializable(PUSH_LIB_INTENT);
            // Removing the extra from the activity's intent stops a later check, such as the one
            // on resume, from delivering the same data again.
            mActivity.getIntent().removeExtra(PUSH_LIB_INTENT);
            if (mLogEnabled)
                Log.i(TAG, "Notification from Parse-Server/LocalNotification: " + data);

            if (data != null) {
                returnMessageData(data);
            }
            return true;
        }
        return false;
    }

    /**
     * Only the stored list is removed; any alarms still pending are left as they are.
     */
    public void clearNotList() {
        if (mActivity == null) return;
        if (mSharedPref == null) {
            mSharedPref = mActivity.getSharedPreferences(SCHEDULE_NOT_SAVE, Context.MODE_PRIVATE);
        }
        mSharedPref.edit().remove(REQUEST_CODE_LIST).commit();
    }

    /**
     * Returns null when no activity or no stored list exists; otherwise it splits on commas and
     * parses each part, so "5,12" gives {5, 12}, and a non-numeric part makes parseInt throw.
     */
    public int[] getNotList() {
        if (mActivity == null) return null;
        if (mSharedPref == null) {
            mSharedPref = mActivity.getSharedPreferences(SCHEDULE_NOT_SAVE, Context.MODE_PRIVATE);
        }
        String sSave = mSharedPref.getString(REQUEST_CODE_LIST, null);

        if (sSave == null) return null;

        String[] list = sSave.split(",");

        int[] ret = null;

        if (list != null && list.length > 0) {
            ret = new int[list.length];

            for (int i = 0; i < list.length; i++) {
                ret[i] = Integer.parseInt(list[i]);
            }
        }

        return ret;
    }


    /**
     * The base version reports an empty token through the listener; PushNotificationLibrary
     * replaces it with a Firebase token request.
     */
    public void getToken() {
        returnToken("");
    }

    /**
     * The listener is stored before the intent is checked, so data from a notification that
     * launched the activity reaches it; a null activity skips the check.
     */
    public void initialize(Activity a, INotificationListener listener){
        mListener = listener;
        mActivity = a;
        if(mActivity != null) {
            if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {
                this.checkNotifications(mActivity.getIntent().getExtras());
            }
        }
    }

    public boolean isAppPaused() {
        return mAppPaused;
    }

    /**
     * Clears every notification this app has posted, including those from setNotification, but
     * leaves pending alarms in place.
     */
    public void removeAllDeliveredNotifications() {
        if (mLogEnabled) {
            Log.i(TAG, "removeAllDeliveredNotifications");
        }
        Context context = mActivity;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Listener callbacks always run on the UI thread, and nothing is delivered without a listener.
     * A map holding push_id forwards its "data" JSON ("{}" when it has none) with title, alert,
     * icon, aps and badge removed. Invalid JSON is logged and dropped. Any other map is sent as a
     * JSON object of all its entries. An empty map sends "{}".
     */
    public void returnMessageData(final Map<String, String> data) {
        // With no activity there is no UI thread to post to, so the data is dropped.
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (mLogEnabled)
                                          Log.i(TAG, "returnMessageData: " + data);
                                      if (mListener != null) {
                                          if (data.size() > 0) {
                                              if (data.containsKey("push_id")) {//Parse Server Push Notification
                                                  String receivedMessage;
                                                  try {
                                                      // For data {"title":"t","k":1} the listener receives
                                                      // {"k":1}.
                                                      JSONObject jsonObject = new JSONObject(data.get("data") != null ? data.get("data") : "{}");
                                                      if (jsonObject.has("title")) {
                                                          jsonObject.remove("title");
                                                      }
                                                      if (jsonObject.has("alert")) {
                                                          jsonObject.remove("alert");
                                                      }
                                                      if (jsonObject.has("icon")) {
                                                          jsonObject.remove("icon");
                                                      }
                                                      if (jsonObject.has("aps")) {
                                                          jsonObject.remove("aps");
                                                      }
                                                      if (jsonObject.has("badge")) {
                                                          jsonObject.remove("badge");
                                                      }
                                                      receivedMessage = jsonObject.toString();

                                                  } catch (JSONException e) {
                                                      Log.e(TAG, "Parse JsonString from Data Fail", e);
                                                      return;
                                                  }
                                                  mListener.onMessageReceived(receivedMessage);
                                              } else {
                                                  mListener.onMessageReceived(new JSONObject(data).toString());
                                              }
                                          } else {
                                              mListener.onMessageReceived("{}");
                                          }
                                      }

                                  }
                              }
        );
    }

    /**
     * Like returnMessageData, this runs on the UI thread; a null activity drops the token, and the
     * log line is written only when a listener exists.
     */
    public void returnToken(final String token) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {
                                      if (mListener != null) {
                                          if (mLogEnabled)
                                              Log.i(TAG, "Device Token: " + token);
                                          mListener.onTokenReturn(token);
                                      }
                                  }
                              }
        );
    }

    /**
     * nRoundId is the alarm's request code. Scheduling again with the same id therefore replaces
     * the pending alarm, and FLAG_UPDATE_CURRENT rewrites its extras instead of adding a second
     * alarm.
     */
    public void scheduleLocalNotification(String title,String message,long secondFromNow,String data,int nRoundId, String smallIconName,String largeIconName) {
        if (mLogEnabled) {
            Log.i(TAG, "setNotification " + title + ", message: " + message);
        }
        Context context = mActivity;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, NotificationScheduler.class);

        myIntent.putExtra("title", title);
        myIntent.putExtra("message", message);
        myIntent.putExtra("data", data);
        myIntent.putExtra("id", nRoundId);
        myIntent.putExtra("iconName", smallIconName);
        myIntent.putExtra("largeIconName", largeIconName);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, nRoundId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // secondFromNow is a long, so the product stays in long range; 60 gives now plus 60000 ms,
        // and zero or negative values give a time already past, which AlarmManager fires at once.
        long futureInMillis = System.currentTimeMillis() + secondFromNow * 1000;

        // RTC_WAKEUP counts in wall-clock time and wakes the device to deliver the alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent);

        // The id is recorded after scheduling so that cancelAllScheduleNotifications can find it;
        // a repeated id is stored only once.
        addNotId(nRoundId);
    }

    /**
     * Resuming rechecks the activity's intent, so notification data waiting there reaches the
     * listener, while data already handled has been removed and is not sent twice.
     */
    public void setApplicationPause(boolean isPause) {
        if (mLogEnabled) {
            Log.i(TAG, "isPause: " + isPause);
        }
        mAppPaused = isPause;
        if (!mAppPaused) {
            if(mActivity != null) {
                if (mActivity.getIntent() != null && mActivity.getIntent().getExtras() != null) {
                    this.checkNotifications(mActivity.getIntent().getExtras());
                }
            }
        }
    }

    public void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

}
