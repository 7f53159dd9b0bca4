/*
 * Drives one learner's course report. The sort option and the saved filter are merged into a
 * DueCoursesQuery, and two paged flows reload from the repository each time that query is rebuilt.
 * The default sort follows the org's due-date feature. Delete and mark-complete actions call the
 * repository and, on success, set the current sort option again so the query re-emits and both
 * lists reload. selectedLearner must be set before any query is built. Menu states and one-shot UI
 * events are exposed as LiveData alongside the lists.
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
import com.dalnotix.android.axis.learning.FieldReportSortOption.ASCENDING_BY_COMPLETION
import com.dalnotix.android.axis.learning.FieldReportSortOption.ASCENDING_BY_DUE_DATES
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseCompletionDetails
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.axis.OrgFeatures
import com.dalnotix.s9object.Account

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

class LearnerDetailsViewModel(
    private val repository: ReportingRepository,
    private val state: SavedStateHandle,
    val teamId: String,
    private val dueItems: Boolean,
    private val orgFeaturesLiveData: OrgFeaturesLiveData
) :
    ViewModel() {

    /**
     * Must hold a learner before the sort or filter emits, because combineLatestData reads its
     * learnerId with a non-null assertion.
     */
    val selectedLearner = MutableLiveData<LearnerReportData>()

    /**
     * Seeded in init from dueDatesEnabled; setting it again, even to the same value, makes
     * dueCoursesQueryData rebuild, which is how the list is refreshed.
     */
    val learnerDetailsSortOption = MediatorLiveData<FieldReportSortOption>()
    /**
     * The filter is kept in SavedStateHandle under this key, so it survives process recreation; it
     * starts as AllPastDue when opened for due items, else as ActiveCourses.
     */
    val learnerDetailsFilterOption =
        state.getLiveData<FieldReportCourseTypeFilter>(
            "learnerDetailsFilterOption",
            if (dueItems) FieldReportCourseTypeFilter.AllPastDue else FieldReportCourseTypeFilter.ActiveCourses
        )

    /**
     * Starts as connected until setInternetConnection reports otherwise.
     */
    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    private val _moreSelection = MutableLiveData<CourseCompletionDetails?>()
    val moreSelection: LiveData<CourseCompletionDetails?> = _moreSelection

    val learnerDetailsDeleteCourse = MutableLiveData<OneShotValue<CourseCompletionDetails>>()

    private var currentAccount: Account? = null

    // member deleted from team
    val learnerDeleted = MutableLiveData<OneShotValue<Boolean>>()

    private val _learnerDetailsSortExpanded = MutableLiveData<Boolean>()
    val learnerDetailsSortExpanded = _learnerDetailsSortExpanded

    private val _learnerDetailsFilterExpanded = MutableLiveData<Boolean>()
    val learnerDetailsFilterExpanded = _learnerDetailsFilterExpanded

    private val _learnerMoreOptionsExpandedCourses = MutableLiveData<CourseCompletionDetails?>()
    val learnerMoreOptionsExpandedCourses =
        _learnerMoreOptionsExpandedCourses

    // Courses data
    private val _membersCoursesIsRefreshing = MutableStateFlow(false)
    val membersCoursesIsRefreshing = _membersCoursesIsRefreshing

    /**
     * Holds the latest query built from both sort and filter; both paged flows below observe it.
     */
    private val dueCoursesQueryData: MediatorLiveData<DueCoursesQuery> = MediatorLiveData()
    /**
     * Null org features count as disabled, so the sort falls back to completion order.
     */
    val dueDatesEnabled: LiveData<Boolean> =
        orgFeaturesLiveData.map { dataState: OrgFeatures? ->
            dataState?.isFeatureEnabled("enableDueDate") ?: false
        }

    val isManagerActionReasonEnabled = orgFeaturesLiveData.map {
        val it = it ?: return@map false
        it.isFeatureEnabled("enableAssignmentReasons")
    }

    val shouldShowMarkCompleteOption = orgFeaturesLiveData.map {
        val it = it ?: return@map false
        it.isFeatureEnabled("enableManagerCompletion")
    }
    val courseDetailsMarkComplete = MutableLiveData<OneShotValue<CourseCompletionDetails>>()

    init {
        // Each emission of the feature flag resets the sort, replacing any earlier choice: for
        // example, true gives ASCENDING_BY_DUE_DATES, while false or null give
        // ASCENDING_BY_COMPLETION.
        learnerDetailsSortOption.addSource(dueDatesEnabled) { enabled: Boolean? ->
            learnerDetailsSortOption.value = when (enabled) {
                true -> ASCENDING_BY_DUE_DATES
                false -> ASCENDING_BY_COMPLETION
                null -> ASCENDING_BY_COMPLETION
            }
        }

        // Both sources call the same builder, so each query carries the current value of both
        // options, whichever one changed.
        dueCoursesQueryData.addSource(learnerDetailsSortOption) {
            dueCoursesQueryData.value = combineLatestData(
                learnerDetailsSortOption,
                learnerDetailsFilterOption
            )
        }

        dueCoursesQueryData.addSource(learnerDetailsFilterOption) {
            dueCoursesQueryData.value = combineLatestData(
                learnerDetailsSortOption,
                learnerDetailsFilterOption
            )
        }
    }

    /**
     * flatMapLatest drops the previous paging stream when a new query arrives, and cachedIn keeps
     * loaded pages in viewModelScope so new collectors reuse them.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val learnersCoursesData =
        dueCoursesQueryData.asFlow().flatMapLatest { query: DueCoursesQuery? ->
            repository.membersCourseData(query!!, ReportingViewModel.REPORTING_PAGE_SIZE)
        }.cachedIn(viewModelScope)

    @OptIn(ExperimentalCoroutinesApi::class)
    val learnersCoursesWithDueDates =
        dueCoursesQueryData.asFlow().flatMapLatest { query: DueCoursesQuery? ->
            repository.dueCoursesData(query!!, ReportingViewModel.REPORTING_PAGE_SIZE)
        }.cachedIn(viewModelScope)

    /**
     * Only success is handled: it reloads the lists and then posts a one-shot learnerDeleted
     * event.
     */
    fun deleteTeamCourse(assignedCourseId: String) {
        repository.deleteTeamAssignedCourse(assignedCourseId, teamId, null, null,
            object : ResultCallback<String?> {
                override fun onSuccess(data: String?) {
                    // Setting the current sort again re-emits through dueCoursesQueryData,
                    // reloading both paged lists; the assertion needs the sort to have been seeded
                    // already.
                    learnerSortOptionSelected(
                        learnerDetailsSortOption.value!!
                    )
                    learnerDeleted.value = OneShotValue(true)
                }
            })
    }

    fun learnerSortOptionSelected(selected: FieldReportSortOption) {
        learnerDetailsSortOption.value = selected
    }

    fun learnerFilterOptionSelected(selected: FieldReportCourseTypeFilter) {
        learnerDetailsFilterOption.value = selected
    }

    fun onLearnerDetailsSortMenuStateUpdate(isExpanded: Boolean) {
        _learnerDetailsSortExpanded.value = isExpanded
    }

    fun onLearnerDetailsFilterMenuStateUpdate(isExpanded: Boolean) {
        _learnerDetailsFilterExpanded.value = isExpanded
    }

    fun onLearnerDetailsMoreMenuStateUpdate(courseData: CourseCompletionDetails?) {
        _learnerMoreOptionsExpandedCourses.value = courseData
    }

    fun showLearnerDetailsMoreOptions(courseData: CourseCompletionDetails) {
        _moreSelection.value = courseData
    }

    /**
     * Missing values fall back to ASCENDING_BY_COMPLETION and ActiveCourses. For example, a
     * completion sort gives sort as its column name and direction as its direction type, while the
     * filter supplies dueDateFilter.
     */
    private fun combineLatestData(
        fieldReportSortOption: LiveData<FieldReportSortOption>,
        fieldReportFilterTypeData: LiveData<FieldReportCourseTypeFilter>
    ): DueCoursesQuery {
        val optionNonNull =
            fieldReportSortOption.value ?: ASCENDING_BY_COMPLETION
        val typeFilterNonNull =
            fieldReportFilterTypeData.value ?: FieldReportCourseTypeFilter.ActiveCourses
        return DueCoursesQuery(
            teamId,
            selectedLearner.value!!.learnerId,
            sort = optionNonNull.columnName.columnName,
            direction = optionNonNull.direction.type,
            dueDateFilter = typeFilterNonNull.type
        )
    }

    /**
     * With enableRemoteTrainerSignoff on, both sign-off fields are sent as null. Otherwise they
     * come from currentAccount, which must be set through setCurrentAccount first.
     */
    fun markCompleteCourse(course: CourseCompletionDetails) {
        val markCourseCompleteRequestBody = MarkCourseCompleteRequestBody(
            signOffTrainerName = if (orgFeaturesLiveData.value
                    ?.isFeatureEnabled("enableRemoteTrainerSignoff") == true
            ) {
                null
            } else "${currentAccount?.firstName} ${currentAccount?.lastName}",
            signOffTrainerUsername = if (orgFeaturesLiveData.value
                    ?.isFeatureEnabled("enableRemoteTrainerSignoff") == true
            ) {
                null
            } else currentAccount?.username
        )
        repository.managerMarkCompleteCourse(
            course.assignedCourseId,
            markCourseCompleteRequestBody,
            object : ResultCallback<CourseAssignment> {
                // Reloads the lists after the course is marked complete, in the same way as a
                // deletion.
                override fun onSuccess(data: CourseAssignment) {
                    learnerSortOptionSelected(
                        learnerDetailsSortOption.value!!
                    )
                }
            }
        )
    }

    /**
     * Wraps the chosen course in a new OneShotValue for observers of the delete flow.
     */
    fun deleteOptionsSelected(course: CourseCompletionDetails) {
        learnerDetailsDeleteCourse.value = OneShotValue(course)
    }

    /**
     * Wraps the chosen course in a new OneShotValue for observers of the mark-complete flow.
     */
    fun markCompleteOptionSelected(course: CourseCompletionDetails) {
        courseDetailsMarkComplete.value = OneShotValue(course)
    }

    fun setCurrentAccount(account: Account?) {
        currentAccount = account
    }

    /**
     * Re-sets the current sort to reload the lists; this throws if dueDatesEnabled has not yet
     * emitted, because the sort option is still unset.
     */
    fun refreshList() {
        learnerSortOptionSelected(
            learnerDetailsSortOption.value!!
        )
    }

    fun setInternetConnection(connection: Boolean) {
        _internetConnection.value = connection
    }
}

private const val LEARNER_DETAILS_COURSE_FILTER_OPTION = "learnerDetailsFilterOption"
