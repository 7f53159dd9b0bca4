/*
 * Collects every page of the teams list into teamList. It follows each response's paging next link
 * and asks the repository to fetch that page with the same data, API and list. When no next link
 * remains, it posts a TeamsFeatureRole to data: either managers or supervisors with teams keyed by
 * teamId, or the no-teams variant. Network failures and non-success codes post an error instead.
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

class FetchMoreTeamsCallback(
    private val data: MutableLiveData<Resource<*>>,
    private val repository: LearningRepository,
    private val teamsApi: TeamsApi,
    private val teamList: MutableList<Team>,
) : Callback<NodeResponse<List<Team>>> {

    override fun onFailure(call: Call<NodeResponse<List<Team>>>, t: Throwable) {
        // Network or conversion failures post the throwable's message, or a fixed text when the
        // throwable has none.
        data.value = Resource.Error<Any>(t.message ?: "Error getting TeamsFeatureRole")
    }

    override fun onResponse(
        call: Call<NodeResponse<List<Team>>>,
        response: Response<NodeResponse<List<Team>>>,
    ) {
        if (response.isSuccessful) {
            val nextPageUrl = response.body()?.paging?.next
            response.body()?.result?.let(teamList::addAll)
            if (nextPageUrl != null) {
                // Paging stops only when a page has no next link, and teamList carries the teams
                // from every earlier page into the next call.
                repository.fetchMoreTeams(teamsApi, data, teamList, nextPageUrl)
            } else {
                // The gathered list decides between teams and no teams. A null last-page result
                // leaves data unchanged. Teams sharing a teamId keep the last one added.
                response.body()?.result?.let {
                    data.value = Resource.Success<TeamsFeatureRole>(
                        if (teamList.isNotEmpty()) TeamsFeatureRole.ManagerOrSupervisor(
                            teamList.associateBy { it.teamId }
                        ) else
                            TeamsFeatureRole.ManagerOrSupervisorNoTeams()
                    )
                }
            }
        } else {
            // The HTTP status code becomes the error text, for example "403".
            data.value = Resource.Error<Any>(response.code().toString())
        }
    }
}
