package com.dalnotix.android.axis.alerts

/**
 * Common interface for updates that have some form of read/seen state
 */
interface UpdateWithStateItem {
    /**
     * The visibility of this item's seen state.
     */
    fun seenStateVisibility(): Int
}
