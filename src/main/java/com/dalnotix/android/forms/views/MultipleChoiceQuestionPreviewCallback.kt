/*
 * A no-op (String) -> Unit object: any string passed in is discarded.
 */
package com.dalnotix.android.forms.views

internal object MultipleChoiceQuestionPreviewCallback : (String) -> Unit {
    override fun invoke(p1: String) {
    }
}
