/*
 * Runs one query for every coachingAndFeedback document whose status is pending review, then works
 * on the results in memory. Steps whose learnerId equals s9Id are dropped, the rest are counted
 * into the steps preferences, and they reach the callback grouped by learner.
 */
package coaching

import app.firebase.FirebaseManager
import app.coaching.StepsPreferences
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingStep
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.utils.ResultCallback

/**
 * Loads the coaching steps that wait for review, other than the user's own, grouped by learner.
 * The pending count goes to the steps preferences.
 */
fun loadCoachingSteps(
    s9Id: String,
    firebaseManager: FirebaseManager,
    stepsPreferences: StepsPreferences,
    callback: ResultCallback<List<CoachingApprovalsStepsData>>,
) {
    firebaseManager.firestore.collection("coachingAndFeedback")
        .whereEqualTo("status", StepStatus.PENDING_REVIEW.value)
        .get()
        .addOnSuccessListener { documents ->
            val steps = documents.map { it.toObject(CoachingStep::class.java) }.filter { it.learnerId != s9Id }
            // Stored before the callback runs; it counts steps, not learners.
            stepsPreferences.updatePendingStepsCount(steps.size)
            // Null learner ids group under the empty key, and groups keep the order in which
            // learners first appear. The learner id fills both of the first two fields.
            callback.onSuccess(steps.groupBy { it.learnerId.orEmpty() }.map { (learnerId, learnerSteps) ->
                CoachingApprovalsStepsData(learnerId, learnerId, learnerSteps)
            })
        }
        .addOnFailureListener { callback.onError(it.message ?: "coaching steps failed") }
}
