/*
 * A singleton (String) -> Unit function with an empty body that ignores its input.
 */
package com.dalnotix.android.forms.views

internal object RadioButtonGroupPreviewCallback : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
