/*
 * Retrofit interface for the AI gateway, whose base URL is set by AskDalnotixApiService. Every
 * call is a suspend function that sends the access token as the Authorization header and the key
 * as the x-api-key header. Most other arguments go as query parameters, and the POST calls also
 * send a Gson-serialized body.
 */
package com.dalnotix.android.ask.api

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface AskDalnotixApi {
    @GET("v1/s3-inkdoc-list")
    suspend fun getInkdocList(@Query("slug") slug: String, @Query("bundleId") bundleId: String = "",
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String): AIResponse<List<String>>

    /**
     * Unlike the other calls, this one sends the slug as a header rather than a query parameter.
     */
    @GET("v1/polly-summary-list")
    suspend fun getSummaryMP3List(@Header("slug") slug: String,
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String): AIResponse<List<String>>

    /**
     * Retrofit omits a null query parameter, so languageCode is left off unless it is given.
     */
    @POST("v1/queries")
    suspend fun postQuery(@Query("query") query: String,
        @Query("languageCode") languageCode: String? = null,
        @Query("slug") slug: String,
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String,
        @Body body: QueryParams): PostQueryResponse

    @POST("v1/feedback")
    suspend fun postFeedback(@Query("queryId") queryId: String,
        @Query("relevance") relevance: String,
        @Query("slug") slug: String,
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String,
        @Body body: FeedbackParams): AIResponse<PostFeedbackResponse>

    /**
     * The type argument takes the string from SummaryType.type; the result may be null.
     */
    @GET("v1/summaries")
    suspend fun getSummary(@Query("bundleId") bundleId: String,
        @Query("slug") slug: String,
        @Query("type") type: String,
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String): AIResponse<String?>

    @GET("v1/faqs")
    suspend fun getFAQ(@Query("bundleId") bundleId: String,
        @Query("slug") slug: String,
        @Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String): AIResponse<List<FAQ>?>

    @POST("v1/sanitize-prompt")
    suspend fun checkComprehend(@Header("Authorization") accessToken: String,
        @Header("x-api-key") apiKey : String,
        @Body body: SanitizePromptParams): SanitizePromptResponse
}
