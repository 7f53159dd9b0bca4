/*
 * Keeps the selected team id in the SavedStateHandle and builds two paged course lists from it,
 * active and completed, each with its own network, refresh and empty-state streams. Every write to
 * SELECTED_TEAM_ID re-runs both repository queries through switchMap, so that key drives all the
 * data further down. A MediatorLiveData combines the two empty states into one display toggle.
 * Team update alerts are wrapped in OneShotValue so that each alert reaches an observer as a
 * single event.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.switchMap
import com.dalnotix.android.axis.learning.DisplayToggle
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam
import com.dalnotix.android.utils.OneShotValue

class TeamCoursesViewModel(
    private val repository: LearningRepository,
    private val savedStateHandle: SavedStateHandle
) : ViewModel(), TeamManagerViewModelContract {

    /**
     * getLiveData returns a stream backed by the handle, so each id written by setSelectedTeamId,
     * setInitialTeamId or showTeamCourses makes switchMap swap in a new repository result.
     */
    private val _activeTeamCoursesResult =
        savedStateHandle.getLiveData<String>(SELECTED_TEAM_ID).switchMap {
            repository.getActiveTeamCourses(it)
        }
    private val _completedTeamCoursesResult =
        savedStateHandle.getLiveData<String>(SELECTED_TEAM_ID).switchMap {
            repository.getCompletedTeamCourses(it)
        }

    /**
     * Each of these follows the current result, so after a team change they report only on the new
     * team's list.
     */
    val activeTeamCoursesNetworkState = _activeTeamCoursesResult.switchMap { it.networkState }
    val activeTeamCoursesRefreshState = _activeTeamCoursesResult.switchMap { it.refreshState }
    val activeTeamCoursesEmptyState = _activeTeamCoursesResult.switchMap { it.isEmpty }

    override val activeTeamCourses = _activeTeamCoursesResult.switchMap { it.pagedList }

    val displayTeamCoursesToggle = MediatorLiveData<DisplayToggle>()
    /**
     * distinctUntilChanged stops observers from getting the same toggle value again when both
     * sources fire with the same combined outcome.
     */
    val toggleState = displayTeamCoursesToggle.distinctUntilChanged()

    val completedTeamCoursesNetworkState = _completedTeamCoursesResult.switchMap { it.networkState }
    val completedTeamCoursesRefreshState = _completedTeamCoursesResult.switchMap { it.refreshState }
    val completedTeamCoursesEmptyState = _completedTeamCoursesResult.switchMap { it.isEmpty }

    override val completedTeamCourses = _completedTeamCoursesResult.switchMap { it.pagedList }

    /**
     * Read and cleared by setInitialTeamId so that only its first call writes an id.
     */
    var initialState = true

    private val _handleTeamUpdateEvent = MutableLiveData<OneShotValue<AlertTypeWithTeam>>()
    val handleTeamUpdateEvent: LiveData<OneShotValue<AlertTypeWithTeam>> = _handleTeamUpdateEvent

    init {
        // Seeds the id only when the handle has none saved yet, using the repository's current
        // stored value or an empty string when that is null.
        if (!savedStateHandle.contains(SELECTED_TEAM_ID)) {
            val storedTeamId = repository.observeStoredTeamId().value ?: ""
            setSelectedTeamId(storedTeamId)
        }
        // Each source passes its own new value and reads the other list's latest value, counting
        // an unknown value as empty, so the toggle stays DISABLED until some list reports items.
        displayTeamCoursesToggle.addSource(activeTeamCoursesEmptyState) { isActiveListEmpty ->
            displayTeamCoursesToggle.value =
                combineLoadedStatus(
                    listOf(
                        isActiveListEmpty,
                        completedTeamCoursesEmptyState.value ?: true
                    )
                )
        }
        displayTeamCoursesToggle.addSource(completedTeamCoursesEmptyState) { isCompletedListEmpty ->
            displayTeamCoursesToggle.value =
                combineLoadedStatus(
                    listOf(
                        activeTeamCoursesEmptyState.value ?: true,
                        isCompletedListEmpty
                    )
                )
        }
    }

    @VisibleForTesting
    fun combineLoadedStatus(isEmpty: List<Boolean>): DisplayToggle {
        isEmpty.forEach {
            if (!it) {
                return DisplayToggle.ENABLED
            }
        }
        return DisplayToggle.DISABLED
    }

    fun activeCoursesRefresh() {
        // Does nothing when no result has been produced yet or the result has no refresh action.
        _activeTeamCoursesResult.value?.refresh?.invoke()
    }

    fun completedCoursesRefresh() {
        _completedTeamCoursesResult.value?.refresh?.invoke()
    }

    fun handleTeamUpdate(
        roleWithTeam: AlertTypeWithTeam
    ) {
        _handleTeamUpdateEvent.value = OneShotValue(roleWithTeam)
    }

    fun setInitialTeamId(teamId: String) {
        // Later calls are ignored even with a different id, so any later change must go through
        // setSelectedTeamId or showTeamCourses.
        if (initialState) {
            savedStateHandle[SELECTED_TEAM_ID] = teamId
            initialState = false
        }
    }

    fun setSelectedTeamId(teamId: String) {
        savedStateHandle[SELECTED_TEAM_ID] = teamId
    }

    fun showTeamCourses(teamId: String): Boolean {
        // Returns false when the id is already selected, so callers can skip reloading. Otherwise
        // it saves the id, which re-queries both lists, passes the id to the repository and
        // returns true.
        return if (savedStateHandle.get<String?>(SELECTED_TEAM_ID) == teamId) {
            false // selected team remains the same
        } else {
            setSelectedTeamId(teamId)
            repository.setTeamId(teamId)
            true
        }
    }

    companion object {
        const val SELECTED_TEAM_ID = "selectedTeamId"
    }
}
