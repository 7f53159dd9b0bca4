/*
 * Persists the review-prompt counters in a SharedPreferences store: each getter reads the stored
 * value on every access, and each setter writes it with apply(), so the object itself caches
 * nothing.
 */
package com.dalnotix.android.axis.review

import android.content.SharedPreferences

class AxisReviewSettings(val sharedPreferences: SharedPreferences) : ReviewSettings {

    /**
     * Defaults to 0 when the key has never been written.
     */
    override var appOpenedCount: Int
        get() = sharedPreferences.getInt(
            APP_REVIEW_OPENING_COUNT,
            0
        )
        set(value) {
            sharedPreferences.edit().putInt(
                APP_REVIEW_OPENING_COUNT,
                value
            ).apply()
        }

    override var lastReviewPromptTimeInMillis: Long
        get() = sharedPreferences.getLong(
            APP_REVIEW_LAST_PROMPT_IN_MILLISECONDS,
            0
        )
        set(value) {
            sharedPreferences.edit()
                .putLong(
                    APP_REVIEW_LAST_PROMPT_IN_MILLISECONDS,
                    value
                ).apply()
        }

}
