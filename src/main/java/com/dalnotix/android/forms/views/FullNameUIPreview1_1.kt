/*
 * A single shared handler that ignores every string it receives.
 */
package com.dalnotix.android.forms.views

private object FullNameUIPreview1_1: (String) -> Unit {
  override fun invoke(it: String) {
  }
}
