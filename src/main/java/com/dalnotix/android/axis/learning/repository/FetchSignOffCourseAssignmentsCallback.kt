/*
 * Keeps only the course assignments for the given courseIds that are waiting for remote sign-off.
 * The verb picks the check: approval of the whole course or approval of its steps. The matches go
 * to the repository, which turns them into assignee data for the callback. No matches, an unknown
 * verb or a NodeHttpException all report an empty list, while other failures and non-success
 * responses report an error.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.api.NodeHttpException
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FetchSignOffCourseAssignmentsCallback(
    private val callback: ResultCallback<in List<TeamCourseAssignee>>,
    private val verb: String,
    private val repository: LearningRepository,
    private val courseIds: List<String>
) : Callback<NodeResponse<List<CourseAssignment>>> {
    override fun onFailure(
        call: Call<NodeResponse<List<CourseAssignment>>>,
        t: Throwable
    ) {
        // A NodeHttpException is treated as having nothing to sign off, not as an error.
        if (t is NodeHttpException) {
            callback.onSuccess(listOf())
        } else {
            callback.onError(t.message ?: "unknown err")
        }
    }

    override fun onResponse(
        call: Call<NodeResponse<List<CourseAssignment>>>,
        response: Response<NodeResponse<List<CourseAssignment>>>
    ) {
        if (response.isSuccessful) {
            val courseAssignments = response.body()?.result
            // Example: with verb "course:remote-sign-off-requested" and courseIds ["a"], an
            // assignment is kept only if its course is "a" and hasPendingApprovalForCourse is true
            // for it.
            val signedOffCourseAssignments = when (verb) {
                "course:remote-sign-off-requested" -> courseAssignments?.filter {
                    courseIds.contains(it.assignedCourseId) && CourseAssignmentUtils.hasPendingApprovalForCourse(
                        it
                    )
                }

                "course:step-remote-sign-off-requested" -> courseAssignments?.filter {
                    courseIds.contains(it.assignedCourseId) && CourseAssignmentUtils.hasPendingApprovalForSteps(
                        it
                    )
                }

                else -> listOf()
            }

            // Null covers a missing body or result. In both cases the callback gets an empty list
            // and no further request is made.
            if (signedOffCourseAssignments.isNullOrEmpty()) {
                callback.onSuccess(listOf())
            } else {
                repository.fetchCourseAssigneesData(signedOffCourseAssignments, callback)
            }
        } else {
            callback.onError("unknown err")
        }
    }
}
