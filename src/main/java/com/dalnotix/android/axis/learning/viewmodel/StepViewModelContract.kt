package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnotix.api.GatedStepCompletion
import com.dalnotix.api.RegistrationInfo
import java.util.HashMap

/**
 * Step screens read state through LiveData<*>, so callers must cast each value to the type they
 * expect.
 */
interface StepViewModelContract {
    val initials : MutableLiveData<String?>
    fun addedInitials(initials : String)
    val hideInkdocWebView : LiveData<*>
    fun shouldHideInkdocWebView(hide : Boolean)
    fun isPageInkdoc(pageInkdoc : Boolean)
    val courseAssignment : LiveData<*>
    /**
     * trainerInitials is passed along with the completion request for this assigned course step.
     */
    fun completeStep(assignedCourseId: String , assignedCourseStepId: String , trainerInitials: HashMap<String,String> )
    val stepCompletionState : LiveData<*>
    fun getExhibitUrl(selectedExhibit : String , bundleHistoryId : String) : String
    val selectedExhibitId : LiveData<*>
    fun setSelectedExhibitId(exhibitId : String?)
    /**
     * The result is delivered through gatedResult rather than returned.
     */
    fun getGatedResult(assignedCourseId: String , publishedStepId : String)
    val gatedResult : LiveData<*>
    fun initializeGatedResult(gatedStepCompletion : GatedStepCompletion?)
    fun setGatedResult(assignedCourseId : String, publishedStepId : String)
    fun inkdocGatedResultUpdated() : Boolean
    fun inkdocMarkCompleteButtonEnabled() : LiveData<Boolean>
    val scormRegistrationState : LiveData<*>
    fun getScormProgress(userId : String, courseStepId : String,rusticiCourseId : String)
    val scormProgressState : LiveData<*>
    val scormRegistrationCompletion : LiveData<*>
    val scormCourseLaunchLink : LiveData<*>
    fun registerToScormCourse(registrationInfo: RegistrationInfo)
    fun updateInternetState(state : Boolean)
}
