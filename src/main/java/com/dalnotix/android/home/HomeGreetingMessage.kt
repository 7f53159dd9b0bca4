/*
 * Maps the three times of day to greeting string resources and picks a personalised variant when a
 * user name is present.
 */
package com.dalnotix.android.home

import com.dalnotix.android.axis.R

// CONSTANTS
const val MORNING = "morning"
const val AFTERNOON = "afternoon"
const val EVENING = "evening"

enum class HomeGreetingMessage(
    val during: String, private val greetingMessageUser: Int, private val greetingMessage: Int,

    ) : StringResource {
    MORNING_TIME(
        MORNING, R.string.greeting_morning_user, R.string.greeting_morning,

        ),
    AFTERNOON_TIME(
        AFTERNOON, R.string.greeting_afternoon_user, R.string.greeting_afternoon,

        ),
    EVENING_TIME(
        EVENING, R.string.greeting_evening_user, R.string.greeting_evening,

        );

    override fun getResourceId(user: String?): Int {
        return when {
            // A null, empty or whitespace-only user gets the generic message; any user containing
            // a non-space character gets the user variant.
            user.isNullOrBlank().not() -> greetingMessageUser
            else -> greetingMessage
        }
    }
}
