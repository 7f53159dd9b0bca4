/*
 * Supplies the fragment's argument Bundle each time it is called and throws IllegalStateException
 * if the fragment has no arguments.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class TeamDetailsFragmentArgumentsProducer(
    private val fragment: Fragment
) : (() -> Bundle) {

    override fun invoke(): Bundle {
        return fragment.arguments ?: throw IllegalStateException("Fragment $fragment has null arguments")
    }

}
