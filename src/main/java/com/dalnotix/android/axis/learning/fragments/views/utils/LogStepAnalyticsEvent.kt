/*
 * Callback for logging a step analytics event by type and name.
 */
package com.dalnotix.android.axis.learning.fragments.views.utils

import com.dalnotix.android.axis.analytics.EventTypes

interface LogStepAnalyticsEvent {
    fun logEvent(eventType: EventTypes, eventName: String)
}
