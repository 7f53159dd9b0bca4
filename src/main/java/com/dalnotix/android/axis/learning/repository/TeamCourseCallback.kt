/*
 * Builds a TeamCourse from the course assignments returned for a team. On a 2xx reply the list is
 * narrowed to the published course named in teamCourseData. Each kept assignment becomes an
 * assignee entry, and the first kept one supplies title, cover color and version. Team id,
 * authored course id and published course id come from the caller's teamCourseData, and the rest
 * comes from the server list.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.ui.AssignedAuthoredCourse
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseData
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamCourseCallback(
    private val callback: ResultCallback<in TeamCourse>,
    private val teamCourseData: TeamCourseData
) : Callback<NodeResponse<List<CourseAssignment>>> {

    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
        callback.onError(t.message ?: "Get TeamCourse failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<CourseAssignment>>>,
        response: Response<NodeResponse<List<CourseAssignment>>>
    ) {
        if (response.isSuccessful) {
            // A null result is treated as an empty list, which leads to the no-assignments error
            // below; a null body throws at the !! instead.
            val result = response.body()!!.result.orEmpty()

            // Assignments for other published courses are dropped; with ids [A, B, A] and
            // publishedCourseId A, two entries remain.
            val allExistingCourseAssignments = result.filter {
                it.publishedCourseId == teamCourseData.publishedCourseId
            }

            // One assignee is made per kept assignment, in server order, and entries for the same
            // assignee are not merged.
            val assignees = allExistingCourseAssignments.map { assignment ->
                AuthoredTeamCourseAssignee(
                    assignment.assigneeId,
                    assignment.createdAt,
                    assignment.assigneeCompletionTimestamp
                )
            }

            // If no assignments remain for this course, report an error
            val authoredCourse = allExistingCourseAssignments.firstOrNull()
            if (authoredCourse != null) {
                val course = AssignedAuthoredCourse(
                    teamCourseData.authoredCourseId,
                    authoredCourse.title,
                    authoredCourse.coverColor
                )
                // The first assignment's version stands for the whole team course, and the full
                // filtered list is kept next to the assignees.
                val teamCourse = TeamCourse(
                    teamCourseData.teamId,
                    course,
                    assignees,
                    teamCourseData.publishedCourseId,
                    authoredCourse.version,
                    allExistingCourseAssignments
                )
                callback.onSuccess(teamCourse)
            } else {
                callback.onError("error: no remaining assignments for this course")
            }
        } else {
            // For non-2xx replies only the status code is reported.
            callback.onError("error code: ${response.code()}")
        }
    }
}
