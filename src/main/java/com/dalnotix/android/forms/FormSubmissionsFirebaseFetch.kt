/*
 * Binds a repository, Firebase manager, user and form so that fetch can later run the repository's
 * Firebase submission lookup with no arguments.
 */
package com.dalnotix.android.forms

import app.firebase.FirebaseManager

internal class FormSubmissionsFirebaseFetch (
    private val repository: JotFormRepository,
    private val firebaseManager: FirebaseManager,
    private val userId: String,
    private val formId: String
) {
    suspend fun fetch() = repository.getFirebaseSubmissionData(
        firebaseManager = firebaseManager,
        userId = userId,
        formId = formId
    )
}
