/*
 * Builds paged report flows and runs one-shot course and team calls against the API client for
 * learning reports. Each paging method wraps a data source in a Paging 3 Pager and returns its
 * flow. The callback methods enqueue Retrofit calls and report the outcome through
 * ResultCallback's onSuccess or onError. getFieldReportTeamDetails is the suspend path, fetching
 * team report pages one after another. The only state is the API client and the optional user
 * profile read by currentUserId.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.paging.Pager
import androidx.paging.PagingConfig
import api.service.DalnotixApiClient
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.FieldReportCourseTypeFilter
import com.dalnotix.android.axis.learning.FieldReportSortColumn
import com.dalnotix.android.axis.learning.FieldReportSortDirection
import com.dalnotix.android.axis.learning.ScreenType
import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.DueCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamDetailsCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamDetailsMembersDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamDueCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.getNextKey
import com.dalnotix.android.axis.learning.reporting.dataSource.nextPageStart
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.DueItemsQuery
import com.dalnotix.api.FieldReportQuery
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import java.net.URLEncoder
import app.prefs.UserProfile
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Top-level constant, so it is visible across the package; here it tags the log lines written by
 * managerMarkCompleteCourse.
 */
const val TAG = "ReportingRepository"

/**
 * The profile may be null, in which case every data source given currentUserId receives null.
 */
class ReportingRepository(
    private val apiService: DalnotixApiClient,
    private val userProfile: UserProfile?
) : DalnotixRepository {

    /**
     * The factory lambda runs whenever the Pager needs a new source, such as after invalidation,
     * so each source is built fresh and reads currentUserId at that moment rather than when the
     * flow was created.
     */
    fun assignedCoursesDueData(authoredCourseId: String, data: DueItemsQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                AssignedCoursesDataSource(
                    apiService = apiService,
                    queryData = data,
                    authoredCourseId = authoredCourseId,
                    currentUserId = currentUserId()
                )
            }
        ).flow

    /**
     * Any missing link in the profile → apiContext → account chain yields null; the value is read
     * on each call, not cached.
     */
    fun currentUserId(): String? {
        return userProfile?.apiContext?.account?.s9id
    }

    /**
     * A null teamId is sent as an empty string. comment and reason stay nullable and are passed
     * through unchanged.
     */
    fun deleteTeamAssignedCourse(
        assignedCourseId: String,
        teamId: String?,
        comment: String? = null,
        reason: String? = null,
        callback: ResultCallback<String?>,
    ) {
        apiService.coursesApi
            .deleteTeamAssignedCourse(
                assignedCourseId = assignedCourseId,
                teamId = teamId.orEmpty(),
                comment = comment,
                reason = reason
            )
            .enqueue(object : Callback<NodeResponse<String>> {
                override fun onFailure(call: Call<NodeResponse<String>>, t: Throwable) {
                    // The throwable's own message is preferred, and the fallback text is used only
                    // when that message is null.
                    callback.onError(t.message ?: "Failed to delete course assignment $assignedCourseId. $t")
                }

                override fun onResponse(
                    call: Call<NodeResponse<String>>,
                    response: Response<NodeResponse<String>>
                ) {
                    // Only a 2xx status reaches the body check; any other status becomes an error
                    // carrying the HTTP code.
                    if (response.isSuccessful) {
                        val responseBody = response.body()
                        // A successful response with no body invokes neither onSuccess nor
                        // onError.
                        if (responseBody != null) {
                            callback.onSuccess(responseBody.result)
                        }
                    } else {
                        callback.onError("Failed to delete course assignment $assignedCourseId - error code: ${response.code()}")
                    }
                }
            })
    }

    /**
     * Same pattern as assignedCoursesDueData, but driven by a DueCoursesQuery with no course id.
     */
    fun dueCoursesData(data: DueCoursesQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                DueCoursesDataSource(
                    apiService = apiService,
                    data = data,
                    currentUserId = currentUserId()
                )
            }
        ).flow

    /**
     * URLEncoder uses form encoding, so a search of "a b&c" is sent as "a+b%26c". The encoding is
     * redone each time the factory builds a source.
     */
    fun fieldReportTeamCoursesData(teamId: String, data: FieldReportQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                TeamDetailsCoursesDataSource(
                    teamId = teamId,
                    fieldReportApi = apiService.coursesProgressApi,
                    // The search text is sent URL-encoded; a missing one becomes empty
                    data = data.copy(q = data.q?.let { URLEncoder.encode(it, "utf-8") } ?: "")
                )
            }
        ).flow

    /**
     * Shares the encoding step with fieldReportTeamCoursesData, but this source also receives the
     * full API client.
     */
    fun fieldReportTeamMembersData(teamId: String, data: FieldReportQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                TeamDetailsMembersDataSource(
                    apiService = apiService,
                    fieldReportApi = apiService.coursesProgressApi,
                    // The search text is sent URL-encoded; a missing one becomes empty
                    data = data.copy(q = data.q?.let { URLEncoder.encode(it, "utf-8") } ?: ""),
                    teamId = teamId
                )
            }
        ).flow

    // Walks the team report pages from the given start until the team is found
    suspend fun getFieldReportTeamDetails(teamId: String, start: Int?): FieldReportTeamDetailsWithHiddenCompletion? {
        // Each page requests up to 100 rows with an empty search, sorted by completion percentage
        // ascending across all course types. This fixed query keeps the row order stable from one
        // recursive call to the next.
        val response = apiService.coursesProgressApi.getTeamReports(
            start = start,
            count = 100,
            q = "",
            sort = FieldReportSortColumn.CompletionPercentage.columnName,
            direction = FieldReportSortDirection.AscendingOrder.type,
            courseTypeFilter = FieldReportCourseTypeFilter.AllCourses.type
        )

        // Only the first row with a matching teamId is used; later duplicates are ignored.
        val teamDetails = response.result.firstOrNull { details ->
            details.teamId == teamId
        }

        return if (teamDetails != null) {
            teamDetails.teamWithHiddenCompletion()
        } else {
            // When the team is absent, the next start is worked out from the paging info and this
            // page's row count. A null next key means no pages remain, and the walk ends with
            // null.
            val newStart = response.paging.nextPageStart(response.result.size)
            val nextKey = response.paging.getNextKey(newStart) ?: return null
            // Each recursion issues one more request, so a team on page five costs five sequential
            // calls.
            getFieldReportTeamDetails(teamId, nextKey)
        }
    }

    /**
     * Asks for up to 100 reasons of the type tied to the given screen.
     */
    fun getReasons(managerActionScreenType: ScreenType, callback: ResultCallback<List<String>>) {
        apiService.coursesProgressApi.getReasons(
            count = 100,
            type = managerActionScreenType.type
        ).enqueue(object : Callback<NodeResponse<List<String>>?> {
            override fun onFailure(call: Call<NodeResponse<List<String>>?>, t: Throwable) {
                // The throwable is dropped, so callers always see this fixed text on transport
                // failure.
                callback.onError("Reasons call failure")
            }

            override fun onResponse(
                call: Call<NodeResponse<List<String>>?>,
                response: Response<NodeResponse<List<String>>?>
            ) {
                val responseBody = response.body()
                // An unsuccessful status and a null body both lead to the same generic error.
                if (response.isSuccessful && responseBody != null) {
                    // A body whose result is null is reported as an empty list rather than an
                    // error.
                    callback.onSuccess(responseBody.result ?: listOf())
                } else {
                    callback.onError("Unable to get reasons")
                }
            }

        })
    }

    fun getTeamDetails(teamId: String, callback: ResultCallback<Team>) {
        // The second argument to getTeamDetails is always null here.
        apiService.teamsApi.getTeamDetails(teamId, null).enqueue(object : Callback<NodeResponse<Team>> {
            override fun onResponse(call: Call<NodeResponse<Team>>, response: Response<NodeResponse<Team>>) {
                if (response.isSuccessful) {
                    // A successful response with a missing body or result calls neither onSuccess
                    // nor onError.
                    response.body()?.result?.let { team ->
                        callback.onSuccess(team)
                    }
                } else {
                    callback.onError("error")
                }
            }

            override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {
                callback.onError(t.message ?: "error")
            }
        })
    }

    /**
     * The callback is contravariant, so a ResultCallback of any supertype of CourseAssignment is
     * accepted.
     */
    fun managerMarkCompleteCourse(
        assignedCourseId: String,
        body: MarkCourseCompleteRequestBody,
        callback: ResultCallback<in CourseAssignment>
    ) {
        apiService.coursesApi.markCourseManagerComplete(assignedCourseId, body)
            .enqueue(object : Callback<NodeResponse<CourseAssignment>> {
                override fun onResponse(
                    call: Call<NodeResponse<CourseAssignment>>,
                    response: Response<NodeResponse<CourseAssignment>>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.result?.let {
                            callback.onSuccess(it)
                        }

                        // The debug line is written for every successful status, even when no
                        // result reached the callback.
                        LogUtils.logDebug(TAG, "manager mark complete course successful")
                    } else {
                        callback.onError("Failed to mark course $assignedCourseId complete - error code: ${response.code()}")
                    }
                }

                override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
                    // The error is logged before the callback runs, and the fallback message is
                    // used only when the throwable has none.
                    LogUtils.logError(TAG, t.message)
                    callback.onError(t.message ?: "Failed to mark course $assignedCourseId complete. $t")
                }
            })
    }

    /**
     * Like dueCoursesData, but the pages come from LearnerCoursesDataSource.
     */
    fun membersCourseData(data: DueCoursesQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                LearnerCoursesDataSource(
                    apiService = apiService,
                    data = data,
                    currentUserId = currentUserId()
                )
            }
        ).flow

    /**
     * Unlike the other due-items pager, this source receives no current user id, only the team id.
     */
    fun teamCoursesDueData(teamId: String, data: DueItemsQuery, pageSize: Int) =
        Pager(
            config = PagingConfig(pageSize = pageSize),
            pagingSourceFactory = {
                TeamDueCoursesDataSource(
                    apiService = apiService,
                    queryData = data,
                    teamId = teamId
                )
            }
        ).flow
}
