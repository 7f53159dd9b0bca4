/*
 * Adapts a lambda into an object whose onClick forwards a tapped notice item.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NoticeUpdateItem

class NoticeClickListener(val clickListener: (NoticeUpdateItem) -> Unit) {
    fun onClick(notice: NoticeUpdateItem) = clickListener(notice)
}
