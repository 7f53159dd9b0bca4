/*
 * Backs a screen that lists the due-date rows for one course within one team, as a paged list
 * driven by a saved sort option and filter. sortOption and filterType are stored in the
 * SavedStateHandle. A change to either one rebuilds the query options in teamDueCoursesQueryData.
 * pastDueAssignedTeamCourse then collects the repository's paged flow for the latest options.
 * Deleting an assignment or marking a course complete calls the repository, and on success
 * re-posts a query value so the list reloads. The remaining LiveData fields carry menu state and
 * one-shot events to the observing UI.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn

import com.dalnotix.android.axis.learning.FieldReportAssignedCourseOptions
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.s9object.Account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * These keys store the chosen sort and filter in the SavedStateHandle, so the values are restored
 * with the saved state.
 */
private const val COURSE_SORT_OPTION = "teamsDueDatesForCourseSortOption"
private const val COURSE_FILTER_OPTION = "teamsDueDatesForCourseFilterOption"

class DueDatesForTeamCourseViewModel(
    private val repository: ReportingAssignedCourseRepository,
    private val teamDetails: TeamDetails,
    private val courseDetails: CourseDetails,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Set only through setCurrentAccount and read only by markCompleteCourse to fill the trainer
     * sign-off fields.
     */
    private var currentAccount: Account? = null

    /**
     * Falls back to ascending by due date when nothing is saved under the key, so the value is
     * normally non-null, which the `!!` reads below rely on.
     */
    val sortOption: MutableLiveData<FieldReportSortOption> =
        state.getLiveData(
            COURSE_SORT_OPTION,
            FieldReportSortOption.ASCENDING_BY_DUE_DATES
        )

    val filterType: MutableLiveData<FieldReportCourseTypeFilter> =
        state.getLiveData(
            COURSE_FILTER_OPTION, FieldReportCourseTypeFilter.AllPastDue
        )

    private val _internetConnection: MutableLiveData<Boolean> = MutableLiveData(true)
    val internetConnection: LiveData<Boolean>
        get() = _internetConnection

    /**
     * A null feature set maps to false.
     */
    val isManagerActionReasonEnabled: LiveData<Boolean> =
        orgFeaturesLiveData.map {
            it?.isFeatureEnabled("enableAssignmentReasons") ?: false
        }

    private val _sortExpanded = MutableLiveData<Boolean>()
    val sortExpanded: MutableLiveData<Boolean>
        get() = _sortExpanded

    private val _filterExpanded = MutableLiveData<Boolean>()
    val filterExpanded: MutableLiveData<Boolean>
        get() = _filterExpanded

    private val _learnerMoreOptionsExpanded = MutableLiveData<AssignmentCardData?>()
    val learnerMoreOptionsExpanded: MutableLiveData<AssignmentCardData?>
        get() = _learnerMoreOptionsExpanded

    private val _moreSelection = MutableLiveData<AssignmentCardData>()
    val moreSelection: LiveData<AssignmentCardData>
        get() = _moreSelection

    /**
     * Posted by deleteOptionSelected, with each selection wrapped in a new OneShotValue.
     */
    val courseDetailsDeleteLearner = MutableLiveData<OneShotValue<AssignmentCardData>>()

    val courseName get() = courseDetails.courseName

    val teamName get() = teamDetails.teamName

    private val _teamDueCoursesIsRefreshing = MutableStateFlow(false)

    val teamDueCoursesIsRefreshing: StateFlow<Boolean> = _teamDueCoursesIsRefreshing

    /**
     * Either source rebuilds the whole options object from both current values, so changing the
     * sort keeps the filter and vice versa. LiveData dispatches even when the same value is set
     * again, so re-setting the sort also produces a new query.
     */
    private val teamDueCoursesQueryData = MediatorLiveData<FieldReportAssignedCourseOptions>().apply {
        addSource(sortOption) {
            value = combineLatestData(sortOption, filterType)
        }

        addSource(filterType) {
            value = combineLatestData(sortOption, filterType)
        }
    }

    /**
     * flatMapLatest drops the previous paging flow whenever new options arrive, and cachedIn keeps
     * the loaded pages in viewModelScope across re-collection.
     */
    val pastDueAssignedTeamCourse = teamDueCoursesQueryData.asFlow()
        .flatMapLatest {
            repository.fieldReportMembersForDueCourse(it, ReportingViewModel.REPORTING_PAGE_SIZE)
        }
        .cachedIn(viewModelScope)

    /**
     * For example, with nothing saved, the options hold this team's id and the course's
     * authoredCourseId. They also take ASCENDING_BY_DUE_DATES's column name and direction type and
     * AllPastDue's type. The fallbacks apply only when a LiveData value is null.
     */
    private fun combineLatestData(
        fieldReportSortOption: LiveData<FieldReportSortOption>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>
    ): FieldReportAssignedCourseOptions {
        val fieldReportSortOptionValue =
            fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_DUE_DATES
        val filterType =
            fieldReportFilterTypeData.value ?: FieldReportCourseTypeFilter.AllPastDue
        return FieldReportAssignedCourseOptions(
            teamId = teamDetails.teamId,
            authoredCourseId = courseDetails.authoredCourseId,
            sort = fieldReportSortOptionValue.columnName.columnName,
            direction = fieldReportSortOptionValue.direction.type,
            filter = filterType.type
        )
    }

    /**
     * Only onSuccess is overridden here. It re-sets the current sort option, which flows through
     * the mediator and reloads the list without the deleted row.
     */
    fun deleteCourseAssignment(assignedCourseId: String) {
        repository.deleteTeamAssignedCourse(
            assignedCourseId, teamDetails.teamId, object : ResultCallback<String?> {
                override fun onSuccess(result: String?) {
                    sortOptionSelected(sortOption.value!!)
                }
            }
        )
    }

    fun deleteOptionSelected(assignmentCardData: AssignmentCardData) {
        courseDetailsDeleteLearner.value = OneShotValue(assignmentCardData)
    }

    fun filterMenuStateUpdate(expanded: Boolean) {
        _filterExpanded.value = expanded
    }

    fun filterOptionSelected(selected: FieldReportCourseTypeFilter) {
        this.filterType.value = selected
    }

    /**
     * Reloads by re-posting the unchanged sort option, which relies on LiveData dispatching
     * repeated values.
     */
    fun refreshList() {
        sortOptionSelected(sortOption.value!!)
    }

    fun setCurrentAccount(account: Account?) {
        currentAccount = account
    }

    fun setInternetConnection(internetConnection: Boolean) {
        _internetConnection.value = internetConnection
    }

    fun showLearnerDetailsMoreOptions(assignedCourseData: AssignmentCardData) {
        _moreSelection.value = assignedCourseData
    }

    fun sortMenuStateUpdate(expanded: Boolean) {
        _sortExpanded.value = expanded
    }

    fun sortOptionSelected(selected: FieldReportSortOption) {
        this.sortOption.value = selected
    }

    /**
     * Copies the property into a local so both sign-off fields read the same account.
     */
    fun markCompleteCourse(course: AssignmentCardData) {
        val currentAccount = currentAccount
        // With remote trainer sign-off the trainer fields are left empty
        val requestBody =
            if (orgFeaturesLiveData.value?.isFeatureEnabled("enableRemoteTrainerSignoff") == true) {
                MarkCourseCompleteRequestBody(null, null)
            } else {
                // The trainer name is the account's first and last name joined by a space.
                MarkCourseCompleteRequestBody(
                    signOffTrainerName = "${currentAccount?.firstName} ${currentAccount?.lastName}",
                    signOffTrainerUsername = currentAccount?.username,
                )
            }
        repository.managerMarkCompleteCourse(
            course.assignedCourseId, requestBody,
            object : ResultCallback<CourseAssignment?> {
                override fun onSuccess(t: CourseAssignment?) {
                    // Re-posts the current query options to reload the list. This requires the
                    // mediator to already hold a value, which it does once either sort or filter
                    // has emitted.
                    onMoreOptionsSelected(teamDueCoursesQueryData.value!!)
                }

            },
        )
    }

    /**
     * Sets the mediator directly, without going through its sources. The next sort or filter
     * change replaces this value with one rebuilt from both.
     */
    fun onMoreOptionsSelected(data: FieldReportAssignedCourseOptions) {
        teamDueCoursesQueryData.value = data
    }

    fun markCompleteOptionSelected(assignment: AssignmentCardData) {
        courseDetailsMarkComplete.value = OneShotValue(assignment)
    }

    fun onLearnerMoreMenuStateUpdate(assignmentCardData: AssignmentCardData?) {
        _learnerMoreOptionsExpanded.value = assignmentCardData
    }

    /**
     * Declared after the methods but initialised at construction, like the other properties.
     * markCompleteOptionSelected posts to it.
     */
    val courseDetailsMarkComplete = MutableLiveData<OneShotValue<AssignmentCardData>>()

    /**
     * The option shows only when the feature check returns exactly true, so a null feature set
     * hides it.
     */
    val shouldShowMarkCompleteOption: LiveData<Boolean> =
        orgFeaturesLiveData.map {
            it?.isFeatureEnabled("enableManagerCompletion") == true
        }
}
