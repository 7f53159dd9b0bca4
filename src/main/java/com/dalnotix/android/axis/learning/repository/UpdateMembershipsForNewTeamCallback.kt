/*
 * Converts a 201 reply to a membership call for a newly created team into a
 * TeamWithDraftTeamMemberList built from the team given at construction. Its steps match
 * UpdateMembershipsCallback line for line.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.toDraftMemberList
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import com.dalnotix.api.TeamMember
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateMembershipsForNewTeamCallback(
    private val callback: ResultCallback<in TeamWithDraftTeamMemberList>,
    private val team: Team
) : Callback<NodeResponse<List<TeamMember>>> {

    override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
        callback.onError(t.message ?: "Update Team Membership failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<TeamMember>>>,
        response: Response<NodeResponse<List<TeamMember>>>
    ) {
        // Success needs exactly status 201; any other code, including other 2xx codes, is sent to
        // onError with that code.
        if (response.isSuccessful && response.code() == 201) {
            val memberList = response.body()?.result ?: emptyList()
            // A reply without a body or result still succeeds, with the team paired with no draft
            // members.
            callback.onSuccess(TeamWithDraftTeamMemberList(team, memberList.toDraftMemberList()))
        } else {
            callback.onError("error code: ${response.code()}")
        }
    }

}
