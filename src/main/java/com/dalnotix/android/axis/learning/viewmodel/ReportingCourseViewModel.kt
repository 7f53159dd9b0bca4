/*
 * Drives a paged list of teams for one authored course, filtered by a trimmed search query and a
 * sort option. The search query and the sort option feed a mediator that rebuilds one
 * FieldReportOptions whenever either changes. That mediator is turned into a flow, and each new
 * value switches to a fresh repository paging stream that is cached in viewModelScope. The
 * starting sort option comes from the org's due-date feature, and user choices or refreshCourses
 * overwrite it later. UI actions such as search, sort settings and team selection are exposed as
 * event LiveData wrapping OneShotValue.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.dalnotix.android.axis.learning.FieldReportOptions
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.repository.ReportingCourseRepository
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.TeamsFromAuthoredCourseRequest
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * authoredCourseId scopes every repository query, and the saved state is read only in
 * refreshCourses.
 */
class ReportingCourseViewModel(
    private val repository: ReportingCourseRepository,
    private val authoredCourseId: String,
    private val state: SavedStateHandle,
    private val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel(), CourseTeamsFieldReportingInterface {


    /**
     * Starts as true and changes only through setInternetConnection.
     */
    private val _internetConnection = MutableLiveData(true)
    val internetConnection : LiveData<Boolean> = _internetConnection

    private val _coursesIsRefreshing = MutableStateFlow(false)
    /**
     * Exposes the mutable flow itself, so callers can write it; nothing in this class sets it.
     */
    val coursesIsRefreshing: MutableStateFlow<Boolean>
        get() = _coursesIsRefreshing

    /**
     * Starts empty, so the first combined options carry an empty query until setTeamSearchQuery
     * runs.
     */
    val fieldReportCourseQuery = MutableLiveData("")


    /**
     * Has no value until dueDatesEnabled emits, a sort is selected or refreshCourses runs.
     */
    val fieldReportCoursesTeamSortOption = MediatorLiveData<FieldReportSortOption?>()

    val fieldReportingCoursesTeamsQueryData = MediatorLiveData<FieldReportOptions?>()


    // tracks whether the team sort menu is expanded
    private val _fieldReportSortExpanded = MutableLiveData<Boolean>()
    val fieldReportSortExpanded: LiveData<Boolean>
        get() = _fieldReportSortExpanded

    // LiveData to trigger UI to show team sort settings
    private val _handleSortSettingsEvent = MutableLiveData<OneShotValue<Unit?>>()
    val handleSortSettingsEvent: LiveData<OneShotValue<Unit?>>
        get() = _handleSortSettingsEvent

    // LiveData to trigger UI to show team search
    private val _handleSearchEvent = MutableLiveData<OneShotValue<Unit?>>()
    val handleSearchEvent: LiveData<OneShotValue<Unit?>>
        get() = _handleSearchEvent

    // LiveData to trigger UI to show update team progress
    private val _handleTeamSelectedEvent =
        MutableLiveData<OneShotValue<TeamsFromAuthoredCourseRequest>>()
    val handleTeamSelectedEvent: LiveData<OneShotValue<TeamsFromAuthoredCourseRequest>>
        get() = _handleTeamSelectedEvent

    // LiveData to trigger UI to show post due if course is for due and feature true
    private val _handlePostDueSelectedEvent =
        MutableLiveData<OneShotValue<TeamDetails>>()
    val handlePostDueSelectedEvent: LiveData<OneShotValue<TeamDetails>>
        get() = _handlePostDueSelectedEvent

    /**
     * False when the org features are null, so a missing feature set behaves like the feature
     * being off.
     */
    val dueDatesEnabled = orgFeaturesLiveData.map { orgFeatures ->

        orgFeatures != null && orgFeatures.isFeatureEnabled("enableDueDate")
    }

    init {
        // Every emission of dueDatesEnabled resets the sort, replacing any option the user chose
        // earlier.
        fieldReportCoursesTeamSortOption.apply {
            //add due dates to sort setting
            addSource(dueDatesEnabled) { enabled ->
                value = when (enabled) {
                    true -> FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
                    false -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                    else -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                }
            }
        }
    }

    init {
        // Both sources rebuild the options from the current values of both, so whichever source
        // changes, the result is the same. For example, with query "" and no sort yet, the options
        // are "" with the completion column and ascending direction.
        fieldReportingCoursesTeamsQueryData.apply {
            addSource(fieldReportCourseQuery) { query ->
                value =
                    combineLatestData(fieldReportCourseQuery, fieldReportCoursesTeamSortOption)
            }
            addSource(fieldReportCoursesTeamSortOption) { sortOption ->
                value =
                    combineLatestData(fieldReportCourseQuery, fieldReportCoursesTeamSortOption)
            }
        }
    }

    // utility function to combine field report query data to publish in single liveData object
    private fun combineLatestData(
        fieldReportQueryData: LiveData<String?>,
        fieldReportSortOption: LiveData<FieldReportSortOption?>
    ): FieldReportOptions {

        // A missing sort option becomes ascending by completion, so the column and direction are
        // never null.
        return FieldReportOptions(
            fieldReportQueryData.value,
            sort = (fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_COMPLETION).columnName.columnName,
            direction = (fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_COMPLETION).direction.type
        )
    }


    /**
     * flatMapLatest cancels the previous paging stream whenever the options change. cachedIn keeps
     * the loaded pages alive for as long as viewModelScope is active.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportingCourseTeams =
        fieldReportingCoursesTeamsQueryData.asFlow()
            .flatMapLatest { options ->
                repository.fieldReportTeamsForCourse(
                    authoredCourseId,
                    options!!,
                    REPORTING_PAGE_SIZE
                )
            }.cachedIn(viewModelScope)


    // FieldReporting interface

    override fun onFieldReportTeamSortOptionSelected(selected: FieldReportSortOption) {
        fieldReportCoursesTeamSortOption.value = selected
    }

    fun onPostDueSelected(team: TeamDetails) {
        _handlePostDueSelectedEvent.value = OneShotValue(team)
    }

    fun onTeamSelected(team: TeamsFromAuthoredCourseRequest) {
        _handleTeamSelectedEvent.value = OneShotValue(team)
    }

    override fun onTeamSortMenuStateUpdate(expanded: Boolean) {

        _fieldReportSortExpanded.value = expanded
    }

    /**
     * If a sort is already set, it is reassigned unchanged. LiveData still dispatches the value,
     * so the options are rebuilt and the teams are fetched again.
     */
    fun refreshCourses() {
        // keep the current sort option, else restore the saved one, or fall back to sorting by completion

        fieldReportCoursesTeamSortOption.value = fieldReportCoursesTeamSortOption.value ?: state.get(FIELD_REPORT_COURSE_TEAM_SORT_OPTION) ?: FieldReportSortOption.ASCENDING_BY_COMPLETION
    }

    fun setInternetConnection(isNetwork: Boolean) {
        _internetConnection.value = isNetwork
    }

    fun setTeamSearchQuery(searchQuery: String) {
        // Trimming makes "  north " and "north" produce the same query.
        fieldReportCourseQuery.value = searchQuery.trim()
    }

    override fun showTeamSearch() {
        _handleSearchEvent.value = OneShotValue(Unit)
    }

    override fun showTeamSortSettings() {

        _handleSortSettingsEvent.value = OneShotValue(Unit)
    }

    companion object {
        /**
         * Key under which refreshCourses looks up a sort option in the SavedStateHandle.
         */
        const val FIELD_REPORT_COURSE_TEAM_SORT_OPTION = "fieldReportCourseTeamSortOption"
    }
}
