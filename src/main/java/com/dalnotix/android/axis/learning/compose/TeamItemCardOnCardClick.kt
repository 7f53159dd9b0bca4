/*
 * Wraps a parameterless callback and calls it on invoke, adding nothing else.
 */
package com.dalnotix.android.axis.learning.compose

internal class TeamItemCardOnCardClick(
    private val onCardClick: () -> Unit
) : () -> Unit {
    override fun invoke() {
        onCardClick()
    }
}
