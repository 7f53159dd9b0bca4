/*
 * Backs a course detail screen with observable state for one course assignment: header text,
 * progress, user names, step lists, gating, SCORM and inkdoc flags. Each action sets a matching
 * NetworkState to LOADING, calls LearningRepository through a ResultCallback or a coroutine, and
 * then writes the result and LOADED or an error into LiveData for the view. Most flows go through
 * the selected assignment: initializeValue or getAssignedCourse stores it,
 * setUpCourseAssignmentDetails derives the header values from it, and applyUserInfo resolves user
 * ids to names through a cache shared by all calls. Step completion replaces the assignment,
 * rebuilds the step list and resolves names again.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope

import com.google.firebase.firestore.CollectionReference
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.signedOffByTrainer
import com.dalnotix.android.axis.learning.getInkdocExhibitUrl
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.fragments.views.utils.getInkdocButtonState
import com.dalnotix.android.home.firestoreDatabase.FirestoreOperation
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.android.utils.OneShotValue
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.GatedStepCompletion
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus
import com.dalnotix.api.ScormCourseLaunchLink
import com.dalnotix.api.ScormProgress
import com.dalnotix.api.SignoffParams
import com.dalnotix.s9object.User
import com.dalnotix.s9object.fullName

import kotlinx.coroutines.launch

import app.firebase.FirebaseManager

/**
 * The constructor's course, when not null, is stored and summarised at once by the init block, so
 * the header LiveData have values before any fetch.
 */
class CourseDetailViewModel(
    course: CourseAssignment?,
    private val repository: LearningRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData,
    val firebaseManager: FirebaseManager?
) : ViewModel(), StepViewModelContract, CourseSignOffViewModelContract {

    var navigatingFromCourseDetailsToTrainerSignOff = false
    var userCompletedCourse = false
    /**
     * Cache of fetched profiles keyed by user id; it only grows in this class, so ids resolved
     * once are not requested again.
     */
    private val userIdMap = mutableMapOf<String, User>()
    private val _selectedCourseAssignment = MutableLiveData<CourseAssignment?>()

    val selectedCourseAssignment = _selectedCourseAssignment
    val duration = MutableLiveData<Pair<Int, Int>>()
    val percentage = MutableLiveData(0)
    val startedAt = MutableLiveData<String?>(null)
    val endDate = MutableLiveData<String?>(null)
    val startDate = MutableLiveData<String?>(null)
    val assignedBy = MutableLiveData<String?>(null)
    val assigneeName = MutableLiveData<String?>(null)
    val signedOffBy = MutableLiveData<String?>(null)
    val dueDate = MutableLiveData<String?>(null)

    /**
     * Reads the flag from the current value only, so it is false whenever the org features have
     * not been loaded yet.
     */
    private fun isDueDateEnabled(orgFeaturesLiveData: OrgFeaturesLiveData?): Boolean {
        return orgFeaturesLiveData?.value?.isFeatureEnabled("enableDueDate") ?: false
    }

    private val _detailsNetworkState = MutableLiveData<NetworkState>()
    private val _handleReturnNavigationEvent = MutableLiveData<OneShotValue<CourseAssignmentStep?>>()
    val handleReturnNavigationEvent: LiveData<OneShotValue<CourseAssignmentStep?>> = _handleReturnNavigationEvent

    /**
     * Recomputed on every new assignment value, including the copies that completeStep,
     * completeCourse and getGatedResult store.
     */
    val hasPendingApprovals = _selectedCourseAssignment.map {
        CourseAssignmentUtils.hasPendingApprovalForCourse(it!!)
    }

    private val initialsAdded = MutableLiveData<String?>(null)
    internal val ugcStepsNetworkState = MutableLiveData<NetworkState>()

    internal var ugcStepsData = MutableLiveData<CoachingApprovalsStepsData>()

    /**
     * Merges the user info state and the coaching step state into one value: whichever source
     * changes, the merged value is computed again from that new state and the other source's
     * current value, which may still be null.
     */
    val courseDetailsNetworkState: MediatorLiveData<NetworkState> =
        MediatorLiveData<NetworkState>().apply {
            this.addSource(_detailsNetworkState) {
                value =
                    CourseDetailsUtils().combineNetworkStates(listOf(it, ugcStepsNetworkState.value))
            }
            this.addSource(ugcStepsNetworkState) {
                value =
                    CourseDetailsUtils().combineNetworkStates(
                        listOf(
                            it,
                            _detailsNetworkState.value
                        )
                    )
            }
        }
    internal val setCourseAssignmentResult: MutableLiveData<CourseAssignment?> = MutableLiveData()

    internal val setCourseAssignmentNetworkState: MutableLiveData<NetworkState> = MutableLiveData()
    private val _courseCompletionState = MutableLiveData<NetworkState>()
    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection
    private val _activityStepCompletionState = MutableLiveData<NetworkState>()
    private val _registrationCompletionState = MutableLiveData<NetworkState>()
    private val _scormLink = MutableLiveData<ScormCourseLaunchLink> ()
    private val _scormRegistrationCompletion = MutableLiveData<ScormContentStatus>()
    private val _scormProgressState = MutableLiveData<NetworkState>()

    private val courseStepState = MutableLiveData<List<CourseDetailStepOrSectionHeader>>()
    val courseStep = courseStepState
    private val _isPageInkdoc = MutableLiveData(false)

    /**
     * Both gating flags read as false while the org features are null or the feature is missing.
     */
    val assessmentFlagEnabled = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("LP2023AssessmentGatingO") ?: false
    }
    val pageProgressFlagEnabled = orgFeaturesLiveData.map { orgFeatures ->
        orgFeatures?.isFeatureEnabled("LP2023PageGatingO") ?: false
    }
    private val _selectedExhibit = MutableLiveData<String?>()
    private val _hideInkdocWebView = MutableLiveData(true)
    private val _gatedResult = MutableLiveData<GatedStepCompletion?>(null)
    /**
     * Plain field, not LiveData: setGatedResult sets it and inkdocGatedResultUpdated reports it,
     * and nothing in this class resets it.
     */
    private var _gatedResultUpdated = false

    /**
     * Runs after the property initializers above, so initializeValue can write to the LiveData
     * fields it needs.
     */
    init {
        initializeValue(course)
    }

    override fun addedInitials(initials: String) {
        initialsAdded.value = initials
    }

    /**
     * Copies cached full names into the header fields and swaps each trainer signed off step's
     * signedOffBy id for that trainer's full name. An id missing from userIdMap leaves its field
     * or step unchanged, so names show only for profiles that have been fetched. Returns a new
     * list and leaves the input list as it was.
     */
    internal fun applyUserData(
        assigneeId: String,
        assignerId: String,
        signedOffById: String?,
        stepOrSectionHeaderList: List<CourseDetailStepOrSectionHeader>
    ): List<CourseDetailStepOrSectionHeader> {
        userIdMap[assigneeId]?.let { this.assigneeName.value = it.fullName }
        userIdMap[assignerId]?.let { this.assignedBy.value = it.fullName }
        if (!signedOffById.isNullOrEmpty()) {
            userIdMap[signedOffById]?.let { this.signedOffBy.value = it.fullName }
        }
        // Only items that signedOffByTrainer accepts are rewritten; headers and other steps pass
        // through as they are.
        return stepOrSectionHeaderList.map { stepOrSectionHeader ->
            if (stepOrSectionHeader.signedOffByTrainer()) {
                this.userIdMap[stepOrSectionHeader.step!!.signedOffBy!!]?.let {
                    stepOrSectionHeader.copy(
                        step = stepOrSectionHeader.step.copy(signedOffBy = it.fullName)
                    )
                } ?: stepOrSectionHeader
            } else {
                stepOrSectionHeader
            }
        }
    }

    /**
     * Collects the assigner, the assignee, the optional course signer and every non-header step
     * signer, then fills in names through applyUserData. Needs a selected assignment and a step
     * list already in courseStepState, because both are read with non-null assertions. The list
     * may hold the same id more than once, for example when the assigner also signed a step.
     */
    internal fun applyUserInfo() {
        val assignedBy = _selectedCourseAssignment.value?.assignedBy!!
        val assigneeId = _selectedCourseAssignment.value?.assigneeId!!
        val signedOffById = _selectedCourseAssignment.value?.signedOffBy
        val userIds = mutableListOf<String>()
        userIds.addAll(listOf(assignedBy, assigneeId))
        if (!signedOffById.isNullOrEmpty()) {
            userIds.add(signedOffById)
        }
        // The list is captured here, so the callback applies names to this list even if
        // courseStepState changes while the fetch runs.
        val stepOrSectionHeaderList = courseStepState.value!!
        userIds += stepOrSectionHeaderList.filter {
            !it.isHeader && !it.step!!.signedOffBy.isNullOrEmpty()
        }.map { it.step!!.signedOffBy!! }
        val usersIdList = userIds.toList()

        // LOADING is set before the branch, so the merged courseDetailsNetworkState shows loading
        // even when every id is already cached.
        _detailsNetworkState.value = NetworkState.LOADING
        // Fetch profiles only when some of the user ids are not cached yet
        if (usersIdList.isNotEmpty() && usersIdList.any { !userIdMap.containsKey(it) }) {

            // Fetches all collected ids in one multi-get of profiles with showFull set to false,
            // cached ones included.
            val body =
                MultiGetQuery(
                    "profile",
                    usersIdList,
                    null,
                    null,
                    mapOf(
                        "showFull" to "false"
                    )
                ).getBody()

            repository.batchFetchUsers(
                body,
                object : ResultCallback<Map<String, User>> {
                    override fun onSuccess(obj: Map<String, User>) {
                        // New profiles are merged into the cache before names are applied, so
                        // applyUserData can find them.
                        obj.forEach { userIdMap.put(it.key, it.value) }
                        courseStepState.value = applyUserData(
                            assigneeId,
                            assignedBy,
                            signedOffById,
                            stepOrSectionHeaderList
                        )
                        _detailsNetworkState.value = NetworkState.LOADED
                    }

                    override fun onError(obj: String) {
                        // On failure the step list and names keep their previous values; only the
                        // state reports the error.
                        _detailsNetworkState.value =
                            NetworkState.error("Unable to fetch user info")
                    }
                }
            )
        } else {
            courseStepState.value =
                applyUserData(assigneeId, assignedBy, signedOffById, stepOrSectionHeaderList)
            _detailsNetworkState.value = NetworkState.LOADED
        }
    }

    /**
     * Total passed to getCompletedPercentage is the step count plus one: a course with 4 steps
     * gives 5. The start time is the earliest assignee completion timestamp among the steps; for
     * completion times at 1000 and 400 it takes 400. With no timestamps it passes null to both
     * date formatters.
     */
    fun calculatePercentage() {
        percentage.value = CourseDetailsUtils().getCompletedPercentage(
            CourseAssignmentUtils.courseProgressValue(_selectedCourseAssignment.value!!),
            _selectedCourseAssignment.value!!.steps.size + 1
        )
        val stepWithLatestTimeStamp =
            _selectedCourseAssignment.value?.steps?.mapNotNull { step ->
                step.assigneeCompletionTimestamp
            } ?: listOf()
        val timeToShow =  stepWithLatestTimeStamp.minOrNull()
        startedAt.value = CourseDetailsUtils().convertToDateWithTime(timeToShow)
        startDate.value = CourseDetailsUtils().getFormattedTimeFromLong(timeToShow)
    }

    /**
     * On success the returned assignment replaces the selected one, so every observer of the
     * assignment sees the completed course.
     */
    override fun completeCourse(signOffParameters: SignoffParams) {
        _courseCompletionState.value =
            NetworkState.LOADING
        repository.completeCourse(
            _selectedCourseAssignment.value!!.assignedCourseId,
            signOffParameters,
            object : ResultCallback<CourseAssignment> {
                override fun onSuccess(obj: CourseAssignment) {
                    _selectedCourseAssignment.value = obj
                    _courseCompletionState.value =
                        NetworkState.LOADED
                }

                override fun onError(obj: String) {
                    _courseCompletionState.value =
                        NetworkState.error(obj)
                }
            })
    }

    /**
     * On success the returned assignment replaces the selected one, the step list with section
     * headers is rebuilt from its steps, and signer names are resolved again.
     */
    override fun completeStep(
        assignedCourseId: String,
        assignedCourseStepId: String,
        trainerInitials: HashMap<String, String>
    ) {
        _activityStepCompletionState.value =
            NetworkState.LOADING
        repository.completeCourseStep(assignedCourseId,
            assignedCourseStepId,
            trainerInitials,
            object : ResultCallback<NodeResponse<CourseAssignment>> {
                override fun onSuccess(obj: NodeResponse<CourseAssignment>) {
                    val result = obj.result
                    // A null result changes no LiveData, so the step state stays LOADING.
                    if (result != null) {
                        _selectedCourseAssignment.value = result
                        _activityStepCompletionState.value =
                            NetworkState.LOADED
                        courseStepState.value =
                            CourseDetailsUtils().getCourseDetailsStepsWithHeaders(result.steps)
                        // Needed because the rebuilt list carries signer ids again, not the names
                        // that applyUserData set earlier.
                        applyUserInfo()
                    }
                }

                override fun onError(obj: String) {
                    _activityStepCompletionState.value =
                        NetworkState.error(obj)
                }
            })
    }

    override val courseAssignment: LiveData<CourseAssignment?> get() {
        return _selectedCourseAssignment
    }

    val courseAssignmentNetworkState get() = setCourseAssignmentNetworkState

    /**
     * initializeValue runs before the result LiveData is set, so observers of
     * courseAssignmentResult already find the selected assignment, percentage and due date
     * updated.
     */
    fun getAssignedCourse(courseId: String) {
        setCourseAssignmentNetworkState.value =
            NetworkState.LOADING
        repository.getAssignedCourse(
            courseId,
            object :
                ResultCallback<CourseAssignment> {
                override fun onSuccess(obj: CourseAssignment) {
                    initializeValue(obj)
                    setCourseAssignmentResult.value = obj
                    setCourseAssignmentNetworkState.value =
                        NetworkState.LOADED
                }

                override fun onError(obj: String) {
                    setCourseAssignmentNetworkState.value =
                        NetworkState.error(obj)
                }
            }
        )
    }

    /**
     * The empty data serves three cases: no coaching step, no FirebaseManager, and a failed
     * fetch. All three leave an empty step list.
     */
    fun getCoachingAndFeedbackStepData(courseAssignment: CourseAssignment) {
        // Built once and reused: the success path copies it with the fetched steps, while the
        // error path and the no-fetch path use it as it is.
        val emptyCoachingStepData = CoachingApprovalsStepsData(
            courseAssignment.assigneeId,
            CourseDetailsUtils().getCurrentUserFullName(),
            listOf()
        )
        ugcStepsNetworkState.value =
            NetworkState.LOADING
        // Only steps whose type is exactly "coachingAndFeedback" count.
        val hasCoachingAndFeedbackStep =
            courseAssignment.steps.any { it.type == "coachingAndFeedback" }
        // Without a FirebaseManager, coaching data is never fetched, even if the course has
        // a coaching step.
        if (hasCoachingAndFeedbackStep && firebaseManager != null) {
            repository.getCoachingEnabledCourseData(
                firebaseManager,
                courseAssignment,
                object : ResultCallback<List<CoachingStep>?> {
                    override fun onSuccess(obj: List<CoachingStep>?) {
                        // postValue is used in the callbacks, which allows them to run off the
                        // main thread; the values then reach observers later, not at once.
                        ugcStepsData.postValue(emptyCoachingStepData.copy(stepsData = obj ?: listOf()))
                        ugcStepsNetworkState.postValue(NetworkState.LOADED)
                    }

                    override fun onError(obj: String) {
                        super.onError(obj)
                        ugcStepsNetworkState.postValue(NetworkState.error(obj))
                        ugcStepsData.postValue(emptyCoachingStepData)
                    }
                }
            )
        } else {
            // The else branch uses setValue, so the empty data and LOADED are visible straight
            // away.
            ugcStepsData.value = emptyCoachingStepData
            ugcStepsNetworkState.value = NetworkState.LOADED
        }
    }

    val courseAssignmentResult get() = setCourseAssignmentResult

    override val courseCompletionState: LiveData<NetworkState> get() {
        return _courseCompletionState
    }

    /**
     * Builds the URL from the repository's read endpoint and slug plus the bundle history id and
     * the exhibit id.
     */
    override fun getExhibitUrl(selectedExhibit: String, bundleHistoryId: String): String {
        return getInkdocExhibitUrl(
            repository.getReadEndpoint(),
            repository.getSlug(),
            bundleHistoryId,
            selectedExhibit
        )
    }

    /**
     * Runs in viewModelScope, so the suspend fetch is cancelled when the ViewModel is cleared. The
     * result is stored, then copied into every step whose assignedCourseStepId starts with
     * publishedStepId, and a new assignment holding those steps is stored so observers receive it.
     * Needs a selected assignment when the fetch returns.
     */
    override fun getGatedResult(assignedCourseId: String, publishedStepId: String) {
        viewModelScope.launch {
            val gatedResultReceived =
                repository.getGatedStepCompletion(
                    assignedCourseId,
                    publishedStepId
                )
            _gatedResult.value = gatedResultReceived

            val courseAssignment = _selectedCourseAssignment.value!!
            val updatedSteps =
                courseAssignment.steps.map { step ->
                    if (step.assignedCourseStepId.startsWith(publishedStepId)) {
                        return@map step.copy(gatedStepCompletion = _gatedResult.value)
                    }
                    return@map step
                }
            _selectedCourseAssignment.value =
                courseAssignment.copy(steps = updatedSteps)
        }
    }

    override val hideInkdocWebView: LiveData<Boolean> get() {
        return _hideInkdocWebView
    }

    override val initials: MutableLiveData<String?> get() {
        return initialsAdded
    }

    override val scormCourseLaunchLink: LiveData<ScormCourseLaunchLink> get() {
        return _scormLink
    }

    /**
     * On success, both the result and its registrationCompletion are asserted non-null before the
     * status is published.
     */
    override fun getScormProgress(userId: String, courseStepId: String, rusticiCourseId: String) {

        _scormProgressState.value =
            NetworkState.LOADING
        repository.getScormProgress(
            userId,
            courseStepId,
            rusticiCourseId,
            object : ResultCallback<NodeResponse<ScormProgress>> {
                override fun onSuccess(obj: NodeResponse<ScormProgress>) {
                    _scormProgressState.value =
                        NetworkState.LOADED
                    _scormRegistrationCompletion.value = obj.result!!.registrationCompletion!!
                }

                override fun onError(obj: String) {
                    _scormProgressState.value =
                        NetworkState.error(obj)
                }
            }
        )
    }

    override val scormProgressState: LiveData<NetworkState> get() {
        return _scormProgressState
    }

    override val scormRegistrationCompletion: LiveData<ScormContentStatus> get() {
        return _scormRegistrationCompletion
    }

    override val scormRegistrationState: LiveData<NetworkState> get() {
        return _registrationCompletionState
    }

    override val selectedExhibitId: LiveData<String?> get() {
        return _selectedExhibit
    }

    override val stepCompletionState: LiveData<NetworkState> get() {
        return _activityStepCompletionState
    }

    /**
     * A null argument is ignored, so a result that is already stored is not cleared.
     */
    override fun initializeGatedResult(gatedResult: GatedStepCompletion?) {
        gatedResult?.let {
            _gatedResult.value = it
        }
    }

    /**
     * Null input leaves every field unchanged. The due date is set only when the due date feature
     * is enabled at this moment; otherwise dueDate keeps its previous value.
     */
    internal fun initializeValue(courseAssignment: CourseAssignment?) {
        if (courseAssignment != null) {
            _selectedCourseAssignment.value = courseAssignment
            calculatePercentage()
            if (isDueDateEnabled(orgFeaturesLiveData))
                dueDate.value = courseAssignment.dueDate
        }
    }

    override fun inkdocGatedResultUpdated(): Boolean {
        return _gatedResultUpdated
    }

    /**
     * Returns a new MediatorLiveData on each call, so each caller gets its own observer chain. Any
     * change to the inkdoc page flag, the page gating flag, the gated result or the connection
     * state recomputes the button state. The changed value comes from the lambda and the others
     * from their current values, any of which may still be null.
     */
    override fun inkdocMarkCompleteButtonEnabled(): MediatorLiveData<Boolean> {
        return MediatorLiveData<Boolean>().apply {
            addSource(_isPageInkdoc) { pageInkdoc ->
                value = getInkdocButtonState(
                    pageInkdoc,
                    pageProgressFlagEnabled.value,
                    _internetConnection.value,
                    _gatedResult.value
                )
            }
            addSource(pageProgressFlagEnabled) { pageProgressFlagEnabled ->
                value = getInkdocButtonState(
                    _isPageInkdoc.value,
                    pageProgressFlagEnabled,
                    _internetConnection.value,
                    _gatedResult.value
                )
            }
            // The lambda parameters shadow the fields of the same names, so inside each lambda the
            // name refers to the new value, not the field.
            addSource(_gatedResult) { _gatedResult ->
                value = getInkdocButtonState(
                    _isPageInkdoc.value,
                    pageProgressFlagEnabled.value,
                    _internetConnection.value,
                    _gatedResult
                )
            }
            addSource(_internetConnection) { _internetConnection ->
                value = getInkdocButtonState(
                    _isPageInkdoc.value,
                    pageProgressFlagEnabled.value,
                    _internetConnection,
                    _gatedResult.value
                )
            }
        }
    }

    fun isCoachingEnabled(): Boolean {
        return orgFeaturesLiveData.value?.isFeatureEnabled("enableCoachingAndFeedbackStepType")
            ?: false
    }

    override fun isPageInkdoc(isPageInkdoc: Boolean) {
        _isPageInkdoc.value = isPageInkdoc
    }

    /**
     * On success the launch link is asserted non-null and published through scormCourseLaunchLink
     * after the state is set to LOADED.
     */
    override fun registerToScormCourse(registrationInfo: RegistrationInfo) {
        _registrationCompletionState.value =
            NetworkState.LOADING
        repository.registerToScormCourse(
            registrationInfo,
            object : ResultCallback<NodeResponse<ScormCourseLaunchLink>> {
                override fun onSuccess(obj: NodeResponse<ScormCourseLaunchLink>) {
                    _registrationCompletionState.value =
                        NetworkState.LOADED
                    _scormLink.value = obj.result!!
                }

                override fun onError(obj: String) {
                    _registrationCompletionState.value =
                        NetworkState.error(obj)
                }
            }
        )
    }

    /**
     * Replaces the step list as given; applyUserInfo later reads this list and puts names into it.
     */
    fun setCourseSteps(adapterData: ArrayList<CourseDetailStepOrSectionHeader>) {
        courseStepState.value = adapterData
    }

    /**
     * The flag is set before the request starts and stays true whatever the request returns.
     */
    override fun setGatedResult(assignedCourseId: String, publishedStepId: String) {
        _gatedResultUpdated = true
        viewModelScope.launch {
            repository.setGatedStepCompletion(
                assignedCourseId,
                publishedStepId
            )
        }
    }

    /**
     * Writes the same LiveData as updateInternetState, so the two methods are interchangeable.
     */
    fun setInternetConnection(isConnected: Boolean) {
        _internetConnection.value = isConnected
    }

    override fun setSelectedExhibitId(selectedExhibit: String?) {
        this._selectedExhibit.value = selectedExhibit
    }

    /**
     * Duration is the sum of every step's estimated minutes, each truncated to Int before adding:
     * estimates of 30, 45 and 90 give 165, which is then handed to convertMinutesToHours. The
     * start fields are worked out the same way as in calculatePercentage. Expects a selected
     * assignment and a step list, because applyUserInfo is called here.
     */
    fun setUpCourseAssignmentDetails() {
        duration.value =
            CourseDetailsUtils().convertMinutesToHours(_selectedCourseAssignment.value!!.steps.sumOf { step ->
                step.estimatedTimeInMinutes.toInt()
            })
        calculatePercentage()
        val stepWithLatestTimeStamp =
            _selectedCourseAssignment.value?.steps?.mapNotNull { step ->
                step.assigneeCompletionTimestamp
            } ?: listOf()
        val timeToShow = stepWithLatestTimeStamp.minOrNull()
        startedAt.value = CourseDetailsUtils().convertToDateWithTime(timeToShow)
        applyUserInfo()
        _selectedCourseAssignment.value?.let {
            endDate.value =
                CourseAssignmentUtils.getRemoteSignOffDateOrAssigneeCompletionDate(it)
        }
        startDate.value = CourseDetailsUtils().getFormattedTimeFromLong(timeToShow)
    }

    override fun shouldHideInkdocWebView(hideWebView: Boolean) {
        _hideInkdocWebView.value = hideWebView
    }

    fun storeCourseToDatabase(
        operation: FirestoreOperation,
        courseCollectionReference: CollectionReference,
        courseId: String
    ) {
        // Taken before the asynchronous collection read, so the write uses the assignment that was
        // selected when this method was called.
        val selectedCourseAssignment = _selectedCourseAssignment.value

        // Reads the whole collection and matches document ids against courseId on the device.
        courseCollectionReference.get().addOnSuccessListener { documents ->
            // Only a single document matching the course id is updated or deleted
            val documentSnapshot = documents.documents.filter { it.id == courseId }
            // Only one exact match counts; zero or several matches give null.
            val documentSnapshotToDeleteOrUpdate =
                if (documentSnapshot.size == 1) documentSnapshot[0] else null

            if (operation == FirestoreOperation.ADD && selectedCourseAssignment != null) {

                val homeCourse =
                    CourseAssignmentUtils.getHomeCourseData(selectedCourseAssignment)
                // ADD writes onto the matched document, or otherwise creates or overwrites the
                // document named by the home course's assignedCourseId.
                courseCollectionReference.document(
                    (documentSnapshotToDeleteOrUpdate?.id
                        ?: homeCourse.assignedCourseId)!!
                ).set(homeCourse)
                return@addOnSuccessListener
            }
            // DELETE does nothing unless exactly one document matched.
            if (operation == FirestoreOperation.DELETE && documentSnapshotToDeleteOrUpdate != null) {
                courseCollectionReference.document(documentSnapshotToDeleteOrUpdate.id)
                    .delete()
            }
        }
    }

    /**
     * Each call wraps the step in a new OneShotValue before storing it.
     */
    fun updateBackNavigationState(step: CourseAssignmentStep) {
        _handleReturnNavigationEvent.value = OneShotValue(step)
    }

    override fun updateInternetState(isInternetConnected: Boolean) {
        _internetConnection.value = isInternetConnected
    }

    override val gatedResult: LiveData<GatedStepCompletion?> get() {
        return _gatedResult
    }
}
