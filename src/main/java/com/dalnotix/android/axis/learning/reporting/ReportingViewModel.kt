/*
 * Backs a team reporting screen that switches between a members report and a courses report,
 * keeping a separate sort, filter, search text and FAB state for each. For each report, the sort
 * and filter LiveData feed a MediatorLiveData that rebuilds a FieldReportQuery. That query is
 * turned into a Flow and mapped with flatMapLatest to the repository's paged data, which is cached
 * in viewModelScope. Search and refresh write the query mediators directly, bypassing the sort and
 * filter combination. UI actions are passed on as OneShotValue events, and team details are loaded
 * by a callback at construction and by a coroutine on refresh.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.TeamDetailsReportType
import com.dalnotix.android.axis.learning.TeamDetailsSettingsState
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.FieldReportQuery
import com.dalnotix.api.FieldReportTeamCourseDetails
import com.dalnotix.api.Team
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class ReportingViewModel(
    val repository: ReportingRepository,
    private val state: SavedStateHandle,
    val teamId: String,
    private val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel() {

    /**
     * Keys for values kept in the SavedStateHandle, so the selected tab and both filters are
     * restored after process recreation; the sort options have no key and are rebuilt from
     * dueDatesEnabled instead.
     */
    companion object {
        private const val TEAM_MEMBERS_QUERY = "membersQuery"
        private const val TEAM_DETAILS_TOGGLE_SELECTED_INDEX = "toggleSelectedIndex"
        private const val FIELD_REPORT_TEAM_DETAILS_FILTER_TYPE = "fieldReportTeamDetailsFilterType"
        private const val FIELD_REPORT_TEAM_DETAILS_COURSE_FILTER_TYPE =
            "fieldReportTeamDetailsCourseFilterType"

        /** Page size used when loading paged reporting data */
        const val REPORTING_PAGE_SIZE = 30
    }

    /**
     * Backed by saved state, so it starts as MEMBERS only when nothing was saved.
     */
    val selectedReportType = state.getLiveData(
        TEAM_DETAILS_TOGGLE_SELECTED_INDEX, TeamDetailsReportType.MEMBERS
    )

    /**
     * Each tab keeps its own FAB state, so switching tabs restores that tab's last value.
     */
    val membersFabExtended = MutableLiveData(true)
    val coursesFabExtended = MutableLiveData(true)

    // Follows the fab extended state of the currently selected report type
    val fabExtended = MediatorLiveData<Boolean>().apply {
        // On a tab switch, re-emit the stored state of the newly selected tab.
        addSource(selectedReportType) {
            value = when (selectedReportType.value) {
                TeamDetailsReportType.MEMBERS -> membersFabExtended.value
                else -> coursesFabExtended.value
            }
        }
        // A member FAB change is forwarded only while MEMBERS is selected; otherwise the course
        // value is re-emitted. For example, if COURSES is selected with the course FAB false,
        // setting the member FAB to true still emits false.
        addSource(membersFabExtended) {
            value = when (selectedReportType.value) {
                TeamDetailsReportType.MEMBERS -> it
                else -> coursesFabExtended.value
            }
        }
        // The course FAB source mirrors the member one, so a course change shows only when the tab
        // is not MEMBERS.
        addSource(coursesFabExtended) {
            value = when (selectedReportType.value) {
                TeamDetailsReportType.MEMBERS -> membersFabExtended.value
                else -> it
            }
        }
    }

    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    /**
     * Filled by refreshTeamCardData or updateTeamData; getSelectedTeamDetails only patches a value
     * that already exists.
     */
    private val _teamData = MutableLiveData<FieldReportTeamDetailsWithHiddenCompletion>()
    val teamData: MutableLiveData<FieldReportTeamDetailsWithHiddenCompletion> = _teamData

    private val _handleMembersSelectedEvent = MutableLiveData<OneShotValue<LearnerReportData>>()
    val handleMembersSelectedEvent: LiveData<OneShotValue<LearnerReportData>> =
        _handleMembersSelectedEvent

    private val _handlePastDueMembersSelectedEvent =
        MutableLiveData<OneShotValue<LearnerReportData>>()
    val handlePastDueMembersSelectedEvent: LiveData<OneShotValue<LearnerReportData>> =
        _handlePastDueMembersSelectedEvent

    /**
     * Exposed as the same mutable flow, so observers can both read and set the refresh flag.
     */
    private val _membersIsRefreshing = MutableStateFlow(false)
    val membersIsRefreshing = _membersIsRefreshing

    /**
     * A null feature set counts as disabled, so this emits false rather than null.
     */
    val dueDatesEnabled = orgFeaturesLiveData.map { it != null && it.isFeatureEnabled("enableDueDate") }

    private val _coursesIsRefreshing = MutableStateFlow(false)
    val coursesIsRefreshing = _coursesIsRefreshing

    /**
     * Any type other than COURSES, including MEMBERS, shows the member sort, so the dropdown
     * follows the selected tab.
     */
    val sortOption = selectedReportType.switchMap {
        when (it) {
            TeamDetailsReportType.COURSES -> fieldReportTeamDetailsCourseSortOption
            else -> fieldReportTeamDetailsMemberSortOption
        }
    }

    /**
     * Same tab-based selection as sortOption, applied to the filter LiveData.
     */
    val filterOption = selectedReportType.switchMap {
        when (it) {
            TeamDetailsReportType.COURSES -> fieldReportTeamDetailsCourseFilterType
            else -> fieldReportTeamDetailsMemberFilterType
        }
    }

    /**
     * Seeded in init from dueDatesEnabled; any later emission from that source overwrites a sort
     * the user has picked.
     */
    val fieldReportTeamDetailsMemberSortOption: MediatorLiveData<FieldReportSortOption> =
        MediatorLiveData()

    /**
     * Restored from saved state, or ActiveCourses when nothing was saved.
     */
    val fieldReportTeamDetailsMemberFilterType = state.getLiveData(
        FIELD_REPORT_TEAM_DETAILS_FILTER_TYPE, FieldReportCourseTypeFilter.ActiveCourses
    )

    val fieldReportTeamDetailsCourseSortOption: MediatorLiveData<FieldReportSortOption> =
        MediatorLiveData()

    val fieldReportTeamDetailsCourseFilterType = state.getLiveData(
        FIELD_REPORT_TEAM_DETAILS_COURSE_FILTER_TYPE, FieldReportCourseTypeFilter.ActiveCourses
    )

    /**
     * Records which settings panel (member or course, sort or filter) the show functions last
     * opened.
     */
    private val _settingState = MutableLiveData<TeamDetailsSettingsState>()
    val settingState: MutableLiveData<TeamDetailsSettingsState> = _settingState

    private val _fieldReportSortExpanded = MutableLiveData(false)
    val fieldReportSortExpanded: MutableLiveData<Boolean> = _fieldReportSortExpanded

    private val _fieldReportFilterExpanded = MutableLiveData(false)
    val fieldReportFilterExpanded: MutableLiveData<Boolean> = _fieldReportFilterExpanded

    private val _handleTeamSortSettingsEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleTeamSortSettingsEvent: LiveData<OneShotValue<Unit>> = _handleTeamSortSettingsEvent

    private val _handleTeamStateFilterEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleTeamStateFilterEvent: LiveData<OneShotValue<Unit>> = _handleTeamStateFilterEvent

    private val _selectedTeam = MutableLiveData<Team>()
    val selectedTeam: MutableLiveData<Team> = _selectedTeam

    private val _handleCourseSelectedEvent = MutableLiveData<OneShotValue<FieldReportTeamCourseDetails>>()
    val handleCourseSelectedEvent: LiveData<OneShotValue<FieldReportTeamCourseDetails>> = _handleCourseSelectedEvent

    private val _handlePastDueCourseSelectedEvent = MutableLiveData<OneShotValue<FieldReportTeamCourseDetails>>()
    val handlePastDueCourseSelectedEvent: LiveData<OneShotValue<FieldReportTeamCourseDetails>> = _handlePastDueCourseSelectedEvent

    /**
     * Set by both the normal and the past-due member handlers, so it holds the last learner tapped
     * from either list.
     */
    val selectedLearner = MutableLiveData<LearnerReportData>()

    /**
     * Holds the trimmed text last passed to the matching set…SearchQuery function.
     */
    val membersSearchQuery = MutableLiveData("")
    val coursesSearchQuery = MutableLiveData("")

    /**
     * Inputs to the paged flows; each new value here restarts the matching load.
     */
    private val teamMembersQueryData = MediatorLiveData<FieldReportQuery>()
    private val teamCoursesQueryData = MediatorLiveData<FieldReportQuery>()

    /**
     * Property initializers and this block run in source order, so the query mediators are wired
     * up before the paged flows below are built from them.
     */
    init {
        getSelectedTeamDetails()
        // Due dates enabled gives a due-date-status sort; false or null both fall back to
        // completion order.
        fieldReportTeamDetailsMemberSortOption.addSource(dueDatesEnabled) {
            fieldReportTeamDetailsMemberSortOption.value = when {
                it == true -> FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
                it == false -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                else -> FieldReportSortOption.ASCENDING_BY_COMPLETION
            }
        }
        fieldReportTeamDetailsCourseSortOption.addSource(dueDatesEnabled) {
            fieldReportTeamDetailsCourseSortOption.value = when {
                it == true -> FieldReportSortOption.ASCENDING_BY_DUE_DATES_STATUS
                it == false -> FieldReportSortOption.ASCENDING_BY_COMPLETION
                else -> FieldReportSortOption.ASCENDING_BY_COMPLETION
            }
        }
        // A change to either sort or filter rebuilds the whole query from both current values; the
        // rebuilt query sets no search text, so it replaces a query made by a search.
        teamMembersQueryData.addSource(fieldReportTeamDetailsMemberSortOption) {
            teamMembersQueryData.value = combineLatestData(
                fieldReportTeamDetailsMemberSortOption,
                fieldReportTeamDetailsMemberFilterType
            )
        }
        teamMembersQueryData.addSource(fieldReportTeamDetailsMemberFilterType) {
            teamMembersQueryData.value = combineLatestData(
                fieldReportTeamDetailsMemberSortOption,
                fieldReportTeamDetailsMemberFilterType
            )
        }
        // The courses query is wired the same way as the members query, from the course sort and
        // course filter.
        teamCoursesQueryData.addSource(fieldReportTeamDetailsCourseSortOption) {
            teamCoursesQueryData.value = combineLatestData(
                fieldReportTeamDetailsCourseSortOption,
                fieldReportTeamDetailsCourseFilterType
            )
        }
        teamCoursesQueryData.addSource(fieldReportTeamDetailsCourseFilterType) {
            teamCoursesQueryData.value = combineLatestData(
                fieldReportTeamDetailsCourseSortOption,
                fieldReportTeamDetailsCourseFilterType
            )
        }
    }

    /**
     * Reads the current values with defaults for null, then maps them onto the query fields. For
     * example, a null sort becomes ASCENDING_BY_COMPLETION, and its columnName.columnName and
     * direction.type become the query's sort and direction.
     */
    private fun combineLatestData(
        fieldReportSortOption: LiveData<FieldReportSortOption>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>,
    ): FieldReportQuery {
        val sortOption: FieldReportSortOption = fieldReportSortOption.value
            ?: FieldReportSortOption.ASCENDING_BY_COMPLETION
        val fieldReportFilterType: FieldReportCourseTypeFilter =
            fieldReportFilterTypeData.value
                ?: FieldReportCourseTypeFilter.ActiveCourses

        return FieldReportQuery(
            sort = sortOption.columnName.columnName,
            direction = sortOption.direction.type,
            courseTypeFilter = fieldReportFilterType.type
        )
    }

    /**
     * asFlow observes the mediator only while collected, and the mediator pulls its sources only
     * while active, so queries are built once the UI collects. flatMapLatest drops the previous
     * paged stream when a new query arrives.
     */
    @ExperimentalCoroutinesApi
    val reportingTeamCourses = teamCoursesQueryData.asFlow().flatMapLatest {
        repository.fieldReportTeamCoursesData(teamId, it, REPORTING_PAGE_SIZE)
    }.cachedIn(viewModelScope)

    @ExperimentalCoroutinesApi
    val reportingTeamMembers = teamMembersQueryData.asFlow().flatMapLatest {
        repository.fieldReportTeamMembersData(teamId, it, REPORTING_PAGE_SIZE)
    }.cachedIn(viewModelScope)

    /**
     * Runs at construction. Errors go to the callback's default onError; a success publishes the
     * team and patches the card data.
     */
    fun getSelectedTeamDetails() {
        this.repository.getTeamDetails(
            teamId,
            object : ResultCallback<Team> {
                override fun onError(message: String) {
                    super.onError(message)
                }

                override fun onSuccess(obj: Team) {
                    _selectedTeam.value = obj
                    // If no card data has been loaded yet, nothing is patched; a null
                    // activeMembers keeps the previous member count.
                    _teamData.value?.run {
                        _teamData.value = copy(
                            teamId = obj.teamId,
                            teamName = obj.name,
                            memberCount = obj.activeMembers ?: memberCount
                        )
                    }
                }
            })
    }

    fun onCourseSelected(course: FieldReportTeamCourseDetails) {
        _handleCourseSelectedEvent.value = OneShotValue(course)
    }

    /**
     * The filter goes to whichever tab is selected; a null selection is ignored.
     */
    fun onFieldReportCourseFilterSelectedForTeams(selected: FieldReportCourseTypeFilter) {
        when (selectedReportType.value) {
            TeamDetailsReportType.MEMBERS -> fieldReportTeamDetailsMemberFilterType.value = selected
            TeamDetailsReportType.COURSES -> fieldReportTeamDetailsCourseFilterType.value = selected
            else -> {}
        }
    }

    /**
     * Sort selection is routed to a tab in the same way, and the change flows through the query
     * mediator to the paged data.
     */
    fun onFieldReportTeamSortOptionSelected(selected: FieldReportSortOption) {
        when (selectedReportType.value) {
            TeamDetailsReportType.MEMBERS -> fieldReportTeamDetailsMemberSortOption.value = selected
            TeamDetailsReportType.COURSES -> fieldReportTeamDetailsCourseSortOption.value = selected
            else -> {}
        }
    }

    /**
     * Publishes the navigation event and remembers the learner for later screens.
     */
    fun onMemberSelected(memberData: LearnerReportData) {
        _handleMembersSelectedEvent.value = OneShotValue(memberData)
        selectedLearner.value = memberData
    }

    fun onPastDueCourseSelected(course: FieldReportTeamCourseDetails) {
        _handlePastDueCourseSelectedEvent.value = OneShotValue(course)
    }

    fun onPastDueMemberSelected(memberData: LearnerReportData) {
        _handlePastDueMembersSelectedEvent.value = OneShotValue(memberData)
        selectedLearner.value = memberData
    }

    fun onTeamFilterMenuStateUpdate(expanded: Boolean) {
        _fieldReportFilterExpanded.value = expanded
    }

    private val _handleTeamDueCardSelectedEvent = MutableLiveData<OneShotValue<TeamDetails>>()
    val handleTeamDueCardSelectedEvent: LiveData<OneShotValue<TeamDetails>> =
        _handleTeamDueCardSelectedEvent

    fun onTeamPastDueCardClicked(teamDetails: TeamDetails) {
        _handleTeamDueCardSelectedEvent.value = OneShotValue(teamDetails)
    }

    fun onTeamSortMenuStateUpdate(expanded: Boolean) {
        _fieldReportSortExpanded.value = expanded
    }

    /**
     * The course counterpart of refreshMembers, re-setting the current course query or a default
     * one.
     */
    fun refreshCourses() {
        updateCoursesQueryState(teamCoursesQueryData.value ?: FieldReportQuery())
    }

    /**
     * LiveData emits even when the new value equals the old one, so setting the query again
     * restarts the paged load. The query is the current members query, or a default
     * FieldReportQuery when none is set yet.
     */
    fun refreshMembers() {
        updateMembersQueryState(teamMembersQueryData.value ?: FieldReportQuery())
    }

    fun refreshTeamCardData() {
        // A null result leaves the existing card data unchanged.
        viewModelScope.launch {
            val details = repository.getFieldReportTeamDetails(teamId, 1)
            details?.let { _teamData.value = it }
        }
    }

    fun setCoursesSearchQuery(searchQuery: String) {
        // Both the stored text and the query use trimmed input; for example, "  abc " becomes
        // "abc".
        coursesSearchQuery.value = searchQuery.trim()
        // The new query carries only the search text, with other fields at their FieldReportQuery
        // defaults, so the chosen sort and filter are not sent with it.
        updateCoursesQueryState(FieldReportQuery(q = searchQuery.trim()))
    }

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    fun setMembersSearchQuery(searchQuery: String) {
        membersSearchQuery.value = searchQuery.trim()
        // Same as the course search: the trimmed text goes to a fresh query that replaces the
        // current members query.
        updateMembersQueryState(FieldReportQuery(q = searchQuery.trim()))
    }

    fun showTeamSortSettings() {
        // The event fires whatever the tab, but the panel state changes only for MEMBERS or
        // COURSES.
        _handleTeamSortSettingsEvent.value = OneShotValue(Unit)
        when (selectedReportType.value) {
            TeamDetailsReportType.MEMBERS -> _settingState.value =
                TeamDetailsSettingsState.MemberSort
            TeamDetailsReportType.COURSES -> _settingState.value =
                TeamDetailsSettingsState.CourseSort
            else -> { }
        }
    }

    fun showTeamsCourseFilterSettings() {
        // Same as showTeamSortSettings, but opens the filter panel.
        _handleTeamStateFilterEvent.value = OneShotValue(Unit)
        when (selectedReportType.value) {
            TeamDetailsReportType.MEMBERS ->
                _settingState.value = TeamDetailsSettingsState.MemberFilter
            TeamDetailsReportType.COURSES ->
                _settingState.value = TeamDetailsSettingsState.CourseFilter
            else -> { }
        }
    }

    /**
     * Calling with no argument resets the course query to defaults, which restarts the paged
     * course load.
     */
    fun updateCoursesQueryState(queryData: FieldReportQuery = FieldReportQuery()) {
        teamCoursesQueryData.value = queryData
    }

    fun updateMembersQueryState(queryData: FieldReportQuery = FieldReportQuery()) {
        teamMembersQueryData.value = queryData
    }

    /**
     * Replaces the card data as a whole, with no merge with the current value.
     */
    fun updateTeamData(fieldReportTeamDetails: FieldReportTeamDetailsWithHiddenCompletion) {
        _teamData.value = fieldReportTeamDetails
    }
}
