/*
 * Loads a team's members from the teams API and publishes them through LiveData. fetchTeamMembers
 * sets networkState to LOADING. On success it fills teamMemberList and a userId-keyed
 * teamMembersMap, and groupedTeamMembers regroups by role whenever teamMemberList changes. On
 * failure it stores a retry closure and an error state. Values are assigned directly, which
 * LiveData allows only on the main thread, where Retrofit on Android delivers callbacks by
 * default.
 */
package com.dalnotix.android.axis.learning

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap

import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.learning.utils.Role
import com.dalnotix.api.TeamMember

import api.service.DalnotixApiClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamMembersDataSource (private val apiService: DalnotixApiClient){
    /**
     * Re-runs the last failed fetch with the same teamId; cleared on success.
     */
    private var retry: (() -> Any)? = null
    val networkState = MutableLiveData<NetworkState>()
    val teamMemberList = MutableLiveData<List<TeamMember>>()
    /**
     * Each new list replaces the previous grouped source, so observers see only the latest
     * grouping.
     */
    val groupedTeamMembers = teamMemberList.switchMap {
        getGroupedMemberList(it)
    }
    var teamMembersMap = MutableLiveData<Map<String, TeamMember>>()

    private fun getGroupedMemberList(memberList: List<TeamMember>): LiveData<Map<Role, List<TeamMember>>> = liveData {
        val output = mutableMapOf<Role, MutableList<TeamMember>>()
        memberList.forEach {
            val role = it.roleEnum()
            // getOrPut creates a role's list on first sight, keeping API order within each role;
            // [A manager, B member, C manager] gives {MANAGER:[A,C], MEMBER:[B]}.
            output.getOrPut(role, { mutableListOf() }).add(it)
        }
        this.emit(output)
    }

    fun fetchTeamMembers(teamId: String) {
        networkState.value = NetworkState.LOADING
        apiService.teamsApi.getTeamMembers(teamId).enqueue(object : Callback<com.dalnotix.api.NodeResponse<List<TeamMember>>>{
            override fun onFailure(call: Call<com.dalnotix.api.NodeResponse<List<TeamMember>>>, t: Throwable) {
                retry = {
                    fetchTeamMembers(teamId)
                }
                networkState.value = NetworkState.error(t.message ?: "unknown err")
            }

            override fun onResponse(
                call: Call<com.dalnotix.api.NodeResponse<List<TeamMember>>>,
                response: Response<com.dalnotix.api.NodeResponse<List<TeamMember>>>
            ) {
                if (response.isSuccessful) {
                    // A successful response with a null body updates nothing, leaving networkState
                    // at LOADING.
                    response.body()?.let {
                        // A null result publishes an empty list.
                        val items = response.body()?.result?.toMutableList() ?: mutableListOf()
                        this@TeamMembersDataSource.retry = null
                        networkState.value = NetworkState.LOADED

                        teamMemberList.value = items .toList()
                        // Duplicate userIds keep the last member.
                        teamMembersMap.value = items.associateBy { it.userId }
                    }
                } else {
                    retry = {
                        fetchTeamMembers(teamId)
                    }
                    networkState.value = NetworkState.error(response.message() ?: "unknown error")
                }
            }
        })
    }

    /**
     * Any role other than MEMBER's or MANAGER's becomes SUPERVISOR.
     */
    fun TeamMember.roleEnum() = when (role) {
        Role.MEMBER.role -> Role.MEMBER
        Role.MANAGER.role -> Role.MANAGER
        else -> Role.SUPERVISOR
    }
}
