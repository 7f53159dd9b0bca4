package com.dalnotix.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalnotix.android.axis.R;

import com.dalnotix.android.utils.LogUtils;

public class FullscreenImageView extends FrameLayout {

    // CONSTANTS
    private static final String TAG = LogUtils.class.getSimpleName();

    // CHILD VIEWS
    ImageView imageView;
    private View overlayView;

    // LISTENERS
    ScaleGestureDetector scaleDetector;
    GestureDetector flingDetector;
    GestureDetector doubleTapDetector;
    GestureDetector singleTapDetector;
    ValueAnimator animator;
    Delegate delegate;

    // STATE
    protected Rect systemInsets;
    RectF fittedRect;
    RectF defaultRect;
    RectF doubleTapRect;
    RectF currentRect = new RectF();
    RectF targetRect;
    float defaultScale;
    float currentScale = 1f;
    boolean doubleTapZoom;

    /* Image center at the start of a single-finger drag; drag deltas are accumulated onto it.
     * Reset once a new gesture begins. */
    float startCenterX;
    float startCenterY;

    // Cache the original bitmap so that we can swap in a scaled-down version for drawing.
    private Bitmap originalBitmap;
    /** Whether the image is currently displaying a scaled down version of our original image. We display
     * an original"sized" bitmap when zoomed in and a scaled-down bitmap at rest. */
    private boolean showingScaled;
    /** whether we actually have a scaled bitmap */
    private boolean hasScaledBitmap;
    private Bitmap scaledBitmap;

    /** Touch tracking. */
    float lastTouchX, lastTouchY;
    float totalDragX, totalDragY;
    int imageWidth;
    int imageHeight;
    // Last focus point of a scale gesture; -1 when none is being tracked.
    int lastFocusX = -1, lastFocusY = -1;

    // INITIALIZATION
    public FullscreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        systemInsets = new Rect();

        // Create our gesture detectors
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector detector) {
                FullscreenImageView view = FullscreenImageView.this;
                // The detector reports the factor since the previous scale event, so it multiplies
                // the current scale. For example, 1.5 × 1.1 = 1.65.
                applyZoom(
                    view, view.currentScale * detector.getScaleFactor(), (int) detector.getFocusX(),
                    (int) detector.getFocusY()
                );

                return true;    // indicates that a scale event has been consumed
            }
        });
        flingDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onFling(
                MotionEvent e1, MotionEvent e2, float velocityX, float velocityY
            ) {
                Delegate delegate = FullscreenImageView.this.delegate;
                return delegate != null && delegate.onFling(e1, e2, velocityX, velocityY);
            }
        });
        singleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        singleTapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                Delegate delegate = FullscreenImageView.this.delegate;
                return delegate != null && delegate.onSingleTap(e);
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

        });
        doubleTapDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        doubleTapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override public boolean onSingleTapConfirmed(MotionEvent e) {
                // a single tap while zoomed restores the default view
                if (currentScale != defaultScale) {
                    animateTo(defaultRect, 300, true);
                    return true;
                }
                return false;
            }

            @Override public boolean onDoubleTap(MotionEvent e) {
                // Marks the gesture so that its ACTION_UP skips normalizeZoom(), which would
                // cancel this 300 ms animation by starting its own.
                doubleTapZoom = true;
                // if the figure is not in fit mode
                if (currentScale != defaultScale) {
                    animateTo(defaultRect, 300, true);
                }
                else {  // go to 200%
                    animateTo(doubleTapRect, 300, true);
                }
                return true;
            }

            @Override public boolean onDoubleTapEvent(MotionEvent e) {
                return false;
            }

        });

        // Attach our inflated subviews
        imageView = (ImageView) findViewById(R.id.imagefigure_image);

        // A white view placed behind the image; onLayout() sizes it to the displayed image.
        overlayView = new View(getContext());
        overlayView.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Inserting at the image view's index draws the white view before the image, so it sits
        // behind it.
        addView(overlayView, indexOfChild(imageView));
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        RectF overlayFrame = new RectF(currentRect);
        overlayFrame.offset(imageView.getLeft(), imageView.getTop());
        // Insetting 1 px on each side keeps the white view inside the image's edges.
        overlayFrame.inset(1, 1);
        overlayView.layout(
            (int) overlayFrame.left,
            (int) overlayFrame.top,
            (int) overlayFrame.right,
            (int) overlayFrame.bottom
        );
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // nothing can be computed without a non-zero frame
        if (h != 0) {
            computeFitRects();

            // on resizing, restore display bitmap
            if (originalBitmap != null) {
                setDisplayBitmap(originalBitmap);
                applyTransform(defaultScale, defaultRect.centerX(), defaultRect.centerY());
            }
        }

    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // Fling and single-tap detection run before the enabled check, so the delegate still gets
        // flings and confirmed taps when this view is disabled. If either consumes the event,
        // nothing below sees it.
        if (flingDetector.onTouchEvent(event) || singleTapDetector.onTouchEvent(event)) {
            return true;
        }

        if (!isEnabled()) {
            return false;
        }

        // ACTION_POINTER_UP still counts the lifting pointer, so a count of 2 means one finger
        // remains. Re-capturing the center then lets that finger continue panning without a jump.
        boolean isBeginGesture = event.getActionMasked() == MotionEvent.ACTION_DOWN
            || (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2);
        boolean isDragGesture = event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1;
        boolean isEndGesture = event.getActionMasked() == MotionEvent.ACTION_UP;

        if (isBeginGesture) {
            // -1 means there is no previous point, so the first move after a reset gives a zero
            // delta.
            lastTouchX = lastTouchY = -1;
            startCenterX = currentRect.centerX();
            startCenterY = currentRect.centerY();
            totalDragX = 0;
            totalDragY = 0;
        }

        // A single-finger drag only pans once the touch is on the image, no double-tap zoom is
        // running and the image is zoomed; otherwise just record the touch point when it is on the image.
        boolean touchesImage = currentRect.contains(lastTouchX, lastTouchY);
        // Returning here means the scale and double-tap detectors never see this move, and the
        // end-of-gesture handling below does not run for it.
        if (isDragGesture && (!touchesImage || doubleTapZoom || currentScale == defaultScale)) {
            if (currentRect.contains(event.getX(), event.getY())) {
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            }
            return false;
        }

        scaleDetector.onTouchEvent(event);
        doubleTapDetector.onTouchEvent(event);

        // If the user begins a drag gesture while an animation is in progress, cancel the animation.
        if (isDragGesture && animator != null) {
            targetRect = null;
            animator.cancel();
        }

        if (isDragGesture) {
            // touch pointer may not start inside scaled image
            float xDelta;
            if (lastTouchX == -1) {
                xDelta = 0;
            }
            else {
                xDelta = event.getX() - lastTouchX;
            }

            float yDelta;
            if (lastTouchY == -1) {
                yDelta = 0;
            }
            else {
                yDelta = event.getY() - lastTouchY;
            }

            lastTouchX = event.getX();      // track for re-translations
            lastTouchY = event.getY();

            // only move when the pointer actually moved
            if (xDelta != 0 || yDelta != 0) {
                totalDragX += xDelta;
                totalDragY += yDelta;

                // If the image doesn't cover the view on an axis, slow the drag on that axis
                final float DRAG_THROTTLE = 0.4f;
                int frameWidth = getWidth();
                int frameHeight = getHeight();
                if (currentRect.left > 0 || currentRect.right < frameWidth) {
                    xDelta *= DRAG_THROTTLE;
                }
                if (currentRect.top > 0 || currentRect.bottom < frameHeight) {
                    yDelta *= DRAG_THROTTLE;
                }

                // accumulate onto the center recorded at the start of the gesture
                startCenterX += xDelta;
                startCenterY += yDelta;
                applyTransform(currentScale, startCenterX, startCenterY);
            }
        }

        // end focus tracking when a gesture begins or finishes
        if (isBeginGesture || isEndGesture) {
            lastFocusX = lastFocusY = -1;
        }

        if (isEndGesture) {
            // A double tap already animates to its own target, so normalizing here would cancel
            // it.
            if (!doubleTapZoom) {
                normalizeZoom(true);
            }
        }

        // Turn off double-tap-zoom tracker if the gesture has finished or if another
        // pointer goes down.
        if (isEndGesture || event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            doubleTapZoom = false;
        }

        return true;
    }

    // UTILITIES
    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // remember the insets for clamping the image
        this.systemInsets = new Rect(insets);

        return super.fitSystemWindows(insets);
    }

    public void setImageBitmap(Bitmap originalBitmap) {
        this.originalBitmap = originalBitmap;
        imageHeight = originalBitmap.getHeight();
        imageWidth = originalBitmap.getWidth();

        // The fit depends on the image size, so it is recomputed here. An earlier onSizeChanged()
        // may have computed it with a zero image size.
        computeFitRects();
        if (getWidth() > 0) {   // only display once we have been laid out
            setDisplayBitmap(this.originalBitmap);
            applyTransform(defaultScale, defaultRect.centerX(), defaultRect.centerY());
        }
    }

    /** Displays the bitmap, scaled down to the default rect first when it is larger than that rect;
     * the scaled copy is kept for display at rest.
     * @param bitmap the default bitmap we want to display
     */
    public void setDisplayBitmap(Bitmap bitmap) {
        // Only bitmaps larger than defaultRect get a scaled copy, sized exactly to defaultRect
        // with filtering off. Otherwise hasScaledBitmap is cleared.
        if (bitmap.getWidth() > defaultRect.width() || bitmap.getHeight() > defaultRect.height()) {
            bitmap = Bitmap.createScaledBitmap(
                bitmap, (int) defaultRect.width(), (int) defaultRect.height(), false
            );
            showingScaled = true;
            hasScaledBitmap = true;
            scaledBitmap = bitmap;
        } else {
            showingScaled = false;
            hasScaledBitmap = false;
            scaledBitmap = null;
        }
        imageView.setImageBitmap(bitmap);
    }

    /** Returns the rect for the image drawn at scale factor about the given center point. */
    protected RectF rectForScale(float scale, float centerX, float centerY) {
        float scaledHeight = imageHeight * scale;
        float scaledWidth = imageWidth * scale;
        float left = centerX - (scaledWidth / 2f);
        float top = centerY - (scaledHeight / 2f);

        return new RectF(left, top, left + scaledWidth, top + scaledHeight);
    }

    public void animateTo(RectF targetRect, long duration, boolean useAcceleration) {
        if (targetRect == null) {
            return;
        }
        // if there is an existing animation, cancel it
        if (animator != null) {
            animator.cancel();
        }
        this.targetRect = targetRect;

        // current keeps the starting rect for the whole animation, because applyTransform()
        // assigns a new RectF instead of mutating the old one.
        final RectF current = this.currentRect;
        // The scale is taken from the target's width. For example, a 2000 px wide target of a 500
        // px image gives scale 4.
        final float targetScale = targetRect.width() / imageWidth;
        final float dx = targetRect.centerX() - current.centerX();
        final float dy = targetRect.centerY() - current.centerY();
        final float startScale = currentScale;
        final float scaleDelta = targetScale - startScale;

        // When there is nothing to animate, no animator is started, but any earlier animation has
        // already been cancelled above.
        if (targetScale == startScale && dx == 0 && dy == 0) {    // no change: bail
            return;
        }

        animator = ValueAnimator.ofFloat(0f, 1f);
        if (useAcceleration) {
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        else {
            animator.setInterpolator(new DecelerateInterpolator());
        }
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override public void onAnimationUpdate(ValueAnimator v) {
                float scalar = (Float) v.getAnimatedValue();
                // Scale and center are interpolated linearly with the interpolated fraction; the
                // rect is rebuilt from them on every frame.
                float newScale = startScale + (scaleDelta * scalar);
                float newCenterX = current.centerX() + (dx * scalar);
                float newCenterY = current.centerY() + (dy * scalar);
                applyTransform(newScale, newCenterX, newCenterY);
            }

        });
        animator.start();
    }

    /** Normalize the image after the user completes a zoom gesture. */
    public void normalizeZoom(boolean useAcceleration) {
        // adjust to fit mode if we're out of bounds
        if (currentScale <= defaultScale) {
            animateTo(defaultRect, 200, true);
        }
        // if user overflows, bind to the maximum scale
        else if (currentScale > 10f) {
            // zoom about the center of the view
            PointF maxFocus = computeFocusPoint(10f, getWidth() / 2, getHeight() / 2);
            RectF target = rectForScale(10f, maxFocus.x, maxFocus.y);
            target = clampToBounds(target);
            animateTo(target, 200, true);
        }
        // otherwise ensure the resting position won't overdrag
        else {
            snapToBounds(useAcceleration);
        }
    }

    /** Ensures that the rect does not overdrag. Either centers it in the view when it is smaller
     * or applies a corrective translation.
     * @param rect an absolutely positioned rect (e.g., currentRect)
     * @return the normalized rect
     */
    private RectF clampToBounds(RectF rect) {
        RectF target = new RectF(rect);
        int targetWidth = (int) target.width();
        int targetHeight = (int) target.height();
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        // if the target is narrower than the view, center it horizontally
        if (targetWidth < viewWidth) {
            target.left = ((viewWidth - targetWidth) / 2f);
        } else {
            // furthest to the right that the left edge can be, offset by the system inset
            int maxImageOriginX = systemInsets.left;

            // furthest to the left that the left edge can be without overdragging
            int minImageOriginX = viewWidth - targetWidth + systemInsets.right;

            // constrain to the left and right of our view bounds
            target.left = Math.min(target.left, maxImageOriginX);
            target.left = Math.max(target.left, minImageOriginX);
        }


        // if the target is shorter than the view, center it vertically
        if (targetHeight < viewHeight) {
            target.top = (viewHeight / 2f) - (targetHeight / 2f);
        } else {
            // don't allow the image to be dragging above/below the view's bounds
            int maxImageOriginY = systemInsets.top;
            int minImageOriginY = viewHeight - targetHeight + systemInsets.bottom;

            // enforce the bounds
            target.top = Math.min(target.top, maxImageOriginY);
            target.top = Math.max(target.top, minImageOriginY);

        }
        // Width and height are truncated to whole pixels, so the returned rect can be up to 1 px
        // smaller than the input.
        target.right = target.left + targetWidth;
        target.bottom = target.top + targetHeight;

        return target;
    }

    /**
     * @return the max allowed scale
     */
    public float getMaxScale() {
        return 10f;
    }

    /**
     * Returns the center that keeps the focus point over the same image pixel after scaling to
     * desiredScale. For example, with a 500 px wide image at scale 2 (rect 0..1000) and focus at
     * 750, scaling to 3 gives center 375. The new rect then spans -375..1125, and 750 is still 75%
     * across it.
     */
    private PointF computeFocusPoint(float desiredScale, float focusX, float focusY) {
        float scaleDelta = desiredScale - currentScale;
        int scaledWidthDelta = (int) (imageWidth * scaleDelta);
        int scaledHeightDelta = (int) (imageHeight * scaleDelta);

        // shift the current center by the size change, proportional to the focus offset from the center
        float newCenterX = currentRect.centerX() - (scaledWidthDelta
            * ((focusX - currentRect.centerX()) / currentRect.width()));
        float newCenterY = currentRect.centerY() - (scaledHeightDelta
            * ((focusY - currentRect.centerY()) / currentRect.height()));

        return new PointF(newCenterX, newCenterY);
    }

    static void applyZoom(FullscreenImageView view, float newScale, int focusX, int focusY) {
        view.zoomAt(newScale, focusX, focusY);
    }

    /**
     * Applies the desired scale about the given focus point.
     * @param newScale the desired scale
     * @param focusX the x focus position
     * @param focusY the y focus position
     */
    private void zoomAt(float newScale, int focusX, int focusY) {
        PointF newCenter = computeFocusPoint(newScale, focusX, focusY);
        // The centers are truncated to whole pixels before the finger movement is added.
        int newCenterX = (int) newCenter.x;
        int newCenterY = (int) newCenter.y;

        // follow the movement of the focus point since the previous scale event
        if (lastFocusX != -1 && lastFocusY != -1) {
            newCenterX += (focusX - lastFocusX);
            newCenterY += (focusY - lastFocusY);
        }

        applyTransform(newScale, newCenterX, newCenterY);

        lastFocusX = focusX;
        lastFocusY = focusY;
    }

    /** Scales and translates the image. */
    protected void applyTransform(float newScale, float newCenterX, float newCenterY) {
        // The bitmap is swapped before the matrix is built, because getBitmap() then returns the
        // bitmap now shown. The matrix maps that bitmap's own pixel size onto newRect, so the
        // large and small bitmaps land on the same rect.
        if (hasScaledBitmap) {
            // swap in the original bitmap when zooming in beyond the default scale
            if (showingScaled && newScale > defaultScale) {
                showingScaled = false;
                imageView.setImageBitmap(originalBitmap);

            }
            // if user has zoomed back out, swap back the scaled bitmap
            else if (!showingScaled && newScale <= defaultScale) {
                showingScaled = true;
                imageView.setImageBitmap(scaledBitmap);
            }
        }

        RectF newRect = rectForScale(newScale, newCenterX, newCenterY);

        // NOOP if new frame is same as current
        if (newRect.equals(currentRect)) {
            return;
        }

        // map the displayed bitmap onto the new rect
        Bitmap displayBitmap = getBitmap();
        if (displayBitmap != null) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setRectToRect(
                new RectF(0, 0, displayBitmap.getWidth(), displayBitmap.getHeight()), newRect,
                Matrix.ScaleToFit.FILL
            );
            imageView.setImageMatrix(scaleMatrix);
        }

        overlayView.requestLayout();

        // Both callbacks run before currentRect and currentScale are updated, so getters called
        // from them still return the previous values.
        if (delegate != null && newScale != currentScale) {
            delegate.onScaleChanged(this, currentScale, newScale);
        }
        if (delegate != null &&
            (
                currentRect.centerX() != newCenterX || currentRect.centerY() != newCenterY
            )
        ) {
            delegate.onTransformChanged(this);
        }

        currentRect = newRect;
        currentScale = newScale;
    }

    public void snapToBounds(boolean animate) {
        RectF normalizedScaleRect = clampToBounds(currentRect);
        if (!normalizedScaleRect.equals(currentRect)) {
            if (animate) {
                animateTo(normalizedScaleRect, 200, true);
            }
            else {
                applyTransform(currentScale, normalizedScaleRect.centerX(), normalizedScaleRect.centerY());
            }
        }
    }

    private void computeFitRects() {
        // Before any bitmap is set, imageWidth and imageHeight are 0, and these float divisions
        // give infinity rather than throwing.
        final float horizontalScale = (float) getWidth() / imageWidth;
        final float verticalScale = (float) getHeight() / imageHeight;

        // default the minimum scale to the smaller value so that the whole image fits the view
        float defaultScale = Math.min(horizontalScale, verticalScale);

        // the scale at which the image covers the view
        float startScale = Math.max(horizontalScale, verticalScale);
        int scaledWidth = (int) (imageWidth * startScale);
        int scaledHeight = (int) (imageHeight * startScale);

        // if the scaled image is smaller than the frame on both dimensions, snap to the max
        // fit dimension.
        if (scaledWidth < getWidth() && scaledHeight < getHeight()) {
            defaultScale = startScale;
        }

        defaultRect = rectForScale(defaultScale, getWidth() / 2f, getHeight() / 2f);
        this.defaultScale = defaultScale;
        // Scale 2 is absolute (twice the bitmap's pixel size), not twice defaultScale.
        doubleTapRect = rectForScale(2.0f, defaultRect.centerX(), defaultRect.centerY());

        fittedRect = new RectF(
            // left, top, right, bottom
            getWidth() / 2f - (imageWidth / 2f),
            getHeight() / 2f - (imageHeight / 2f),
            getWidth() / 2f + (imageWidth / 2f),
            getHeight() / 2f + (imageHeight / 2f)
        );

        // if the image at actual size is narrower and shorter than the view, show it at "actual size"
        if (fittedRect.width() < getWidth() && fittedRect.height() < getHeight()) {
            defaultRect = fittedRect;
            this.defaultScale = 1f;
        }
    }

    public float getDefaultScale() {
        return defaultScale;
    }

    public RectF getDefaultRect() {
        return defaultRect;
    }

    public Bitmap getBitmap() {
        if (imageView.getDrawable() == null) {
            return null;
        }
        // The cast relies on every drawable here coming from ImageView.setImageBitmap(), which
        // wraps it in a BitmapDrawable.
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    public RectF getCurrentRect() {
        return currentRect;
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public interface Delegate {

        boolean onSingleTap(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

        void onTransformChanged(FullscreenImageView view);

        void onScaleChanged(FullscreenImageView view, float oldScale, float newScale);

    }

}
