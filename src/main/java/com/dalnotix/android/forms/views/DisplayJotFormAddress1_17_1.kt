/*
 * Turns each address it receives into an answer update: the result of addAddressAnswer on data for
 * formData.id goes to the addAnswer callback.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.api.FullAddressData
import com.dalnotix.android.forms.utils.addAddressAnswer

private class DisplayJotFormAddress1_17_1(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (FullAddressData) -> Unit {
  override fun invoke(address: FullAddressData) {
    addAnswer(data.addAddressAnswer(formData.id, address))
  }
}
