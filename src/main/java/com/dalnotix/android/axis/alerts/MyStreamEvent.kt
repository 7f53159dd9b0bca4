package com.dalnotix.android.axis.alerts

import com.dalnotix.android.axis.R

/**
 * Each entry pairs a verb and eventObject string with the message resource exposed through
 * StringResource.
 */
enum class MyStreamEvent (
    val verb: String,
    val eventObject: String,
    override val messageId: Int
) : StringResource {
    COURSE_ASSIGNED(
        "course:assigned",
        "SO:course",
        R.string.user_course_assigned_bold
    ),

    FEEDBACK_RESOLVED(
        "feedback:resolved",
        "SO:feedback",
        R.string.feedback_alert_bold
    )
}
