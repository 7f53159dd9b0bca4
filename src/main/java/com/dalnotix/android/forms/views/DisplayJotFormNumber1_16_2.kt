/*
 * Records each Int as a string answer for formData.id, so 7 is stored as "7".
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.utils.addAnswer

private class DisplayJotFormNumber1_16_2(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers,private val isSubmittedForm: Boolean): (Int) -> Unit {
  override fun invoke(value: Int) {
    // The one-argument addAnswer is the callback; data.addAnswer with three arguments is the
    // imported extension.
    addAnswer(data.addAnswer(formData.id, value.toString(), isSubmittedForm))
  }
}
