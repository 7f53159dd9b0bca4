/*
 * Resumes a waiting coroutine when a Firestore read fails, turning any exception into a
 * FormResult.Error that carries the exception's localized message.
 */
package com.dalnotix.android.forms

import com.google.android.gms.tasks.OnFailureListener
import com.dalnotix.android.forms.api.FormResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class FirebaseSubmissionDataErrorListener(
    private val continuation: CancellableContinuation<FormResult<List<String>>>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        continuation.resume(FormResult.Error("Document does not exist: ${exception.localizedMessage}"))
    }
}
