/*
 * Holds a spreadsheet result as two string lists, values and labels.
 */
package com.dalnotix.android.forms.api

data class SpreadSheetResult(
    val values: List<String>,
    val labels: List<String>
)
