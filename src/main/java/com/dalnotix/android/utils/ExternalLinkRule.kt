package com.dalnotix.android.utils

import android.net.Uri
import android.text.TextUtils
import io.noties.markwon.MarkwonConfiguration
import io.noties.markwon.RenderProps
import io.noties.markwon.core.CoreProps
import io.noties.markwon.html.HtmlTag
import io.noties.markwon.html.tag.SimpleTagHandler
import org.commonmark.node.Link

/**
 * Tag handler for `a` tags whose href is an absolute link.
 */

class ExternalLinkRule : SimpleTagHandler() {

    override fun supportedTags(): Collection<String> = setOf("a")

    override fun getSpans(
        configuration: MarkwonConfiguration,
        renderProps: RenderProps,
        tag: HtmlTag
    ): Any? {
        val attributes = tag.attributes()
        val href = attributes["href"] as String?
        return if (TextUtils.isEmpty(href) || Uri.parse(href).isRelative) {
            null // missing or relative link
        } else {
            // Without a Link entry in the configuration, the result is null.
            configuration.spansFactory().get(Link::class.java)?.let { hr ->
                CoreProps.LINK_DESTINATION.set(renderProps, href)
                hr.getSpans(configuration, renderProps)
            } ?: run {
                null
            }
        }
    }
}
