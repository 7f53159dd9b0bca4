/*
 * Gson maps workflow settings from JSON into this class; built without arguments it has an empty
 * apiKey, workflows off, no teams and null users.
 */
package com.dalnotix.android.forms.api

import com.google.gson.annotations.SerializedName

/**
 * users nests three string-keyed maps that end in lists of strings.
 */
data class WorkflowsData (
    @SerializedName("apiKey") val apiKey: String = "",
    @SerializedName("enableWorkflows") val enableWorkflows: Boolean = false,
    @SerializedName("teams") val teams: List<String> = listOf(),
    @SerializedName("users") val users: Map<String,Map<String,Map<String,List<String>>>>? = null
)
