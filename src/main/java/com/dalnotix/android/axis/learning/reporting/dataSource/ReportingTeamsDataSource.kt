/*
 * Loads team report rows for the Paging library, requesting 100 per call from ReportingApi with
 * the search, sort, direction and course type filter held in FieldReportOptions. The first load
 * and any refresh begin at index 1, and appends use the key that asLoadResult derived from the
 * previous page. IO and HTTP errors are returned as LoadResult.Error.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalnotix.android.axis.learning.FieldReportOptions
import api.service.ReportingApi
import com.dalnotix.api.FieldReportTeamDetails
import java.io.IOException
import retrofit2.HttpException

class ReportingTeamsDataSource(
    private val fieldReportApi: ReportingApi,
    private val queryData: FieldReportOptions,
) : PagingSource<Int, FieldReportTeamDetails>() {
    /**
     * With no refresh key, invalidation reloads from the first page.
     */
    override fun getRefreshKey(state: PagingState<Int, FieldReportTeamDetails>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FieldReportTeamDetails> {
        return try {
            val startKey = if (params is LoadParams.Append) params.key else 1

            val response = fieldReportApi.getTeamReports(
                start = startKey,
                count = 100,
                q = queryData.q ?: "",
                sort = queryData.sort,
                direction = queryData.direction,
                courseTypeFilter = queryData.courseTypeFilter
            )
            // Unlike the courses source, rows are passed through unfiltered, so the page size
            // matches what the server returned.
            response.asLoadResult()
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }
}
