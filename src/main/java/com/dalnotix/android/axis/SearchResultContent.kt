package com.dalnotix.android.axis

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight

/**
 * A search result's excerpt for a Compose Text: its plain text, with the bold runs of the HTML
 * (the matched terms) kept bold.
 */
fun formatSearchResultContent(content: Spanned): AnnotatedString = buildAnnotatedString {
    append(content.toString())
    content.getSpans(0, content.length, StyleSpan::class.java)
        .filter { it.style and Typeface.BOLD != 0 }
        .forEach { addStyle(SpanStyle(fontWeight = FontWeight.Bold), content.getSpanStart(it), content.getSpanEnd(it)) }
}
