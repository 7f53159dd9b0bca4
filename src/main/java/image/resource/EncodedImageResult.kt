/*
 * Holds an encoded image source with its MIME type and origin, and compares by value on those
 * three fields.
 */
package image.resource

import image.source.DataSource
import image.source.ImageSource

internal class EncodedImageResult(
    val source: ImageSource,
    val mimeType: String?,
    val dataSource: DataSource,
) : DownloadThread() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is EncodedImageResult &&
                source == other.source &&
                mimeType == other.mimeType &&
                dataSource == other.dataSource
    }

    /**
     * Combines the same three fields with the usual 31 multiplier, counting a null mimeType as 0,
     * so equal results hash alike.
     */
    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
