/*
 * Pages a user's completed course assignments from the API for a list split into a recent section
 * and an older section. The first load keeps fetching batches while each batch starts with a
 * recently completed course. It then tags the leading recent items with their count and the rest
 * with an estimate of how many older courses remain. Later loads continue from the API's next
 * cursor, gathering short batches until a full one or the end arrives, and tag everything as
 * older. Paging only appends, since no page has a previous key.
 */
package com.dalnotix.android.axis.learning

import androidx.paging.PagingSource
import androidx.paging.PagingState
import api.ApiClient
import com.dalnotix.android.axis.learning.utils.DateUtils
import com.dalnotix.api.AssignedCoursesOverview
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.NodeResponseWithOverview
import com.dalnotix.api.Paging
import retrofit2.HttpException
import java.io.IOException
import java.util.Calendar
import java.util.Date

class MyCompleteCoursesDataSource constructor(private val apiService: ApiClient) :
    PagingSource<String, Pair<CourseAssignment, RecentWithCount>>() {
    /**
     * Sum of the paging counts of every batch fetched for the first page; reset at the start of
     * each first-page load.
     */
    private var cumulativeCount = 0

    override suspend fun load(params: LoadParams<String>): LoadResult<String, Pair<CourseAssignment, RecentWithCount>> {
        return try {
            // Without a key this is the first page, which starts with the recently completed courses
            if (params.key == null) {
                loadRecentlyCompletedCourses()
            } else {
                loadNextPageOfOlderCourses(params)
            }
        } catch (exception: IOException) {
            LoadResult.Error(exception)
        } catch (exception: HttpException) {
            LoadResult.Error(exception)
        }
    }

    override fun getRefreshKey(state: PagingState<String, Pair<CourseAssignment, RecentWithCount>>): String? {
        // With no refresh key, every refresh restarts from the recent-courses first page.
        return null
    }

    private suspend fun loadRecentlyCompletedCourses(): LoadResult.Page<String, Pair<CourseAssignment, RecentWithCount>> {
        cumulativeCount = 0
        val feedbackLoop = listOf<CourseAssignment>().toMutableList()
        var latestResult: NodeResponseWithOverview<List<CourseAssignment>, AssignedCoursesOverview> =
            loadCompletedCourses(null)
        // Stops on an empty batch, on the last batch, or on a batch whose first course is not
        // recent, so a batch mixing recent and older courses is still included below.
        while (needMoreRecentlyCompletedCourses(
                latestResult.result,
                latestResult.paging
            )
        ) {
            val items = latestResult.result
            cumulativeCount += latestResult.paging.count
            latestResult = loadCompletedCourses(latestResult.paging.next)
            feedbackLoop += items
        }
        feedbackLoop += latestResult.result
        cumulativeCount += latestResult.paging.count
        // Every loaded assignment needs a completion timestamp; a null one throws
        // NullPointerException, which load does not catch.
        val headerCount = feedbackLoop.filter { assignment ->
            isInLastSevenDays(assignment.assigneeCompletionTimestamp!!)
        }.count()
        val apiRemaining = latestResult.paging.remaining
        // Older courses are those still on the server plus loaded ones outside the header: 25
        // loaded, 5 recent and 40 remaining gives 40 + 25 - 5 = 60.
        val totalRemaining = apiRemaining + feedbackLoop.count() - headerCount

        // Labels by position, so the first headerCount items count as recent; this matches the
        // filter only when the most recently completed courses come first.
        return LoadResult.Page(feedbackLoop.mapIndexed { index, item ->
            if (index < headerCount) Pair(item, RecentWithCount(true, headerCount))
            else Pair(item, RecentWithCount(false, totalRemaining))
        },
            null,
            latestResult.paging.next)
    }

    private suspend fun loadNextPageOfOlderCourses(
        params: LoadParams<String>
    ): LoadResult.Page<String, Pair<CourseAssignment, RecentWithCount>> {
        var feedbackLoop = listOf<CourseAssignment>().toMutableList()
        var latestResult: NodeResponseWithOverview<List<CourseAssignment>, AssignedCoursesOverview> =
            loadCompletedCourses(params.key)
        // Keeps fetching while a next cursor exists and the batch came back shorter than
        // LOAD_SIZE, so a page can exceed 20 items: a batch of 12 followed by a full 20 gives 32.
        while (needMoreOlderCourses(
                latestResult.result,
                latestResult.paging
            )
        ) {
            val items = latestResult.result
            latestResult = loadCompletedCourses(latestResult.paging.next)
            feedbackLoop += items
        }
        feedbackLoop += latestResult.result
        // Older pages carry a zero count; only the first page supplies header counts.
        return createNextPageParams(feedbackLoop.map { item ->
                Pair(
                    item,
                    RecentWithCount(false, 0)
                )
        }, latestResult.paging.next)
    }

    private fun createNextPageParams(
        data: List<Pair<CourseAssignment, RecentWithCount>>,
        next: String?
    ): LoadResult.Page<String, Pair<CourseAssignment, RecentWithCount>> {
        return LoadResult.Page(data, null, next)
    }

    /**
     * The cutoff is now plus RECENT_TIME_PERIOD_IN_DAYS, seven days back; a millisecond timestamp
     * at or after the cutoff, including a future one, counts as recent.
     */
    private fun isInLastSevenDays(timeStamp: Long): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, LoadingConstants.RECENT_TIME_PERIOD_IN_DAYS)
        val otherDate = Date(timeStamp)
        val comparison = calendar.time.compareTo(otherDate)
        return (comparison <= 0)
    }

    private fun isRecentlyCompleted(course: CourseAssignment): Boolean {
        // Uses DateUtils for the fetch-loop decision, while the header count uses the local check
        // above.
        return DateUtils().isInLastSevenDays(course.assigneeCompletionTimestamp!!)
    }

    /**
     * Requests one batch of LOAD_SIZE completed assignments; a null cursor is passed as an empty
     * string.
     */
    private suspend fun loadCompletedCourses(next: String? = null): NodeResponseWithOverview<List<CourseAssignment>, AssignedCoursesOverview> {
        return apiService.coursesApi.listAssignedCourses(
            LoadingConstants.COMPLETED_STATE,
            LoadingConstants.LOAD_SIZE,
            next.orEmpty(),
            false)
    }

    private fun needMoreRecentlyCompletedCourses(items: List<CourseAssignment>, paging: Paging?): Boolean {
        return when {
            items.isEmpty() -> false
            paging?.next == null -> false
            else -> isRecentlyCompleted(items.first())
        }
    }

    private fun needMoreOlderCourses(items: List<CourseAssignment>, paging: Paging?): Boolean {
        return when {
            paging?.next == null -> false
            items.size < LoadingConstants.LOAD_SIZE -> true
            else -> false
        }
    }

    object LoadingConstants {
        const val LOAD_SIZE = 20
        /**
         * Negative because it is added to the current date to step backwards.
         */
        const val RECENT_TIME_PERIOD_IN_DAYS = -7
        const val COMPLETED_STATE = "completed"
    }
}
