/*
 * Pairs each comparison or show/hide operation with its string value.
 */
package com.dalnotix.android.forms.api

enum class OperationType(val type:String) {
    GREATER_THAN("greaterThan"),
    LESS_THAN("lessThan"),
    EQUALS("equals"),
    FILLED("isFilled"),
    SHOW("Show"),
    HIDE("Hide")
}
