/*
 * Declares suspend Retrofit calls for reporting views per learner, course, team, team member and
 * authored-course team, plus due-course listings and a Call-based reasons lookup. Unlike the
 * assignment endpoints, start here is an Int, and responses are NumericNodeResponse types, some
 * carrying a context object beside the list. Null start or count values are left out of the query.
 * Path variables bind by annotation name, so parameter order need not follow the path.
 */
package api.service

import com.dalnotix.api.AssignedCoursesRequest
import com.dalnotix.api.AssignedDueCoursesRequest
import com.dalnotix.api.CourseAssignmentContext
import com.dalnotix.api.CourseCompletionDetails
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.FieldReportTeamCourseDetails
import com.dalnotix.api.FieldReportTeamDetails
import com.dalnotix.api.LearnerCourseReport
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.NumericNodeResponse
import com.dalnotix.api.NumericNodeResponseWithContext
import com.dalnotix.api.RequestingContext
import com.dalnotix.api.TeamAssignmentContext
import com.dalnotix.api.TeamContext
import com.dalnotix.api.TeamDueCourseItem
import com.dalnotix.api.TeamsFromAuthoredCourseRequest
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ReportingApi {
    /**
     * The Kotlin parameter filter is sent as courseTypeFilter, and the report arrives with a
     * RequestingContext.
     */
    @GET("v1/reporting/learner/{learnerId}")
    @ReauthRequired
    suspend fun getLearnerCourseReport(
        @Path("learnerId") learnerId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("courseTypeFilter") filter: String,
    ): NumericNodeResponseWithContext<List<CourseCompletionDetails>, RequestingContext>

    /**
     * q is marked encoded, so Retrofit inserts it without percent-encoding and the caller must
     * pass an already encoded value. The two team report calls that follow do the same.
     */
    @GET("v1/reporting/courses")
    @ReauthRequired
    suspend fun getCourseReports(
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query(value = "q", encoded = true) q: String,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("courseTypeFilter") courseTypeFilter: String,
    ): NumericNodeResponse<List<FieldReportCourseDetails>>

    @GET("v1/reporting/team/{teamId}/courses")
    @ReauthRequired
    suspend fun getTeamCourseReports(
        @Path("teamId") teamId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query(value = "q", encoded = true) q: String,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("courseTypeFilter") courseTypeFilter: String,
    ): NumericNodeResponse<List<FieldReportTeamCourseDetails>>

    @GET("v1/reporting/teams")
    @ReauthRequired
    suspend fun getTeamReports(
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query(value = "q", encoded = true) q: String,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("courseTypeFilter") courseTypeFilter: String,
    ): NumericNodeResponse<List<FieldReportTeamDetails>>

    /**
     * Both ids fill path segments, and dueDatesSorting is a boolean query flag. The list returns
     * with a TeamAssignmentContext.
     */
    @GET("v1/reporting/team/{teamId}/assignedCourses/{authoredCourseId}")
    @ReauthRequired
    suspend fun getTeamAssignedCourses(
        @Path("teamId") teamId: String,
        @Path("authoredCourseId") authoredCourseId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("dueDatesSorting") dueDatesSorting: Boolean,
        @Query("courseTypeFilter") courseTypeFilter: String,
    ): NumericNodeResponseWithContext<List<AssignedCoursesRequest>, TeamAssignmentContext>

    /**
     * Due listings filter with dueDateFilter instead of courseTypeFilter.
     */
    @GET("v1/reporting/course/{authoredCourseId}/due")
    @ReauthRequired
    suspend fun getAuthoredCourseDueCourses(
        @Path("authoredCourseId") authoredCourseId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("dueDateFilter") dueDateFilter: String,
    ): NumericNodeResponseWithContext<List<AssignedDueCoursesRequest>, CourseAssignmentContext>

    /**
     * teamId is declared before authoredCourseId although the path names the course first. The URL
     * is built correctly either way, but positional callers must follow this declaration order.
     */
    @GET("v1/reporting/course/{authoredCourseId}/team/{teamId}/due")
    @ReauthRequired
    suspend fun getAuthoredCourseTeamDueCourses(
        @Path("teamId") teamId: String,
        @Path("authoredCourseId") authoredCourseId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("dueDateFilter") dueDateFilter: String,
    ): NumericNodeResponseWithContext<List<AssignedDueCoursesRequest>, TeamAssignmentContext>

    /**
     * Returns TeamDueCourseItem entries with a TeamContext rather than the assignment context used
     * by the course-level due calls.
     */
    @GET("v1/reporting/team/{teamId}/due")
    @ReauthRequired
    suspend fun getTeamDueCourses(
        @Path("teamId") teamId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("dueDateFilter") dueDateFilter: String,
    ): NumericNodeResponseWithContext<List<TeamDueCourseItem>, TeamContext>

    /**
     * Here q is not marked encoded, so Retrofit percent-encodes it, unlike the three report
     * queries above. getAuthoredCourseTeams behaves the same way.
     */
    @GET("v1/reporting/team/{teamId}/members")
    @ReauthRequired
    suspend fun getTeamMembers(
        @Path("teamId") teamId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("q") q: String,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("courseTypeFilter") filter: String,
    ): NumericNodeResponse<List<LearnerCourseReport>>

    /**
     * Accepts q, sort and direction but no course-type or due-date filter.
     */
    @GET("v1/reporting/course/{authoredCourseId}/teams")
    @ReauthRequired
    suspend fun getAuthoredCourseTeams(
        @Path("authoredCourseId") authoredCourseId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("q") q: String,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
    ): NumericNodeResponse<List<TeamsFromAuthoredCourseRequest>>

    /**
     * Combines team and learner path segments, reusing the learner report's
     * CourseCompletionDetails items but with a TeamContext.
     */
    @GET("v1/reporting/team/{teamId}/learner/{learnerId}/due")
    @ReauthRequired
    suspend fun getTeamLearnerDueCourses(
        @Path("teamId") teamId: String,
        @Path("learnerId") learnerId: String,
        @Query("start") start: Int?,
        @Query("count") count: Int?,
        @Query("sort") sort: String,
        @Query("direction") direction: String,
        @Query("dueDateFilter") dueDateFilter: String,
    ): NumericNodeResponseWithContext<List<CourseCompletionDetails>, TeamContext>

    /**
     * The only Call-returning method here. count is non-null, so it is sent on every request.
     */
    @GET("v1/reasons")
    @ReauthRequired
    fun getReasons(
        @Query("count") count: Int,
        @Query("type") type: String,
    ): Call<NodeResponse<List<String>>>
}
