/*
 * Converts one Firestore document into a CoachingStep and hands it to the result callback, or
 * passes null when the document can't be mapped, for example when it doesn't exist.
 */
package com.dalnotix.android.axis.learning.repository

import com.google.firebase.firestore.DocumentSnapshot
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.utils.ResultCallback

internal class CoachingStepCallback(
    private val callback: ResultCallback<in CoachingStep?>
) : (DocumentSnapshot) -> Unit {
    override fun invoke(snapshot: DocumentSnapshot) {
        val step = snapshot.toObject(CoachingStep::class.java)
        step?.let { callback.onSuccess(it) } ?: callback.onSuccess(null)
    }
}
