/*
 * Holds the inputs of a field reporting screen for teams and courses (search text, report type,
 * course-type filter and sort order) and turns them into paged lists. For each list, four inputs
 * feed a MediatorLiveData that rebuilds a FieldReportOptions through combineLatestData whenever
 * any one of them changes. That options stream then drives a repository paging query, cached in
 * viewModelScope. The filters and report type live in SavedStateHandle. The default sort order
 * follows the org's due-date feature flag. UI actions either set an input or post a OneShotValue
 * event for the screen to act on.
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
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportOptions
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.FieldReportType
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.TeamsSettingsState
import com.dalnotix.android.axis.learning.reporting.CourseDetails
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithHiddenCompletion
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithRole
import com.dalnotix.android.axis.learning.reporting.teamWithHiddenCompletion
import com.dalnotix.android.axis.learning.repository.FieldReportingRepository
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.FieldReportCourseDetails
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

/**
 * The SavedStateHandle restores the filter types and report type. The org features supply the
 * due-date flag that picks the default sort.
 */
class FieldReportingViewModel constructor(
    private val repository: FieldReportingRepository,
    private val state: SavedStateHandle,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModel() {
    /**
     * String keys for SavedStateHandle entries. The filter and report-type keys back the
     * getLiveData calls below.
     */
    companion object {
        const val FIELD_REPORT_COURSE_SORT_OPTION = "fieldReportCourseSortOption"
        const val FIELD_REPORT_TEAM_SORT_OPTION = "fieldReportTeamSortOption"
        const val FIELD_REPORT_COURSE_FILTER_TYPE = "fieldReportCourseFilterType"
        const val FIELD_REPORT_TEAM_FILTER_TYPE = "fieldReportTeamFilterType"
        const val FIELD_REPORT_TYPE = "fieldReportType"
    }

    /**
     * Search text starts empty and is not kept in saved state. The setters below store it trimmed.
     */
    val fieldReportCourseQuery = MutableLiveData("")
    val fieldReportTeamQuery = MutableLiveData("")

    /**
     * Backed by saved state, so a chosen filter survives process recreation. It falls back to
     * ActiveCourses when nothing is saved.
     */
    val fieldReportTeamFilterType =
        state.getLiveData(
            FIELD_REPORT_TEAM_FILTER_TYPE,
            FieldReportCourseTypeFilter.ActiveCourses,
        )
    val fieldReportCourseFilterType =
        state.getLiveData(
            FIELD_REPORT_COURSE_FILTER_TYPE,
            FieldReportCourseTypeFilter.ActiveCourses,
        )

    /**
     * These start with no value. Each emission of dueDatesEnabled sets them, and the user's choice
     * sets them through the on*SortOptionSelected methods.
     */
    val fieldReportTeamSortOption = MediatorLiveData<FieldReportSortOption>()
    val fieldReportCourseSortOption = MediatorLiveData<FieldReportSortOption>()
    /**
     * Holds FieldReportType.type strings rather than enum values. It defaults to the TEAMS type,
     * so combineLatestData always has a type to read.
     */
    val fieldReportType = state.getLiveData(FIELD_REPORT_TYPE, FieldReportType.TEAMS.type)

    /**
     * Each mediator emits a fresh FieldReportOptions whenever any of its four inputs changes.
     * These are the sole sources of the paging streams below.
     */
    val fieldReportingTeamQueryData = MediatorLiveData<FieldReportOptions>()
    val fieldReportingCoursesQueryData = MediatorLiveData<FieldReportOptions>()

    // Visual Refresh State

    private val _fieldReportTeamsIsRefreshing = MutableStateFlow(false)

    /**
     * Exposes the MutableStateFlow itself, so code outside the class can both set and observe the
     * refresh flag.
     */
    val fieldReportTeamsIsRefreshing = _fieldReportTeamsIsRefreshing

    private val _fieldReportCoursesIsRefreshing = MutableStateFlow(false)

    val fieldReportCoursesIsRefreshing = _fieldReportCoursesIsRefreshing

    private val _fieldReportSortExpanded =
        MutableLiveData<Boolean>(false)

    /**
     * Exposes the backing MutableLiveData, so the screen can write the menu state directly as well
     * as through onSortMenuStateUpdate.
     */
    val fieldReportSortExpanded: MutableLiveData<Boolean> = _fieldReportSortExpanded

    private val _fieldReportFilterExpanded =
        MutableLiveData<Boolean>(false)

    val fieldReportFilterExpanded: MutableLiveData<Boolean> = _fieldReportFilterExpanded

    // Events

    private val _handleTeamSortSettingsEvent =
        MutableLiveData<OneShotValue<Unit>>()
    /**
     * Set by showTeamSortSettings. Each event wraps a new OneShotValue.
     */
    val handleTeamSortSettingsEvent: LiveData<OneShotValue<Unit>>
            = _handleTeamSortSettingsEvent

    private val _handleCourseSortSettingsEvent =
        MutableLiveData<OneShotValue<Unit>>()
    val handleCourseSortSettingsEvent: LiveData<OneShotValue<Unit>>
            = _handleCourseSortSettingsEvent

    private val _handleTeamStateFilterEvent =
        MutableLiveData<OneShotValue<Unit>>()
    val handleTeamStateFilterEvent: LiveData<OneShotValue<Unit>>
            = _handleTeamStateFilterEvent

    private val _handleCourseStateFilterEvent =
        MutableLiveData<OneShotValue<Unit>>()
    val handleCourseStateFilterEvent: LiveData<OneShotValue<Unit>>
            = _handleCourseStateFilterEvent

    private val _handleTeamSearchEvent =
        MutableLiveData<OneShotValue<Unit>>()
    val handleTeamSearchEvent: LiveData<OneShotValue<Unit>>
            = _handleTeamSearchEvent

    private val _handleCourseSearchEvent =
        MutableLiveData<OneShotValue<Unit>>()
    val handleCourseSearchEvent: LiveData<OneShotValue<Unit>>
            = _handleCourseSearchEvent

    private val _handleCourseSelectedEvent =
        MutableLiveData<OneShotValue<FieldReportCourseDetails>>()
    /**
     * Carries the tapped course unchanged from onCourseSelected.
     */
    val handleCourseSelectedEvent:LiveData<OneShotValue<FieldReportCourseDetails>>
            = _handleCourseSelectedEvent

    private val _handleTeamSelectedEvent =
        MutableLiveData<OneShotValue<FieldReportTeamDetailsWithRole>>()
    /**
     * Carries the tapped team together with the role that onTeamSelected resolves.
     */
    val handleTeamSelectedEvent:LiveData<OneShotValue<FieldReportTeamDetailsWithRole>>
            = _handleTeamSelectedEvent

    private val _handleTeamDueDateClickEvent =
        MutableLiveData<OneShotValue<TeamDetails>>()
    val handleTeamDueDateClickEvent:LiveData<OneShotValue<TeamDetails>>
            = _handleTeamDueDateClickEvent

    private val _handleCourseDueDateClickEvent =
        MutableLiveData<OneShotValue<CourseDetails>>()
    val handleCourseDueDateClickEvent:LiveData<OneShotValue<CourseDetails>>
            = _handleCourseDueDateClickEvent

    private val _settingState =
        MutableLiveData<TeamsSettingsState?>()
    /**
     * Records which settings sheet the show*Settings methods last asked for. It is null until one
     * of them runs.
     */
    internal val settingState:MutableLiveData<TeamsSettingsState?>
            = _settingState

    /**
     * True only when org features are present and report enableDueDate as on. Null features map to
     * false. No value exists until the source first emits.
     */
    val dueDatesEnabled:LiveData<Boolean?> = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("enableDueDate") == true
    }

    init {
        /**
         * Setup due dates sorting option based on the due dates feature flag.
         * */
        fieldReportTeamSortOption.addSource(
            dueDatesEnabled
        ){
            // Example: with the flag on, the team sort becomes ASCENDING_BY_DUE_DATES_STATUS; with
            // it off, ASCENDING_BY_COMPLETION. A later flag emission replaces whatever sort the
            // user picked.
            val canUseDueDate = it
            fieldReportTeamSortOption.value = when(canUseDueDate) {
                //Launched
                true -> FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
                //Disabled
                false -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                //Loading State
                null -> FieldReportSortOption.ASCENDING_BY_COMPLETION
            }
        }
        /**
         * Setup due dates sorting option based on the due dates feature flag.
         * */
        fieldReportCourseSortOption.addSource(
            dueDatesEnabled
        ){
            val canUseDueDate = it
            // Same mapping as the team sort. A flag change therefore resets both sort orders
            // together.
            fieldReportCourseSortOption.value = when(canUseDueDate) {
                //Launched
                true -> FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
                //Disabled
                false -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                //Loading State
                null -> FieldReportSortOption.ASCENDING_BY_COMPLETION
            }
        }
        // Each source recomputes the full options from the current values of all four inputs, not
        // just the one that fired. When first observed, every source that already holds a value
        // fires, so several equal options may arrive; flatMapLatest below keeps only the last
        // query.
        fieldReportingTeamQueryData.addSource(
            fieldReportTeamQuery,
        ) {
            fieldReportingTeamQueryData.value = combineLatestData(
                fieldReportTeamQuery,
                fieldReportType,
                fieldReportTeamFilterType,
                fieldReportTeamSortOption
            )
        }
        // The report type is shared with the courses mediator, so switching type rebuilds both
        // option streams.
        fieldReportingTeamQueryData.addSource(
            fieldReportType,
        ) {
            fieldReportingTeamQueryData.value = combineLatestData(
                fieldReportTeamQuery,
                fieldReportType,
                fieldReportTeamFilterType,
                fieldReportTeamSortOption
            )
        }
        fieldReportingTeamQueryData.addSource(
            fieldReportTeamFilterType,
        ) {
            fieldReportingTeamQueryData.value = combineLatestData(
                fieldReportTeamQuery,
                fieldReportType,
                fieldReportTeamFilterType,
                fieldReportTeamSortOption
            )
        }
        fieldReportingTeamQueryData.addSource(
            fieldReportTeamSortOption,
        ) {
            fieldReportingTeamQueryData.value = combineLatestData(
                fieldReportTeamQuery,
                fieldReportType,
                fieldReportTeamFilterType,
                fieldReportTeamSortOption
            )
        }
        // Mirrors the team wiring but uses the course query, filter and sort. reportingCourses
        // pages from this mediator.
        fieldReportingCoursesQueryData.addSource(
            fieldReportCourseQuery,
        ) {
            fieldReportingCoursesQueryData.value = combineLatestData(
                fieldReportCourseQuery,
                fieldReportType,
                fieldReportCourseFilterType,
                fieldReportCourseSortOption
            )
        }
        fieldReportingCoursesQueryData.addSource(
            fieldReportType,
        ) {
            fieldReportingCoursesQueryData.value = combineLatestData(
                fieldReportCourseQuery,
                fieldReportType,
                fieldReportCourseFilterType,
                fieldReportCourseSortOption
            )
        }
        fieldReportingCoursesQueryData.addSource(fieldReportCourseFilterType) {
            fieldReportingCoursesQueryData.value = combineLatestData(
                fieldReportCourseQuery,
                fieldReportType,
                fieldReportCourseFilterType,
                fieldReportCourseSortOption
            )
        }
        fieldReportingCoursesQueryData.addSource(
            fieldReportCourseSortOption,
        ) {
            fieldReportingCoursesQueryData.value = combineLatestData(
                fieldReportCourseQuery,
                fieldReportType,
                fieldReportCourseFilterType,
                fieldReportCourseSortOption
            )
        }
    }

    /**
     * Snapshots the current value of each LiveData rather than waiting for all of them. A missing
     * filter falls back to ActiveCourses, and a missing sort (e.g. before the flag arrives) falls
     * back to ASCENDING_BY_COMPLETION. The query may pass through as null.
     */
    private fun combineLatestData(
        fieldReportQueryData: LiveData<String>,
        fieldReportTypeData: LiveData<String>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>,
        fieldReportSortOption: LiveData<FieldReportSortOption>
    ): FieldReportOptions {
        val query = fieldReportQueryData.value
        // The `!!` below requires a report type value. The saved-state default on fieldReportType
        // supplies one.
        val fieldType = fieldReportTypeData.value
        val fieldReportFilterType =
            fieldReportFilterTypeData.value
                ?: FieldReportCourseTypeFilter.ActiveCourses
        val fieldReportSortOrder =
            fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_COMPLETION

        // Flattens the sort option into its column-name string and direction type string, which
        // FieldReportOptions carries as plain values.
        return fieldReportSortOrder.run {
            FieldReportOptions(
                query,
                fieldType!!,
                this.columnName.columnName,
                this.direction.type,
                fieldReportFilterType.type
            )
        }
    }

    /**
     * Stream of teams data that are part of reporting view.
     * */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportingTeams: Flow<PagingData<FieldReportTeamDetailsWithHiddenCompletion>> =
        fieldReportingTeamQueryData
            .asFlow()
            .flatMapLatest { options ->
                repository.fieldReportTeams(options!!, REPORTING_PAGE_SIZE)
            }.map {
                // The team filter is read from the mediator's value when each item is mapped, not
                // from the options that fetched the page. After a filter change, earlier pages are
                // mapped with the new filter.
                it.map { team ->
                    val teamFilter = fieldReportingTeamQueryData.value?.courseTypeFilter
                    // The filter is null if the mediator has not emitted yet.
                    team.teamWithHiddenCompletion(teamFilter)
                }
            }
            .cachedIn(
                viewModelScope,
            )

    /**
     * Stream of courses data that are part of course reporting view.
     * */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportingCourses =
        fieldReportingCoursesQueryData.asFlow().flatMapLatest { options ->
            repository.fieldReportCourses(options!!, REPORTING_PAGE_SIZE)
        }.cachedIn(
            viewModelScope,
        )

    /**
     * Indexes FieldReportType.values() by declaration order. An index outside 0 until
     * values().size throws. Setting the type also writes saved state and refreshes both lists.
     */
    fun showReportWithType(index: Int) {
        fieldReportType.value =
            FieldReportType.values()[index].type
    }

    /**
     * Only posts the event; the query changes later through setTeamSearchQuery.
     */
    fun showTeamSearch() {
        _handleTeamSearchEvent.value = OneShotValue(Unit)
    }

    fun showCourseSearch() {
        _handleCourseSearchEvent.value = OneShotValue(Unit)
    }

    fun setTeamSearchQuery(searchQuery: String) {
        // Trimming makes "  abc " query as "abc". Whitespace-only input becomes "", which matches
        // the initial unfiltered query.
        fieldReportTeamQuery.value = searchQuery.trim()
    }

    fun setCourseSearchQuery(searchQuery: String) {
        fieldReportCourseQuery.value = searchQuery.trim()
    }

    fun onSortMenuStateUpdate(expanded: Boolean) {
        // Writes the flag that the screen reads back to show or hide the sort menu.
        _fieldReportSortExpanded.value = expanded
    }

    fun onFilterMenuStateUpdate(expanded: Boolean) {
        _fieldReportFilterExpanded.value = expanded
    }

    fun showTeamSortSettings() {
        // Posts the event before recording the sheet kind. An observer of the event that reads
        // settingState still sees the previous kind.
        _handleTeamSortSettingsEvent.value = OneShotValue(Unit)
        _settingState.value = TeamsSettingsState.TeamsSort
    }

    fun showCourseSortSettings() {
        // Same sequence as showTeamSortSettings, recording CoursesSort.
        _handleCourseSortSettingsEvent.value = OneShotValue(Unit)
        _settingState.value = TeamsSettingsState.CoursesSort
    }

    fun showTeamFilterSettings() {
        // Same sequence, recording TeamsFilter.
        _handleTeamStateFilterEvent.value = OneShotValue(Unit)
        _settingState.value = TeamsSettingsState.TeamsFilter
    }

    fun showCourseFilterSettings() {
        // Same sequence, recording CoursesFilter.
        _handleCourseStateFilterEvent.value = OneShotValue(Unit)
        _settingState.value = TeamsSettingsState.CoursesFilter
    }

    fun onTeamSelected(
        selected: FieldReportTeamDetailsWithHiddenCompletion,
        role: String?
    )
    {
        // A null role falls back to Role.SUPERVISOR.role, so the event always carries a role.
        _handleTeamSelectedEvent.value =
            OneShotValue(
                FieldReportTeamDetailsWithRole(
                    role = role ?: Role.SUPERVISOR.role,
                    teamDetails = selected
                )
            )
    }

    fun onCourseSelected(
        selected: FieldReportCourseDetails,
    ) {
        _handleCourseSelectedEvent.value = OneShotValue(selected)
    }

    fun onTeamSortOptionSelected(selected: FieldReportSortOption) {
        // Feeds the team mediator, which requests a fresh paging query. The choice holds until
        // dueDatesEnabled emits again.
        fieldReportTeamSortOption.value = selected
    }

    fun onCourseSortOptionSelected(selected: FieldReportSortOption) {
        // Same as the team sort, feeding the courses mediator instead.
        fieldReportCourseSortOption.value = selected
    }

    fun onCourseFilterSelected(selected: FieldReportCourseTypeFilter) {
        // Writes through to saved state as well as rebuilding the course options.
        fieldReportCourseFilterType.value = selected
    }

    fun onTeamFilterSelected(selected: FieldReportCourseTypeFilter) {
        // Writes through to saved state. The team mapping in reportingTeams also reads this filter
        // back from the rebuilt options.
        fieldReportTeamFilterType.value = selected
    }

    fun onTeamsDueDateCardSelectedSelected(teamDetails: TeamDetails) {
        // Passes the team details through unchanged, unlike the course variant, which builds a
        // smaller value.
        _handleTeamDueDateClickEvent.value =
            OneShotValue(teamDetails)
    }

    /**
     * Set due date details for course card that's been tapped.
     * */
    fun onCoursesDueDateCardSelected(courseDetails: FieldReportCourseDetails) {
        // Copies only the course id and name into CourseDetails. That is all the due-date event
        // carries.
        _handleCourseDueDateClickEvent.value =
            OneShotValue(
                CourseDetails(
                    authoredCourseId = courseDetails.authoredCourseId,
                    courseName = courseDetails.courseName
                )
            )
    }
}
