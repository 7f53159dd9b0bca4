/*
 * Maps alert stream verbs to event enums and to the alert features that enable them, and builds
 * the list of verbs to request for a notification type. The event enums reference the verb and
 * object constants defined here, and the lookup maps go from a verb back to its enum entry.
 * getRelevantVerbs picks the self, team or critical feature tables, keeps only the enabled
 * features, and flattens their events into verb strings.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.android.axis.alerts.AlertFeatures.FEEDBACK
import com.dalnotix.android.axis.alerts.AlertFeatures.LP_ALERTS
import com.dalnotix.android.axis.alerts.AlertFeatures.REMOTE_SIGN_OFF
import com.dalnotix.android.axis.alerts.NotificationType.CRITICAL
import com.dalnotix.android.axis.alerts.NotificationType.SELF
import com.dalnotix.android.axis.alerts.NotificationType.TEAM

/**
 * Object types attached to events; the event enums store one of these as eventObject.
 */
const val STREAM_COURSE_OBJECT = "SO:course"
const val STREAM_TEAM_OBJECT = "SO:team"
const val STREAM_FEEDBACK_OBJECT = "SO:feedback"

/**
 * Sends when a course is assigned.
 */
const val COURSE_ASSIGNED_VERB = "course:assigned"

/**
 * Sends when a course is completed.
 */
const val COURSE_COMPLETED_VERB = "course:completed"

/**
 * Sends when a course remote sign off is requested.
 */
const val COURSE_REMOTE_SIGN_OFF_VERB = "course:remote-sign-off-requested"

/**
 * Sends when a step remote sign off is requested.
 */
const val COURSE_STEP_REMOTE_SIGN_OFF_VERB = "course:step-remote-sign-off-requested"

/**
 * Sends when a step remote sign off is completed.
 */
const val COURSE_STEP_REMOTE_SIGN_OFF_COMPLETE_VERB = "course:step-remote-sign-off-completed"

/**
 * Sends when a course remote sign off is completed.
 */
const val COURSE_REMOTE_SIGN_OFF_COMPLETE_VERB = "course:remote-sign-off-completed"

/**
 * Sends when a member is added to a team.
 */
const val TEAM_MEMBER_ADDED_VERB = "team:member-added"

/**
 * Sends when a member is removed from a team.
 */
const val TEAM_MEMBER_REMOVED_VERB = "team:member-removed"

/**
 * Sends when a team's name is changed.
 */
const val TEAM_NAME_CHANGED_VERB = "team:member-role-changed"

/**
 * Sends when a member's role on a team is changed.
 */
const val TEAM_MEMBER_ROLE_CHANGED_VERB = "team:member-role-changed"


/**
 * Reverse lookups from verb string to enum entry, built once; associateBy keeps the last entry
 * when two entries share a verb.
 */
val TeamStreamEventMap =
    TeamStreamEvent.entries.associateBy { it.verb }

val MyStreamEventMap =
    MyStreamEvent.entries.associateBy { it.verb }

val TeamSignOffStreamEventMap =
    TeamSignOffStreamEvent.entries.associateBy { it.verb }

val MyStreamSignOffEventEventMap =
    MyStreamSignOffEvent.entries.associateBy { it.verb }

/**
 * Feature-to-event tables: a feature absent as a key, such as REMOTE_SIGN_OFF here, contributes no
 * verbs from that table.
 */
val FeatureMyStreamEventMap = mapOf(
    FEEDBACK to listOf(MyStreamEvent.FEEDBACK_RESOLVED),
    LP_ALERTS to listOf(MyStreamEvent.COURSE_ASSIGNED),
)
val FeatureTeamStreamEventMap = mapOf(
    LP_ALERTS to listOf(
        TeamStreamEvent.COURSE_COMPLETED,
        TeamStreamEvent.COURSE_ASSIGNED,
        TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED,
        TeamStreamEvent.TEAM_NAME_CHANGED,
        TeamStreamEvent.TEAM_MEMBER_ADDED,
        TeamStreamEvent.TEAM_MEMBER_REMOVED
    ),
)

val FeatureTeamSignOffStreamEventMap = mapOf(
    REMOTE_SIGN_OFF to listOf(
        TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_REQUEST,
        TeamSignOffStreamEvent.COURSE_SIGN_OFF_REQUEST,
        TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_COMPLETE,
        TeamSignOffStreamEvent.COURSE_SIGN_OFF_COMPLETE
    )
)

val FeatureMyStreamSignOffEventMap = mapOf(
    REMOTE_SIGN_OFF to listOf(
        MyStreamSignOffEvent.STEP_SIGN_OFF_COMPLETE,
        MyStreamSignOffEvent.COURSE_SIGN_OFF_COMPLETE
    )
)

val FeatureCriticalEventMap = mapOf(
    REMOTE_SIGN_OFF to listOf(
        CriticalStreamEvent.STEP_REMOTE_SIGN_OFF,
        CriticalStreamEvent.COURSE_SIGN_OFF
    )
)
/**
 * Result order follows map insertion order, not the order of enabledAlertFeatures, and an empty
 * feature list gives an empty list; for example LP_ALERTS alone yields just the COURSE_ASSIGNED
 * verb, and adding REMOTE_SIGN_OFF appends the two sign-off completion verbs.
 */
fun getMyActivityVerbs(
    enabledAlertFeatures: List<AlertFeatures>
): List<String> {
    val feedbackAndLearningPathwayVerbs =
        FeatureMyStreamEventMap.filterKeys { enabledAlertFeatures.contains(it) }
            .values.flatten().map { it.verb }

    val signOffVerbs =
        FeatureMyStreamSignOffEventMap.filterKeys { enabledAlertFeatures.contains(it) }
            .values.flatten().map { it.verb }

    return feedbackAndLearningPathwayVerbs + signOffVerbs
}
fun getRelevantVerbs(
    notificationType: NotificationType,
    enabledAlertFeatures: List<AlertFeatures>
) =
    when (notificationType) {
        // The when has no else, so a new NotificationType value will not compile until it gets a
        // branch; CRITICAL reads its own table directly with the same filtering.
        SELF -> getMyActivityVerbs(enabledAlertFeatures)
        TEAM -> getTeamsVerbs(enabledAlertFeatures)
        CRITICAL -> FeatureCriticalEventMap.filterKeys { enabledAlertFeatures.contains(it) }
            .values.flatten().map { it.verb }
    }


/**
 * With LP_ALERTS and REMOTE_SIGN_OFF both enabled this returns the six team verbs followed by the
 * four sign-off verbs.
 */
fun getTeamsVerbs(
    enabledAlertFeatures: List<AlertFeatures>
): List<String> {
    val feedbackAndLearningPathwayVerbs =
        FeatureTeamStreamEventMap.filterKeys { enabledAlertFeatures.contains(it) }
            .values.flatten().map { it.verb }

    val signOffVerbs =
        FeatureTeamSignOffStreamEventMap.filterKeys { enabledAlertFeatures.contains(it) }
            .values.flatten().map { it.verb }
    return feedbackAndLearningPathwayVerbs + signOffVerbs
}
