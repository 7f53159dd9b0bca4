/*
 * Feeds every SignOffState constant, in declaration order, to Compose previews so that each state
 * gets its own preview.
 */
package com.dalnotix.android.axis.learning.reporting.reportingViews

import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import com.dalnotix.android.axis.learning.SignOffState

class SignOffPreviewParameterProvider : PreviewParameterProvider<SignOffState> {
    override val values: Sequence<SignOffState> = SignOffState.values().asSequence()
}
