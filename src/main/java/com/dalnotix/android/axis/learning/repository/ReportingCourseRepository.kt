/*
 * Builds a paged stream of teams for one authored course. Each paging source the pager creates
 * gets the course progress API, the course id and an adjusted copy of the report options.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.FieldReportOptions
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingCourseTeamsDataSource
import java.net.URLEncoder

class ReportingCourseRepository(private val apiService: DalnotixApiClient) :
    DalnotixRepository {


    fun fieldReportTeamsForCourse(
        authoredCourseId: String,
        data: FieldReportOptions,
        pageSize: Int
    ) = Pager(
        config = PagingConfig(pageSize = pageSize),
        pagingSourceFactory = {
            ReportingCourseTeamsDataSource(
                apiService.coursesProgressApi,
                authoredCourseId,
                data.copy(q = data.q?.let { URLEncoder.encode(it, "utf-8") } ?: "")
            )
        }
    ).flow
}
