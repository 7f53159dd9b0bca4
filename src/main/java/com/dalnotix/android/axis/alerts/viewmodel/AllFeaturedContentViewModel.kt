/*
 * Backs a view-all screen of featured content by holding the chosen sort, a refresh flag, the sort
 * menu's expanded state and a one-shot request to open sort settings, which the screen sets
 * through ViewAllInterface. The paged list is derived from the sort LiveData, so every assignment
 * to _featuredContentSort, including refreshAllContentList re-posting the current value, starts a
 * new repository query.
 */
package com.dalnotix.android.axis.alerts.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.dalnotix.android.axis.alerts.repository.AlertsRepository
import com.dalnotix.android.axis.alerts.repository.SortedFeaturedContentQuery
import com.dalnotix.android.axis.learning.FeaturedContentSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.home.ViewAllInterface
import com.dalnotix.android.utils.OneShotValue
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

internal class AllFeaturedContentViewModel(
    private val repository: AlertsRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel(), ViewAllInterface {

    /**
     * Starts at Newest so the paging flow has a first value at once and refreshAllContentList can
     * read it without a null.
     */
    private val _featuredContentSort: MutableLiveData<FeaturedContentSortOption> = MutableLiveData(FeaturedContentSortOption.Newest)
    private val _sortExpanded: MutableLiveData<Boolean> = MutableLiveData()
    private val _viewAllIsRefreshing = MutableStateFlow(false)
    private val _handleSortSettingsEvent = MutableLiveData<OneShotValue<Unit>>()

    val handleSortSettingsEvent: LiveData<OneShotValue<Unit>> = _handleSortSettingsEvent
    val viewAllIsRefreshing: MutableStateFlow<Boolean> = _viewAllIsRefreshing
    val sortExpanded: MutableLiveData<Boolean> = _sortExpanded
    val featuredContentSort: LiveData<FeaturedContentSortOption> = _featuredContentSort
    @OptIn(ExperimentalCoroutinesApi::class)
    val allFeaturedContent =
        featuredContentSort.asFlow().flatMapLatest { orderByOption ->
            val query = SortedFeaturedContentQuery(sortBy = orderByOption.columnName)
            repository.sortedFeaturedContent(query, LOAD_SIZE)
        }.cachedIn(viewModelScope)

    fun refreshAllContentList() {
        val sort = featuredContentSort.value!!
        // LiveData notifies observers on every assignment, even of an equal value, so this reruns
        // the query with the same sort.
        setFeaturedContentSortOption(sort)
    }

    override fun setFeaturedContentSortOption(option: FeaturedContentSortOption) {
        _featuredContentSort.value = option
    }

    override fun setViewAllRefreshState(state: Boolean) {
        _viewAllIsRefreshing.value = state
    }

    override fun showFeaturedContentSortSettings() {
        _handleSortSettingsEvent.value = OneShotValue(Unit)
    }

    override fun sortMenuStateUpdate(expanded: Boolean) {
        _sortExpanded.value = expanded
    }

    companion object {
        const val TAG = "AllFeaturedContentViewModel"
        const val LOAD_SIZE = 100
    }
}
