package com.dalnotix.android.axis

import androidx.lifecycle.LiveData

/**
 * Data class bundling paged data with its state and the actions to refresh or retry loading it.
 */
data class Listing<T>(

    val pagedList: LiveData<T>,
    val isEmpty: LiveData<Boolean>,
    /**
     * Represents the network request status to show to the user
     */
    val networkState: LiveData<NetworkState>,

    /**
     * Represents the refresh status to show to the user. Separate from networkState.
     */
    val refreshState: LiveData<NetworkState>,

    /**
     * Refreshes the whole data.
     */
    val refresh: () -> Unit,

    /**
     * Retries any failed requests.
     */
    val retry: () -> Unit,
)
