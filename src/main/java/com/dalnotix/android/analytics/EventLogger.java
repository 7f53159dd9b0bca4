/*
 * Accepts loggable analytics events, optionally tagged with an event context.
 */
package com.dalnotix.android.analytics;

import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

public interface EventLogger {
    void logEvent(EventInfo.Loggable event);
    void logEvent(EventInfo.Loggable event, Event.Context context);
}
