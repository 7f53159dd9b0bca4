/*
 * Confirm callback that does nothing when invoked, for a () -> Unit parameter.
 */
package com.dalnotix.android.axis.learning.ui

internal object PhonePreviewConfirmCallback : () -> Unit {
    override fun invoke() {
        /* No-op */
    }
}
