/*
 * Maps each form control kind to a type string, and every one of these strings starts with
 * control_.
 */
package com.dalnotix.android.forms.api

/**
 * The constant names differ from their type strings, so looking up a constant by a raw string
 * means comparing against type, not calling valueOf.
 */
enum class FormElement(val type: String) {
    HEADER("control_head"),
    SHORT_TEXT_BOX("control_textbox"),
    LONG_TEXT_BOX("control_textarea"),
    RADIO_BUTTONS("control_radio"),
    MULTIPLE_CHOICE("control_checkbox"),
    UPLOAD_FILE("control_fileupload"),
    WIDGET("control_widget"),
    COLLAPSE("control_collapse"),
    FULL_NAME("control_fullname"),
    DROP_DOWN("control_dropdown"),
    DATE_TIME("control_datetime"),
    IMAGE("control_image"),
    BUTTON("control_button"),
    TEXT("control_text"),
    EMAIL("control_email"),
    PHONE("control_phone"),
    ADDRESS("control_address"),
    DIVIDER("control_divider"),
    TEXT_NUMBER_BOX("control_number"),
    RATING("control_rating"),
    SCALE("control_scale")
}
