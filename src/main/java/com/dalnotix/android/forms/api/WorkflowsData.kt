package com.dalnotix.android.forms.api

import zc.c_2

/**
 * Every field has a default, so WorkflowsData() builds with no arguments.
 */
data class WorkflowsData (
    @c_2("apiKey") val apiKey: String = "",
    @c_2("enableWorkflows") val enableWorkflows: Boolean = false,
    @c_2("teams") val teams: List<String> = listOf(),
    @c_2("users") val users: Map<String,Map<String,Map<String,List<String>>>>? = null
)
