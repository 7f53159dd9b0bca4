/*
 * Declares the Retrofit calls of the Node teams service, and every answer comes wrapped in
 * NodeResponse. The client builds this service against the teams endpoint and, as one of its Node
 * services, wraps each call so that an error answer reaches callers as NodeHttpException. Every
 * call is marked ReauthRequired, so while a token is held, a 401 whose body names no auth error
 * tells the observers that the access token is invalid or expired.
 */
package api.service

import com.dalnotix.api.CreateTeamParam
import com.dalnotix.api.CreateTeamUpdateParam
import com.dalnotix.api.Membership
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/** Teams: the user's teams by role, one team's details and its members, team edits and the user's roles. */
interface TeamsApi {
    /**
     * Retrofit sends roles as one repeated roles query parameter per entry, and leaves start and
     * count out of the URL when they are null.
     */
    @GET("v1/teams")
    @ReauthRequired
    fun getUserTeams(
        @Query("userId") userId: String,
        @Query("roles") roles: List<String>,
        @Query("start") start: String?,
        @Query("count") count: Int?
    ): Call<NodeResponse<List<Team>>>

    @GET("v1/teams/{teamId}")
    @ReauthRequired
    fun getTeamDetails(
        @Path("teamId") teamId: String,
        @Query("deref") deref: String?
    ): Call<NodeResponse<Team>>

    @GET("v1/teams/{teamId}/members")
    @ReauthRequired
    fun getTeamMembers(@Path("teamId") teamId: String): Call<NodeResponse<List<TeamMember>>>

    @POST("v1/teams")
    @ReauthRequired
    fun createTeam(@Body body: CreateTeamParam): Call<NodeResponse<Team>>

    @PUT("v1/teams/{teamId}")
    @ReauthRequired
    fun updateTeam(@Path("teamId") teamId: String, @Body body: CreateTeamUpdateParam): Call<NodeResponse<Team>>

    @POST("v1/teams/{teamId}/memberships")
    @ReauthRequired
    fun updateMemberships(@Path("teamId") teamId: String, @Body body: Membership): Call<NodeResponse<List<TeamMember>>>

    @GET("v1/roles")
    @ReauthRequired
    fun getRoles(@Query("userId") userId: String): Call<NodeResponse<List<String>>>
}
