package com.dalnotix.android.view.readercardui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import app.resources.LayoutResources;
import com.dalnotix.android.PageLoadingScrollAdapter;

/**
 * An {@link AnchoringScrollView} for displaying pages with upper and lower preview widgets.
 * <p/>
 * This class assumes a vertical scrolling orientation.
 */
public abstract class PreviewScrollView extends PageLoadingScrollView implements SnapBackScrollLayout.BoundaryDelegate, ComponentPreview.PreviewDelegate {

    /**
     * Defaults to 0 until setActionBarHeight runs. The upper snap edge is always getScrollY() plus
     * this value.
     */
    private int actionBarHeight;

    /** Whether a preview scroll animation is in progress; touches are consumed meanwhile. */
    protected boolean animating;

    /** The currently active {@link PreviewableViewContainer}, per the
     * {@link #setCurrentPreviewContainer(PreviewableViewContainer)} method. */
    private PreviewableViewContainer currentPreviewContainer;

    /**
     * The observer to send updates to.
     */
    private PreviewingScrollViewObserver previewingObserver;

    public PreviewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Animates a scroll to the given container while resizing the given preview. */
    private void animateScrollTo(final PreviewableViewContainer destination, final ComponentPreview preview) {
        if (destination == null || preview == null)
        {
            return;
        }

        // Captured once, so each frame's diff is measured from the scroll position where the
        // animation began, not from the previous frame.
        final int startPosition = getScrollY();
        int startTarget;
        if (preview.getIsUpperPreview())
        {
            // An upper preview scrolls so the previous container's bottom meets the viewport
            // bottom. For example, a bottom of 2400 with a height of 800 gives 1600. A lower
            // preview scrolls so the next container's top meets the viewport top.
            startTarget = destination.getBottom() - getHeight();
        }
        else
        {
            startTarget = destination.getTop();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(getScrollY(), startTarget);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Duration is in milliseconds.
        valueAnimator.setDuration(850);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer animValue = (Integer) animation.getAnimatedValue();
                scrollTo(0, animValue);
                
                int diff;
                if (preview.getIsUpperPreview())
                {
                    // For an upper preview the scroll moves up, so this is positive. Starting at
                    // 1000 toward 700, a frame at 800 gives a diff of 200.
                    diff = startPosition - animValue;
                    preview.setCollapsedHeight(preview.getHeight() + (diff));
                }
                else
                {
                    int startCollapse = animValue;
                    // For a lower preview the scroll moves down, so animValue minus the start is
                    // positive.
                    diff = startCollapse - startPosition;
                    preview.setCollapsedHeight(preview.getHeight() + (diff));
                }
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While this is true, onInterceptTouchEvent and onTouchEvent consume every touch.
                animating = true;
                if (previewingObserver != null)
                {
                    previewingObserver.onPreviewShown(destination, preview);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (previewingObserver != null)
                {
                    previewingObserver.onPreviewHidden(destination, preview);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /** Finds the {@link PreviewableViewContainer} adjacent to the given
     * {@link ComponentPreview}: the previous container for an upper preview, the next one for a
     * lower preview.
     * <p/>
     * Returns {@code null} if there is no adjacent container. */
    private PreviewableViewContainer findAdjacentContainer(ComponentPreview preview) {
        boolean isUpper = preview.getIsUpperPreview();
        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            // The cast relies on every child of the contents container being a
            // PreviewableViewContainer, as createPageView builds them.
            PreviewableViewContainer previewViewContainer = (PreviewableViewContainer) container.getChildAt(i);
            if (preview == (isUpper ? previewViewContainer.getUpperPreview() : previewViewContainer
                    .getLowerPreview())) {

                // An upper preview points to the previous container and a lower preview to the
                // next. Past either end, null is returned and animateScrollTo does nothing.
                int index = isUpper ? i - 1 : i + 1;

                if (index < 0 || index >= container.getChildCount()){
                    return null;
                }

                // Return "adjacent" preview container
                else {
                    return (PreviewableViewContainer) container.getChildAt(index);
                }
            }
        }

        // Preview was not a part of the ScrollView
        return null;
    }

    /** Returns the container whose preview edge lies exactly at the upper or lower snap edge for
     * the given scroll {@code offset}, or {@code null}. */
    private PreviewableViewContainer findContainerAtOffset(int offset, boolean upper) {
        // Snap edges in content coordinates: the upper one sits just below the action bar, the
        // lower one at the viewport bottom. Only an exact match counts, and disabled previews
        // report -1.
        int snapEdge = offset + (upper ? actionBarHeight : getHeight());

        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer previewContainer = (PreviewableViewContainer) container.getChildAt(i);
            int edge = getPreviewEdge(previewContainer, upper);

            if (edge == snapEdge) {
                return previewContainer;
            }
        }

        return null;
    }

    /** A helper method for computing the vertical position, in pixels, of the edge of a preview
     * of the given {@link PreviewableViewContainer}.
     * <p/>
     * <p>For upper previews, this method dispatches to
     * {@link #getEdgeTop(boolean, PreviewableViewContainer)} (where the first parameter is
     * {@code true}). For lower previews, it dispatches to {@link
     * #getEdgeBottom(boolean, PreviewableViewContainer)} (where the first parameter is {@code
     * false}).</p>
     * <p/>
     * <p>Returns {@code -1} if the relevant preview is not enabled.</p>
     */
    private int getPreviewEdge(PreviewableViewContainer container, boolean upper) {
        // Upper previews are compared by their top edge and lower previews by their bottom edge.
        // resolveFlingStop uses the opposite edges.
        return upper ? getEdgeTop(true, container) : getEdgeBottom(false, container);
    }

    /** A helper method for computing the vertical position, in pixels, of the bottom edge of the
     * preview at the interior of the given {@link PreviewableViewContainer}.
     * <p/>
     * <p>Returns {@code -1} if the {@link PreviewableViewContainer} does not have the appropriate
     * upper or lower {@link ComponentPreview} enabled, as per the {@code upperPreview} parameter.</p>
     */
    private int getEdgeBottom(boolean upperPreview, PreviewableViewContainer container) {
        if ((upperPreview && !container.getUpperPreviewEnabled()) || (!upperPreview && !container.getLowerPreviewEnabled())) {
            return -1;
        }
        else {
            int top = container.getTop();
            ComponentPreview relevantPreview = upperPreview ? container.getUpperPreview()
                    : container.getLowerPreview();
            // Container top in content coordinates, plus the preview's offset inside the
            // container.
            return top + relevantPreview.getPreviewBottom();
        }
    }

    /** A helper method for computing the vertical position, in pixels, of the top edge of the
     * preview at the interior of the given {@link PreviewableViewContainer}.
     * <p/>
     * <p>Returns {@code -1} if the {@link PreviewableViewContainer} does not have the appropriate
     * upper or lower {@link ComponentPreview} enabled, as per the {@code upperPreview} parameter.</p>
     */
    private int getEdgeTop(boolean upperPreview, PreviewableViewContainer container) {
        if ((upperPreview && !container.getUpperPreviewEnabled()) || (!upperPreview && !container.getLowerPreviewEnabled())) {
            return -1;
        }
        else {
            int top = container.getTop();
            ComponentPreview relevantPreview = upperPreview ? container.getUpperPreview()
                    : container.getLowerPreview();
            return top + relevantPreview.getPreviewTop();
        }
    }

    /** Sets the preview state of every {@link PreviewableViewContainer}: the current one shows
     * both previews, those before it show their upper preview and those after it their lower
     * preview.
     */
    private void updatePreviewStates() {
        // Flips once the current container is passed. If currentPreviewContainer is null or not a
        // child, every container gets UPPER_PREVIEW_SHOWN.
        boolean postActionBar = false;
        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer previewViewContainer = (PreviewableViewContainer) container.getChildAt(i);

            if (previewViewContainer == currentPreviewContainer) {
                previewViewContainer.setPreviewState(PreviewableViewContainer.PreviewState.PREVIEWS_SHOWN);
                postActionBar = true;
            }

            else if (postActionBar) {
                previewViewContainer.setPreviewState(PreviewableViewContainer.PreviewState.LOWER_PREVIEW_SHOWN);
            }

            else {
                previewViewContainer.setPreviewState(PreviewableViewContainer.PreviewState.UPPER_PREVIEW_SHOWN);
            }
        }
    }

    /** Checks if the supplied offset lies between the top and bottom edges of the upper preview
     * (if {@code upperPreview} is set) or the lower preview of the given
     * {@link PreviewableViewContainer}. Returns {@code false} if that preview is not enabled.
     */
    private boolean isOffsetWithinPreview(int offset, boolean upperPreview,
                                          PreviewableViewContainer currentContainer, boolean inclusive) {
        int upperEdge = getEdgeTop(upperPreview, currentContainer);
        int lowerEdge = getEdgeBottom(upperPreview, currentContainer);

        // Inclusive check (range, i.e., start <= current <= end)
        if (inclusive) {
            // The -1 checks keep disabled previews from matching small offsets.
            return upperEdge != -1 && lowerEdge != -1 && offset >= upperEdge
                    && offset <= lowerEdge;
        }

        // Exclusive check (range, i.e., start < current < end)
        else {
            return upperEdge != -1 && lowerEdge != -1 && offset > upperEdge
                    && offset < lowerEdge;
        }
    }

    private void setCurrentPreviewContainer(PreviewableViewContainer currentPreviewContainer) {
        // Preview states are recomputed only when the current container actually changes.
        if (currentPreviewContainer != this.currentPreviewContainer) {
            this.currentPreviewContainer = currentPreviewContainer;
            updatePreviewStates();
        }
    }

    @Override
    public int getPageScrollOffset(int page) {
        PreviewableViewContainer viewContainer = ((PreviewableViewContainer) getContentsContainer().getChildAt(page));
        // Offsets are measured from the contents, past the upper preview. scrollToPageOffset adds
        // the same amount back, so with a preview bottom of 120 a super offset of 300 becomes 180
        // and round-trips to 300.
        int additionalOffset = viewContainer.getUpperPreview() != null ? viewContainer.getUpperPreview().getBottom() : 0;
        return super.getPageScrollOffset(page) - additionalOffset;
    }

    /**
     * Override for the preview height.
     * <p/>
     * <p>{@inheritDoc}</p>
     */
    @Override
    public int getPageHeight(int page) {
        // Only the contents view counts, not the previews
        PreviewableViewContainer container = ((PreviewableViewContainer) getContentsContainer().getChildAt(page));
        // Percentage scroll targets therefore scale by the contents height only.
        return container.getContentsView().getHeight();
    }

    /**
     * Updates the "current" {@link PreviewableViewContainer} in order to show and hide
     * appropriate {@link ComponentPreview} widgets.
     * <p/>
     * <p>{@inheritDoc}</p>
     */
    @Override
    public void notifyPageSelected(View page, int index) {
        super.notifyPageSelected(page, index);
        // The base class notifies the page observer before the preview states change.
        setCurrentPreviewContainer((PreviewableViewContainer) page);
    }

    @Override
    public void notifyPageAttached(View page, int index) {
        super.notifyPageAttached(page, index);
        // A newly attached page takes its preview state from its position relative to the current
        // container.
        updatePreviewStates();
    }

    /**
     * When an embedded expandable {@link ComponentPreview} changes state, scrolls to the
     * adjacent container; in any case notifies the observer.
     *
     * @param preview the {@link ComponentPreview} that has entered a new preview state
     */
    @Override
    public void onPreviewStateChanged(ComponentPreview preview) {
        // Only expandable previews trigger the animated scroll. The observer is notified in every
        // case.
        if (preview.isExpandable()) {
            PreviewableViewContainer destination = findAdjacentContainer(preview);
            animateScrollTo(destination, preview);
        }

        if (previewingObserver != null) {
            previewingObserver.onPreviewUpdated(preview);
        }
    }

    @Override
    protected boolean scrollToPageOffset(View page, int offset) {
        PreviewableViewContainer container = (PreviewableViewContainer) page;
        int additionalOffset = container.getUpperPreview() != null ? container.getUpperPreview().getBottom() : 0;
        return super.scrollToPageOffset(page, offset + additionalOffset);
    }

    public int getPageScrollY(int pageIndex) {
        int scrollY;

        ViewGroup container = getContentsContainer();

        // A pageIndex equal to the child count passes this check. getChildAt then returns null and
        // startEdge falls back to 0.
        if (container.getChildCount() < pageIndex) {
            throw new AssertionError("Page index is out of bounds.");
        }
        else {
            PreviewableViewContainer child = (PreviewableViewContainer) container.getChildAt(pageIndex);

            int startEdge = child != null ? child.getTop() : 0;

            if (child != null && child.getUpperPreview() != null) {
                startEdge += child.getUpperPreview().getHeight();
            }

            // Distance of the upper snap edge past the start of the page's contents. Scroll 1000,
            // action bar 100, top 800 and upper preview height 150 give 1100 - 950 = 150.
            scrollY = getScrollY() + actionBarHeight - startEdge;
        }

        return scrollY;
    }

    /**
     * {@inheritDoc}
     *
     * <p>Refreshes the preview whose edge lies at the snap edge for the given offset, checking
     * lower previews first.</p>
     */
    @Override
    public void onRelease(int offset) {
        // Lower previews take priority. When both a lower and an upper edge match, only the lower
        // preview is refreshed.
        PreviewableViewContainer lowerPreviewContainer = findContainerAtOffset(offset, false);

        // Found snap target in lower
        if (lowerPreviewContainer != null) {
            lowerPreviewContainer.getLowerPreview().refresh();
        }

        // No lower snap target found; check for upper targets
        else {
            PreviewableViewContainer upperPreviewContainer = findContainerAtOffset(offset, true);

            // Found upper snap target
            if (upperPreviewContainer != null) {
                upperPreviewContainer.getUpperPreview().refresh();
            }
        }
    }

    public boolean isAnimating() {
        return animating;
    }

    @Override
    public int getAnchorOffset(View page) {
        View upperPreview = ((PreviewableViewContainer)page).getUpperPreview();
        if (upperPreview != null) {
            // Anchors on the contents below the upper preview rather than on the container's top.
            return upperPreview.getBottom();
        } else {
            return super.getAnchorOffset(page);
        }
    }

    /** Returns the scroll position at which a preview overlapped by a snap edge bounces to, or
     * -1.
     */
    @Override
    public int getSnapTarget(int scrollPosition) {
        // The exclusive check means a snap edge lying exactly on a preview edge does not snap.
        // Within each child the lower preview is tested first, and the first match wins.
        int upperCurrent = scrollPosition + actionBarHeight;
        int lowerCurrent = scrollPosition + getHeight();

        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) container.getChildAt(i);
            int snapDestination;

            // Lower snap edge inside a lower preview
            if (isOffsetWithinPreview(lowerCurrent, false, child, false)) {
                snapDestination = child.getTop() + child.getLowerPreview().getBounceDestination();
                // Places the bounce destination at the viewport bottom. For example, top 2000,
                // bounce 150 and height 800 give 1350.
                return snapDestination - getHeight();
            }

            // Upper snap edge inside an upper preview
            else if (isOffsetWithinPreview(upperCurrent, true, child, false)) {
                snapDestination = child.getTop() + child.getUpperPreview().getBounceDestination();
                // Places the bounce destination just below the action bar.
                return snapDestination - actionBarHeight;
            }
        }

        // Off-bounds or there is no preview, return -1
        return -1;
    }

    /**
     * {@inheritDoc}
     *
     * <p>The argument is the scroll delta to apply.</p>
     */
    @Override
    public int clampOverscroll(int event) {
        // Upper/Lower Edge
        int upperCurrent = getScrollY() + actionBarHeight;
        // With scroll 1000 and height 800, the lower snap edge is at 1800.
        int lowerCurrent = getScrollY() + getHeight();

        // Edges moved by the scroll delta
        int projectedUpperCurrent = upperCurrent + event;
        // A delta of 100 moves it to 1900. An edge at 1850 lies in [1800, 1900], so 1850 - 800 =
        // 1050 is returned.
        int projectedLowerCurrent = lowerCurrent + event;

        // Scrolling up checks upper previews, scrolling down lower ones
        boolean upperPreview = event < 0;

        // Larger end of the range to scan
        int startEdge = upperPreview ? upperCurrent : projectedLowerCurrent;

        // Smaller end of the range to scan
        int endEdge = upperPreview ? projectedUpperCurrent : lowerCurrent;

        // Iterate through offsets
        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Children are scanned from the first for an upward delta and from the last for a
            // downward one. When several edges are in range, the earliest child wins upward and
            // the last child wins downward.
            PreviewableViewContainer child = (PreviewableViewContainer) container.getChildAt(upperPreview ? i : container
                    .getChildCount() - 1 - i);

            int edge = getPreviewEdge(child, upperPreview);

            if (edge != -1) {
                // Inclusive on both ends. A zero delta counts as downward and matches only an edge
                // lying exactly at the lower snap edge.
                if (startEdge >= edge && endEdge <= edge) {
                    int snapDestination = upperPreview ? actionBarHeight : getHeight();
                    // The returned scroll position puts the edge on its snap line.
                    return edge - snapDestination;
                }
            }
        }

        return -1;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The boundary delegate is set only after inflation; clampOverscroll, getSnapTarget and
        // the other BoundaryDelegate callbacks rely on it.
        setBoundaryDelegate(this);
    }

    /**
     * Updates the position of every preview that a snap edge currently lies within.
     * <p/>
     * <p>{@inheritDoc}</p>
     */
    @Override
    public void onScrolled(int scrollPosition) {
        int upperCurrent = scrollPosition + actionBarHeight;
        int lowerCurrent = scrollPosition + getHeight();

        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) container.getChildAt(i);

            // Lower snap edge within a lower preview
            if (isOffsetWithinPreview(lowerCurrent, false, child, true)) {
                // How far the lower snap edge has entered the lower preview from its top. It is 0
                // at the boundary because the check is inclusive.
                int diff = lowerCurrent - getEdgeTop(false, child);
                child.updatePreviewPosition(diff, false);
            }

            // Upper snap edge within an upper preview
            else if (isOffsetWithinPreview(upperCurrent, true, child, true)) {
                // How far the upper snap edge lies above the bottom of the upper preview.
                int diff = getEdgeBottom(true, child) - upperCurrent;
                child.updatePreviewPosition(diff, true);
            }
        }
    }

    /**
     * If the given scroll delta will cause the {@code ScrollView} to pass the edge of an enabled
     * {@link ComponentPreview}, this method returns the scroll position at which to stop.
     * <p/>
     * <p>It is roughly similar to {@link #clampOverscroll(int)}.</p>
     * <p/>
     * <p>{@inheritDoc}</p>
     */
    @Override
    public int resolveFlingStop(int event) {
        // Upper/Lower Edge
        int upperCurrent = getScrollY() + actionBarHeight;
        int lowerCurrent = getScrollY() + getHeight();

        // Edges moved by the scroll delta
        int projectedUpperCurrent = upperCurrent + event;
        int projectedLowerCurrent = lowerCurrent + event;

        // Scrolling up checks upper previews, scrolling down lower ones
        boolean upperPreview = event < 0;

        // Larger end of the range to scan
        int startEdge = upperPreview ? upperCurrent : projectedLowerCurrent;

        // Smaller end of the range to scan
        int endEdge = upperPreview ? projectedUpperCurrent : lowerCurrent;

        // Iterate through offsets
        ViewGroup container = getContentsContainer();
        for (int i = 0; i < container.getChildCount(); i++) {
            PreviewableViewContainer child = (PreviewableViewContainer) container.getChildAt(upperPreview ? i : container
                    .getChildCount() - 1 - i);

            // Iterate based on upper preview or lower preview
            if (upperPreview ? child.getUpperPreviewEnabled() : child.getLowerPreviewEnabled()) {
                // Stops at the upper preview's bottom or the lower preview's top. Unlike
                // getPreviewEdge, disabled previews are skipped before any edge is computed.
                int edge = upperPreview ? getEdgeBottom(true, child) : getEdgeTop(false, child);

                // Same inclusive range test as clampOverscroll, written with the operands swapped.
                if (edge <= startEdge && edge >= endEdge) {
                    int snapDestination = upperPreview ? actionBarHeight : getHeight();
                    return edge - snapDestination;
                }
            }
        }

        return -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stops child views from receiving touches mid-animation.
        if (animating) {
            return true;
        }

        else {
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (animating) {
            return true;
        }

        else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean isOutOfBounds(int projectedPosition) {
        // A projected position is out of bounds when it would put a snap edge strictly inside an
        // enabled preview.
        return getSnapTarget(projectedPosition) != -1;
    }

    /**
     * Sets the height of the Action Bar and pads the top of the contents by it.
     */
    public void setActionBarHeight(int height) {
        actionBarHeight = height;
        // Replaces all padding: left, right and bottom become 0, and the first page starts below
        // the action bar.
        getContentsContainer().setPadding(0, actionBarHeight, 0, 0);
    }

    public void setPreviewingScrollViewObserver(PreviewingScrollViewObserver observer) {
        previewingObserver = observer;
    }

    /**
     * An observer to send preview updates to.
     */
    public static interface PreviewingScrollViewObserver {

        /**
         * Notifies the observer if a specific preview is updated.
         *
         * @param componentPreview the preview being updated
         */
        public void onPreviewUpdated(ComponentPreview componentPreview);

        /**
         * Notifies the observer when the scroll animation toward a container starts.
         *
         * @param previewableViewContainer the container scrolled to
         * @param componentPreview         the preview that triggered the scroll
         */
        public void onPreviewShown(PreviewableViewContainer previewableViewContainer, ComponentPreview componentPreview);

        /**
         * Notifies the observer when the scroll animation toward a container ends.
         *
         * @param previewableViewContainer the container scrolled to
         * @param componentPreview         the preview that triggered the scroll
         */
        public void onPreviewHidden(PreviewableViewContainer previewableViewContainer, ComponentPreview componentPreview);
    }

    /**
     * Implemented by every contents view created by a {@link PreviewViewAdapter}; its result
     * is passed on when the contents are set on their {@link PreviewableViewContainer}.
     */
    public static interface PreviewCondition {
        public boolean isPreviewBlocked();
    }

    /**
     * A {@link PageLoadingScrollAdapter} whose pages are {@link PreviewableViewContainer}s built
     * from a contents view and optional upper and lower previews.
     */
    public abstract class PreviewViewAdapter<T> extends PageLoadingScrollAdapter<T> {

        /**
         * Creates the upper preview for the given item, or returns {@code null} if there is none.
         */
        public abstract ComponentPreview createUpperPreview(T object, ViewGroup container);

        /**
         * The contents, or the primary {@code View} that is its own page/chapter. This <b>must</b> be an
         * instance of {@link com.dalnotix.android.view.readercardui.PreviewScrollView.PreviewCondition} in order to ensure proper functioning.
         */
        public abstract View createContents(T object, ViewGroup container);

        /**
         * Creates the lower preview for the given item, or returns {@code null} if there is none.
         */
        public abstract ComponentPreview createLowerPreview(T object, ViewGroup container);

        /**
         * Inflates a {@link PreviewableViewContainer} and fills it with the contents and the
         * previews of the given item.
         */
        @Override
        public PreviewableViewContainer createPageView(T object, ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(PreviewScrollView.this.getContext());
            // Not attached to the parent here; the scroll view adds page views itself.
            PreviewableViewContainer previewableViewContainer = (PreviewableViewContainer) inflater.inflate(LayoutResources.previewable_view_container, container, false);

            View contents = createContents(object, previewableViewContainer.getContentsContainer());
            // Throws ClassCastException unless the contents implement PreviewCondition. A blocked
            // preview is passed as false.
            previewableViewContainer.setContents(contents, !((PreviewCondition) contents).isPreviewBlocked());

            ComponentPreview upperPreview = createUpperPreview(object, previewableViewContainer);
            if (upperPreview != null) {
                // The delegate is set before attaching, so state changes reach
                // onPreviewStateChanged.
                upperPreview.setDelegate(PreviewScrollView.this);
                previewableViewContainer.setUpperPreview(upperPreview);
            }

            ComponentPreview lowerPreview = createLowerPreview(object, previewableViewContainer);
            if (lowerPreview != null) {
                lowerPreview.setDelegate(PreviewScrollView.this);
                previewableViewContainer.setLowerPreview(lowerPreview);
            }
            return previewableViewContainer;
        }
    }
}
