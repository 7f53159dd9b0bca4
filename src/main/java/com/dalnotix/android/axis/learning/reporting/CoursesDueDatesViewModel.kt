/*
 * Holds the state of the course due-dates report. Sort and filter choices are kept in
 * SavedStateHandle and merged by a MediatorLiveData into a DueItemsQuery. That query feeds a paged
 * flow from the repository, cached in viewModelScope. Mark-complete and delete go through the
 * repository, and on success the current sort option is set again, which reruns the query and
 * reloads the list. Menu expansion state and OneShotValue events for delete and mark-complete are
 * exposed to the view. setCurrentAccount needs to be called before markCompleteCourse so the
 * sign-off carries the account's name.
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
import com.dalnotix.android.axis.learning.reporting.dataSource.DueAssignmentFullData
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.s9object.Account
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * This key and the next one name the saved-state entries, so the chosen sort and filter can be
 * restored into a new instance of this view model.
 */
private const val COURSES_DUE_DATES_SORT_OPTION: String = "coursesDueDatesSortOption"
private const val COURSES_DUE_FILTER_OPTION: String = "coursesDueDatesFilterOption"
private const val PAGE_SIZE: Int = 30

@ExperimentalCoroutinesApi
public class CoursesDueDatesViewModel(
    private val repository: ReportingRepository,
    state: SavedStateHandle,
    private val courseDetails: CourseDetails,
    public val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModel() {
    /**
     * getLiveData returns live data backed by the saved state, so writes here are saved;
     * ASCENDING_BY_DUE_DATES applies only when no value is stored yet.
     */
    public val sortOption: MutableLiveData<FieldReportSortOption> = state.getLiveData(
        COURSES_DUE_DATES_SORT_OPTION,
        FieldReportSortOption.ASCENDING_BY_DUE_DATES,
    )
    public val filterType: MutableLiveData<FieldReportCourseTypeFilter> = state.getLiveData(
        COURSES_DUE_FILTER_OPTION,
        FieldReportCourseTypeFilter.AllPastDue,
    )
    /**
     * Starts as true until setInternetConnection reports otherwise.
     */
    private val _internetConnection: MutableLiveData<Boolean> = MutableLiveData(true)
    public val internetConnection: LiveData<Boolean> = _internetConnection

    private val _sortExpanded: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The public property is the same MutableLiveData instance as the private one, so outside
     * writes also change it; the same holds for filterExpanded and moreOptionsExpanded.
     */
    public val sortExpanded: MutableLiveData<Boolean> = _sortExpanded

    private val _filterExpanded: MutableLiveData<Boolean> = MutableLiveData()
    public val filterExpanded: MutableLiveData<Boolean> = _filterExpanded

    /**
     * Whether the org has the "enableAssignmentReasons" feature enabled.
     */
    public val isManagerActionReasonEnabled: LiveData<Boolean> =
        orgFeaturesLiveData
            .map { it?.isFeatureEnabled("enableAssignmentReasons") == true }

    private val _dueAssignmentsIsRefreshing = MutableStateFlow(false)
    public val dueAssignmentsIsRefreshing: MutableStateFlow<Boolean> = _dueAssignmentsIsRefreshing
    /**
     * Gets values only from the two sources added in init; it is observed through asFlow below.
     */
    private val dueItemsQueryData = MediatorLiveData<DueItemsQuery>()

    /**
     * For retrieving the list of due items.
     */
    @ExperimentalCoroutinesApi
    public val dueAssignments = dueItemsQueryData.asFlow()
        .flatMapLatest { dueItemsQuery: DueItemsQuery ->
            repository.assignedCoursesDueData(
                courseDetails.authoredCourseId,
                dueItemsQuery,
                PAGE_SIZE,
            )
        }
        .cachedIn(viewModelScope)

    /**
     * A missing features object counts as disabled.
     */
    public val shouldShowMarkCompleteOption: LiveData<Boolean> =
        orgFeaturesLiveData.map { features ->
            features?.isFeatureEnabled("enableManagerCompletion") == true
        }

    private val _moreOptionsExpanded = MutableLiveData<DueAssignmentFullData?>()
    public val moreOptionsExpanded: MutableLiveData<DueAssignmentFullData?> = _moreOptionsExpanded

    private var currentAccount: Account? = null

    private val _moreSelection = MutableLiveData<DueAssignmentFullData?>()
    public val moreSelection: LiveData<DueAssignmentFullData?> = _moreSelection

    public val deleteCourse: MutableLiveData<OneShotValue<DueAssignmentFullData>> = MutableLiveData()
    public val courseDetailsMarkComplete: MutableLiveData<OneShotValue<DueAssignmentFullData>> = MutableLiveData()

    /**
     * Each source rebuilds the whole query from the current values of both, so a change to either
     * yields a fresh DueItemsQuery. Setting an unchanged value still dispatches, and flatMapLatest
     * then drops the old paging stream and starts a new one; refreshList and the success callbacks
     * rely on this.
     */
    init {
        dueItemsQueryData.addSource(sortOption) {
            dueItemsQueryData.value = combineLatestData(sortOption, filterType)
        }
        dueItemsQueryData.addSource(filterType) {
            dueItemsQueryData.value = combineLatestData(sortOption, filterType)
        }
    }

    public fun sortMenuStateUpdate(expand: Boolean) {
        _sortExpanded.value = expand
    }

    public fun filterMenuStateUpdate(expand: Boolean) {
        _filterExpanded.value = expand
    }

    public fun sortOptionSelected(selected: FieldReportSortOption) {
        sortOption.value = selected
    }

    public fun filterOptionSelected(selected: FieldReportCourseTypeFilter) {
        filterType.value = selected
    }

    public fun onMoreMenuStateUpdate(dueAssignmentData: DueAssignmentFullData?) {
        _moreOptionsExpanded.value = dueAssignmentData
    }

    public fun setCurrentAccount(account: Account?) {
        currentAccount = account
    }

    public fun markCompleteCourse(course: DueAssignmentFullData) {
        val fullName = "${currentAccount?.firstName} ${currentAccount?.lastName}"
        // When remote trainer sign-off is enabled, both sign-off fields are sent as null.
        // Otherwise they carry the current account's first and last name and username.
        val requestBody =
            if (orgFeaturesLiveData.value?.isFeatureEnabled("enableRemoteTrainerSignoff") == true) {
                MarkCourseCompleteRequestBody(
                    signOffTrainerName = null,
                    signOffTrainerUsername = null,
                )
            } else {
                MarkCourseCompleteRequestBody(
                    signOffTrainerName = fullName,
                    signOffTrainerUsername = currentAccount?.username,
                )
            }
        repository.managerMarkCompleteCourse(
            course.assignmentData.assignedCourseId,
            requestBody,
            callback = object : ResultCallback<CourseAssignment> {
                override fun onSuccess(result: CourseAssignment) {
                    // Reassigning the current sort option re-emits the query, so the paged list is
                    // loaded again after the course is marked complete.
                    sortOptionSelected(sortOption.value!!)
                }
            },
        )
    }

    public fun deleteOptionSelected(dueAssignmentData: DueAssignmentFullData) {
        // The selection is only published here; the actual delete happens in
        // deleteCourse(assignedCourseId).
        deleteCourse.value = OneShotValue(dueAssignmentData)
    }

    public fun setInternetConnection(connection: Boolean) {
        _internetConnection.value = connection
    }

    /**
     * Publishes the course selected for the more-options menu.
     */
    public fun showMoreOptions(course: DueAssignmentFullData) {
        _moreSelection.value = course
    }

    public fun markCompleteOptionSelected(course: DueAssignmentFullData) {
        courseDetailsMarkComplete.value = OneShotValue(course)
    }

    public fun deleteCourse(assignedCourseId: String) {
        repository.deleteTeamAssignedCourse(
            assignedCourseId,
            null,
            null,
            null,
            callback = object : ResultCallback<String?> {
                override fun onSuccess(result: String?) {
                    // Reloads the list after a successful delete in the same way as after
                    // mark-complete.
                    sortOptionSelected(sortOption.value!!)
                }
            },
        )
    }

    /**
     * Re-applies the current sort option so the list is loaded again.
     */
    public fun refreshList() {
        sortOptionSelected(sortOption.value!!)
    }

    /**
     * Null values fall back to the same defaults used for the saved state. For example, ascending
     * by due dates with AllPastDue becomes a query built from that option's column name, direction
     * type and filter type.
     */
    private fun combineLatestData(
        fieldReportSortOption: LiveData<FieldReportSortOption>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>,
    ): DueItemsQuery {
        val sortOption = fieldReportSortOption.value ?: FieldReportSortOption.ASCENDING_BY_DUE_DATES
        val filterOption = fieldReportFilterTypeData.value ?: FieldReportCourseTypeFilter.AllPastDue
        return DueItemsQuery(
            sort = sortOption.columnName.columnName,
            direction = sortOption.direction.type,
            dueDateFilter = filterOption.type,
        )
    }
}

private const val FILTER_OPTION = "coursesDueDatesFilterOption"
private const val SORT_OPTION = "coursesDueDatesSortOption"
