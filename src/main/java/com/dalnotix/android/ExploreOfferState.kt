package com.dalnotix.android

/**
 * Only Idle, Loaded, Error and Rejected override isResolved to true. Loading and Unavailable keep
 * the SyncableItem defaults.
 */
sealed class ExploreOfferState: SyncableItem {
    /** Whether a new query may start: none is being checked (Idle) or answered (Loading). */
    fun canQuery(): Boolean = this != Idle && this != Loading

    /** The screen's names for the two steps of a query in flight: the prompt check, then the answer. */
    companion object {
        val Verifying: ExploreOfferState get() = Idle
        val Generating: ExploreOfferState get() = Loading
    }

    object Idle : ExploreOfferState() {
        override val isResolved: Boolean = true
        override val offerExplore: Boolean = true
    }
    object Loading : ExploreOfferState()
    object Unavailable : ExploreOfferState()
    data class Loaded(override val offerExplore: Boolean) : ExploreOfferState() {
        override val isResolved: Boolean = true
        /**
         * Keeps the same subtype and sets offerExplore to true. Error and Rejected below follow
         * the same rule.
         */
        override fun hideFromExplore() = Loaded(true)
    }
    data class Error internal constructor(override val offerExplore: Boolean) : ExploreOfferState() {
        override val isResolved: Boolean = true
        override fun hideFromExplore() = Error(true)
    }
    data class Rejected internal constructor(override val offerExplore: Boolean) : ExploreOfferState() {
        override val isResolved: Boolean = true
        override fun hideFromExplore() = Rejected(true)
    }
}
