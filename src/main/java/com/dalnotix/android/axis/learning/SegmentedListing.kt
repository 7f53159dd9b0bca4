/*
 * Bundles one paged list's LiveData streams (pages, emptiness, remaining count, initial items,
 * load and refresh states) with its refresh and retry actions in one object.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import com.dalnotix.android.axis.NetworkState

class SegmentedListing<T : Any>(
    val pagedList: LiveData<PagedList<T>>,
    val isEmpty: LiveData<Boolean>,
    val remainingItemCount: LiveData<Int>,
    val initialList: LiveData<List<T>>,
    val networkState: LiveData<NetworkState>,
    val refreshState: LiveData<NetworkState>,
    val refresh: () -> Unit,
    val retry: () -> Unit,
)
