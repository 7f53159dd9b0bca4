/*
 * Answer record for one form field, where only name, order, text and type are required and the
 * rest default to null.
 */
package com.dalnotix.android.forms.api

import androidx.annotation.Keep

@Keep
data class Answer(
    val name: String,
    val order: String,
    val text: String,
    val type: String,
    val sublabels: String? = null,
    val timeFormat: String? = null,
    val answer: Any? = null,
    val selectedField: String? = null,
    val static: String? = null
)
