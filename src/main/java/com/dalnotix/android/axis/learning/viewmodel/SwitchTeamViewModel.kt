/*
 * Holds the team a user chose to switch to and whether the device is online. The chosen team's id
 * is kept in the SavedStateHandle, so it survives process recreation.
 */
package com.dalnotix.android.axis.learning.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.dalnotix.api.Team

@Suppress("EXPERIMENTAL_API_USAGE")
class SwitchTeamViewModel(private val state : SavedStateHandle) : ViewModel() {

    /**
     * Backed by the handle key, so values written by cachePendingTeamSelection reach observers
     * here. It stays null until a team is cached.
     */
    val pendingTeamSelection: MutableLiveData<String?> = state.getLiveData(PENDING_SWITCH_TEAM_ID)

    /**
     * Writable only through setInternetConnection, and starts as true.
     */
    private val _internetConnection = MutableLiveData(true)

    val internetConnection : LiveData<Boolean> = _internetConnection

    fun setInternetConnection(connected : Boolean){
        _internetConnection.value = connected
    }

    fun cachePendingTeamSelection(team: Team) {
        state.set(PENDING_SWITCH_TEAM_ID, team.teamId)
    }

    companion object {
        const val PENDING_SWITCH_TEAM_ID = "pendingSwitchTeamId"
    }
}
