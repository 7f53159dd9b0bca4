/*
 * Lists form element type strings grouped by how their answers are handled. Each call builds a
 * fresh list from FormElement values.
 */
package com.dalnotix.android.forms.api

fun getAnswerableFormElements() = listOf(
    FormElement.SHORT_TEXT_BOX.type,
    FormElement.LONG_TEXT_BOX.type,
    FormElement.RADIO_BUTTONS.type,
    FormElement.MULTIPLE_CHOICE.type,
    FormElement.UPLOAD_FILE.type,
    FormElement.WIDGET.type,
    FormElement.FULL_NAME.type,
    FormElement.DROP_DOWN.type,
    FormElement.DATE_TIME.type,
    FormElement.EMAIL.type,
    FormElement.PHONE.type,
    FormElement.ADDRESS.type,
    FormElement.TEXT_NUMBER_BOX.type,
    FormElement.RATING.type,
    FormElement.SCALE.type
)

/**
 * A subset of the answerable list that leaves out multiple choice, upload, full name, date, phone,
 * address, rating and scale.
 */
fun getSingleAnswerableElements() = listOf(
    FormElement.SHORT_TEXT_BOX.type,
    FormElement.LONG_TEXT_BOX.type,
    FormElement.RADIO_BUTTONS.type,
    FormElement.WIDGET.type,
    FormElement.EMAIL.type,
    FormElement.TEXT_NUMBER_BOX.type,
    FormElement.DROP_DOWN.type
)


/**
 * Holds the same types as the single-answer list plus rating and scale.
 */
fun getTextAnswerElements() = listOf(
    FormElement.SHORT_TEXT_BOX.type,
    FormElement.LONG_TEXT_BOX.type,
    FormElement.RADIO_BUTTONS.type,
    FormElement.TEXT_NUMBER_BOX.type,
    FormElement.EMAIL.type,
    FormElement.DROP_DOWN.type,
    FormElement.WIDGET.type,
    FormElement.RATING.type,
    FormElement.SCALE.type
)

/**
 * Holds only radio buttons and drop-downs, which both appear in every other list here.
 */
fun showBackGroundColorsElements() = listOf(
    FormElement.RADIO_BUTTONS.type,
    FormElement.DROP_DOWN.type,
)
