/*
 * Supplies creation extras for an activity-scoped view model: the producer's result, or the host
 * activity's defaults when the producer is absent or returns null.
 */
package com.dalnotix.android.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class HomeFragmentActivityExtras14(private val extrasProducer: Function0<CreationExtras?>?, private val fragment: Fragment) :
    Function0<CreationExtras> {
    override fun invoke(): CreationExtras = if (extrasProducer != null) extrasProducer.invoke()
        ?: fragment.requireActivity().defaultViewModelCreationExtras
    else fragment.requireActivity().defaultViewModelCreationExtras
}
