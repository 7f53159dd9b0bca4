/*
 * Holds a date answer as nullable month, day, year and optional datetime strings.
 */
package com.dalnotix.android.forms.api

data class DateAnswer (
    val month: String?,
    val day: String?,
    val year: String?,
    val datetime: String?=null
)
