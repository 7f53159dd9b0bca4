/*
 * Describes one form field; actionID and actionProperties are optional and default to null.
 */
package com.dalnotix.android.forms.api

data class FormFields(
    val name:String,
    val order:String,
    val qid:String,
    val actionID:String? = null,
    val text:String,
    val type:String,
    val actionProperties: List<ActionProperty>? = null)
