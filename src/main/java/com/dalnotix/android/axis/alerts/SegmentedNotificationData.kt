/*
 * Bundles one notification type with its unread count and its pending, completed and
 * unread-highlight update lists.
 */
package com.dalnotix.android.axis.alerts

data class SegmentedNotificationData(
    val notificationType: NotificationType,
    val unreadCount: Int,
    val pendingNotificationList: List<UpdateWithSeenState>,
    val completedNotificationList: List<UpdateWithSeenState>,
    val unreadHighlights: List<UpdateWithSeenState>
)
