/*
 * Supplies Compose preview inputs pairing an empty timestamp with the requested and approved
 * sign-off states, so the status view can be previewed without a time.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.dalnotix.android.axis.learning.SignOffState

class AssignmentPreviewNoTimestampParameterProvider : PreviewParameterProvider<Pair<String, SignOffState>> {
    override val values = sequenceOf(
        Pair("", SignOffState.REQUESTED),
        Pair("", SignOffState.APPROVED)
    )
}
