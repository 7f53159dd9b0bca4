/*
 * Serves the field-reporting screens. Two methods build Pager flows over team assignment data
 * sources and turn each page of request details into AssignmentCardData, using the current user id
 * from userProfile. Two other methods each send one Retrofit call and report through a
 * ResultCallback. Their Retrofit callbacks are anonymous, so success, HTTP error and network
 * failure are each handled right here.
 */
package com.dalnotix.android.axis.learning.repository

import api.service.DalnotixApiClient
import app.prefs.UserProfile
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.learning.FieldReportAssignedCourseOptions
import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedCourseRequestDetails
import com.dalnotix.android.axis.learning.reporting.dataSource.AssignedDueCoursesRequestDetails
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamAssignedCoursesDataSource
import com.dalnotix.android.axis.learning.reporting.dataSource.TeamAssignedDueCoursesDataSource
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.api.NodeResponse
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.map
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * userProfile may be null, and then the card mapping receives a null user id.
 */
class ReportingAssignedCourseRepository(
    private val apiService: DalnotixApiClient,
    private val userProfile: UserProfile?
) : DalnotixRepository {

    fun fieldReportMembersForDueCourse(
        data: FieldReportAssignedCourseOptions,
        pageSize: Int
    ): Flow<PagingData<AssignmentCardData>> {
        // The Pager is built once per call, but each collect of the returned flow collects it
        // anew, and the factory makes a fresh data source on every refresh.
        val pagingFlow: Flow<PagingData<AssignedDueCoursesRequestDetails>> = Pager(PagingConfig(pageSize)) {
            TeamAssignedDueCoursesDataSource(apiService, data)
        }.flow
        // Converts every emitted page of request details into assignment cards
        return object : Flow<PagingData<AssignmentCardData>> {
            override suspend fun collect(collector: FlowCollector<PagingData<AssignmentCardData>>) {
                pagingFlow.collect(object : FlowCollector<PagingData<AssignedDueCoursesRequestDetails>> {
                    override suspend fun emit(value: PagingData<AssignedDueCoursesRequestDetails>) {
                        // The user id is read again for every page, so a profile change applies to
                        // later pages. The result equals pagingFlow.map with the same lambda.
                        collector.emit(value.map { details ->
                            details.toAssignmentCardData(userProfile?.apiContext?.account?.s9id)
                        })
                    }
                })
            }
        }
    }

    fun fieldReportTeamsForCourse(
        data: FieldReportAssignedCourseOptions,
        pageSize: Int
    ): Flow<PagingData<AssignmentCardData>> {
        // Wrapped the same way as fieldReportMembersForDueCourse, over the teams-for-course data
        // source.
        val pagingFlow: Flow<PagingData<AssignedCourseRequestDetails>> = Pager(PagingConfig(pageSize)) {
            TeamAssignedCoursesDataSource(apiService, data)
        }.flow
        // Converts every emitted page of request details into assignment cards
        return object : Flow<PagingData<AssignmentCardData>> {
            override suspend fun collect(collector: FlowCollector<PagingData<AssignmentCardData>>) {
                pagingFlow.collect(object : FlowCollector<PagingData<AssignedCourseRequestDetails>> {
                    override suspend fun emit(value: PagingData<AssignedCourseRequestDetails>) {
                        collector.emit(value.map { details ->
                            details.toAssignmentCardData(userProfile?.apiContext?.account?.s9id)
                        })
                    }
                })
            }
        }
    }

    fun managerMarkCompleteCourse(
        assignedCourseId: String,
        body: MarkCourseCompleteRequestBody,
        callback: ResultCallback<CourseAssignment?>
    ) {
        // The callback receives NodeResponse.result, which its type allows to be null.
        apiService.coursesApi.markCourseManagerComplete(
            assignedCourseId,
            body
        ).enqueue(object : Callback<NodeResponse<CourseAssignment>> {
            override fun onResponse(
                call: Call<NodeResponse<CourseAssignment>>,
                response: Response<NodeResponse<CourseAssignment>>
            ) {

                // A 2xx response with an empty body calls neither onSuccess nor onError, but still
                // logs success. Any other status reports an error that includes the code, for
                // example "error code: 404".
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it.result)
                    }
                    LogUtils.logDebug(TAG, "manager mark complete course successful")
                } else {
                    callback.onError("Failed to mark course assignment $assignedCourseId complete - error code: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<NodeResponse<CourseAssignment>>, t: Throwable) {
                // This path logs the throwable's message, which may be null, and reports an error to the callback.
                LogUtils.logError(TAG, t.message)
                // When the throwable has no message, the fallback text includes its toString().
                callback.onError(t.message ?: "Failed to mark course assignment $assignedCourseId complete. $t")
            }
        })
    }


    /**
     * A null teamId is sent as an empty string.
     */
    fun deleteTeamAssignedCourse(
        assignedCourseId: String,
        teamId: String?,
        callback: ResultCallback<String?>
    ) {
        apiService.coursesApi.deleteTeamAssignedCourse(assignedCourseId, teamId.orEmpty()).enqueue(object :
            Callback<NodeResponse<String>> {
            override fun onResponse(
                call: Call<NodeResponse<String>>,
                response: Response<NodeResponse<String>>
            ) {
                // As above, a 2xx response with an empty body reaches neither callback method.
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it.result)
                    }
                } else {
                    // The message carries the assignment id and the value of response.code().
                    callback.onError("Failed to delete course assignment $assignedCourseId - error code: ${response.code()}")
                }
            }

            override fun onFailure(call: Call<NodeResponse<String>>, t: Throwable) {
                // Retrofit calls this for network failures and for errors building the request or
                // reading the response. The fallback text includes the throwable itself.
                callback.onError(t.message ?: "Failed to delete course assignment $assignedCourseId. $t")
            }
        })
    }

}

/**
 * This is top-level and public, so the name TAG is visible throughout this package; the log calls
 * above use it.
 */
const val TAG = "ReportingAssignedCourseRepository"
