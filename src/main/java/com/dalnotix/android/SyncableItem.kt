package com.dalnotix.android

/** A state that tells whether it is settled and whether it offers the explore prompt. */
interface SyncableItem {
    val isResolved: Boolean get() = false

    val offerExplore: Boolean get() = false

    /** The same state with the explore prompt offered; a state without that choice stays as it is. */
    fun hideFromExplore(): SyncableItem = this
}
