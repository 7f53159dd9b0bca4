/*
 * Fetches the form list of a single team by passing the API key and the team's id to the
 * repository. TeamFormsCollector calls it once per team.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.room.TeamsData

internal class TeamFormsResult(
    private val repository: JotFormRepository,
    private val apiKey: String,
    private val teamData: TeamsData,
) {
    suspend operator fun invoke(): FormResult<List<UserFormDetails>> =
        repository.getTeamForms(apiKey, teamData.id)
}
