/*
 * Collects spreadsheet request field names as constants so that callers share one spelling.
 */
package com.dalnotix.android.forms.api

object SheetRequestParams {
    const val API_KEY = "apiKey"
    const val FORM_ID = "formID"
    const val CODE = "code"
    const val Q_ID = "qId"
    const val ACTION = "action"
}
