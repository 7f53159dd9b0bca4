/*
 * Pages the team's courses that have at least one active assignment, for a Paging
 * PageKeyedDataSource that only appends. Each page first asks the server for a page of the team's
 * authored assigned courses. It then sends one assignment request per course at the same time, and
 * every callback adds its courses to one shared list and bumps a shared counter. When the counter
 * reaches the page's course count, the list goes to the Paging callback, unless it is empty and a
 * next cursor exists, in which case the next server page is fetched for the same callback.
 * Failures post an error state and store a retry lambda that retryAllFailed runs on the executor.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource

import api.service.DalnotixApiClient

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ui.AssignedAuthoredCourse
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.api.AuthoredAssignedCourse
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.concurrent.Executor

/**
 * Datasource for a list of team courses in axis.
 */
class ActiveTeamCoursesDataSource(
    private val apiService: DalnotixApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : PageKeyedDataSource<String, TeamCourse>() {

    // Latest network state
    val networkState = MutableLiveData<NetworkState>()

    // Status of the initial load request
    val initialLoad = MutableLiveData<NetworkState>()

    // Whether zero team courses exist for this team
    val isEmpty = MutableLiveData(true)

    // Function that retries any failed requests
    internal var retry: (() -> Unit)? = null

    // Counter incremented each time a course's assignees are fetched
    internal var loadMoreActiveCount: Int = 0

    // Prevents posting an error state to observers multiple times
    internal var loadMoreErrorPosted = false

    // Counter incremented each time a course's assignees are fetched
    internal var loadInitialActiveCount: Int = 0

    // Prevents posting an error state to observers multiple times
    internal var loadInitialErrorPosted = false

    /**
     * Never invokes the callback, so no items are ever prepended before the first loaded page.
     */
    override fun loadBefore(
        params: LoadParams<String>,
        callback: LoadCallback<String, TeamCourse>
    ) {
        // This data source appends, it does not prepend
    }

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, TeamCourse>
    ) {
        // Both LiveData get LOADING, so observers of either the initial-load or the general state
        // see progress.
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)

        // Resetting these lets a fresh attempt post its own error once and count responses from
        // zero.
        loadInitialErrorPosted = false
        loadInitialActiveCount = 0

        // A null start goes to the request through orEmpty(), as for any absent cursor.
        fetchAuthoredAssignedCourses(
            params, callback, null)
    }

    /**
     * Requests up to LOAD_SIZE authored courses at cursor start and hands them to
     * getInitialTeamItems. loadInitial calls it first, and getInitialTeamItems calls it again with
     * paging.next when a page yields no active courses.
     */
    internal fun fetchAuthoredAssignedCourses(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, TeamCourse>,
        start: String?
    ) {
        apiService.coursesApi.findAuthoredAssignedCourses(
            teamId.orEmpty(), LoadingConstants.LOAD_SIZE, start.orEmpty())
            .enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
                override fun onFailure(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                    // The retry restarts the whole initial load from the first page, not from the
                    // failed cursor.
                    retry = {
                        loadInitialActiveCount = 0
                        loadInitial(params, callback)
                    }

                    val error = NetworkState.error(t.message ?: "unknown err")
                    networkState.postValue(error)
                    initialLoad.postValue(error)
                }

                override fun onResponse(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                    if (response.isSuccessful) {
                        // A missing body gives a null list, which getInitialTeamItems treats like
                        // an empty page.
                        val objectList = response.body()?.result
                        val paging = response.body()?.paging

                        getInitialTeamItems(objectList, teamId, callback, params, paging)
                    } else {
                        retry = {
                            loadInitialActiveCount = 0
                            loadInitial(params, callback)
                        }
                        val error = NetworkState.error(
                            response.message() ?: "unknown error"
                        )
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                    }
                }
            })
    }

    /**
     * params.key is the next cursor passed to onResult by the previous load.
     */
    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<String, TeamCourse>
    ) {
        // Each append starts with a clean error flag and counter, so a retried append can report
        // and count again.
        loadMoreErrorPosted = false
        loadMoreActiveCount = 0

        networkState.postValue(NetworkState.LOADING)

        fetchMoreAuthoredAssignedCourses(params, callback, params.key)
    }

    /**
     * Append counterpart of fetchAuthoredAssignedCourses, sized by params.requestedLoadSize
     * instead of LOAD_SIZE, with results going to getMoreActiveItems.
     */
    internal fun fetchMoreAuthoredAssignedCourses(
        params: LoadParams<String>,
        callback: LoadCallback<String, TeamCourse>,
        start: String?
    ) {
        apiService.coursesApi.findAuthoredAssignedCourses(
            teamId.orEmpty(), params.requestedLoadSize, start.orEmpty())
            .enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
                override fun onFailure(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, t: Throwable) {
                    // Retrying reruns loadAfter with the same params, so the same cursor is
                    // requested again.
                    retry = { loadAfter(params, callback) }
                    networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                }

                override fun onResponse(call: Call<NodeResponse<List<AuthoredAssignedCourse>>>, response: Response<NodeResponse<List<AuthoredAssignedCourse>>>) {
                    if (response.isSuccessful) {
                        val objectList = response.body()?.result
                        val paging = response.body()?.paging

                        getMoreActiveItems(objectList, teamId, callback, params, paging)

                    } else {
                        retry = { loadAfter(params, callback) }
                        // Unlike the initial load, the error text here is the HTTP status code
                        // rather than the response message.
                        networkState.postValue(
                            NetworkState.error(
                                "error code: ${response.code()}"
                            )
                        )
                    }
                }
            })
    }

    /**
     * Fans out one assignment request per authored course and joins the results. Only a successful
     * response advances loadInitialActiveCount, so callback.onResult runs only once every course
     * in data has answered successfully.
     */
    internal fun getInitialTeamItems(
        data: List<AuthoredAssignedCourse>?,
        teamId: String?,
        callback: LoadInitialCallback<String, TeamCourse>,
        params: LoadInitialParams<String>,
        paging: Paging?
    ) {
        // An empty or missing page finishes the initial load with no items and null keys, so no
        // append follows. isEmpty keeps its previous value (true unless changed).
        if (data.isNullOrEmpty()) {
            retry = null
            // Still posting success here
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            callback.onResult(emptyList(), null, null)
            return
        }

        // Every callback below captures this one list, so items appear in the order responses
        // arrive, not in the order of data.
        val teamCoursesWithAssignees = ArrayList<TeamCourse>()
        // Each request asks for up to MAX_ASSIGNED_COURSES_COUNT assignments of this course,
        // filtered by the Active filter type and the team.
        data.forEach { course ->
            apiService.coursesApi.findAssignedCourses(course.authoredCourseId, TeamManagerFilterState.Active().type, teamId.orEmpty(), LoadingConstants.MAX_ASSIGNED_COURSES_COUNT, "")
                .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        // Only post the error state once to the UI, retry all other failed calls
                        if (!loadInitialErrorPosted) {
                            // After any course request fails, the whole initial load is retried,
                            // and the counter starts again from zero.
                            retry = {
                                loadInitialActiveCount = 0
                                loadInitial(params, callback)
                            }
                            val error = NetworkState.error(t.message ?: "unknown err")
                            networkState.postValue(error)
                            initialLoad.postValue(error)

                            loadInitialErrorPosted = true
                        }
                    }

                    override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                        if (response.isSuccessful) {
                            // Counts successful responses only, for comparison with data.size
                            // below.
                            loadInitialActiveCount += 1

                            // A body whose result is null counts as no assignments, so the course
                            // adds nothing but still counts toward completion.
                            val courseDetailsList = activeTeamCoursesWithAssignees(response.body()!!.result ?: emptyList(), course, teamId)

                            teamCoursesWithAssignees += courseDetailsList
                            // If all courses and associated assignees have been fetched, load into LiveData for UI
                            if (loadInitialActiveCount == data.size) {
                                // Reset before any refetch, so the next page's responses are
                                // counted from zero.
                                loadInitialActiveCount = 0
                                // For example, 60 authored courses with no active assignments give
                                // an empty list, and with paging.next set, the next page is
                                // fetched for the same callback.
                                val shouldFetchMore = shouldFetchMoreItems(teamCoursesWithAssignees, paging)
                                if (shouldFetchMore) {
                                    fetchAuthoredAssignedCourses(params, callback, paging?.next)
                                } else {
                                    retry = null
                                    // Only this branch updates isEmpty, to false when at least one
                                    // active course was found.
                                    isEmpty.postValue(teamCoursesWithAssignees.isEmpty())
                                    networkState.postValue(NetworkState.LOADED)
                                    initialLoad.postValue(NetworkState.LOADED)
                                    // paging.start becomes the previous key and paging.next the
                                    // next key, and a null next key ends appending.
                                    callback.onResult(teamCoursesWithAssignees, paging?.start, paging?.next)
                                }
                            }

                        } else {
                            // Only post the error state once to the UI, retry all other failed calls
                            if (!loadInitialErrorPosted) {
                                retry = {
                                    loadInitialActiveCount = 0
                                    loadInitial(params, callback)
                                }
                                val error = NetworkState.error(
                                    response.message() ?: "unknown error"
                                )
                                networkState.postValue(error)
                                initialLoad.postValue(error)

                                loadInitialErrorPosted = true
                            }
                        }
                    }
                })
        }
    }

    /**
     * Append counterpart of getInitialTeamItems with the same fan-out and counting, but on the
     * loadMore counter and flag, and with retries going through loadAfter.
     */
    internal fun getMoreActiveItems(
        data: List<AuthoredAssignedCourse>?,
        teamId: String?,
        callback: LoadCallback<String, TeamCourse>,
        params: LoadParams<String>,
        paging: Paging?
    ) {
        if (data.isNullOrEmpty()) {
            retry = null
            // Still posting success here
            networkState.postValue(NetworkState.LOADED)
            // A null next key tells Paging there is nothing more to append.
            callback.onResult(emptyList(), null)
            return
        }

        val teamCoursesWithAssignees: ArrayList<TeamCourse> = ArrayList<TeamCourse>()
        data.forEach { courses ->
            apiService.coursesApi.findAssignedCourses(courses.authoredCourseId, TeamManagerFilterState.Active().type, teamId.orEmpty(), LoadingConstants.MAX_ASSIGNED_COURSES_COUNT, "")
                .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        // Only post the error state once to the UI, retry all other failed calls
                        if (!loadMoreErrorPosted) {
                            // The retry resets the counter and reruns loadAfter with the same
                            // params and cursor.
                            retry = {
                                loadMoreActiveCount = 0
                                loadAfter(params, callback)
                            }
                            networkState.postValue(NetworkState.error(t.message ?: "unknown err"))

                            loadMoreErrorPosted = true
                        }
                    }

                    override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                        if (response.isSuccessful) {
                            loadMoreActiveCount += 1

                            val courseDetailsList = activeTeamCoursesWithAssignees(response.body()!!.result ?: listOf(), courses, teamId)
                            teamCoursesWithAssignees += courseDetailsList

                            // If all courses and associated assignees have been fetched, load into LiveData for UI
                            if (loadMoreActiveCount == data.size) {
                                // Reset so a follow-up fetch of the next page counts its own
                                // responses from zero.
                                loadMoreActiveCount = 0
                                val shouldFetchMore = shouldFetchMoreItems(teamCoursesWithAssignees, paging)

                                if (shouldFetchMore) {
                                    fetchMoreAuthoredAssignedCourses(params, callback, paging?.next)
                                } else {
                                    retry = null
                                    networkState.setValue(NetworkState.LOADED)
                                    // The next key comes from this page's paging, so a later
                                    // loadAfter continues from there.
                                    callback.onResult(teamCoursesWithAssignees, paging?.next)
                                }
                            }

                        } else {
                            // Only post the error state once to the UI, retry all other failed calls
                            if (!loadMoreErrorPosted) {
                                retry = {
                                    loadMoreActiveCount = 0
                                    loadAfter(params, callback)
                                }
                                val error = NetworkState.error(
                                    response.message() ?: "unknown error"
                                )
                                networkState.postValue(error)
                                initialLoad.postValue(error)

                                loadMoreErrorPosted = true
                            }
                        }
                    }
                })
        }
    }

    /**
     * Asks for another page only when the gathered list is empty and the server gave a next
     * cursor. For example, an empty list with next set returns true, but an empty list with no
     * next cursor returns false and delivers an empty page.
     */
    internal fun shouldFetchMoreItems(
        items: List<TeamCourse>,
        paging: Paging?
    ): Boolean {
        return items.isEmpty() && paging?.next != null
    }

    /*
     * Given a list of course assignments, get a list of the courses that have at least one active
     * assignment, together with all of their assignees.
     * Function only uses assignee data that already exists in a CourseAssignment object.
     * Each item in the returned list represents a unique course.
     */
    internal fun activeTeamCoursesWithAssignees(
        courseAssignments: List<CourseAssignment>,
        authoredAssignedCourse: AuthoredAssignedCourse,
        teamId: String?
    ): List<TeamCourse> {
        val teamCourses = mutableListOf<TeamCourse>()
        // groupBy keeps first-seen order, so the output follows the order in which each published
        // course id first appears in courseAssignments.
        val assignmentsByCourse = courseAssignments.groupBy { it.publishedCourseId }

        // Each group holds every assignment of one published course, and it yields at most one
        // TeamCourse.
        for ((publishedCourseId, assigneeGroups) in assignmentsByCourse) {
            for (assignment in assigneeGroups)
                // An assignment with no completion timestamp counts as active, and one active
                // assignment is enough to include the whole group.
                if (assignment.assigneeCompletionTimestamp == null) {
                    // The assignee list covers every assignment in the group, including completed
                    // ones, not only the active one that qualified it.
                    val authoredCourseAssignees: List<AuthoredTeamCourseAssignee> = assigneeGroups.map {
                        AuthoredTeamCourseAssignee(
                            it.assigneeId, it.createdAt, it.assigneeCompletionTimestamp
                        )
                    }
                    // Title and cover color come from the group's first assignment, which groupBy
                    // guarantees exists.
                    val assignedCourse = AssignedAuthoredCourse(
                        authoredAssignedCourse.authoredCourseId,
                        assigneeGroups.first().title,
                        assigneeGroups.first().coverColor
                    )
                    teamCourses.add(
                        TeamCourse(
                            teamId,
                            assignedCourse,
                            authoredCourseAssignees,
                            publishedCourseId,
                            assigneeGroups.first().version,
                            assigneeGroups
                        )
                    )
                    // Stops scanning the group after the first active assignment, so the course is
                    // added once even with several active assignees.
                    break
                }
        }

        return teamCourses
    }

    /**
     * Clears retry before running it, so calling this twice quickly reruns the failed load only
     * once. The rerun may store a new retry if it fails again.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        prevRetry?.let { retryLoad ->
            retryExecutor.execute {
                retryLoad()
            }
        }
    }

    object LoadingConstants {
        /**
         * Size of each initial server page, used only by fetchAuthoredAssignedCourses.
         */
        const val LOAD_SIZE = 60
        /**
         * Maximum assignments requested for one course in a single findAssignedCourses call.
         */
        const val MAX_ASSIGNED_COURSES_COUNT = 100
    }
}
