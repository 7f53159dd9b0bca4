/*
 * One home alert row, holding either an update or a notice.
 */
package com.dalnotix.android.home

import com.dalnotix.android.axis.alerts.NoticeUpdateItem
import com.dalnotix.android.axis.alerts.UpdateWithSeenState

data class HomeAlerts(val updatesItems: UpdateWithSeenState?, val noticesItems: NoticeUpdateItem?)
