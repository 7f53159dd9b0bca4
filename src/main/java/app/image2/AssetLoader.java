package app.image2;

import android.graphics.Bitmap;

import com.dalnotix.android.utils.BitmapUtils;
import com.dalnotix.android.utils.FileCache;
import com.dalnotix.android.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves the image from the user asset store. On a miss it loads the image from the source and
 * stores it as a PNG while holding the entry's write lock.
 */
public class AssetLoader extends ImageDecorator {
    private static final String TAG = "g";
    private FileCache assetStore;

    public AssetLoader(ImageRequest source, FileCache assetStore) {
        super(source);
        this.assetStore = assetStore;
    }

    @Override
    public Bitmap loadBitmap() throws IOException {
        // First try to load the image from user assets
        FileCache.CacheEntry entry = this.assetStore.getEntry(getImageId());

        // if cancelled, don't load the image from user assets
        if (super.aborted()) {
            return null;
        }

        // Only continue with loading the asset if we are reading from an existing file (the file exists).
        File readFile = this.assetStore.lockForReading(entry);
        FileInputStream is = null;
        try {
            // A missing file skips straight to loading from the source.
            if (readFile.exists()) {
                // cancel if requested
                if (super.aborted()) {
                    return null;
                }

                try {
                    // decode the asset from the file
                    is = new FileInputStream(readFile);

                    Bitmap localBitmap = BitmapUtils.decodeStreamWithLength(is, (int) readFile.length());
                    // The finally block closes the stream again; a second close on a
                    // FileInputStream has no effect.
                    is.close();

                    if (super.aborted()) {
                        return null;
                    }

                    // A null decode falls through, and the file is then rewritten from the source.
                    if (localBitmap != null) {
                        return localBitmap;
                    }
                } catch (FileNotFoundException e) {
                    // Treated as a miss rather than an error.
                    LogUtils.logVerbose(TAG, " [" + getImageId() + "] not located in user assets.");
                }
            }
        } finally {
            if (is != null) {
                is.close();
            }
            this.assetStore.unlockRead(entry);
        }

        // The file is not present, so load the bitmap from the source and write it to where the file
        // should be located while holding the write lock.
        File writeFile = this.assetStore.lockForWriting(entry);
        try {
            if (this.aborted()) {
                return null;
            }

            // The source is loaded while the write lock is held.
            Bitmap bitmap = super.loadBitmap();
            if (bitmap != null) {
                // write out bitmap to assets.
                try {
                    // write and flush into file
                    writeFile.createNewFile();
                    FileOutputStream fileOutputStream = new FileOutputStream(writeFile);
                    boolean success;
                    try {
                        success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    } finally {
                        fileOutputStream.close();
                    }
                    // A failed compress deletes the file, so a later read won't decode a partial
                    // PNG.
                    if (!success) {
                        // if it failed we delete it
                        writeFile.delete();
                    }

                    if (!success) {
                        LogUtils.logVerbose(TAG, " [" + getImageId() + "] failed to rename temp file.");
                        writeFile.delete();
                    }
                } catch (IOException e) {
                    LogUtils.logVerbose(TAG, " [" + getImageId() + "] failed to write asset to file.");

                    // On an I/O error the file is deleted, but the Bitmap is still returned.
                    writeFile.delete();
                }
            }
            return bitmap;
        } finally {
            this.assetStore.unlockWrite(entry);
        }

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
