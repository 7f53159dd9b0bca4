package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.utils.addSelectedFilesAnswer

private class DisplayJotFormFile1_2_1(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (String) -> Unit {
  override fun invoke(it: String) {
    // Adds the chosen file; removed is left to its default.
    addAnswer(data.addSelectedFilesAnswer(formData.id, added = it))
  }
}
