package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.room.TeamsData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Initializes an instance of [TeamSelectionCollector] giving you access to the [JotFormViewModel].
 * Each collected list is stored as the user's teams and, while no team is selected yet,
 * one of them is selected.
 * @see [FlowCollector]
 * @see [JotFormViewModel.updateSelectedTeam]
 */
class TeamSelectionCollector(
    private val viewModel: JotFormViewModel
) : FlowCollector<List<TeamsData>> {
    override suspend fun emit(value: List<TeamsData>) {
        viewModel.userTeamsData.value = value
        // Only an unset selection is filled in. Later emissions refresh userTeamsData but leave
        // the existing selection alone.
        if (
            viewModel._selectedTeam.value.isNullOrEmpty() &&
            value.isNotEmpty()
        ) {
            // select the team saved in workFlowsLiveData, else the first team
            val finalSelection = value.firstOrNull { teamData ->
                teamData.id == viewModel.workFlowsLiveData.getSelectedTeam()
            }
            // If the saved team id is not in the list, the first team is chosen instead.
            viewModel.updateSelectedTeam(finalSelection ?: value.first())
        }
    }
}
