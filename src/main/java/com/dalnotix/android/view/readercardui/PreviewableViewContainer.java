/*
 * Hosts one content view inside an inflated container, with optional upper and lower previews and
 * a spacer stacked around it in this vertical layout. setContents swaps the content and, when
 * asked for a delayed load, covers it with a white overlay that holds a spinner.
 * showLoadingDelayed then posts a runnable that fades that overlay out strip by strip and removes
 * its children. setPreviewState expands or collapses each preview that has been set, and
 * updatePreviewPosition forwards a collapsed height to one of them. onFinishInflate must run
 * before the setters and nudgeLayout, since it finds the contents container and creates the spacer
 * they use.
 */
package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.resources.IdResources;

import com.dalnotix.android.utils.DisplayUtils;

public class PreviewableViewContainer extends LinearLayout {

    /**
     * Selects which previews setPreviewState expands: PREVIEWS_SHOWN expands both, and
     * PREVIEWS_HIDDEN collapses both.
     */
    public enum PreviewState {
        UPPER_PREVIEW_SHOWN,
        LOWER_PREVIEW_SHOWN,
        PREVIEWS_SHOWN,
        PREVIEWS_HIDDEN
    }

    /**
     * Created during construction, so it binds to the constructing thread's looper;
     * showLoadingDelayed removes a pending runnable through it.
     */
    private Handler handler = new Handler();

    /**
     * Time the current showRunnable was created; showLoadingDelayed reposts that runnable only
     * within 1000 ms of this time.
     */
    private long lastShowTime;
    private View contentsView;
    private ViewGroup contentsContainer;
    private PreviewOverlay loadingOverlay;
    private ComponentPreview upperPreview, lowerPreview;
    private View spacerView;
    private Runnable showRunnable;
    /**
     * Guards showLoadingDelayed: while true, further calls return at once. setContents clears it
     * only for a delayed load, and the posted runnable sets it again.
     */
    private boolean showPending = false;

    public PreviewableViewContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Gets the activity for this context.
     * @return the activity for this context, or null for no activity
     */
    public static Activity getActivity(Context context) {
        // Walks the chain of base contexts and returns the first one that is an Activity; reaching
        // a context that is not a ContextWrapper ends the walk with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * @return true iff this container holds a previewable book stub object.
     */
    public boolean hasStubContents() {
        return contentsView instanceof ReaderStubView;
    }

    /**
     * Grows the spacer view by one pixel to force a relayout, then shrinks it back once laid out.
     */
    public void nudgeLayout() {
        // The spacer starts at height 0 from onFinishInflate, so this takes it to 1 px, and the
        // listener below puts it back to 0 after the layout pass this change triggers.
        ViewGroup.LayoutParams params = spacerView.getLayoutParams();
        params.height++;
        spacerView.setLayoutParams(params);
        spacerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup.LayoutParams params = spacerView.getLayoutParams();
                params.height--;
                spacerView.setLayoutParams(params);
                // Removing itself makes the shrink happen once; left attached, every later layout
                // of the spacer would shrink it by another pixel.
                spacerView.removeOnLayoutChangeListener(this);
            }
        });
    }

    public ViewGroup getContentsContainer() {
        return contentsContainer;
    }

    public View getContentsView() {
        return contentsView;
    }

    public ComponentPreview getLowerPreview() {
        return lowerPreview;
    }

    public boolean getLowerPreviewEnabled() {
        // Returns the preview's isAnimating result, or false when no lower preview is set;
        // ReaderCardPreview returns true there when it is not hidden and no collapse animation is
        // running.
        return lowerPreview != null && lowerPreview.isAnimating();
    }

    public ComponentPreview getUpperPreview() {
        return upperPreview;
    }

    public boolean getUpperPreviewEnabled() {
        // Same rule as getLowerPreviewEnabled, applied to the upper preview.
        return upperPreview != null && upperPreview.isAnimating();
    }

    /**
     * Passes the given height to one of this container's previews, if it has it.
     *
     * @param height the height handed to the preview.
     * @param isUpper if true, affects the upper preview. Otherwise, affects the lower preview.
     */
    public void updatePreviewPosition(int height, boolean isUpper) {
        // If no preview is set for the chosen side, the call does nothing.
        if (isUpper) {
            if (upperPreview != null) {
                upperPreview.setCollapsedHeight(height);
            }
        } else {
            if (!isUpper) {
                if (lowerPreview != null) {
                    lowerPreview.setCollapsedHeight(height);
                }
            }
        }
    }

    /**
     * Schedules the loading overlay to fade out after 200ms. Does nothing if a fade has already
     * been requested.
     */
    public void showLoadingDelayed() {
        // Only the first call after a delayed setContents gets past this guard; calls after a
        // non-delayed setContents return here.
        if (showPending) {
            return;
        }

        showPending = true;
        // A fresh runnable is built when setContents has cleared the old one; it fades the overlay
        // over 200 ms.
        if (showRunnable == null) {
            lastShowTime = System.currentTimeMillis();
            showRunnable = new Runnable() {
                @Override
                public void run() {
                    showPending = true;
                    loadingOverlay.fadeOutAndRemove(200);
                }
            };
        } else if (System.currentTimeMillis() - lastShowTime > 1000) {
            // An existing runnable older than 1000 ms is left as it is and is not posted again.
            return;
        } else {
            // An existing runnable younger than 1000 ms has its pending posting removed through
            // the handler before it is posted again below.
            handler.removeCallbacks(showRunnable);
        }
        postDelayed(showRunnable, 200);
    }

    public void setContents(View contentsView, boolean delayed) {
        // Only the previously set content view is removed; an overlay added by an earlier delayed
        // call is not touched here.
        if (this.contentsView != null) {
            contentsContainer.removeView(this.contentsView);
        }

        this.contentsView = contentsView;
        contentsContainer.addView(contentsView);
        if (delayed) {
            // The overlay is added after the content, so it draws on top until fadeOutAndRemove
            // clears it; resetting showPending and showRunnable lets the next showLoadingDelayed
            // schedule a new fade.
            loadingOverlay = new PreviewOverlay(getContext());
            loadingOverlay.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            contentsContainer.addView(loadingOverlay);
            showPending = false;
            showRunnable = null;
        } else {
            // With no overlay to fade, this makes showLoadingDelayed return immediately.
            showPending = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        contentsContainer = (ViewGroup) findViewById(IdResources.previewable_contents_container);

        // Spacer at the top, resized by nudgeLayout()
        spacerView = new View(getContext());
        spacerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Index 0 keeps the spacer above everything inflated. setUpperPreview inserts at index 1,
        // so the upper preview sits directly below the spacer, while setLowerPreview appends at
        // the end.
        addView(spacerView, 0);
    }

    public void setContentsView(View contentsView) {
        // Always takes the delayed path, so the new content is covered by a loading overlay.
        setContents(contentsView, true);
    }

    public void setLowerPreview(ComponentPreview lowerPreview) {
        this.lowerPreview = lowerPreview;
        addView(lowerPreview);
    }

    public void setPreviewState(PreviewState state) {
        if (upperPreview != null) {
            // Each preview is handled on its own and only if it is set; any state that does not
            // name it collapses it.
            if (state == PreviewState.UPPER_PREVIEW_SHOWN || state == PreviewState.PREVIEWS_SHOWN) {
                upperPreview.expand();
            } else {
                upperPreview.collapse();
            }
        }

        if (lowerPreview != null) {
            if (state == PreviewState.LOWER_PREVIEW_SHOWN || state == PreviewState.PREVIEWS_SHOWN) {
                lowerPreview.expand();
            } else {
                lowerPreview.collapse();
            }
        }
    }

    public void setUpperPreview(ComponentPreview upperPreview) {
        this.upperPreview = upperPreview;
        addView(upperPreview, 1);
    }

    /**
     * White full-size cover with a large indeterminate spinner, shown over new content until
     * fadeOutAndRemove dissolves it.
     */
    private class PreviewOverlay extends RelativeLayout {

        public PreviewOverlay(Context context) {
            super(context);

            setBackgroundColor(Color.WHITE);
            setOrientation(LinearLayout.VERTICAL);

            // Without an Activity the size stays 0 by 0, so windowHeight is 0 and the spinner's
            // top margin comes only from the location term.
            Activity activity = getActivity(getContext());
            Point size = new Point();
            if (activity != null) {
                DisplayUtils.fillWindowSize(activity, size);
            }
            int windowHeight = size.y;

            int[] screenLocation = new int[2];
            getLocationInWindow(screenLocation);

            ProgressBar spinner = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
            spinner.setIndeterminate(true);
            addView(spinner);

            // Put the indeterminate progress at ~40% height
            RelativeLayout.LayoutParams spinnerParams = (RelativeLayout.LayoutParams) spinner.getLayoutParams();
            spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // The top margin is 40% of the window height minus the overlay's own y position in the
            // window; for example, window height 2000 and y 300 give 800 - 300 = 500 px.
            spinnerParams.setMargins(0, (int) (windowHeight * .4) - screenLocation[1], 0, 0);
            spinner.setLayoutParams(spinnerParams);
        }

        public void fadeOutAndRemove(int duration) {
            // The solid background is swapped for white child strips, so the fade can be applied
            // to each child through setAlpha.
            setBackgroundColor(Color.TRANSPARENT);
            int defaultFadeHeight = 500;
            // Strips are 500 px tall and start every 500 px down the overlay's current height, so
            // a 1200 px overlay gets strips at 0, 500 and 1000. Inserting at index 0 keeps each
            // strip below the spinner in drawing order.
            for (int top = 0; top < getHeight(); top += defaultFadeHeight) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, defaultFadeHeight);
                params.setMargins(0, top, 0, 0);
                defaultFadeHeight = Math.min(defaultFadeHeight, getHeight() - top);

                View fadeView = new View(getContext());
                fadeView.setBackgroundColor(Color.WHITE);
                fadeView.setLayoutParams(params);
                addView(fadeView, 0);
            }

            // Animates alpha from 1 to 0 on every child, the spinner included; at 0 all children
            // are removed, leaving an empty transparent overlay over the content.
            ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float alpha = (Float) valueAnimator.getAnimatedValue();
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setAlpha(alpha);
                    }
                    if (alpha <= 0) {
                        removeAllViews();
                    }
                }
            });
            animator.setDuration(duration);
            animator.start();
        }
    }
}
