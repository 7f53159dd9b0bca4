/*
 * Passes each chosen option string through addMultipleAnswer on data for formData.id and hands the
 * result to the addAnswer callback.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.utils.addMultipleAnswer

private class DisplayJotFormMultiple1_5_1(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (String) -> Unit {
  override fun invoke(it: String) {
    addAnswer(data.addMultipleAnswer(formData.id, it))
  }
}
