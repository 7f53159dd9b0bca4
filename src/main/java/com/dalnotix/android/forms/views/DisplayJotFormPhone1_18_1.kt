/*
 * Passes each entered PhoneNumberData unchanged to addPhoneNumberAnswer for formData.id and
 * forwards the resulting update to the addAnswer callback.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.PhoneNumberData
import com.dalnotix.android.forms.utils.addPhoneNumberAnswer

private class DisplayJotFormPhone1_18_1(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (PhoneNumberData) -> Unit {
  override fun invoke(number: PhoneNumberData) {
    addAnswer(data.addPhoneNumberAnswer(formData.id, number))
  }
}
