/*
 * Declares the Retrofit endpoints for assigned, authored and published courses, covering listing,
 * assigning, completing, signing off, deleting, SCORM registration and progress, gated-step
 * completion and the notification stream token. Every method is marked @ReauthRequired, and its
 * path is relative to the client's base URL. Suspend methods return the decoded body directly, so
 * a non-2xx response surfaces as an exception. Call-returning methods send nothing until the
 * caller executes or enqueues the Call. Retrofit leaves nullable query arguments out of the URL
 * when they are null.
 */
package api.service

import com.dalnotix.api.AssignedCoursesOverview
import com.dalnotix.api.AuthoredAssignedCourse
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentCreate
import com.dalnotix.api.GatedStepCompletion
import com.dalnotix.api.GatedStepCompletionBody
import com.dalnotix.api.GatedStepCompletionCreateResult
import com.dalnotix.api.MarkCourseCompleteRequestBody
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.NodeResponseWithOverview
import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormCourseLaunchLink
import com.dalnotix.api.ScormProgress
import com.dalnotix.api.SignoffParams
import com.dalnotix.api.StreamTokenPayload
import com.dalnotix.axis.CreateCourseAssignmentParams
import java.util.HashMap
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AssignedCourseApi {

    /**
     * count and authoredCourseId may be null, and Retrofit then omits them. start is passed as a
     * string, unlike the numeric start of the reporting endpoints.
     */
    @GET("v1/authoredCourses/assigned")
    @ReauthRequired
    fun findAuthoredAssignedCourses(
        @Query("teamId") teamId: String,
        @Query("count") count: Int?,
        @Query("start") start: String,
        @Query("authoredCourseId") authoredCourseId: String? = null,
    ): Call<NodeResponse<List<AuthoredAssignedCourse>>>

    /**
     * Shares the v1/assignedCourses path with the next two methods. This form adds dueDatesSorting
     * and returns an overview object alongside the list.
     */
    @GET("v1/assignedCourses")
    @ReauthRequired
    suspend fun listAssignedCourses(
        @Query("state") state: String,
        @Query("count") count: Int,
        @Query("start") start: String,
        @Query("dueDatesSorting") dueDatesSorting: Boolean,
    ): NodeResponseWithOverview<List<CourseAssignment>, AssignedCoursesOverview>

    @GET("v1/assignedCourses")
    @ReauthRequired
    fun listAssignedCoursesByState(
        @Query("state") state: String,
        @Query("count") count: Int,
        @Query("start") start: String
    ): Call<NodeResponse<List<CourseAssignment>>>

    /**
     * Narrows the same collection by authored course, state and team. A null count is dropped from
     * the query.
     */
    @GET("v1/assignedCourses")
    @ReauthRequired
    fun findAssignedCourses(
        @Query("authoredCourseId") authoredCourseId: String,
        @Query("state") state: String,
        @Query("teamId") teamId: String,
        @Query("count") count: Int?,
        @Query("start") start: String
    ): Call<NodeResponse<List<CourseAssignment>>>

    @GET("v1/assignedCourses/signOffRequestedCourses")
    @ReauthRequired
    fun findSignOffRequestedCourses(
        @Query("authoredCourseId") authoredCourseId: String,
        @Query("start") start: String,
        @Query("count") count: Int?
    ): Call<NodeResponse<List<CourseAssignment>>>

    @GET("v1/publishedCourses")
    @ReauthRequired
    fun findPublishedCourses(
        @Query("start") start: String,
        @Query("count") count: Int?,
        @Query("audienceId") audienceId: String
    ): Call<NodeResponse<List<PublishedCourse>>>

    /**
     * Unlike getTeamAssignedCourse below, teamId here is non-null, so the query parameter is
     * always sent. The result comes back as a bare body instead of a Call.
     */
    @GET("v1/assignedCourses/{assignedCourseId}")
    @ReauthRequired
    suspend fun getAssignedCourse(
        @Path("assignedCourseId") assignedCourseId: String,
        @Query("teamId") teamId: String,
    ): NodeResponse<CourseAssignment>

    @GET("v1/assignedCourses/{assignedCourseId}")
    @ReauthRequired
    fun getTeamAssignedCourse(
        @Path("assignedCourseId") assignedCourseId: String,
        @Query("teamId") teamId: String?
    ): Call<NodeResponse<CourseAssignment>>

    /**
     * Sends a list of assignment parameters in one request, and the response carries a list of
     * creation results.
     */
    @POST("v1/assignedCourses")
    @ReauthRequired
    fun assignCourses(
        @Body createCourseAssignmentParams: List<CreateCourseAssignmentParams>
    ): Call<NodeResponse<List<CourseAssignmentCreate>>>

    @POST("v1/assignedCourses/{assignedCourseId}/completion")
    @ReauthRequired
    fun completeAssignedCourse(
        @Path("assignedCourseId") assignedCourseId: String,
        @Body body: SignoffParams,
    ): Call<NodeResponse<CourseAssignment>>

    /**
     * The body is a plain string map encoded as a JSON object, with an explicit Content-Type:
     * application/json header, the same pattern as signOffAssignedCourseStep.
     */
    @Headers("Content-Type: application/json")
    @POST("v1/assignedCourses/{assignedCourseId}/steps/{assignedCourseStepId}/completion")
    @ReauthRequired
    fun completeAssignedCourseStep(
        @Path("assignedCourseId") assignedCourseId: String,
        @Path("assignedCourseStepId") assignedCourseStepId: String,
        @Body body: HashMap<String, String>
    ): Call<NodeResponse<CourseAssignment>>

    /**
     * comment and reason default to null and are then omitted. The response body is a plain string
     * wrapped in NodeResponse.
     */
    @DELETE("v1/assignedCourses/{assignedCourseId}")
    @ReauthRequired
    fun deleteTeamAssignedCourse(
        @Path("assignedCourseId") assignedCourseId: String,
        @Query("teamId") teamId: String,
        @Query("comment") comment: String? = null,
        @Query("reason") reason: String? = null,
    ): Call<NodeResponse<String>>

    /**
     * Course-level sign-off takes a free-form string map, whereas markCourseManagerComplete takes
     * a typed MarkCourseCompleteRequestBody.
     */
    @POST("v1/assignedCourses/{assignedCourseId}/signoff")
    @ReauthRequired
    fun signOffAssignedCourse(
        @Path("assignedCourseId") assignedCourseId: String,
        @Body body: HashMap<String, String>
    ): Call<NodeResponse<CourseAssignment>>

    @POST("v1/assignedCourses/{assignedCourseId}/managerCompletion")
    @ReauthRequired
    fun markCourseManagerComplete(
        @Path("assignedCourseId") assignedCourseId: String,
        @Body body: MarkCourseCompleteRequestBody
    ): Call<NodeResponse<CourseAssignment>>

    @Headers("Content-Type: application/json")
    @POST("v1/assignedCourses/{assignedCourseId}/steps/{assignedCourseStepId}/signoff")
    @ReauthRequired
    fun signOffAssignedCourseStep(
        @Path("assignedCourseId") assignedCourseId: String,
        @Path("assignedCourseStepId") assignedCourseStepId: String,
        @Body body: HashMap<String, String>
    ): Call<NodeResponse<CourseAssignment>>

    /**
     * Posts registration details and receives a SCORM launch link. Progress for the same step is
     * read back through getScormProgress using the user id, step id and rusticiCourseId.
     */
    @POST("v1/scorm/registration")
    @ReauthRequired
    fun registerToScormCourse(
        @Body body: RegistrationInfo
    ): Call<NodeResponse<ScormCourseLaunchLink>>

    @GET("v1/scorm/registrationProgress")
    @ReauthRequired
    fun getScormProgress(
        @Query("userId") userId: String,
        @Query("courseStepId") courseStepId: String,
        @Query("rusticiCourseId") rusticiCourseId: String,
    ): Call<NodeResponse<ScormProgress>>

    /**
     * Gated-step completion has a suspend create call here and a matching suspend read below,
     * keyed by assigned course and published step.
     */
    @POST("v1/gatedStepCompletion")
    @ReauthRequired
    suspend fun completeGatedStep(@Body body: GatedStepCompletionBody): NodeResponse<GatedStepCompletionCreateResult>

    @GET("v1/gatedStepCompletion")
    @ReauthRequired
    suspend fun getGatedStepCompletion(
        @Query("assignedCourseId") assignedCourseId: String,
        @Query("publishedCourseStepId") publishedCourseStepId: String,
    ): NodeResponse<GatedStepCompletion>

    @GET("v1/notifications/token")
    @ReauthRequired
    fun getStreamToken(): Call<NodeResponse<StreamTokenPayload>>
}
