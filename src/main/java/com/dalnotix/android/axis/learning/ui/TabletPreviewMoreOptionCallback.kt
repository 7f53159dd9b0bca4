package com.dalnotix.android.axis.learning.ui

import com.dalnotix.android.axis.learning.reporting.ManagerActionMoreOption

/**
 * Ignores every option passed in. It is a singleton, so its identity never changes.
 */
internal object TabletPreviewMoreOptionCallback : (ManagerActionMoreOption) -> Unit {
    override fun invoke(it: ManagerActionMoreOption) {
        /* No-op */
    }
}
