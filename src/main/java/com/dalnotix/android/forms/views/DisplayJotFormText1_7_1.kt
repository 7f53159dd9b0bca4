/*
 * Each typed string becomes this form's answer: data.addAnswer builds the update from formData.id
 * and isSubmittedForm, and the callback receives it.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.utils.addAnswer

private class DisplayJotFormText1_7_1(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers,private val isSubmittedForm: Boolean): (String) -> Unit {
  override fun invoke(it: String) {
    addAnswer(data.addAnswer(formData.id, it, isSubmittedForm))
  }
}
