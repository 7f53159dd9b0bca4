package com.dalnotix.android.axis.learning.reporting

import android.content.Context
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.ManageTeamsEvents
import com.dalnotix.android.axis.learning.TeamDetailsReportType

/**
 * Handles segment change events for team details.
 *
 * @param context Context for logging segment change event.
 * @param englishToggleStrings Array of report type strings.
 * @param fragment TeamDetailsFragment for updating ViewModel state.
 */
internal class SegmentChangeHandler(
    private val context: Context,
    private val englishToggleStrings: Array<String>,
    private val fragment: TeamDetailsFragment
) : (Int) -> Unit {
    /**
     * The index must be valid in both englishToggleStrings and the report type values. Positions
     * must follow the enum's declaration order.
     */
    override fun invoke(index: Int) {
        // Only a null application skips logging. A non-null context of another type throws
        // ClassCastException.
        val application = context.applicationContext as DalnotixApplication?
        application?.logAnalyticsEvent(
            EventTypes.MANAGE_TEAMS_EVENTS,
            ManageTeamsEvents.MANAGE_TEAMS_TEAM_SEGMENT_CHANGED.lookupKey,
            englishToggleStrings[index]
        )
        // Index 0 selects the first declared report type, and 1 selects the second. An
        // out-of-range index throws here.
        fragment.reportingViewModel.selectedReportType.value = TeamDetailsReportType.values()[index]
    }
}
