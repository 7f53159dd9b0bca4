/*
 * Builds a notebook link on a slug subdomain of the base URI's host, or returns an empty string
 * when the URI is null.
 */
package app.liveview

import android.net.Uri
import java.net.URI

fun buildNotebookUrl(uri: URI?, slug: String): String {
    val uri = uri?.let {
        Uri.Builder()
            .scheme(it.scheme)
            .authority("$slug.${it.authority}")
            .appendPath("read")
            .appendEncodedPath("notebook/")
            .build()
    }
    return uri?.toString() ?: ""
}
