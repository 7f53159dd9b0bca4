/*
 * Callback that hides the dialog first, then runs the supplied download action, in that order.
 */
package app.liveview

import androidx.compose.runtime.MutableState

internal class DismissAndInvokeAction(
    private val showDialog: MutableState<Boolean>,
    private val onDownloadClicked: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showDialog.value = false
        onDownloadClicked.invoke()
    }
}
