/*
 * Declares what a step screen's view model exposes: LiveData for initials, Inkdoc web view
 * visibility, the course assignment, step completion, exhibit selection, gated results and SCORM
 * registration and progress, plus the calls that feed them. Request calls such as completeStep,
 * getGatedResult, getScormProgress and registerToScormCourse have no return value, and each has a
 * similarly named LiveData to observe.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.GatedStepCompletion
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus
import com.dalnotix.api.ScormCourseLaunchLink
import java.util.HashMap

/**
 * The state the step screens read.
 */
interface StepViewModelContract {
    /**
     * The only mutable LiveData in the contract, so screens can write initials directly as well as
     * through addedInitials.
     */
    val initials : MutableLiveData<String?>
    fun addedInitials(initials : String)
    val hideInkdocWebView : LiveData<Boolean>
    fun shouldHideInkdocWebView(hide : Boolean)
    fun isPageInkdoc(pageInkdoc : Boolean)
    val courseAssignment : LiveData<CourseAssignment?>
    fun completeStep(assignedCourseId: String , assignedCourseStepId: String , trainerInitials: HashMap<String,String> )
    val stepCompletionState : LiveData<NetworkState>
    /**
     * Returns the URL directly as a String rather than through a LiveData.
     */
    fun getExhibitUrl(selectedExhibit : String , bundleHistoryId : String) : String
    val selectedExhibitId : LiveData<String?>
    fun setSelectedExhibitId(exhibitId : String?)
    fun getGatedResult(assignedCourseId: String , publishedStepId : String)
    val gatedResult : LiveData<GatedStepCompletion?>
    fun initializeGatedResult(gatedStepCompletion : GatedStepCompletion?)
    fun setGatedResult(assignedCourseId : String, publishedStepId : String)
    /**
     * Returns a plain Boolean, while inkdocMarkCompleteButtonEnabled returns a LiveData to
     * observe.
     */
    fun inkdocGatedResultUpdated() : Boolean
    fun inkdocMarkCompleteButtonEnabled() : LiveData<Boolean>
    val scormRegistrationState : LiveData<NetworkState>
    fun getScormProgress(userId : String, courseStepId : String,rusticiCourseId : String)
    val scormProgressState : LiveData<NetworkState>
    val scormRegistrationCompletion : LiveData<ScormContentStatus>
    val scormCourseLaunchLink : LiveData<ScormCourseLaunchLink>
    fun registerToScormCourse(registrationInfo: RegistrationInfo)
    fun updateInternetState(state : Boolean)
}
