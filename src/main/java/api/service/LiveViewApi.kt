/*
 * Declares Retrofit calls for live-view search, search terms, the glossary index, notes, the table
 * of contents and an authentication probe. Each takes its full target from the @Url argument,
 * which replaces the base URL. All but checkAuthentication are marked @Retry, and null query
 * arguments are dropped.
 */
package api.service

import com.dalnotix.android.content.SearchIndex
import com.dalnotix.api.Response
import com.dalnotix.live.LiveToc
import com.dalnotix.live.LiveViewNotesResultItem
import com.dalnotix.live.LiveViewSearchResult
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Header
import retrofit2.http.Query
import retrofit2.http.Url

interface LiveViewApi {

    @GET
    @Retry
    suspend fun searchLiveView(
        @Url url: String?,
        @Query("q") query: String?,
        @Query("bookName") bookName: String?,
        @Query("pageStart") pageStart: Int?,
        @Query("count") count: Int
    ): Response<LiveViewSearchResult>

    /**
     * Takes the same query set as searchLiveView, but bookName comes before query in the parameter
     * list, so positional callers must not swap them.
     */
    @GET
    @Retry
    suspend fun searchLiveViewTerms(
        @Url url: String?,
        @Query("bookName") bookName: String?,
        @Query("q") query: String?,
        @Query("pageStart") pageStart: Int?,
        @Query("count") count: Int
    ): Response<List<String>>

    @GET
    @Retry
    suspend fun getLiveViewSearchIndex(
        @Url url: String?,
        @Query("bookName") bookName: String?,
        @Query("pageStart") pageStart: Int?
    ): Response<List<SearchIndex.GlossaryTerm>>

    /**
     * HEAD returns no body, so only the status of the Call<Void> response carries information. A
     * null accessToken drops the authentication header.
     */
    @HEAD
    fun checkAuthentication(
        @Url url: String?,
        @Header("authentication") accessToken: String?
    ): Call<Void>

    @GET
    @Retry
    fun getLiveToc(
        @Url url: String?
    ): Call<LiveToc>

    @GET
    @Retry
    suspend fun getLiveViewNotes(
        @Url url: String?,
        @Query("bundleHistoryId") bundleHistoryId: String?,
        @Query("pageStart") pageStart: String?
    ): Response<List<LiveViewNotesResultItem>>
}
