/*
 * Maps each visibility choice to the string in type, e.g. HIDE to "Hide".
 */
package com.dalnotix.android.forms.api

enum class VisibilityType(val type: String) {
    SHOW_MULTIPLE("ShowMultiple"),
    SHOW("Show"),
    HIDE("Hide")
}
