/*
 * Loads an image from an android.resource URI by resolving the owning package's Resources and
 * reading the resource's file path to choose a MIME type. XML resources are loaded as drawables,
 * and vector ones are rasterized to a bitmap using the requested size, scale and precision. Other
 * resources are opened as raw streams tagged with a ResourceKey that includes their density. The
 * nested Factory builds a fetcher only for URIs with the android.resource scheme.
 */
package image.resource

import android.content.ContentResolver
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.util.TypedValue
import android.webkit.MimeTypeMap
import image.core.RequestExtras
import image.request.Options
import image.source.DataSource
import image.source.ImageSources
import image.source.ResourceKey
import image.util.ImageUtils
import image.util.ResourceDrawables
import image.util.VectorRasterizer
import okio.buffer
import okio.source

internal class AndroidResourceFetcher(
    private val uri: Uri,
    private val options: Options,
) : Fetcher {

    override suspend fun fetch(): DownloadThread {
        // Extract the package name and id.
        val packageName = uri.authority
            ?.ifBlank { null }
            ?: throwInvalidUri(uri)
        val id = uri.pathSegments.firstOrNull()?.toIntOrNull()
            ?: throwInvalidUri(uri)

        val context = options.context
        val resources = when (packageName) {
            // For a foreign package, getResourcesForApplication throws NameNotFoundException if
            // that package is not installed.
            context.packageName -> context.resources
            else -> context.packageManager.getResourcesForApplication(packageName)
        }

        // Determine the MIME type.
        val typedValue = TypedValue().apply { resources.getValue(id, this, true) }
        // The resolved value's string is cut from its first slash onward, so res/drawable/icon.xml
        // becomes /drawable/icon.xml before the MIME lookup.
        val path = typedValue.string.subSequence(
            startIndex = typedValue.string.indexOf('/'),
            endIndex = typedValue.string.length
        ).toString()
        val mediaType = ImageUtils.getMimeType(MimeTypeMap.getSingleton(), path)

        // Return the image.
        return if (mediaType == "text/xml") {
            // Load the drawable.
            var drawable = when (packageName) {
                context.packageName -> ResourceDrawables.getDrawable(context, id)
                else -> ResourceDrawables.getDrawable(context, resources, id)
            }

            // Rasterize the drawable if it's vector.
            val isVector = ImageUtils.isVectorDrawable(drawable)
            if (isVector) {
                val bitmap = VectorRasterizer.rasterize(
                    vector = drawable,
                    width = options.width,
                    height = options.height,
                    scale = options.scale,
                    precision = options.precision,
                )
                // The bitmap is wrapped with the app's own resources, even when the drawable came
                // from another package.
                drawable = BitmapDrawable(context.resources, bitmap)
            }

            // isSampled is true only for rasterized vectors. Non-vector XML drawables report
            // false.
            DrawableResult(
                drawable = drawable,
                isSampled = isVector,
                dataSource = DataSource.DISK,
            )
        } else {
            // The raw resource fills its own TypedValue, which supplies the density.
            val rawValue = TypedValue()
            // The opened stream is not closed here. It is handed to the ImageSource carried in the
            // result.
            val source = resources.openRawResource(id, rawValue).source().buffer()
            val density = rawValue.density
            EncodedImageResult(
                source = ImageSources.create(source, context, ResourceKey(packageName, id, density)),
                mimeType = mediaType,
                dataSource = DataSource.DISK
            )
        }
    }

    class Factory : Fetcher.Factory {

        override fun create(
            data: Any,
            options: Options,
            extras: RequestExtras
        ): Fetcher? {
            // data must be a Uri, because any other type fails the cast instead of returning null.
            return createFetcher(data as Uri, options, extras)
        }

        fun createFetcher(uri: Uri, options: Options, extras: RequestExtras): Fetcher? {
            if (!isAndroidResource(uri)) return null
            return AndroidResourceFetcher(uri, options)
        }

        private fun isAndroidResource(uri: Uri) = uri.scheme == ContentResolver.SCHEME_ANDROID_RESOURCE
    }

    companion object {
        private fun throwInvalidUri(uri: Uri): Nothing {
            throw IllegalStateException("Invalid android.resource URI: $uri")
        }
    }
}
