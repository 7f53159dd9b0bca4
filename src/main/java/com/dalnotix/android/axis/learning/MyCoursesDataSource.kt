package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.dalnotix.android.api.ApiService
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.Executor

/**
 * A paging data source which encapsulates all the course data for the My Courses feature.
 */
class MyCoursesDataSource(private val apiService: ApiService,
                          private val retryExecutor: Executor,
                          private val state: String,
                          private val remoteSignOffEnabled: Boolean) : PageKeyedDataSource<String, CourseAssignment>() {

    var pageNext: String? = null
    var needMore = false
    /**
     * Each failed load stores a way to repeat itself here; a successful final page clears it.
     */
    private var retry: (() -> Any)? = null

    val networkState = MutableLiveData<NetworkState>()
    /**
     * Starts true, so the list reads as empty until the first initial load reports.
     */
    val isEmpty = MutableLiveData(true)
    val remainingCount = MutableLiveData<Int>()
    val initialList = MutableLiveData<List<CourseAssignment>>()
    val initialLoad = MutableLiveData<NetworkState>()
    /**
     * Collects the leading in-progress courses across chained initial calls; loadInitial clears it
     * before each chain.
     */
    val localInitialList: MutableList<CourseAssignment> = mutableListOf()
    var initialLoadSuccess = true

    object LoadingConstants {
        const val LOAD_SIZE = 20
    }

    /**
     * Execute the retry function if it exists and then sets it to null.
     */
    fun retryAllFailed() {
        // Cleared before running, so a retry that fails again can store its own retry without it
        // being wiped here.
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

    private fun makeInitialCall(params: LoadInitialParams<String>, callback: LoadInitialCallback<String, CourseAssignment>) {
        // Each call asks for LOAD_SIZE items from the cursor in pageNext, so a chained call
        // continues from the page before it.
        apiService.coursesApi
                .listAssignedCoursesByState(state, LoadingConstants.LOAD_SIZE, pageNext.orEmpty())
                .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>,
                                           t: Throwable) {
                        retry = {
                            loadInitial(params, callback)
                        }
                        val error = NetworkState.error(t.message ?: "unknown err")
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                    }

                    override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>,
                                            response: Response<NodeResponse<List<CourseAssignment>>>) {
                        // Copied into a new list; a missing body or result gives an empty list.
                        val courses = (response.body()?.result)?.let { ArrayList(it) } ?: emptyList()
                        // an error response carries no body, so paging may be missing
                        val paging = response.body()?.paging
                        pageNext = paging?.next
                        if (response.isSuccessful && paging != null) {
                            initialLoadSuccess = true
                            // Only true for the Active filter when this page ends with an
                            // in-progress course and a next page exists.
                            needMore = needMoreInitialItems(courses, paging, state)
                            if (needMore) {
                                localInitialList.addAll(courses)
                                // Recurses until a page does not end in progress or has no next
                                // page; the callback fires only at the end of the chain.
                                makeInitialCall(params, callback)

                            } else if (initialLoadSuccess) {
                                retry = null
                                // Splits this page: leading in-progress courses join
                                // localInitialList and go out through initialList, and the rest go
                                // to paging.
                                val localList = postInitialList(localInitialList, courses)
                                // The list counts as empty only when this page, the server
                                // remainder and the collected in-progress courses are all zero.
                                val notComplete = courses.size != 0 || paging.remaining != 0 || localInitialList.size != 0

                                isEmpty.postValue(!notComplete)
                                networkState.postValue(NetworkState.LOADED)
                                // Counts what paging gets plus what the server still holds, e.g.
                                // 12 here and 30 remaining gives 42; collected in-progress courses
                                // are not included.
                                remainingCount.postValue(localList.size + paging.remaining)
                                initialLoad.postValue(NetworkState.LOADED)
                                // Paging receives only the part after the leading in-progress
                                // courses; pageNext becomes the key for loadAfter.
                                callback.onResult(localList, paging.start, pageNext)
                            } else {
                                retry = {
                                    loadInitial(params, callback)
                                }
                                val error = NetworkState.error(response.message() ?: "unknown error")
                                networkState.postValue(error)
                                initialList.postValue(emptyList())
                                initialLoad.postValue(error)
                            }
                        } else {
                            retry = {
                                loadInitial(params, callback)
                            }
                            val error = NetworkState.error(response.message() ?: "unknown error")
                            networkState.postValue(error)
                            initialLoad.postValue(error)
                            // Stops the chain; a retry restarts through loadInitial, which clears
                            // the collected courses.
                            needMore = false
                            initialLoadSuccess = false
                        }
                    }
                })
    }

    /**
     * Checks if the given course is in progress.
     * A course is in progress if remote sign-off is enabled and the course or one of its steps
     * is waiting for approval, or if the assignee hasn't completed the course yet but has
     * completed at least one of its steps.
     *
     * @param course the course whose in progress state we need to know.
     *
     * @return if the course is in progress or not.
     */
    fun isInProgress(course: CourseAssignment): Boolean {
        // if remote approvals are on, a course waiting for approval counts as in progress
        if (remoteSignOffEnabled && (CourseAssignmentUtils.hasPendingApprovalForCourse(course) || CourseAssignmentUtils.hasPendingApprovalForSteps(course))) return true

        // A course with no steps is never in progress here; it can only count as in progress by
        // waiting for approval.
        return course.assigneeCompletionTimestamp == null && course.steps.any { it.assigneeCompletionTimestamp != null }
    }

    /**
     * Loads the data for the adjacent page of data that require paging.
     *
     * @see androidx.paging.PageKeyedDataSource.LoadCallback
     */
    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<String, CourseAssignment>) {
        networkState.postValue(NetworkState.LOADING)
        apiService.coursesApi
                .listAssignedCoursesByState(state, params.requestedLoadSize, params.key.orEmpty())
                .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                    override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                        retry = {
                            this@MyCoursesDataSource.loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                    }

                    override fun onResponse(call: Call<NodeResponse<List<CourseAssignment>>>, response: Response<NodeResponse<List<CourseAssignment>>>) {
                        if (response.isSuccessful) {
                            // A missing body gives an empty page with a null next key, which ends
                            // paging.
                            val courseAssignments = (response.body()?.result)?.let { ArrayList(it) } ?: emptyList()
                            val paging = response.body()?.paging
                            retry = null
                            callback.onResult(courseAssignments, paging?.next)
                            networkState.postValue(NetworkState.LOADED)
                        } else {
                            retry = {
                                this@MyCoursesDataSource.loadAfter(params, callback)
                            }
                            networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                        }
                    }
                })
    }

    /**
     * initial data load, IN PROGRESS and ACTIVE
     *
     * @see androidx.paging.PageKeyedDataSource.LoadCallback
     */
    override fun loadInitial(params: LoadInitialParams<String>,
                             callback: LoadInitialCallback<String, CourseAssignment>) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        // Observers get an empty in-progress list until the chain posts the new one.
        initialList.postValue(emptyList())
        // Without this, a reload would keep the courses collected by the previous chain.
        localInitialList.clear()
        pageNext = null
        makeInitialCall(params, callback)
    }

    /**
     * Loading data before a page is not supported.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<String, CourseAssignment>) {
        // no op
    }

    /**
     * For the active filter, when the last loaded item is still in progress and there is a next
     * page, another initial call is needed to collect more in-progress courses before the first
     * page is handed over.
     *
     * @param items     loaded items
     * @param paging    paging instance
     * @param status    filtering status
     * @return boolean  whether or not we need an additional loadInitial call
     */
    fun needMoreInitialItems(items: List<CourseAssignment>, paging: Paging?,
                             status: String) = status == MyCoursesFilterState.Active.type &&
            items.isNotEmpty() && paging?.next != null && isInProgress(items.last())

    /**
     * Adds the leading in-progress items to [localInitialList] and posts it; returns the items
     * from the first one that is not in progress on.
     */
    internal fun postInitialList(localInitialList: MutableList<CourseAssignment>, items: List<CourseAssignment>): MutableList<CourseAssignment> {
        val localList = mutableListOf<CourseAssignment>()
        for (it in items) {
            if (!isInProgress(it)) {
                // Example: [P, P, N, P] adds P, P to localInitialList and returns [N, P], so
                // in-progress courses after the first other one stay in paging.
                localList.addAll(items.subList(items.indexOf(it), items.size))
                break
            }
            localInitialList.add(it)
        }
        // Posted even when nothing was added, so observers always get the collected list when a
        // chain ends.
        initialList.postValue(localInitialList)
        return localList
    }

}
