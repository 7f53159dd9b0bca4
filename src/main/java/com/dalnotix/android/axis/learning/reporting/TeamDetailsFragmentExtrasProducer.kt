package com.dalnotix.android.axis.learning.reporting

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Function object handed to a view-model lookup to supply CreationExtras.
 */
internal class TeamDetailsFragmentExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : (() -> CreationExtras) {

    // Falls back to the activity's default extras when no producer is given or it yields none.
    override fun invoke(): CreationExtras {
        extrasProducer?.let { it ->
            it.invoke()?.let {
                return it
            }
        }
        // requireActivity throws IllegalStateException unless the fragment is attached to an
        // activity.
        return fragment.requireActivity().defaultViewModelCreationExtras
    }

}
