/*
 * Collects a user's teams page by page and posts the resulting TeamsFeatureRole on a shared
 * LiveData. A page with a next link appends its teams to teamList. It then hands off to
 * LearningRepository.fetchMoreTeams with the same LiveData, list and api, so one accumulating list
 * travels through the chain of requests. Only the final page posts a value.
 */
package com.dalnotix.android.axis.learning.repository

import androidx.lifecycle.MutableLiveData
import api.service.TeamsApi
import com.dalnotix.android.axis.learning.TeamsFeatureRole
import com.dalnotix.api.NodeResponse
import com.dalnotix.api.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckTeamsRoleCallback(
    private val data: MutableLiveData<Resource<*>>,
    private val repository: LearningRepository,
    private val teamsApi: TeamsApi,
    private val teamList: MutableList<Team>,
) :
    Callback<NodeResponse<List<Team>>> {
    override fun onFailure(call: Call<NodeResponse<List<Team>>>, t: Throwable) {
        data.value = Resource.Error<Any>(t.message ?: "Error getting TeamsFeatureRole")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<Team>>>,
        response: Response<NodeResponse<List<Team>>>
    ) {
        if (response.isSuccessful) {
            // A non-null paging.next is the only signal that more pages remain; a reply with no
            // body also falls into the final-page branch.
            val nextUrl: String? = response.body()?.paging?.next
            if (nextUrl != null) {
                // More pages remain: keep the teams so far and fetch the next page
                response.body()?.result?.let {
                    if (it.isNotEmpty()) {
                        teamList.addAll(it)
                    }
                }
                repository.fetchMoreTeams(
                    teamsApi, data, teamList, nextUrl
                )
            } else {
                response.body()?.result?.let { teams ->
                    val teamsFeatureRole = if (teams.isNotEmpty()) {
                        // Keyed by teamId, so when two teams share an id the later one wins.
                        val managedTeams = teams.associateBy { it.teamId }
                        Resource.Success(TeamsFeatureRole.ManagerOrSupervisor(managedTeams))
                    } else {
                        // An empty final page still counts as a manager or supervisor role, just
                        // one without teams.
                        Resource.Success(TeamsFeatureRole.ManagerOrSupervisorNoTeams())
                    }
                    data.value = teamsFeatureRole
                }
            }
        } else {
            // Only the HTTP status code becomes the error text, e.g. "404".
            data.value = Resource.Error<Any>(response.code().toString())
        }
    }

}
