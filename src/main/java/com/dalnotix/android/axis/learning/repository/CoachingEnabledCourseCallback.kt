/*
 * Turns a Firestore query result into coaching steps for a result callback. It records the
 * document count in a shared IntRef so the caller can read the count after the call. An empty
 * query reports null to the callback, not an empty list.
 */
package com.dalnotix.android.axis.learning.repository

import com.google.firebase.firestore.QuerySnapshot
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.utils.ResultCallback
import kotlin.jvm.internal.Ref

internal class CoachingEnabledCourseCallback(
    private val stepCount: Ref.IntRef,
    private val stepList: MutableList<CoachingStep>,
    private val callback: ResultCallback<in List<CoachingStep>?>
) : (QuerySnapshot) -> Unit {
    override fun invoke(snapshot: QuerySnapshot) {
        stepCount.element = snapshot.size()
        if (stepCount.element > 0) {
            for (document in snapshot) {
                // Each step is appended to the shared stepList, so entries it already held stay in
                // front and are delivered too.
                stepList.add(document.toObject(CoachingStep::class.java)!!)
            }
            // toList hands over a copy, so later changes to stepList don't change the delivered
            // list.
            callback.onSuccess(stepList.toList())
        } else {
            callback.onSuccess(null)
        }
    }
}
