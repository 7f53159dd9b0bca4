package com.dalnotix.android.axis.alerts

/**
 * Holds counts and unread highlights but not the full notificationList that NotificationData
 * carries.
 */
data class NotificationSummary(
    val notificationType: NotificationType,
    val unreadCount: Int,
    val alertCount: Int,
    val unreadHighlights: List<UpdateScreenItem>
)
