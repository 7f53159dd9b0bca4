/*
 * Pages through the teams linked to one authored course for the Paging library, asking
 * ReportingApi for 100 items at a time from a start index. Each load turns the response into a
 * Page through asLoadResult, which supplies the next start key. Network and HTTP failures become
 * LoadResult.Error instead of propagating.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.dalnotix.android.axis.learning.FieldReportOptions
import api.service.ReportingApi
import com.dalnotix.api.TeamsFromAuthoredCourseRequest
import java.io.IOException
import retrofit2.HttpException

class ReportingCourseTeamsDataSource(
    private val fieldReportApi: ReportingApi,
    private val authoredCourseId: String,
    private val queryData: FieldReportOptions,
) : PagingSource<Int, TeamsFromAuthoredCourseRequest>() {
    /**
     * Returning null makes every refresh start again from index 1.
     */
    override fun getRefreshKey(state: PagingState<Int, TeamsFromAuthoredCourseRequest>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, TeamsFromAuthoredCourseRequest> {
        return try {
            // Refresh and any other non-Append load fall back to 1. Only Append carries the key
            // produced by the previous page.
            val startKey = if (params is LoadParams.Append) params.key else 1

            // A null search term is sent as an empty string.
            val response = fieldReportApi.getAuthoredCourseTeams(
                authoredCourseId = authoredCourseId,
                start = startKey,
                count = 100,
                q = queryData.q ?: "",
                sort = queryData.sort,
                direction = queryData.direction
            )
            response.asLoadResult()
        } catch (e: IOException) {
            LoadResult.Error(e)
        } catch (e: HttpException) {
            LoadResult.Error(e)
        }
    }
}
