/*
 * Resumes a waiting coroutine with every submission a Firestore snapshot stores for one user and
 * form. If the document or any nested entry is missing, it resumes with an empty Success rather
 * than an error.
 */
package com.dalnotix.android.forms

import com.google.firebase.firestore.DocumentSnapshot
import com.dalnotix.android.forms.api.FormResult
import com.dalnotix.android.forms.api.WorkflowsData
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FirebaseSubmissionDataHandler(
    private val userId: String,
    private val formId: String,
    private val continuation: CancellableContinuation<FormResult<List<String>>>
) : (DocumentSnapshot) -> Unit {
    override fun invoke(snapshot: DocumentSnapshot) {
        val workflowsData = snapshot.toObject(WorkflowsData::class.java) ?: WorkflowsData()
        // Each workflow key under users[userId][formId] maps to a list, and flatMap joins those
        // lists in map order, e.g. {a:[s1], b:[s2,s3]} gives [s1,s2,s3].
        val submissionList = workflowsData.users?.get(userId)?.get(formId)?.let { formWorkflows ->
            formWorkflows.flatMap { (_, submissions) ->
                submissions
            }
        } ?: emptyList()
        continuation.resume(FormResult.Success(submissionList))
    }
}
