/*
 * Loads a Bitmap from the wrapped source and returns it blurred. When the longer side exceeds 256
 * pixels, loadBitmap center crops the image down to 256 on that side, runs the stack blur in blur
 * on the small copy, and center crops the result back to the original size. Each intermediate
 * Bitmap is recycled once the next step has produced its output.
 */
package app.image2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.dalnotix.android.utils.BitmapUtils;

import java.io.IOException;

/**
 * Passes the image from the source loader through a blur algorithm.
 */
public class BlurLoader extends ImageDecorator {

    int blurRadius;
    Context context;

    public BlurLoader(ImageRequest source, int radius, Context context) {
        super(source);
        blurRadius = radius;
        this.context = context;
    }

    /**
     * Blurs a Bitmap with a stack blur, keeping rolling sums over a window of 2 * radius + 1 pixels, first along the
     * rows and then along the columns. An immutable input is recycled and a new mutable Bitmap is returned.
     *
     * @param sentBitmap the Bitmap to blur
     * @param radius the blur radius; below 1 the Bitmap is returned unchanged
     * @return the blurred Bitmap
     */
    private Bitmap blur(Bitmap sentBitmap, int radius) {
        if (radius < 1) {
            return (sentBitmap);
        }

        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();

        Bitmap bitmap;
        // getPixels below still reads from sentBitmap, so an immutable input only needs a blank
        // ARGB_8888 target of the same size to receive the result.
        if (!sentBitmap.isMutable()) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = sentBitmap;
        }

        int[] pix = new int[w * h];
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);

        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;

        // Per channel output of the row pass, stored as bytes; later reads mask with 0xFF because
        // Java bytes are signed and values above 127 would turn negative.
        byte[] r = new byte[wh];
        byte[] g = new byte[wh];
        byte[] b = new byte[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi = 0, yw = 0;

        // Sized for the longer side so that it can cache the clamped index of the entering pixel
        // for both the row pass (by x) and the column pass (by y).
        int[] vmin = new int[Math.max(w, h)];

        // divsum ends up as (radius + 1) squared, the sum of the triangle weights: for radius 2
        // the weights 1,2,3,2,1 sum to 9, so dv[i] = i / 9 turns a weighted sum into its average,
        // and the largest sum 255 * 9 stays inside the table.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        byte[] dv = new byte[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (byte) (i / divsum);
        }

        // Circular buffer of the div pixels currently in the window, one RGB triple each;
        // stackpointer marks the center entry.
        char[][] stack = new char[div][3];
        int stackpointer;
        int stackstart;
        char[] sir;
        int rbs;
        int r1 = radius + 1;
        int rout;
        int gout;
        int bout;
        int rin;
        int gin;
        int bin;

        for (y = 0; y < h; y++) {
            // rout sums the left half of the window including the center and rin sums the right
            // half, which lets rsum move one pixel without re-adding every weight.
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;

            for (i = -radius; i <= radius; i++) {
                // The index is clamped to 0 and wm, so the edge pixel is repeated to fill the part
                // of the window that lies outside the row.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (char) ((p & 0xff0000) >> 16);
                sir[1] = (char) ((p & 0x00ff00) >> 8);
                sir[2] = (char) ((p & 0x0000ff));
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // Moving the window lowers every left-side weight by one (subtract rout) and, once
                // the new pixel is in, raises every right-side weight by one (add rin).
                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                // Adding div keeps the index non-negative; this slot holds the leftmost, outgoing
                // pixel and is reused for the incoming one.
                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];

                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (char) ((p & 0xff0000) >> 16);
                sir[1] = (char) ((p & 0x00ff00) >> 8);
                sir[2] = (char) ((p & 0x0000ff));

                rin += sir[0];
                gin += sir[1];
                bin += sir[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer % div];

                rout += sir[0];
                gout += sir[1];
                bout += sir[2];

                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rin = gin = bin = rout = gout = bout = rsum = gsum = bsum = 0;
            // The window starts radius rows above the top; Math.max clamps those rows to row 0,
            // and the i < hm check stops yp from running past the last row.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = (char) (r[yi] & 0xFF);
                sir[1] = (char) (g[yi] & 0xFF);
                sir[2] = (char) (b[yi] & 0xFF);

                rbs = r1 - Math.abs(i);

                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;

                if (i > 0) {
                    rin += sir[0];
                    gin += sir[1];
                    bin += sir[2];
                } else {
                    rout += sir[0];
                    gout += sir[1];
                    bout += sir[2];
                }

                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;

            for (y = 0; y < h; y++) {
                // The row pass dropped alpha, so every output pixel is written fully opaque.
                final int alpha = 0xFF << 24;
                pix[yi] = alpha | ((dv[rsum] & 0xFF) << 16) | ((dv[gsum] & 0xFF) << 8) | (dv[bsum] & 0xFF);

                rsum -= rout;
                gsum -= gout;
                bsum -= bout;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                rout -= sir[0];
                gout -= sir[1];
                bout -= sir[2];

                if (x == 0) {
                    // Stored already multiplied by w, so it is a row offset that is added to the
                    // column index x.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = (char) (r[p] & 0xFF);
                sir[1] = (char) (g[p] & 0xFF);
                sir[2] = (char) (b[p] & 0xFF);

                rin += sir[0];
                gin += sir[1];
                bin += sir[2];

                rsum += rin;
                gsum += gin;
                bsum += bin;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                rout += sir[0];
                gout += sir[1];
                bout += sir[2];

                rin -= sir[0];
                gin -= sir[1];
                bin -= sir[2];

                yi += w;
            }
        }

        // Only when a new Bitmap was created; a mutable input is written in place and returned.
        if (sentBitmap != bitmap) {
            sentBitmap.recycle();
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return (bitmap);
    }

    @Override
    public void abort() {
        super.abort();
    }

    @Override
    public boolean aborted() {
        return super.aborted();
    }

    @Override
    public Bitmap loadBitmap() throws IOException {
        Bitmap blurred;
        Bitmap cropped;

        Bitmap source = super.loadBitmap();
        if (source == null) {
            return null;
        }

        int sourceW = source.getWidth();
        int sourceH = source.getHeight();

        // scale the longer side down to 256 pixels, keeping the aspect ratio
        int targetW = 0;
        int targetH = 0;
        // Example: a 1024x512 source gives targetH = 512 * (256 / 1024) = 128, so the blur runs on
        // 256x128. targetW stays 0 when the longer side is at most 256 or the sides are equal, and
        // the source is then blurred at full size.
        if (sourceW > sourceH) {
            if (sourceW > 256) {
                float targetHAdjusted = (sourceH * (256.0F / sourceW));
                targetH = (int) targetHAdjusted;
                targetW = 256;
            }
        } else if (sourceH > sourceW) {
            if (sourceH > 256) {
                float targetWAdjusted = (sourceW * (256.0F / sourceH));
                targetW = (int) targetWAdjusted;
                targetH = 256;
            }
        }

        // blur the smaller image when the source is larger than 256 pixels
        if (targetW != 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            cropped = BitmapUtils.centerCrop(source, targetW, targetH, metrics);

            source.recycle();

            blurred = blur(cropped, blurRadius);

            // scale back up to the original size
            source = BitmapUtils.centerCrop(blurred, sourceW, sourceH, metrics);

            blurred.recycle();

        } else {
            source = blur(source, blurRadius);
        }

        blurred = source;
        blurred = BitmapUtils.copyBitmap(blurred);

        return blurred;
    }

    @Override
    public Object call() throws IOException {
        return loadBitmap();
    }

}
