package com.dalnotix.android.axis

import kotlinx.coroutines.flow.Flow

/**
 * Connectivity is exposed as a Flow so the UI updates on each change without polling.
 */
interface NetworkMonitor {
    /**
     * Emits the device's current connectivity state.
     */
    fun isOnline(): Flow<Boolean>
}
