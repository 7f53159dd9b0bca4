/*
 * Supplies team course reports to Paging in pages of 100, keyed by the start position sent to the
 * reporting API. Each load builds one request from the team id and the stored query, and network
 * or HTTP failures come back as error results instead of being thrown.
 */
package com.dalnotix.android.axis.learning.reporting.dataSource

import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.dalnotix.api.FieldReportQuery
import api.service.ReportingApi
import com.dalnotix.api.FieldReportTeamCourseDetails
import retrofit2.HttpException
import java.io.IOException

class TeamDetailsCoursesDataSource(
    private val teamId: String,
    private val fieldReportApi: ReportingApi,
    private val data: FieldReportQuery
) : PagingSource<Int, FieldReportTeamCourseDetails>() {

    /**
     * With no refresh key computed, a refresh reloads from the first page and not from near the
     * visible position.
     */
    override fun getRefreshKey(state: PagingState<Int, FieldReportTeamCourseDetails>): Int? {
        return null
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, FieldReportTeamCourseDetails> {
        return try {

            val response = fieldReportApi.getTeamCourseReports(
                teamId = teamId,
                start = if (params is LoadParams.Append) params.key else 1,
                count = 100,
                q = data.q ?: "",
                sort = data.sort.orEmpty(),
                direction = data.direction.orEmpty(),
                courseTypeFilter = data.courseTypeFilter.orEmpty()
            )

            response.asLoadResult()

        } catch (exception: IOException) {
            LoadResult.Error(exception)
        } catch (exception: HttpException) {
            LoadResult.Error(exception)
        }
    }
}
