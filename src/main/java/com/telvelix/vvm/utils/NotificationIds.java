package com.telvelix.vvm.utils;

/**
 * Names of the voicemail module's notifications.
 */
public class NotificationIds {
    public static final String ACTION_VOICEMAIL_NOTIFICATION_OPEN = "com.telvelix.vvm.VOICEMAIL_NOTIFICATION_OPEN";
}
