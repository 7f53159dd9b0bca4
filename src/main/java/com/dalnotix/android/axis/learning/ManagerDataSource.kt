/*
 * Loads the users assigned a team course, together with who assigned them, and exposes that list
 * and a load state as LiveData. Construction at once looks up users for the assignments the
 * TeamCourse already holds. A refresh first fetches the course's assignments and keeps those of
 * the published course. It then passes them to the same user lookup through a one-shot
 * MediatorLiveData source. Each step sets networkState to LOADING, then LOADED or an error. The
 * callbacks use setValue, which must run on the main thread.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MultiGetQuery
import com.dalnotix.api.MultiGetResponse
import com.dalnotix.api.NodeResponse
import com.dalnotix.s9object.User
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ManagerDataSource(
    private val apiService: DalnotixApiClient,
    private val teamCourse: TeamCourse

) {

    val networkState = MutableLiveData<NetworkState>()
    val teamCourseAssigneeList = MediatorLiveData<List<TeamCourseAssignee>>()

    init {
        fetchTeamCourseAssignees(teamCourse.courseAssignments)
    }

    private fun fetchCourseAssignments(): MutableLiveData<List<CourseAssignment>?> {
         networkState.value = NetworkState.LOADING
        val courseAssignmentsLiveData = MutableLiveData<List<CourseAssignment>?>()
        // Every state of the team's assignments of this course, from the first page.
        apiService.coursesApi.findAssignedCourses(
            teamCourse.assignedAuthoredCourse.authoredCourseId,
            "all",
            teamCourse.teamId.orEmpty(),
            null,
            ""
        ).enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
            override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                // On failure or an unsuccessful response, the returned LiveData is never set, so
                // only networkState reports the outcome.
                networkState.value = NetworkState.error(t.message ?: "unknown err")
            }

            override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                if (response.isSuccessful) {
                    val result = response.body()?.result
                    // groupBy then get keeps only assignments whose publishedCourseId matches the
                    // team course. When none match, get yields null, not an empty list, and
                    // refresh treats that as empty.
                    val filteredResult = result?.groupBy { it.publishedCourseId }?.get(teamCourse.publishedCourseId)

                    courseAssignmentsLiveData.value = filteredResult
                } else {
                    networkState.value = NetworkState.error(response.message() ?: "unknown error")
                }
            }

        })
        return courseAssignmentsLiveData
    }

    private fun fetchTeamCourseAssignees(courseAssignments: List<CourseAssignment>) {
        networkState.value = NetworkState.LOADING

        // groupBy keys give distinct ids in first-seen order. After flatten and distinct,
        // assignees [a, b] and assigners [m, a] request [a, b, m], so each user is fetched once.
        val assignee = courseAssignments.groupBy { it.assigneeId }.keys.toList()
        val assignedBy = courseAssignments.groupBy { it.assignedBy }.keys.toList()

        val userQuery = MultiGetQuery(
            "profile",
            listOf(assignee, assignedBy).flatten().distinct(),
            null,
            null,
            mapOf("showFull" to "false")
        ).getBody()

        apiService.apiService.getUsers(userQuery).enqueue(object : Callback<MultiGetResponse<User>> {
            override fun onFailure(call: Call<MultiGetResponse<User>>, t: Throwable) {
                networkState.value = NetworkState.error(t.message ?: "unknown err")
            }

            override fun onResponse(call: Call<MultiGetResponse<User>>, response: Response<MultiGetResponse<User>>) {
                if (response.isSuccessful) {
                    // The non-null assertions need a body with a result map holding the "profile"
                    // key; otherwise this throws inside the callback.
                    val usersMap = response.body()!!.result!!["profile"]!!

                    // Keeps profiles whose status code, lowercased, equals HTTPOK, and maps each
                    // id to its user.
                    val filteredUsers = usersMap
                        .filter { HTTPOK == it.value.status?.statusCode?.lowercase(Locale.US) }
                        .mapValues { it.value.result }

                    // Drops assignments whose assignee profile was not kept. A missing assigner
                    // becomes a null second argument instead.
                    teamCourseAssigneeList.value = courseAssignments
                        .filter {
                            filteredUsers[it.assigneeId] != null
                        }.map {
                            TeamCourseAssignee(
                                filteredUsers[it.assigneeId]!!,
                                filteredUsers[it.assignedBy],
                                it
                            )
                        }.toMutableList()

                    networkState.value = NetworkState.LOADED

                } else {
                    networkState.value = NetworkState.error(response.message() ?: "unknown error")
                }
            }
        })
    }

    fun refreshTeamCourseAssignees() {
        val courseAssignmentsLiveData = fetchCourseAssignments()

        // Each refresh adds a fresh source. MediatorLiveData only observes it while
        // teamCourseAssigneeList has an active observer.
        teamCourseAssigneeList.addSource(courseAssignmentsLiveData) { courseAssignments ->
            if(courseAssignments == null) {
                teamCourseAssigneeList.value = ArrayList()
                networkState.value = NetworkState.LOADED
            }
            else
                fetchTeamCourseAssignees(
                    courseAssignments
                )

            // Detaching after the first value keeps each refresh's source one-shot.
            teamCourseAssigneeList.removeSource(courseAssignmentsLiveData)
        }

    }

    companion object {
        const val HTTPOK = "httpok"
    }
}
