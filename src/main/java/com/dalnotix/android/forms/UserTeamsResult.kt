/*
 * Fetches the teams for one user key from the repository and returns its result as is.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.room.TeamsData

internal class UserTeamsResult(
    private val repository: JotFormRepository,
    private val userKey: String
) {
    suspend operator fun invoke(): FormResult<List<TeamsData>> =
        repository.getUserTeams(userKey)
}
