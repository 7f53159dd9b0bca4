package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Scorm progress data class
 */
data class ScormProgress constructor(@c_2("id")val id: String?,
                                     @c_2("registrationCompletion")val registrationCompletion: ScormContentStatus?,
                                     @c_2("registrationSuccess")val registrationSuccess: String?,
                                     @c_2("score")val score: Any,
                                     @c_2("totalSecondsTracked")val totalSecondsTracked: Int?,
                                     @c_2("firstAccessDate")val firstAccessDate: String?,
                                     @c_2("lastAccessDate")val lastAccessDate: String?,
                                     @c_2("completedDate")val completedDate: String?,
                                     @c_2("course")val course: Any?,
                                     @c_2("learner")val learner: LearnerInfo?,
                                     @c_2("activityDetails")val activityDetails: Any?,
                                     @c_2("registrationCompletionAmount")val registrationCompletionAmount: Int?)
