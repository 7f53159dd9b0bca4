/*
 * Returns the host activity's ViewModelStore on invoke, scoping view models to the activity rather
 * than the fragment.
 */
package com.dalnotix.android.home

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class HomeFragmentActivityViewModelsDefault7(private val fragment: Fragment) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
