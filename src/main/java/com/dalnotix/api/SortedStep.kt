/*
 * Closed set of row kinds: two singleton headers and numbered, titled steps with or without a
 * checkmark.
 */
package com.dalnotix.api

sealed class SortedStep {
    object Header: SortedStep()
    object SignOffHeader: SortedStep()
    data class WithCheckmark(val stepNumber: Int, val stepTitle: String): SortedStep()
    data class WithoutCheckmark(val stepNumber: Int, val stepTitle: String): SortedStep()
}
