package com.dalnotix.live

import zc.c_2

/**
 * The only field defaults to null, so Outline() has no path.
 */
data class Outline(
    @c_2("path")
    val path: String? = null
)
