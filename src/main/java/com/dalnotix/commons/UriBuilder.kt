package com.dalnotix.commons

import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException

/**
 * URI building helper methods.
 */
object UriBuilder {

    /**
     * @param uri the URI to append the path to
     * @param pathToAppend the path to append to the URI
     * @return an appended URI path
     */
    private fun appendPath(uri: URI, pathToAppend: String?): String? {
        // Place a slash between the existing path element and the next
        // path element which is being appended.
        // This uses "get raw path" (see the docs for URI) in order to
        // retrieve a String which represents the path in an escaped
        // (encoded) form. This ensures that we don't need to escape this
        // path.

        var path: String? = uri.rawPath

        // A null or empty addition returns the raw path unchanged, which may itself be null or
        // empty.
        if (pathToAppend == null || pathToAppend.length == 0) {
            return path
        }

        if (path == null || path.length == 0) {
            // With no existing path a leading slash is forced so the segment is not glued to the
            // authority, e.g. "a/b" becomes "/a/b".
            path = if (pathToAppend.length > 0 && pathToAppend[0] != '/') "/$pathToAppend" else pathToAppend
            return path
        }

        // One trailing slash here and one leading slash below are dropped so exactly one joins
        // them, e.g. "/api/" + "/v1" gives "/api/v1". Only a single slash is removed on each side.
        val existingLastSlash = path.length > 0 && path[path.length - 1] == '/'
        if (existingLastSlash) {
            path = path.substring(0, path.length - 1)
        }

        var segment: String = pathToAppend
        if (segment.length > 0 && segment[0] == '/') {
            segment = segment.substring(1)
        }

        path += "/$segment"

        return path
    }

    /**
     * @param uri existing URI
     * @param params optional query parameters to apply to URI
     * @return a query string
     */
    @Throws(UnsupportedEncodingException::class)
    private fun buildQuery(uri: URI, params: QueryParams?): StringBuilder {
        // If the URI contains query parameters, append them with '&'.
        // This is the same pattern followed when adding the params.

        val query = StringBuilder()

        // Tracks whether an existing query was copied, so '&' only ever separates it from the new
        // params.
        var queryParamsAdded = false

        val currentQuery: String? = uri.rawQuery
        if (currentQuery != null && currentQuery.length > 0) {
            query.append(currentQuery)
            queryParamsAdded = true
        }

        // Add all params as a query string to the URI
        val queryToAppend = params?.toQueryString()
        // Null means there are no params, which avoids a dangling '&'.
        if (queryToAppend != null) {
            if (queryParamsAdded) {
                query.append("&")
            }
            query.append(queryToAppend)
        }

        return query
    }

    /**
     * Adds a path and optional query parameters to a URI.
     * @param uri the URI to append the path to
     * @param pathToAppend the path to append to the URI
     * @param query optional query parameters to apply to URI
     * @return an appended and parameterized URI
     */
    @JvmStatic
    @Throws(UnsupportedEncodingException::class, URISyntaxException::class)
    public fun buildUrl(uri: URI, pathToAppend: String?, query: QueryParams?): URI {

        val path = appendPath(uri, pathToAppend)

        val queryString = buildQuery(uri, query)

        val urlBuilder = StringBuilder()

        // Append the rebuilt URI scheme (scheme), authority (user info @ host port),
        // and base path portion
        val schemeAuthority = URI(uri.scheme,
                uri.userInfo,
                uri.host,
                uri.port,
                null,
                null,
                null)
        urlBuilder.append(schemeAuthority.toString())
        if (path != null) {
            urlBuilder.append(path)
        }
        if (queryString.length > 0) {
            urlBuilder.append("?")
            urlBuilder.append(queryString)
        }

        // Add fragment if necessary
        val rawFragment: String? = uri.rawFragment
        // A present but empty fragment still keeps its '#'.
        if (rawFragment != null) {
            urlBuilder.append("#")
            urlBuilder.append(rawFragment)
        }

        // Create the new URI
        return URI(urlBuilder.toString())
    }
}
