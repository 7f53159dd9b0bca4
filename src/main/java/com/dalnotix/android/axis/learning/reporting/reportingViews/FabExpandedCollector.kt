package com.dalnotix.android.axis.learning.reporting.reportingViews

import android.content.Context

import androidx.compose.runtime.State

import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.ManageTeamsEvents

import kotlinx.coroutines.flow.FlowCollector

/**
 * Logs an analytics event with the current expanded or collapsed state of the fab each time a
 * value is emitted.
 */
internal class FabExpandedCollector(
    private val context: Context,
    // used to fetch last value when flow is collected to log the correct state of the fab
    private val fabExtended: State<Boolean>
) : FlowCollector<Boolean> {
    /**
     * Logs one event per emission, so repeated emissions log repeated events. A null
     * applicationContext skips logging, but an application that is not an DalnotixApplication makes
     * the cast throw.
     */
    override suspend fun emit(value: Boolean) {
        // Since we always check fabExtended.value, we don't care about the value emitted by the
        // flow collector
        (context.applicationContext as DalnotixApplication?)?.logAnalyticsEvent(
            EventTypes.MANAGE_TEAMS_EVENTS,
            ManageTeamsEvents.ASSIGN_COURSE_BUTTON_STATE.lookupKey,
            if(fabExtended.value) "expanded" else "collapsed"
        )
    }
}
