/*
 * Backs the manager learning screens: it loads a team course and its assignees, keeps them sorted,
 * tracks the chosen assignee, assignment and steps, runs course and step sign-offs, and turns
 * alert or report taps into navigation events. Data flows from repository callbacks into
 * MutableLiveData fields. MediatorLiveData then derives the sorted assignee list and the assignee
 * detail state from the raw data and the remote sign-off flag. Selections and the review flag are
 * kept in SavedStateHandle. Order matters: managerDataSource exists only after getTeamCourse
 * succeeds, and the alert methods need a non-null update with at least one activity.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.firebase.FirebaseManager
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.alerts.Update
import com.dalnotix.android.axis.learning.ManagerActivityDataSelected
import com.dalnotix.android.axis.learning.ManagerActivityDestination
import com.dalnotix.android.axis.learning.ManagerDataSource
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.ui.AssigneeDetailState
import com.dalnotix.android.axis.learning.ui.AssignmentCompletionStatus
import com.dalnotix.android.axis.learning.ui.ReportingCourseData
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.notifications.LocalNotificationsManager
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.NodeResponse
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Built with either teamCourseData, which makes init start loading the team course, or an update
 * alert, which instead sets pendingScreenTitle. Methods that unwrap update or teamCourseData with
 * !! need the matching argument to be non-null.
 */
class ManagerViewModel(
    private val repository: LearningRepository,
    private val teamCourseData: TeamCourseData?,
    internal val userTeamRole: String?,
    private val update: Update?,
    private val localNotificationsManager: LocalNotificationsManager,
    orgFeaturesLiveData: OrgFeaturesLiveData,
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * Keys under which selections and the review flag are stored in savedStateHandle, so they come
     * back with the saved state.
     */
    companion object {
        const val SELECTED_TEAM_COURSE_ASSIGNEE = "selectedTeamCourseAssignee"
        const val SELECTED_COURSE_ASSIGNMENT = "selectedCourseAssignment"
        const val SELECTED_COURSE_STEP = "selectedCourseStep"
        const val SELECTED_UGC_COURSE_STEP = "selectedUgcCourseStep"
        const val OFFER_APP_REVIEW = "offerAppReview"
    }

    private val tag: String = ManagerViewModel::class.simpleName.toString()

    /**
     * Backed by savedStateHandle, but init resets it to false on each construction, and only a
     * successful delete sets it to true.
     */
    val offerAppReview get() = _offerAppReview
    private val _offerAppReview = savedStateHandle.getLiveData<Boolean>(OFFER_APP_REVIEW)

    internal val teamCourse = MutableLiveData<TeamCourse>()

    /**
     * The assignee list as the data source delivers it; teamCourseAssignees holds the same items
     * reordered by orderList.
     */
    internal val unsortedTeamCourses = MediatorLiveData<List<TeamCourseAssignee>?>()

    /**
     * Re-sorted whenever unsortedTeamCourses or remoteSignOffEnabled changes.
     * removeFromAllAssigneeList edits this list in place without setting a new value, so observers
     * are not notified of removals.
     */
    private val teamCourseAssigneesData = MediatorLiveData<MutableList<TeamCourseAssignee>>()
    val teamCourseAssignees: MediatorLiveData<MutableList<TeamCourseAssignee>> = teamCourseAssigneesData
    /**
     * Set to the update only when an alert concerns a single pending item: one pending course in
     * fetchPendingApprovalsData, or a found assignee in handleSignOff. A later sign-off success
     * then marks that alert read.
     */
    var alertData: Update? = null
    var pendingScreenTitle: MutableLiveData<String> = MutableLiveData<String>("")
    /**
     * Assigned only in getTeamCourse's success callback, so calling refreshAssigneesList before
     * that throws UninitializedPropertyAccessException.
     */
    internal lateinit var managerDataSource: ManagerDataSource
    /**
     * Source for assigneeDetail; null means no assignment has been chosen, which maps to Loading.
     */
    internal val currentCourseAssignmentData = MutableLiveData<CourseAssignment?>()
    var finishActivityOnBackClick = false
    var isSelfSignOff: Boolean = false
        private set

    /**
     * Recomputed by getAssigneeDetail each time the current assignment or remoteSignOffEnabled
     * changes.
     */
    val assigneeDetail = MediatorLiveData<AssigneeDetailState>()

    internal val managerNetworkStateData = MediatorLiveData<NetworkState>()
    val managerNetWorkState: MediatorLiveData<NetworkState> = managerNetworkStateData

    /**
     * Signals for list screens to reload. This class only ever sets these to true, and since they
     * are private mutables, nothing outside can reset them.
     */
    private val _shouldRefreshActiveCourses = MutableLiveData<Boolean>(false)
    val shouldRefreshActiveCourses: LiveData<Boolean> = _shouldRefreshActiveCourses

    private val _shouldRefreshCompletedCourses = MutableLiveData<Boolean>(false)
    val shouldRefreshCompletedCourses: LiveData<Boolean>  = _shouldRefreshCompletedCourses

    val internetConnection = MutableLiveData(false)

    internal val teamCourseNetworkData = MutableLiveData<NetworkState>()
    val teamCourseNetwork: MutableLiveData<NetworkState> = teamCourseNetworkData

    private val _handleTeamUpdateEvent = MutableLiveData<OneShotValue<TeamCourseAssignee>>()
    val handleTeamUpdateEvent: LiveData<OneShotValue<TeamCourseAssignee>> = _handleTeamUpdateEvent

    /**
     * Declared var so resetCourseSignOffState can swap in a fresh LiveData; observers must fetch
     * it again through getCourseSignOffState after a reset.
     */
    internal var courseSignOffStateInternal = MutableLiveData<NetworkState>()
    internal var courseStepSignOffState = MutableLiveData<NetworkState?>()
    internal val pendingCourseDataNetworkState = MutableLiveData<NetworkState?>()
    internal val pendingCourseData = MutableLiveData<List<TeamCourseAssignee>?>()
    internal val signOffTrainerNameData = MutableLiveData<String?>()

    val signOffTrainerName: MutableLiveData<String?>
        get() = signOffTrainerNameData
    private val itemRequestNetworkState = MutableLiveData<NetworkState?>()

    internal val activitySelectionEvent = MutableLiveData<OneShotValue<ManagerActivityDataSelected>>()

    fun getActivitySelectionEvent(): LiveData<OneShotValue<ManagerActivityDataSelected>> =
        activitySelectionEvent

    internal var ugcStepsData = MutableLiveData<CoachingApprovalsStepsData>()
    /**
     * Each flag maps null org features to false. Until the first emission, value reads as null,
     * and it only stays current while a mediator that adds it as a source is observed.
     */
    val remoteSignOffEnabled = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("enableRemoteTrainerSignoff") ?: false
    }
    val isManagerActionReasonEnabled = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("enableAssignmentReasons") ?: false
    }
    val shouldShowMarkCompleteOption: LiveData<Boolean> =
        orgFeaturesLiveData.map { orgFeatures ->
            orgFeatures?.isFeatureEnabled("enableManagerCompletion") ?: false
        }

    // Learners list UI
    private val _learnerMoreOptionsExpanded = MutableLiveData<TeamCourseAssignee?>()
    val learnerMoreOptionsExpanded: MutableLiveData<TeamCourseAssignee?> = _learnerMoreOptionsExpanded

    private val _bottomSheetSelection = MutableLiveData<TeamCourseAssignee>()
    val bottomSheetSelection: MutableLiveData<TeamCourseAssignee> = _bottomSheetSelection

    private val _handleShowBottomSheetEvent = MutableLiveData<OneShotValue<Unit>>()
    val handleShowBottomSheetEvent: LiveData<OneShotValue<Unit>> = _handleShowBottomSheetEvent

    private val _courseAssigneesIsRefreshing = MutableStateFlow(false)
    val courseAssigneesIsRefreshing: MutableStateFlow<Boolean> = _courseAssigneesIsRefreshing

    val dueDatesEnabled =
        orgFeaturesLiveData.map { orgFeatures ->
            orgFeatures?.isFeatureEnabled("enableDueDate") ?: false
        }

    val assignmentReasonEnabled =
        orgFeaturesLiveData.map { orgFeatures ->
            orgFeatures?.isFeatureEnabled("enableAssignmentReasons") ?: false
        }

    init {
        // Drops any review offer restored from saved state, so in this instance the offer only
        // follows a successful delete.
        setAppReviewOnExit(offerReview = false)

        // Sorts with remote sign-off treated as off until the flag has emitted; the second source
        // re-sorts once it does.
        teamCourseAssignees.addSource(unsortedTeamCourses) { value ->
            val teamCourseAssignmentList = value ?: emptyList()
            teamCourseAssignees.setValue(orderList(teamCourseAssignmentList, remoteSignOffEnabled.value ?: false))
        }

        teamCourseAssignees.addSource(remoteSignOffEnabled) { remoteSignOffOn ->
            val teamCourseAssignmentList = unsortedTeamCourses.value ?: emptyList()
            // The mapped flag is never null, which this !! relies on; the same unsorted list is
            // re-sorted under the new flag.
            teamCourseAssignees.setValue(orderList(teamCourseAssignmentList, remoteSignOffOn!!))
        }

        // Both sources call getAssigneeDetail, which returns Loading until the assignment and the
        // flag are both known.
        assigneeDetail.addSource(currentCourseAssignmentData) {
            assigneeDetail.setValue(getAssigneeDetail(it, remoteSignOffEnabled.value))
        }

        assigneeDetail.addSource(remoteSignOffEnabled) {
            assigneeDetail.setValue(getAssigneeDetail(currentCourseAssignmentData.value, it))
        }

        // When both are given, teamCourseData wins and the title is not set from the update.
        if (teamCourseData != null) {
            getTeamCourse()
        } else if (update != null) {
            // Expects the update to have at least one activity, otherwise this throws.
            pendingScreenTitle.setValue(update.activitiesList[0].enrichedObject?.data?.name ?: "")
        }
    }

    fun getTag() = tag

    fun getStepSignOffState(): LiveData<NetworkState?> = courseStepSignOffState

    fun setAppReviewOnExit(offerReview: Boolean) {
        _offerAppReview.value = offerReview
    }

    fun fetchPendingApprovalsData() {
        // Set before the request so observers can show progress; the request itself needs update
        // to be non-null.
        pendingCourseDataNetworkState.value = NetworkState.LOADING
        repository.fetchSignOffCourseAssignments(
            update!!,
            object : ResultCallback<List<TeamCourseAssignee>> {
                override fun onError(obj: String) {
                    pendingCourseDataNetworkState.value = NetworkState.error(obj)
                }

                override fun onSuccess(obj: List<TeamCourseAssignee>) {
                    pendingCourseDataNetworkState.value = NetworkState.LOADED
                    pendingCourseData.value = obj
                    // An empty result means nothing is left to approve, so the alert is stored as
                    // read right away.
                    if (obj.isEmpty()) {
                        repository.storeCriticalReadId(update.id)
                    }
                    // With exactly one pending item, the alert is kept so a later courseSignOff
                    // can mark it read and make back finish the activity.
                    if (obj.size == 1) {
                        alertData = update
                    }
                }
            }
        )
    }

    // True when the list is non-empty and every assignee has completed the course.
    private fun checkIfTeamCourseIsCompleted(
        teamCourseAssignees: List<TeamCourseAssignee>
    ): Boolean {
        // Splits by completion timestamp. For example, [done, done] gives true and [done, pending]
        // gives false; an empty list gives false because the first part is empty.
        val partitionedList = teamCourseAssignees.partition { it.courseAssignment.assigneeCompletionTimestamp != null }
        return (partitionedList.first.isNotEmpty() && partitionedList.second.isEmpty())

    }

    /**
     * Needs teamCourseData. On success it wires the data source's assignee list and network state
     * into this class's mediators.
     */
    fun getTeamCourse() {
        teamCourseNetworkData.value = NetworkState.LOADING
        repository.getTeamCourse(teamCourseData!!, object : ResultCallback<TeamCourse> {
            override fun onError(obj: String) {
                teamCourseNetworkData.value = NetworkState.error(obj)
            }

            override fun onSuccess(obj: TeamCourse) {
                teamCourseNetworkData.value = NetworkState.LOADED
                teamCourse.value = obj
                // teamCourse.value was set on the line above, so the !! holds here.
                managerDataSource = repository.getManagerDataSource(teamCourse.value!!)
                // Forwarding the list into unsortedTeamCourses triggers the re-sort in
                // teamCourseAssignees.
                unsortedTeamCourses.addSource(managerDataSource.teamCourseAssigneeList) {
                    unsortedTeamCourses.setValue(managerDataSource.teamCourseAssigneeList.value)
                }
                // postValue defers delivery to the main thread, unlike the setValue used for the
                // list.
                managerNetworkStateData.addSource(managerDataSource.networkState) { state ->
                    managerNetworkStateData.postValue(state)
                }
            }
        })
    }

    fun setCurrentCourseAssignment(courseAssignment: CourseAssignment) {
        currentCourseAssignmentData.value = courseAssignment
    }

    fun resetCurrentCourseAssignment() {
        currentCourseAssignmentData.value = null
    }

    fun userId(): String? {
        return repository.currentUserId()
    }

    fun getTeamCourseTitle() = teamCourseData?.courseTitle ?: ""

    /**
     * Raises refresh flags around an in-place removal. If the team course was already complete,
     * only completed courses refresh. Otherwise active courses refresh, and completed ones do too
     * when the removal leaves only finished assignees: [done, pending] minus index 1 becomes
     * [done]. A null list does nothing.
     */
    private fun removeFromAllAssigneeList(index: Int) {
        val teamCourseAssigneesList = teamCourseAssignees.value
        teamCourseAssigneesList?.let {
            if (checkIfTeamCourseIsCompleted(teamCourseAssigneesList)) {
                _shouldRefreshCompletedCourses.value = true
                teamCourseAssigneesList.removeAt(index)
            } else {
                _shouldRefreshActiveCourses.value = true
                teamCourseAssigneesList.removeAt(index)
                if (checkIfTeamCourseIsCompleted(teamCourseAssigneesList)) {
                    _shouldRefreshCompletedCourses.value = true
                }
            }
        }
    }


    /**
     * Publishes the full name of the user with this id; the second argument is passed as the
     * string "false". Errors are only logged, so the previous name stays.
     */
    fun fetchSignOffTrainerName(trainerId: String) {
        repository.fetchUserWithUserIdCall(trainerId, "false", object : ResultCallback<User> {
            override fun onError(obj: String) {
                LogUtils.logError(tag, obj)
            }

            override fun onSuccess(obj: User) {
                signOffTrainerNameData.value = obj.fullName
            }
        })
    }

    /**
     * Two-step lookup: fetch one assignment by id, optionally scoped to a team, then turn it into
     * a TeamCourseAssignee. A null assignment or an empty assignee list yields onSuccess(null),
     * and an error from either step goes to onError.
     */
    private fun fetchTeamCourseDetails(courseAssignmentId: String, teamId: String? = null,  callback: ResultCallback<TeamCourseAssignee?>) {
        repository.getSingleCourse(
            courseAssignmentId, teamId,
            object : ResultCallback<CourseAssignment?> {
                override fun onError(obj: String) {
                    callback.onError(obj)
                }

                override fun onSuccess(obj: CourseAssignment?) {
                    obj?.let { course ->
                        repository.fetchCourseAssigneesData(
                            listOf(course),
                            object : ResultCallback<List<TeamCourseAssignee>> {
                                override fun onError(obj: String) {
                                    callback.onError(obj)
                                }

                                override fun onSuccess(teamCourseAssigneeList: List<TeamCourseAssignee>) {
                                    val teamCourseAssignee =
                                        if (teamCourseAssigneeList.isNotEmpty()) teamCourseAssigneeList[0] else null
                                    callback.onSuccess(teamCourseAssignee)
                                }
                            }
                        )
                    } ?: callback.onSuccess(null)
                }
            }
        )
    }


    //Pending Approvals Screen
    fun getPendingCourseData(): MutableLiveData<List<TeamCourseAssignee>?> = pendingCourseData
    fun getPendingCourseDataNetworkState(): LiveData<NetworkState?> = pendingCourseDataNetworkState

    fun getCourseSignOffState(): LiveData<NetworkState> = courseSignOffStateInternal

    fun getItemRequestNetworkState() = itemRequestNetworkState

    // SetCurrent Data
    fun setSelectedTeamCourseAssignee(teamCourseAssignee: TeamCourseAssignee?) =
        savedStateHandle.set(SELECTED_TEAM_COURSE_ASSIGNEE, teamCourseAssignee)

    /**
     * Passing null clears the stored selection; the getters below return null when nothing is
     * stored.
     */
    fun setSelectedCourseAssignment(courseAssignment: CourseAssignment?) =
        savedStateHandle.set(SELECTED_COURSE_ASSIGNMENT, courseAssignment)

    fun setSelectedCourseStep(courseStep: CourseAssignmentStep?) =
        savedStateHandle.set(SELECTED_COURSE_STEP, courseStep)

    fun setSelectedUgcCourseStep(ugcStepData: CoachingApprovalsSingleStepData?) =
        savedStateHandle.set(SELECTED_UGC_COURSE_STEP, ugcStepData)

    /**
     * Swaps in a fresh LiveData rather than clearing the value. An old observer keeps its last
     * state and gets no further updates, so re-read getCourseSignOffState afterwards.
     */
    fun resetCourseSignOffState() {
        courseSignOffStateInternal = MutableLiveData()
    }

    // Get Current Data
    fun getSelectedTeamCourseAssignee() =
        savedStateHandle.get<TeamCourseAssignee>(SELECTED_TEAM_COURSE_ASSIGNEE)

    fun getSelectedCourseAssignment() =
        savedStateHandle.get<CourseAssignment>(SELECTED_COURSE_ASSIGNMENT)

    fun getSelectedCourseStep() =
        savedStateHandle.get<CourseAssignmentStep>(SELECTED_COURSE_STEP)

    fun getSelectedUgcCourseStep() =
        savedStateHandle.get<CoachingApprovalsSingleStepData>(SELECTED_UGC_COURSE_STEP)

    fun resetSignOffTrainerName() {
        // Sets an empty string, not null.
        signOffTrainerNameData.value = ""
    }

    /**
     * Checks run in order: pending approval beats completed, and completed beats started. So an
     * assignment that is done but awaiting sign-off maps to PendingCourseApproval. A null
     * assignment or flag gives Loading.
     */
    fun getAssigneeDetail(
        courseAssignment: CourseAssignment?,
        remoteSignOffEnabled: Boolean?
    ): AssigneeDetailState {
        return when {
            courseAssignment == null || remoteSignOffEnabled == null -> AssigneeDetailState.Loading
            // The same assignment is passed as both of the first two arguments.
            CourseAssignmentUtils.shouldSignOffCourse(
                courseAssignment,
                courseAssignment,
                remoteSignOffEnabled
            ) -> AssigneeDetailState.PendingCourseApproval(
                courseAssignment,
                remoteSignOffEnabled
            )
            CourseAssignmentUtils.isAssignmentCompleted(courseAssignment) -> AssigneeDetailState.Complete(
                courseAssignment,
                remoteSignOffEnabled
            )
            CourseAssignmentUtils.isStarted(courseAssignment) -> AssigneeDetailState.InProgress(
                courseAssignment,
                remoteSignOffEnabled
            )
            else -> AssigneeDetailState.NotStarted(courseAssignment, remoteSignOffEnabled)
        }
    }

    /**
     * Unlike courseStepSignOff, no LOADING state is set before the request. On success it raises
     * both refresh flags, makes the returned assignment current, fetches the signing trainer's
     * name and marks any remembered alert read.
     */
    fun courseSignOff(assignedCourseId: String, trainerInitials: HashMap<String, String>) {
        repository.signOffCourse(
            assignedCourseId,
            trainerInitials,
            object : ResultCallback<NodeResponse<CourseAssignment>> {
                override fun onError(obj: String) {
                    courseSignOffStateInternal.value = NetworkState.error(obj)
                }

                override fun onSuccess(obj: NodeResponse<CourseAssignment>) {
                    _shouldRefreshActiveCourses.value = true
                    _shouldRefreshCompletedCourses.value = true
                    courseSignOffStateInternal.value = NetworkState.LOADED
                    currentCourseAssignmentData.value = obj.result
                    // A successful response is expected to carry a non-null result. The trainer
                    // lookup runs only when signedOffBy is non-empty.
                    val signedOffById = obj.result!!.signedOffBy
                    if (!signedOffById.isNullOrEmpty()) {
                        fetchSignOffTrainerName(obj.result!!.signedOffBy!!)
                    }
                    // Runs only if a single-item alert was remembered. It marks the alert read and
                    // makes back finish the activity; for single-assignee alerts it also stores
                    // the first activity's enriched id as the alert group.
                    alertData?.let {
                        repository.storeCriticalReadId(it.id)
                        finishActivityOnBackClick = true
                        val enrichedId: String? =
                            it.activitiesList[0].enrichedObject?.id
                        if (it.isSingleAssigneeAlert()) {
                            enrichedId?.let { alertGroupId ->
                                repository.storeSignOffAlertGroupId(alertGroupId)
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Step sign-off. The response updates both the current assignment and the saved selected
     * assignee.
     */
    fun courseStepSignOff(assignedCourseId: String, assignedCourseStepId: String, trainerInitials: HashMap<String, String>) {
        courseStepSignOffState.value = NetworkState.LOADING
        repository.signOffCourseStep(assignedCourseId, assignedCourseStepId, trainerInitials, object: ResultCallback<NodeResponse<CourseAssignment>> {
            override fun onError(obj: String) {
                courseStepSignOffState.value = NetworkState.error(obj)
            }

            override fun onSuccess(obj: NodeResponse<CourseAssignment>) {
                courseStepSignOffState.value = NetworkState.LOADED
                currentCourseAssignmentData.value = obj.result
                updateSelectedCourseAssignee(obj.result!!)
                val updatedCourseAssignment = obj.result
                alertData?.let {
                    // The step alert is marked read only when no step approvals remain. An alert
                    // with several pending steps stays open until the last one is signed off.
                    if (it.activitiesList[0].verb == "course:step-remote-sign-off-requested") {
                        if (!CourseAssignmentUtils.hasPendingApprovalForSteps(updatedCourseAssignment!!)) {
                            repository.storeCriticalReadId(it.id)
                            finishActivityOnBackClick = true
                        }
                    }
                }
            }

        })
    }

    /**
     * Copies the saved assignee with the new assignment and writes it back, so later
     * getSelectedTeamCourseAssignee calls see the updated steps. Does nothing when no assignee is
     * selected.
     */
    fun updateSelectedCourseAssignee(courseAssignment: CourseAssignment) {
        getSelectedTeamCourseAssignee()?.let {
            setSelectedTeamCourseAssignee( it.copy(courseAssignment = courseAssignment) )
        }
    }

    /**
     * Does nothing when firebaseManager is null, and errors go to the callback's default onError.
     * postValue allows the callback to run off the main thread.
     */
    fun getUGCStepData(firebaseManager:FirebaseManager?, learner: User, courseAssignment: CourseAssignment) {
        firebaseManager?.let {
            repository.getCoachingEnabledCourseData(it, courseAssignment, object : ResultCallback<List<CoachingStep>?> {
                override fun onError(obj: String) {
                    super.onError(obj)
                }
                override fun onSuccess(obj: List<CoachingStep>?) {
                    ugcStepsData.postValue(
                        CoachingApprovalsStepsData(
                            courseAssignment.assigneeId,
                            learner.fullName,
                            obj ?: emptyList()
                        )
                    )
                }
            })
        }
    }

    /**
     * Routes an alert. The two sign-off request verbs go to handleSignOff; any other verb loads
     * the assignee and emits ASSIGNEE_DETAILS or ERROR. A missing assigned course id emits ERROR
     * at once.
     */
    internal fun getDataFromUpdateAndNavigate() {
        val courseId = update!!.activitiesList[0].dalnotix?.extra?.assignedCourseId
        val verb = update.activitiesList[0].verb
        courseId?.let {
            if (verb == "course:step-remote-sign-off-requested" || verb == "course:remote-sign-off-requested") {
                handleSignOff(courseId)
            } else {
                fetchTeamCourseDetails(it, callback = object : ResultCallback<TeamCourseAssignee?> {
                    override fun onError(obj: String) {
                        activitySelectionEvent.value = OneShotValue(
                            ManagerActivityDataSelected(
                                destinationType = ManagerActivityDestination.ERROR,
                                detail = null
                            )
                        )
                        itemRequestNetworkState.value = NetworkState.error(obj)
                    }

                    override fun onSuccess(obj: TeamCourseAssignee?) {
                        // A null assignee means the course could not be found, which is treated as
                        // an error.
                        if (obj != null) {
                            itemRequestNetworkState.value = NetworkState.LOADED
                            activitySelectionEvent.value = OneShotValue(
                                ManagerActivityDataSelected(
                                    destinationType = ManagerActivityDestination.ASSIGNEE_DETAILS,
                                    detail = obj
                                )
                            )
                        } else {
                            itemRequestNetworkState.value = NetworkState.error(null)
                            activitySelectionEvent.value = OneShotValue(
                                ManagerActivityDataSelected(
                                    destinationType = ManagerActivityDestination.ERROR,
                                    detail = null
                                )
                            )
                        }
                    }
                })
            }
        } ?: run {
            itemRequestNetworkState.value = NetworkState.error("error")
            activitySelectionEvent.value = OneShotValue(
                ManagerActivityDataSelected(
                    destinationType = ManagerActivityDestination.ERROR,
                    detail = null
                )
            )
        }
    }

    /**
     * Same routing as the non-sign-off branch of getDataFromUpdateAndNavigate, but scoped to the
     * report's team. When the course is gone, its stored coaching notification data is removed
     * before ERROR is emitted.
     */
    internal fun getDataForReportingCourseAndNavigate(courseData: ReportingCourseData) {
        fetchTeamCourseDetails(
            courseData.assignedCourseId,
            courseData.teamId,
            object : ResultCallback<TeamCourseAssignee?> {
                override fun onError(obj: String) {
                    activitySelectionEvent.value = OneShotValue(
                        ManagerActivityDataSelected(
                            destinationType = ManagerActivityDestination.ERROR,
                            detail = null
                        )
                    )
                    itemRequestNetworkState.value = NetworkState.error(obj)
                }

                override fun onSuccess(obj: TeamCourseAssignee?) {
                    if (obj != null) {
                        itemRequestNetworkState.value = NetworkState.LOADED
                        activitySelectionEvent.value = OneShotValue(
                            ManagerActivityDataSelected(
                                destinationType = ManagerActivityDestination.ASSIGNEE_DETAILS,
                                detail = obj
                            )
                        )
                    } else {
                        localNotificationsManager.removeCoachingCourseData(courseData.assignedCourseId)
                        itemRequestNetworkState.value = NetworkState.error(null)
                        activitySelectionEvent.value = OneShotValue(
                            ManagerActivityDataSelected(
                                destinationType = ManagerActivityDestination.ERROR,
                                detail = null
                            )
                        )
                    }
                }
            })
    }

    /**
     * Single-assignee alerts open that assignee's details; other alerts go to the pending
     * approvals list. A load error also falls back to PENDING_APPROVALS and still sets the request
     * state to LOADED.
     */
    private fun handleSignOff(courseId: String) {
        val verb = update!!.activitiesList[0].verb
        if (update.isSingleAssigneeAlert()) {
            fetchTeamCourseDetails(courseId, callback = object : ResultCallback<TeamCourseAssignee?> {
                override fun onError(obj: String) {
                    activitySelectionEvent.value = OneShotValue(
                        ManagerActivityDataSelected(
                            destinationType = ManagerActivityDestination.PENDING_APPROVALS,
                            detail = null
                        )
                    )
                    itemRequestNetworkState.value = NetworkState.LOADED
                }
                override fun onSuccess(obj: TeamCourseAssignee?) {
                    itemRequestNetworkState.value = NetworkState.LOADED
                    if (obj != null) {
                        alertData = update
                        val courseAssignment = obj.courseAssignment
                        // && binds tighter than ||, so this reads as (step verb and steps pending)
                        // or (course verb and course pending). For example, a course-verb alert
                        // whose course is already signed off gives false, so the alert is stored
                        // as read.
                        val hasPendingCourseApproval = verb == "course:step-remote-sign-off-requested" && CourseAssignmentUtils.hasPendingApprovalForSteps(courseAssignment) || verb == "course:remote-sign-off-requested" && CourseAssignmentUtils.hasPendingApprovalForCourse(courseAssignment)
                        if (!hasPendingCourseApproval) {
                            repository.storeCriticalReadId(update.id)
                        }
                        activitySelectionEvent.value = OneShotValue(
                            ManagerActivityDataSelected(
                                destinationType = ManagerActivityDestination.ASSIGNEE_DETAILS,
                                detail = obj
                            )
                        )
                    } else {
                        // No assignee found: the alert is marked read and the list is shown
                        // instead.
                        repository.storeCriticalReadId(update.id)
                        activitySelectionEvent.value = OneShotValue(
                            ManagerActivityDataSelected(
                                destinationType = ManagerActivityDestination.PENDING_APPROVALS,
                                detail = null
                            )
                        )
                    }
                }
            })
        } else {
            activitySelectionEvent.value = OneShotValue(
                ManagerActivityDataSelected(
                    destinationType = ManagerActivityDestination.PENDING_APPROVALS,
                    detail = null
                )
            )
            itemRequestNetworkState.value = NetworkState.LOADED
        }
    }

    fun resetCourseStepSignOffState() {
        // Same swap as resetCourseSignOffState, so observers must re-read getStepSignOffState.
        courseStepSignOffState = MutableLiveData()
    }

    fun getTeamCourseAssigneeWithAssignedCourseId(assignedCourseId: String): TeamCourseAssignee? {
        // Searches the sorted list in order; returns null when the list is unset or no id matches.
        return teamCourseAssignees.value?.find { it.courseAssignment.assignedCourseId == assignedCourseId }
    }

    fun maybeInitializeCurrentCourse(courseAssignment: CourseAssignment) {
        // Keeps an assignment that is already set, such as one written by a sign-off response,
        // instead of overwriting it.
        if (currentCourseAssignmentData.value == null) {
            setCurrentCourseAssignment(courseAssignment)
        }
    }

    fun onLearnerMoreMenuStateUpdate(teamCourseAssignee: TeamCourseAssignee?) {
        _learnerMoreOptionsExpanded.value = teamCourseAssignee
    }

    // Orders assignees: not started first, then in progress, then completed.
    internal fun orderList(list: List<TeamCourseAssignee>, remoteSignOffOn: Boolean): MutableList<TeamCourseAssignee> {
        val notStarted = ArrayList<TeamCourseAssignee>()
        val inProgress = ArrayList<TeamCourseAssignee>()
        val completed = ArrayList<TeamCourseAssignee>()
        for (assignee in list) {
            // Any status other than the four listed, such as not started, goes to the first group.
            // Example: [complete A, not started B, in progress C] becomes [B, C, A]. Order within
            // a group follows the input.
            when (CourseAssignmentUtils.assignmentCompletionStatus(assignee.courseAssignment, remoteSignOffOn)) {
                AssignmentCompletionStatus.Complete,
                AssignmentCompletionStatus.CompleteNeedingStepApproval -> completed.add(assignee)
                AssignmentCompletionStatus.InProgress,
                AssignmentCompletionStatus.InProgressPendingApproval -> inProgress.add(assignee)
                else -> notStarted.add(assignee)
            }
        }
        val orderedList = ArrayList<TeamCourseAssignee>()
        orderedList.addAll(notStarted)
        orderedList.addAll(inProgress)
        orderedList.addAll(completed)
        return orderedList
    }

    fun refreshAssigneesList() {
        // Needs managerDataSource, which exists only after getTeamCourse succeeds; it also raises
        // both refresh flags.
        managerDataSource.refreshTeamCourseAssignees()
        _shouldRefreshActiveCourses.value = true
        _shouldRefreshCompletedCourses.value = true
    }

    fun markCompleteOptionSelected(course: TeamCourseAssignee) {
        // Does nothing when the repository gives no request body for the current user. Only
        // success emits the update event; errors fall to the callback's default onError.
        repository.markCompleteBodyForCurrentUser()?.let { requestBody ->
            repository.managerMarkCompleteCourse(
                course.courseAssignment.assignedCourseId,
                requestBody,
                object : ResultCallback<CourseAssignment?> {
                    override fun onSuccess(obj: CourseAssignment?) {
                        _handleTeamUpdateEvent.value = OneShotValue(course)
                    }
                }
            )
        }
    }

    fun deleteOptionSelected(assignment: TeamCourseAssignee) {
        // Deletes without a team id. On success it emits the update event and turns on the review
        // offer.
        repository.deleteTeamAssignedCourseCall(
            assignment.courseAssignment.assignedCourseId,
            callback = object : ResultCallback<String> {
                override fun onError(obj: String) {
                    LogUtils.logError(tag, obj)
                }

                override fun onSuccess(obj: String) {
                    _handleTeamUpdateEvent.value = OneShotValue(assignment)
                    setAppReviewOnExit(offerReview = true)
                }
            }
        )
    }

    /**
     * The local list changes immediately, before the delete result arrives, and the request is
     * sent only when teamCourse is loaded. The index must be valid for teamCourseAssignees, or
     * removeAt throws.
     */
    fun removeAssigneeAtIndex(index: Int, teamCourseAssigneeToRemove: TeamCourseAssignee) {
        teamCourse.value?.let {
            repository.deleteTeamAssignedCourseCall(
                teamCourseAssigneeToRemove.courseAssignment.assignedCourseId,
                it.teamId,
                object : ResultCallback<String> {
                    override fun onError(obj: String) {
                        LogUtils.logError(tag, obj)
                    }

                    override fun onSuccess(obj: String) {
                        _handleTeamUpdateEvent.value = OneShotValue(teamCourseAssigneeToRemove)
                        setAppReviewOnExit(offerReview = true)
                    }
                }
            )
        }
        removeFromAllAssigneeList(index)
    }

    // CanDelete
    fun canDelete(index: Int): Boolean {
        // An out-of-range index throws from get, and a null list gives false. Permission depends
        // on the assignment, the current user id and userTeamRole.
        teamCourseAssignees.value?.get(index)?.let { teamCourseAssignee ->
            teamCourseAssignee.courseAssignment?.let { courseAssignment ->
                return CourseAssignmentUtils.canDelete(courseAssignment, userId(), userTeamRole)
            }
        }
        return false
    }

    fun showBottomSheet(teamCourseAssignee: TeamCourseAssignee) {
        // The selection is set before the event fires, so the sheet reads the right assignee when
        // it opens.
        _bottomSheetSelection.value = teamCourseAssignee
        _handleShowBottomSheetEvent.setValue(OneShotValue(Unit))
    }

    fun checkIfSelfSignOff() {
        // True when the signed-in account's s9id equals the saved selected assignment's
        // assigneeId; when both are null it is also true. Call this after
        // setSelectedCourseAssignment, because the result is cached in isSelfSignOff.
        isSelfSignOff = AppServices.getInstance().apiContext?.account?.s9id == getSelectedCourseAssignment()?.assigneeId
    }
}
