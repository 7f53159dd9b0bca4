/*
 * Models a spreadsheet reply with its result, success flag, message and optional error.
 */
package com.dalnotix.android.forms.api

data class SpreadSheetResponse(
    val result: SpreadSheetResult,
    val error: String?,
    val message: String,
    val success: Boolean,
    val duration: String
)
