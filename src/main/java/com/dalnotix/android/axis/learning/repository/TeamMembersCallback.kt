/*
 * Unwraps the member list from a team members call and hands it to a ResultCallback, or sends a
 * text to onError on failure.
 */
package com.dalnotix.android.axis.learning.repository

import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.TeamMember
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMembersCallback(private val callback: ResultCallback<in List<TeamMember>>) :
    Callback<NodeResponse<List<TeamMember>>> {
    override fun onFailure(call: Call<NodeResponse<List<TeamMember>>>, t: Throwable) {
        callback.onError(t.message ?: "unknown err")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<TeamMember>>>,
        response: Response<NodeResponse<List<TeamMember>>>
    ) {
        if (response.isSuccessful) {
            // A null result becomes an empty list, so an empty team succeeds with an empty list; a
            // null body throws at the !!.
            val result = response.body()!!.result ?: emptyList()
            callback.onSuccess(result)
        } else {
            // The HTTP reason phrase is used; the elvis only catches null, so an empty phrase is
            // passed on as is.
            callback.onError(response.message() ?: "unknown err")
        }
    }
}
