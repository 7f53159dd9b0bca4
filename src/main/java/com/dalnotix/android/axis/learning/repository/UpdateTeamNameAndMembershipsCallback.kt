/*
 * First step of a two-step change: once the team name update answers 200, it starts the membership
 * update through LearningRepository, so the caller's callback only receives the final outcome.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.axis.learning.utils.TeamWithDraftTeamMemberList
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateTeamNameAndMembershipsCallback(
    private val callback: ResultCallback<in TeamWithDraftTeamMemberList>,
    private val repository: LearningRepository,
    private val memberList: List<DraftTeamMember>
) : Callback<NodeResponse<Team>> {

    override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {
        callback.onError(t.message ?: "Update Team Name failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<Team>>,
        response: Response<NodeResponse<Team>>
    ) {
        if (response.isSuccessful && response.code() == 200) {
            // The !! on body and result mean that a 200 reply lacking either throws here, and the
            // membership step never runs.
            val team = response.body()!!.result!!
            // The server's returned team is passed on with the draft member list held since
            // construction, and the callback is handed over, so its result comes from
            // updateMemberships.
            repository.updateMemberships(team, memberList, callback)
        } else {
            // Any code other than 200, including other 2xx codes, stops here without attempting
            // the membership update.
            callback.onError("error code: ${response.code()}")
        }
    }
}
