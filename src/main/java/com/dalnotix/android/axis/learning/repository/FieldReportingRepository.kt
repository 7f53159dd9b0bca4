/*
 * Builds paged flows of field report data, one for courses and one for teams. Each call wraps a
 * Pager whose factory the Paging library runs each time it needs a fresh source. That happens on
 * the first load and after every invalidation. The factory takes the courses progress API from the
 * client and shapes a copy of the options, with a null query becoming an empty string. It hands
 * both to the matching data source.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.FieldReportOptions
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.ReportingTeamsDataSource
import java.net.URLEncoder
import api.service.DalnotixApiClient

class FieldReportingRepository(private val apiService: DalnotixApiClient): DalnotixRepository {

    /**
     * PagingConfig keeps its default initial load of three pages, so a pageSize of 20 makes the
     * first request cover 60 items.
     */
    fun fieldReportCourses(data: FieldReportOptions, pageSize: Int) = Pager(
        config = PagingConfig(pageSize = pageSize),
        pagingSourceFactory = {
            val coursesProgressApi = apiService.coursesProgressApi
            // the search query is URL-encoded before it is passed to the data source
            val searchOptions = data.copy(q = data.q?.let { URLEncoder.encode(it, "utf-8") } ?: "")
            ReportingCoursesDataSource(coursesProgressApi, searchOptions)
        }
    ).flow

    /**
     * This follows fieldReportCourses step for step, and only the data source differs. A change to
     * query handling must be made in both.
     */
    fun fieldReportTeams(data: FieldReportOptions, pageSize: Int) = Pager(
        config = PagingConfig(pageSize = pageSize),
        pagingSourceFactory = {
            val coursesProgressApi = apiService.coursesProgressApi
            // the search query is URL-encoded before it is passed to the data source
            val searchOptions = data.copy(q = data.q?.let { URLEncoder.encode(it, "utf-8") } ?: "")
            ReportingTeamsDataSource(coursesProgressApi, searchOptions)
        }
    ).flow
}
