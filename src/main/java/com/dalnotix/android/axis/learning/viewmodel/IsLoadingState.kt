package com.dalnotix.android.axis.learning.viewmodel

import com.dalnotix.android.axis.NetworkState

/**
 * Maps a [NetworkState] value to a boolean that returns `true` if it is in the [NetworkState.LOADING] state.
 */
internal object IsLoadingState : (NetworkState) -> Boolean {
    /**
     * Only LOADING maps to true; every other state maps to false.
     */
    override fun invoke(state: NetworkState) = state == NetworkState.LOADING
}
