package com.dalnotix.android;

import android.view.View;
import android.view.ViewGroup;

import com.dalnotix.android.view.readercardui.PreviewableViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Page loading scroll view adapter backed by View objects.
 *
 * Keeps a fixed-size window of items and their page views; turning past either end
 * drops a page on one side and loads a new page on the other.
 */
public abstract class PageLoadingScrollAdapter<T> {

    /**
     * Parallel lists: once loaded, index i in each refers to the same page. currentPage indexes
     * into both.
     */
    private List items;
    private List pageViews;

    private int currentPage;
    private boolean loaded;
    private ViewGroup rootView;

    /**
     * Slides the window forward by one without changing its size. currentPage drops by one so it
     * keeps pointing at the same item: with 3 pages, current 2 becomes 1. pageViews must already
     * be loaded, because neither this nor retreatPage loads them.
     */
    private boolean advancePage() {
        T lastItem = (T) items.get(getPageCount() - 1);
        View lastPageView = (View) pageViews.get(getPageCount() - 1);

        // tell the fetcher whether the last page only holds stub contents
        boolean hasStub = (lastPageView instanceof PreviewableViewContainer) && ((PreviewableViewContainer)lastPageView).hasStubContents();

        T nextItem = fetchNextPage(lastItem, hasStub);
        if (nextItem != null) {
            // remove the first page, add the next page
            items.remove(0);
            items.add(nextItem);
            pageViews.remove(0);
            pageViews.add(createPageView(nextItem, rootView));

            currentPage--;
            // currentPage should never be out of bounds
            if (currentPage < 0) {
                throw new AssertionError("Current page is out of bounds: " + currentPage + "," + items.size());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of advancePage: drops the last page, prepends the fetched one and shifts currentPage
     * up by one.
     */
    private boolean retreatPage() {
        T firstItem = (T) items.get(0);
        View firstPageView = (View) pageViews.get(0);

        // tell the fetcher whether the first page only holds stub contents
        boolean hasStub = (firstPageView instanceof PreviewableViewContainer) && ((PreviewableViewContainer)firstPageView).hasStubContents();

        T previousPage = fetchPreviousPage(firstItem, hasStub);
        if (previousPage != null) {
            // remove the last item, and insert the previous page as the new first item
            items.remove(getPageCount() - 1);
            items.add(0, previousPage);

            pageViews.remove(getPageCount() - 1);
            pageViews.add(0, createPageView(previousPage, rootView));

            currentPage++;
            return true;
        }
        return false;
    }



    /**
     * Create View objects for the items in this adapter.
     */
    private void loadPageViews() {

        if (rootView == null) {
            throw new AssertionError(
                    "S9PageLoadingScrollViewAdapter loaded without root ViewGroup");
        }

        if (loaded) {
            throw new AssertionError(
                    "Attempted to load an already loaded S9PageLoadingScrollViewAdapter");
        }

        for (Object i : items) {
            View pageView = createPageView((T) i, rootView);
            pageViews.add(pageView);
        }

        loaded = true;
    }

    /**
     * Get current page
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Get the object that corresponds to the specified pageNumber
     *
     * @param pageNumber The pageNumber of the object to retrieve
     */
    public Object getItem(int pageNumber) {
        return items.get(pageNumber);
    }

    /**
     * Returns the View corresponding to the given page number
     *
     * @param pageNumber The page number of the view to retrieve
     */
    public View getPageView(int pageNumber) {
        if (!loaded) {
            loadPageViews();
        }
        return (View)pageViews.get(pageNumber);
    }

    /**
     * Get page count
     */
    public int getPageCount() {
        return items.size();
    }

    /**
     * Implementers should override this to provide a view for the object
     *
     * @param object      the object
     * @param parentView The parent ViewGroup
     */
    public abstract View createPageView(T object, ViewGroup parentView);

    /**
     * Retrieve the next page, based on the last page in the adapter
     * @return The next item
     */
    public abstract T fetchNextPage(T lastItem, boolean lastItemHasStub);

    /**
     * Retrieve the previous page, based on the first page in the adapter
     * @return The previous item or null if there isn't one
     */
    public abstract T fetchPreviousPage(T firstItem, boolean firstItemHasStub);

    /**
     * Only turns a page when the current page is the last one in the window.
     */
    public boolean tryAdvance() {
        if (getCurrentPage() == getPageCount() - 1) {
            return advancePage();
        }
        return false;
    }

    public boolean tryRetreat() {
        if (getCurrentPage() == 0) {
            return retreatPage();
        }
        return false;
    }


    /**
     * Landing on the last page with allowPageTurn fetches the next one, so the current page moves
     * back off the edge. With 3 pages, current 1 goes to 2 and then, after the shift, to 1. Paging
     * down from the last page throws.
     */
    public boolean pageDown(boolean allowPageTurn) {
        if (!loaded) {
            loadPageViews();
        }

        boolean didPageTurn = false;

        int lastPage = getPageCount() - 1;
        if (currentPage != lastPage) {
            // move to the next page
            currentPage++;
        } else {
            throw new AssertionError("Attempted to page down to non-existant page.");
        }

        if (currentPage == lastPage && allowPageTurn) {
            didPageTurn = advancePage();
        }

        return didPageTurn;
    }

    /**
     * Mirror of pageDown: landing on page 0 with allowPageTurn prepends the previous page, and
     * currentPage becomes 1.
     */
    public boolean pageUp(boolean allowPageTurn) {
        if (!loaded) {
            loadPageViews();
        }

        boolean didPageTurn = false;

        if (currentPage != 0) {
            // move to the previous page
            currentPage--;
        } else {
            throw new AssertionError("Attempted to page up to non-existant page.");
        }

        if (currentPage == 0 && allowPageTurn) {
            didPageTurn = retreatPage();
        }

        return didPageTurn;
    }

    /**
     * startIndex must be in [0, size), so an empty list always throws. The caller's list is kept,
     * not copied, and page turns modify it in place.
     */
    public void setItems(List items, int startIndex) {
        if (startIndex >= items.size() || startIndex < 0) {
            throw new AssertionError("The initial item is out of bounds: " +
                                         startIndex + "," + items.size());
        }

        this.items = items;
        this.currentPage = startIndex;
        this.pageViews = new ArrayList();
        this.loaded = false;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

}
