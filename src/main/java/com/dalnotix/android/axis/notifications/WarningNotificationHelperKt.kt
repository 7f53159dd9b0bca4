package com.dalnotix.android.axis.notifications

/**
 * Same value as the ID used to post and cancel the warning notification.
 */
private const val WARNING_NOTIFICATION_ID = 1010
