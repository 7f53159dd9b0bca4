/*
 * Builds a key string for a Uri. Android resource URIs get a suffix computed by i_2.k from the
 * resources configuration, while other URIs use their plain string form.
 */
package app.image

import android.content.ContentResolver
import android.net.Uri
import app.image.b_2
import p7.k_2
import t7.i_2

class UriKeyer : b_2<Uri> {
    override fun a(data: Uri, options: k_2): String =
        if (data.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE) {
            data.toString() + '-' + i_2.k(options.g().resources.configuration)
        } else {
            data.toString()
        }
}
