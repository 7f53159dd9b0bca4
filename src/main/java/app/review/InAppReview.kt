/*
 * Turns Play Core review Tasks into suspending calls. requestReviewFlow2 waits for a ReviewInfo
 * and launchReviewFlow2 waits for the launched flow to finish, and both go through awaitTask.
 */
package app.review

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun launchReviewFlow2(reviewManager: ReviewManager, activity: Activity, reviewInfo: ReviewInfo) {
  val flow = reviewManager.launchReviewFlow(activity, reviewInfo)
  flow.awaitTask()
}

suspend fun requestReviewFlow2(reviewManager: ReviewManager): ReviewInfo {
  val request = reviewManager.requestReviewFlow()
  return request.awaitTask()
}

/**
 * A Task that has already completed resumes the coroutine at once, and otherwise success and
 * failure listeners resume it later. Coroutine cancellation only runs onCancel and does not cancel
 * the Task.
 */
suspend fun <T> Task<T>.awaitTask(onCancel: () -> Unit = {}): T =
  suspendCancellableCoroutine { cont ->
    cont.invokeOnCancellation { onCancel() }
    if (isComplete) {
      if (isSuccessful) {
        cont.resume(result)
      } else {
        // A completed, unsuccessful Task is expected to carry an exception, which is rethrown to
        // the caller.
        cont.resumeWithException(exception!!)
      }
    } else {
      addOnSuccessListener { result -> cont.resume(result) }
      addOnFailureListener { exception -> cont.resumeWithException(exception) }
    }
  }
