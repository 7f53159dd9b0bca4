/*
 * Joins course assignments with the user profiles returned by a batch user lookup to build
 * TeamCourseAssignee entries. The reply's "profile" entry becomes a map from userId to User.
 * Assignments whose assignee is absent from that map are dropped. Each remaining assignment is
 * paired with its assignee and, when returned, the user who assigned it.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MultiGetResponse
import com.dalnotix.s9object.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for fetching the users of course assignments.
 * Converts the users returned into a map from the user's ID to the user.
 * Generates a [List] of [TeamCourseAssignee] for the assignments whose assignee was returned.
 */
class FetchCourseAssigneesDataCallback(
    private val courseAssignments: List<CourseAssignment>,
    private val callback: ResultCallback<in List<TeamCourseAssignee>>
) : Callback<MultiGetResponse<User>> {

    override fun onFailure(call: Call<MultiGetResponse<User>>, t: Throwable) {
        callback.onError(t.message ?: "unknown err")
    }

    override fun onResponse(
        call: Call<MultiGetResponse<User>>,
        response: Response<MultiGetResponse<User>>
    ) {
        if (response.isSuccessful) {
            // Entries with no result or no userId are skipped before keying, and when a userId
            // repeats the last entry wins.
            val responses =
                response.body()!!.result!!["profile"]!!.values
                    .filter { it.result?.userId != null }.associateBy(
                        { it.result!!.userId }, { it.result }
                    )

            // Example: with assignments for users a, b and c and profiles returned only for a and
            // c, two entries result and b's assignment is left out without any error.
            val courseAssignmentsWithAllUsers =
                courseAssignments.filter { assignment: CourseAssignment ->
                    responses[assignment.assigneeId] != null
                }

            val teamCourseAssignees = courseAssignmentsWithAllUsers.map {
                // The assignee lookup is known non-null after the filter. The assignedBy lookup
                // may miss and is then passed as null.
                TeamCourseAssignee(
                    responses[it.assigneeId]!!, responses[it.assignedBy], it
                )
            }

            callback.onSuccess(teamCourseAssignees)

        } else {
            callback.onError(response.errorBody().toString())
        }
    }
}
