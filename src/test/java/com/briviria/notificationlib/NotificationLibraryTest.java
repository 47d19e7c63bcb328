/*
 * Exercises the local and push notification libraries on Robolectric: scheduling and cancelling
 * alarms, posting notifications, reporting tokens, and turning launch, tap and push payloads into
 * JSON text for the listener. Listener calls are recorded in order in messages and tokens, and the
 * tests compare those lists whole. The start helper does the host app's setup and builds an
 * activity whose starting intent carries the given extras before initialize runs, so a launch
 * payload is read by initialize. Posted notifications are read back by the id they were posted
 * with from the application's shadow notification manager.
 */
package com.briviria.notificationlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationLibraryTest {
    private final List<String> messages = new ArrayList<String>();
    private final List<String> tokens = new ArrayList<String>();
    private final INotificationListener listener = new INotificationListener() {
        @Override
        public void onMessageReceived(String message) {
            messages.add(message);
        }

        @Override
        public void onTokenReturn(String token) {
            tokens.add(token);
        }
    };
    /**
     * One shadow serves the whole test, since every library call posts through the application's
     * notification manager.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    private Activity activity;

    /** Does the host's part (a launcher activity and an app icon), then starts an activity with the extras. */
    private <T extends NotificationLibrary> T start(T library, Bundle extras) throws Exception {
        // Registers a launcher activity for the app package, since NotificationScheduler asks the
        // package manager for the launch intent and puts the payload on it; without a launcher
        // that intent would be null.
        ComponentName launcher = new ComponentName(RuntimeEnvironment.getApplication(), Activity.class);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        packages.addIntentFilterForActivity(launcher, filter);
        // An app icon resource, which the scheduled-notification test expects as the small icon
        // when no icon name is given.
        RuntimeEnvironment.getApplication().getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        // The extras become the activity's starting intent, which initialize on the next line
        // reads for a launch payload.
        activity = Robolectric.buildActivity(Activity.class, new Intent().putExtras(extras)).setup().get();
        library.initialize(activity, listener);
        return library;
    }

    private static Bundle payload(String key, String value) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        Bundle extras = new Bundle();
        // The same shape that NotificationScheduler puts on the launch intent: a HashMap of
        // strings under PUSH_LIB_INTENT.
        extras.putSerializable(NotificationLibrary.PUSH_LIB_INTENT, data);
        return extras;
    }

    private static RemoteMessage message(String... entries) {
        Bundle bundle = new Bundle();
        // Entries are key, value pairs; an odd count would read past the end at entries[i + 1] and
        // throw.
        for (int i = 0; i < entries.length; i += 2) {
            bundle.putString(entries[i], entries[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void initializeDeliversTheLaunchPayloadOnce() throws Exception {
        // initialize delivers the payload as JSON; the resume that follows, with the same intent,
        // must not deliver it again, so only one message is expected.
        start(new NotificationLibrary(), payload("k", "v")).setApplicationPause(false);
        assertEquals(List.of("{\"k\":\"v\"}"), messages);
    }

    @Test
    public void scheduledNotificationIsPostedAndItsTapDeliversTheData() throws Exception {
        NotificationLibrary library = start(new NotificationLibrary(), new Bundle());
        library.scheduleLocalNotification("Title", "Text", 60, "saved", 7, null, null);
        // Scheduling the same id twice keeps a single entry in the stored list.
        library.scheduleLocalNotification("Title", "Text", 60, "saved", 7, null, null);
        assertArrayEquals(new int[]{7}, library.getNotList());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // With a 60-second delay the alarm must be at least 59000 ms after a time read after the
        // call, which leaves a second of slack for the time spent scheduling.
        assertTrue(alarm.getTriggerAtMs() >= System.currentTimeMillis() + 59000);

        // Firing the alarm's PendingIntent sends the broadcast to NotificationScheduler; idling
        // the main looper runs its onReceive, which posts notification 7.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = notifications.getNotification(7);
        assertEquals("Title", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(android.R.drawable.sym_def_app_icon, posted.getSmallIcon().getResId());

        // The tap intent carries the "data" string under PUSH_LIB_INTENT, so checkNotifications
        // delivers it as {"data":"saved"}.
        library.checkNotifications(shadowOf(posted.contentIntent).getSavedIntent().getExtras());
        assertEquals(List.of("{\"data\":\"saved\"}"), messages);
    }

    @Test
    public void largeIconIsFoundAsMipmap() {
        // With package "android" the large icon name is looked up among the framework's resources,
        // where it is found as a mipmap.
        NotificationLibrary.setNotification("android", RuntimeEnvironment.getApplication(), new Intent(), 1, "t", "m",
                null, "sym_def_app_icon_foreground");
        assertNotNull(notifications.getNotification(1).getLargeIcon());
    }

    @Test
    public void cancelRemovesTheAlarmsAndTheStoredList() throws Exception {
        NotificationLibrary library = start(new NotificationLibrary(), new Bundle());
        library.scheduleLocalNotification("a", "a", 60, "", 1, null, null);
        library.scheduleLocalNotification("b", "b", 60, "", 2, null, null);
        library.scheduleLocalNotification("c", "c", 60, "", 3, null, null);
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Cancelling id 1 removes only its alarm; cancelling all removes the rest and leaves the
        // stored list null rather than empty.
        library.cancelScheduledNotification(1);
        assertEquals(2, alarms.getScheduledAlarms().size());
        library.cancelAllScheduleNotifications();
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertNull(library.getNotList());
    }

    @Test
    public void removeAllDeliveredNotifications() throws Exception {
        NotificationLibrary library = start(new NotificationLibrary(), new Bundle());
        // Posted directly, without an alarm, so one notification is present before the removal.
        NotificationLibrary.setNotification(activity.getPackageName(), activity, new Intent(), 1, "t", "m", null, null);
        assertEquals(1, notifications.size());
        library.removeAllDeliveredNotifications();
        assertEquals(0, notifications.size());
    }

    @Test
    public void getTokenReportsEmptyOrTheFcmToken() throws Exception {
        // The plain library reports an empty token and the push library reports the Firebase Cloud
        // Messaging token, in that order.
        start(new NotificationLibrary(), new Bundle()).getToken();
        start(new PushNotificationLibrary(), new Bundle()).getToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertFalse(token.isEmpty());
        assertEquals(List.of("", token), tokens);
    }

    @Test
    public void pushIsSupportedOnlyWithPlayServices() throws Exception {
        // The plain library is always supported; the push library is supported only once a package
        // named com.google.android.gms is installed, and the shadow package manager has none until
        // then.
        assertTrue(start(new NotificationLibrary(), new Bundle()).checkIsSupported());
        NotificationLibrary push = start(new PushNotificationLibrary(), new Bundle());
        assertFalse(push.checkIsSupported());
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        assertTrue(push.checkIsSupported());
    }

    @Test
    public void pushInTheForegroundReachesTheListener() throws Exception {
        start(new PushNotificationLibrary(), new Bundle());
        PushServices service = Robolectric.setupService(PushServices.class);
        // The app is not paused, so the data goes to the listener: the title, alert, icon, aps and
        // badge keys are dropped from the data JSON, which leaves {"level":3}.
        service.onMessageReceived(message("push_id", "p", "data", "{\"title\":\"T\",\"alert\":\"A\",\"icon\":\"i\",\"aps\":1,\"badge\":1,\"level\":3}"));
        // Without push_id or data, the message's own keys become the JSON; an empty message gives
        // {}.
        service.onMessageReceived(message("k", "v"));
        service.onMessageReceived(message());
        // A new token is passed on to onTokenReturn.
        service.onNewToken("new-token");
        assertEquals(List.of("{\"level\":3}", "{\"k\":\"v\"}", "{}"), messages);
        assertEquals(List.of("new-token"), tokens);
    }

    @Test
    public void pushWhilePausedOrWithoutLibraryIsPosted() throws Exception {
        NotificationLibrary library = start(new PushNotificationLibrary(), new Bundle());
        // While paused, push messages that have a push_id are posted as notifications instead of
        // reaching the listener.
        library.setApplicationPause(true);
        PushServices service = Robolectric.setupService(PushServices.class);
        service.onMessageReceived(message("push_id", "ab", "data", "{\"title\":\"T\",\"alert\":\"A\",\"level\":3}"));
        service.onMessageReceived(message("k", "v"));
        service.onMessageReceived(message("push_id", "d"));
        // The expected id is the sum of the push_id's characters: 'a' + 'b' = 97 + 98 = 195; "d"
        // alone gives 100.
        Notification posted = notifications.getNotification('a' + 'b');
        assertEquals("T", posted.extras.getString(Notification.EXTRA_TITLE));
        // Only two are posted; the message without a push_id, {"k":"v"}, is neither posted nor
        // delivered while paused.
        assertEquals(2, notifications.size());
        library.checkNotifications(shadowOf(posted.contentIntent).getSavedIntent().getExtras());
        // Tapping delivers each stored payload: the filtered {"level":3}, and {} for the message
        // that had no data.
        library.checkNotifications(shadowOf(notifications.getNotification('d').contentIntent).getSavedIntent().getExtras());
        assertEquals(List.of("{\"level\":3}", "{}"), messages);

        // With no library instance, a push message is still posted rather than dropped.
        NotificationLibrary.mSelf = null;
        service.onMessageReceived(message("push_id", "c", "data", "{}"));
        assertNotNull(notifications.getNotification('c'));
    }

    @Test
    public void resumeAndSystemTrayMessagesDeliverTheirData() throws Exception {
        NotificationLibrary library = start(new PushNotificationLibrary(), new Bundle());
        // A resume reads the activity's current intent, so a payload set after start is delivered
        // at that point.
        activity.setIntent(new Intent().putExtras(payload("k", "v")));
        library.setApplicationPause(false);
        // A system tray message carries google.message_id; its other extras become JSON with
        // string values, and the activity's extras are expected to be cleared afterwards.
        activity.setIntent(new Intent().putExtra("google.message_id", "1").putExtra("level", "3"));
        library.checkNotifications(activity.getIntent().getExtras());
        assertEquals(List.of("{\"k\":\"v\"}", "{\"level\":\"3\"}"), messages);
        assertNull(activity.getIntent().getExtras());
    }
}
