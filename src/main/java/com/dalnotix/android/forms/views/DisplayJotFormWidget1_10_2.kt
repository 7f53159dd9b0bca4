/*
 * Forwards each widget click, with its string argument and the whole answer list, to
 * onWidgetClicked without changing either.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers

private class DisplayJotFormWidget1_10_2(private val onWidgetClicked: (String, List<FormWithAnswers>) -> Unit,private val data: List<FormWithAnswers>): (String) -> Unit {
  override fun invoke(it: String) {
    onWidgetClicked(it, data)
  }
}
