/*
 * Returns a Bitmap from a DiskLruCache entry; on a miss or a read error it loads the image from
 * the wrapped source and stores it as a PNG under the same key. The key is built lazily from the
 * prefix, the image id and the target size, then hashed once and reused for both the lookup and
 * the write. Abort is checked between the read steps, and null is returned as soon as it is set.
 */
package app.image2;

import android.graphics.Bitmap;
import android.util.Log;

import com.dalnotix.android.utils.BitmapUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.commons.Download;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Returns a Bitmap from the disk cache, loading it from the source and caching it when no entry exists.
 */
public class DiskCacheLoader extends ImageDecorator {
    private static final String TAG = "d";
    private final String prefix;
    private final int targetWidth;
    private final int targetHeight;
    private final DiskLruCache diskCache;
    /**
     * Both keys are computed on first use and cached for later calls.
     */
    private String baseKey;
    private String hashedKey;

    public DiskCacheLoader(ImageRequest source, String prefix, DiskLruCache diskCache) {
        super(source);
        // Zero sizes leave the size suffix out of the key.
        this.targetWidth = 0;
        this.targetHeight = 0;
        this.prefix = prefix;
        this.diskCache = diskCache;
    }

    public DiskCacheLoader(ImageRequest source, String prefix, int targetWidth,
                           int targetHeight, DiskLruCache diskCache) {
        super(source);
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.prefix = prefix;
        this.diskCache = diskCache;
    }

    private String getHashedKey() {
        if (this.hashedKey == null) {
            this.hashedKey = Download.hashKey(getBaseKey());
        }
        return this.hashedKey;
    }

    private String getBaseKey() {
        if (this.baseKey == null) {
            StringBuilder sb = new StringBuilder();
            // Example: prefix "thumb", id "abc" and 64 by 64 give "thumb_abc_64x64"; a null or
            // empty prefix, and any size not above zero such as -1, are left out.
            if (this.prefix != null && !this.prefix.isEmpty()) {
                sb.append(this.prefix).append('_');
            }
            sb.append(getImageId());

            if (this.targetWidth > 0 && this.targetHeight > 0) {
                sb.append('_').append(this.targetWidth).append('x').append(this.targetHeight);
            }
            this.baseKey = sb.toString();
        }
        return this.baseKey;
    }

    @Override
    public Bitmap loadBitmap() throws IOException {

        if (aborted()) {
            return null;
        }

        try {
            // check if a cached entry exists for our key
            DiskLruCache.Snapshot snapshot = this.diskCache.get(getHashedKey());

            if (aborted()) {
                return null;
            }

            // a cached entry exists
            if (snapshot != null) {
                // read the bitmap from disk
                InputStream istream = snapshot.getInputStream(0);

                if (aborted()) {
                    return null;
                }

                Bitmap b = BitmapUtils.decodeStream(istream);

                istream.close();

                if (aborted()) {
                    return null;
                }

                return b;
            }
        } catch (IOException ex) {
            LogUtils.logError(TAG, "Error reading from DiskCache! Returning super()");
        }

        // load the bitmap from source
        Bitmap bitmap = super.loadBitmap();
        if (bitmap == null) {
            return null;
        }

        // insert the snapshot to disk
        try {

            DiskLruCache.Editor e = this.diskCache.edit(getHashedKey());

            // DiskLruCache returns null when another edit of the same entry is in progress; the
            // Bitmap is then returned without being cached.
            if (e == null) {
                Log.w(TAG, "Could not retrieve editor to insert Bitmap into disk cache!");
                return bitmap;
            }

            // write out bytes (image texture)
            OutputStream ostream = e.newOutputStream(0);
            // Android ignores the quality value for PNG, which is lossless.
            final boolean success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.close();
            // Commit publishes the entry; abort discards the partly written value so that no
            // broken entry stays in the cache.
            if (success) {
                e.commit();
            } else {
                e.abort();
            }
        } catch (IOException ioex) {
            LogUtils.logVerbose(TAG, " [" + getImageId() + "] failure writing DiskLruCache entry.");
        }

        return bitmap;
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("<-").append(TAG);
        // Shows the readable base key rather than the hashed one.
        sb.append(":key[").append(getBaseKey()).append("]");
        return sb.toString();
    }

}
