/*
 * Holds three string keys, read through key, for an event's lookup key, name and parameters.
 */
package com.dalnotix.android.axis.analytics

enum class EventDetails(val key: String) {
    LOOKUP_KEY(("lookupKey")),
    EVENT_NAME(("eventName")),
    PARAM_KEY_VALUE(("paramsKeyValue"))
}
