/*
 * Declares the two review-prompt values and the preference keys under which the SharedPreferences
 * implementation stores them.
 */
package com.dalnotix.android.axis.review

const val APP_REVIEW_OPENING_COUNT = "APP_REVIEW_OPENING_COUNT"
const val APP_REVIEW_LAST_PROMPT_IN_MILLISECONDS = "APP_REVIEW_LAST_PROMPT_IN_MILLISECONDS"

interface ReviewSettings {
    var appOpenedCount: Int
    var lastReviewPromptTimeInMillis: Long
}
