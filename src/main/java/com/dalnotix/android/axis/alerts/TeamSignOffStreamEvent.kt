/*
 * Lists the team remote sign-off events, each with its verb, the course object type and a pair of
 * string ids for one versus several highlighted items; getResourceId picks between the two.
 */
package com.dalnotix.android.axis.alerts

import com.dalnotix.android.axis.R

enum class TeamSignOffStreamEvent(
    val verb: String,
    val eventObject:String,
    val highlightSingleMessageId: Int,
    val highlightPluraleMessageId: Int
) :  SignOffStringResource {

    STEP_REMOTE_SIGN_OFF_REQUEST(
        COURSE_STEP_REMOTE_SIGN_OFF_VERB,
        STREAM_COURSE_OBJECT,
        R.string.team_step_signoff_request_single,
        R.string.team_step_signoff_request_multiple
    ),

    STEP_REMOTE_SIGN_OFF_COMPLETE(
        COURSE_STEP_REMOTE_SIGN_OFF_COMPLETE_VERB,
        STREAM_COURSE_OBJECT,
        R.string.team_course_step_signoff_complete_single,
        R.string.team_course_step_signoff_complete_multiple
    ),

    COURSE_SIGN_OFF_REQUEST(
        COURSE_REMOTE_SIGN_OFF_VERB,
        STREAM_COURSE_OBJECT,
        R.string.team_course_signoff_request_single,
        R.string.team_course_signoff_request_multiple
    ),

    COURSE_SIGN_OFF_COMPLETE(
        COURSE_REMOTE_SIGN_OFF_COMPLETE_VERB,
        STREAM_COURSE_OBJECT,
        R.string.team_course_signoff_complete_single,
        R.string.team_course_signoff_complete_multiple
    ),
    ;

    /**
     * True selects the single-item message id and false the multiple-items id; no plurals resource
     * is involved, so every count above one shares the same text.
     */
    override fun getResourceId(isSingle: Boolean): Int {
        return if(isSingle) highlightSingleMessageId else highlightPluraleMessageId
    }

}
