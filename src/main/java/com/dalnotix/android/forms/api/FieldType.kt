/*
 * Lists three field kinds, each holding its lowercase string in type.
 */
package com.dalnotix.android.forms.api

enum class FieldType(val type: String) {
    EMAIL("email"),
    FIELD("field"),
    CALCULATION("calculation")
}
