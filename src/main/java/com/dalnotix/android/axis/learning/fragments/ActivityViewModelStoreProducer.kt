/*
 * Supplies the hosting activity's ViewModelStore, so ViewModels obtained through it are shared
 * across that activity's fragments.
 */
package com.dalnotix.android.axis.learning.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProducer(
    private val fragment: Fragment
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        val storeOwner = fragment.requireActivity()
        return storeOwner.viewModelStore
    }
}
