/*
 * Declares the Retrofit endpoints of the forms backend as suspend functions, each returning a
 * WorkFlowsResponse wrapper around the parsed body. Every call passes the API key as a query
 * parameter. All calls except the two user-level reads also send the team id in a jf-team-id
 * header. Reads use GET, while submissions, resubmissions and the automation run post their
 * answers as a form-urlencoded field map.
 */
package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.room.TeamsData
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface JotFormApi {
    @GET("user/{userName}/keys")
    suspend fun getUserData(
        @Path("userName") userName: String,
        @Query("apiKey") apiKey: String
    ): WorkFlowsResponse<List<UserKey>>

    @GET("team/user/me")
    suspend fun getUserTeamsData(
        @Query("apiKey") apiKey: String,
        @Query("limit") limit: Int
    ): WorkFlowsResponse<List<TeamsData>>

    /**
     * The team id goes out twice, once in the path as team and once in the header as teamId, so
     * callers supply both values.
     */
    @GET("listings/team/{teamId}/assets")
    suspend fun getUserTeamFormsData(
        @Path("teamId") team: String,
        @Query("apiKey") apiKey: String,
        @Query("limit") limit: Int,
        @Header("jf-team-id") teamId: String,
        @Query("_filter") filter: String
    ): WorkFlowsResponse<List<UserFormDetails>>

    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("form/{formID}/submissions")
    @FormUrlEncoded
    suspend fun submitFormData(
        @Path("formID") formID: String,
        @Query("apiKey") apiKey: String,
        @FieldMap fields: Map<String, String>,
        @Header("jf-team-id") teamId: String
    ): WorkFlowsResponse<SubmissionResponse>

    /**
     * Posts to the submission's own path rather than the form's, so it takes a submission id in
     * place of a form id.
     */
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @POST("submission/{submissionId}")
    @FormUrlEncoded
    suspend fun reSubmitFormData(
        @Path("submissionId") submissionId: String,
        @Query("apiKey") apiKey: String,
        @FieldMap fields: Map<String, String>,
        @Header("jf-team-id") teamId: String
    ): WorkFlowsResponse<SubmissionResponse>

    @GET("form/{formId}/properties")
    suspend fun getFormConditions(
        @Path("formId") formId: String,
        @Query("apiKey") apiKey: String,
        @Header("jf-team-id") teamId: String,
    ): WorkFlowsResponse<ConditionsData>

    @GET("form/{formId}/questions")
    suspend fun getFormQuestions(
        @Path("formId") formId: String,
        @Query("apiKey") apiKey: String,
        @Header("jf-team-id") teamId: String,
    ): WorkFlowsResponse<Map<String, FormData>>

    /**
     * Retrofit leaves a null query parameter out of the URL, so a null apiKey sends no key. The
     * query name here is filter, whereas the team listing call uses _filter.
     */
    @GET("form/{formId}/submissions")
    suspend fun getFormSubmissionsDetails(
        @Path("formId") formId: String,
        @Query("apiKey") apiKey: String?,
        @Query("filter") filter: String,
        @Query("limit") limit: Int,
        @Header("jf-team-id") teamId: String,
    ): WorkFlowsResponse<List<UseFormSubmissionData>>


    /**
     * One formID argument fills every {formID} placeholder in the path, so the sheet and form
     * segments always carry the same id.
     */
    @POST("sheets/{formID}/form/{formID}/automation/{automationID}/run")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    @FormUrlEncoded
    suspend fun enrollForEmail(
        @Path("formID") formID: String,
        @Path("automationID") automationID: String,
        @Query("apiKey") apiKey: String?,
        @FieldMap fields: Map<String, String>,
        @Header("jf-team-id") teamId: String
    ): WorkFlowsResponse<Any>

    /**
     * As with the automation run, the single formID fills all three placeholders. The columns come
     * back keyed by string.
     */
    @GET("sheets/{formID}/sheet/{formID}/view/{formID}/columns")
    suspend fun getAutomationCode(
        @Path("formID") formID: String,
        @Query("apiKey") apiKey: String?,
        @Header("jf-team-id") teamId: String
    ): WorkFlowsResponse<Map<String,FormFields>>
}
