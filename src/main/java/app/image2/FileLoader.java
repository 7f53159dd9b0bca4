/*
 * Decodes the image from the thumbnail file path that the ContentBundle gives for the image id.
 * The chain's root is a new ImageId, whose call returns null, so the fallback after a failed
 * decode yields null; a missing file instead throws FileNotFoundException out of loadBitmap.
 */
package app.image2;

import android.graphics.Bitmap;

import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.utils.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Returns a Bitmap for an s9 thumbnail image by loading it from disk.
 */
public class FileLoader extends ImageDecorator {
    private static final String TAG = "c";
    ContentBundle cache;

    public FileLoader(String imageId, ContentBundle cache) {
        super(new ImageId(imageId));
        this.cache = cache;
    }

    @Override
    public Bitmap loadBitmap() throws IOException {

        File file = new File(cache.thumbnailFile(getImageId()).getPath());
        InputStream is = new FileInputStream(file);
        Bitmap bitmap = BitmapUtils.decodeStreamWithLength(is, (int) file.length());
        is.close();

        // Abort is only checked after the decode, and a set flag discards the decoded result.
        if (this.aborted()) {
            return null;
        }

        if (bitmap != null) {
            return bitmap;
        }

        return super.loadBitmap();
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }


    @Override
    public String toString() {
        return super.toString() + "<-" + TAG;
    }

}
