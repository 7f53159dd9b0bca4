package com.dalnotix.android.view.readercardui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.dalnotix.android.PageLoadingScrollAdapter;

/**
 * An {@link AnchoringScrollView} that shows the page views provided by a
 * {@link PageLoadingScrollAdapter}.
 * <p/>
 * <p>When first created, this widget will avoid loading any pages until it receives an
 * adapter.</p>
 */
public abstract class PageLoadingScrollView extends AnchoringScrollView implements AnchoringScrollView.AnchorDelegate {

    /**
     * Interface for observing events that occur when pages within an {@link PageLoadingScrollView}
     * are scrolled.
     */
    public interface PageLoadingScrollViewObserver {

        /**
         * Callback for when a {@link View} has become the current page.
         *
         * @param newItem The new item selected.
         * @param newIndex The new index selected.
         */
        public void onPageSelected(View newItem, int newIndex);

        /**
         * Dispatched when a new {@code View} is attached as a child.
         *
         * @param newItem The new item selected.
         * @param newIndex The new index selected.
         */
        public void onPageAttached(View newItem, int newIndex);

        /**
         * Dispatched when a {@code View} has become fully visible on the scrolling axis, and for
         * the current page when an adapter is set.
         *
         * @param view The view that was scrolled to.
         * @param index The index of the view.
         */
        public void onPageScrolledAway(View view, int index);
    }

    /**
     * The adapter used by the ScrollView.
     */
    private PageLoadingScrollAdapter adapter;

    /**
     * Whether {@code onLayout} is in progress; scroll changes are ignored during this time.
     */
    private boolean layingOut;

    /**
     * Whether a fling was stopped in {@code onLayout} and is still to be resumed.
     */
    private boolean flingInProgress;

    /**
     * An action posted after the next draw -- for instance, switching the current index.
     */
    private Runnable pendingScrollAction;

    /**
     * Describes where to scroll during the next layout phase.
     * <p/>
     * <p>A {@code null} value indicates that no scroll will occur. It is set by
     * {@link #setPageAdapter}.</p>
     */
    private PageScrollTarget pendingScrollTarget;

    private PageLoadingScrollViewObserver pageObserver;

    public PageLoadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Type of scrolling
     */
    public static enum ScrollType {
        /**
         * Used to scroll to a pixel
         */
        SCROLL_PIXEL_OFFSET,

        /**
         * Used to scroll to a percentage of the page height
         */
        SCROLL_PERCENT,
    }

    /**
     * Describes how to scroll when performing the next layout pass.
     */
    public static class PageScrollTarget {

        /** The type of scrolling to use */
        public ScrollType type;

        /** For pixel offset scrolling, the offset in pixels to scroll to. */
        public int pixelOffset;

        /** For percent scrolling, the percentage of the page to scroll to */
        public float percent;

        /** Whether or not to use the previous page. */
        public boolean previousPage;
    }

    private void shiftPages(int newIndex) {
        // No adapter, return
        if (adapter == null) {
            return;
        }

        // The adapter is told to notify only when neither a scroll nor a resumed fling is under
        // way.
        boolean notifyIfScrolling = !isScrolling();

        // Keep advancing/retreating pages until they reach the current index
        int currentPage = adapter.getCurrentPage();
        // Negative means moving forward. From current page 2 to index 4, pages is -2 and pageDown
        // runs twice; each success swaps the first page out for a new last one.
        int pages = currentPage - newIndex;
        for (int i = pages; i < 0; i++) {
            if (adapter.pageDown(notifyIfScrolling)) {
                dropFirstPage();
            }
        }

        for (int i = pages; i > 0; i--) {
            if (adapter.pageUp(notifyIfScrolling)) {
                dropLastPage();
            }
        }
    }

    @Override
    public void onScrollEnded() {
        super.onScrollEnded();
        // Layout-driven scroll changes must not move pages. Advance is tried before retreat.
        if (adapter != null && !layingOut) {
            if (!isScrolling()) {
                // Advance pages, if need be.
                if (adapter.tryAdvance()) {
                    dropFirstPage();
                }

                if (adapter.tryRetreat()) {
                    dropLastPage();
                }
            }
        }
    }

    @Override
    public boolean isScrolling() {
        // Also covers the window inside onLayout where a fling was stopped and is about to resume.
        return super.isScrolling() || flingInProgress;
    }

    /** Appends the adapter's last page to the end of the PageLoadingScrollView. */
    public void appendPage() {
        if (adapter != null && adapter.getPageCount() != 0) {
            int index = adapter.getPageCount() - 1;
            View view = adapter.getPageView(index);
            getContentsContainer().addView(view);
            notifyPageAttached(view, index);
        }
    }

    /**
     * Returns the axis-specific 'end edge' of the page on the scrolling axis.
     */
    public int getViewEndEdge(View view) {
        return getVertical() ? view.getBottom() : view.getRight();
    }

    /**
     * Returns how many pixels the current scroll offset on the scrolling axis lies past the start
     * edge of the given page.
     */
    public int getPageScrollOffset(int page) {
        // A page equal to the child count passes this check. getChildAt then returns null, and
        // getViewStartEdge throws NullPointerException.
        if (getContentsContainer().getChildCount() < page) {
            throw new AssertionError("Page index is out of bounds.");
        } else {
            View child = getContentsContainer().getChildAt(page);

            int startEdge = getViewStartEdge(child);
            int scrollY = getScrollingAxisScroll();

            return scrollY - startEdge;
        }
    }

    /**
     * Returns the axis-specific 'start edge' of the page on the scrolling axis.
     */
    public int getViewStartEdge(View view) {
        return getVertical() ? view.getTop() : view.getLeft();
    }

    /** Removes the first page and appends the adapter's last page. */
    public void dropFirstPage() {
        if (adapter != null && adapter.getPageCount() != 0) {
            // Removing before appending keeps the child count unchanged. Every remaining page's
            // index drops by one.
            getContentsContainer().removeViewAt(0);
            appendPage();
        }
    }

    /** Removes the last page and inserts the adapter's first page at the beginning. */
    public void dropLastPage() {
        if (adapter != null && adapter.getPageCount() != 0) {
            // The mirror of dropFirstPage: the new page goes in at index 0, and the indices of the
            // others rise by one.
            getContentsContainer().removeViewAt(getContentsContainer().getChildCount() - 1);

            View page = adapter.getPageView(0);
            getContentsContainer().addView(page, 0);
            notifyPageAttached(page, 0);
        }
    }

    protected void notifyPageSelected(View view, int index) {
        if (pageObserver != null) {
            pageObserver.onPageSelected(view, index);
        }
    }

    protected  void notifyPageAttached(View view, int index) {
        if (pageObserver != null) {
            pageObserver.onPageAttached(view, index);
        }
    }

    protected void notifyPageScrolledAway(View childView, int index) {
        if (pageObserver != null) {
            pageObserver.onPageScrolledAway(childView, index);
        }
    }

    /**
     * Scrolls the {@code PageLoadingScrollView} to the defined {@code page} and {@code
     * offset} where offset is relative to the {@code View}'s start edge.
     * <p/>
     * The target position must not be negative and must lie before the page's end edge.
     *
     * @param page The requested page to scroll to.
     * @param offset The offset relative to the start edge of the page.
     * @return True if offset was valid, or false otherwise.
     */
    protected boolean scrollToPageOffset(View page, int offset) {
        int scrollY = getViewStartEdge(page) + offset;

        // The valid range is [page start, page end); a position on the end edge is rejected.
        if (scrollY >= 0 && scrollY < getViewEndEdge(page)) {
            scrollToAxis(scrollY);
            return true;
        }

        return false;
    }

    /**
     * Attaches a {@link PageLoadingScrollAdapter} to this view.
     * <p/>
     * <p>Removes all current pages, then adds every page the adapter provides.</p>
     *
     * @param newAdapter The new adapter with information required to load the pages.
     * @param target Where to scroll during the next layout pass, or {@code null}.
     */
    public void setPageAdapter(PageLoadingScrollAdapter newAdapter, PageScrollTarget target) {
        // Pages are removed even when the new adapter is null or empty.
        getContentsContainer().removeAllViews();

        adapter = newAdapter;

        if (adapter != null && adapter.getPageCount() != 0) {
            // By this point the old views are gone and the adapter is already replaced, so the
            // assertion leaves the view empty.
            if (adapter.getCurrentPage() < adapter.getPageCount()) {
                adapter.setRootView(getContentsContainer());

                for (int i = 0; i < adapter.getPageCount(); i++) {
                    View view = adapter.getPageView(i);
                    getContentsContainer().addView(view);
                }

                pendingScrollTarget = target;

                View child = getContentsContainer().getChildAt(adapter.getCurrentPage());
                // Scrolled-away is reported before selected.
                notifyPageScrolledAway(child, adapter.getCurrentPage());
                notifyPageSelected(child, adapter.getCurrentPage());

            } else {
                throw new AssertionError(
                        "The PageLoadingScrollViewAdapter's current page is out of its bounds.");
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pendingScrollAction != null) {
            // Posted rather than run, so page shifting happens outside the draw pass. Only the
            // most recent action set between draws runs, and only once.
            post(pendingScrollAction);
        }
        pendingScrollAction = null;
    }

    /**
     * Returns the current adapter, or {@code null} if no adapter has been attached.
     */
    public PageLoadingScrollAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getAnchorView() {
        if (adapter == null) {
            return null;
        } else {
            int currentPage = adapter.getCurrentPage();
            return getContentsContainer().getChildAt(currentPage);
        }
    }

    /**
     * Whether {@code onLayout} is currently in progress.
     */
    public boolean getLayingOut() {
        return layingOut;
    }

    @Override
    public int getAnchorOffset(View pivot) {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setAnchoringScrollViewDelegate(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Suppresses page tracking in onScrollChanged and onScrollEnded while children are
        // repositioned.
        layingOut = true;

        // Stop a running fling during layout and resume it afterwards
        boolean futureFling = false;
        float velocity = 0.0F;
        SnapBackScrollLayout.FlingRunnable runnable = getCurrentFling();

        if (runnable != null) {
            velocity = runnable.getVelocity();
            // A fling with zero velocity is dropped rather than resumed.
            if (velocity != 0) {
                futureFling = true;
                flingInProgress = true;
                stopFling();
            }
        }

        stopSnapBack();

        // Layout children
        super.onLayout(changed, left, top, right, bottom);

        layingOut = false;

        // Fish through scroll targets to see how we need to scroll
        if (pendingScrollTarget != null && adapter != null) {
            // previousPage targets the page before the adapter's current one.
            int currentPage = adapter.getCurrentPage() - (pendingScrollTarget.previousPage ? 1 : 0);
            View currentChild = getContentsContainer().getChildAt(currentPage);

            int scrollOffset = 0;

            switch (pendingScrollTarget.type) {
                case SCROLL_PERCENT:
                    int pageHeight = getPageHeight(currentPage);
                    // percent is used as a fraction. For example, 0.5 of a 2000-pixel page gives
                    // 1000.
                    scrollOffset = (int) (pendingScrollTarget.percent * pageHeight);
                    break;

                case SCROLL_PIXEL_OFFSET:
                    scrollOffset = pendingScrollTarget.pixelOffset;
                    break;
            }

            // Try scrolling
            if (scrollToPageOffset(currentChild, scrollOffset)) {

                // A percentage target stays pending for later layout passes
                if (pendingScrollTarget == null
                        || pendingScrollTarget.type == ScrollType.SCROLL_PIXEL_OFFSET) {
                    // Pixel targets are consumed once applied. Percentage targets are re-applied
                    // on every layout until a drag clears them.
                    pendingScrollTarget = null;
                }
            }
        }

        // Resume the fling that was stopped before layout
        if (futureFling) {
            // flingInProgress is cleared only after the fling restarts, so isScrolling stays true
            // across the gap.
            fling((int) velocity);
            flingInProgress = false;
        }

        // Runs after every layout, after any pending scroll and fling resume.
        snapToBoundary();
    }

    /**
     * Returns the pixel height of the given {@code page}'s contents, used for percentage
     * scrolling.
     */
    public abstract int getPageHeight(int page);

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);

        int currentScroll = getVertical() ? t : l;
        int lastScroll = getVertical() ? oldT : oldL;

        if (!layingOut && adapter != null) {
            if (pendingScrollTarget != null) {
                if (isDragging()) {
                    // A user drag cancels the pending target, so later layouts do not pull the
                    // view back to it.
                    pendingScrollTarget = null;
                }
            }

            // Iterate through each child
            for (int i = 0; i < getContentsContainer().getChildCount(); i++) {
                final int pageIndex = i;
                final View child = getContentsContainer().getChildAt(i);

                // The first page's start edge is taken as 0, so any padding above it counts as
                // part of that page.
                int startEdge = i != 0 ? getViewStartEdge(child) : 0;
                int endEdge = getViewEndEdge(child);

                // A page is reported when it covers the whole viewport now but did not at the old
                // scroll. For example, with a viewport of 800, a page spanning 1000–2200 qualifies
                // at scroll 1100.
                boolean fullyScrolledOff = startEdge <= lastScroll
                        && endEdge >= getScrollableDimensionSize() + lastScroll;
                boolean fullyRestored = startEdge <= currentScroll
                        && endEdge >= getScrollableDimensionSize() + currentScroll;

                if (!fullyScrolledOff && fullyRestored) {
                    notifyPageScrolledAway(child, pageIndex);

                    // Shift the pages to the new index after the next draw
                    pendingScrollAction = new Runnable() {
                        public void run() {
                            shiftPages(pageIndex);
                            // Reports the adapter's current page after shifting, not pageIndex.
                            notifyPageSelected(child, adapter.getCurrentPage());
                        }
                    };
                }
            }
        }
    }

    /**
     * Sets the observer that is notified of page events.
     */
    public void setPageLoadingScrollViewObserver(PageLoadingScrollViewObserver observer) {
        pageObserver = observer;
    }
}
