/*
 * Yields the host activity's default ViewModel factory, looked up anew on each call while the
 * fragment is attached.
 */
package com.dalnotix.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class FragmentViewModelFactory(
  private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

  override fun invoke(): ViewModelProvider.Factory =
    fragment.requireActivity().defaultViewModelProviderFactory
}
