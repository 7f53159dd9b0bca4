package com.dalnotix.android.view.readercardui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.s9ml.PoptipHtmlEmitter;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.view.PoptipWebView;

import java.io.File;
import java.io.IOException;

/**
 * Poptips are preconfigured, special-purpose
 * ReaderWebViews. They are used to display supplementary information in a toplevel context.
 *
 * As such, our responsibility is twofold:
 * Provide a native interface for communication between poptip javascript and native code.
 * Ensure the poptip container is laid out around the link it belongs to.
 */
public class PoptipView extends FrameLayout implements PoptipWebView.ScrollObserver {

    // logging
    private static final String TAG = "PoptipView";

    /**
     * ORIENT_TO_FIT resolves only to TAIL_UP or TAIL_DOWN in onLayout and never to a side tail.
     */
    public enum TailOrientation {
        TAIL_LEFT,
        TAIL_RIGHT,
        TAIL_UP,
        TAIL_DOWN,
        ORIENT_TO_FIT
    }

    // Minimum distance between the container and the edges of this view
    private int    tailInset;

    // The containerView. Needed in order to use getWidth() and getHeight()
    private View   containerView;

    // The Gradient on the bottom of the poptip. It is shown while there is more content
    // below and disappears when you scroll all the way to the bottom.
    private View  bottomGradient;

    // needed to show/hide arrow after animation completes
    private ImageView  arrowView;

    private PoptipWebView webView;

    // byproduct of our 9-patch background png files
    private int    horizontalPadding;

    // byproduct of our 9-patch background png files
    private int    verticalPadding;

    // byproduct of our 9-patch background png files
    private int    bottomPadding;

    // Padding applied to the top and bottom of the web view inside the container.
    private int    framePadding;

    // Set once javascript has reported the content width and the resize animation has started.
    private boolean   contentReady;

    // Which side of the poptip the tail is on
    private TailOrientation tailOrientation;

    // the `linkRect` is the Rect bounding the link in the poptip's superview
    private Rect        linkRect;

    // We use this to animate the initial display of an S9 poptip.
    private ValueAnimator sizeAnimator;

    // The `tailClamped` boolean tells us if the tail is going to be clamped (pressed against) the sides of the poptip container
    // instead of existing right underneath the link rect.
    private boolean      tailClamped;

    // TRUE if the poptip scroll offscreen
    private boolean      scrollsOffScreen;

    // Default to -1 so we can know if it was set.
    private int maxHeight = -1;

    public PoptipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hook needed to animate S9 poptip from initial 0,0 size to content height
     *
     * @param newWidth The new width to which we're going to animate our from our initial zero
     *                 sized poptip. Note that this is the WebView's new width, not the container view's width.
     */
    private void animateResize(int newWidth){
        // A running resize is cancelled first so that two animators never write the container's
        // layout params at once.
        if (sizeAnimator != null){
            sizeAnimator.cancel();
        }
        arrowView.setVisibility(VISIBLE);
        webView.setVisibility(VISIBLE);

        // Start the web view content from a zero size
        webView.setClipSize(0, 0);
        //Acquire desired final width and height
        final int desiredWidth = newWidth + horizontalPadding * 2;
        final int startWidth = containerView.getWidth();
        // Acquire our starting width and height
        final int startHeight = containerView.getHeight();
        // The final container size is the web view size plus the paddings around it.
        int widthDelta = desiredWidth - startWidth;
        // The target height is the web view height plus every padding around it, e.g. 200 + 10 +
        // 18 + 2 * 24 = 276 for the container.
        int heightDelta = webView.getHeight() + verticalPadding + bottomPadding + (framePadding*2) - startHeight;

        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.setDuration(400);
        sizeAnimator.setInterpolator(new DecelerateInterpolator());
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // With startWidth 0 and widthDelta 300, a value of 0.5 gives a width of 150.
                int newSizedWidth = (int)(startWidth + (widthDelta * value));
                int newSizedHeight = (int)(startHeight + (heightDelta * value));

                // Linearly interpolate the container size
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) containerView.getLayoutParams();
                params.height = newSizedHeight;
                params.width = newSizedWidth;
                containerView.setLayoutParams(params);
                // Early frames can be smaller than the paddings, so the content size is floored at
                // zero.
                webView.setClipSize(Math.max(newSizedWidth - horizontalPadding * 2, 0),
                        Math.max(newSizedHeight - verticalPadding - bottomPadding - (framePadding*2), 0));
                requestLayout();
                // The decelerate interpolator maps the last frame to exactly 1, so the
                // end-of-animation work runs once and does not run if the animation is cancelled
                // first.
                if (value == 1){
                    tailClamped = true;
                    bottomGradient.setVisibility(VISIBLE);
                    // Poke the gradient to transition to the correct alpha
                    onWebViewScrolled(0, bottomGradient.getScrollY(), 0, 0);
                }
            }
        });
        sizeAnimator.start();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called by the PoptipWebView when it is scrolled. Mainly exists to provide us with
     * a callback we can use for showing/hiding the bottom gradient.
     */
    @Override
    public void onWebViewScrolled(int l, int t, int oldl, int oldt){
        // Show the gradient only while there is more content below the visible area.
        boolean animate =  t + webView.getHeight() < webView.getContentHeight() * webView.getScale() && webView.getHeight() > 0;
        // Content height is in CSS pixels, so it is multiplied by the scale to compare with
        // on-screen pixels; a zero-height web view never shows the gradient.
        bottomGradient.setAlpha(animate ? 1 : 0);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * @return the bounds of the poptip container
     */
    public Rect getContainerRect() {
        // If the container rect is not ready yet, we just return a zero-size rect.
        if (!contentReady) {
            // Before javascript reports a width, callers get an empty rect at the web view's
            // top-left corner.
            return new Rect(webView.getLeft(), webView.getTop(), webView.getLeft(), webView.getTop());
        }
        // These bounds leave out framePadding, unlike getMaxContainerRect.
        return new Rect(webView.getLeft() - horizontalPadding,
                webView.getTop() - verticalPadding,
                webView.getRight() + horizontalPadding,
                webView.getBottom() + bottomPadding);
    }

    // Bounds of the container including the frame padding above and below the web view.
    public Rect getMaxContainerRect(){
        return new Rect(webView.getLeft() - horizontalPadding,
                        webView.getTop() - verticalPadding - framePadding,
                        webView.getRight() + horizontalPadding, webView.getBottom() + bottomPadding + framePadding);
    }

    public ReaderWebView getReaderWebView(){
        return webView;
    }

    public void showContent(Rect linkRect, String s9ml, File targetLoadDirectory) {
        String innerHtml = PoptipHtmlEmitter.convertPartialPoptipToHtml(s9ml);
        if (innerHtml == null) {
            LogUtils.logError(TAG,"Failed to parse the S9ML content");
        } else {
            try{
            // Empty content is replaced by a placeholder string, and the inline-block wrapper
            // shrinks to its content so that the offsetWidth read through poptipBridge is the
            // content's own width.
            String containedInnerHtml = new StringBuilder(innerHtml.isEmpty() ? getResources().getString(R.string.poptip_empty) : innerHtml).insert(0, "<div id=\"poptipContent\" style=\"display:inline-block;\">").append("</div>").toString();
            webView.loadHtmlWithStyle(containedInnerHtml, "poptip.css", targetLoadDirectory);
            // onLayout reads linkRect, so it has to be set before the next layout runs.
            setLinkRect(linkRect);
            // The container is shown on the first layout after loading, and the listener then
            // removes itself so that this happens only once.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    containerView.setVisibility(VISIBLE);
                    removeOnLayoutChangeListener(this);
                }
            });
        } catch (IOException e) {
            // On failure nothing is loaded and linkRect is left unchanged; the error is only
            // logged and shown in a dialog.
            LogUtils.logErrorWithThrowable(TAG, "Error loading poptip.css", e);
            final String errorMessage = "Error: " + e.toString();
                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        getContext(), R.style.AlertDialogTheme);
            alertDialogBuilder.setMessage(errorMessage);
            alertDialogBuilder.setPositiveButton(R.string.auth_error_dissmiss, new
                    DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

                final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        framePadding = (int)DisplayUtils.dpToPx(24, getResources().getDisplayMetrics());
        // Install the javascript bridge and the scroll observer on the web view.
        webView = (PoptipWebView) findViewById(R.id.reader_web_view);
        // The name "poptipBridge" must match the object used in the script evaluated below.
        webView.addJavascriptInterface(this, "poptipBridge");
        webView.setWebViewScrollObserver(this);
        // Extract some utility view elements.
        containerView = findViewById(R.id.poptip_container);
        arrowView = (ImageView) findViewById(R.id.poptip_arrow);
        tailInset = (int)DisplayUtils.dpToPx(5, getResources().getDisplayMetrics());
        // Derive the paddings from the size of the 9-patch background image.
        Bitmap nakedImage = BitmapFactory.decodeResource(getResources(), R.drawable.poptip_background);
        int height = nakedImage.getHeight();
        int width = nakedImage.getWidth();
        // We take a fixed fraction of the image size as the distance from its edges
        // to the 9patch content area.
        bottomPadding = (int)Math.ceil(height * 0.39f);
        verticalPadding = (int)(height * 0.22f);
        horizontalPadding = (int)(width * 0.39f);
        // The web view starts 300dp wide minus the horizontal paddings of the container.
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        int availableWidth = (int)DisplayUtils.dpToPx(300, getResources().getDisplayMetrics());
        // Subtracting both horizontal paddings makes the container, not the web view, 300dp wide.
        params.width = availableWidth - (horizontalPadding * 2);
        webView.setLayoutParams(params);
        // The content is shown only once the resize animation starts.
        webView.setVisibility(INVISIBLE);

        webView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                // If we're animating, let's not ask javascript for the content width.
                if ((sizeAnimator == null || !sizeAnimator.isRunning())){
                    // Only when the height has changed.
                    if ((b - t) != (oldb - oldt)){
                        // The reply arrives through setWebViewWidth.
                        webView.evaluateJavascript("poptipBridge.setWebViewWidth(document.getElementById('poptipContent').offsetWidth);", null);
                    }
                }
            }
        });
        tailOrientation = TailOrientation.ORIENT_TO_FIT;
        // Initially we don't show the arrow or the container view.
        // They become visible once the content has been loaded and laid out.
        arrowView.setVisibility(INVISIBLE);
        containerView.setVisibility(INVISIBLE);

        bottomGradient = findViewById(R.id.poptip_bottom_gradient);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Compute the vertical space above and below the link rect.
        int spaceAboveLink = (int)(linkRect.top * 0.8f);
        int spaceBelowLink = (int)(((getHeight() - linkRect.bottom)) * 0.8f);
        int linkWidth = linkRect.right - linkRect.left;
        // Compute the necessary layout parameters for the container and arrow.
        TailOrientation orientation = tailOrientation;
        // When the space above and below is equal, the poptip goes below the link.
        if(orientation == TailOrientation.ORIENT_TO_FIT) {
            // Figure out if we should put the poptip above or below link.
            // Simply, put it on the side with the most free space.
            if (spaceAboveLink > spaceBelowLink) {
                // If there's more space above, the poptip goes above the link with the tail pointing down.
                orientation = TailOrientation.TAIL_DOWN;
            } else {
                // and conversely
                orientation = TailOrientation.TAIL_UP;
            }
        }
        int containerLayoutTop = 0;
        int containerLayoutLeft = 0;
        int arrowLayoutTop = 0;
        int arrowLayoutLeft=0;
        int containerLayoutHeight = containerView.getHeight();
        int containerLayoutWidth = containerView.getWidth();
        int arrowLayoutWidth = arrowView.getWidth();
        int arrowLayoutHeight = arrowView.getHeight();
        int arrowRotation = 0;
        int maxAllowedDisplayHeight = 0;
        switch (orientation) {
            case TAIL_LEFT:
            case TAIL_RIGHT:
                // The arrow is turned 90 or 270 degrees here, so its height is the horizontal
                // extent used to place it beside the link.
                arrowLayoutLeft = orientation == TailOrientation.TAIL_LEFT ? linkRect.right : linkRect.left - arrowLayoutHeight;
                arrowLayoutTop = linkRect.centerY() - arrowLayoutWidth / 2;
                arrowRotation = orientation == TailOrientation.TAIL_LEFT ? 90 : 270;
                // In this case, we just take at most 80% of the screen to display the container.
                maxAllowedDisplayHeight = maxHeight == -1 ? (int)(getHeight() * 0.8f) : maxHeight;
                int arrowDrawableClampedDistance = arrowLayoutLeft + arrowLayoutWidth;
                // Center the container vertically on the link.
                containerLayoutTop = linkRect.top + (linkRect.height() - containerLayoutHeight) / 2;
                if (orientation == TailOrientation.TAIL_LEFT){
                    containerLayoutLeft = arrowDrawableClampedDistance - horizontalPadding;
                } else {
                    containerLayoutLeft = arrowLayoutLeft - containerLayoutWidth + horizontalPadding;
                }
                break;
            case TAIL_UP:
                case TAIL_DOWN:
                    containerLayoutTop = orientation == TailOrientation.TAIL_UP ? linkRect.bottom : linkRect.top - containerLayoutHeight;
                    containerLayoutLeft = linkRect.left + ((linkWidth - containerLayoutWidth) / 2);
                    // Keep the container inside this view unless it may scroll off screen.
                    if (!scrollsOffScreen && linkRect.left >= tailInset && linkRect.left <= getWidth() - tailInset){
                        containerLayoutLeft = Math.min(Math.max(tailInset, containerLayoutLeft), getWidth() - containerLayoutWidth - tailInset);
                    }

                    arrowLayoutLeft = linkRect.centerX() - (arrowLayoutWidth / 2);
                    // A downward tail starts at the container's bottom padding so that it overlaps
                    // the background's edge; an upward tail ends at the top padding.
                    arrowLayoutTop = orientation == TailOrientation.TAIL_DOWN ? containerView.getHeight() + containerLayoutTop - bottomPadding: containerLayoutTop + verticalPadding - arrowLayoutHeight;
                    arrowRotation = orientation == TailOrientation.TAIL_DOWN ? 0 : 180;

                    // Compute the max allowed height the view can have.
                    maxAllowedDisplayHeight = maxHeight == -1 ? (orientation == TailOrientation.TAIL_UP ? spaceBelowLink : spaceAboveLink) : maxHeight;
                    // If the tail is clamped, keep the arrow within the horizontal bounds of the container.
                    if (tailClamped){
                        // The arrow stays at least tailInset + horizontalPadding from both
                        // container edges, with the left limit winning if the container is too
                        // narrow.
                        int maxClampedDistanceFromRect = containerLayoutLeft + (tailInset + horizontalPadding);
                        int minClampedDistanceFromRect = containerLayoutLeft + containerLayoutWidth - (tailInset + horizontalPadding + arrowLayoutWidth);
                        arrowLayoutLeft = Math.max(maxClampedDistanceFromRect, Math.min(arrowLayoutLeft, minClampedDistanceFromRect));
                    }
                    break;
        }
        // Keep the arrow within this view once the tail is clamped
        if (tailClamped){
            // The arrow is kept vertically inside this view once the tail is clamped.
            arrowLayoutTop = Math.max(0, Math.min(arrowLayoutTop, getHeight() - arrowLayoutHeight));
        }
        int webViewExternalHeight = verticalPadding + bottomPadding + (framePadding * 2);
        // For example, 400 allowed with paddings of 10 + 18 + 48 leaves 324 for the web view; a
        // small space can make this negative.
        int webViewMaxHeight = maxAllowedDisplayHeight - webViewExternalHeight;
        webView.setS9MaximumHeight(webViewMaxHeight);
        // Now layout the containerView, arrow and content.
        containerView.layout(containerLayoutLeft, containerLayoutTop, containerLayoutLeft + containerView.getWidth(), containerLayoutTop + containerView.getHeight());
        // The web view sits inside the container, offset by the side padding and by the top
        // padding plus framePadding.
        webView.layout(containerLayoutLeft + horizontalPadding, containerLayoutTop + verticalPadding + framePadding, containerLayoutLeft + horizontalPadding + webView.getWidth(), containerLayoutTop + verticalPadding + framePadding + webView.getHeight());
        arrowView.layout(arrowLayoutLeft, arrowLayoutTop, arrowLayoutLeft + arrowLayoutWidth, arrowLayoutTop + arrowLayoutHeight);
        arrowView.setRotation(arrowRotation);
        // Layout the bottom gradient over the bottom edge of the webview.
        int bottomGradientTop = webView.getBottom() - bottomGradient.getHeight();
        // The gradient's bottom is aligned with the web view's bottom and spans the container
        // minus the side paddings.
        bottomGradient.layout(containerView.getLeft() + horizontalPadding, bottomGradientTop, containerView.getRight() - horizontalPadding, bottomGradientTop + bottomGradient.getHeight());
    }

    public void setLinkRect(Rect newRect) {
        linkRect = newRect;
        requestLayout();
    }

    public void setPoptipTailOrientation(TailOrientation force) {
        // This does not request a layout, so it takes effect on the next layout pass.
        tailOrientation = force;
    }

    public void setS9MaxHeight(int height) {
        maxHeight = height;
        requestLayout();
    }

    public void setScrollsOffScreen(boolean scrollsOffScreen){
        // This does not request a layout, so it takes effect on the next layout pass.
        this.scrollsOffScreen = scrollsOffScreen;
    }

    @JavascriptInterface
    public void setWebViewWidth(final int newWidth){
        // This is a hook that gets called from the javascript bridge (html -> native)
        post(new Runnable() {
            @Override
            public void run() {
                // offsetWidth is in CSS pixels, so it is converted like dp, e.g. 200 at density 2
                // becomes 400px.
                int windowWidthPx = (int) DisplayUtils.dpToPx(newWidth, getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = webView.getLayoutParams();
                params.width = windowWidthPx;
                webView.setLayoutParams(params);
                animateResize(windowWidthPx);
                // This is set after the animation starts, so getContainerRect switches from the
                // empty rect to the full bounds from here on.
                contentReady = true;
            }
        });
    }
}
