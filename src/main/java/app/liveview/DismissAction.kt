/*
 * Callback that hides a dialog by setting its shared visibility flag false.
 */
package app.liveview

import androidx.compose.runtime.MutableState

internal class DismissAction(
    private val showDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDialog.value = false
    }
}
