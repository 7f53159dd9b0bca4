/*
 * Supplies Compose preview inputs pairing one fixed date string with the approved, requested and
 * other sign-off states.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.dalnotix.android.axis.learning.SignOffState

class AssignmentStatusTimestampPreviewParameterProvider : PreviewParameterProvider<Pair<String, SignOffState>> {
    /**
     * The same label is used for every state, so only the state differs between previews.
     */
    val timeString = "Feb 21, 2022"

    override val values = sequenceOf(
        Pair(timeString, SignOffState.APPROVED),
        Pair(timeString, SignOffState.REQUESTED),
        Pair(timeString, SignOffState.OTHER)
        )
}
