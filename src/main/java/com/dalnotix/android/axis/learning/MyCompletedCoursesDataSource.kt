/*
 * Pages completed course assignments from the courses API for a PageKeyedDataSource, using the
 * server's next-page token as the key. The initial load keeps requesting pages while the last item
 * of each page was completed in the past seven days, and it gathers those pages in
 * localInitialList. postInitialList then splits the final page: its recent items go to
 * initialList, and the older remainder goes to the paging callback. loadAfter fetches the
 * following pages. Load states are published on the LiveData fields, and each failure stores a
 * retry lambda that retryAllFailed runs on retryExecutor.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.MutableLiveData
import androidx.paging.PageKeyedDataSource
import com.dalnotix.android.api.ApiService
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Paging
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.Date
import java.util.concurrent.Executor

class MyCompletedCoursesDataSource(
    private val apiService: ApiService,
    private val retryExecutor: Executor
) : PageKeyedDataSource<String, CourseAssignment>() {
    /**
     * Holds the load that failed last. Each successful initial load or loadAfter sets it back to
     * null.
     */
    private var retry: (() -> Any)? = null
    /**
     * Cursor for the next initial request. Null is sent as an empty string through orEmpty().
     */
    var pageNext: String? = null
    var needMore: Boolean = false

    val networkState: MutableLiveData<NetworkState> = MutableLiveData()
    /**
     * Starts true. A completed initial load sets it from the final page, the remaining count and
     * the accumulated list.
     */
    val isEmpty: MutableLiveData<Boolean> = MutableLiveData(true)
    val initialLoad: MutableLiveData<NetworkState> = MutableLiveData()
    val initialList: MutableLiveData<List<CourseAssignment>> = MutableLiveData()
    val localInitialList: MutableList<CourseAssignment> = ArrayList()
    var initialLoadSuccess = true
    /**
     * The number of items handed to the paging callback plus the server's remaining count.
     */
    val remainingCount: MutableLiveData<Int> = MutableLiveData()

    /**
     * Date(Long) reads the timestamp as epoch milliseconds. The cutoff is the current time minus
     * seven calendar days in the default time zone, and an item completed exactly at the cutoff
     * counts as recent.
     */
    private fun isInLastSevenDays(timeStamp: Long): Boolean {
        val last7days = Calendar.getInstance()
        last7days.add(Calendar.DAY_OF_MONTH, -7)
        val completedDate = Date(timeStamp)
        return last7days.time <= completedDate
    }

    override fun loadInitial(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, CourseAssignment>
    ) {
        networkState.postValue(NetworkState.LOADING)
        initialList.postValue(emptyList())
        // The accumulated list and the cursor are cleared so that a reload starts again from the
        // first page.
        localInitialList.clear()
        pageNext = null
        makeInitialCall(params, callback)
    }

    private fun makeInitialCall(
        params: LoadInitialParams<String>,
        callback: LoadInitialCallback<String, CourseAssignment>
    ) {
        networkState.postValue(NetworkState.LOADING)
        initialLoad.postValue(NetworkState.LOADING)
        apiService.coursesApi
            .listAssignedCoursesByState(LoadingConstants.COMPLETED_STATE, LoadingConstants.LOAD_SIZE, pageNext.orEmpty())
            .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                    // The retry reruns the whole initial load, which also discards the pages
                    // gathered so far.
                    retry = { loadInitial(params, callback) }
                    val error = NetworkState.error(t.message ?: "unknown err")
                    networkState.postValue(error)
                    initialLoad.postValue(error)
                }

                override fun onResponse(
                    call: Call<NodeResponse<List<CourseAssignment>>>,
                    response: Response<NodeResponse<List<CourseAssignment>>>
                ) {
                    if (response.isSuccessful) {
                        val items = response.body()?.result?.map { it } ?: emptyList()
                        val paging = response.body()?.paging
                        // The `!!` throws if the body or its paging is null.
                        pageNext = paging!!.next
                        initialLoadSuccess = true

                        // For example, suppose page one has 20 items, its last item was completed
                        // 3 days ago, and next is not null. All 20 items are kept, and page two is
                        // requested with the new cursor. If page two's last item is 10 days old,
                        // the chain stops there.
                        needMore = needMoreInitialItems(items, paging)
                        if (needMore) {
                            localInitialList.addAll(items)
                            makeInitialCall(params, callback)
                        } else {
                            if (initialLoadSuccess) {
                                retry = null
                                val list = postInitialList(localInitialList, items)
                                // postInitialList has already added the recent items to
                                // localInitialList. So this is true only when nothing at all was
                                // loaded and nothing remains.
                                isEmpty.postValue(
                                    items.size == 0 &&
                                            paging.remaining == 0 &&
                                            localInitialList.size == 0
                                )
                                networkState.postValue(NetworkState.LOADED)
                                initialLoad.postValue(NetworkState.LOADED)
                                // For example, 12 older items passed on with 30 remaining gives
                                // 42.
                                remainingCount.postValue(list.size + paging.remaining)
                                // Only the older items enter the paged list. The recent ones are
                                // published separately through initialList.
                                callback.onResult(list, paging.start, pageNext)
                            } else {
                                retry = { loadInitial(params, callback) }
                                val error = NetworkState.error(response.message() ?: "unknown error")
                                networkState.postValue(error)
                                initialList.postValue(emptyList())
                                initialLoad.postValue(error)
                            }
                        }
                    } else {
                        // needMore and initialLoadSuccess are also reset here so the failed state
                        // is visible on these fields.
                        retry = { loadInitial(params, callback) }
                        val error = NetworkState.error(response.message() ?: "unknown error")
                        networkState.postValue(error)
                        initialLoad.postValue(error)
                        needMore = false
                        initialLoadSuccess = false
                    }
                }
            })
    }

    // More pages are needed while the last loaded item was completed within the last seven days.
    fun needMoreInitialItems(items: List<CourseAssignment>, paging: Paging?): Boolean {
        // An empty page or a missing next token ends the chain.
        if (items.isEmpty() || paging?.next == null) return false
        // The decision rests only on the last item of the page.
        return isInLastSevenDays(items.last().assigneeCompletionTimestamp!!)
    }

    /**
     * Walks the items in order and appends each recent one to localInitialList until the first
     * item older than seven days. That item and every item after it are returned. For example,
     * ages [2d, 5d, 9d, 1d] add 2d and 5d, and [9d, 1d] is returned.
     */
    internal fun postInitialList(
        localInitialList: MutableList<CourseAssignment>,
        items: List<CourseAssignment>
    ): MutableList<CourseAssignment> {
        var nextList = mutableListOf<CourseAssignment>()

        for (item in items) {
            val timestamp = item.assigneeCompletionTimestamp!!
            if (isInLastSevenDays(timestamp)) {
                localInitialList.add(item)
            } else {
                val index = items.indexOf(item)
                nextList.addAll(items.subList(index, items.size))
                break
            }
        }
        // The same mutable list instance is posted, not a copy.
        initialList.postValue(localInitialList)
        return nextList
    }

    override fun loadAfter(
        params: LoadParams<String>,
        callback: LoadCallback<String, CourseAssignment>
    ) {
        networkState.postValue(NetworkState.LOADING)
        // The page size comes from the Paging library's request, and the key is the token from the
        // previous page.
        apiService.coursesApi.listAssignedCoursesByState(LoadingConstants.COMPLETED_STATE, params.requestedLoadSize, params.key.orEmpty())
            .enqueue(object : Callback<NodeResponse<List<CourseAssignment>>> {
                override fun onFailure(call: Call<NodeResponse<List<CourseAssignment>>>, t: Throwable) {
                    retry = { loadAfter(params, callback) }
                    networkState.postValue(NetworkState.error(t.message ?: "unknown err"))
                }

                override fun onResponse(
                    call: Call<NodeResponse<List<CourseAssignment>>>,
                    response: Response<NodeResponse<List<CourseAssignment>>>
                ) {
                    if (response.isSuccessful) {
                        val items = response.body()?.result?.map { it } ?: emptyList()
                        val paging = response.body()?.paging
                        retry = null
                        // A null next token tells the library there are no further pages.
                        callback.onResult(items, paging?.next)
                        networkState.postValue(NetworkState.LOADED)
                    } else {
                        retry = { loadAfter(params, callback) }
                        networkState.postValue(NetworkState.error("error code: ${response.code()}"))
                    }
                }
            })
    }

    override fun loadBefore(
        params: LoadParams<String>,
        callback: LoadCallback<String, CourseAssignment>
    ) {
        // Loading backward is not supported, so the list only grows forward from the initial page.
        return
    }

    /**
     * retry is cleared before the stored load runs, so calling this again does not repeat the same
     * load. A new failure stores a fresh retry.
     */
    fun retryAllFailed() {
        val prevRetry = retry
        retry = null
        prevRetry?.let {
            retryExecutor.execute {
                it()
            }
        }
    }

    object LoadingConstants {
        const val COMPLETED_STATE = "completed"
        const val LOAD_SIZE = 20
    }
}
