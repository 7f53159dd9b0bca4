/*
 * A stateless object implementing (String) -> Unit; invoking it ignores the given string.
 */
package com.dalnotix.android.forms.views

internal object DropdownMenuWithHintPreviewCallback : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
