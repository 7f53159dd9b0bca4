/*
 * Serves as the first step of a two-step team creation. Once the create request succeeds, it
 * passes the new Team, the draft member list and the same caller callback on to
 * LearningRepository.updateMembershipsForNewTeam. It reports nothing itself on success, so the
 * caller hears back only through that next step.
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

/**
 * Callback for creating a team.
 * Calls [LearningRepository.updateMembershipsForNewTeam] after the team is created (code 201),
 * or returns an error message on failure.
 */
class CreateTeamAndUpdateMembershipsCallback(
    private val callback: ResultCallback<in TeamWithDraftTeamMemberList>,
    private val repository: LearningRepository,
    private val memberList: List<DraftTeamMember>
) : Callback<NodeResponse<Team>> {
    override fun onFailure(call: Call<NodeResponse<Team>>, t: Throwable) {
        callback.onError(t.message ?: "Create Team failed")
    }

    override fun onResponse(
        call: Call<NodeResponse<Team>>,
        response: Response<NodeResponse<Team>>
    ) {
        // Only status 201 counts as success here. Any other 2xx reply, e.g. 200, goes to onError
        // as "error code: 200".
        if (response.isSuccessful && response.code() == 201) {
            // On a 201 the body and its result are required to be present.
            repository.updateMembershipsForNewTeam(
                response.body()!!.result!!, memberList, callback
            )
        } else {
            callback.onError("error code: ${response.code()}")
        }
    }

}
