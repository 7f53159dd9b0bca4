/*
 * Returns the host activity's ViewModelStore for a fragment; requireActivity throws if the
 * fragment is not attached.
 */
package com.dalnotix.android.axis.learning.reporting

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider (
    private val fragment: Fragment,
): Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
