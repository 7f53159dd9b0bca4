/*
 * Backs a paged report of course assignments for one team and one authored course. A sort option,
 * seeded from the due-date org feature, and a filter option, kept in the SavedStateHandle, are
 * merged by a mediator into one query object. Every new query object restarts the two paged flows
 * through flatMapLatest. Menu state and selected cards are exposed as LiveData for the UI. Delete
 * and mark-complete go through repository callbacks; on success they write the current sort option
 * back, which makes a new query and reloads the lists.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.map
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import androidx.paging.cachedIn

import com.dalnotix.android.axis.learning.FieldReportAssignedCourseOptions
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortOption
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.AssignmentCardData
import com.dalnotix.android.axis.learning.repository.ReportingAssignedCourseRepository
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.axis.OrgFeatures
import com.dalnotix.s9object.Account

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest

/**
 * teamId and authoredCourseId are put into every query built by combineLatestData, and dueItems
 * only picks the filter used when nothing is saved yet.
 */
class ReportingAssignedCourseViewModel(
    repository: ReportingAssignedCourseRepository,
    private val authoredCourseId: String,
    val teamId: String,
    private val dueItems: Boolean,
    private val state: SavedStateHandle,
    private val orgFeaturesLiveData: OrgFeaturesLiveData,
) : ViewModel(), ReportingAssignedCourseReportingInterface {

    companion object {
        /**
         * Key for the saved filter option in the SavedStateHandle, so a chosen filter is restored
         * when the state is restored.
         */
        const val FIELD_REPORT_COURSE_ASSIGNED_COURSE_FILTER_OPTION =
            "fieldReportCourseAssignedCourseFilterOption"
    }

    private val _coursesIsRefreshing = MutableStateFlow(false)

    val coursesIsRefreshing = _coursesIsRefreshing

    /**
     * Null until setCurrentAccount is called, and only markCompleteCourse reads it.
     */
    private var currentAccount: Account? = null

    internal val repository = repository

    /**
     * Livedata holding the [FieldReportSortOption], initialized from the due dates org feature.
     * If due dates are enabled it is [FieldReportSortOption.ASCENDING_BY_DUE_DATES] else [FieldReportSortOption.ASCENDING_BY_COMPLETION]
     */
    val fieldReportAssignedCoursesSortOption = MediatorLiveData<FieldReportSortOption>()

    /**
     * Backed by saved state, so writing a value also stores it under the key; with no stored value
     * it starts as AllPastDue when dueItems is true, else ActiveCourses.
     */
    val fieldReportAssignedCoursesFilterOption =
        state.getLiveData(
            FIELD_REPORT_COURSE_ASSIGNED_COURSE_FILTER_OPTION,
            if (dueItems) FieldReportCourseTypeFilter.AllPastDue else FieldReportCourseTypeFilter.ActiveCourses
        )

    /**
     * False both when the org features are null and when the flag is off.
     */
    val isManagerActionReasonEnabled = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("enableAssignmentReasons") ?: false
    }

    /**
     * Live data which will add field filter sources and will execute transformations
     * @see .combineLatestData
     */
    private val fieldReportingAssignedCoursesQueryData =
        MediatorLiveData<FieldReportAssignedCourseOptions>()

    private val _fieldReportSortExpanded = MutableLiveData<Boolean>()
    val fieldReportSortExpanded = _fieldReportSortExpanded
    private val _fieldReportFilterExpanded = MutableLiveData<Boolean>()
    val fieldReportFilterExpanded = _fieldReportFilterExpanded

    /**
     * Set by onLearnerMoreMenuStateUpdate, which also accepts null.
     */
    private val _learnerMoreOptionsExpanded = MutableLiveData<AssignmentCardData>()
    val learnerMoreOptionsExpanded = _learnerMoreOptionsExpanded

    private val _moreSelection = MutableLiveData<AssignmentCardData>()
    val moreSelection: LiveData<AssignmentCardData> = _moreSelection

    val shouldShowMarkCompleteOption =
        orgFeaturesLiveData.map { orgFeature: OrgFeatures? ->
            orgFeature?.isFeatureEnabled("enableManagerCompletion") ?: false
        }

    /**
     * Set by deleteOptionSelected, and courseDetailsMarkComplete by markCompleteOptionSelected,
     * each wrapping the chosen card in a OneShotValue.
     */
    val courseDetailsDeleteLearner = MutableLiveData<OneShotValue<AssignmentCardData>>()
    val courseDetailsMarkComplete = MutableLiveData<OneShotValue<AssignmentCardData>>()
    /**
     * A null org features value maps to false, not null.
     */
    val dueDatesEnabled = orgFeaturesLiveData.map {
        it?.isFeatureEnabled("enableDueDate") == true
    }

    init {
        // Initializes the sort option from the due dates org feature.
        fieldReportAssignedCoursesSortOption.addSource(
            dueDatesEnabled
        ) { data: Boolean? ->
            fieldReportAssignedCoursesSortOption.value = if (data == true) {
                FieldReportSortOption.ASCENDING_BY_DUE_DATES
            } else if (data == false) {
                FieldReportSortOption.ASCENDING_BY_COMPLETION
            } else {
                FieldReportSortOption.ASCENDING_BY_COMPLETION
            }
        }

        // Both sources rebuild the whole options object from the current values of both, so a
        // change to either one yields a fresh query.
        fieldReportingAssignedCoursesQueryData.addSource(
            fieldReportAssignedCoursesSortOption
        ) {
            fieldReportingAssignedCoursesQueryData.value = combineLatestData(
                fieldReportAssignedCoursesSortOption,
                fieldReportAssignedCoursesFilterOption
            )
        }
        fieldReportingAssignedCoursesQueryData.addSource(fieldReportAssignedCoursesFilterOption) {
            fieldReportingAssignedCoursesQueryData.value = combineLatestData(
                fieldReportAssignedCoursesSortOption,
                fieldReportAssignedCoursesFilterOption
            )
        }
    }

    /**
     * Properties initialize in textual order, so the init block above has already wired the
     * mediator sources before asFlow is called here; flatMapLatest cancels the previous paging
     * flow when a new query arrives, and cachedIn keeps loaded pages within viewModelScope.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportingCourseAssignedCourses =
        fieldReportingAssignedCoursesQueryData.asFlow().flatMapLatest { queryParams ->
            repository.fieldReportTeamsForCourse(queryParams, REPORTING_PAGE_SIZE)
        }.cachedIn(viewModelScope)

    /**
     * Driven by the same query mediator as the list above, so one sort or filter change reloads
     * both while both are collected.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val reportingPastDueCourseAssignedCourses =
        fieldReportingAssignedCoursesQueryData.asFlow().flatMapLatest { queryParams ->
            repository.fieldReportMembersForDueCourse(queryParams, REPORTING_PAGE_SIZE)
        }.cachedIn(viewModelScope)

    /**
     * Reads the current values rather than the emitted one; if the due-date feature has not
     * emitted yet the sort is null and falls back to ascending by completion, and a null filter
     * falls back to ActiveCourses.
     */
    internal fun combineLatestData(
        fieldReportSortOption: LiveData<*>,
        fieldReportFilterTypeData: LiveData<*>,
    ): FieldReportAssignedCourseOptions {
        val fieldReportSortOptionValue =
            fieldReportSortOption.value as FieldReportSortOption?
                ?: FieldReportSortOption.ASCENDING_BY_COMPLETION
        val fieldReportFilterTypeValue =
            fieldReportFilterTypeData.value as FieldReportCourseTypeFilter?
                ?: FieldReportCourseTypeFilter.ActiveCourses

        // The sort option supplies both its column name and its direction type, and the filter
        // supplies its type string.
        return FieldReportAssignedCourseOptions(
            teamId,
            authoredCourseId,
            fieldReportSortOptionValue.columnName.columnName,
            fieldReportSortOptionValue.direction.type,
            fieldReportFilterTypeValue.type
        )
    }

    override fun onAssignedCourseSortMenuStateUpdate(expanded: Boolean) {
        _fieldReportSortExpanded.value = expanded
    }

    override fun onAssignedCourseFilterMenuStateUpdate(expanded: Boolean) {
        _fieldReportFilterExpanded.value = expanded
    }

    /**
     * Writing here updates saved state and triggers the query mediator, which restarts the paged
     * flows.
     */
    override fun onAssignedCourseFilterOptionSelected(selected: FieldReportCourseTypeFilter) {
        fieldReportAssignedCoursesFilterOption.value = selected
    }

    override fun onAssignedCourseSortOptionSelected(selected: FieldReportSortOption) {
        fieldReportAssignedCoursesSortOption.value = selected
    }

    fun onLearnerMoreMenuStateUpdate(assignedCourseDataDetails: AssignmentCardData?) {
        _learnerMoreOptionsExpanded.value = assignedCourseDataDetails
    }

    /**
     * Writes the current sort value back unchanged; setValue still notifies the mediator, so a new
     * query is built and the lists reload, and the !! throws if no sort option has been set yet.
     */
    fun refreshList() {
        onAssignedCourseSortOptionSelected(fieldReportAssignedCoursesSortOption.value!!)
    }

    fun setCurrentAccount(account: Account?) {
        currentAccount = account
    }

    /**
     * Both overrides only delegate to the interface defaults.
     */
    override fun showFilterSettings() {
        super.showFilterSettings()
    }

    override fun showSortSettings() {
        super.showSortSettings()
    }

    fun showLearnerDetailsMoreOptions(assignedCourseDataDetails: AssignmentCardData) {
        _moreSelection.value = assignedCourseDataDetails
    }

    /**
     * On success the list reloads in the same way as refreshList, and errors go to the callback's
     * default handling.
     */
    fun deleteCourseLearner(assignedCourseId: String) {
        repository.deleteTeamAssignedCourse(
            assignedCourseId,
            teamId,
            object : ResultCallback<String?> {
                override fun onError(errorMessage: String) {
                    super.onError(errorMessage)
                }

                override fun onSuccess(result: String?) {
                    onAssignedCourseSortOptionSelected(fieldReportAssignedCoursesSortOption.value!!)
                }
            })
    }

    fun deleteOptionSelected(assignedCardData: AssignmentCardData) {
        courseDetailsDeleteLearner.value = OneShotValue(assignedCardData)
    }

    fun markCompleteCourse(course: AssignmentCardData) {
        val firstName = currentAccount?.firstName
        val lastName = currentAccount?.lastName
        val name =
            "$firstName $lastName"

        // With remote trainer sign-off enabled the body carries null name and username; otherwise
        // it carries the current account's full name and username.
        val markCourseCompleteRequestBody = if (orgFeaturesLiveData.value?.isFeatureEnabled(
                "enableRemoteTrainerSignoff"
            ) == true
        ) {
            MarkCourseCompleteRequestBody(
                null,
                null
            )
        } else {
            MarkCourseCompleteRequestBody(name, currentAccount?.username)
        }

        // Uses the same reload on success as deleteCourseLearner, so the completed assignment
        // shows up under the current filter.
        repository.managerMarkCompleteCourse(
            course.assignedCourseId,
            markCourseCompleteRequestBody,
            object : ResultCallback<CourseAssignment?> {
                override fun onError(errorMessage: String) {
                    super.onError(errorMessage)
                }

                override fun onSuccess(result: CourseAssignment?) {
                    onAssignedCourseSortOptionSelected(fieldReportAssignedCoursesSortOption.value!!)
                }
            })
    }

    /**
     * Only raises the event, and the request itself is sent later by markCompleteCourse.
     */
    fun markCompleteOptionSelected(assignment: AssignmentCardData) {
        courseDetailsMarkComplete.value = OneShotValue(assignment)
    }
}
