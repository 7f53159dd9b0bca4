package api.service

import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Teams: the user's teams by role, one team's details and its members. */
interface TeamsApi {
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
}
