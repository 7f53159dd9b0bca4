/*
 * Enumerates team stream events, pairing each verb with its object type and a message id exposed
 * through StringResource; TeamStreamEventMap and FeatureTeamStreamEventMap are built from these
 * entries.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.android.axis.R

enum class TeamStreamEvent(
    val verb: String,
    val eventObject: String,
    override val messageId: Int
) : StringResource{
    COURSE_ASSIGNED(
        verb = COURSE_ASSIGNED_VERB,
        eventObject = STREAM_COURSE_OBJECT,
        messageId = R.plurals.course_assigned_alert_bold
    ),
    COURSE_COMPLETED(
        verb = COURSE_COMPLETED_VERB,
        eventObject = STREAM_COURSE_OBJECT,
        messageId = R.plurals.course_completed_alert_bold
    ),
    TEAM_MEMBER_ADDED(
        verb = TEAM_MEMBER_ADDED_VERB,
        eventObject = STREAM_TEAM_OBJECT,
        messageId = R.plurals.team_member_added_alert_bold
    ),
    TEAM_MEMBER_REMOVED(
        verb = TEAM_MEMBER_REMOVED_VERB,
        eventObject = STREAM_TEAM_OBJECT,
        messageId = R.plurals.team_member_removed_alert_bold
    ),
    TEAM_MEMBER_ROLE_CHANGED(
        verb = TEAM_MEMBER_ROLE_CHANGED_VERB,
        eventObject = STREAM_TEAM_OBJECT,
        messageId = R.plurals.team_member_role_changed_alert
    ),
    /**
     * Unlike the other five entries, messageId here is a plain string resource rather than a
     * plurals one, so it cannot be resolved with a quantity lookup.
     */
    TEAM_NAME_CHANGED(
        verb = TEAM_NAME_CHANGED_VERB,
        eventObject = STREAM_TEAM_OBJECT,
        messageId = R.string.team_name_changed_alert_bold
    )
}
