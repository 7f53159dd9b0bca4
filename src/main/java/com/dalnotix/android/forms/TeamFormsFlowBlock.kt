/*
 * Runs TeamFormsCollector inside coroutineScope, so the async jobs it starts are children of a
 * scope that lives only for this call. Invoke returns only after every team has been handled. A
 * failing child cancels the scope and rethrows.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import com.dalnotix.android.forms.room.TeamsData
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.FlowCollector
import app.firebase.FirebaseManager

internal class TeamFormsFlowBlock(
    private val teams: List<TeamsData>,
    private val repository: JotFormRepository,
    private val apiKey: String,
    private val firebaseManager: FirebaseManager,
    private val userId: String
) {
    // Body of the flow builder: emits the form details of every team's forms.
    suspend operator fun invoke(collector: FlowCollector<FormResult<FullFormDetails>>) =
        coroutineScope { TeamFormsCollector(teams, repository, apiKey, firebaseManager, userId).invoke(this, collector) }
}
