/*
 * Shows a download dialog only while the shared flag is true; both buttons clear that flag, and
 * confirm also runs the download callback.
 */
package app.liveview

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun InkdocDownloadOption(showDialog: MutableState<Boolean>, onDownloadClicked: () -> Unit) {
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = NoOpAction,
            confirmButton = {
                TextButton(
                    onClick = remember(showDialog, onDownloadClicked) {
                        DismissAndInvokeAction(showDialog, onDownloadClicked)
                    },
                    content = LiveViewAlertsComposables.downloadButtonLambda
                )
            },
            dismissButton = {
                TextButton(
                    onClick = remember(showDialog) { DismissAction(showDialog) },
                    content = LiveViewAlertsComposables.alertCancelButtonLambda
                )
            },
            title = LiveViewAlertsComposables.downloadTextLambda,
            text = LiveViewAlertsComposables.offlineMessageLambda
        )
    }
}
