/*
 * Two Compose buttons let a caller approve or deny a submission. Each shows a localized label in
 * the labelMedium style, hands taps to the caller's lambda and takes its enabled state from the
 * caller. Both use 8dp end padding and 20dp rounded corners, so they share one shape when placed
 * side by side. Approval is a filled button in a blue resource color, and denial is outlined with
 * a 1dp border. Each has a preview that shows it enabled with a no-op action.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback.views

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.dalnotix.android.axis.R

@Composable
fun AcceptButtonView(buttonEnabled: Boolean, onClick: () -> Unit) {
    Button(
        onClick = { onClick() },
        modifier = Modifier.padding(end = 8.dp),
        enabled = buttonEnabled,
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = colorResource(R.color.assign_course_fab_blue)
        ),
    ) {
        Text(
            stringResource(R.string.approve_submission_label),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
@Preview(showBackground = true)
fun AcceptButtonViewPreview() {
    // Passing true renders the enabled colors rather than the disabled ones.
    AcceptButtonView(true, {})
}

@Composable
fun DenyButtonView(buttonEnabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(
        onClick = { onClick() },
        modifier = Modifier.padding(end = 8.dp),
        enabled = buttonEnabled,
        shape = RoundedCornerShape(20.dp),
        border = BorderStroke(1.dp, colorResource(R.color.action_800))
    ) {
        Text(
            stringResource(R.string.deny_submission_label),
            style = MaterialTheme.typography.labelMedium
        )
    }
}

@Composable
@Preview(showBackground = true)
fun DenyButtonViewPreview() {
    DenyButtonView(true, {})
}
