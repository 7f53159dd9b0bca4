/*
 * Groups the unread and alert counts with the unread highlight items and urgent notice items.
 */
package com.dalnotix.android.axis.notices

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

data class NoticesSummary(
    val unreadCount: Int,
    val alertCount: Int,
    val unreadHighlights: List<NoticeUpdateItem>,
    val urgentNotices: List<NoticeUpdateItem>
)
