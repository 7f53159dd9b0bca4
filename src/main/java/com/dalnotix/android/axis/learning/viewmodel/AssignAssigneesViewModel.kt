/*
 * Loads a team's members and searches users by name through the repository, exposing results and
 * request progress as LiveData for picking assignees. fetchTeamMembers stores the list before
 * marking the state LOADED, so an observer of the state finds the data already set.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.utils.ResultCallback
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

class AssignAssigneesViewModel(
    private val repository: LearningRepository,
    val orgFeaturesLiveData: OrgFeaturesLiveData
) : ViewModel() {
    val teamsFlag = repository.checkTeamsFeatureStatus(orgFeaturesLiveData)
    val teamMemberNetworkState = MutableLiveData<NetworkState>()
    var teamMemberList = MutableLiveData<List<TeamMember>>()
    var memberName = MutableLiveData<List<User>>()

    fun fetchTeamMembers(teamId: String) {
        repository.getTeamMembers(teamId, object : ResultCallback<List<TeamMember>> {
            override fun onSuccess(data: List<TeamMember>) {
                teamMemberList.value = data
                teamMemberNetworkState.value = NetworkState.LOADED
            }

            override fun onError(message: String) {
                teamMemberNetworkState.value = NetworkState.error(message)
            }
        })
    }

    fun teamMemberSearch(name: String) {
        teamMemberNetworkState.value = NetworkState.LOADING
        // memberName now refers to the repository's LiveData, so observers must subscribe to
        // memberName again after this call to receive these search results.
        memberName = repository.getUserWithUserName(name).searchMemberList
    }
}
