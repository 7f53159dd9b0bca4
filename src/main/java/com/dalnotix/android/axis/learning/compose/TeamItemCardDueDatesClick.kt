/*
 * Wraps a parameterless callback and calls it on invoke, adding nothing else.
 */
package com.dalnotix.android.axis.learning.compose

internal class TeamItemCardDueDatesClick(
    private val onDueDatesClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onDueDatesClick()
    }
}
