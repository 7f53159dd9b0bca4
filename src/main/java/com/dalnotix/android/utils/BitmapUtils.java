/*
 * Decodes, copies, rounds and crops bitmaps for display, and caches them by byte size. Every
 * decode here passes the shared decodeOptions, so changing that object changes them all.
 * decodeStream delegates to decodeStreamWithLength, which buffers the whole stream before a single
 * decode.
 */
package com.dalnotix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper functions for preparing image bitmaps to be displayed
 */
public abstract class BitmapUtils {

	public static final BitmapFactory.Options decodeOptions;
	private static int defaultBufferSize = 32 * 1024;

	static {
		decodeOptions = new BitmapFactory.Options();
		decodeOptions.inPurgeable = true;
	}


	public static Bitmap decodeStream(InputStream is) throws IOException {
		return decodeStreamWithLength(is, -1);
	}

	// reads the whole stream into a growing buffer, then decodes it
	public static Bitmap decodeStreamWithLength(InputStream is, int expectedBytes) throws IOException {
		// A known length gets one spare byte, so a stream of exactly that size fits without a
		// resize and the next read reports end of stream. A length of zero or below falls back to
		// 32 KiB.
		byte[] data = new byte[expectedBytes > 0 ? expectedBytes + 1 : defaultBufferSize];
		int offset = 0;
		int nRead;

		while ((nRead = is.read(data, offset, data.length - offset)) != -1) {
			offset += nRead;
			// A full buffer doubles before the next read, because a read with no room left returns
			// 0 rather than -1 and would loop forever. For example, 32768 bytes read grows the
			// buffer to 65536.
			if (offset >= data.length) {
				byte[] resized = new byte[offset * 2];
				System.arraycopy(data, 0, resized, 0, offset);
				data = resized;
			}
		}

		return BitmapFactory.decodeByteArray(data, 0, offset, decodeOptions);
	}

	public static Bitmap copyBitmap(Bitmap bitmap) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Copies through a lossless PNG round trip. If compression fails, the same instance comes
		// back rather than a copy.
		if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
			return bitmap;
		}

		byte[] array = os.toByteArray();
		return BitmapFactory.decodeByteArray(array, 0, os.size(), BitmapUtils.decodeOptions);
	}

	public static Bitmap roundCorners(Bitmap png, int pixels, DisplayMetrics displayMetrics) {
		Bitmap output = Bitmap.createBitmap(png.getWidth(),
			png.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// opaque color for the rounded mask
		final int transColorInt = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, png.getWidth(), png.getHeight());
		final RectF rectF = new RectF(rect);
		// The radius is in dp, so 8 at density 2.0 gives 16 px.
		final float roundPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
			pixels, displayMetrics);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(transColorInt);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps image pixels only where the opaque rounded mask was drawn, which cuts off
		// the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// reuse the rect, but now as the size of the bitmap
		canvas.drawBitmap(png, rect, rect, paint);

		return output;
	}


	public static Bitmap centerCrop(Bitmap src, int dstWidth, int dstHeight, DisplayMetrics dm) {
		final int w = src.getWidth(); // source image width
		final int h = src.getHeight(); // source image height
		final int left, top, right, bottom;
		final double scale;
		final double ratiow = (double)w / (double)dstWidth;
		final double ratioh = (double)h / (double)dstHeight;

		// clip the source image to be the same aspect ratio as the desired image
		if (ratiow <= ratioh) {
			// The axis with the smaller ratio keeps its full length and the other is cut to the
			// target aspect. For example, 500x1000 to 200x200 gives scale 0.4 and a 500x500 region
			// at top 250.
			scale = (double)1 / ratiow;
			right = w;
			bottom = (int)(dstHeight * ratiow);
			left = 0;
			top = (h - bottom) / 2;
		}
		else {
			scale = (double)1 / ratioh;
			right = (int)(dstWidth * ratioh);
			bottom = h;
			left = (w - right) / 2;
			top = 0;
		}

		final Matrix matrix = new Matrix();
		matrix.setScale((float)scale, (float)scale);

		// right and bottom act as the width and height of the region here.
		Bitmap scaledBitmap = Bitmap.createBitmap(src, left, top, right, bottom, matrix, true);
		scaledBitmap.setDensity(dm.densityDpi);

		return scaledBitmap;
	}


	/**
	 * LruCache that measures its Bitmap entries by their byte count.
	 */
	public static class BitmapLruCache extends LruCache<String, Bitmap> {
	
		public BitmapLruCache(int maxSize) {
			super(maxSize);
		}
		
		/**
		 * Byte counts make maxSize a byte budget; a 100x100 ARGB_8888 bitmap counts as 40000.
		 */
		protected int getBitmapSize(String key, Bitmap value) {
			return value.getByteCount();
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			return getBitmapSize(key, value);
		}
	}
}
