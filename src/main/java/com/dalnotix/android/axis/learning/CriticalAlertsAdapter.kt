/*
 * Shows a list of alerts in a RecyclerView, where each item carries either an update message or
 * ugcData describing approval steps for a learner. Items arrive through ListAdapter, which diffs
 * them with CriticalAlertsDiffCallback. onCreateViewHolder inflates a row through
 * CriticalAlertsViewHolder.from, and onBindViewHolder hands that row its item and the shared click
 * listener. Binding fills in the message, the date, the unseen dot and the row click.
 */
package com.dalnotix.android.axis.learning

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CriticalAlertsItemBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.ApprovalsSeenStateData
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString

class CriticalAlertsAdapter(val clickListener: CriticalAlertClickListener) :
    ListAdapter<ApprovalsSeenStateData, CriticalAlertsAdapter.CriticalAlertsViewHolder>(CriticalAlertsDiffCallback()) {

    override fun onBindViewHolder(holder: CriticalAlertsViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item, clickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CriticalAlertsViewHolder {
        return CriticalAlertsViewHolder.from(parent)
    }

    class CriticalAlertsViewHolder private constructor(val itemBinding: CriticalAlertsItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(
            updateWithSeenState: ApprovalsSeenStateData,
            criticalAlertClickListener: CriticalAlertClickListener
        ) {
            val context = itemBinding.root.context
            val alertMessage = updateWithSeenState.update
            val ugcData = updateWithSeenState.ugcData

            // A non-null update wins; otherwise ugcData must be present, or the !! below throws
            // NullPointerException.
            if (alertMessage != null) {
                itemBinding.alertMessage.text =
                    FormatHtmlString.fromHtml(alertMessage.getCriticalMessage(context.resources))
                itemBinding.alertDate.text = CourseDetailsUtils().getFormattedTimeFromLong(alertMessage.date.time)
            } else {
                // Two or more step entries select the multiple-steps text; one or none select the
                // single-step text, and both are filled with learnerName.
                itemBinding.alertMessage.text = if (ugcData!!.stepsData.size > 1) {
                    context.getString(R.string.ugc_approvals_multiple_steps_message, ugcData.learnerName)
                } else context.getString(R.string.ugc_approvals_step_message, ugcData.learnerName)

                val courseDetailsUtils = CourseDetailsUtils()
                // Takes the last entry in list order whose lastUpdatedTime is set, not the largest
                // time; for example, times [5, null, 3] give 3.
                val latestStepsTimeData = ugcData.stepsData.filter {
                    it.lastUpdatedTime != null
                }.lastOrNull()

                // Null when stepsData is empty or no entry has a time.
                val timeStamp = latestStepsTimeData?.lastUpdatedTime?.toDate()?.time

                itemBinding.alertDate.text = courseDetailsUtils.getFormattedTimeFromLong(timeStamp)
            }

            // The dot is shown only while the item is unseen.
            itemBinding.circleIcon.visibility =
                if (updateWithSeenState.seenState) View.GONE else View.VISIBLE

            itemBinding.root.setOnClickListener {
                criticalAlertClickListener.clickListener(updateWithSeenState)
            }
        }

        companion object {
            fun from(parent: ViewGroup): CriticalAlertsViewHolder {

                // attachToRoot is false because RecyclerView adds the row to parent itself.
                val itemBinding =
                    CriticalAlertsItemBinding.inflate(
                        LayoutInflater.from(parent.context), parent, false
                    )
                return CriticalAlertsViewHolder(itemBinding)

            }
        }

    }
}
