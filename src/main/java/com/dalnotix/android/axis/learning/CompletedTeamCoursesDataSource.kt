/*
 * Pages a team's completed courses into a paging list by chaining two kinds of network calls. A
 * load first asks for one page of authored, assigned courses, then sends one assignment request
 * per authored course and merges the results once a success has arrived for each of them. The
 * shared completion counters and error-posted flags tie these parallel callbacks together, so they
 * must be reset before each new load or retry. When a page yields no completed courses but the
 * server reports a next cursor, the same load moves on to that cursor instead of handing back an
 * empty page. Errors leave a retry closure that `retryAllFailed` replays on the executor, while
 * loading progress is published through the live-data fields.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.ui.AssignedAuthoredCourse
import com.dalnotix.android.axis.learning.ui.TeamCourse
import com.dalnotix.api.AuthoredAssignedCourse
import com.dalnotix.api.AuthoredTeamCourseAssignee
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import api.service.DalnotixApiClient
import androidx.paging.PageKeyedDataSource
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Executor

/**
 * Page keys are the server's paging cursors; `teamId` may be null and is sent as an empty string
 * in that case.
 */
class CompletedTeamCoursesDataSource(
    private val apiService: DalnotixApiClient,
    private val retryExecutor: Executor,
    private val teamId: String?
) : PageKeyedDataSource<String, TeamCourse>() {

    /**
     * `LOAD_SIZE` is the page size for the first request only, since later pages use the size the
     * paging library asks for; `MAX_ASSIGNED_COURSES_COUNT` caps each per-course assignment
     * request.
     */
    object LoadingConstants {
        const val LOAD_SIZE = 60
        const val MAX_ASSIGNED_COURSES_COUNT = 100
    }

    /**
     * Starts as true and is posted only when an initial load finishes after merging assignment
     * results, so an initial page with no authored courses leaves it unchanged.
     */
    val isEmpty = MutableLiveData<Boolean>(true)
    /**
     * `networkState` follows every load, while `initialLoad` is meant for the first page; both
     * receive the same LOADING, LOADED or error values.
     */
    val networkState = MutableLiveData<NetworkState>()
    val initialLoad = MutableLiveData<NetworkState>()

    /**
     * Holds the step to rerun after the most recent failure, and is set back to null whenever a
     * load finishes successfully.
     */
    internal var retry: (() -> Unit)? = null

    /**
     * Counts successful assignment responses for the current batch and is compared with the batch
     * size to know when all responses are in; failed responses do not increase it.
     */
    internal var loadMoreCompletionCount = 0
    /**
     * Ensures that only the first failing assignment request in a batch posts an error and sets
     * `retry`, even when several requests fail.
     */
    internal var loadMoreErrorPosted = false
    internal var loadInitialCompletionCount = 0
    internal var loadInitialErrorPosted = false

    /**
     * Clears `retry` before scheduling it, so a second call made before the retry runs cannot
     * start it twice.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null

        prevRetry?.also {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

    /**
     * The key from `params` is not used; the first request always starts from a null cursor.
     */
    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, TeamCourse>
    ) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        // Resets the batch state left over from any earlier load, because callbacks of this batch
        // add to these fields.
        loadInitialCompletionCount = 0
        loadInitialErrorPosted = false


        fetchAuthoredAssignedCourses(params, callback, null)
    }

    /**
     * Fetches one page of authored courses starting at `start` and sends a non-empty result to
     * `getInitialCompletedItems`; the same function is called again with `paging.next` to skip
     * pages that contain no completed courses.
     */
    internal fun fetchAuthoredAssignedCourses(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, TeamCourse>,
        start: String?
    ) {
        val call =
            apiService.coursesApi.findAuthoredAssignedCourses(teamId.orEmpty(), LoadingConstants.LOAD_SIZE, start.orEmpty())

        call.enqueue(object : Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
            override fun onFailure(
                call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                t: Throwable
            ) {
                // The retry resets the counter and restarts from the first page, not from `start`.
                retry = {
                    loadInitialCompletionCount = 0
                    loadInitial(params, callback)
                }
                val error = NetworkState.error(t.message ?: "unknown err")
                networkState.postValue(error)
                initialLoad.postValue(error)
            }

            override fun onResponse(
                call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                response: Response<NodeResponse<List<AuthoredAssignedCourse>>>
            ) {
                // A successful response with a null body passes null data on, which ends the load
                // with an empty page.
                if (response.isSuccessful()) {
                    val items = response.body()?.result
                    val paging = response.body()?.paging

                    getInitialCompletedItems(
                        items,
                        teamId,
                        callback,
                        params,
                        paging
                    )
                } else {
                    // Handles an HTTP failure the same way as a transport failure above, but takes
                    // the message from the response status.
                    retry = {
                        loadInitialCompletionCount = 0
                        loadInitial(params, callback)
                    }
                    val error = NetworkState.error(response.message() ?: "unknown error")
                    networkState.postValue(error)
                    initialLoad.postValue(error)
                }
            }
        })
    }

    /**
     * Mirrors `loadInitial` for later pages: resets the batch state, posts LOADING, and starts
     * from the cursor the paging library stored as the key.
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {
        loadMoreCompletionCount = 0
        loadMoreErrorPosted = false

        networkState.postValue(NetworkState.LOADING)

        fetchMoreAuthoredAssignedCourses(params, callback, params.key)
    }

    /**
     * Page-after counterpart of `fetchAuthoredAssignedCourses`, called again with `paging.next`
     * when a page has no completed courses.
     */
    internal fun fetchMoreAuthoredAssignedCourses(
        params: LoadParams<String>,
        callback: LoadCallback<String, TeamCourse>,
        start: String?
    ) {
        // Uses `params.requestedLoadSize` rather than `LOAD_SIZE`, so the size of later pages is
        // chosen by the paging configuration.
        val call = apiService.coursesApi.findAuthoredAssignedCourses(teamId.orEmpty(), params.requestedLoadSize, start.orEmpty())

        call.enqueue(object :
            Callback<NodeResponse<List<AuthoredAssignedCourse>>> {
            override fun onFailure(
                call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                t: Throwable
            ) {
                // The retry reruns `loadAfter` with the original `params`, so it starts again from
                // `params.key` even if earlier pages in this chain were skipped.
                retry = {
                    loadMoreCompletionCount = 0
                    loadAfter(params, callback)
                }

                networkState.postValue(
                    NetworkState.error(t.message ?: "unknown err")
                )
            }

            override fun onResponse(
                call: Call<NodeResponse<List<AuthoredAssignedCourse>>>,
                response: Response<NodeResponse<List<AuthoredAssignedCourse>>>
            ) {
                if (response.isSuccessful()) {
                    val items = response.body()
                        ?.result
                    val paging = response.body()?.paging

                    getMoreCompletedItems(
                        items,
                        teamId,
                        callback,
                        params,
                        paging
                    )
                } else {
                    retry = {
                        loadMoreCompletionCount = 0
                        loadAfter(params, callback)
                    }
                    // The error text here is built from the HTTP status code, unlike the initial
                    // path, which uses the response message.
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
     * Sends one assignment request per authored course and gathers the completed team courses into
     * `teamMembers`. The page is delivered only after a success has arrived for every course. For
     * example, with three authored courses, the third successful response raises the counter to 3,
     * which equals `data.size`.
     */
    internal fun getInitialCompletedItems(
        data: List<AuthoredAssignedCourse>?,
        teamId: String?,
        callback: LoadInitialCallback<String, TeamCourse>,
        params: LoadInitialParams<String>,
        paging: Paging?
    ) {
        // An empty authored page ends the load at once with no keys, so the paging library
        // requests no further pages.
        if (data.isNullOrEmpty()) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            initialLoad.postValue(NetworkState.LOADED)
            callback.onResult(listOf(), null, null)
        } else {
            val teamMembers = ArrayList<TeamCourse>()

            // Copies the page into a new list before the requests are sent, so the loop does not
            // walk over the caller's list.
            val authoredCourses = ArrayList<AuthoredAssignedCourse>(data)

            authoredCourses.forEach { authoredCourse ->
                val call = apiService.coursesApi.findAssignedCourses(authoredCourse.authoredCourseId,
                    "all",
                    teamId.orEmpty(),
                    LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                    ""
                )

                call.enqueue(object :
                    Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        t: Throwable
                    ) {
                        // The first failure sets `retry` and posts the error; later failures in
                        // the same batch do nothing, and the page is not delivered because the
                        // count never reaches `data.size`.
                        if (!loadInitialErrorPosted) {
                            retry = {
                                loadInitialCompletionCount = 0
                                loadInitial(params, callback)
                            }
                            val error = NetworkState.error(t.message ?: "unknown err")
                            networkState.postValue(error)
                            initialLoad.postValue(error)

                            loadInitialErrorPosted = true
                        }
                    }

                    override fun onResponse(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        response: Response<NodeResponse<List<CourseAssignment>>>
                    ) {
                        if (response.isSuccessful()) {
                            // The body is dereferenced with `!!`, so a successful response is
                            // expected to carry a body; its `result` may still be null and then
                            // counts as an empty list.
                            loadInitialCompletionCount++

                            val responseData = response.body()!!.result

                            val courses =
                                completedTeamCoursesWithAssignees(
                                    responseData ?: listOf(),
                                    authoredCourse,
                                    teamId
                                )

                            teamMembers.addAll(courses)
                            // Reset right away, so a chained fetch for the next cursor starts
                            // counting its own batch from zero.
                            if (loadInitialCompletionCount == data.size) {
                                loadInitialCompletionCount = 0

                                // For example, if none of the 60 courses are fully completed and
                                // `paging.next` is set, the next cursor is fetched; if `next` is
                                // null, an empty page is delivered instead.
                                val shouldFetchMore = shouldFetchMoreItems(teamMembers, paging)

                                if (shouldFetchMore) {
                                    fetchAuthoredAssignedCourses(
                                        params, callback, paging?.next
                                    )
                                } else {
                                    retry = null
                                    isEmpty.postValue(teamMembers.isEmpty())
                                    networkState.postValue(NetworkState.LOADED)
                                    initialLoad.postValue(NetworkState.LOADED)


                                    // Uses the last page's `start` as the previous key and `next`
                                    // as the next key; `loadBefore` ignores the previous key.
                                    callback.onResult(
                                        teamMembers,
                                        paging?.start,
                                        paging?.next
                                    )
                                }
                            }
                        } else {
                            if (!loadInitialErrorPosted) {
                                retry = {
                                    loadInitialCompletionCount = 0
                                    loadInitial(params, callback)
                                }
                                val error = NetworkState.error(response.message() ?: "unknown error")
                                networkState.postValue(error)
                                initialLoad.postValue(error)
                                loadInitialErrorPosted = true
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Same batching as `getInitialCompletedItems`, but it reports results through `LoadCallback`
     * and uses the `loadMore` counter and flag.
     */
    internal fun getMoreCompletedItems(
        data: List<AuthoredAssignedCourse>?,
        teamId: String?,
        callback: LoadCallback<String, TeamCourse>,
        params: LoadParams<String>,
        paging: Paging?
    ) {
        if (data.isNullOrEmpty()) {
            retry = null
            networkState.postValue(NetworkState.LOADED)
            // A null next key tells the paging library that no more pages follow.
            callback.onResult(listOf(), null)
        } else {
            val teamMembers = ArrayList<TeamCourse>()

            val authoredCourses = ArrayList<AuthoredAssignedCourse>(data)

            authoredCourses.forEach { authoredCourse ->
                val call = apiService.coursesApi.findAssignedCourses(authoredCourse.authoredCourseId,
                    "all",
                    teamId.orEmpty(),
                    LoadingConstants.MAX_ASSIGNED_COURSES_COUNT,
                    ""
                )

                call.enqueue(object :
                    Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        t: Throwable
                    ) {
                        if (!loadMoreErrorPosted) {
                            retry = {
                                loadMoreCompletionCount = 0
                                loadAfter(params, callback)
                            }
                            networkState.postValue(
                                NetworkState.error(t.message ?: "unknown err")
                            )

                            loadMoreErrorPosted = true
                        }
                    }

                    override fun onResponse(
                        call: Call<NodeResponse<List<CourseAssignment>>>,
                        response: Response<NodeResponse<List<CourseAssignment>>>
                    ) {
                        if (response.isSuccessful()) {
                            loadMoreCompletionCount++

                            val responseData = response.body()!!.result

                            val courses =
                                completedTeamCoursesWithAssignees(
                                    responseData ?: listOf(),
                                    authoredCourse,
                                    teamId
                                )

                            teamMembers.addAll(courses)
                            // As in the initial path, the page is delivered only after a success
                            // has arrived for each authored course in `data`.
                            if (loadMoreCompletionCount == data.size) {
                                loadMoreCompletionCount = 0

                                val shouldFetchMore = shouldFetchMoreItems(teamMembers, paging)

                                if (shouldFetchMore) {
                                    fetchMoreAuthoredAssignedCourses(params, callback, paging?.next)
                                } else {
                                    retry = null
                                    networkState.postValue(NetworkState.LOADED)

                                    callback.onResult(
                                        teamMembers,
                                        paging?.next
                                    )
                                }
                            }
                        } else {
                            // This branch also posts the error to `initialLoad`, unlike the
                            // `onFailure` branch above.
                            if (!loadMoreErrorPosted) {
                                retry = {
                                    loadMoreCompletionCount = 0
                                    loadAfter(params, callback)
                                }
                                val error = NetworkState.error(response.message() ?: "unknown error")
                                networkState.postValue(error)
                                initialLoad.postValue(error)
                                loadMoreErrorPosted = true
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Turns the assignments of one authored course into team courses, one for each published
     * course id, keeping only groups where every assignment has a completion timestamp. For
     * example, two completed assignments for id A and one incomplete assignment for id B produce a
     * single course for A with two assignees. The returned list keeps the order of the ids' first
     * appearance, because `mutableMapOf` keeps insertion order.
     */
    internal fun completedTeamCoursesWithAssignees(
        courseAssignments: List<CourseAssignment>,
        authoredAssignedCourse: AuthoredAssignedCourse,
        teamId: String?
    ): List<TeamCourse> {
        val teamCourses = mutableListOf<TeamCourse>()

        val assignmentGroupedList =
            mutableMapOf<String, MutableList<CourseAssignment>>()

        courseAssignments.forEach {
            val publishedCourseId = it.publishedCourseId
            assignmentGroupedList
                .getOrPut(publishedCourseId, { mutableListOf() })
                .add(it)
        }

        assignmentGroupedList.forEach { (_, assignments) ->
            // Only courses that every assignee has completed are listed
            if (!assignments.all { it.assigneeCompletionTimestamp != null }) {
                return@forEach
            }

            val assignees = assignments.map {
                AuthoredTeamCourseAssignee(
                    it.assigneeId,
                    it.createdAt,
                    it.assigneeCompletionTimestamp
                )
            }

            // Title, cover colour, id and version come from the last assignment of the group; the
            // authored course id comes from the authored course.
            val courseAssignment = assignments.last()
            val course = AssignedAuthoredCourse(
                authoredAssignedCourse.authoredCourseId,
                courseAssignment.title,
                courseAssignment.coverColor
            )
            val teamCourse = com.dalnotix.android.axis.learning.ui.TeamCourse(
                teamId,
                course,
                assignees,
                courseAssignment.publishedCourseId,
                courseAssignment.version,
                assignments
            )
            teamCourses.add(teamCourse)
        }
        return teamCourses
    }

    /**
     * Returns true only when the gathered page is empty and the server reports a next cursor. For
     * example, an empty list with `next = "c2"` returns true, and one item returns false whatever
     * the cursor.
     */
    internal fun shouldFetchMoreItems(items: List<TeamCourse>, paging: Paging?): Boolean {
        return items.isNullOrEmpty() && paging?.next != null
    }

    /**
     * Pages are loaded only forward, so requests for earlier pages are ignored and their callback
     * is never called.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, TeamCourse>) {
        // NO-OP
    }
}
