/*
 * Supplies the hosting activity's default ViewModel factory, read again on each call.
 */
package com.dalnotix.android.axis.learning.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactoryProducer(
    private val fragment: Fragment
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        // Throws IllegalStateException if the fragment is not attached.
        val owner = fragment.requireActivity()
        return owner.defaultViewModelProviderFactory
    }
}
