/*
 * Data model for one form action, kept from shrinking, with its operands stored as a single
 * comma-separated string.
 */
package com.dalnotix.android.forms.api

import androidx.annotation.Keep

@Keep
data class ActionItem(
    val id: String,
    val visibility: String,
    val isError: Boolean,
    val field: String,
    val fields: List<String>,
    val resultField: String,
    val operands: String?,
    val equation: String?,
    val useCommasForDecimals: Boolean?,
    val newCalculationType: Boolean?,
    val decimalPlaces: String?,
    val showEmptyDecimals: Boolean?
) {
    val operandsList: List<String>
        get() =
            if (operands.isNullOrEmpty()) {
                emptyList()
            } else {
                // For example, "a, b ,c" becomes [a, b, c], while null or empty operands give an
                // empty list.
                operands.split(",").map { it.trim() }
            }
}
