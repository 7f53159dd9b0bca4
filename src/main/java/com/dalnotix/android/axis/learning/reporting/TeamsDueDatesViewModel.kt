/*
 * Drives a team's due-courses report. Sort and filter choices live in SavedStateHandle and feed a
 * MediatorLiveData that builds a DueItemsQuery. Each new query restarts the paged repository fetch
 * through flatMapLatest, and the result is cached in viewModelScope. Menu state, the more-options
 * selection and the mark-complete and delete events are held in LiveData. After a successful
 * mark-complete or delete, the current sort option is set again, which emits a fresh query and
 * reloads the list; setCurrentAccount should run before markCompleteCourse so the request can
 * carry the manager's details.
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
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.api.TeamDueCourseFullData
import com.dalnotix.s9object.Account
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Keys under which the chosen filter and sort are kept in SavedStateHandle, so the choices survive
 * process recreation.
 */
private const val FILTER_OPTION = "teamsDueDatesFilterOption"
private const val SORT_OPTION = "teamsDueDatesSortOption"

@OptIn(ExperimentalCoroutinesApi::class)
class TeamsDueDatesViewModel(
    internal val repository: ReportingRepository,
    private val state: SavedStateHandle,
    internal val teamDetails: TeamDetails,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModel() {

    /**
     * The default is used only when nothing has been saved under the key yet, so a restored screen
     * keeps its earlier sort.
     */
    val sortOption = state.getLiveData(
        SORT_OPTION,
        FieldReportSortOption.ASCENDING_BY_DUE_DATES
    )

    val filterType = state.getLiveData(
        FILTER_OPTION,
        FieldReportCourseTypeFilter.AllPastDue
    )

    private val _internetConnection = MutableLiveData<Boolean>(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    private val isManagerActionReasonEnabled: LiveData<Boolean> =
        orgFeaturesLiveData.map {
            // A null features value maps to false, so the reason option stays off until the
            // organization features arrive.
            it?.isFeatureEnabled("enableAssignmentReasons") ?: false
        }

    private val _sortExpanded = MutableLiveData<Boolean>()
    val sortExpanded = _sortExpanded

    private val _filterExpanded = MutableLiveData<Boolean>()
    val filterExpanded = _filterExpanded

    private val _teamDueCoursesIsRefreshing = MutableStateFlow<Boolean>(false)
    val teamDueCoursesIsRefreshing = _teamDueCoursesIsRefreshing

    /**
     * Either source changing rebuilds the whole query from the current values of both. When first
     * observed, both sources deliver their values, so the query is built twice and flatMapLatest
     * keeps only the later fetch.
     */
    private val dueItemsQueryData = MediatorLiveData<DueItemsQuery>().apply {
        addSource(sortOption) {
            value = combineLatestData(sortOption, filterType)
        }
        addSource(filterType) {
            value = combineLatestData(sortOption, filterType)
        }
    }

    //Mark Complete
    val shouldShowMarkCompleteOption = orgFeaturesLiveData.map {
        // As with the reason flag, missing features mean the mark-complete option is hidden.
        it?.isFeatureEnabled("enableManagerCompletion") ?: false
    }

    private val _moreSelection = MutableLiveData<TeamDueCourseFullData?>()
    val moreSelection: LiveData<TeamDueCourseFullData?> = _moreSelection

    /**
     * Each request wraps the course in a new OneShotValue, so selecting the same course twice
     * still yields a distinct event.
     */
    val courseDetailsMarkComplete = MutableLiveData<OneShotValue<TeamDueCourseFullData>>()

    private val _moreOptionsExpanded = MutableLiveData<TeamDueCourseFullData?>()
    val moreOptionsExpanded = _moreOptionsExpanded

    /**
     * flatMapLatest cancels the paging flow of the previous query when a new one arrives. cachedIn
     * shares the loaded pages among collectors for as long as the ViewModel lives.
     */
    val teamDueCourses = dueItemsQueryData.asFlow().flatMapLatest {
        repository.teamCoursesDueData(teamDetails.teamId, it, ReportingViewModel.REPORTING_PAGE_SIZE)
    }.cachedIn(viewModelScope)

    // Delete Course Option
    val deleteCourse = MutableLiveData<OneShotValue<TeamDueCourseFullData>>()

    /**
     * Supplies the manager name and username for mark-complete requests; it stays null until
     * setCurrentAccount is called.
     */
    private var currentAccount: Account? = null


    internal fun combineLatestData(
        fieldReportSortOption: LiveData<FieldReportSortOption>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>

    ): DueItemsQuery {
        // These fallbacks match the defaults given to the saved-state LiveData. For example, with
        // both values unset, the query sorts ascending by due date with the AllPastDue filter.
        val sortBy = fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_DUE_DATES
        val courseType =
            fieldReportFilterTypeData.value ?: FieldReportCourseTypeFilter.AllPastDue

        // The sort option contributes both the column name and the direction, and the filter
        // contributes only its type string.
        val parameters = DueItemsQuery(
            sort = sortBy.columnName.columnName,
            direction = sortBy.direction.type,
            dueDateFilter = courseType.type
        )

        return parameters
    }

    fun setInternetConnection(internetConnectionStatus: Boolean) {
        _internetConnection.value = internetConnectionStatus
    }

    fun setCurrentAccount(account: Account?) {
        currentAccount = account
    }

    fun sortMenuStateUpdate(expanded: Boolean) {
        _sortExpanded.value = expanded
    }

    fun sortOptionSelected(fieldReportSortOption: FieldReportSortOption) {
        sortOption.value = fieldReportSortOption
    }

    fun filterOptionSelected(teamsDueCourseFilter: FieldReportCourseTypeFilter) {
        filterType.value = teamsDueCourseFilter
    }

    fun filterMenuStateUpdate(expanded: Boolean) {
        _filterExpanded.value = expanded
    }

    /**
     * Checking if Manager Action Reason Feature is enabled or not
     *
     * @return LiveData
     */

    fun isManagerActionReasonEnabled(): LiveData<Boolean> {
        return isManagerActionReasonEnabled
    }

    /**
     * Get Team ID
     *
     * @return String
     */

    fun getTeamId(): String {
        return teamDetails.teamId
    }

    /**
     * Get Team Name
     * @return String
     */

    fun getTeamName(): String {
        return teamDetails.teamName
    }

    /**
     * Selects the course whose more-options menu is shown
     *
     * @param courseData of type TeamDueCourseFullData
     */

    fun showMoreOptions(courseData: TeamDueCourseFullData) {
        _moreSelection.value = courseData
    }

    fun onMoreMenuStateUpdate(courseData: TeamDueCourseFullData?) {
        // A null argument clears the expanded course, and a course value marks which row's menu is
        // open.
        _moreOptionsExpanded.value = courseData
    }

    /**
     * Emits a one-shot event to mark the given course complete
     */
    fun markCompleteOptionSelected(teamDueCourseFullData: TeamDueCourseFullData) {
        courseDetailsMarkComplete.value = OneShotValue(teamDueCourseFullData)
    }

    /**
     * Emits a one-shot event to delete the given course
     *
     * @param teamDueCourseFullData of type TeamDueCourseFullData
     */

    fun deleteOptionSelected(teamDueCourseFullData: TeamDueCourseFullData) {
        deleteCourse.value = OneShotValue(teamDueCourseFullData)
    }

    fun refreshList() {
        // Setting the same sort value again makes the mediator emit a new query, which triggers a
        // fresh paged fetch without changing any choice.
        sortOptionSelected(sortOption.value!!)
    }

    /**
     * If remote trainer signoff is enabled the request body carries
     * no manager name or username
     */

    fun markCompleteCourse(teamDueCourseFullData: TeamDueCourseFullData) {
        // Joined from first and last name with a single space; it is sent only when remote trainer
        // signoff is off.
        val managerName = currentAccount?.firstName + " " + currentAccount?.lastName
        val requestBody =
            if (orgFeaturesLiveData.value?.isFeatureEnabled("enableRemoteTrainerSignoff") == true)
                MarkCourseCompleteRequestBody(
                    null,
                    null
                )
            else
                MarkCourseCompleteRequestBody(
                    managerName,
                    currentAccount?.username
                )

        repository.managerMarkCompleteCourse(
            assignedCourseId = teamDueCourseFullData.teamCourseData.assignedCourseId,
            body = requestBody,
            callback = object : ResultCallback<CourseAssignment> {
                // On success the list is reloaded through the same sort re-selection used by
                // refreshList.
                override fun onSuccess(data: CourseAssignment) {
                    //Update the List
                    sortOptionSelected(sortOption.value!!)
                }
            }
        )
    }

    fun deleteCourse(assignedCourseId: String) {
        // The delete targets this ViewModel's team, and the two remaining arguments are passed as
        // null.
        repository.deleteTeamAssignedCourse(
            assignedCourseId,
            teamDetails.teamId,
            null,
            null,
            object : ResultCallback<String?> {
                override fun onSuccess(data: String?) {
                    // A successful delete reloads the list in the same way, so the removed course
                    // disappears from the paged data.
                    sortOptionSelected(sortOption.value!!)
                }
            })
    }
}
