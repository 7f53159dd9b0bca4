/*
 * Forwards each typed last name as a full-name answer: addFullNameAnswer builds the update for
 * formData.id from data, and its result goes straight to the addAnswer callback.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.FullNameData
import com.dalnotix.android.forms.utils.addFullNameAnswer

private class DisplayJotFormFullName1_6_2(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (String) -> Unit {
  override fun invoke(it: String) {
    // Only last is set; first keeps its default here.
    addAnswer(data.addFullNameAnswer(formData.id, FullNameData(last = it)))
  }
}
