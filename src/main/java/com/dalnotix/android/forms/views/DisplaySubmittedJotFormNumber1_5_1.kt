/*
 * A single shared handler that ignores every Int passed in.
 */
package com.dalnotix.android.forms.views

private object DisplaySubmittedJotFormNumber1_5_1: (Int) -> Unit {
  override fun invoke(it: Int) {
  }
}
