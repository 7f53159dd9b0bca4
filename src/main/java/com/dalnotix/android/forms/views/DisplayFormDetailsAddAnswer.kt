/*
 * Turns a two-argument answer callback into a one-argument one that always passes false as the
 * flag.
 */
package com.dalnotix.android.forms.views

import com.dalnotix.android.forms.api.FormWithAnswers

internal class DisplayFormDetailsAddAnswer(
    private val addAnswer: (List<FormWithAnswers>, Boolean) -> Unit,
) : (List<FormWithAnswers>) -> Unit {
    override fun invoke(answers: List<FormWithAnswers>) = addAnswer(answers, false)
}
