/*
 * Implements () -> Unit as a no-op; invoking it does nothing.
 */
package com.dalnotix.android.axis.learning.compose

internal object CheckableOptionPreviewClick : () -> Unit {
    override fun invoke() = Unit
}
