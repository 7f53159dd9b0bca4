/*
 * Renders message text into TextViews with Markwon, HTML included, and edits embed URIs.
 * setMarkdownText registers a fixed set of tag handlers, including ExternalLinkRule. setSimpleText
 * uses the plugin's defaults. Both set the text direction from the default locale before rendering
 * trimmed text. replaceFullHeightQuery rewrites one query parameter on https links.
 */
package com.dalnotix.android.utils

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.dalnotix.android.axis.learning.viewmodel.LiveViewParameter
import io.noties.markwon.Markwon
import io.noties.markwon.html.HtmlPlugin
import io.noties.markwon.html.tag.BlockquoteHandler
import io.noties.markwon.html.tag.EmphasisHandler
import io.noties.markwon.html.tag.HeadingHandler
import io.noties.markwon.html.tag.ImageHandler
import io.noties.markwon.html.tag.ListHandler
import io.noties.markwon.html.tag.StrikeHandler
import io.noties.markwon.html.tag.StrongEmphasisHandler
import io.noties.markwon.html.tag.SubScriptHandler
import io.noties.markwon.html.tag.SuperScriptHandler
import io.noties.markwon.html.tag.UnderlineHandler
import java.util.Locale

fun setMarkdownText(textView: TextView, message: String) {
    // With no context there is no Markwon, so nothing is rendered, but the text direction below is
    // still set.
    val markwon = textView.context?.let {
        Markwon.builder(it)
            .usePlugin(
                HtmlPlugin.create {}
                    .addHandler(ImageHandler.create())
                    .addHandler(com.dalnotix.android.utils.ExternalLinkRule())
                    .addHandler(BlockquoteHandler())
                    .addHandler(SubScriptHandler())
                    .addHandler(SuperScriptHandler())
                    .addHandler(StrongEmphasisHandler())
                    .addHandler(StrikeHandler())
                    .addHandler(UnderlineHandler())
                    .addHandler(ListHandler())
                    .addHandler(EmphasisHandler())
                    .addHandler(HeadingHandler())
            ).build()
    }

    // The direction follows the device locale, not the message text, so an English message on an
    // RTL device is laid out right to left.
    val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())

    if (direction == View.LAYOUT_DIRECTION_RTL) {
        textView.textDirection = View.TEXT_DIRECTION_RTL
    } else {
        textView.textDirection = View.TEXT_DIRECTION_LTR
    }

    markwon?.setMarkdown(textView, message.trim())
}

fun setSimpleText(textView: TextView, message: String) {
    val markwon = textView.context?.let {
        Markwon.builder(it)
            .usePlugin(HtmlPlugin.create()).build()
    }

    val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())

    if (direction == View.LAYOUT_DIRECTION_RTL) {
        textView.textDirection = View.TEXT_DIRECTION_RTL
    } else {
        textView.textDirection = View.TEXT_DIRECTION_LTR
    }

    markwon?.setMarkdown(textView, message.trim())
}

fun Uri.replaceFullHeightQuery(newValue: String = "false"): String {
    val queryNames: Set<String> = when {
        // Opaque URIs such as mailto: have no parsed query, and asking for their parameter names
        // would throw.
        isOpaque -> emptySet()
        else -> queryParameterNames
    }
    val parameter = LiveViewParameter.FULL_HEIGHT_FRAME.parameterName
    return when {
        // Only https URIs that already carry the parameter are rebuilt; everything else is
        // returned unchanged as a string.
        scheme == "https" &&
            queryNames.contains(parameter) ->
            buildUpon().clearQuery().let { builder ->
                var replacedQuery = false
                for (queryName in queryNames) {
                    // Parameters are re-added in their original order, but getQueryParameter
                    // returns only the first value, so repeated names collapse to one value each.
                    builder.appendQueryParameter(
                        queryName, if (queryName == parameter) newValue else getQueryParameter(queryName)
                    )
                    if (queryName == parameter) {
                        replacedQuery = true
                    }
                }

                if (!replacedQuery) {
                    builder.appendQueryParameter(parameter, newValue)
                }
                builder.build().toString()
            }
        else -> this.toString()
    }
}
