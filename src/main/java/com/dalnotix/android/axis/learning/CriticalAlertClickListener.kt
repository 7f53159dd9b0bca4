/*
 * Wraps a lambda so that an alert click passes its ApprovalsSeenStateData straight to the supplied
 * handler.
 */
package com.dalnotix.android.axis.learning

import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData

class CriticalAlertClickListener(val clickListener: (approvalData: ApprovalsSeenStateData) -> Unit) {

  fun onClick(updateWithSeenState: ApprovalsSeenStateData) = clickListener(updateWithSeenState)

}
