package app.image2;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.dalnotix.android.utils.BitmapUtils;

import java.io.IOException;

/**
 * Returns a bitmap from source and applies a target size and target scale factor.. e.g. usually, density.
 */
public class ScaleLoader extends ImageDecorator {
    private static final String TAG = "j";
    int targetSize;
    DisplayMetrics metrics;

    /**
     * targetSize and metrics are passed unchanged to roundCorners.
     */
    public ScaleLoader(ImageRequest source, int targetSize, DisplayMetrics metrics) {
        super(source);
        this.targetSize = targetSize;
        this.metrics = metrics;
    }

    @Override
    public Bitmap loadBitmap() throws IOException {

        // Abort is checked before and after the source load; either check returns null.
        if (aborted()) {
            return null;
        }

        // get the bitmap created by super
        Bitmap bitmap = super.loadBitmap();

        // scale the Bitmap
        if (bitmap == null || aborted()) {
            return null;
        }

        // TODO: we aren't copying the texture if aborted... leaking this Bitmap.
        Bitmap scaledTransformed = BitmapUtils.copyBitmap(BitmapUtils.roundCorners(bitmap, this.targetSize, this.metrics));

        // return the full sized scaled texture
        return scaledTransformed;
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append("<-").append(TAG);
        return sb.toString();
    }

}
