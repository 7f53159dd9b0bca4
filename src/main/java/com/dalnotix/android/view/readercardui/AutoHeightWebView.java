package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A {@link WebView} that resizes itself to its available content.
 *
 * <p>The height of a WebView may not initially be what its content should be, so this class
 * requests a new layout whenever its desired height differs from its current height.</p>
 */
public abstract class AutoHeightWebView extends WebView {

    private boolean initialScrollDone;

    /**
     * The maximum height in pixels, or -1 for none.
     */
    private int maxDesiredHeight;

    /**
     * The minimum height in pixels, or -1 for none.
     */
    private int minDesiredHeight;

    /**
     * Once the page has finished loading, keeps checking until the content has a height and then
     * updates the height of the view.
     */
    public abstract class AutoHeightWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Posted so the height check runs after the current callback returns.
            AutoHeightWebView.this.post(new HeightRetryRunnable());
        }
    }

    /**
     * A {@code Runnable} to check for an appropriate height, retrying with a delay until the
     * content has a height or the time limit is reached.
     */
    private class HeightRetryRunnable implements Runnable {
        final int maxRetries;
        final int retryDelay;

        int retryCount;

        private HeightRetryRunnable() {
            // retryCount grows by retryDelay, so maxRetries acts as a time budget: 20 delayed
            // retries, about 2000 ms.
            maxRetries = 2000;
            retryDelay = 100;
        }

        public void run() {
            if (AutoHeightWebView.this.getContentHeight() > 0) {
                updateHeightFor(AutoHeightWebView.this);
            } else if (retryCount < maxRetries) {
                retryCount += retryDelay;
                AutoHeightWebView.this.postDelayed(this, retryDelay);
            }
        }
    }

    public AutoHeightWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests a new layout for the given view if its height differs from its desired height.
     */
    static void updateHeightFor(AutoHeightWebView outerClassInstance) {
        outerClassInstance.updateHeight();
    }

    private void updateHeight() {
        // Only a real mismatch triggers layout, and onMeasure then applies the desired height, so
        // this does not loop.
        if (getHeight() != getDesiredHeight()) {
            requestLayout();
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Re-checks the height whenever the scroll range is queried.
        updateHeight();
        return super.computeVerticalScrollRange();
    }

    public void setupWebView() {
        // Called from onFinishInflate, so limits set before inflation finishes are cleared.
        maxDesiredHeight = -1;
        minDesiredHeight = -1;

        setWebViewClient(createWebViewClient());
        setPictureListener(new PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                updateHeightFor(AutoHeightWebView.this);
                onContentChanged();
            }
        });
    }

    /**
     * Called whenever the web view draws a new picture.
     */
    public abstract void onContentChanged();


    /**
     * Gets the scaled content height, limited by the minimum and maximum heights if set.
     */
    public int getDesiredHeight() {
        int desired = getScaledContentHeight();

        if (minDesiredHeight != -1) {
            // Min is applied before max, so when min exceeds max, max wins. For example, min 500
            // and max 300 give 300.
            desired = Math.max(desired, minDesiredHeight);
        }

        if (maxDesiredHeight != -1) {
            desired = Math.min(desired, maxDesiredHeight);
        }

        return desired;
    }

    public int getScaledContentHeight() {
        // Content height times the zoom scale. For example, 1000 at scale 1.5 gives 1500 view
        // pixels.
        return (int) (getContentHeight() * getScale());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupWebView();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Report the scroll position once, as soon as there is content
        if (getContentHeight() > 0 && !initialScrollDone) {
            initialScrollDone = true;
            // Passing the same old and new values reports the current position without any change.
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height ignores the parent's spec entirely; the width takes the spec's size whatever
        // its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), getDesiredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Report the current scroll position when a touch begins
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
        return super.onTouchEvent(event);
    }

    public void setDelegate(HeightDelegate delegate) {
    }

    public void setOnHeightDeterminedListener(OnHeightDeterminedListener listener) {
        // unused
    }

    /**
     * Sets a new max height in pixels. Existing layout pass will be invalidated if required.
     */
    public void setS9MaximumHeight(int height) {
        if (height != maxDesiredHeight) {
            maxDesiredHeight = height;
            updateHeight();
        }
    }

    /**
     * Sets a new min height in pixels. Existing layout pass will be invalidated if required.
     */
    public void setS9MinimumHeight(int height) {
        if (height != minDesiredHeight) {
            minDesiredHeight = height;
            updateHeight();
        }
    }

    /**
     * Returns the client to set on this {@code WebView}.
     */
    public abstract WebViewClient createWebViewClient();

    private interface HeightDelegate {
    }

    public static interface OnHeightDeterminedListener {
    }
}
