/*
 * Supplies four Int pairs to Compose previews, one for each mix of zero and nonzero values.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class DueDatesPreviewParameterProvider : PreviewParameterProvider<Pair<Int, Int>> {
    override val values = sequenceOf(
        Pair(0, 9),
        Pair(0, 0),
        Pair(4, 0),
        Pair(4, 9)
    )
}
