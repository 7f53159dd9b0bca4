package com.dalnotix.android.axis.notifications

/**
 * Matches the tag string that ReminderReceiver passes to Logger.
 */
private const val TAG = "ReminderReceiver"
