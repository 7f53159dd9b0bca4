/*
 * Adapts a lambda taking an Update and its NotificationType into an object whose onClick forwards
 * both.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.Update

class ActivityClickListener(val clickListener: (Update, NotificationType) -> Unit) {
    fun onClick(update: Update, type: NotificationType) = clickListener(update, type)
}
