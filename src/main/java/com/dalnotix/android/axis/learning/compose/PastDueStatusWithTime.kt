/*
 * Pairs a due-date urgency level with its due date as text.
 */
package com.dalnotix.android.axis.learning.compose

data class PastDueStatusWithTime(
    val status: PastDueStatus,
    val dueDate: String,
)
