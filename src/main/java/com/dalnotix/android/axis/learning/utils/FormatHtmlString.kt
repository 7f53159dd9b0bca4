/*
 * Parses HTML into a styled Spanned in compact mode without image or tag handlers; null input
 * gives an empty span.
 */
package com.dalnotix.android.axis.learning.utils

import android.text.Html
import android.text.SpannableString
import android.text.Spanned

object FormatHtmlString {

    fun fromHtml(html: String?): Spanned =
        if (html == null) {
            SpannableString("")
        } else {
            Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT, null, null)
        }

}
