package app.image2;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.dalnotix.android.utils.BitmapUtils;

import java.io.IOException;

/**
 * Returns a Bitmap from source center cropped to the given width and height. A width or height of -1
 * (KEEP_ASPECT_RATIO) is computed from the other so that the aspect ratio of the source is kept. Both may not be -1.
 */
public class ResizeLoader extends ImageDecorator {
    private static final String TAG = "i";
    int width;
    int height;
    DisplayMetrics metrics;

    public ResizeLoader(ImageRequest source, int width, int height, DisplayMetrics metrics) {
        super(source);
        this.width = width;
        this.height = height;
        this.metrics = metrics;

        // -1 keeps the aspect ratio
        if (width == -1 && height == -1) {
            throw new RuntimeException("Invalid arguments given for resizing image. " +
                    "Given width=KEEP_ASPECT_RATIO and height=KEEP_ASPECT_RATIO.");
        }
    }

    @Override
    public Bitmap loadBitmap() throws IOException {

        // Abort is checked both before and after the source load, so a cancelled request returns
        // null.
        if (super.aborted()) {
            return null;
        }

        // TODO: This pipeline decorator will actually load a large texture into memory and dealloc it
        // right away once its scaled. This is bad: We should check if a scaled texture is in the LRUCache before
        // loading it from source (ex: SD instead of scaling HD).
        Bitmap bitmap = super.loadBitmap();

        if (super.aborted()) {
            return null;
        }

        // Return if the bitmap is null
        if (bitmap == null) {
            return null;
        }

        if (super.aborted()) {
            return null;
        }

        int w = this.width;
        int h = this.height;

        // find the missing width or height
        if (h == -1) {
            float ratio = (float) w / (float) bitmap.getWidth();
            h = (int) (bitmap.getHeight() * ratio);
        } else if (w == -1) {
            float ratio = (float) h / (float) bitmap.getHeight();
            w = (int) (bitmap.getWidth() * ratio);
        }

        // TODO: USING THE TRANSFORM CENTER CROP AND NOT THE PROPER RESIZE
        Bitmap croppedScaled = BitmapUtils.centerCrop(bitmap, w, h, this.metrics);
        // The caller receives the copyBitmap result.
        Bitmap scaledFullSize = BitmapUtils.copyBitmap(croppedScaled);

        return scaledFullSize;
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("<-").append(TAG);
        // A -1 side is printed as -1.
        sb.append("_").append(width).append("x").append(height);
        return sb.toString();
    }

}
