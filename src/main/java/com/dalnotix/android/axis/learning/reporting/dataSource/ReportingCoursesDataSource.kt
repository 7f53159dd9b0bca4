/*
 * Loads course report rows for the Paging library in pages of 100 from ReportingApi. It starts at
 * index 1 on refresh and at the appended key afterwards. When the active-courses filter is chosen,
 * rows where the assigned and completed totals match are dropped locally after the fetch. Paging
 * keys come from the raw response size, not the filtered list, and network or HTTP failures become
 * LoadResult.Error.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportOptions
import com.dalnotix.api.FieldReportCourseDetails
import api.service.ReportingApi
import java.io.IOException
import retrofit2.HttpException

class ReportingCoursesDataSource(
    private val fieldReportApi: ReportingApi,
    private val queryData: FieldReportOptions,
) : PagingSource<Int, FieldReportCourseDetails>() {
    override fun getRefreshKey(state: PagingState<Int, FieldReportCourseDetails>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FieldReportCourseDetails>{
        return try {
            val startKey = if (params is LoadParams.Append) params.key else 1
            val courses: List<FieldReportCourseDetails>
            val response = fieldReportApi.getCourseReports(
                start = startKey,
                count = 100,
                q = queryData.q ?: "",
                sort = queryData.sort,
                direction = queryData.direction,
                courseTypeFilter = queryData.courseTypeFilter
            )

            // Filtering happens on the client, so a page may hold fewer than 100 rows, or none at
            // all, while more pages still follow.
            courses = if (queryData.courseTypeFilter == FieldReportCourseTypeFilter.ActiveCourses.type) {
                 response.result.filter { it.totalAssigned != it.totalCompleted}
            } else response.result

            // The unfiltered size is used so the next start lines up with the server's rows. For
            // example, start 1 with 100 rows of which 30 are filtered out gives a next start of
            // 101, not 71.
            val nextPageStart = response.paging.nextPageStart(response.result.size)
            // Unlike asLoadResult, no itemsAfter is passed here, so the pager gets no
            // remaining-count figure for this source.
            LoadResult.Page(courses, prevKey = null, nextKey = response.paging.getNextKey(nextPageStart))

        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }
}
