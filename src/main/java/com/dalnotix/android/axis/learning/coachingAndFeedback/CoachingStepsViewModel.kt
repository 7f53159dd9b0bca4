/*
 * Keeps per-step coaching state for a learner, keyed by course step id, and exposes only the
 * current step's slice of it through mediator LiveData. Step data is loaded through the
 * repository, and learner media goes through a chain: it is uploaded to Firebase Storage, its
 * download URL is fetched, and a CoachingStep document is written. Each chain outcome is recorded
 * in the per-step upload-state map. Three backing maps are changed under their own locks and
 * published as immutable snapshots with postValue. The mediators only emit once setCurrentStepId
 * has been called and the matching map has a value.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.firebase.FirebaseManager
import com.google.firebase.Timestamp
import com.google.firebase.storage.UploadTask
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.fragments.views.utils.MediaType
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.getCoachingMediaStoragePath
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.ResultCallback
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * When firebaseManager is null, getCoachingStepData and submitCoachingMedia do nothing and publish
 * no state.
 */
class CoachingStepsViewModel(
    private val repository: LearningRepository,
    private val firebaseManager: FirebaseManager?,
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Written only through setCoachingMediaClosed; it is internal, so code elsewhere in the module
     * can observe it.
     */
    internal val coachingMediaClosed = MutableLiveData<Boolean>()
    /**
     * Holds the latest snapshot of ugcStepStatuses, posted by updateStepStatus.
     */
    private val ugcStepStatus = MutableLiveData<Map<String, CoachingStep>>()
    private val _coachingStepMediaUploadState =
        MutableLiveData<Map<String, NetworkState>>()
    private val _coachingMediaRelatedDataState =
        MutableLiveData<Map<String, NetworkState>>()
    /**
     * Backing maps are only changed inside synchronized blocks. LiveData gets a toMap copy, so
     * later changes never alter a value an observer already holds.
     */
    private val mediaRelatedDataStates = mutableMapOf<String, NetworkState>()
    private val mediaUploadStates = mutableMapOf<String, NetworkState>()
    private val ugcStepStatuses = mutableMapOf<String, CoachingStep>()
    /**
     * Comments are keyed by step id, and submitCoachingMedia reads them as the learnerFeedBack of
     * the document it writes.
     */
    private val _ugcLearnerComments =
        MutableLiveData<Map<String, String>>()
    /**
     * Starts as an empty map rather than null, so once a step id is set, currentMediaAdded emits
     * null for steps without an entry.
     */
    private val mediaAdded =
        MutableLiveData<Map<String, Pair<MediaType, Uri>?>>(emptyMap())

    private val _currentStepId = MutableLiveData<String>()
    /**
     * Observers of currentStepId skip repeated ids, but the mediators below watch _currentStepId
     * directly and re-evaluate even when the same id is set again.
     */
    val currentStepId: LiveData<String> = _currentStepId.distinctUntilChanged()

    /**
     * Either source firing recomputes the value from the current id and the latest map. For
     * current id "a" and map {a: X}, the value is X; if the map lacks "a", it becomes null. While
     * the map is still unset, a step change leaves the previous value in place.
     */
    val stepStatus = MediatorLiveData<CoachingStep?>().apply {
        addSource(_currentStepId) { currentStepId ->
            currentStepId?.let {
                ugcStepStatus.value?.let { stepStatuses ->
                    value = stepStatuses[currentStepId]
                }
            }
        }

        addSource(ugcStepStatus) { stepStatuses ->
            _currentStepId.value?.let {
                value = stepStatuses[it]
            }
        }
    }

    /**
     * Same pairing as stepStatus, applied to the upload states that submitCoachingMedia records
     * per assignedCourseStepId.
     */
    val mediaUploadState = MediatorLiveData<NetworkState?>().apply {
        addSource(_currentStepId) { currentStepId ->
            currentStepId?.let {
                _coachingStepMediaUploadState.value?.let { uploadStates ->
                    value = uploadStates[currentStepId]
                }
            }
        }

        addSource(_coachingStepMediaUploadState) { uploadStates ->
            _currentStepId.value?.let {
                value = uploadStates[it]
            }
        }
    }

    /**
     * Same pairing, applied to the load states that getCoachingStepData records per courseStepId.
     */
    val mediaRelatedDataStatus = MediatorLiveData<NetworkState?>().apply {
        addSource(_currentStepId) { currentStepId ->
            currentStepId?.let {
                _coachingMediaRelatedDataState.value?.let { uploadStates ->
                    value = uploadStates[currentStepId]
                }
            }
        }

        addSource(_coachingMediaRelatedDataState) { uploadStates ->
            _currentStepId.value?.let {
                value = uploadStates[it]
            }
        }
    }

    /**
     * Same pairing over mediaAdded; an entry stored as null and a missing entry both yield null.
     */
    val currentMediaAdded = MediatorLiveData<Pair<MediaType, Uri>?>().apply {
        addSource(_currentStepId) { currentStepId ->
            currentStepId?.let {
                mediaAdded.value?.let { mediaAddedMap ->
                    value = mediaAddedMap[currentStepId]
                }
            }
        }

        addSource(mediaAdded) { mediaAddedMap ->
            _currentStepId.value?.let {
                value = mediaAddedMap[it]
            }
        }
    }

    val learnerComments: LiveData<Map<String, String>>
        get() = _ugcLearnerComments

    /**
     * Returns the same MutableLiveData as mediaAdded, so setting it replaces the whole map and
     * bypasses addMedia.
     */
    val media: MutableLiveData<Map<String, Pair<MediaType, Uri>?>>
        get() = mediaAdded

    /**
     * plus builds a new map, replacing any earlier comment for the same step. The new instance is
     * set with setValue, so this must run on the main thread.
     */
    fun addLearnerComments(learnerComments: String, currentStepId: String) {
        val learnerCommentsMap = _ugcLearnerComments.value
            ?.plus(currentStepId to learnerComments)
            ?: mapOf(currentStepId to learnerComments)

        _ugcLearnerComments.value = learnerCommentsMap
    }

    /**
     * Null media is stored as a real key with a null value, which clears currentMediaAdded for
     * that step.
     */
    fun addMedia(courseStepId: String, media: Pair<MediaType, Uri>?) {
        val mediaAddedMap = mediaAdded.value
            ?.plus(courseStepId to media)
            ?: mapOf(courseStepId to media)

        mediaAdded.value = mediaAddedMap
    }

    fun setCoachingMediaClosed(closed: Boolean) {
        coachingMediaClosed.value = closed
    }

    fun setCurrentStepId(stepId: String) {
        _currentStepId.value = stepId
    }

    /**
     * A MutableSharedFlow with default settings has no replay and no buffer. An emit with no
     * collector returns at once and the message is lost; otherwise emit suspends until the message
     * is delivered to every collector.
     */
    private val _errorFlow = MutableSharedFlow<String>()
    val errorFlow: SharedFlow<String> = _errorFlow

    suspend fun setError(filename: String) {
        _errorFlow.emit("Couldn't create a video Uri\n$filename")
    }

    /**
     * Publishes LOADING, then either an error state or LOADED. Only non-null data reaches
     * updateStepStatus, so a null result leaves stepStatus unchanged.
     */
    fun getCoachingStepData(courseStepId: String) {
        firebaseManager?.let {
            updateMediaRelatedDataState(courseStepId, NetworkState.LOADING)
            repository.getCoachingCourseStepFirestoreData(firebaseManager, courseStepId,
                object : ResultCallback<CoachingStep?> {
                    override fun onError(errorMessage: String) {
                        updateMediaRelatedDataState(
                            courseStepId,
                            NetworkState.error(errorMessage)
                        )
                    }

                    override fun onSuccess(courseStepData: CoachingStep?) {
                        updateMediaRelatedDataState(courseStepId, NetworkState.LOADED)
                        courseStepData?.let {
                            updateStepStatus(courseStepId, it)
                        }
                    }
                })
        }
    }

    /**
     * Nothing is published when userId, the media Uri or the storage reference is null. The
     * "octet-stream" type is turned into "mp4" for both the storage path and the stored type.
     */
    fun submitCoachingMedia(
        userId: String?,
        assignedCourseStepId: String,
        mediaType: String?,
        currentMedia: Pair<MediaType, Uri>?
    ) {
        if (userId != null) {
            val coachingMediaStoragePath = getCoachingMediaStoragePath(
                userId,
                assignedCourseStepId,
                if (mediaType == "octet-stream") "mp4" else mediaType
            )

            val uri = currentMedia?.second

            uri?.let {
                val currentRef =
                    firebaseManager?.coachingAndFeedbackRef?.child(coachingMediaStoragePath)

                currentRef?.let { fileRef ->
                    updateMediaUploadState(assignedCourseStepId, NetworkState.LOADING)
                    // LOADING is posted before the upload starts, so the UI sees progress until
                    // one of the listeners below posts LOADED or an error.
                    val uploadTask: UploadTask = fileRef.putFile(uri)

                    uploadTask.addOnFailureListener { exception ->
                        updateMediaUploadState(
                            assignedCourseStepId,
                            NetworkState.error(exception.localizedMessage)
                        )
                    }

                    // On upload success, the download URL is fetched first, then the step document
                    // is read, then it is overwritten with set. Only the last step posts LOADED.
                    uploadTask.addOnSuccessListener {
                        fileRef.downloadUrl.addOnSuccessListener { uri ->
                            val coachingMediaUrl = uri.toString()

                            // assignedCourseId is the text before the first ';' of the step id:
                            // "c1;s2" gives "c1", and an id without ';' is used whole. The status
                            // is always PENDING_REVIEW and managerFeedBack is reset to null.
                            firebaseManager?.getCourseStepDocument(assignedCourseStepId)
                                ?.get()
                                ?.addOnSuccessListener { documentSnapshot ->
                                    documentSnapshot.reference.set(
                                        CoachingStep(
                                            status = StepStatus.PENDING_REVIEW.value!!,
                                            courseStepId = assignedCourseStepId,
                                            assignedCourseId = assignedCourseStepId.substringBefore(';'),
                                            storageUrl = coachingMediaUrl,
                                            learnerId = userId,
                                            type = if (mediaType == "octet-stream") "mp4" else mediaType,
                                            learnerFeedBack = _ugcLearnerComments.value?.get(
                                                assignedCourseStepId
                                            ),
                                            managerFeedBack = null,
                                            lastUpdatedTime = Timestamp.now()
                                        )
                                    ).addOnSuccessListener {
                                        // LOADED is posted only after the document write succeeds,
                                        // not when the file upload finishes.
                                        updateMediaUploadState(
                                            assignedCourseStepId,
                                            NetworkState.LOADED
                                        )
                                    }.addOnFailureListener { exception ->
                                        fileRef.delete()
                                        // The uploaded file is deleted before the error is posted,
                                        // so a failed write leaves no stored file without a
                                        // matching document.
                                        updateMediaUploadState(
                                            assignedCourseStepId,
                                            NetworkState.error(exception.localizedMessage)
                                        )
                                    }
                                }?.addOnFailureListener { exception ->
                                    fileRef.delete()
                                    // This listener is attached to the document read, so it
                                    // handles read failures; the uploaded file is removed the same
                                    // way.
                                    updateMediaUploadState(
                                        assignedCourseStepId,
                                        NetworkState.error(exception.localizedMessage)
                                    )
                                }

                        }.addOnFailureListener { exception ->
                            fileRef.delete()
                            // Handles a failure to obtain the download URL, again deleting the
                            // uploaded file first.
                            updateMediaUploadState(
                                assignedCourseStepId,
                                NetworkState.error(exception.localizedMessage)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The lock lets callback threads update the map together. postValue may merge rapid posts into
     * the last one, but each post carries the whole map, so no step's entry is lost.
     */
    fun updateMediaRelatedDataState(currentStepId: String, state: NetworkState) {
        synchronized(mediaRelatedDataStates) {
            mediaRelatedDataStates[currentStepId] = state
            val currentUploadState = mediaRelatedDataStates.toMap()

            _coachingMediaRelatedDataState.postValue(currentUploadState)
        }
    }

    fun updateMediaUploadState(currentStepId: String, state: NetworkState) {
        synchronized(mediaUploadStates) {
            mediaUploadStates[currentStepId] = state
            val currentUploadState = mediaUploadStates.toMap()

            _coachingStepMediaUploadState.postValue(currentUploadState)
        }
    }

    /**
     * Also called directly from getCoachingStepData's success callback, and it replaces any
     * earlier status stored for that step.
     */
    fun updateStepStatus(currentStepId: String, state: CoachingStep) {
        synchronized(ugcStepStatuses) {
            ugcStepStatuses[currentStepId] = state
            val currentUpdatedState = ugcStepStatuses.toMap()

            ugcStepStatus.postValue(currentUpdatedState)
        }
    }

    companion object {
        /**
         * Builds the ViewModel from CreationExtras, taking the application instance and a
         * SavedStateHandle.
         */
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                val savedStateHandle = createSavedStateHandle()
                // The cast throws unless the application is an DalnotixApplication.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as DalnotixApplication
                val firebaseManager = FirebaseManager.getOrCreate(application)
                // The cast throws a ClassCastException if the locator returns a repository that is
                // not a LearningRepository.
                val repository = ServiceLocator.instance(application).getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
                CoachingStepsViewModel(
                    repository,
                    firebaseManager,
                    savedStateHandle
                )
            }
        }
    }
}
