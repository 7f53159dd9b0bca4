package com.dalnotix.android.axis.learning.ui

/**
 * Dismissal does nothing. It is a singleton, so its identity never changes.
 */
internal object TabletPreviewDismissCallback : () -> Unit {
    override fun invoke() {
        /* No-op */
    }
}
