/*
 * Feeds MyCoursesProgressPreview five fractions from empty to full, so each fill level gets its
 * own preview.
 */
package com.dalnotix.android.axis.learning.compose

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class ProgressPreviewParameterProvider : PreviewParameterProvider<Float> {
    override val values: Sequence<Float> = sequenceOf(
        0.0f,
        0.15f,
        0.45f,
        0.8f,
        1.0f,
    )
}
