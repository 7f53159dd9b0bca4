/*
 * Toggle callback that ignores the Boolean it receives and does nothing.
 */
package com.dalnotix.android.axis.learning.ui

internal object PhonePreviewToggleCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        /* No-op */
    }
}
