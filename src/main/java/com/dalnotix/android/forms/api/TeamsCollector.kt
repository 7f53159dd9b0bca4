package com.dalnotix.android.forms.api

import com.dalnotix.android.forms.JotFormViewModel
import com.dalnotix.android.forms.room.TeamsData
import kotlinx.coroutines.flow.FlowCollector

/**
 * Initializes an instance of [TeamsCollector] giving you access to the [JotFormViewModel].
 * Each collected list of teams is stored as the view model's list of all teams.
 */
class TeamsCollector(
    private val viewModel: JotFormViewModel
) : FlowCollector<List<TeamsData>?> {
    override suspend fun emit(value: List<TeamsData>?) {
        // A null list is stored as an empty one.
        viewModel._allTeams.value = value.orEmpty()
    }
}
