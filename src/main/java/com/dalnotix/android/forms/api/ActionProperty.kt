/*
 * Automation action settings, with the email id read from the aa__emailID key.
 */
package com.dalnotix.android.forms.api

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ActionProperty(
    val automationID: String,
    @SerializedName("aa__emailID")
    val emailId: String,
    val type: String
)
