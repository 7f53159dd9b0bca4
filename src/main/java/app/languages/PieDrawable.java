/*
 * Draws a circular progress indicator. draw fits a square into the bounds, outlines it as a circle
 * and fills a wedge in proportion to the current level. Level changes and each setter call
 * invalidateSelf so the host redraws.
 */
package app.languages;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Download progress pie of the table of contents rows: a circle outline with a filled wedge whose
 * size is the drawable's level (0 to 10000 is empty to full). The colour comes from the view's
 * colour filter.
 */
public class PieDrawable extends Drawable {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wedgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieDrawable() {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xff000000);
        wedgePaint.setStyle(Paint.Style.FILL);
        wedgePaint.setColor(0xff000000);
    }

    /** Sets the outline width in dp. */
    public void setStrokeWidth(float widthDp, DisplayMetrics metrics) {
        outlinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, metrics));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The outline is stroked centred on the oval's edge, so insetting by half the stroke width
        // keeps it inside the bounds.
        float inset = outlinePaint.getStrokeWidth() / 2f;
        float size = Math.min(bounds.width(), bounds.height());
        // Centres the largest square that fits: bounds 100 wide by 60 high give size 60 and shift
        // left by 20.
        float left = bounds.left + (bounds.width() - size) / 2f;
        float top = bounds.top + (bounds.height() - size) / 2f;
        oval.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(oval, outlinePaint);
        // The sweep starts at -90 degrees (twelve o'clock) and runs clockwise. Level 2500 gives
        // 360*2500/10000 = 90 degrees, a quarter wedge ending at three o'clock. useCenter true
        // closes the wedge through the centre.
        canvas.drawArc(oval, -90f, 360f * getLevel() / 10000f, true, wedgePaint);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        // Returning true tells Drawable that the appearance changed.
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
        outlinePaint.setAlpha(alpha);
        wedgePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        outlinePaint.setColorFilter(colorFilter);
        wedgePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
