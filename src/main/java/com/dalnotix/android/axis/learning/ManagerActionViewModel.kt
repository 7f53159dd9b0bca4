/*
 * Drives a manager screen that either marks a course assignment complete or deletes it, with
 * fragmentType fixed for the life of the instance. Construction fetches the allowed reason slugs
 * once and maps them to a reason list that always includes Other. The screen pushes state through
 * the setters, and a MediatorLiveData recomputes whether submit is allowed whenever the comments,
 * connectivity or reason changes. The course id and a reason must be set before deleteTeamCourse
 * or markCompleteCourse runs; both report progress through networkState and set
 * operationSuccessful on success.
 */
package com.dalnotix.android.axis.learning

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ManagerActionCourseReasonSlug.Other
import com.dalnotix.android.axis.learning.reporting.ReportingRepository
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.s9object.Account

class ManagerActionViewModel(
    private val alwaysRequireComments: Boolean,
    private val fragmentType: ScreenType,
    private val repository: ReportingRepository,
    private val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel() {

    private var currentAccount: Account? = null
    private var selectedCourseId: String? = null
    private var teamId: String? = null

    /**
     * Starts null, so submit stays disabled until a reason is chosen; the public alias is the same
     * mutable object, so the view can write it directly as well as through setSelectedReasonSlug.
     */
    private val _selectedReasonSlug = MutableLiveData<ManagerActionCourseReasonSlug?>(null)
    val selectedReasonSlug: MutableLiveData<ManagerActionCourseReasonSlug?> = _selectedReasonSlug

    /**
     * Has no value until a source emits, and sources only deliver while this is observed.
     */
    private val _submitButtonEnabled = MediatorLiveData<Boolean>()
    val submitButtonEnabled: LiveData<Boolean> = _submitButtonEnabled

    private val _comments = MutableLiveData<String>()
    val comments = _comments

    /**
     * True when Other is chosen or comments are always required; with no reason selected it equals
     * alwaysRequireComments.
     */
    private val _commentsRequired = selectedReasonSlug.map { value ->
        return@map (value == Other) || alwaysRequireComments
    }
    val commentsRequired: LiveData<Boolean> = _commentsRequired

    /**
     * Only the success callbacks write this, and only with true, so once set it stays true for
     * this instance.
     */
    private val _operationSuccessful = MutableLiveData(false)
    val operationSuccessful: LiveData<Boolean> = _operationSuccessful

    val networkState = MutableLiveData<NetworkState>()

    private val _reasonsSlugs = MutableLiveData<List<String>>()

    /**
     * Starts LOADING because init sends the request at once; the callback moves it to LOADED or an
     * error.
     */
    private val _reasonsNetworkState = MutableLiveData(NetworkState.LOADING)
    val reasonsNetworkState: LiveData<NetworkState> = _reasonsNetworkState

    private val _internetConnection = MutableLiveData(true)
    val internetConnection: LiveData<Boolean> = _internetConnection

    /**
     * Recomputed each time a slug list arrives; if getReasons fails this never gets a value, so
     * reasonsList emits nothing.
     */
    private val _reasonList: LiveData<Map<ManagerActionCourseReasonSlug, ManagerActionCourseReason>> = _reasonsSlugs.map { slugs ->
        return@map fetchReasonList(slugs, fragmentType)
    }

    val reasonsList: LiveData<Map<ManagerActionCourseReasonSlug, ManagerActionCourseReason>> =
        _reasonList

    init {
        repository.getReasons(fragmentType, object : ResultCallback<List<String>> {
            override fun onSuccess(obj: List<String>) {
                _reasonsSlugs.value = obj
                _reasonsNetworkState.value = NetworkState.LOADED
            }

            override fun onError(obj: String) {
                _reasonsNetworkState.value = NetworkState.error(obj)
            }

        })

        // Each source passes its new value and reads the other two from their current state, so
        // the result reflects the latest of all three; at start, connectivity true with no reason
        // gives false.
        _submitButtonEnabled.apply {
            addSource(comments) { text ->
                value = shouldEnableSubmit(
                    text,
                    internetConnection.value,
                    selectedReasonSlug.value
                )
            }
            addSource(internetConnection) { internetOnDetection ->
                value = shouldEnableSubmit(
                    comments.value,
                    internetOnDetection,
                    selectedReasonSlug.value
                )
            }

            addSource(selectedReasonSlug) { slug ->
                value = shouldEnableSubmit(
                    comments.value,
                    internetConnection.value,
                    slug
                )
            }
        }
    }

    private fun fetchReasonList(
        reasonsSlugs: List<String>,
        fragmentType: ScreenType
    ) = when (fragmentType) {
        ScreenType.MARK_COMPLETE -> getMarkCompleteReasons(reasonsSlugs)
        ScreenType.DELETE -> getDeleteReasons(reasonsSlugs)
    }

    private fun getDeleteReasons(reasonsSlugs: List<String>): MutableMap<ManagerActionCourseReasonSlug, ManagerActionCourseReason> {
        val reasonsMap = mutableMapOf<ManagerActionCourseReasonSlug, ManagerActionCourseReason>()
        // Keeps only table entries whose slug the server returned, in the table's order; unknown
        // server slugs are dropped, and an empty list leaves only Other.
        reasonsMap.putAll(DeleteReasons.filter { reason -> reasonsSlugs.contains(reason.key.slug) })
        // Other is always offered, even if the server omitted it; it is added last, or keeps its
        // earlier place if the filter already kept it, and the !! relies on the table holding
        // Other.
        reasonsMap[Other] = DeleteReasons[Other]!!

        return reasonsMap
    }

    private fun getMarkCompleteReasons(reasonsSlugs: List<String>): MutableMap<ManagerActionCourseReasonSlug, ManagerActionCourseReason> {
        val reasonsMap = mutableMapOf<ManagerActionCourseReasonSlug, ManagerActionCourseReason>()
        // Same rule as delete: server slugs completedInPerson and an unknown slug give
        // CompletedInPerson, if the table has it, plus Other.
        reasonsMap.putAll(MarkCompleteReasons.filter { reason -> reasonsSlugs.contains(reason.key.slug) })
        reasonsMap[Other] = MarkCompleteReasons[Other]!!

        return reasonsMap
    }

    @VisibleForTesting
    internal fun shouldEnableSubmit(
        comments: String?,
        internetAvailable: Boolean?,
        slug: ManagerActionCourseReasonSlug?
    ): Boolean {
        // No reason means no submit, whatever the text and connectivity.
        if (slug == null) return false

        // Whitespace-only text counts as no comment: "  " trims to empty.
        val commentsExist = comments != null && comments.trim().isNotEmpty()

        // If we are always required to have a comment, only check that the comment exists and the
        // Internet connection is good.
        if (alwaysRequireComments) return (internetAvailable == true) && commentsExist

        // Otherwise the comment is required only if the reason is Other.
        return if (internetAvailable == true) {
            // Example with alwaysRequireComments false and connected: UserUnknown with null
            // comments gives true, and Other with "  " gives false.
            when (slug) {
                Other -> commentsExist
                else -> true
            }
        } else {
            // Offline, or connectivity null, always disables submit because of the == true check.
            false
        }
    }

    /**
     * A course id and a selected reason must be set first, or the !! throws after LOADING is set;
     * teamId and comments may be null.
     */
    fun deleteTeamCourse() {
        networkState.value = NetworkState.LOADING
        this.repository.deleteTeamAssignedCourse(
            selectedCourseId!!,
            teamId,
            comments.value,
            selectedReasonSlug.value!!.slug,
            object : ResultCallback<String?> {
                override fun onError(obj: String) {
                    super.onError(obj)
                    networkState.setValue(NetworkState.error(obj))
                    LogUtils.logDebug(TAG, "Failed to delete complete course")
                }

                override fun onSuccess(result: String?) {
                    LogUtils.logDebug(
                        TAG,
                        "course $selectedCourseId deleted successfully"
                    )
                    _operationSuccessful.value = true
                    networkState.setValue(NetworkState.LOADED)
                }
            })
    }

    fun markCompleteCourse() {
        // With the enableRemoteTrainerSignoff feature on, the first two body fields are sent as
        // null; otherwise they carry the current account's full name and username, and a missing
        // feature set counts as off.
        val markCompleteRequestBody = if (orgFeaturesLiveData.getValue()
                ?.isFeatureEnabled("enableRemoteTrainerSignoff") == true
        ) {
            MarkCourseCompleteRequestBody(
                null,
                null,
                comments.value,
                selectedReasonSlug.value!!.slug
            )
        } else {
            MarkCourseCompleteRequestBody(
                "${currentAccount?.firstName} ${currentAccount?.lastName}",
                currentAccount?.username,
                comments.value,
                selectedReasonSlug.value!!.slug
            )
        }
        // Set only after the body is built, so a missing reason throws before any state changes.
        networkState.value = NetworkState.LOADING
        this.repository.managerMarkCompleteCourse(
            selectedCourseId!!,
            markCompleteRequestBody,
            object : ResultCallback<CourseAssignment?> {
                override fun onError(obj: String) {
                    super.onError(obj)
                    networkState.value = NetworkState.error(obj)
                    LogUtils.logDebug(TAG, "Failed to mark complete course")
                }

                override fun onSuccess(result: CourseAssignment?) {
                    LogUtils.logDebug(
                        TAG,
                        "course $selectedCourseId marked complete successfully"
                    )
                    _operationSuccessful.value = true
                    networkState.value = NetworkState.LOADED
                }
            })
    }

    fun setSelectedCourseId(courseId: String) {
        this.selectedCourseId = courseId
    }

    fun setSelectedReasonSlug(slug: ManagerActionCourseReasonSlug) {
        _selectedReasonSlug.value = slug
    }

    /**
     * Feeds the comments source, so submitButtonEnabled is recomputed.
     */
    fun setMarkCompleteComments(comments: String) {
        _comments.value = comments
    }

    fun setInternetConnection(connected: Boolean) {
        _internetConnection.value = connected
    }

    fun setTeamId(teamId: String?) {
        this.teamId = teamId
    }

    fun setCurrentAccount(account: Account?) {
        this.currentAccount = account
    }
}
