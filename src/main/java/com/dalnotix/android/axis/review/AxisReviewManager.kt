/*
 * Decides when to show the Play in-app review prompt, and shows it. The prompt is allowed only
 * after the app has been opened at least 10 times, as counted by updateOpenedCount, and only when
 * no prompt was recorded in the last 30 days. Both the opened count and the last prompt time live
 * in ReviewSettings and persist between calls. The clock and the prompt action are constructor
 * parameters with defaults, so tests can replace them, and @JvmOverloads lets Java callers leave
 * them out.
 */
package com.dalnotix.android.axis.review

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.ktx.launchReview
import com.google.android.play.core.ktx.requestReview
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext
import java.util.concurrent.CompletableFuture

class AxisReviewManager @JvmOverloads constructor(
    private val context: Context,
    private val reviewSettings: ReviewSettings,
    private val timeNowInMillis: () -> Long = {
        System.currentTimeMillis()
    },
    private val tryPromptReview: suspend (Activity) -> Unit = { activity ->
        val reviewManager: ReviewManager = ReviewManagerFactory.create(context)
        val reviewInfo = reviewManager.requestReview()
        withContext(Dispatchers.Main) {
            // launchReview runs on the main thread, while requestReview may run on the IO
            // dispatcher when called through promptReviewAsync.
            reviewManager.launchReview(activity, reviewInfo)
        }
    },
) {
    companion object {
        private const val APP_OPENED_THRESHOLD = 10
        /**
         * 30 days is 2,592,000,000 ms.
         */
        private const val THIRTY_DAYS_IN_MILLIS = 30L * 24 * 60 * 60 * 1000
    }

    private fun axisUserShouldSeePrompt(): Boolean {
        // With a count of 9 this returns false whatever the last prompt time is.
        if (reviewSettings.appOpenedCount < APP_OPENED_THRESHOLD) return false
        // For example, with now at 3,000,000,000,000 the cutoff is 2,997,408,000,000; a last
        // prompt at or before the cutoff, or never recorded, allows a new prompt.
        val thirtyDaysAgoInMillis = timeNowInMillis() - THIRTY_DAYS_IN_MILLIS
        val lastReviewPromptTimeInMillis = reviewSettings.lastReviewPromptTimeInMillis
        // an absent value(0) is acceptable
        return (lastReviewPromptTimeInMillis == 0L) ||
            (lastReviewPromptTimeInMillis <= thirtyDaysAgoInMillis)
    }

    private fun shouldShowPrompt(): Boolean {
        return axisUserShouldSeePrompt()
    }

    /**
     * Prompt the review UI if applicable
     * return `true` if UI is prompted, `false` otherwise
     */
    suspend fun promptReview(activity: Activity, conversionEvent: ConversionEvents): Boolean {
        if (!shouldShowPrompt()) return false

        tryPromptReview(activity)
        // The time is recorded only after tryPromptReview returns. If it throws, no time is stored
        // and no analytics event is logged. Play may still choose not to show the dialog, but this
        // method returns true either way.
        reviewSettings.lastReviewPromptTimeInMillis = timeNowInMillis()

        /**
         * Create an analytics for review prompt shown
         */
        DalnotixApplication.get(context).logAnalyticsEvent(
            EventTypes.CONVERSION_EVENT,
            conversionEvent.lookupKey
        )
        return true
    }

    /**
     * Evaluate and prompt review ui, if applicable, asynchronously.
     * return `true` if UI is prompted, `false` otherwise
     */
    fun promptReviewAsync(activity: FragmentActivity, conversionEvent: ConversionEvents): CompletableFuture<Boolean> =
        activity.lifecycleScope.future(Dispatchers.IO) {
            // Runs on the IO dispatcher within the activity's lifecycle scope; if the activity is
            // destroyed first, the coroutine is cancelled and the future completes exceptionally.
            promptReview(activity, conversionEvent)
        }

    fun updateOpenedCount() {
        // The count stops rising once it reaches the threshold, since the prompt check only needs
        // to know that it reached 10.
        if (reviewSettings.appOpenedCount < APP_OPENED_THRESHOLD) reviewSettings.appOpenedCount++
    }
}
