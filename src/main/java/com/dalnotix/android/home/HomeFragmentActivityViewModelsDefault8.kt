/*
 * Supplies CreationExtras for building a view model, using the given producer's result when one is
 * passed and otherwise the host activity's default extras.
 */
package com.dalnotix.android.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class HomeFragmentActivityViewModelsDefault8(
    private val extrasProducer: (() -> CreationExtras)?,
    private val fragment: Fragment
) : Function0<CreationExtras> {
    override fun invoke(): CreationExtras {
        return {
            extrasProducer?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
        }.invoke()
    }
}
