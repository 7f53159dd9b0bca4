/*
 * Three levels of urgency for an item's due date.
 */
package com.dalnotix.android.axis.learning.compose

enum class PastDueStatus {
    NONE,
    DUE_SOON,
    PAST_DUE,
}
