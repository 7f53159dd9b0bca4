/*
 * Collects key/value pairs in insertion order and joins them into a UTF-8 form-encoded query
 * string, so add("b", "x y") yields b=x+y; calls to add can be chained.
 */
package com.dalnotix.commons

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * Query parameters, encoded into a query string.
 */
class QueryParams {
    /**
     * Duplicate keys are kept, so each pair is emitted once for each time it was added.
     */
    private var params: MutableList<Param> = ArrayList()

    fun add(key: String, value: String): QueryParams {
        params.add(Param(key, value))
        return this
    }

    /**
     * @return query string representative of key value pairs
     */
    @Throws(UnsupportedEncodingException::class)
    fun toQueryString(): String? {

        // With no pairs the result is null, not an empty string.
        if (params.isEmpty()) {
            return null
        }

        val stringBuilder = StringBuilder()

        var first = true
        for (param in params) {
            // The first flag puts '&' only between pairs, never before the first one.
            if (!first) {
                stringBuilder.append("&")
            }
            stringBuilder.append(URLEncoder.encode(param.key, "UTF-8"))
            stringBuilder.append("=")
            stringBuilder.append(URLEncoder.encode(param.value, "UTF-8"))
            first = false
        }

        return stringBuilder.toString()
    }

    private class Param(val key: String, val value: String)
}
