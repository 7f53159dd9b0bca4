/*
 * Fetches each team's form list and emits one detail result per form into the given flow
 * collector. Teams are handled one at a time, in list order. Each team's TeamFormsResult runs in
 * an async job in the caller's scope, and that job is awaited at once. A success leads to one
 * repository.getTeamFormsDetails emission per form. Any other result is emitted as the error
 * itself.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import com.dalnotix.android.forms.room.TeamsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.FlowCollector
import app.firebase.FirebaseManager

internal class TeamFormsCollector(
    private val teams: List<TeamsData>,
    private val repository: JotFormRepository,
    private val apiKey: String,
    private val firebaseManager: FirebaseManager,
    private val userId: String
) {
    suspend operator fun invoke(scope: CoroutineScope, collector: FlowCollector<FormResult<FullFormDetails>>) {
        teams.forEach { team ->
            scope.async {
                TeamFormsResult(
                    repository = repository,
                    apiKey = apiKey,
                    team
                )()
            }.await().apply {
                if (this is FormResult.Success) {
                    // Forms are fetched and emitted one by one before the next team starts. An
                    // empty list emits nothing for that team.
                    data.forEach { form ->
                        collector.emit(
                            repository.getTeamFormsDetails(
                                apiKey = apiKey,
                                team = team,
                                form = form,
                                firebaseManager = firebaseManager,
                                userId = userId
                            )
                        )
                    }
                } else {
                    collector.emit(this as FormResult.Error)
                }
            }
        }
    }
}
