/*
 * Builds the full details of one team form by running three repository requests concurrently in
 * the caller's scope and merging their results. Questions and conditions must both succeed to
 * produce a summary. Submissions are optional, so a failed submissions request still yields a
 * summary with an empty submission list. When questions or conditions fail, the questions error is
 * returned first, then the conditions error.
 */
package com.dalnotix.android.forms

import app.firebase.FirebaseManager
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.room.TeamsData
import com.dalnotix.android.forms.utils.getFormSummary
import com.dalnotix.android.forms.utils.getQuestionsData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class TeamFormDetailsFetch(
    private val form: UserFormDetails,
    private val team: TeamsData,
    private val repository: JotFormRepository,
    private val apiKey: String,
    private val firebaseManager: FirebaseManager,
    private val userId: String
) {
    suspend fun fetch(
        scope: CoroutineScope
    ): FormResult<FullFormDetails> {
        // All three requests start before the first await, so they run concurrently instead of one
        // after another.
        val questionsDeferred = scope.async {
            repository.getFormQuestions(form.id, apiKey, team.id)
        }

        val conditionsDeferred = scope.async {
            repository.getFormConditions(form.id, apiKey, team.id)
        }

        val submissionsDeferred = scope.async {
            repository.getFormSubmissions(form.id, apiKey, team.id, firebaseManager, userId)
        }

        // Await results and return combined details or error
        val questionsResult = questionsDeferred.await()
        val conditionsResult = conditionsDeferred.await()
        val submissionsResult = submissionsDeferred.await()

        return when {
            questionsResult is FormResult.Success && conditionsResult is FormResult.Success -> {
                // Questions are sorted by their order string converted to an integer, so "10"
                // comes after "2", before getQuestionsData reduces them.
                val reducedQuestions = (questionsResult.data.values.sortedBy { it.order.toInt() }).getQuestionsData()
                val formSummary = form.getFormSummary(conditionsResult,
                    reducedQuestions,
                    team.id,
                    if (submissionsResult is FormResult.Success) submissionsResult.data.size else 0
                )
                FormResult.Success(
                    FullFormDetails(
                        formSummary = formSummary,
                        formSubmissions = if (submissionsResult is FormResult.Success) submissionsResult.data else emptyList()
                    )
                )
            }
            questionsResult is FormResult.Error -> questionsResult
            conditionsResult is FormResult.Error -> conditionsResult
            submissionsResult is FormResult.Error -> submissionsResult
            else -> FormResult.Error("Unknown error occurred while combining results.")
        }
    }
}
