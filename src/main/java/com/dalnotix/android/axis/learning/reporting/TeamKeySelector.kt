/*
 * Keys lazy list rows by team id, ignoring index, so rows keep identity when reordered.
 */
package com.dalnotix.android.axis.learning.reporting

internal object TeamKeySelector : Function2<Int, FieldReportTeamDetailsWithHiddenCompletion, Any> {
    override  fun invoke(
        index: Int,
        team: FieldReportTeamDetailsWithHiddenCompletion,
    ): Any {
        return team.teamId
    }
}
