/*
 * Holds a response code, message, duration text and a string-keyed map of FormData.
 */
package com.dalnotix.android.forms.api

data class FormDataResponse(
    val responseCode:Int,
    val message: String,
    val content:Map<String,FormData>,
    val duration:String
)
