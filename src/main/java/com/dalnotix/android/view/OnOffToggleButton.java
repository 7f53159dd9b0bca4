/*
 * Draws a two-state switch by compositing into an offscreen buffer an off bitmap, an on bitmap
 * shifted sideways by slideProgress and faded by overlayAlpha, and a mask that clips the result.
 * Two lazily built animators hand off to each other through their end listeners. Turning on fades
 * the overlay in to 255 and then slides from minSlide to 1. Turning off slides back to minSlide,
 * then fades out and resets the slide to 0. onFinishInflate must run before the first draw so the
 * three bitmaps exist, and onSizeChanged drops the buffer so onDraw rebuilds it.
 */
package com.dalnotix.android.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import app.resources.DrawableResources;

/**
 * A toggle button with an on state and an off state.
 */
public class OnOffToggleButton extends ImageView {
    private Bitmap onBitmap;
    private Bitmap offBitmap;
    private Bitmap maskBitmap;

    /**
     * Slide position at which the overlay fades in or out; slides run only between this value and
     * 1.
     */
    private final float minSlide = 0.44f;
    /**
     * Durations are for a full-range run; partial runs below scale them by the distance left.
     */
    private final int alphaDurationMs = 30;
    private final int slideDurationMs = 150;

    private ValueAnimator alphaAnimator;
    private ValueAnimator slideAnimator;

    private boolean checked;
    private Rect bounds;
    private Bitmap buffer;
    /**
     * Alpha of the on layer, 0 to 255, read by onDraw.
     */
    private int overlayAlpha;
    /**
     * 0 hides the on layer entirely, 1 draws it unshifted, and values in between shift it left.
     */
    private float slideProgress;

    public OnOffToggleButton(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Animates to the given state.
     * @param newChecked the desired state
     */
    public void animateToState(final boolean newChecked) {
        // Repeated calls with the same state return without restarting or redirecting a running
        // animation.
        if (newChecked == checked) {
            // No state change required.
            return;
        }

        checked = newChecked;

        // Both animators are built once with their listeners attached; later calls only change
        // their values and durations before starting them.
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(minSlide, 1f);
            slideAnimator.setDuration(slideDurationMs);
            slideAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    slideProgress = ((Float) animation.getAnimatedValue()).floatValue();
                    invalidate();
                }
            });

            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // When sliding down for turn-off, the slide ends at minSlide (below 1), so the
                    // fade-out follows; a turn-on slide ends at 1 and stops here.
                    if (slideProgress < 1f) {
                        // Start the fade out if the slide hasn't finished yet
                        alphaAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                    // No-op
                }
            });
        }

        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofInt(0, 255);
            alphaAnimator.setDuration(alphaDurationMs);
            alphaAnimator.setInterpolator(new AccelerateInterpolator());

            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator animation) {
                    overlayAlpha = ((Integer) animation.getAnimatedValue()).intValue();
                    invalidate();
                }
            });

            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(final Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // After a turn-off fade the alpha is 0, so the slide is reset and onDraw skips
                    // the on layer; after a turn-on fade it is 255 and the slide begins.
                    if (overlayAlpha < 255) {
                        // Reset the slide progress if the overlay never showed all the way
                        slideProgress = 0f;
                    } else {
                        // Otherwise just start the slide animation
                        slideAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(final Animator animation) {
                    // No-op
                }

                @Override
                public void onAnimationRepeat(final Animator animation) {
                    // No-op
                }
            });
        }

        if (newChecked) {
            // The overlay is already past the fade stage, so the slide resumes from its current
            // position with a proportionally shorter duration, e.g. slideProgress 0.72 gives
            // round(150 * 0.28 / 0.56) = 75 ms.
            if (slideProgress > minSlide) {
                // Only need to slide, don't need to fade in.
                slideAnimator.setFloatValues(slideProgress, 1f);
                final int duration = Math.round(slideDurationMs * (1f - slideProgress) / (1f - minSlide));
                slideAnimator.setDuration(duration);
                slideAnimator.start();
            } else {
                // Reset the minimum slide progress before fade in.
                slideProgress = minSlide;

                // Alpha needs to at least go from current alpha to 255.
                final int alphaTarget = 255;
                final int alphaStart = Math.max(0, overlayAlpha);
                alphaAnimator.setIntValues(alphaStart, alphaTarget);
                // The fade time scales with the alpha still to cover, e.g. overlayAlpha 102 gives
                // round(30 * 153 / 255) = 18 ms.
                final int alphaDuration = Math.round(alphaDurationMs * (alphaTarget - alphaStart) / (float) alphaTarget);
                alphaAnimator.setDuration(alphaDuration);

                // After we fade in we need to slide to the top from the base.
                slideAnimator.setFloatValues(minSlide, 1f);
                slideAnimator.setDuration(slideDurationMs);

                // Fade before we slide.
                alphaAnimator.start();
            }
        } else {
            // Always target fading out to 0.
            alphaAnimator.setIntValues(Math.min(255, overlayAlpha), 0);

            if (overlayAlpha < 255) {
                // Simple case, just fade out the overlay.
                alphaAnimator.setIntValues(overlayAlpha, 0);
                // e.g. overlayAlpha 51 gives round(30 * 51 / 255) = 6 ms.
                final int duration = Math.round(alphaDurationMs * overlayAlpha / 255.0f);
                alphaAnimator.setDuration(duration);
                alphaAnimator.start();
            } else {
                // Need to slide down first.
                final float slideStart = Math.min(1, slideProgress);
                slideAnimator.setFloatValues(slideStart, minSlide);
                // From a full slide of 1 this is the whole 150 ms; from 0.72 it is round(150 *
                // 0.28 / 0.56) = 75 ms.
                final int slideDuration = Math.round(slideDurationMs * (slideStart - minSlide) / (1 - minSlide));
                slideAnimator.setDuration(slideDuration);

                // Fade out after sliding down.
                alphaAnimator.setIntValues(255, 0);
                alphaAnimator.setDuration(alphaDurationMs);

                // Only the slide starts here; its end listener starts the fade that was configured
                // just above.
                slideAnimator.start();
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // The buffer matches the padded content area and is built lazily on the first draw after
        // creation or a size change.
        if (bounds == null) {
            int width = getWidth();
            int height = getHeight();

            Rect b = new Rect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
                    height - getPaddingBottom());

            bounds = b;
            buffer = Bitmap.createBitmap(b.width(), b.height(), Bitmap.Config.ARGB_8888);
        }

        // The buffer is reused across frames, so it is cleared before each redraw.
        buffer.eraseColor(0);
        Canvas bufferCanvas = new Canvas(buffer);
        final Rect src = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());

        // Draw the bottom layer
        Rect srcPadding = new Rect(0, 0, offBitmap.getWidth(), offBitmap.getHeight());
        // The off layer is stretched to fill the whole buffer.
        bufferCanvas.drawBitmap(offBitmap, srcPadding, src, null);

        if (slideProgress > 0f && slideProgress <= 100f) {
            // The shift is measured in on-bitmap pixels, e.g. width 100 at slideProgress 0.44
            // moves the layer round(56) = 56 pixels left.
            final int offset = Math.round(onBitmap.getWidth() * (1f - slideProgress));
            final Rect dst = new Rect(src);
            dst.offset(-offset, 0);

            // Draw the shifted on layer with the current overlay alpha
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAlpha(overlayAlpha);
            Rect srcPaddingTarget = new Rect(0, 0, onBitmap.getWidth(), onBitmap.getHeight());
            bufferCanvas.drawBitmap(onBitmap, srcPaddingTarget, dst, paint);

            // Keep only the parts of the layers that lie under the mask.
            paint.setAlpha(255);
            // DST_IN keeps the buffer's pixels only where the mask has alpha, so it clips both the
            // off and the on layer drawn so far.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Rect srcPaddingMask = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            bufferCanvas.drawBitmap(maskBitmap, srcPaddingMask, src, paint);
        }

        // super.onDraw is not called, so the ImageView drawable is not drawn; the background is
        // painted by hand and the buffer goes on top.
        Drawable background = getBackground();
        if (background != null) {
            background.setBounds(0, 0, getWidth(), getHeight());
            background.draw(canvas);
        }

        // Copy the buffer into the padded bounds of the view.
        canvas.drawBitmap(buffer, src, bounds, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A supplied drawable must be a LayerDrawable of bitmaps: layer 0 is off, layer 1 is on,
        // and an optional layer 2 is the mask, which otherwise defaults to the on bitmap.
        if (getDrawable() != null) {
            try {
                LayerDrawable drawable = (LayerDrawable) getDrawable();
                offBitmap = ((BitmapDrawable) drawable.getDrawable(0)).getBitmap();
                onBitmap = ((BitmapDrawable) drawable.getDrawable(1)).getBitmap();
                if (drawable.getNumberOfLayers() > 2) {
                    maskBitmap = ((BitmapDrawable) drawable.getDrawable(2)).getBitmap();
                } else {
                    maskBitmap = onBitmap;
                }
            } catch (Exception e) {
                // Any cast failure or missing layer becomes this AssertionError.
                throw new AssertionError("Invalid drawable for OnOffToggleButton");
            }
        } else {
            // Without a drawable, the on and off bitmaps are decoded from the app's resources, and
            // the on bitmap also serves as the mask.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), DrawableResources.btn_settings_on);
            onBitmap = bitmap;

            offBitmap = BitmapFactory.decodeResource(getResources(), DrawableResources.btn_settings_off);

            maskBitmap = bitmap;

            // Use the on bitmap as our image.
            setImageBitmap(onBitmap);
        }

        // Default is on.
        setState(true);
    }

    @Override
    public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);

        // Reports the current state with this class name so accessibility services treat the view
        // as a checkable control.
        event.setChecked(checked);
        event.setClassName(OnOffToggleButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(final AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);

        info.setCheckable(true);
        info.setChecked(checked);
        info.setClassName(OnOffToggleButton.class.getName());
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Clearing both makes the next onDraw rebuild the buffer at the new size.
        bounds = null;
        buffer = null;
    }

    /**
     * Immediately sets the button to the given state.
     * @param newChecked the desired state
     */
    public void setState(final boolean newChecked) {
        if (newChecked == checked) {
            // No state change required.
            return;
        }

        checked = newChecked;
        // Jumps straight to the end values that the animations in animateToState would reach.
        if (checked) {
            overlayAlpha = 255;
            slideProgress = 1f;
        } else {
            overlayAlpha = 0;
            slideProgress = 0f;
        }

        invalidate();
    }
}
