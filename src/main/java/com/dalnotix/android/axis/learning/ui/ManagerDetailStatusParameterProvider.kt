/*
 * Supplies every AssignmentCompletionStatus constant, in declaration order, as Compose preview
 * parameters, so a preview is rendered once for each status.
 */
package com.dalnotix.android.axis.learning.ui

import androidx.compose.ui.tooling.preview.PreviewParameterProvider

class ManagerDetailStatusParameterProvider : PreviewParameterProvider<AssignmentCompletionStatus> {
    override val values: Sequence<AssignmentCompletionStatus>
        get() = AssignmentCompletionStatus.values().asSequence()
}
