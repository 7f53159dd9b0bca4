/*
 * Returns the host activity's default ViewModelProvider.Factory on invoke, so view models
 * requested from the fragment use the activity's factory.
 */
package com.dalnotix.android.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class HomeFragmentActivityViewModelsDefault6(private val fragment: Fragment) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
