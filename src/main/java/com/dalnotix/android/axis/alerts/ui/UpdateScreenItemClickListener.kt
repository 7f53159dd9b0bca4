/*
 * Wraps a lambda that takes an update item and its notification type; onClick passes both
 * arguments to it.
 */
package com.dalnotix.android.axis.alerts.ui

import com.dalnotix.android.axis.alerts.NotificationType
import com.dalnotix.android.axis.alerts.UpdateScreenItem

class UpdateScreenItemClickListener(val clickListener: (UpdateScreenItem, NotificationType) -> Unit) {
    fun onClick(update: UpdateScreenItem, type: NotificationType) =
        clickListener(update, type)
}
