/*
 * Lists the two geofence transitions, exit and enter, each with its key.
 */
package com.dalnotix.android.axis.analytics

enum class GeofenceEvents(override val lookupKey: String) : LookUpKeyInterface {

    EXIT_FENCE("ExitFence"),
    ENTER_FENCE("EnterFence")
}
