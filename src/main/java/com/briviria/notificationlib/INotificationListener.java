package com.briviria.notificationlib;

/**
 * Callbacks that NotificationLibrary delivers on the UI thread.
 */
public interface INotificationListener {
    /**
     * A notification payload as JSON text.
     */
    void onMessageReceived(String message);

    /**
     * The device token, or "" where there is no push backend.
     */
    void onTokenReturn(String token);
}
