package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers
import com.dalnotix.android.forms.utils.addSelectedFilesAnswer

private class DisplayJotFormFile1_2_2(private val addAnswer: (Any) -> Unit,private val data: List<FormWithAnswers>,private val formData: FormWithAnswers): (String) -> Unit {
  override fun invoke(it: String) {
    // Removes the file; added is left to its default value.
    addAnswer(data.addSelectedFilesAnswer(formData.id, removed = it))
  }
}
