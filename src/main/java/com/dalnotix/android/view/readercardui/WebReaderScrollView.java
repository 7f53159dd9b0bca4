/*
 * Scrolls vertically through a chain of exhibit pages. Each loadable exhibit is shown in a
 * ReaderWebView, each unloadable one in a stub view, and preview strips link neighbouring
 * exhibits. load must run first: it takes the chapter navigator from the ContentBundle, builds a
 * PageAdapter seeded with the initial exhibit and up to two neighbours, and posts it to the view.
 * The adapter then fetches further pages by walking the navigator and skipping chapters the
 * library says the user does not own. Web views report links, remarks, glossary terms, footnotes,
 * page jumps and scroll requests through the delegate methods, which open poptips via the
 * ReaderHost, forward links and save the read location. The tapInProgress flag, reset on each
 * ACTION_DOWN, lets those callbacks suppress the delayed reader tap that the gesture detector
 * posts.
 */
package com.dalnotix.android.view.readercardui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.ExhibitHostActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.PageLoadingScrollAdapter;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.android.utils.NoteEditorPopups;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import reader.ReaderHost;
import toc.ChapterData;
import toc.ChapterData.ChapterInfo3;
import toc.ChapterData.ChapterItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as delegate for every page web view it creates and for poptip web views, so callbacks from
 * both arrive in the same methods.
 */
public class WebReaderScrollView<PreviewableView extends View & PreviewScrollView.PreviewCondition> extends
      PreviewScrollView implements ReaderWebView.ReaderWebViewDelegate, ContentBundle.ContentBundleListener
{
   //
   // Data members

   // Callbacks
   private LinkSelectedListener linkSelectedListener;
   /**
    * Handed to each stub view built for an exhibit that cannot be loaded.
    */
   private View.OnClickListener startReadingClickListener;

   // Exhibit
   ContentBundle contentManager;
   /**
    * Taken from contentManager in load; every navigation search and title lookup reads it, so none
    * of them work before load.
    */
   private ChapterData exhibitNavigator;
   private Bundle bundle;
   /**
    * Shows and dismisses poptips and receives reader taps; when null, no poptip is shown, single
    * taps in a web view return false and the gesture detector is dropped.
    */
   private ReaderHost readerActionHandler;

   // Font styling and options
   private boolean useCustomFont;
   /**
    * Passed to a new web view only when its exhibit is the one on the adapter's current page.
    */
   private String currentSection;
   /**
    * Together with chapterId, showPageNumbers and networkAvailable, set by setSectionAndFlags and
    * applied only to a new web view whose exhibit id equals this section id.
    */
   private String sectionId;
   private String chapterId;
   private boolean showPageNumbers;
   private boolean networkAvailable;

   // Required data service
   private DalnotixApplication application;
   private AppServices appServices;

   // Optional data services
   private Library library;

   /**
    * Set by onSyncLocked and cleared by onSyncUnlocked; passed along with every text search.
    */
   private String htmlFormLockingSubObjectId;

   /**
    * 60 dp in pixels, set in onFinishInflate; also used as the width and height requested for
    * chapter icons.
    */
   private int overScrollHeight;

   // constants
   private final int longTapDelayMs = 300;

   private final String logTag = WebReaderScrollView.class.getSimpleName();

   // touch related
   private GestureDetector gestureDetector = null;
   /**
    * Set by the link, remark, definition, footnote and page-jump callbacks and cleared on each
    * ACTION_DOWN; the delayed single-tap runnable checks it so a tap on web content does not also
    * count as a reader tap.
    */
   private boolean tapInProgress = false;
   /**
    * Cleared on ACTION_UP; while true, onInterceptTouchEvent returns false without feeding the
    * gesture detector or the superclass.
    */
   public boolean touchIntercepted = false;

   //
   // public types

   public interface ReaderWebViewAction
   {
      void apply(ReaderWebView view);
   }

   /**
    * Receives link targets from web views and page jumps, after any poptip has been scheduled for
    * dismissal.
    */
   public interface LinkSelectedListener
   {
      void onLinkSelected(String target, String returnAnchor, boolean animated);
   }

   //
   // constructors

   public WebReaderScrollView(Context context, AttributeSet attrs)
   {
      super(context, attrs);

      // Services are looked up once here; library serves chapter ownership checks, title summaries
      // and saving the read location.
      this.application = DalnotixApplication.get(context);
      this.appServices = AppServices.getInstance();
      this.library = appServices.getLibrary();
   }

   //
   // private API

   private int getScreenYOffset(int touchTop, View webView)
   {
      // Converts a y value local to webView into this view's coordinates by adding the difference
      // of the two screen positions; this view at screen y 100, the web view at 400 and touch y 50
      // give 350.
      int[] mapCoords = new int[2];

      this.getLocationOnScreen(mapCoords);
      int yOffsetGrid = mapCoords[1];

      webView.getLocationOnScreen(mapCoords);
      int yOffsetTarget = mapCoords[1];

      return touchTop + yOffsetTarget - yOffsetGrid;
   }

   private void offsetRectToScreen(Rect rect, View webView)
   {
      // Shifts only top and bottom of rect, in place, by the same screen-position difference; left
      // and right stay as given.
      int[] mapCoords = new int[2];

      this.getLocationOnScreen(mapCoords);
      int yOffsetGrid = mapCoords[1];

      webView.getLocationOnScreen(mapCoords);
      int yOffsetTarget = mapCoords[1];

      int offset = yOffsetTarget - yOffsetGrid;
      rect.top += offset;
      rect.bottom += offset;
   }

   /**
    * Searches forward from the given exhibit for the following exhibit whose chapter the current user owns
    *
    * @param pastFirstChapterItem
    *           The exhibit to search from
    * @param getFirst
    *           Whether or not we should return the first item of the given exhibit's chapter instead
    * @return the exhibit found, or
    * <code>null</code> if there is none
    */
   private ChapterItem findPreviousExhibit(ChapterItem pastFirstChapterItem, boolean getFirst)
   {
      // With getFirst set, no stepping happens and only the chapter's first item is returned, or
      // null when the navigator has no info for that chapter.
      ChapterItem prevChapterItem = null;
      ChapterInfo3 prevChapterInfo = null;

      if (getFirst && pastFirstChapterItem != null)
      {
         // get the first page for the chapter indicated by pastFirstChapterItem
         prevChapterInfo = exhibitNavigator.getChapterInfo(pastFirstChapterItem.chapterId);
         if (prevChapterInfo == null)
         {
            return null;
         }
         else
         {
            return exhibitNavigator.getFirstItem(prevChapterInfo);
         }
      }

      // Ownership is checked only once the step lands in a different chapter; an item in the same
      // chapter is kept without a check.
      prevChapterItem = exhibitNavigator.getNextItem(pastFirstChapterItem);

      // when the search crossed into another chapter, skip the chapters the user does not own
      if (prevChapterItem != null && !prevChapterItem.chapterId.equals(pastFirstChapterItem.chapterId))
      {
         // Each pass advances one item, so a run of unowned chapters is skipped item by item until
         // an owned one is reached or the navigator returns null.
         while (prevChapterItem != null && !library.ownsChapter(contentManager.getIdentifier(), prevChapterItem.chapterId))
         {
            prevChapterItem = exhibitNavigator.getNextItem(prevChapterItem);
         }
      }

      // fall back to the first page of the given chapter when the found exhibit cannot be loaded
      if (prevChapterItem != null && !isExhibitLoadable(prevChapterItem))
      {
         // When the starting chapter has no chapter info, the whole search returns null rather
         // than the unloadable item.
         prevChapterInfo = exhibitNavigator.getChapterInfo(pastFirstChapterItem.chapterId);
         if (prevChapterInfo == null)
         {
            return null;
         }
         else
         {
            prevChapterItem = exhibitNavigator.getFirstItem(prevChapterInfo);
         }
      }

      return prevChapterItem;
   }

   /**
    * Searches backward from the given exhibit for the preceding exhibit whose chapter the current user owns
    *
    * @param pastLastChapterItem
    *           The exhibit to search from
    * @param getLast
    *           Whether or not we should return the last item of the given exhibit's chapter instead
    * @return the exhibit found, or
    * <code>null</code> if there is none
    */
   private ChapterItem findNextExhibit(ChapterItem pastLastChapterItem, boolean getLast)
   {
      // Mirrors findPreviousExhibit but steps with getPreviousItem; with getLast set only the
      // chapter's last item is returned.
      ChapterItem nextChapterItem = null;
      ChapterInfo3 nextChapterInfo = null;

      if (getLast && pastLastChapterItem != null)
      {
         // get the last page for the chapter indicated by pastLastChapterItem
         nextChapterInfo = exhibitNavigator.getChapterInfo(pastLastChapterItem.chapterId);
         if (nextChapterInfo == null)
         {
            return null;
         }
         else
         {
            return exhibitNavigator.getLastItem(nextChapterInfo);
         }
      }

      // Ownership is checked only once the step lands in a different chapter.
      nextChapterItem = exhibitNavigator.getPreviousItem(pastLastChapterItem);

      // when the search crossed into another chapter, skip the chapters the user does not own
      if (nextChapterItem != null && !nextChapterItem.chapterId.equals(pastLastChapterItem.chapterId))
      {
         while (nextChapterItem != null
               && !library.ownsChapter(contentManager.getIdentifier(), nextChapterItem.chapterId))
         {
            nextChapterItem = exhibitNavigator.getPreviousItem(nextChapterItem);
         }
      }

      // fall back to the last page of the given chapter when the found exhibit cannot be loaded
      if (nextChapterItem != null && !isExhibitLoadable(nextChapterItem))
      {
         // When the starting chapter has no chapter info, the search returns null rather than the
         // unloadable item.
         nextChapterInfo = exhibitNavigator.getChapterInfo(pastLastChapterItem.chapterId);
         if (nextChapterInfo == null)
         {
            return null;
         }
         else
         {
            nextChapterItem = exhibitNavigator.getLastItem(nextChapterInfo);
         }
      }

      return nextChapterItem;
   }

   private void forEachReaderWebView(ReaderWebViewAction action)
   {
      // Every child of the contents container must be a PreviewableViewContainer or the cast
      // fails; children holding stub views are skipped.
      ViewGroup adapterGrid = getContentsContainer();
      for (int i = 0; i < adapterGrid.getChildCount(); i++)
      {
         PreviewableViewContainer pageEntry = (PreviewableViewContainer) adapterGrid
               .getChildAt(i);
         View pageView = pageEntry.getContentsView();
         if (pageView instanceof ReaderWebView)
         {
            ReaderWebView readerWebView = (ReaderWebView) pageView;
            action.apply(readerWebView);
         }
      }
   }

   public boolean isExhibitLoadable(ChapterItem nextPageItem)
   {
      // A null item, or one whose chapter has no chapter info, is not loadable; otherwise the
      // chapter's download state must be non-null with state 1000 or isToc() true.
      if (nextPageItem == null)
         return false;

      boolean canLoad = false;
      ChapterInfo3 exhibit = exhibitNavigator
            .getChapterInfo(nextPageItem.chapterId);
      if (exhibit != null)
      {
         // createDownload is called on each check, and this check runs inside the navigation
         // searches and createContents.
         DownloadState bundleDownloadState = appServices
               .getLibraryManager().createDownload(contentManager.getIdentifier(), exhibit.id);
         canLoad = bundleDownloadState != null
               && (bundleDownloadState.getState() == 1000 || bundleDownloadState.isToc());
      }
      return canLoad;
   }

   private void refreshPreviewLoad()
   {
      // Only the container of page 0 is nudged; with no adapter or zero pages nothing happens.
      if (getAdapter() != null && getAdapter().getPageCount() != 0)
      {
         PreviewableViewContainer firstPageEntry = (PreviewableViewContainer) getAdapter().getPageView(0);
         firstPageEntry.nudgeLayout();
      }
   }

   private void showPoptip(Rect rect, String content, File htmlFile)
   {
      if (readerActionHandler == null)
      {
         return;
      }

      // Inflated without attaching it to this view; readerActionHandler takes the poptip and
      // decides where it appears.
      PoptipView poptip = (PoptipView) LayoutInflater.from(getContext()).inflate(
            R.layout.web_reader_poptip, this, false);
      poptip.showContent(rect, content, htmlFile);
      // The poptip's own web view reports back here, so links and terms tapped inside a poptip go
      // through the same callbacks as page content.
      poptip.getReaderWebView().setReaderWebViewDelegate(this);

      readerActionHandler.setPoptip(poptip);
   }

   //
   // protected API

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();

      this.setOverScrollMode(View.OVER_SCROLL_NEVER);

      // On a screen with density 2.0, 60 dp gives 120 px.
      this.overScrollHeight = (int) DisplayUtils.dpToPx(60, getResources().getDisplayMetrics());
      this.setMaximumBounceRegionLength((int) DisplayUtils.dpToPx(116, getResources().getDisplayMetrics()));
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event)
   {
      // a new touch sequence starts without a handled tap
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
      {
         // Clearing here, before children see the event, means only callbacks of the current
         // gesture can set the flag that the delayed reader-tap check reads.
         tapInProgress = false;
      }

      return super.dispatchTouchEvent(event);
   }

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event)
   {
      // On ACTION_UP the flag is reset and the event is left to the children, without reaching the
      // gesture detector or the superclass.
      if (event.getAction() == MotionEvent.ACTION_UP)
      {
         touchIntercepted = false;
         return false;
      }
      else
      {
         if (touchIntercepted)
         {
            return false;
         }
      }

      // gesture detector is nulled out when we don't need to get its callbacks
      if (!animating && gestureDetector != null)
      {
         // The detector only observes; its return value is ignored and the interception decision
         // is left to the superclass. While the superclass animates, gestures are not fed to it.
         gestureDetector.onTouchEvent(event);
      }

      return super.onInterceptTouchEvent(event);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      // Runs after the superclass measures, so minimum sizes follow the latest measurement; web
      // views get only a minimum height, other contents views get height and width.
      final int h = getMeasuredHeight();
      final int w = getMeasuredWidth();

      forEachContentsView(new ViewAction()
         {
            @Override
            public void apply(View contentsView)
            {
               if (contentsView instanceof ReaderWebView)
               {
                  ReaderWebView pageView = (ReaderWebView) contentsView;
                  pageView.setS9MinimumHeight(h);
               }
               else
               {
                  contentsView.setMinimumHeight(h);
                  contentsView.setMinimumWidth(w);
               }
            }
         });
   }

   //
   // public API

   public String getHtmlFormLockingSubObjectId()
   {
      return this.htmlFormLockingSubObjectId;
   }

   public String getExhibitIdAt(int index)
   {
      PageLoadingScrollAdapter pageAdapter = getAdapter();
      // A null adapter or an index at or past the page count throws AssertionError.
      if (pageAdapter == null || pageAdapter.getPageCount() <= index)
      {
         throw new AssertionError("Adapter is null or index is out of adapter bounds.");
      }

      PageEntry pageEntry = (PageEntry) pageAdapter.getItem(index);
      return pageEntry.exhibit.exhibitId;
   }

   public ChapterData.ChapterItem getCurrentExhibitForCurrentPage()
   {
      PageLoadingScrollAdapter pageAdapter = getAdapter();
      // Requires an adapter; one is set only by the runnable that load posts.
      PageEntry pageEntry = (PageEntry) pageAdapter.getItem(pageAdapter.getCurrentPage());
      return pageEntry.exhibit;
   }

   public View getCurrentReaderView()
   {
      // Returns null until load's posted runnable has set an adapter; otherwise the current page's
      // contents, which may be a web view or a stub.
      PageAdapter pageAdapter = (PageAdapter) getAdapter();
      if (pageAdapter == null)
         return null;
      else
         return getReaderViewAt(pageAdapter.getCurrentPage());
   }

   public View getReaderViewAt(int index)
   {
      PageAdapter pageAdapter = (PageAdapter) getAdapter();

      // Requires an adapter; the page view is cast to PreviewableViewContainer and its contents
      // returned.
      PreviewableViewContainer wrapper = (PreviewableViewContainer) pageAdapter.getPageView(index);
      return wrapper.getContentsView();
   }

   public List searchText(String query, String exhibitId, boolean isPureTextSearch)
   {
      // Delegates to NoteEditorPopups with the current locking sub-object id; isPureTextSearch is
      // passed through unchanged.
      return NoteEditorPopups.collectWidgetAndFormObjects(
            query, exhibitId, isPureTextSearch, this.htmlFormLockingSubObjectId);
   }

   @Override
   public List getNotationsFor(String query, String exhibitId)
   {
      // Notation lookup is the non-pure-text form of searchText.
      return searchText(query, exhibitId, false);
   }

   /**
    * Fetches the index of the upper-most page view that intersects the viewport, or -1 if there is none.
    */
   public int getUpperMostVisiblePageIndex()
   {
      int pageIndex = -1;
      ViewGroup pageAdapterGrid = getContentsContainer();

      // simply look at the bounds of all the adapter's children and return the index of the upper-most child contained
      // by the viewport.
      for (int i = 0; i < pageAdapterGrid.getChildCount(); i++)
      {
         View contentView = pageAdapterGrid.getChildAt(i);
         // A child intersects the viewport when its top is above the viewport bottom and its
         // bottom below the viewport top; with scrollY 1000 and height 800, a child spanning 1500
         // to 2500 matches, one spanning 200 to 1000 does not.
         if (contentView.getTop() < this.getScrollY() + this.getHeight()
               && contentView.getBottom() > this.getScrollY())
         {
            pageIndex = i;
            // Stops at the first match, so the result is the lowest intersecting child index.
            break;
         }
      }

      return pageIndex;
   }

   public void load(Bundle bundle, ContentBundle contentManager, ChapterItem initialExhibit,
         PageScrollTarget target, String fragmentId)
   {
      this.bundle = bundle;
      this.contentManager = contentManager;
      // Must happen before any adapter work, because every navigation search reads
      // exhibitNavigator.
      this.exhibitNavigator = contentManager.getBookData();

      final PageAdapter adapter = new PageAdapter();

      // create an adapter with the initial exhibit in the center, adding up to 2 neighbouring
      // exhibits (if possible), alternating between the two sides.
      int remainingIndexes = 2;
      boolean loadNext = true;
      boolean loadPrevious = true;
      boolean currIsCenter = true;

      // create a page list to prepare the adapter
      List<PageEntry> pages = new ArrayList<PageEntry>();
      // Both neighbours are passed as null, so buildEntry looks them up itself.
      PageEntry initialPage = adapter.buildEntry(initialExhibit, null, null);
      pages.add(initialPage);
      // Each pass either adds a neighbour or marks that side exhausted, then switches side. For an
      // initial exhibit with nothing before it, pass 1 sets loadPrevious false, passes 2 and 4
      // append two following exhibits and pass 3 is skipped, giving initial, next, next with the
      // initial page at index 0.
      while (remainingIndexes > 0)
      {
         if (currIsCenter && loadPrevious)
         {
            PageEntry firstPage = pages.get(0);
            // findNextExhibit steps with getPreviousItem, so this fetches the exhibit before the
            // current first page.
            ChapterItem prevPageItem = findNextExhibit(firstPage.exhibit, false);
            if (prevPageItem != null)
            {
               remainingIndexes--;
               // The old first page is passed as the new entry's next neighbour so it is not
               // searched again; its previous neighbour is still looked up.
               PageEntry newPreviousEntry = adapter.buildEntry(prevPageItem, null,
                     firstPage.exhibit);
               pages.add(0, newPreviousEntry);

            }
            else
            {
               loadPrevious = false;
            }
         }
         else if (!currIsCenter && loadNext)
         {
            PageEntry lastPage = pages.get(pages.size() - 1);
            // findPreviousExhibit steps forward with getNextItem, so this fetches the exhibit
            // after the current last page.
            ChapterItem prevPageItem = findPreviousExhibit(lastPage.exhibit, false);
            if (prevPageItem != null)
            {
               remainingIndexes--;

               // append the next entry
               pages.add(adapter.buildEntry(prevPageItem, lastPage.exhibit, null));

            }
            else
            {
               loadNext = false;
            }
         }

         currIsCenter = !currIsCenter;

         // Ends early when both sides are exhausted; otherwise the loop ends after two neighbours
         // in all, which may both lie on one side.
         if (!loadPrevious && !loadNext)
         {
            break;
         }
      }

      // save the index of the initial page
      final int initialPageIndex = pages.indexOf(initialPage);
      // PageEntry keeps Object.equals, so indexOf finds the initial entry by identity; its index
      // is 0, 1 or 2 depending on how many entries were prepended.
      adapter.setItems(pages, initialPageIndex);

      // post an update to the adapter
      post(new Runnable()
         {
            @Override
            public void run()
            {
               // Runs on a later pass of the UI thread; until then getAdapter() still returns
               // whatever was set before.
               WebReaderScrollView.this.setPageAdapter(adapter, target);

               // then, if a fragmentId has been provided, scroll the initial page to it.
               if (fragmentId != null)
               {
                  // Only a web-view page can jump to a fragment; a stub initial page ignores
                  // fragmentId.
                  final View pageView =
                        ((PreviewableViewContainer) adapter.getPageView(initialPageIndex)).getContentsView();
                  if (pageView instanceof ReaderWebView)
                  {
                     ((ReaderWebView) pageView).gotoLocation(fragmentId);
                  }
               }
            }
         });

      // remember this location
      ReadLocation previousLocation = new ReadLocation();
      // Saved at once under bundle.bundleHistoryId with only the exhibit id; onScrollRequested
      // later saves under the content bundle identifier instead.
      previousLocation.exhibitId = initialExhibit.exhibitId;
      this.library.setLastReadLocation(bundle.bundleHistoryId, previousLocation);
   }

   public void clearLinkSelection()
   {
      forEachReaderWebView(new ReaderWebViewAction()
         {
            @Override
            public void apply(ReaderWebView readerWebView)
            {
               readerWebView.testJsBridge();
            }
         });
   }

   public void setSectionAndFlags(String sectionId, String chapterId, boolean showPageNumbers, boolean networkAvailable)
   {
      // Only stored; existing web views are not updated, and the values reach only the page
      // created for the exhibit whose id equals sectionId.
      this.sectionId = sectionId;
      this.chapterId = chapterId;
      this.showPageNumbers = showPageNumbers;
      this.networkAvailable = networkAvailable;
   }

   //
   // ContentBundleListener API

   @Override
   public void onWillUpgrade()
   {
   }

   //
   // ReaderWebViewDelegate API

   @Override
   public void onLinkActivated(String endpoint, String returnAnchor, boolean animated)
   {
      // Marks the tap as handled so the delayed reader-tap runnable from the gesture detector does
      // nothing.
      tapInProgress = true;

      if (readerActionHandler != null)
      {
         // The poptip is cleared on a later UI pass, so the listener below runs first while any
         // poptip is still set.
         post(new Runnable()
         {
            @Override
            public void run()
            {
               readerActionHandler.setPoptip(null);
            }
         });

      }

      if (linkSelectedListener != null)
      {
         linkSelectedListener.onLinkSelected(endpoint, returnAnchor, animated);
      }
   }

   public void onReaderVisible()
   {
      // Skipped while the scroll view animates; otherwise nudges the first page's layout.
      if (!isAnimating())
         refreshPreviewLoad();
   }

   @Override
   public void attachWebView(ReaderWebView readerWebView)
   {
      ViewGroup adapterGrid = getContentsContainer();
      // Each container holding this exact web view shows its delayed loading indicator; the first
      // page is nudged afterward wherever the match was.
      for (int i = 0; i < adapterGrid.getChildCount(); i++)
      {
         PreviewableViewContainer pageEntry =
               (PreviewableViewContainer) adapterGrid.getChildAt(i);
         View pageView = pageEntry.getContentsView();
         if (readerWebView == pageView)
            pageEntry.showLoadingDelayed();
      }

      refreshPreviewLoad();
   }

   public void onReaderStateChanged(boolean isReaderSelected)
   {
   }

   @Override
   public void onScrollRequested(int yPixelOffset, ReaderWebView triggeringView, String fragmentId)
   {
      // find the offset of the page holding the web view within the contents container
      View adapterView = (View) triggeringView.getParent();
      // The walk climbs from the web view's parent to the contents container, and mapViewOffset
      // keeps only the top of the last view visited, the page container directly inside the
      // contents container; if the parent is the container itself the offset stays 0.
      int mapViewOffset = 0;
      while (adapterView != getContentsContainer())
      {
         mapViewOffset = adapterView.getTop();
         adapterView = (View) adapterView.getParent();
      }

      // check to see if the webview has requested an offset for navigation
      WebReaderActivity parentHost = (WebReaderActivity) triggeringView.getContext();
      // The web view's context must be a WebReaderActivity for the cast above.
      int verticalNavOffset = 0;
      // Only while the web view's notationNavigating flag is set is the target adjusted, and the
      // flag is cleared below so one navigation adjusts one scroll.
      if (triggeringView.notationNavigating)
      {
         // leave room for the action bar when it is showing
         verticalNavOffset += ((parentHost.getSupportActionBar() != null && parentHost.getSupportActionBar().isShowing()) ? parentHost
               .getCurrentPage() + (int) parentHost.getActionBarView().getY()
               : 0);

         // 20dp transition cushioning
         verticalNavOffset += (int) DisplayUtils
               .dpToPx(20, getResources().getDisplayMetrics());

         PageLoadingScrollAdapter adapter = getAdapter();
         int preheiftOffset = 0;

         if (adapter instanceof PreviewScrollView.PreviewViewAdapter
               && adapter.getCurrentPage() > 0)
         {
            // From the second page on, a further 106 dp is subtracted, or 116 dp with a chapter
            // preview above; with no action bar, 20 minus 116 gives -96 dp, so the scroll position
            // ends 96 dp lower.
            preheiftOffset = 106;
            PageEntry entry = (PageEntry) adapter.getItem(adapter.getCurrentPage());
            if (entry.upperIsChapterPreview)
            {
               preheiftOffset += 10; // extra room when a chapter preview is above
            }
         }

         verticalNavOffset -= (int) DisplayUtils.dpToPx(preheiftOffset,
               getResources().getDisplayMetrics());

         // "consume" the offset, such that it is only used once
         triggeringView.notationNavigating = false;
      }

      // Target is page top plus web view top plus requested offset minus navigation offset; a page
      // at 2000, web view top 120, offset 300 and no navigation give scrollTo(0, 2420).
      scrollTo(0, mapViewOffset + triggeringView.getTop()
            + yPixelOffset - verticalNavOffset);

      // remember this location
      ReadLocation previousLocation = new ReadLocation();
      previousLocation.exhibitId = triggeringView.getExhibitId();
      // A fragment id takes priority; otherwise the pixel offset is saved as a decimal string, 300
      // becoming "300".
      if (fragmentId != null)
      {
         previousLocation.fragmentId = fragmentId;
      }
      else
      {
         previousLocation.scrollPosition = new Integer(yPixelOffset).toString();
      }
      this.library.setLastReadLocation(this.contentManager.getIdentifier(), previousLocation);
   }

   //
   // JS-bridge API

   @Override
   public boolean onRemarkRequested(Rect rect, String remarkId, ReaderWebView parentView)
   {
      tapInProgress = true;
      // The caller's Rect is shifted in place to this view's coordinates before the poptip
      // receives it.
      offsetRectToScreen(rect, parentView);
      String remarkCopy = contentManager.getSearchIndex()
            .getRemark(remarkId);
      Log.v(logTag, "onRemarkTapped: " + rect + ", remarkId: " + remarkId + ", content: "
            + remarkCopy);
      showPoptip(rect, remarkCopy, contentManager.getRemarksFile());

      String bundleIdentifier = this.contentManager.getIdentifier();
      Title titleSummary = this.library.getTitleSummary(bundleIdentifier);

      DalnotixApplication app = DalnotixApplication.get(getContext());
      // Logs a poptip event of kind "remark" with the web view's chapter id, the title summary's
      // revision, short name and track name, and the bundle commit; the summary is read from the
      // library on each call.
      app.logEvent(new EventInfo.PoptipView(contentManager.getIdentifier(),
            parentView.getChapterId(),
            remarkId, "remark", titleSummary.latestRevision, titleSummary.shortName,
            titleSummary.trackName, this.bundle.commit));

      // Always reports the remark tap as handled.
      return true;
   }

   @Override
   public boolean onDefinitionRequested(Rect rect, String term,
         ReaderWebView parentView)
   {
      tapInProgress = true;
      offsetRectToScreen(rect, parentView);
      SearchIndex.GlossaryTerm glossaryTerm = contentManager.getSearchIndex()
            .lookupTerm(term);
      Log.v(logTag, "onGlossaryTermTapped: " + rect + ", term: " + term + ", content: "
            + glossaryTerm);
      // An unknown term shows no poptip and logs nothing, yet the method still returns true.
      if (glossaryTerm != null)
      {
         showPoptip(rect,
               glossaryTerm.getDisplayHtml(), contentManager.getGlossaryFile());

         String bundleIdentifier = this.contentManager.getIdentifier();
         Title titleSummary = this.library.getTitleSummary(bundleIdentifier);

         DalnotixApplication app = DalnotixApplication.get(getContext());

         app.logEvent(new EventInfo.PoptipView(bundleIdentifier,
               parentView.getChapterId(),
               term, "glossary", titleSummary.latestRevision, titleSummary.shortName,
               titleSummary.trackName, this.bundle.commit));
      }

      return true;
   }

   @Override
   public boolean onFootnoteRequested(String type, String content, Rect rect, ReaderWebView parentView)
   {
      tapInProgress = true;
      // Any current poptip is cleared on a later UI pass.
      if (readerActionHandler != null)
      {
         post(new Runnable()
         {
            @Override
            public void run()
            {
               readerActionHandler.setPoptip(null);
            }
         });
      }

      boolean shouldPropagateEvent = false;
      // Only the "inline remark" type gets a poptip, with the content wrapped in an empty title
      // element and a text element.
      if ("inline remark".equals(type))
      {
         offsetRectToScreen(rect, parentView);
         showPoptip(rect, "<title></title><text>" + content + "</text>",
               contentManager.getRemarksFile());
      }
      else
      {
         // Every other type shows a dialog naming the type and content, with one button that only
         // dismisses it.
         AlertDialog.Builder builder = new AlertDialog.Builder(
               getContext(), R.style.AlertDialogTheme);
         builder.setMessage(getContext().getString(
               R.string.error_legacy_poptip_feature_not_supported_msg, type, content));
         builder.setPositiveButton(R.string.auth_error_dissmiss,
               new DialogInterface.OnClickListener()
               {
                  @Override
                  public void onClick(DialogInterface dialog, int which)
                  {
                     dialog.dismiss();
                  }
               });
         builder.create().show();
      }

      // shouldPropagateEvent is never changed, so every footnote type returns false.
      return shouldPropagateEvent;
   }

   @Override
   public void onSyncData(List results)
   {
      // Sync results are handed to NoteEditorPopups without inspection here.
      NoteEditorPopups.splitAndSaveCsos(results);
   }

   @Override
   public void onSyncUnlocked(String subObjectId)
   {
      // A null id clears the lock unconditionally; a non-null id clears it only when it matches
      // the current lock, so an unlock for another sub-object is ignored.
      if (subObjectId == null
            || (this.htmlFormLockingSubObjectId != null
                  && this.htmlFormLockingSubObjectId.equals(subObjectId)))
      {
         this.htmlFormLockingSubObjectId = null;
      }
   }

   @Override
   public void onSyncLocked(String subObjectId)
   {
      // A new lock replaces any earlier one.
      this.htmlFormLockingSubObjectId = subObjectId;
   }

   @Override
   public boolean goToPage(int pageNum)
   {
      tapInProgress = true;

      if (readerActionHandler != null)
      {
         post(new Runnable()
         {
            @Override
            public void run()
            {
               readerActionHandler.setPoptip(null);
            }
         });
      }

      SearchIndex.PageRef page = contentManager.getSearchIndex().findPage(pageNum);
      // A page number the search index lacks shows a toast with that number, and the call still
      // returns true.
      if (page == null)
      {
         Toast.makeText(
               getContext(),
               getContext().getString(R.string.reader_page_number_error_message, pageNum),
               Toast.LENGTH_SHORT).show();
         return true;
      }

      // A found page is handled as an animated link to its bpId with no return anchor, which sets
      // tapInProgress and schedules poptip dismissal again.
      onLinkActivated(page.bpId, null, true);

      return true;
   }

   @Override
   public boolean onSingleTap(MotionEvent event, ReaderWebView webView)
   {
      int touchTop = (int) event.getY();
      int touchLeft = (int) event.getX();
      // Only y is converted to this view's coordinates; x stays as the web view reported it.
      touchTop = getScreenYOffset(touchTop, webView);

      if (readerActionHandler == null)
      {
         return false;
      }

      // The handler decides whether the point lies outside the poptip, and its answer is returned
      // as the tap result.
      return readerActionHandler.dismissPoptipIfOutside(touchLeft, touchTop);
   }

   //
   // configuration API

   public void setCurrentSection(String section)
   {
      // Only stored, for web views created later; existing pages keep their section.
      this.currentSection = section;
   }

   public void setFontSize(final int fontSize)
   {
      // Only web views currently in the container are updated; nothing is stored, so pages created
      // later do not get this size from here.
      forEachReaderWebView(new ReaderWebViewAction()
      {
         @Override
         public void apply(ReaderWebView readerWebView)
         {
            readerWebView.setFontSize(fontSize);
         }
      });
   }

   public void setNetworkAvailable(final boolean isNetworkAvailable)
   {
      // Only existing web views are updated; the networkAvailable field that createContents reads
      // is set only by setSectionAndFlags.
      forEachReaderWebView(new ReaderWebViewAction()
      {
         @Override
         public void apply(ReaderWebView readerWebView)
         {
            readerWebView.setNetworkAvailable(isNetworkAvailable);
         }
      });
   }

   public void setOnLinkSelectedListener(LinkSelectedListener listener)
   {
      this.linkSelectedListener = listener;
   }

   public void setPageNumbers(final boolean pageNumbers)
   {
      // Only web views currently in the container are updated; pages created later do not get this
      // value from here.
      forEachReaderWebView(new ReaderWebViewAction()
      {
         @Override
         public void apply(ReaderWebView readerWebView)
         {
            readerWebView.setPageNumbers(pageNumbers);
         }
      });
   }

   public void setReaderActionHandler(ReaderHost readerActionHandler)
   {
      this.readerActionHandler = readerActionHandler;

      // without a handler the gesture detector's callbacks are not needed
      if (readerActionHandler == null)
      {
         // Without a detector, onInterceptTouchEvent stops feeding events to it.
         this.gestureDetector = null;
         return;
      }

      // The detector is built once and kept when the handler changes; its callbacks read the
      // handler field when they run, so they use the latest handler.
      if (gestureDetector == null)
      {
         gestureDetector = new GestureDetector(getContext(),
               new GestureDetector.SimpleOnGestureListener()
               {
                  @Override
                  public boolean onSingleTapUp(MotionEvent event)
                  {
                     // The reader tap waits 300 ms so that a web view callback from the same
                     // gesture can set tapInProgress first; if one did, or the handler was removed
                     // meanwhile, nothing happens.
                     postDelayed(new Runnable()
                     {
                        @Override
                        public void run()
                        {
                           if (!tapInProgress && WebReaderScrollView.this.readerActionHandler != null)
                           {
                                 WebReaderScrollView.this.readerActionHandler.onReaderTap();
                           }
                        }
                     }, longTapDelayMs);
                     return true;
                  }

                  @Override
                  public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY)
                  {
                     // Any scroll asks the handler to dismiss the poptip.
                     if (WebReaderScrollView.this.readerActionHandler != null)
                     {
                        WebReaderScrollView.this.readerActionHandler.onPoptipDismissRequested();
                     }
                     return true;
                  }

                  @Override
                  public boolean onFling(MotionEvent e1, MotionEvent e2,
                        float velocityX, float velocityY)
                  {
                     // A fling reports an overlay dismissal instead.
                     if (WebReaderScrollView.this.readerActionHandler != null)
                     {
                        WebReaderScrollView.this.readerActionHandler.onOverlayDismissed();
                     }
                     return true;
                  }
               });
         // SimpleOnGestureListener also implements the double-tap interface, and the
         // GestureDetector constructor registers it for that; clearing it lets quick successive
         // taps each be handled as single taps.
         gestureDetector.setOnDoubleTapListener(null);
      }
   }

   public void setStartReadingClickListener(
         View.OnClickListener startReadingClickListener)
   {
      // Reaches only stub views created after this call.
      this.startReadingClickListener = startReadingClickListener;
   }

   public void setUseCustomFont(final boolean useCustomFont)
   {
      // Stored so pages created later get the same setting, then pushed to each existing web view.
      this.useCustomFont = useCustomFont;
      forEachReaderWebView(new ReaderWebViewAction()
      {
         @Override
         public void apply(ReaderWebView readerWebView)
         {
            readerWebView.setUseCustomFont(useCustomFont);
         }
      });
   }

   //
   // helper methods
   // Applies the action to every contents view currently in the container.

   public void forEachContentsView(ViewAction action)
   {
      // Unlike forEachReaderWebView, stub contents are included; every child must be a
      // PreviewableViewContainer.
      ViewGroup adapterGrid = getContentsContainer();
      for (int i = 0; i < adapterGrid.getChildCount(); i++)
      {
         PreviewableViewContainer pageEntry =
               (PreviewableViewContainer) adapterGrid.getChildAt(i);
         action.apply(pageEntry.getContentsView());
      }
   }

   /**
    * Applied to each page's contents view, whether a web view or a stub.
    */
   public interface ViewAction
   {
      void apply(View contentsView);
   }

   //
   // PageAdapter

   public class PageEntry
   {
      /**
       * The exhibit this page shows.
       */
      public ChapterItem exhibit;
      /**
       * Neighbour shown in the upper preview, found by a backward search; null when there is none.
       */
      public ChapterItem upperPreviewExhibit;
      /**
       * Neighbour shown in the lower preview, found by a forward search; null when there is none.
       */
      public ChapterItem nextExhibit;

      /**
       * True when there is no upper neighbour or it lies in another chapter; the upper preview
       * then uses the chapter layout.
       */
      public boolean upperIsChapterPreview;
      /**
       * Same rule for the lower neighbour and lower preview.
       */
      public boolean lowerIsChapterPreview;
   }

   /**
    * Supplies entries as the user scrolls; a null entry from a fetch method marks the end of the
    * chain, and a null application ends fetching too.
    */
   private class PageAdapter extends PreviewViewAdapter<PageEntry>
   {
      private PageEntry buildEntry(ChapterItem exhibitItem, ChapterItem previousItem, ChapterItem nextItme)
      {
         if (exhibitItem == null)
         {
            // A null exhibit, such as the end of a search, yields no entry.
            return null;
         }

         // lazy load previous and next entries.
         if (previousItem == null)
         {
            // A null argument means the neighbour is unknown and is searched for here, so callers
            // pass a neighbour they already hold to save one search.
            previousItem = findNextExhibit(exhibitItem, false);
         }
         if (nextItme == null)
         {
            nextItme = findPreviousExhibit(exhibitItem, false);
         }

         PageEntry newPageEntry = new PageEntry();
         newPageEntry.exhibit = exhibitItem;
         newPageEntry.upperPreviewExhibit = previousItem;
         newPageEntry.nextExhibit = nextItme;
         // Exhibit and previous both in chapter A give false; previous in chapter B, or no
         // previous, gives true.
         newPageEntry.upperIsChapterPreview = !(previousItem != null && isSameExhibit(exhibitItem,
               previousItem));
         newPageEntry.lowerIsChapterPreview = !(nextItme != null && isSameExhibit(exhibitItem, nextItme));
         return newPageEntry;
      }

      private boolean isSameExhibit(ChapterItem exhibit1, ChapterItem exhibit2)
      {
         // Compares chapter ids only, so two different exhibits of one chapter count as the same.
         return exhibit1.chapterId.equals(exhibit2.chapterId);
      }

      private Spanned chapterPreviewTitle(ChapterItem item)
      {
         ChapterInfo3 chapterInfo = exhibitNavigator
               .getChapterInfo(item.chapterId);
         // Built from the chapter info; label "Chapter", number 3 and title "Cells" become
         // "Chapter 3: Cells".
         return HtmlUtils.fromHtml(MarkupFormatter.format("%s %s: %s",
               chapterInfo.label, chapterInfo.number, chapterInfo.title));
      }

      private Spanned exhibitTitle(ChapterItem item)
      {
         // Same pattern, using the item's own chapter label, chapter number and title text.
         return HtmlUtils.fromHtml(MarkupFormatter.format("%s %s: %s",
               item.chapterLabel, item.chapterNumber,
               item.getTitle(getContext())));
      }

      //
      // PreviewScrollView.PreviewViewAdapter implementation

      @Override
      public PageEntry fetchNextPage(PageEntry current, boolean forward)
      {
         ChapterItem lastExhibitItem = current.exhibit;
         // forward is passed as getFirst, so true returns the first item of the current chapter
         // instead of stepping ahead.
         ChapterItem endItem = findPreviousExhibit(lastExhibitItem, forward);
         // The current exhibit becomes the new entry's previous neighbour; its next neighbour is
         // looked up.
         return application != null ? buildEntry(endItem, lastExhibitItem,
               null) : null;
      }

      @Override
      public PageEntry fetchPreviousPage(PageEntry current, boolean back)
      {
         ChapterItem currentExhibitItem = current.exhibit;
         // back is passed as getLast, so true returns the last item of the current chapter; the
         // current exhibit becomes the new entry's next neighbour.
         ChapterItem nextItem = findNextExhibit(currentExhibitItem, back);
         return application != null ? buildEntry(nextItem, null,
               currentExhibitItem) : null;
      }

      @Override
      public View createContents(PageEntry pageEntry, final ViewGroup parentView)
      {
         // Loadable exhibits get a web view, others a stub view with a start-reading action and a
         // store link.
         if (isExhibitLoadable(pageEntry.exhibit))
         {
            ReaderWebView readerWebView = (ReaderWebView) LayoutInflater.from(getContext())
                  .inflate(R.layout.web_reader_webview, parentView, false);
            // The minimum height equals this view's current height, so the page fills the viewport
            // before its content loads.
            readerWebView.setS9MinimumHeight(WebReaderScrollView.this.getHeight());
            readerWebView.setUseCustomFont(useCustomFont);
            if (sectionId != null && sectionId.equals(pageEntry.exhibit.exhibitId))
            {
               readerWebView.setCustomFontOptions(chapterId, showPageNumbers, networkAvailable);
            }
            // This reads the adapter's current page, so an adapter must already be set when
            // contents are created.
            if (getCurrentExhibitForCurrentPage().exhibitId.equals(pageEntry.exhibit.exhibitId))
            {
               readerWebView.setCurrentSectionId(currentSection);
            }
            readerWebView.loadBundlePage(contentManager, pageEntry.exhibit);
            readerWebView.setReaderWebViewDelegate(WebReaderScrollView.this);
            return readerWebView;
         }
         else
         {
            ReaderStubView chapterView = (ReaderStubView) LayoutInflater.from(getContext())
                  .inflate(R.layout.stub_exhibit_view, parentView, false);
            chapterView.setMinimumHeight(WebReaderScrollView.this.getHeight());
            chapterView.setMinimumWidth(WebReaderScrollView.this.getWidth());
            chapterView.setStartReadingClickListener(WebReaderScrollView.this.startReadingClickListener);
            chapterView.bindExhibit(exhibitNavigator, pageEntry.exhibit,
                  contentManager, bundle, new ReaderStubView.StoreListener()
                  {
                     @Override
                     public void onViewInStore()
                     {
                        // The context is cast to ExhibitHostActivity; only a WebReaderActivity
                        // opens the store page, and other hosts ignore the request.
                        ExhibitHostActivity host = (ExhibitHostActivity) getContext();
                        if (host instanceof WebReaderActivity)
                        {
                           ((WebReaderActivity) host).openStorePage();
                        }
                     }
                  }, application.getAxisManager().getAxis().brand);
            return chapterView;
         }

      }

      @Override
      public ComponentPreview createUpperPreview(PageEntry pageEntry,
            final ViewGroup parentView)
      {
         // No upper neighbour means no upper preview.
         if (pageEntry.upperPreviewExhibit == null)
         {
            return null;
         }

         int layoutId = pageEntry.upperIsChapterPreview ? R.layout.chapter_preview
               : R.layout.readercard_upper_preview;
         ComponentPreview upperPreview = (ComponentPreview) LayoutInflater.from(getContext())
               .inflate(layoutId, parentView, false);
         upperPreview.setIsUpperPreview(true);

         upperPreview.setTitle(pageEntry.upperIsChapterPreview ? chapterPreviewTitle(pageEntry.upperPreviewExhibit)
               : exhibitTitle(pageEntry.upperPreviewExhibit));
         // The chapter layout must inflate a ChapterPreview for this cast; its icon loads
         // asynchronously and its copy names the previous chapter.
         if (pageEntry.upperIsChapterPreview && pageEntry.upperPreviewExhibit != null)
         {
            ChapterPreview chapterPreview = (ChapterPreview) upperPreview;

            String upperChapterId = pageEntry.upperPreviewExhibit.chapterId;
            loadChapterIcon(upperChapterId, chapterPreview);

            chapterPreview.setChapterPreviewCopy(getResources().getString(
                  R.string.web_reader_chapter_preview_previous_chapter));
         }

         return upperPreview;
      }

      @Override
      public ComponentPreview createLowerPreview(PageEntry pageEntry,
            ViewGroup parentView)
      {
         // No lower neighbour means no lower preview.
         if (pageEntry.nextExhibit == null)
         {
            return null;
         }

         int layoutId = pageEntry.lowerIsChapterPreview ? R.layout.chapter_preview
               : R.layout.readercard_lower_preview;
         ComponentPreview lowerPreview = (ComponentPreview) LayoutInflater.from(getContext())
               .inflate(layoutId, parentView, false);
         lowerPreview.setIsUpperPreview(false);
         lowerPreview.setTitle(pageEntry.lowerIsChapterPreview ? chapterPreviewTitle(pageEntry.nextExhibit)
               : exhibitTitle(pageEntry.nextExhibit));
         // Same as the upper case, with copy naming the next chapter.
         if (pageEntry.lowerIsChapterPreview && pageEntry.nextExhibit != null)
         {
            ChapterPreview chapterPreview = (ChapterPreview) lowerPreview;

            String nextChapterId = pageEntry.nextExhibit.chapterId;
            loadChapterIcon(nextChapterId, chapterPreview);

            chapterPreview.setChapterPreviewCopy(getResources().getString(
                  R.string.web_reader_chapter_preview_next_chapter));
         }
         return lowerPreview;
      }

      private void loadChapterIcon(String chapterId,
            final ChapterPreview chapterPreview)
      {
         // The icon is requested as an overScrollHeight square; the callback moves to the UI
         // thread through the Activity context before touching the preview.
         appServices.getSettingsStore().loadRoundedContent(
               chapterId, overScrollHeight, overScrollHeight, contentManager,
               getResources().getDisplayMetrics(), new BitmapLoader.BitmapCallback()
                  {
                     @Override
                     public void onBitmap(final Bitmap bitmap)
                     {
                        ((Activity) WebReaderScrollView.this.getContext())
                              .runOnUiThread(new Runnable()
                                 {
                                    @Override
                                    public void run()
                                    {
                                       Resources res = getResources();
                                       BitmapDrawable bm = new BitmapDrawable(
                                             res,
                                             bitmap);
                                       chapterPreview.setChapterIcon(bm);
                                    }
                                 });
                     }

                     // Failures are ignored, and the preview keeps no icon.
                     @Override
                     public void onFailure()
                     {
                     }
                  });
      }
   }
}
