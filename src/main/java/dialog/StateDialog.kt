package dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.liveview.DismissAction
import app.liveview.DismissAndInvokeAction
import app.liveview.LiveViewAlertsComposables

/**
 * Asks before the offline view is chosen for content that is not downloaded yet. Download hides
 * the dialog and runs onDownloadClicked; cancel or dismiss only hides it.
 */
@Composable
fun StateDialog(showDialog: MutableState<Boolean>, onDownloadClicked: () -> Unit) {
    if (!showDialog.value) return
    AlertDialog(
        onDismissRequest = DismissAction(showDialog),
        confirmButton = {
            TextButton(onClick = DismissAndInvokeAction(showDialog, onDownloadClicked), content = LiveViewAlertsComposables.downloadButtonLambda)
        },
        dismissButton = {
            TextButton(onClick = DismissAction(showDialog), content = LiveViewAlertsComposables.alertCancelButtonLambda)
        },
        title = LiveViewAlertsComposables.downloadTextLambda,
        text = LiveViewAlertsComposables.offlineMessageLambda,
    )
}
