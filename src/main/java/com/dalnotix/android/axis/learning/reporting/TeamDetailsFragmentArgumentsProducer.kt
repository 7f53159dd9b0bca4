package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import androidx.fragment.app.Fragment

internal class TeamDetailsFragmentArgumentsProducer(
    private val thisNavArgs: Fragment
) : (() -> Bundle) {

    override fun invoke(): Bundle {
        // A fragment created without an arguments bundle fails here on first use.
        return thisNavArgs.arguments ?: throw IllegalStateException("Fragment $thisNavArgs has null arguments")
    }

}
