/*
 * Pairs a submission-permission string with a nullable list of ConditionItem entries.
 */
package com.dalnotix.android.forms.api

data class ConditionsData(
    val assigneeSubmissionPermission: String ,
    val conditions: List<ConditionItem>?
)
