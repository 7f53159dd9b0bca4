/*
 * Lazily yields the host activity's default ViewModel factory for a fragment, looked up anew on
 * each call.
 */
package com.dalnotix.android

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory(
  private val fragment: Fragment
) : () -> ViewModelProvider.Factory {

  override fun invoke(): ViewModelProvider.Factory =
    fragment.requireActivity().defaultViewModelProviderFactory
}
