/*
 * A singleton (Boolean) -> Unit function that discards the Boolean passed to it.
 */
package com.dalnotix.android.forms.views

internal object ExpandCollapseViewPreviewCallback : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
    }
}
