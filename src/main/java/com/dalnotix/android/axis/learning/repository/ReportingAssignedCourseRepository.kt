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
import f6.n1_2
import f6.o1_2
import f6.p1_2
import f6.r1_2
import ij.f_2
import ij.g_2
import xm.b_2
import xm.d_2
import xm.s_2

class ReportingAssignedCourseRepository(
    private val apiService: DalnotixApiClient,
    private val userProfile: UserProfile?
) : DalnotixRepository {

    fun fieldReportMembersForDueCourse(
        data: FieldReportAssignedCourseOptions,
        pageSize: Int
    ): f_2<p1_2<AssignmentCardData>> {
        // The lambda builds a new TeamAssignedDueCoursesDataSource each time it runs, always from
        // the same apiService and data.
        val pagingFlow: f_2<p1_2<AssignedDueCoursesRequestDetails>> = n1_2(o1_2(pageSize)) {
            TeamAssignedDueCoursesDataSource(apiService, data)
        }.a()
        // Converts every emitted page of request details into assignment cards
        return object : f_2<p1_2<AssignmentCardData>> {
            // Nothing is collected until collect is called here, and each call collects pagingFlow
            // anew and forwards every converted page.
            override suspend fun collect(collector: g_2<p1_2<AssignmentCardData>>) {
                pagingFlow.collect(object : g_2<p1_2<AssignedDueCoursesRequestDetails>> {
                    override suspend fun emit(value: p1_2<AssignedDueCoursesRequestDetails>) {
                        // s9id is read inside the mapping lambda, not once per call, and is null
                        // when userProfile, its apiContext or account is null.
                        collector.emit(r1_2.d(value) { details ->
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
    ): f_2<p1_2<AssignmentCardData>> {
        // The lambda builds a new TeamAssignedCoursesDataSource each time it runs.
        val pagingFlow: f_2<p1_2<AssignedCourseRequestDetails>> = n1_2(o1_2(pageSize)) {
            TeamAssignedCoursesDataSource(apiService, data)
        }.a()
        // Converts every emitted page of request details into assignment cards
        return object : f_2<p1_2<AssignmentCardData>> {
            // Same wrapping as fieldReportMembersForDueCourse, with AssignedCourseRequestDetails
            // as the source type.
            override suspend fun collect(collector: g_2<p1_2<AssignmentCardData>>) {
                pagingFlow.collect(object : g_2<p1_2<AssignedCourseRequestDetails>> {
                    override suspend fun emit(value: p1_2<AssignedCourseRequestDetails>) {
                        collector.emit(r1_2.d(value) { details ->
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
        apiService.assignedCourseApi().markCourseManagerComplete(
            assignedCourseId,
            body
        ).K(object : d_2<NodeResponse<CourseAssignment?>> {
            override fun onResponse(
                call: b_2<NodeResponse<CourseAssignment?>>,
                response: s_2<NodeResponse<CourseAssignment?>>
            ) {

                if (response.e()) {
                    // The callback gets it.result, which may itself be null, since
                    // CourseAssignment is nullable.
                    response.a()?.let {
                        callback.onSuccess(it.result)
                    }
                    LogUtils.logDebug(TAG, "manager mark complete course successful")
                }
            }

            override fun onFailure(call: b_2<NodeResponse<CourseAssignment?>>, t: Throwable) {
                // This path only logs the throwable's message, which may be null.
                LogUtils.logError(TAG, t.message)
            }
        })
    }


    fun deleteTeamAssignedCourse(
        assignedCourseId: String,
        teamId: String?,
        callback: ResultCallback<String?>
    ) {
        apiService.assignedCourseApi().deleteTeamAssignedCourse(assignedCourseId, teamId).K(object :
            d_2<NodeResponse<String?>> {
            override fun onResponse(
                call: b_2<NodeResponse<String?>>,
                response: s_2<NodeResponse<String?>>
            ) {
                if (response.e()) {
                    response.a()?.let {
                        callback.onSuccess(it.result)
                    }
                } else {
                    // The message carries the assignment id and the value of response.b().
                    callback.onError("Failed to delete course assignment $assignedCourseId - error code: ${response.b()}")
                }
            }

            override fun onFailure(call: b_2<NodeResponse<String?>>, t: Throwable) {
                // When the throwable has no message, this falls back to one built from the id and
                // the throwable's toString.
                callback.onError(t.message ?: "Failed to delete course assignment $assignedCourseId. $t")
            }
        })
    }

}

/**
 * Top-level and public, so another top-level TAG in this package would clash.
 */
const val TAG = "ReportingAssignedCourseRepository"
