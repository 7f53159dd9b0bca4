/*
 * Holds the state of the approval request screen for one coaching step. On creation it loads the
 * step through the repository, and a later call writes the manager's decision back to the step's
 * Firestore document. Each path reports progress through its own NetworkState LiveData and
 * publishes the resulting step in ugcStepStatus, so observers see the loaded step first and the
 * updated one after a successful write. managerComments is screen input that the approval call
 * reads at the moment it runs.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.utils.ResultCallback
import app.firebase.FirebaseManager

/**
 * The view model loads the step for courseStepId as soon as it is created. With a null
 * firebaseManager, nothing loads and the LiveData fields stay unset.
 */
class ApprovalRequestViewModel(
    private val repository: LearningRepository,
    private val firebaseManager: FirebaseManager?,
    private val courseStepId: String
) : ViewModel() {
    /**
     * Starts null and is only ever replaced by a non-null step, either from the initial load or
     * after a successful approval write.
     */
    internal val ugcStepStatus = MutableLiveData<CoachingStep?>(null)
    internal val mediaNetworkState = MutableLiveData<NetworkState>()
    /**
     * Tracks only the approval write; mediaNetworkState above tracks only the initial load.
     */
    internal val mediaUploadNetworkState = MutableLiveData<NetworkState>()
    /**
     * Read inside the approval callback, so comments must be set before approveOrDenyCoachingMedia
     * is called if they are to be stored with the decision.
     */
    internal val managerComments = MutableLiveData<String>()
    internal val videoClosed = MutableLiveData<Any>()
    init {
        getCoachingMediaData()
    }

    /**
     * Reads the current document first and writes back a copy with only status, feedback and
     * update time changed, so other fields keep their stored values. stepData.courseStepId must be
     * non-null or the !! throws.
     */
    fun approveOrDenyCoachingMedia(stepData: CoachingStep,status: StepStatus){
        mediaUploadNetworkState.postValue(NetworkState.LOADING)
        firebaseManager?.apply {
            getCourseStepDocument(stepData.courseStepId!!)?.get()?.addOnSuccessListener { ds ->
                val data = ds.toObject(CoachingStep::class.java)
                val updatedData =  data?.copy(status = status.value, managerFeedBack = managerComments.value, lastUpdatedTime = Timestamp.now())
                var task : Task<Void>? = null
                if(updatedData!=null){
                    task = ds.reference.set(updatedData)
                        .addOnSuccessListener {
                            ugcStepStatus.postValue(updatedData)
                            mediaUploadNetworkState.postValue(NetworkState.LOADED)
                        }.addOnFailureListener {
                            mediaUploadNetworkState.postValue(NetworkState.error("error"))
                        }
                }
                // A null task means the document gave no object to copy, so no write was started
                // and the error is posted here instead.
                if(task==null){
                    mediaUploadNetworkState.postValue(NetworkState.error("error"))
                }
            }?.addOnFailureListener {
                mediaUploadNetworkState.postValue(NetworkState.error("error"))
            }

        }
    }


    fun getCoachingMediaData() {
        firebaseManager?.also {
            mediaNetworkState.postValue(NetworkState.LOADING)
            repository.getCoachingCourseStepFirestoreData(it,courseStepId, object : ResultCallback<CoachingStep?> {
                override fun onError(obj: String) {
                    mediaNetworkState.postValue(NetworkState.error(obj))
                }
                // LOADED is posted even for a null step; then ugcStepStatus keeps its previous
                // value.
                override fun onSuccess(obj: CoachingStep?) {
                    mediaNetworkState.postValue(NetworkState.LOADED)
                    obj?.let {
                        ugcStepStatus.postValue(it)
                    }
                }
            })
        }
    }

}
