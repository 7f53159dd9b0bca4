package com.dalnotix.android.utils

import android.net.Uri
import android.text.TextUtils
import cf.g_2
import cf.r_2
import if_.f_2
import km.p_2
import df.b_2
import nf.h_2

/**
 * Tag handler for `a` tags whose href is an absolute link.
 */

class ExternalLinkRule : h_2() {

    override fun b(): Collection<String> = setOf("a")

    override fun d(
        configuration: g_2,
        renderProps: r_2,
        tag: f_2
    ): Any? {
        val attributes = tag.c()
        val href = attributes["href"] as String?
        return if (TextUtils.isEmpty(href) || Uri.parse(href).isRelative) {
            null // missing or relative link
        } else {
            // Without a p_2 entry in the configuration, the result is null.
            configuration.e().get(p_2::class.java)?.let { hr ->
                b_2.e.e(renderProps, href)
                hr.a(configuration, renderProps)
            } ?: run {
                null
            }
        }
    }
}
