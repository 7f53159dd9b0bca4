/*
 * Reports how far an attached list has scrolled past its top and caches list positions. onCreate
 * passes saved state or arguments to restoreState, which reads a required NeedsShowBookTitleKey
 * flag and optional positions. attachToListView registers the fragment as the list's scroll
 * listener. From then on onScroll forwards offsets to a ScrollOffsetListener only while the flag
 * is set. Any scroll-state change drops the cached positions, so getListPositions falls back to
 * subclass defaults.
 */
package com.dalnotix.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

/**
 * Fragment that tracks scroll-position changes of an attached AbsListView through Android's
 * OnScrollListener.
 */
public class ScrollTrackingFragment extends BundleHistoryFragment implements AbsListView.OnScrollListener {

    public interface ScrollOffsetListener {
        void onScrollOffsetChanged(int scrollOffset);
    }

    private static final String NeedsShowBookTitleKey = "NeedsShowBookTitleKey";
    private static final String ListPosKey = "ListPosKey";
    private static final String TAG = "y6";

    /**
     * Cached positions; null means the next read falls back to getDefaultListPositions.
     */
    protected int[] mListPositions;
    protected int mScrollPosition;
    private boolean mNeedsShowBookTitle;
    private AbsListView mListView;
    ScrollOffsetListener mScrollListener; // set explicitly after construction

    //---- (Inheritable) Fragment Lifecycle --------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state replaces the arguments entirely, so it must carry the flag again, which
        // onSaveInstanceState writes.
        Bundle restoreBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
        restoreState(restoreBundle);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(NeedsShowBookTitleKey, mNeedsShowBookTitle);
        super.onSaveInstanceState(outState);
    }

    //---- OnScrollListener Callbacks --------------------------------------------------------------

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (needsShowBookTitle()) { // only signal scroll updates when title visibility is required!
            if (mScrollListener != null) {
                if (firstVisibleItem != 0) { // scrolled past the first item
                    // -1 tells the listener the first item is off-screen, so no exact offset is
                    // available.
                    mScrollListener.onScrollOffsetChanged(-1);
                } else {
                    View topChild = view.getChildAt(0);
                    if (topChild != null) {
                        // The offset is the first row's distance above the list top: a top of -40
                        // px reports 40, and a row still at 0 reports 0.
                        mScrollListener.onScrollOffsetChanged(-topChild.getTop());
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Clears the cache whenever scrolling starts, stops or flings.
        mListPositions = null;
    }

    //---- Scroll Position Accessors ---------------------------------------------------------------

    /**
     * Provides the list positions used when none are stored. The base implementation returns
     * null; subclasses override it.
     */
    protected int[] getDefaultListPositions() {
        return null;
    }

    public int[] getListPositions() {
        if (mListPositions != null) {
            return mListPositions;
        } else {
            int[] positions = getDefaultListPositions();
            // Caches the default as well; if the default is null the cache stays null and defaults
            // are fetched again on the next call.
            return mListPositions = positions;
        }
    }

    //---- Public Accessors/Mutators ---------------------------------------------------------------

    public void restoreState(Bundle bundle) {
        // The flag is mandatory; a missing bundle or key aborts fragment creation.
        if (bundle == null || !bundle.containsKey(NeedsShowBookTitleKey)) {
            throw new IllegalArgumentException(TAG + " was not given an argument bundle containing a NEEDS_SHOW_BOOK_TITLE_KEY [true/false] flag!");
        }
        mNeedsShowBookTitle = bundle.getBoolean(NeedsShowBookTitleKey, false);
        mScrollPosition = -1;
        mListPositions = bundle.getIntArray(ListPosKey);
    }

    boolean needsShowBookTitle() {
        return mNeedsShowBookTitle;
    }

    public void setScrollListener(ScrollOffsetListener listener) {
        mScrollListener = listener;
    }

    //---- Internal Accessors/Mutators -------------------------------------------------------------

    void attachToListView(AbsListView listView) {
        mListView = listView;
        listView.setOnScrollListener(this);
    }
}
