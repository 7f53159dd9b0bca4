/*
 * Update is a parcelable alert that groups one or more stream activities and turns them into
 * localized message text. Each builder reads the first activity's verb, enriched object, actor and
 * dalnotix aggregation count, then picks a string or plural resource and fills its arguments.
 * getHighlight sends the work to the team or self builders by notification type and parses the
 * HTML result into a Spanned, while getHomeAlertMessage and getCriticalMessage return plain
 * strings for other screens. The parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and the CREATOR companion goes through that constructor. Nearly every
 * method indexes activitiesList[0], so the list must not be empty.
 */
package com.dalnotix.android.axis.alerts

import android.content.res.Resources
import android.os.Parcel
import android.os.Parcelable
import android.text.BidiFormatter
import android.text.Spanned
import android.view.View
import androidx.core.text.HtmlCompat
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel
import com.dalnotix.android.axis.learning.utils.RoleLookUpMap
import java.text.NumberFormat
import java.util.Date

/**
 * Within this class, seen and group are only written to and read back from the parcel; read drives
 * both the unread indicator and the ReadStatus, and actorCount is used only by
 * isSingleAssigneeAlert.
 */
data class Update(
    val id: String,
    val read: Boolean,
    val seen: Boolean,
    val group: String,
    val actorCount: Int,
    val date: Date,
    val activitiesList: List<StreamActivity>
) : UpdateItem, Parcelable {

    override val itemId get() = id

    override val timeStamp get() = date.time

    /**
     * INVISIBLE rather than GONE hides the unread indicator but keeps its layout space, so the row
     * does not shift when the alert becomes read.
     */
    override fun readStateVisibility() = if (read) View.INVISIBLE else View.VISIBLE

    fun readStatus() = if (read) ReadStatus.COMPLETED else ReadStatus.PENDING

    /**
     * Fields come back in the order writeToParcel wrote them: booleans as ints, where any nonzero
     * value is true, and the list as a size followed by that many activity payloads. For example,
     * a written size of 2 makes MutableList call StreamActivity.CREATOR twice, reading two
     * activities in a row.
     */
    constructor(parcel: Parcel) : this(
        id = parcel.readString()!!,
        read = parcel.readInt() != 0,
        seen = parcel.readInt() != 0,
        group = parcel.readString()!!,
        actorCount = parcel.readInt(),
        date = parcel.readSerializable() as Date,
        activitiesList = MutableList(parcel.readInt()) { StreamActivity.CREATOR.createFromParcel(parcel) }
    )

    /**
     * Any field added, removed or reordered here must change the parcel constructor in the same
     * way, or every later read is shifted and the rebuilt Update is corrupted or fails.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeInt(if (read) 1 else 0)
            writeInt(if (seen) 1 else 0)
            writeString(group)
            writeInt(actorCount)
            writeSerializable(date)
            writeInt(activitiesList.size)
            // Each activity writes itself into the same parcel right after the size, which is the
            // layout the constructor's MutableList loop expects.
            activitiesList.onEach { it.writeToParcel(this, flags) }
        }
    }

    /**
     * Returning 0 tells the framework that the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    /**
     * Without highlight, the HTML markup is parsed and dropped, leaving plain text. The result
     * is returned as is, without being parsed again as a format string.
     */
    private fun getHighlightedMessage(withHighlight: Boolean, styledMessage: String): String {
        // With highlight, the HTML tags stay in the returned string so that getHighlight's own
        // fromHtml call later turns them into styling.
        val template: String =
            if (withHighlight) styledMessage
            else HtmlCompat.fromHtml(styledMessage, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        return template
    }

    /**
     * Uses the default locale's grouping rules, so 1234 becomes "1,234" under a US English locale.
     */
    private fun formatNumber(aggregationCount: Int): String =
        NumberFormat.getInstance().format(aggregationCount)

    /**
     * A count above 1 selects the getResourceId(false) text filled with the formatted count, and a
     * null count or a count of 1 selects the getResourceId(true) text filled with the course name.
     * For example, a count of 3 gives the false text with "3". A missing dalnotix on the first
     * activity throws. unicodeWrap keeps right-to-left and left-to-right values from reordering
     * the text around them.
     */
    private fun getSelfCourseSignOffMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        val message =
            if (aggregationCount != null && aggregationCount > 1) {
                resources.getString(
                    MyStreamSignOffEvent.COURSE_SIGN_OFF_COMPLETE.getResourceId(false),
                    bidiFormatter.unicodeWrap(formatNumber(aggregationCount))
                )
            } else {
                resources.getString(
                    MyStreamSignOffEvent.COURSE_SIGN_OFF_COMPLETE.getResourceId(true),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * Follows the same rule as the course sign-off text, except that the count above 1 case passes
     * both the formatted count and the object name, while the single case passes only the name.
     */
    private fun getSelfCourseStepSignOffMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        val message =
            if (aggregationCount != null && aggregationCount > 1) {
                resources.getString(
                    MyStreamSignOffEvent.STEP_SIGN_OFF_COMPLETE.getResourceId(false),
                    bidiFormatter.unicodeWrap(formatNumber(aggregationCount)),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            } else {
                resources.getString(
                    MyStreamSignOffEvent.STEP_SIGN_OFF_COMPLETE.getResourceId(true),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * Only COURSE_ASSIGNED, FEEDBACK_RESOLVED and the two sign-off verbs produce text, and any
     * other verb returns the empty string. The sign-off builders run with their default highlight,
     * so their markup survives until getHighlight parses it. The course-assigned name is passed
     * without bidi wrapping.
     */
    private fun getSelfMessage(resources: Resources, alertsViewModel: AlertsViewModel): String {
        val firstActivity: StreamActivity = activitiesList[0]
        var message = ""
        if (firstActivity.verb == MyStreamEvent.COURSE_ASSIGNED.verb) {
            message = resources.getString(
                MyStreamEvent.COURSE_ASSIGNED.messageId,
                firstActivity.enrichedObject?.data?.name
            )
        } else if (firstActivity.verb == MyStreamEvent.FEEDBACK_RESOLVED.verb) {
            val feedbackBundleHistoryId: String? = firstActivity.dalnotix?.extra?.bundleHistoryId
            // Throws if the dalnotix, its extra or the bundle history id is missing. A null title
            // from the view model falls back to the generic feedback text in the return below.
            val feedbackTitle = alertsViewModel.getFeedbackTitle(feedbackBundleHistoryId!!)
            return if (feedbackTitle != null) resources.getString(
                MyStreamEvent.FEEDBACK_RESOLVED.messageId,
                feedbackTitle
            )
            else resources.getString(R.string.feedback_generic_alert)
        } else if (firstActivity.verb == MyStreamSignOffEvent.COURSE_SIGN_OFF_COMPLETE.verb) {
            message = getSelfCourseSignOffMessage(resources)
        } else if (firstActivity.verb == MyStreamSignOffEvent.STEP_SIGN_OFF_COMPLETE.verb) {
            message = getSelfCourseStepSignOffMessage(resources)
        }
        return message
    }

    /**
     * getQuantityString uses the count to pick the plural form and also uses it to build the
     * second argument. A count of 1 passes the actor's name, and a count of 5 passes "5".
     */
    private fun getTeamCourseAssignedMessage(
        resources: Resources,
        aggregationCount: Int,
        enrichedObject: EnrichedObject?,
        enrichedActor: EnrichedActor?
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val message = resources.getQuantityString(
            TeamStreamEvent.COURSE_ASSIGNED.messageId,
            aggregationCount,
            bidiFormatter.unicodeWrap(enrichedObject?.data?.name),
            bidiFormatter.unicodeWrap(getAggregationString(aggregationCount, enrichedActor))
        )
        return message
    }

    private fun getTeamCourseCompletedMessage(
        resources: Resources,
        aggregationCount: Int,
        enrichedObject: EnrichedObject?,
        enrichedActor: EnrichedActor?
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val message = resources.getQuantityString(
            TeamStreamEvent.COURSE_COMPLETED.messageId,
            aggregationCount,
            bidiFormatter.unicodeWrap(enrichedObject?.data?.name),
            bidiFormatter.unicodeWrap(getAggregationString(aggregationCount, enrichedActor))
        )
        return message
    }

    /**
     * Only the last activity's count is used; the earlier ones are mapped and discarded. An empty
     * list gives 0, and a missing dalnotix or count on any activity throws.
     */
    private fun getNewAddedMemberCount(activityList: List<StreamActivity>) =
        activityList.map { it.dalnotix!!.aggregationCount!!.toInt() }.lastOrNull() ?: 0

    /**
     * A count of 1 gives the actor's name, or null when the actor or its data is missing. Any
     * other count, including 0, gives the locale-formatted number; for example, 12 gives "12".
     */
    private fun getAggregationString(aggregationCount: Int, actor: EnrichedActor?): String? {
        var aggregationString: String? = null
        if (aggregationCount == 1) {
            actor?.data?.let {
                aggregationString = it.name
            }
        } else {
            aggregationString = NumberFormat.getInstance().format(aggregationCount)
        }
        return aggregationString
    }

    /**
     * The count is passed twice: once to choose the plural category and once as the format
     * argument. For example, 2 selects the plural form and fills it with 2.
     */
    private fun getTeamMemberAddedMessage(
        resources: Resources,
        rawCount: Int
    ): String = resources.getQuantityString(
        TeamStreamEvent.TEAM_MEMBER_ADDED.messageId,
        rawCount,
        rawCount
    )

    private fun getTeamMemberRemovedMessage(
        resources: Resources,
        rawCount: Int
    ): String = resources.getQuantityString(
        TeamStreamEvent.TEAM_MEMBER_REMOVED.messageId,
        rawCount,
        rawCount
    )

    private fun getTeamMemberRoleChangedMessage(
        resources: Resources,
        rawCount: Int,
        extra: Extra?
    ): String {
        // A role-specific text is used only for a single member whose new role is in
        // RoleLookUpMap. Otherwise the generic plural text is used, with no format arguments.
        return if (rawCount == 1) {
            val role = extra?.newRole
            var roleChangedMessage: String? = null
            if (role != null) {
                // RoleLookUpMap maps the role to a string resource id, and a role without an entry
                // leaves roleChangedMessage null, so the generic text below is used.
                val roleBaseId = RoleLookUpMap[role]
                if (roleBaseId != null) {
                    roleChangedMessage = resources.getString(roleBaseId)
                }
            }
            roleChangedMessage
                ?: resources.getQuantityString(
                    TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.messageId,
                    rawCount
                )
        } else {
            resources.getQuantityString(TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.messageId, rawCount)
        }
    }

    /**
     * Both names come from extra. When extra or either name is null, the format argument is null,
     * which Java string formatting prints as "null" for a %s placeholder.
     */
    private fun getTeamNameChangedMessage(resources: Resources, extra: Extra?): String =
        resources.getString(
            TeamStreamEvent.TEAM_NAME_CHANGED.messageId,
            extra?.oldName,
            extra?.newName
        )

    /**
     * A count above 1 fills the getResourceId(false) text with the formatted count and the course
     * name. Otherwise the requesting actor's name and the course name fill the getResourceId(true)
     * text.
     */
    private fun getTeamCourseSignOffMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val actor = firstActivity.actor
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        val message =
            if (aggregationCount != null && aggregationCount > 1) {
                resources.getString(
                    TeamSignOffStreamEvent.COURSE_SIGN_OFF_REQUEST.getResourceId(false),
                    bidiFormatter.unicodeWrap(formatNumber(aggregationCount)),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            } else {
                resources.getString(
                    TeamSignOffStreamEvent.COURSE_SIGN_OFF_REQUEST.getResourceId(true),
                    bidiFormatter.unicodeWrap(actor?.data?.name),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * Uses the same argument layout as the course sign-off request: the count and object name for
     * aggregated alerts, or the actor and object name for a single one.
     */
    private fun getTeamCourseStepSignOffMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val actor = firstActivity.actor
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        val message =
            if (aggregationCount != null && aggregationCount > 1) {
                resources.getString(
                    TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_REQUEST.getResourceId(false),
                    bidiFormatter.unicodeWrap(formatNumber(aggregationCount)),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            } else {
                resources.getString(
                    TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_REQUEST.getResourceId(true),
                    bidiFormatter.unicodeWrap(actor?.data?.name),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * Here the object name comes first and the count or actor second, the reverse of the request
     * texts, so the resource placeholders must follow this order.
     */
    private fun getTeamCourseSignOffCompleteMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val actor = firstActivity.actor
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        var message =
            if (aggregationCount != null && aggregationCount > 1) {
                resources.getString(
                    TeamSignOffStreamEvent.COURSE_SIGN_OFF_COMPLETE.getResourceId(false),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name),
                    bidiFormatter.unicodeWrap(formatNumber(aggregationCount))
                )
            } else {
                resources.getString(
                    TeamSignOffStreamEvent.COURSE_SIGN_OFF_COMPLETE.getResourceId(true),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name),
                    bidiFormatter.unicodeWrap(actor?.data?.name)
                )
            }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * The aggregated case passes the object name and the count, while the single case passes only
     * the actor's name.
     */
    private fun getTeamCourseStepSignOffCompleteMessage(
        resources: Resources,
        withHighlight: Boolean = true
    ): String {
        val bidiFormatter = BidiFormatter.getInstance()
        val firstActivity = activitiesList[0]
        val actor = firstActivity.actor
        val enrichedObject = firstActivity.enrichedObject
        val aggregationCount = firstActivity.dalnotix!!.aggregationCount
        val message = if (aggregationCount != null && aggregationCount > 1) {
            resources.getString(
                TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_COMPLETE.getResourceId(false),
                bidiFormatter.unicodeWrap(enrichedObject?.data?.name),
                bidiFormatter.unicodeWrap(formatNumber(aggregationCount))
            )
        } else {
            resources.getString(
                TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_COMPLETE.getResourceId(true),
                bidiFormatter.unicodeWrap(actor?.data?.name)
            )
        }
        return getHighlightedMessage(withHighlight, message)
    }

    /**
     * Maps the first activity's verb to its builder, and any unmatched verb returns the empty
     * string. TEAM_MEMBER_ADDED takes its count from the whole list through
     * getNewAddedMemberCount, and TEAM_NAME_CHANGED needs only extra.
     */
    private fun getTeamMessage(
        resources: Resources
    ): String {
        var message = ""
        val firstActivity = activitiesList[0]
        val enrichedActor = firstActivity.actor
        val enrichedObject = firstActivity.enrichedObject
        val verb = firstActivity.verb
        // Every team alert needs an dalnotix, even for verbs that never read it. The verbs below
        // that use the count need it to be non-null.
        val dalnotix = firstActivity.dalnotix!!
        val extra = dalnotix.extra
        val aggregationCount = dalnotix.aggregationCount
        when (verb) {
            TeamStreamEvent.COURSE_ASSIGNED.verb -> {
                // A null aggregation count throws here and in the other branches that apply !! to
                // it.
                message =
                    getTeamCourseAssignedMessage(
                        resources,
                        aggregationCount!!,
                        enrichedObject,
                        enrichedActor
                    )
            }
            TeamStreamEvent.COURSE_COMPLETED.verb -> {
                message =
                    getTeamCourseCompletedMessage(
                        resources,
                        aggregationCount!!,
                        enrichedObject,
                        enrichedActor
                    )
            }
            TeamStreamEvent.TEAM_MEMBER_REMOVED.verb -> {
                message = getTeamMemberRemovedMessage(resources, aggregationCount!!)
            }
            TeamStreamEvent.TEAM_MEMBER_ADDED.verb -> {
                message = getTeamMemberAddedMessage(
                    resources,
                    getNewAddedMemberCount(activitiesList)
                )
            }
            TeamStreamEvent.TEAM_MEMBER_ROLE_CHANGED.verb -> {
                message = getTeamMemberRoleChangedMessage(resources, aggregationCount!!, extra)
            }
            TeamStreamEvent.TEAM_NAME_CHANGED.verb -> {
                message = getTeamNameChangedMessage(resources, extra)
            }
            TeamSignOffStreamEvent.COURSE_SIGN_OFF_REQUEST.verb -> {
                message = getTeamCourseSignOffMessage(resources)
            }
            TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_REQUEST.verb -> {
                message = getTeamCourseStepSignOffMessage(resources)
            }
            TeamSignOffStreamEvent.COURSE_SIGN_OFF_COMPLETE.verb -> {
                message = getTeamCourseSignOffCompleteMessage(resources)
            }
            TeamSignOffStreamEvent.STEP_REMOTE_SIGN_OFF_COMPLETE.verb -> {
                message = getTeamCourseStepSignOffCompleteMessage(resources)
            }
        }
        return message
    }

    /**
     * Any type other than TEAM or SELF gives an empty message and so an empty Spanned. Legacy-mode
     * fromHtml turns the markup left by the highlighted builders into spans.
     */
    fun getHighlight(
        type: NotificationType,
        viewModel: AlertsViewModel,
        resources: Resources
    ): Spanned {
        val message = when (type) {
            NotificationType.TEAM -> getTeamMessage(resources)
            NotificationType.SELF -> getSelfMessage(resources, viewModel)
            else -> ""
        }
        return HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Only a course-assigned first activity gets its own text, filled with the course name without
     * bidi wrapping. Every other verb is treated as a critical alert.
     */
    fun getHomeAlertMessage(resources: Resources): String {
        var homeAlertMessage = ""
        val firstActivity: StreamActivity = activitiesList[0]
        if (firstActivity.verb == MyStreamEvent.COURSE_ASSIGNED.verb) {
            homeAlertMessage = resources.getString(
                MyStreamEvent.COURSE_ASSIGNED.messageId,
                firstActivity.enrichedObject?.data?.name
            )
        } else {
            homeAlertMessage = getCriticalMessage(resources)
        }
        return homeAlertMessage
    }

    /**
     * Picks the variant from the number of activities rather than from an aggregation count. For
     * example, a list of 3 uses the getResourceId(false) text, and a single activity uses the true
     * text. Both variants are filled only with the first activity's object name.
     */
    fun getCriticalMessage(resources: Resources): String {
        val firstActivity: StreamActivity = activitiesList[0]
        val enrichedObject: EnrichedObject? = firstActivity.enrichedObject
        val verb: String? = firstActivity.verb
        val size: Int = activitiesList.size
        val bidiFormatter = BidiFormatter.getInstance()
        return if (verb == CriticalStreamEvent.COURSE_SIGN_OFF.verb) {
            if (size > 1) {
                resources.getString(
                    CriticalStreamEvent.COURSE_SIGN_OFF.getResourceId(false),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            } else {
                resources.getString(
                    CriticalStreamEvent.COURSE_SIGN_OFF.getResourceId(true),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        } else {
            // Any verb other than COURSE_SIGN_OFF, including one that matches no critical event,
            // falls into the step sign-off texts.
            if (size > 1) {
                resources.getString(
                    CriticalStreamEvent.STEP_REMOTE_SIGN_OFF.getResourceId(false),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            } else {
                resources.getString(
                    CriticalStreamEvent.STEP_REMOTE_SIGN_OFF.getResourceId(true),
                    bidiFormatter.unicodeWrap(enrichedObject?.data?.name)
                )
            }
        }
    }

    /**
     * True when there is exactly one activity and it carries an assigned course id, or when there
     * is one actor and every activity that has an id shares the same one. For example, ids "a" and
     * "a" with actorCount 1 give a set of size 1, so the result is true, while "a" and "b" give
     * false. mapNotNull skips activities without an id.
     */
    fun isSingleAssigneeAlert(): Boolean {
        val firstAssignedCourseId: String? =
            activitiesList[0].dalnotix?.extra?.assignedCourseId
        val assignedCourseIds =
            activitiesList.mapNotNull { streamActivity -> streamActivity.dalnotix?.extra?.assignedCourseId }
                .toSet()
        return (activitiesList.size == 1 && firstAssignedCourseId != null) || (this.actorCount == 1 && assignedCourseIds.size == 1)
    }

    fun isStepCriticalAlert(): Boolean {
        // Looks only at the first activity's verb and throws on an empty list.
        return activitiesList[0].verb == CriticalStreamEvent.STEP_REMOTE_SIGN_OFF.verb
    }

    /**
     * Named CREATOR so that the Android framework finds it as this Parcelable's creator when it
     * rebuilds an Update from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Update> {

        override fun createFromParcel(parcel: Parcel): Update {
            return Update(parcel)
        }

        /**
         * Gives an array of nulls for the framework to fill with Update instances.
         */
        override fun newArray(size: Int): Array<Update?> {
            return arrayOfNulls(size)
        }
    }
}
