package com.dalnotix.android.axis.alerts

/**
 * unreadCount is a separate field and is not computed from either list here.
 */
data class NotificationData(
    val notificationType: NotificationType,
    val unreadCount: Int,
    val notificationList: List<UpdateScreenItem>,
    val unreadHighlights: List<UpdateScreenItem>
)
