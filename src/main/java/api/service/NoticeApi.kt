/*
 * Reads notices and updates their read and seen status through Retrofit. The list endpoints fix
 * perUser=true and state=active in the path, and getNotices also fixes descending order, while
 * sortBy, count and start are added per call.
 */
package api.service

import com.dalnotix.api.FeaturedContent
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Notice
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface NoticeApi {

    @GET("v1/notices?sortByDir=DESC&perUser=true&state=active")
    @ReauthRequired
    suspend fun getNotices(
        @Query("sortBy") sortBy: String?,
        @Query("count") count: Int,
        @Query("start") start: String?
    ): NodeResponse<List<FeaturedContent>>

    @GET("v1/notices/{noticeId}")
    @ReauthRequired
    suspend fun getNotice(@Path("noticeId") noticeId: String): NodeResponse<FeaturedContent>

    @GET("v1/notices?perUser=true&state=active")
    @ReauthRequired
    fun getActiveNotices(
        @Query("count") count: Int,
        @Query("start") start: String?
    ): Call<NodeResponse<List<Notice>>>

    /**
     * Both status updates return Call<Void>, so success is judged from the response status alone.
     * The string body is still encoded by the configured converter.
     */
    @PUT("v1/notices/{noticeId}/readStatus")
    @ReauthRequired
    fun markNoticeRead(
        @Path("noticeId") noticeId: String,
        @Body emptyBody: String,
    ): Call<Void>

    @PUT("v1/notices/seenStatus")
    @ReauthRequired
    fun markNoticesSeen(
        @Body emptyBody: MutableList<String>?,
    ): Call<Void>
}
