/*
 * Lists two header sizes, each holding its capitalized string in type.
 */
package com.dalnotix.android.forms.api

enum class FormHeaderType(val type: String) {
    LARGE("Large"), DEFAULT("Default")
}
