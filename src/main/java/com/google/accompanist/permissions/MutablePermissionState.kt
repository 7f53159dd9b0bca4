/*
 * Holds one permission's status in Compose state, so composables that read status are notified
 * when it changes. The status is computed once at construction, and c() or a direct assignment
 * replaces it. A launcher can also be stored through setLauncher.
 */
package com.google.accompanist.permissions

import android.app.Activity
import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.mutableStateOf

// Mutable version of PermissionState whose status can be refreshed or set.
internal class MutablePermissionState(
    override val permission: String,
    private val context: Context,
    private val activity: Activity
) : PermissionState {

    /**
     * The initial status is computed while the object is built, from the constructor's context,
     * activity and permission.
     */
    private val statusState = mutableStateOf(computeStatus())
    override var status: PermissionStatus
        get() = statusState.value
        set(value) {
            statusState.value = value
        }

    private var launcher: ActivityResultLauncher<String>? = null

    /**
     * The result is Granted when b(context, permission) is true. Otherwise it is Denied, carrying
     * the result of f(activity, permission).
     */
    private fun computeStatus(): PermissionStatus = if (b(context, permission)) {
        PermissionStatus.Granted
    } else {
        PermissionStatus.Denied(f(activity, permission))
    }

    // Re-reads the permission status and stores it
    fun c() {
        status = computeStatus()
    }

    fun setLauncher(launcher: ActivityResultLauncher<String>?) {
        this.launcher = launcher
    }
}
