package com.dalnotix.android.utils

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

/**
 * Shows [html] in this view as styled text, with its links clickable.
 */
fun TextView.setHtmlText(html: String) {
    text = HtmlTextUtils.convertHTMLStringToSpannable(html)
    movementMethod = LinkMovementMethod.getInstance()
}

object HtmlTextUtils {
    @JvmStatic
    fun setHtmlText(textView: TextView, html: String) = textView.setHtmlText(html)

    /** Parses [html] into styled text, with sub- and superscripts shrunk. */
    @JvmStatic
    fun convertHTMLStringToSpannable(html: String): Spanned = HtmlUtils.fromHtml(html)
}
