package com.dalnotix.android

/**
 * Only Idle, Loaded, Error and Rejected override isResolved to true. Loading and Unavailable keep
 * the SyncableItem defaults.
 */
internal sealed class ExploreOfferState: SyncableItem {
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
