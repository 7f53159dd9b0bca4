/*
 * Shows a permissions rationale dialog whose visibility the caller owns. The caller passes a flag
 * and a setter, the dialog is drawn only while the flag is true, and its single button hands
 * control back through the setter.
 */
package com.dalnotix.android.axis.learning.fragments.views

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.dalnotix.android.axis.R

/**
 * Draws nothing when showDialog is false. The caller must hold the flag in state so that
 * setShowDialog(false) recomposes this function and removes the dialog.
 */
@Composable
fun PermissionsAlertDialog(
    showDialog: Boolean,
    setShowDialog: (Boolean) -> Unit
) {
    if (showDialog)
        Box(
            modifier = Modifier,
            contentAlignment = Alignment.Center
        ) {
            // onDismissRequest is an empty lambda, so a back press or a tap outside leaves the
            // dialog on screen. The only way out is the confirm button, which reports false to the
            // caller.
            AlertDialog(
                onDismissRequest = { },
                confirmButton = {
                    TextButton(
                        onClick = {
                            setShowDialog(false)

                        },
                        colors = ButtonDefaults.textButtonColors(
                            containerColor = Color.Transparent
                        )
                    ) {
                        Text(
                            text = stringResource(id = R.string.no_thanks),
                            color = colorResource(id = R.color.action_800)
                        )
                    }
                },
                title = {
                    Text(
                        text = stringResource(id = R.string.access_file_rationale_message),
                        color = colorResource(id = R.color.grayscale_1000)
                    )
                },
                text = {
                    Text(
                        text = stringResource(id = R.string.access_troubleshooting_desc),
                        color = colorResource(id = R.color.grayscale_300)
                    )
                }
            )
        }
}

@Preview
@Composable
fun PermissionsAlertDialogPreview() {
    // Passes true so the preview renders the dialog; because the setter does nothing, tapping the
    // button changes nothing here.
    PermissionsAlertDialog(showDialog = true, setShowDialog = {  })
}
