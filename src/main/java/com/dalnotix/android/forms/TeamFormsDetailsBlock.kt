/*
 * Builds one FullFormDetails for a single team form. It combines the results produced by
 * teamFormsDetailsResult and assembles four indexed entries into a success. Any exception thrown
 * while combining or casting becomes a FormResult.Error.
 */
package com.dalnotix.android.forms

import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.FullFormDetails
import com.dalnotix.android.forms.api.UserFormDetails
import com.dalnotix.android.forms.room.TeamsData
import kotlinx.coroutines.coroutineScope
import app.firebase.FirebaseManager

internal class TeamFormsDetailsBlock(
    private val form: UserFormDetails,
    private val team: TeamsData,
    private val repository: JotFormRepository,
    private val apiKey: String,
    private val firebaseManager: FirebaseManager,
    private val userId: String
) {
    suspend operator fun invoke(): FormResult<FullFormDetails> {
        return try {
            coroutineScope {
                combine(
                    teamFormsDetailsResult(
                        form = form,
                        team = team,
                        repository = repository,
                        apiKey = apiKey,
                        firebaseManager = firebaseManager,
                        userId = userId
                    )
                ) {
                    // The index order is fixed: 0 is the form, 1 the question map, 2 the
                    // properties and 3 the filters. Entries 2 and 3 must be successes, or the cast
                    // throws and the catch below returns an error instead.
                    FormResult.Success(
                        FullFormDetails(
                            form = it[0].data as UserFormDetails,
                            allQuestions = it[1].data as Map<String, FormQuestionDetails>,
                            properties = (it[2] as FormResult.Success).data as FormPropertiesDetails,
                            filter = (it[3] as FormResult.Success).data as List<FormFilterDetails>
                        )
                    )
                }
            }
        } catch (ie: Exception) {
            // If the exception has no message, fixed fallback text is used.
            FormResult.Error(ie.message ?: "Combining Form Results Failed")
        }
    }
}
