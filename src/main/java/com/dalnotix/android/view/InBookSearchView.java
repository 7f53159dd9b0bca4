/*
 * Implements the in-book search panel: a search field above one ListView whose adapter is swapped
 * between recent searches, keyword suggestions, search results, the glossary term list and a
 * single glossary definition. Typing, list clicks and keyboard actions drive switchAdapter, which
 * saves or drops the outgoing adapter's state in a static map keyed by adapter class name and
 * restores the incoming one, so state outlives the view being closed. Searches run against a
 * Lucene index directory through background AsyncTasks or, when no manifest exists, through the
 * bundle's SearchIndex. bindToContent must run after inflation and before any search, since it
 * creates the adapters they use.
 */
package com.dalnotix.android.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.ExhibitHostActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.analytics.ReadingSessionTracker;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.content.SearchIndex;
import com.dalnotix.android.content.SearchIndex.GlossaryTerm;
import com.dalnotix.android.content.SearchIndex.PageRef;
import com.dalnotix.android.content.SearchIndex.SearchResult;
import com.dalnotix.android.content.SearchIndex.TooManyTermsException;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.PoptipHtmlEmitter;
import com.dalnotix.android.utils.BitmapUtils;
import com.dalnotix.android.utils.ContentUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.SearchIndexUtils;
import com.dalnotix.android.utils.TextNormalizer;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Title;

import app.library.DownloadListener;

import toc.ChapterData;

import graph.ArrayWriter;
import graph.GraphNode;

import app.search.ContentObject;
import app.search.ExhibitSearcher;
import app.search.ExhibitSearcher.ResultSort;
import search.KeywordSuggestions;
import app.search.SearchQueries;
import app.search.SearchResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

import org.apache.lucene.index.IndexFormatTooNewException;
import org.apache.lucene.index.IndexFormatTooOldException;

/**
 * Custom view for in-book search.  Asks its listener to dismiss it when tapped outside its bounds.
 */
public class InBookSearchView extends RelativeLayout implements TextWatcher, AdapterView.OnItemClickListener {

    // Log tag.
    private static final String LOG_TAG = "InBookSearchView";

    /**
     * The search info for the pending restore operation.
     */
    private static SearchState pendingState;

    /**
     * Saved adapter states, by adapter class name, kept between the user closing the search view and
     * reopening it.
     */
    private static Map adapterStates = new HashMap();

    //  A map of chapter positions by id (by order).
    private static Map chapterIndexById = new HashMap();

    //  A map of display order ranks by exhibit type.
    private static Map exhibitTypeOrder = new HashMap();

    //  The string to use for a title of glossary terms that start with numeric characters.
    private static String digitSectionTitle = null;

    //  The string to use for a title of glossary terms that start with a symbol character.
    private static String symbolSectionTitle = null;

    /**
     * Application-scoped services.
     */
    private LibraryManager libraryManager;
    /**
     * The library comes from AppServices in onFinishInflate; it supplies the title summary and
     * commit that every search analytics event carries, alongside the event logger below.
     */
    private Library library;
    private EventLogger eventLogger;

    // Search source for a given search
    private String searchSource;

    /**
     * The currently attached content bundle.
     */
    private ContentBundle content;

    /**
     * The current search index for the content bundle.
     */
    private SearchIndex searchIndex;

    /**
     * The identifier for the displayed book.
     */
    private String bookId;

    /**
     * Listener for navigation events.
     */
    private SearchNavigateListener navigateListener;

    // UI controls.
    private LinearLayout indexDownloadLayout;
    /**
     * Status text inside indexDownloadLayout, set by updateDownloadText; that layout replaces the
     * search field while the index is being fetched.
     */
    private TextView indexDownloadText;
    private View searchEditPlate;
    /**
     * The view registers itself as this field's TextWatcher, so every programmatic setText also
     * runs beforeTextChanged and onTextChanged; several methods depend on which adapter is
     * attached at that moment.
     */
    private EditText searchEditText;
    private View searchClearButton;
    /**
     * Visible only while the results adapter is attached; tapping it opens sortOverlay, the sort
     * menu that the overlay's touch listener closes again.
     */
    private View sortIcon;
    private View sortOverlay;
    private View sortByRelevanceButton;
    private RadioButton sortByRelevanceRadio;
    private View sortByContentOrderButton;
    private RadioButton sortByContentOrderRadio;
    private View sortByTypeButton;
    private RadioButton sortByTypeRadio;
    /**
     * The single list shared by all adapters; its current adapter acts as the mode marker that the
     * text watcher, resetSearch, onItemClick and saveSearchState all test.
     */
    private ListView resultsListView;
    /**
     * Shown by the scroll listener once the list has moved away from its top.
     */
    private View listTopShadow;

    // List view adapters.
    private RecentSearchesAdapter recentSearchesAdapter;
    /**
     * All five adapters are recreated on each bindToContent, so saved states are plain arrays
     * restored into fresh instances.
     */
    private KeywordSuggestionAdapter keywordAdapter;
    private SearchResultsAdapter resultsAdapter;
    private GlossaryAdapter glossaryAdapter;
    private GlossaryEntryAdapter glossaryEntryAdapter;

    //  Book bundle's locale.
    private Locale locale;

    //  Indicates that the search index is currently being refreshed.
    private boolean indexUpdating = false;

    /**
     * Shows the soft keyboard for the search text field.
     */
    private Runnable showKeyboardRunnable;

    /**
     * The layout inflater.
     */
    private LayoutInflater layoutInflater;

    /**
     * The most recent search query.
     */
    private String query;

    /**
     * The current exhibit search session id.
     */
    private String searchSessionId;

    /**
     * Reading session tracker
     */
    private ReadingSessionTracker readingSessionTracker;

    /**
     * The current exhibit search result count.
     */
    private int resultCount;

    /**
     * The executor for search futures.
     */
    private ExecutorService searchExecutor;

    // Search index state for the bound content.
    private boolean luceneEnabled;
    /**
     * Set from ContentUtils.isEnglish in bindToContent and read only there: when it and
     * luceneEnabled are both false, the download panel is shown instead of the search field.
     */
    private boolean indexNeedsUpdate;

    // Download listener.
    private DownloadListener downloadListener = new DownloadListener() {
        // Callbacks for the bundle's auto-download, registered in bindToContent. Cancel, fail,
        // progress and queued events whose state type equals 2 are ignored, while the other types
        // drive the download panel; the finish handler runs for every type.
        @Override
        public void onDownloadCancelled(DownloadState downloadState) {
            // Passing false hides the panel only when indexUpdating is false;
            // updateIndexVisibility keeps the panel up while an index refresh is flagged.
            if (downloadState.type != 2)
                updateIndexVisibility(false);
        }
        @Override
        public void onDownloadFailed(DownloadState downloadState) {
            // The panel is asked to hide before the text is updated, so the failure text still
            // lands in the panel if indexUpdating keeps it visible.
            if (downloadState.type != 2) {
                updateIndexVisibility(false);
                updateDownloadText(downloadState);
            }
        }
        @Override
        public void onDownloadFinished(DownloadState downloadState) {
            // Unregisters first so later events for the bundle stop reaching this view. Clearing
            // indexUpdating before calling updateIndexVisibility(false) is what lets the panel
            // actually hide; luceneEnabled then routes later searches and suggestions to the
            // Lucene path, and the bundle's stored recent searches are cleared.
            LibraryManager libraryManager = getLibraryManager(InBookSearchView.this);
            libraryManager.removeListener(this);
            indexUpdating = false;
            luceneEnabled = true;
            clearRecentSearchList();
            updateIndexVisibility(false);
        }
        @Override
        public void onDownloadProgress(DownloadState downloadState) {
            // Progress and queued events both force the panel up and refresh its status text.
            if (downloadState.type != 2) {
                updateIndexVisibility(true);
                updateDownloadText(downloadState);
            }
        }
        @Override
        public void onDownloadQueued(DownloadState downloadState) {
            if (downloadState.type != 2) {
                updateIndexVisibility(true);
                updateDownloadText(downloadState);
            }
        }
        @Override
        public void onUpdateUnpacked(DownloadState downloadState) {
        }
    };

    /**
     * Only calls super; controls are looked up in onFinishInflate and content state is created in
     * bindToContent, so neither may be used before those have run.
     */
    public InBookSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Get the section title for symbol characters.
     * @return The string to use for symbol characters.
     */
    static String getSymbolSectionTitle() {
        // Both section titles are static and null until GlossaryAdapter.buildGlossaryList first
        // fills them from resources; they are then shared by every instance of the view.
        return symbolSectionTitle;
    }

    /**
     * Get the section title for numeric characters.
     * @return The string to use for numeric characters.
     */
    static String getDigitSectionTitle() {
        return digitSectionTitle;
    }

    /**
     * Get the chapter index table.
     * @return A map of indices by chapter id.
     */
    static Map getChapterIndexById() {
        // Static map filled lazily by buildChapterIndex; bindToContent clears it when the bound
        // content does not match the pending saved state, so ranks are rebuilt for the new book.
        return chapterIndexById;
    }

    /**
     * Get the exhibit type order table.
     * @return A map of ranks by exhibit type.
     */
    static Map getExhibitTypeOrder() {
        // Filled once by buildExhibitTypeOrder and never cleared in this class, since the ranks do
        // not depend on the book.
        return exhibitTypeOrder;
    }

    /**
     * Generate a map of chapter order positions by chapter id.
     * @param pContent The content bundle to index.
     */
    private static void buildChapterIndex(ContentBundle pContent) {
        // Runs only while the map is empty, so repeat calls for the same book do nothing. Walks
        // the units in book order and each unit's chapters, giving chapters consecutive ranks
        // across unit boundaries. Example: unit U1 with chapters c1, c2 and unit U2 with c3 gives
        // c1=0, c2=1, c3=2. If the unit list cannot be read, the error is logged and reported and
        // the map stays empty, so ContentOrderComparator falls back to pure relevance.
        if (chapterIndexById.isEmpty()) {
            ChapterData lBookData = pContent.getBookData();
            ArrayWriter lUnits;
            try {
                lUnits = lBookData.getUnits();
            } catch (ContentException lCE) {
                Log.w(LOG_TAG, null, lCE);
                FirebaseCrashlytics.getInstance().recordException(lCE);
                lUnits = null;
            }

            // The counter lives outside both loops so ranks keep increasing from one unit to the
            // next instead of restarting at 0.
            int lOrder = 0;
            for (int i = 0; lUnits != null && i < lUnits.size(); ++i) {
                GraphNode lUnitNode = (GraphNode)lUnits.getElement(i, GraphNode.class);
                if (lUnitNode != null) {
                    // Null unit or chapter nodes are skipped without consuming a rank, so the
                    // ranks stay gap-free.
                    ChapterData.UnitInfo lUnitInfo = lBookData.new UnitInfo(lUnitNode);
                    ArrayWriter lChapters = lUnitInfo.getChapters();
                    if (lChapters != null) {
                        int lChapterCount = lChapters.size();
                        for (int j = 0; j < lChapterCount; j++) {
                            GraphNode lChapterNode = (GraphNode)lChapters.getElement(j, GraphNode.class);
                            if (lChapterNode != null) {
                                ChapterData.ChapterInfo lChapterInfo =
                                        lBookData.new ChapterInfo3(lChapterNode, lUnitInfo.id);
                                chapterIndexById.put(lChapterInfo.id, lOrder++);
                            }
                        }
                    } else {
                        //  sanity check
                        FirebaseCrashlytics.getInstance().recordException(
                                    new Exception("Unit with no chapters: unit id="+lUnitInfo.id+", title="+lUnitInfo.title+" -> Content issue?"));
                    }
                }
            }
        }
    }

    /**
     * Generate a map of exhibit type order ranking values.
     */
    private static void buildExhibitTypeOrder() {
        // Ranks are array positions: videofigure=0, imagefigure=1, and so on to webfigure=11. A
        // type missing from the array gets no entry, which ExhibitTypeComparator treats as
        // Integer.MAX_VALUE, placing it after every listed type.
        if (exhibitTypeOrder.isEmpty()) {
            String[] lTypes = new String[] {
                "videofigure",
                "imagefigure",
                "multifigure",
                "layeredfigure",
                "audiofigure",
                "html",
                "assessment",
                "guidedtour",
                "molecule",
                "modelfigure",
                "sliderfigure",
                "webfigure"
                };
            for (int i = 0; i < lTypes.length; i++)
                exhibitTypeOrder.put(lTypes[i], i);
        }
    }

    /**
     * Comparator for sequence sorting.
     */
    private static class ContentOrderComparator extends RelevanceComparator {
        /**
         * Orders by chapter rank from the static chapter map; chapters absent from it rank
         * Integer.MAX_VALUE and land after all mapped ones. Equal ranks, including two unmapped
         * chapters, fall back to descending score. The map must be built beforehand, which
         * buildList does via loadChapterIndex just before sorting.
         */
        @Override
        public int compare(SearchResultItem pItem1, SearchResultItem pItem2) {
            Integer lOrder1 = (Integer)getChapterIndexById().get(pItem1.result.chapterId);
            if (lOrder1 == null)
                lOrder1 = Integer.MAX_VALUE;
            Integer lOrder2 = (Integer)getChapterIndexById().get(pItem2.result.chapterId);
            if (lOrder2 == null)
                lOrder2 = Integer.MAX_VALUE;
            if (lOrder1 < lOrder2)
                return -1;
            else if (lOrder1 > lOrder2)
                return 1;
            return super.compare(pItem1, pItem2);
        }
    }

    //  Comparator for exhibit type sorting.
    private static class ExhibitTypeComparator extends RelevanceComparator {
        /**
         * Same scheme as ContentOrderComparator but keyed on the exhibit type: listed types by
         * their array rank, unlisted ones last, and ties within a type broken by descending score.
         */
        @Override
        public int compare(SearchResultItem pItem1, SearchResultItem pItem2) {
            Integer lOrder1 = (Integer)getExhibitTypeOrder().get(pItem1.result.bpType);
            if (lOrder1 == null) lOrder1 = Integer.MAX_VALUE;
            Integer lOrder2 = (Integer)getExhibitTypeOrder().get(pItem2.result.bpType);
            if (lOrder2 == null) lOrder2 = Integer.MAX_VALUE;
            if (lOrder1 < lOrder2)
                return -1;
            else if (lOrder1 > lOrder2)
                return 1;
            return super.compare(pItem1, pItem2);
        }
    }

    //  Comparator for relevance sorting.
    private static class RelevanceComparator implements Comparator {
        /**
         * Sorts by descending score: a score of 0.9 against 0.4 returns -1, so the higher score
         * comes first. Equal scores return 0, and because Collections.sort is stable they keep
         * their previous relative order.
         */
        public int compare(SearchResultItem pItem1, SearchResultItem pItem2) {
            double lScore1 = pItem1.result.score;
            double lScore2 = pItem2.result.score;
            if (lScore1 < lScore2)
                return 1;
            else if (lScore1 > lScore2)
                return -1;
            return 0;
        }
        @Override
        public int compare(Object pObject1, Object pObject2) {
            return compare((SearchResultItem)pObject1, (SearchResultItem)pObject2);
        }
    }

    /**
     * Get the icon resource for an exhibit type.
     * @param pExhibitType The exhibit type.
     * @return The icon resource id.
     */
    private static int getExhibitIconRes(String pExhibitType) {
        // Exact, case-sensitive match on the exhibit type string; imagefigure and layeredfigure
        // share one icon. Any other type, webfigure and modelfigure included, is logged at debug
        // level and gets the reader icon.
        if (pExhibitType.equals("html"))
            return R.drawable.ic_reader;
        else if (pExhibitType.equals("imagefigure"))
            return R.drawable.ic_image;
        else if (pExhibitType.equals("multifigure"))
            return R.drawable.ic_slideshow;
        else if (pExhibitType.equals("videofigure"))
            return R.drawable.ic_video;
        else if (pExhibitType.equals("assessment"))
            return R.drawable.ic_assessment;
        else if (pExhibitType.equals("audiofigure"))
            return R.drawable.ic_audio;
        else if (pExhibitType.equals("guidedtour"))
            return R.drawable.ic_guided_tour;
        else if (pExhibitType.equals("layeredfigure"))
            return R.drawable.ic_image;
        else if (pExhibitType.equals("molecule"))
            return R.drawable.ic_molecule;
        else if (pExhibitType.equals("sliderfigure"))
            return R.drawable.ic_slideline;
        LogUtils.logDebug(LOG_TAG, "Unexpected exhibit type in results");
        return R.drawable.ic_reader;
    }

    /**
     * Set plain text on the given input TextView.
     * @param pTextView The TextView to set the text on.
     * @param pText The input text.
     * @param pResId The style (theme) resource id for the plain text.
     */
    private void setTextWithStyle(TextView pTextView, String pText, int pResId) {
        // A start of -1 makes setSpannedText skip both the leading and the highlight spans,
        // leaving one base-style span over the whole text.
        setSpannedText(pTextView, pText, pResId, -1, 0, 0);
    }

    /**
     * Set text with a highlighted span.
     * @param pTextView The TextView to set the text on.
     * @param pText The input text.
     * @param pBaseResId The style (theme) resource id for the plain text.
     * @param pStart The span start position.
     * @param pCount The span length.
     * @param pSpanResId The style (theme) resource id for the span text.
     */
    private void setSpannedText(TextView pTextView, String pText, int pBaseResId, int pStart, int pCount, int pSpanResId) {
        // Splits the text into up to three styled ranges: base before pStart, highlight for pCount
        // characters, base after. Example: 'Search for cell' with pStart 11 and pCount 4 gives
        // base 0–11 and highlight 11–15, with no trailing span because lEnd equals the length.
        // pStart 0 skips the leading span; a negative pStart or zero pCount leaves lEnd at 0, so
        // one base span covers everything. Callers must keep pStart+pCount within the text.
        SpannableString lSpannable = new SpannableString(pText);
        int lEnd = 0;
        if (pStart > 0)
            lSpannable.setSpan(new TextAppearanceSpan(getContext(), pBaseResId), 0, pStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        if (pStart >= 0 && pCount > 0) {
            lEnd = pStart+pCount;
            lSpannable.setSpan(new TextAppearanceSpan(getContext(), pSpanResId), pStart, lEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (lEnd < lSpannable.length())
            lSpannable.setSpan(new TextAppearanceSpan(getContext(), pBaseResId), lEnd, lSpannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        pTextView.setText(lSpannable);
    }

    /**
     * Set text with a highlighted span at the first case-insensitive occurrence of a pattern.
     * @param pTextView The TextView to set the text on.
     * @param pText The input text.
     * @param pBaseResId The style (theme) resource id for the plain text.
     * @param pPattern The text to highlight.
     * @param pSpanResId The style (theme) resource id for the span text.
     */
    private void setHighlightedText(TextView pTextView, String pText, int pBaseResId, String pPattern, int pSpanResId) {
        // Lowercases both strings with Locale.US to find the first case-insensitive match; when
        // there is none, indexOf gives -1 and the whole text takes the base style. An empty
        // pattern gives start 0 with count 0, which also yields plain text. Example: 'Cell Wall'
        // with pattern 'wall' highlights characters 5–9.
        int lStart = pText.toLowerCase(Locale.US).indexOf(pPattern.toLowerCase(Locale.US));
        int lCount = pPattern.length();
        setSpannedText(pTextView, pText, pBaseResId, lStart, lCount, pSpanResId);
    }

    /**
     * Hide (conceal) the keyboard.
     */
    private void hideSoftKeyboard() {
        // Dropping the posted show-keyboard runnable first stops a focus or click callback that is
        // still queued from reopening the keyboard right after it is hidden.
        removeCallbacks(showKeyboardRunnable);
        InputMethodManager lManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (lManager != null)
            lManager.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    //  Update the current sort order display, re-building the result list.
    private void applySortOrder(String pSortOrder) {
        // Re-sorts the results the adapter already holds without a new query (resort true, no
        // more-results row), then stores the key under SearchResultSortKey so later searches and
        // the next inflation start with it. The sort buttons use this only when the Lucene index
        // is off; with it on they rerun the search instead.
        updateSortRadios(pSortOrder);
        resultsAdapter.buildList(pSortOrder, true, true, false);
        SharedPreferences lPrefs = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor lEditor = lPrefs.edit();
        lEditor.putString("SearchResultSortKey", pSortOrder);
        lEditor.apply();
    }

    /**
     * Ensure radio buttons match the current result sort order.
     * @param pSortOrder The selected sort mode.
     */
    private void updateSortRadios(String pSortOrder) {
        // Clears all three radios, then checks one; any key other than relevance or contentOrder,
        // null included, checks the type radio, matching buildList, which treats any other
        // non-null key as type order.
        sortByRelevanceRadio.setChecked(false);
        sortByContentOrderRadio.setChecked(false);
        sortByTypeRadio.setChecked(false);
        if ("relevance".equals(pSortOrder))
            sortByRelevanceRadio.setChecked(true);
        else if ("contentOrder".equals(pSortOrder))
            sortByContentOrderRadio.setChecked(true);
        else
            sortByTypeRadio.setChecked(true);
    }

    /**
     * Show the index download status in place of the search field, or the search field again.
     * @param pIndexVisible Whether the index download status should be shown.
     */
    private void updateIndexVisibility(boolean pIndexVisible) {
        // While indexUpdating is true the download panel is forced visible whatever the argument,
        // and a long toast is shown on every such call. Showing the panel hides the search plate
        // and makes the field unfocusable; the other branch restores both. Visibility is changed
        // only when it differs, and the null checks skip layouts that were not found.
        if (pIndexVisible || indexUpdating) {
            if (indexDownloadLayout != null && indexDownloadLayout.getVisibility() != View.VISIBLE)
                indexDownloadLayout.setVisibility(VISIBLE);
            if (searchEditPlate != null) {
                // Also catches a field that is still focusable under an already hidden plate, so
                // it cannot take input while the panel is showing.
                if (searchEditPlate.getVisibility() == View.VISIBLE || searchEditText.isFocusableInTouchMode()) {
                    searchEditText.setFocusable(false);
                    searchEditText.setFocusableInTouchMode(false);
                    searchEditPlate.setVisibility(View.GONE);
                }
            }
            if (indexUpdating) {
                Toast toast = Toast.makeText(getContext(), R.string.update_index_message, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            if (indexDownloadLayout != null && indexDownloadLayout.getVisibility() == View.VISIBLE)
                indexDownloadLayout.setVisibility(View.GONE);
            if (searchEditPlate != null) {
                if (searchEditPlate.getVisibility() != View.VISIBLE) {
                    searchEditPlate.setVisibility(VISIBLE);
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                }
            }
        }
    }

    /**
     * Picks the status text by state code: -1 and 0 give the waiting text, 400, 500 and 800 the
     * preparing text, and 1100 the retry text, filled with the gap between maximum and current
     * progress divided by 1000. Example: max 30000 and progress 12500 give (int)17500 / 1000 = 17.
     * Any other code leaves the text unchanged.
     */
    private void updateDownloadText(DownloadState pDownloadState) {
        if (indexDownloadText != null) {
            switch (pDownloadState.getState()) {
                case -1:
                case 0:
                    indexDownloadText.setText(getContext().getString(R.string.download_status_waiting));
                    break;
                case 400:
                case 500:
                case 800:
                    indexDownloadText.setText(getContext().getString(R.string.preparing_search));
                    break;
                case 1100:
                    indexDownloadText.setText(getContext().getString(
                            R.string.pending_retry_button_title,
                            (int)(pDownloadState.getMaxProgress()-pDownloadState.getProgress()) / 1000));
                    break;
            }
        }
    }

    /**
     * Clear the recent searches list for the bound book bundle.
     */
    private void clearRecentSearchList() {
        // Empties the in-memory list first, then writes null for the bundle's RecentSearchKey,
        // which SharedPreferences treats as removing the key. Content must already be bound, since
        // the key includes its identifier.
        recentSearchesAdapter.loadRecentSearches(null);
        SharedPreferences lPrefs =
                getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor lEditor = lPrefs.edit();
        lEditor.putStringSet("RecentSearchKey:"+content.getIdentifier(), null);
        lEditor.apply();
    }

    /**
     * Remove the current adapter state from the cached set.
     */
    private void removeAdapterState() {
        // States are keyed by the adapter's simple class name, the same key saveAdapterState and
        // switchAdapter use; with no adapter attached there is nothing to drop.
        ListAdapter lAdapter = resultsListView.getAdapter();
        if (lAdapter == null) return;
        adapterStates.remove(lAdapter.getClass().getSimpleName());
    }

    /**
     * Save the current adapter state in the cached set.
     */
    private void saveAdapterState() {
        // Records what switchAdapter needs to bring this mode back: the adapter's own state array,
        // the field text, the first visible row and the analytics session fields. The
        // recent-searches list stores an empty query so returning to it leaves the field blank. A
        // new entry replaces any earlier one for the same adapter class.
        BaseSearchAdapter lAdapter = (BaseSearchAdapter)resultsListView.getAdapter();
        if (lAdapter == null) return;
        AdapterState lState = new AdapterState();
        lState.state = lAdapter.saveState();
        lState.query = lAdapter != recentSearchesAdapter ?
                searchEditText.getText().toString() : "";
        lState.firstVisible = resultsListView.getFirstVisiblePosition();
        lState.searchSessionId = searchSessionId;
        lState.searchSource = searchSource;
        lState.resultCount = resultCount;
        adapterStates.put(lAdapter.getClass().getSimpleName(), lState);
    }

    /**
     * Switch the results/glossary adapter.
     * If the adapter was previously displayed, restore its state.
     * @param pAdapter The adapter to switch to.
     * @param pSave Saves the current adapter state if set, else drops it.
     */
    private void switchAdapter(BaseSearchAdapter pAdapter, boolean pSave) {
        // The outgoing adapter's state is saved or dropped first, because saving reads the list's
        // current adapter and scroll position.
        if (pSave)
            saveAdapterState();
        else
            removeAdapterState();
        // Detaching matters: setText below runs the TextWatcher, whose branches compare the
        // attached adapter with the keyword, recent-searches and glossary adapters. With null
        // attached none of those branches fires, so restoring a query cannot start a suggestion
        // lookup, refilter the glossary or switch to another adapter.
        resultsListView.setAdapter(null);
        // Hidden by default; only the results branch shows the sort icon again.
        sortIcon.setVisibility(View.GONE);
        // Recent searches take focus with the content-search hint, which also posts the
        // show-keyboard runnable through the focus listener.
        if (pAdapter == recentSearchesAdapter) {
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_selected_holo_dark);
            searchEditText.setHint(getResources().getString(R.string.search_hint));
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
        }
        else if (pAdapter == keywordAdapter) {
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_selected_holo_dark);
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
        }
        else if (pAdapter == resultsAdapter) {
            // Results mode hides the keyboard so the list is not covered while results load.
            sortIcon.setVisibility(View.VISIBLE);
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_selected_holo_dark);
            searchEditText.setEnabled(true);
            hideSoftKeyboard();
        }
        else if (pAdapter == glossaryAdapter) {
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_selected_holo_dark);
            searchEditText.setHint(getResources().getString(R.string.search_glossary_hint));
            searchEditText.setEnabled(true);
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
        }
        else if (pAdapter == glossaryEntryAdapter) {
            // A definition cannot be edited: the field is disabled, unfocusable and drawn with the
            // default plate.
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_default_holo_dark);
            searchEditText.setEnabled(false);
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);
        }
        // Restoration happens only when a state was saved for this adapter class; otherwise the
        // field text and the session fields keep their current values. The cursor is placed after
        // the restored query.
        AdapterState lState = (AdapterState)adapterStates.get(pAdapter.getClass().getSimpleName());
        if (lState != null) {
            pAdapter.restoreState(lState.state);
            searchEditText.setText(lState.query);
            query = lState.query;
            searchEditText.setSelection(query.length());
            searchSessionId = lState.searchSessionId;
            searchSource = lState.searchSource;
            resultCount = lState.resultCount;
        }
        // Reattached only after restoring, so the list first reads the restored rows; setSelection
        // then scrolls back to the saved first visible row.
        resultsListView.setAdapter(pAdapter);
        if (lState != null) resultsListView.setSelection(lState.firstVisible);
    }

    /**
     * Ask the listener to dismiss this view.
     */
    private void notifyDismiss() {
        // Dismissal is left to the listener; with none set, taps outside the panel do nothing.
        if (navigateListener != null) navigateListener.onDismiss();
    }

    /**
     * Get exhibit type display string for the given type.
     * @param pExhibitType The exhibit type.
     * @return The displayable (localized) type name.
     */
    private String formatExhibitTypeName(String pExhibitType) {
        // Unknown types come back unchanged. Known ones are converted by
        // Outline.getS9mlExhibitType and looked up for a localized name; when no string resource
        // exists, the converted name is returned rather than the original argument.
        if (!ExhibitHostActivity.isExhibitTypeUnknown(pExhibitType)) {
            pExhibitType = Outline.getS9mlExhibitType(pExhibitType);
            Integer lStringId = ExhibitHostActivity.getExhibitTypeStringRes(pExhibitType);
            if (lStringId != null)
                pExhibitType = getResources().getString(lStringId);
        }
        return pExhibitType;
    }

    /**
     * The static accessors and wrappers from here down take the view as an explicit argument and
     * give the nested adapters, tasks and listeners access to its private fields and helpers; each
     * one only reads, writes or forwards.
     */
    static boolean isLuceneEnabled(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.luceneEnabled;
    }

    static KeywordSuggestionAdapter getKeywordAdapter(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.keywordAdapter;
    }

    /**
     * @return The search index dir for the bound content.
     */
    private String getIndexDir() {
        // Read by the keyword and result tasks on background threads, so it uses whatever content
        // is bound when the task runs.
        return ContentUtils.getLuceneDir(content.getDirectory()).toString();
    }

    static GlossaryAdapter getGlossaryAdapter(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.glossaryAdapter;
    }

    static String getSearchSource(InBookSearchView pInBookSearchView) { return pInBookSearchView.searchSource; }

    static LayoutInflater getLayoutInflater(InBookSearchView pView) { return pView.layoutInflater; }

    static ExecutorService getExecutor(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.searchExecutor;
    }

    static int getResultCount(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.resultCount;
    }

    static String getSearchSessionId(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.searchSessionId;
    }

    static SearchResultsAdapter getResultsAdapter(InBookSearchView pInBookSearchView)  {
        return pInBookSearchView.resultsAdapter;
    }

    static ContentBundle getContent(InBookSearchView pInBookSearchView)  {
        return pInBookSearchView.content;
    }

    static Library getLibrary(InBookSearchView pInBookSearchView)  {
        return pInBookSearchView.library;
    }

    static String getBookId(InBookSearchView pInBookSearchView)  {
        return pInBookSearchView.bookId;
    }

    static ReadingSessionTracker getReadingSessionTracker(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.readingSessionTracker;
    }

    static EventLogger getEventLogger(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.eventLogger;
    }

    static SearchIndex getSearchIndex(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.searchIndex;
    }

    static LibraryManager getLibraryManager(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.libraryManager;
    }

    static Runnable getShowKeyboardRunnable(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.showKeyboardRunnable;
    }

    static View getSortIcon(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.sortIcon;
    }

    static View getSortOverlay(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.sortOverlay;
    }

    static View getListTopShadow(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.listTopShadow;
    }

    static Locale getLocale(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.locale;
    }

    static String getQuery(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.query;
    }

    static EditText getSearchEditText(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.searchEditText;
    }

    static void setPlainText(InBookSearchView pInBookSearchView, TextView pTextView, String pText, int pResId) {
        pInBookSearchView.setTextWithStyle(pTextView, pText, pResId);
    }

    static void setMatchedText(InBookSearchView pInBookSearchView, TextView pTextView, String pText, int pBaseResId, int pStart, int pCount, int pSpanResId) {
        pInBookSearchView.setSpannedText(pTextView, pText, pBaseResId, pStart, pCount, pSpanResId);
    }

    static void setKeywordText(InBookSearchView pInBookSearchView, TextView pTextView, String pText, int pBaseResId, String pPattern, int pSpanResId) {
        pInBookSearchView.setHighlightedText(pTextView, pText, pBaseResId, pPattern, pSpanResId);
    }

    static void setIndexVisible(InBookSearchView pInBookSearchView, boolean pIndexVisible) {
        pInBookSearchView.updateIndexVisibility(pIndexVisible);
    }

    static void showDownloadStatus(InBookSearchView pInBookSearchView, DownloadState pDownloadState) {
        pInBookSearchView.updateDownloadText(pDownloadState);
    }

    static void clearRecentSearches(InBookSearchView pInBookSearchView) {
        pInBookSearchView.clearRecentSearchList();
    }

    static void runSearch(InBookSearchView pInBookSearchView, String pQuery, boolean pAppend) {
        pInBookSearchView.runSearchQuery(pQuery, pAppend);
    }

    static void loadChapterIndex(ContentBundle pContent) {
        buildChapterIndex(pContent);
    }

    static void setDigitSectionTitle(String pTitle) {
        digitSectionTitle = pTitle;
    }

    static void setSymbolSectionTitle(String pTitle) {
        symbolSectionTitle = pTitle;
    }

    /**
     * Despite its name, this only syncs the radio buttons; ResultSearchTask writes the preference
     * itself right after calling it.
     */
    static void saveSortKey(InBookSearchView pInBookSearchView, String pSortKey) {
        pInBookSearchView.updateSortRadios(pSortKey);
    }

    static void setSortOrder(InBookSearchView pInBookSearchView, String pSortOrder) {
        pInBookSearchView.applySortOrder(pSortOrder);
    }

    static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Called from ResultSearchTask.doInBackground, on a worker thread, when the index format does
     * not match; updateIndexVisibility then keeps the download panel up while the flag is set.
     */
    static void setIndexUpdating(InBookSearchView pInBookSearchView, boolean pIndexUpdating) {
        pInBookSearchView.indexUpdating = pIndexUpdating;
    }

    static void setLuceneEnabled(InBookSearchView pInBookSearchView, boolean pLuceneEnabled) {
        pInBookSearchView.luceneEnabled = pLuceneEnabled;
    }

    static void setSearchSource(InBookSearchView pInBookSearchView, String pSource) {
        pInBookSearchView.searchSource = pSource;
    }

    static void setResultCount(InBookSearchView pInBookSearchView, int pSearchResultCount) {
        pInBookSearchView.resultCount = pSearchResultCount;
    }

    static int getExhibitIcon(String pExhibitType) {
        return InBookSearchView.getExhibitIconRes(pExhibitType);
    }

    static String formatExhibitType(InBookSearchView pInBookSearchView, String pExhibitType) {
        return pInBookSearchView.formatExhibitTypeName(pExhibitType);
    }

    static void loadExhibitTypeOrder() {
        buildExhibitTypeOrder();
    }

    static void hideKeyboard(InBookSearchView pInBookSearchView) {
        pInBookSearchView.hideSoftKeyboard();
    }

    static String getIndexDirForBook(InBookSearchView pInBookSearchView) {
        return pInBookSearchView.getIndexDir();
    }

    /**
     * Update search info for later restoration.
     */
    public void saveSearchState() {
        // Records the bound content id and the attached adapter's simple class name in the static
        // pendingState, so a later bindToContent for the same content reopens that mode, then
        // saves that adapter's state under the same name. An adapter must be attached, since its
        // class is read directly.
        pendingState = new SearchState();
        pendingState.contentId = content.getIdentifier();
        pendingState.adapterName = resultsListView.getAdapter().getClass().getSimpleName();
        saveAdapterState();
    }

    /**
     * Clear the current search index version when the view goes away.
     */
    @Override
    protected void onDetachedFromWindow() {
        // Clears the version bindToContent set, so SearchIndexUtils holds no version once the view
        // is gone.
        SearchIndexUtils.setCurrentVersion(null);
        super.onDetachedFromWindow();
    }

    /**
     * Perform a complete clear of search state.
     * Resets the view.
     */
    public void resetSearch() {
        // Clearing the field runs the TextWatcher first: it hides the clear button, refilters the
        // glossary with an empty string when the glossary is attached, and drops back from
        // suggestions to recent searches when suggestions are attached. The adapter read below is
        // the one attached after those callbacks.
        searchEditText.setText("");
        searchEditText.setEnabled(true);
        searchEditPlate.setBackgroundResource(R.drawable.textfield_search_selected_holo_dark);
        sortIcon.setVisibility(View.GONE);
        searchSessionId = null;
        searchSource = null;
        ListAdapter lAdapter = resultsListView.getAdapter();
        if (lAdapter == keywordAdapter) {
            //  Clearing out the search text, clear state.
            adapterStates.clear();
        } else if (lAdapter == glossaryEntryAdapter) {
            // Leaving a definition or a results list clears every saved state and switches without
            // saving, so the next visit starts empty; result tasks are cancelled so they cannot
            // rebuild the results list later.
            adapterStates.clear();
            switchAdapter(recentSearchesAdapter, false);
        } else if (lAdapter == resultsAdapter) {
            adapterStates.clear();
            resultsAdapter.cancelTasks();
            switchAdapter(recentSearchesAdapter, false);
        } else if (lAdapter == glossaryAdapter) {
            //  On glossary term search mode; clear the filter and keep showing the glossary list.
            glossaryAdapter.filterGlossary("");
            searchEditText.setHint(getResources().getString(R.string.search_glossary_hint));
        }
    }

    /**
     * Bind the view to a content bundle, restoring the pending search state if it is for the same content.
     */
    public void bindToContent(ContentBundle pContent, String pBookId) {
        // Order matters: content, index, locale and flags are set before the adapters are built
        // and the pending state is restored, because the adapters and restoreState read them.
        content = pContent;
        SearchIndexUtils.setCurrentVersion(pContent.getIdentifier());
        bookId = pBookId;
        // indexNeedsUpdate and luceneEnabled together decide the search path and whether the field
        // is usable at all: luceneEnabled is true only when the bundle directory has a manifest.
        indexNeedsUpdate = ContentUtils.isEnglish(content);
        readingSessionTracker = AppServices.getInstance().getHistoryTracker(content.getIdentifier());
        luceneEnabled = ContentUtils.hasManifest(content.getDirectory());
        locale = ContentUtils.getLocale(content);
        searchIndex = pContent.getSearchIndex();
        recentSearchesAdapter = new RecentSearchesAdapter();
        // Recent searches are stored per bundle under "RecentSearchKey:" plus the content
        // identifier; the lookup yields null when none were saved.
        recentSearchesAdapter.loadRecentSearches(getContext().getSharedPreferences(
                "InBookSearchPref", Context.MODE_PRIVATE).getStringSet(
                "RecentSearchKey:"+pContent.getIdentifier(), null));
        keywordAdapter = new KeywordSuggestionAdapter();
        resultsAdapter = new SearchResultsAdapter();
        glossaryAdapter = new GlossaryAdapter();
        glossaryEntryAdapter = new GlossaryEntryAdapter();
        sortOverlay.setVisibility(View.GONE);
        BaseSearchAdapter lAdapter = null;
        // A pending state for this content picks the adapter whose simple class name was saved; an
        // unmatched name leaves lAdapter null. For other content the pending state, saved adapter
        // states and chapter ranks are cleared, so nothing from another book is restored.
        if (pendingState != null && pendingState.contentId.equals(content.getIdentifier())) {
            if (pendingState.adapterName.equals(RecentSearchesAdapter.class.getSimpleName()))
                lAdapter = recentSearchesAdapter;
            else if (pendingState.adapterName.equals(KeywordSuggestionAdapter.class.getSimpleName()))
                lAdapter = keywordAdapter;
            else if (pendingState.adapterName.equals(SearchResultsAdapter.class.getSimpleName()))
                lAdapter = resultsAdapter;
            else if (pendingState.adapterName.equals(GlossaryAdapter.class.getSimpleName()))
                lAdapter = glossaryAdapter;
            else if (pendingState.adapterName.equals(GlossaryEntryAdapter.class.getSimpleName()))
                lAdapter = glossaryEntryAdapter;
        }
        else {
            pendingState = null;
            adapterStates.clear();
            chapterIndexById.clear();
        }
        // Restoring passes pSave true so the saved states survive the switch; the fallback passes
        // false, dropping any state kept for the outgoing adapter.
        if (lAdapter != null)
            switchAdapter(lAdapter, true);
        else
            switchAdapter(recentSearchesAdapter, false);
        // With neither a manifest nor indexNeedsUpdate, the bundle's recent searches are cleared,
        // the view is reset and the download panel takes the field's place.
        if (!luceneEnabled && !indexNeedsUpdate) {
            clearRecentSearchList();
            resetSearch();
            updateIndexVisibility(true);
        } else {
            updateIndexVisibility(false);
        }
        // Registers for this bundle's auto-download events; the listener removes itself when a
        // download finishes.
        libraryManager.addAutoDownloadListener(content.getIdentifier(), downloadListener);
    }

    /**
     * Set the query text externally.
     * Causes a search to be performed on the current query text.
     * @param pQuery The set query text.
     */
    public void setQueryText(String pQuery) {
        // setText runs the TextWatcher before the search, so with recent searches showing the view
        // may first switch to suggestions and start a lookup; runSearchQuery then switches to
        // results. searchSource keeps whatever value it had.
        searchEditText.setText(pQuery);
        runSearchQuery(pQuery, false);
    }

    /**
     * Callback for when the view hierarchy is ready.
     * Looks up the UI controls and sets up their listeners.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looks up every control once and wires its listeners; the initial sort radios come from
        // the stored SearchResultSortKey, defaulting to relevance.
        layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        indexDownloadLayout = (LinearLayout)findViewById(R.id.index_download_layout);
        indexDownloadText = (TextView)indexDownloadLayout.findViewById(R.id.index_download_text_view);
        AppServices lAppServices = AppServices.getInstance();
        libraryManager = lAppServices.getLibraryManager();
        library = lAppServices.getLibrary();
        eventLogger = lAppServices.getAnalyticsTracker();
        searchEditPlate = findViewById(R.id.search_edit_plate);
        searchEditText = (EditText)findViewById(R.id.search_edit_text);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView pEditMode, int pActionId, KeyEvent pEvent) {
                // The keyboard's search action records the source, cancels any suggestion lookup
                // still running so it cannot deliver after the search, and searches the field
                // text; other actions return false so their default handling applies.
                if (pActionId == EditorInfo.IME_ACTION_SEARCH) {
                    setSearchSource(InBookSearchView.this, "keyboard");
                    getKeywordAdapter(InBookSearchView.this).cancelSearchTask();
                    runSearch(InBookSearchView.this, getSearchEditText(InBookSearchView.this).getText().toString(), false);
                    return true;
                }
                return false;
            }
        });
        // Posted by the focus and click handlers below rather than run directly; hideSoftKeyboard
        // removes it if it is still queued.
        showKeyboardRunnable = new Runnable() {
            @Override
            public void run() {
                InputMethodManager lManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (lManager != null)
                    lManager.showSoftInput(getSearchEditText(InBookSearchView.this), 0);
            }
        };
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pView, boolean pHasFocus) {
                // Gaining focus queues the keyboard; losing it hides the keyboard and cancels a
                // queued show.
                if (pHasFocus)
                    post(getShowKeyboardRunnable(InBookSearchView.this));
                else
                    hideKeyboard(InBookSearchView.this);
            }
        });
        searchEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                post(getShowKeyboardRunnable(InBookSearchView.this));
            }
        });
        searchClearButton = findViewById(R.id.search_clear_button);
        searchClearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                // Clears the search and then queues the keyboard so typing can start again at
                // once.
                resetSearch();
                post(getShowKeyboardRunnable(InBookSearchView.this));
            }
        });
        sortIcon = findViewById(R.id.search_sort_icon);
        sortIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                getSortOverlay(InBookSearchView.this).setVisibility(View.VISIBLE);
            }
        });
        sortOverlay = findViewById(R.id.search_sort_view);
        // Any touch on the open sort menu closes it. Returning true for a touch inside the sort
        // icon's screen bounds keeps that touch from reaching the icon, so tapping the icon closes
        // the menu instead of reopening it; touches elsewhere are not consumed and can reach the
        // views below.
        sortOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                getSortOverlay(InBookSearchView.this).setVisibility(View.GONE);
                float lX = pEvent.getRawX();
                float lY = pEvent.getRawY();
                int[] lLocation = new int[2];
                getSortIcon(InBookSearchView.this).getLocationOnScreen(lLocation);
                if (lX < lLocation[0] || lX >= lLocation[0]+getSortIcon(InBookSearchView.this).getWidth()
                        || lY < lLocation[1] || lY >= lLocation[1]+getSortIcon(InBookSearchView.this).getHeight())
                    return false;
                return true;
            }
        });
        sortByRelevanceButton = findViewById(R.id.search_sort_by_relevance_button);
        sortByRelevanceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                // With the Lucene index the chosen order is applied by rerunning the query through
                // the searcher; without it the results already held are re-sorted locally. The
                // menu closes either way.
                if (isLuceneEnabled(InBookSearchView.this)) {
                    getResultsAdapter(InBookSearchView.this).startSearch("relevance", false);
                } else {
                    setSortOrder(InBookSearchView.this, "relevance");
                }
                getSortOverlay(InBookSearchView.this).setVisibility(View.GONE);
            }
        });
        sortByRelevanceRadio = (RadioButton)findViewById(R.id.search_sort_by_relevance_radio);
        sortByContentOrderButton = findViewById(R.id.search_sort_by_content_order_button);
        sortByContentOrderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (isLuceneEnabled(InBookSearchView.this)) {
                    getResultsAdapter(InBookSearchView.this).startSearch("contentOrder", false);
                } else {
                    setSortOrder(InBookSearchView.this, "contentOrder");
                }
                getSortOverlay(InBookSearchView.this).setVisibility(View.GONE);
            }
        });
        sortByContentOrderRadio = (RadioButton)findViewById(R.id.search_sort_by_content_order_radio);
        sortByTypeButton = findViewById(R.id.search_sort_by_type_button);
        sortByTypeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                if (isLuceneEnabled(InBookSearchView.this)) {
                    getResultsAdapter(InBookSearchView.this).startSearch("type", false);
                } else {
                    setSortOrder(InBookSearchView.this, "type");
                }
                getSortOverlay(InBookSearchView.this).setVisibility(View.GONE);
            }
        });
        sortByTypeRadio = (RadioButton)findViewById(R.id.search_sort_by_type_radio);
        SharedPreferences lPrefs = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
        String lSortOrder = lPrefs.getString("SearchResultSortKey", "relevance");
        updateSortRadios(lSortOrder);
        resultsListView = (ListView)findViewById(R.id.search_list_view);
        listTopShadow = findViewById(R.id.search_list_top_shadow);
        // Dividers are turned off, so rows rely on their own layouts for separation.
        resultsListView.setDivider(null);
        resultsListView.setOnItemClickListener(InBookSearchView.this);
        resultsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the top shadow once the list has moved: either a later row is first, or
                // the first row's top sits more than 10 pixels above the list top. Example: a top
                // of -4 keeps the shadow hidden, -12 shows it. Visibility changes only when it
                // differs.
                boolean lNonTopItemVisible = firstVisibleItem > 0;
                boolean lFirstItemHasBeenScrolledDown = false;
                if (!lNonTopItemVisible) {
                    View lFirstItem = view.getChildAt(0);
                    if (lFirstItem != null) lFirstItemHasBeenScrolledDown = lFirstItem.getTop() < -10;
                }
                if (lNonTopItemVisible || lFirstItemHasBeenScrolledDown) {
                    if (getListTopShadow(InBookSearchView.this).getVisibility() == View.GONE) {
                        getListTopShadow(InBookSearchView.this).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (getListTopShadow(InBookSearchView.this).getVisibility() == View.VISIBLE) {
                        getListTopShadow(InBookSearchView.this).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Eat touch events outside this view (send them to onDismiss).
     * @param pEvent The event to consume or pass through.
     * @return True to eat the event, false to pass on to sub-views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        // Reached for touches no child consumed. A down event left of the left padding, right of
        // the right padding, above the view or within the bottom padding dismisses; top padding
        // counts as inside because the top test is against 0. Example: width 600 with right
        // padding 40 dismisses for x of 560 or more.
        int lX = (int)pEvent.getX();
        int lY = (int)pEvent.getY();
        if (pEvent.getAction() == MotionEvent.ACTION_DOWN && (lX < getPaddingLeft() ||
                lX >= getWidth()-getPaddingRight() || lY < 0 ||
                lY >= getHeight()-getPaddingBottom())) {
            notifyDismiss();
            return true;
        } else if (pEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            notifyDismiss();
            return true;
        }
        return super.onTouchEvent(pEvent);
    }

    /**
     * Override requestFocus to send it to inner search text input control.
     * @param pDirection The focus change direction.
     * @param pSourceRect The previously focused rect, if any.
     * @return True if focus assigned to searchEditText control
     */
    @Override
    public boolean requestFocus(int pDirection, Rect pSourceRect) {
        // Sends focus requests for the panel to the search field, so focusing the view focuses the
        // field.
        return searchEditText.requestFocus(pDirection, pSourceRect);
    }

    /**
     * Not used.
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Update display when text is about to be entered into an empty field.
     * @param pString The input text.
     * @param pAfter The number of characters being added.
     */
    @Override
    public void beforeTextChanged(CharSequence pString, int pStart, int pCount, int pAfter) {
        // Fires only when the field is empty and characters are about to be inserted, as with the
        // first typed character or a setText on an empty field. The clear button appears, and
        // recent searches give way to suggestions with their state saved for a later return.
        if (pString.length() == 0 && pAfter > 0) {
            searchClearButton.setVisibility(View.VISIBLE);
            if (resultsListView.getAdapter() == recentSearchesAdapter) switchAdapter(keywordAdapter, true);
        }
    }

    /**
     * Update display for changes.
     * @param pString The input text.
     */
    @Override
    public void onTextChanged(CharSequence pString, int pStart, int pBefore, int pCount) {
        // With the glossary attached, every change, including becoming empty, refilters it.
        // Otherwise non-empty text refreshes suggestions only while suggestions are attached, so
        // text set while results or a definition are showing starts no lookup. Empty text hides
        // the clear button and drops suggestions back to recent searches without keeping their
        // state.
        ListAdapter lAdapter = resultsListView.getAdapter();
        if (lAdapter == glossaryAdapter)
            //  Searching the glossary list; refresh terms list.
            glossaryAdapter.filterGlossary(pString.toString());
        else if (pString.length() > 0) {
            if (resultsListView.getAdapter() == keywordAdapter)
                //  Searching content; refresh suggestions list.
                keywordAdapter.updateKeywords(pString.toString());
        } else {
            searchClearButton.setVisibility(View.GONE);
            if (resultsListView.getAdapter() == keywordAdapter) switchAdapter(recentSearchesAdapter, false);
        }
    }

    //  List item clicked event.
    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        // getItemAtPosition goes through the adapter's getItem, so string rows arrive as the
        // control strings from resolveItem and non-actionable rows as null, which end here.
        Object lObject = pParent.getItemAtPosition(pPosition);
        if (lObject == null) return;
        else if (lObject instanceof SearchResultItem) {
            //  Option 1: Clicked on result; navigate to it and log the selection.
            SearchResultItem lItem = (SearchResultItem)lObject;
            SearchResult lResult = lItem.result;
            if (navigateListener != null) {
                // Results without highlight or excluded term lists open without a pattern;
                // otherwise the highlight pattern's text and whether the list had no query-wide
                // pattern are passed along.
                if (lResult.highlightTerms == null || lResult.excludedTerms == null)
                    navigateListener.navigateToResult(content.getIdentifier(), lResult.chapterId, lResult.bpId, null, false);
                else
                    navigateListener.navigateToResult(content.getIdentifier(), lResult.chapterId, lResult.bpId,
                        resultsAdapter.patternFor(lResult).pattern(), resultsAdapter.isUnsorted());
            }
            // The selection event records the stored sort key, the item's rank in the sorted
            // results set by buildList, the result count and whether the piece's s9ml file exists
            // on disk.
            String lSortSetting = getContext().getSharedPreferences(
                    "InBookSearchPref", Context.MODE_PRIVATE).getString(
                    "SearchResultSortKey", "relevance");

            Event.Context lContext = new Event.Context();
            lContext.titleReadingSessionId = readingSessionTracker.getTitleReadingSessionId();

            String lContentId = content.getIdentifier();
            Title lTitle = library.getTitleSummary(lContentId);
            String lCommit = library.getCommit(lContentId);
            EventInfo.ContentSearchSelected lEvent = new EventInfo.ContentSearchSelected(query, searchSessionId, "inbook",
                    lItem.position, resultCount, lContentId, lResult.bpId, hasContentFile(lResult.chapterId, lResult.bpId),
                    searchSource, lSortSetting, lTitle.latestRevision, lTitle.shortName, lTitle.trackName, lCommit);
            eventLogger.logEvent(lEvent, lContext);
        }
        else if (lObject instanceof GlossaryItem) {
            //  Option 2: Clicked on glossary term;
            //  show definition page, repurposing the list view to show the definition text (HTML) and updating the term box.
            //  Make the search string field immutable.
            GlossaryItem lTerm = (GlossaryItem)lObject;
            // The entry is loaded before the switch so the definition rows exist when the adapter
            // is attached; the field text is set afterwards so it shows this term even if
            // switchAdapter restored an older query, and with the definition attached the
            // TextWatcher starts no lookup.
            glossaryEntryAdapter.showEntry(lTerm);
            switchAdapter(glossaryEntryAdapter, true);
            searchEditText.setText(lTerm.getTerm());
            searchEditPlate.setBackgroundResource(R.drawable.textfield_search_default_holo_dark);

            GlossaryTerm lGlossaryTerm = lTerm.term;
            String lViewMode = getContext().getString(R.string.glossary_entry_viewed_mode_dalnotix_glossary);
            DalnotixApplication.getEventLogger(getContext())
                    .logEvent(new EventInfo.GlossaryEntryViewed(lGlossaryTerm.term, lGlossaryTerm.termKey, lViewMode));
        }
        else if (lObject instanceof PageRef) {
            //  Option 3:  Clicked the jump to page header item in keyword list.
            if (navigateListener != null) {
                PageRef lPageRef = (PageRef)lObject;
                // A page jump has no chapter id and passes the view's query field as the highlight
                // text.
                navigateListener.navigateToResult(content.getIdentifier(), null, lPageRef.bpId, query, false);
            }
        }
        else {
            //  Option 4: Clicked a special search mode item.
            String lControl = lObject.toString();
            // Prefix lengths are fixed: 'search:' 7, 'keywordSearch:' 14, 'recentSearch:' 13,
            // 'moreSearch:' 11, 'google:' 7, 'wiki:' 5, so each substring yields the query; for
            // example 'recentSearch:mitosis' gives 'mitosis'. Each search branch records its
            // source before searching.
            if (lControl.startsWith("search:")) {
                setSearchSource(this, "keyboard");
                runSearchQuery(lControl.substring(7), false);
            } else if (lControl.startsWith("keywordSearch:")) {
                setSearchSource(this, "suggestion");
                runSearchQuery(lControl.substring(14), false);
            } else if (lControl.startsWith("recentSearch:")) {
                setSearchSource(this, "recent");
                runSearchQuery(lControl.substring(13), false);
            } else if (lControl.startsWith("viewGlossary:")) {
                //  Show the glossary, filtered by the current text.
                getResultsAdapter(this).cancelTasks();
                // The glossary opens filtered by the field text; switching with save keeps the
                // outgoing recent-search or suggestion state so 'doSearch:' can return to it.
                String lTerm = searchEditText.getText().toString();
                glossaryAdapter.filterGlossary(lTerm);
                switchAdapter(glossaryAdapter, true);
            } else if (lControl.startsWith("doSearch:")) {
                //  Leaving glossary term search for content search.
                glossaryAdapter.cancelLoad();
                // The glossary load is cancelled before returning to recent searches; its
                // onCancelled handler still keeps the terms if loading had already finished.
                switchAdapter(recentSearchesAdapter, true);
            }
            else if (lControl.startsWith("moreSearch:")) {
                // Asks for the next page with pAppend true, so the existing results are kept and
                // the new page is added after them.
                runSearchQuery(lControl.substring(11), true);
            }
            else if (lControl.startsWith("google:")) {
                // The web search rows hand an address built from the resolved query to the
                // listener; nothing happens without a listener.
                if (navigateListener != null)
                    navigateListener.openUrl("http://www.google.com/m/search?q=" + lControl.substring(7));
            } else if (lControl.startsWith("wiki:")) {
                if (navigateListener != null)
                    navigateListener.openUrl("http://en.m.wikipedia.org/wiki?search=" + lControl.substring(5));
            }
        }
    }

    /**
     * Ignores null or empty queries. Each accepted query, a 'more results' append included, gets a
     * new session id and moves to the top of the recent searches, persisted as 'index:query'
     * strings because a string set keeps no order. The Lucene path starts a background search with
     * the stored sort key; otherwise the SearchIndex terms search runs.
     */
    private void runSearchQuery(String pQuery, boolean pAppend) {
        if (pQuery != null && pQuery.length() != 0) {
            query = pQuery;
            searchSessionId = EventIdGenerator.generate();
            Set<String> lSetOfSearches = recentSearchesAdapter.addRecentSearch(query);
            SharedPreferences lPrefs = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor lEditor = lPrefs.edit();
            lEditor.putStringSet("RecentSearchKey:"+content.getIdentifier(), lSetOfSearches);
            lEditor.apply();
            if (luceneEnabled) {
                SharedPreferences lPreferences = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
                String lSortKey = lPreferences.getString("SearchResultSortKey", "relevance");
                resultsAdapter.startSearch(lSortKey, pAppend);
            } else {
                resultsAdapter.searchWithText(query);
            }
            switchAdapter(resultsAdapter, true);
            // The text is set after the switch so the TextWatcher sees the results adapter and
            // starts no suggestion lookup.
            searchEditText.setText(query);
            sortIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Search activities' interface for navigation.
     */
    public interface SearchNavigateListener {
        /**
         * Receives the bundle id, the chapter id (null for a page jump), the piece id, the
         * highlight text (a regular expression for results, the query for page jumps, or null) and
         * whether the results lacked a query-wide pattern.
         */
        public void navigateToResult(String pContentId, String pChapterId, String pBookPieceId, String pHighlightTerms, boolean pUnsortedResults);
        public void onDismiss();
        public void openUrl(String pUrl);
    }

    public void setOnSearchNavigateListener(SearchNavigateListener pInListener) {
        navigateListener = pInListener;
    }

    /**
     * Executor for the keyword and Lucene result tasks, which must be set before any Lucene
     * search; glossary loading and SearchTermsTask use AsyncTask's default executor instead.
     */
    public void setLuceneExecutor(ExecutorService pExecutor) {
        searchExecutor = pExecutor;
    }

    /**
     * Looks for a file named after the piece inside the piece's own folder of the chapter folder.
     * Example: chapter folder ch3 and piece fig12 check ch3/fig12/fig12.s9ml.
     */
    private boolean hasContentFile(String pChapterId, String pBookPieceId) {
        File lDir = content.fileIn(pChapterId);
        File lItemDir = new File(lDir, pBookPieceId);
        String lItemFile = lItemDir.getName();
        return new File(lItemDir, lItemFile + ".s9ml").exists();
    }

    /**
     * Base adapter for the in-book search list.
     */
    private abstract class BaseSearchAdapter extends BaseAdapter {
        /**
         * Rows are either objects (results, glossary items, page refs) or strings whose prefix
         * names the row kind and whose suffix carries data, such as 'title:Suggestions' or
         * 'bottomPadding:48'.
         */
        protected List items = new ArrayList();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pIndex) {
            Object lItem = items.get(pIndex);
            // String rows are translated to click control strings, so onItemClick never sees the
            // raw row text; object rows pass through as they are.
            return lItem instanceof String ? resolveItem((String)lItem) : lItem;
        }

        protected Object resolveItem(String pItem) {
            // 'searchFor:cell' becomes 'search:cell'; any other string row is not clickable here
            // and resolves to null.
            return pItem.startsWith("searchFor:") ? "search:"+pItem.substring(10) : null;
        }

        @Override
        public long getItemId(int pIndex) {
            return pIndex;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the list consult isEnabled row by row, so title and padding
            // rows are not clickable.
            return false;
        }

        /**
         * By default an adapter saves nothing and ignores restores, so switching back to it shows
         * whatever its rows already hold.
         */
        void restoreState(Object[] pState) {
        }

        Object[] saveState() {
            return null;
        }

        /**
         * Binds the string rows several adapters share; any other prefix returns the recycled view
         * unchanged.
         */
        protected View bindCommonItem(String pItem, View pView, ViewGroup pParent) {
            if (pItem.startsWith("bottomPadding:")) {
                if (pView == null) pView = new View(getContext());
                // The padding row is an empty view whose minimum height in pixels is the suffix,
                // e.g. 'bottomPadding:48' gives 48.
                pView.setMinimumHeight(Integer.parseInt(pItem.substring(14)));
            } else if (pItem.startsWith("searchFor:")) {
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                lIcon.setImageResource(R.drawable.ic_action_search_dark);
                String lPrefix = getResources().getString(R.string.search_for);
                String lTerm = pItem.substring(10);
                // Only the term after the localized 'search for' prefix is highlighted, starting
                // at the prefix length.
                setMatchedText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), lPrefix+lTerm, R.style.InBookSearchText_Action, lPrefix.length(), lTerm.length(), R.style.InBookSearchText_Match);
            } else if (pItem.startsWith("title:")) {
                // Title text is parsed as HTML, so tags in the suffix render as formatting.
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_title, pParent, false);
                ((TextView)pView.findViewById(R.id.search_title_text)).setText(Html.fromHtml(pItem.substring(6)));
            }
            return pView;
        }
    }

    /**
     * Adapter for the glossary entry point and recent searches shown before a query is typed.
     */
    private class RecentSearchesAdapter extends BaseSearchAdapter {
        private static final int typeDefault = 0;
        private static final int typeAction  = 1;
        private static final int typeTitle   = 2;
        private static final int typeOther   = 3;

        /**
         * Null until the first refresh, which asks the search index once per adapter instance
         * whether the bundle has a glossary.
         */
        private Boolean hasGlossary = null;
        private List recentSearches = new ArrayList();

        private void refreshList() {
            if (hasGlossary == null)
                hasGlossary = getSearchIndex(InBookSearchView.this).hasGlossary();
            buildList();
        }

        /**
         * Rebuilds every row from scratch. Example: with a glossary and recent searches [atom,
         * cell], the rows are viewGlossary:, recentSearches:, recentSearch:atom, recentSearch:cell
         * and a bottom padding row.
         */
        private void buildList() {
            items.clear();
            if (hasGlossary)
                items.add("viewGlossary:");
            if (recentSearches.size() > 0) {
                items.add("recentSearches:");
                for (Object lSearch : recentSearches)
                    items.add("recentSearch:"+lSearch);
            }
            items.add("bottomPadding:"+getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding));
            notifyDataSetChanged();
        }

        @Override
        protected Object resolveItem(String pItem) {
            // Only the glossary entry and recent-search rows produce control strings; the header
            // and padding resolve to null and are ignored on click.
            if (pItem.startsWith("viewGlossary:"))
                return "viewGlossary:";
            if (pItem.startsWith("recentSearch:"))
                return "recentSearch:"+pItem.substring(13);
            return null;
        }

        void loadRecentSearches(Set pSearches) {
            // Pre-fills the list with empty strings so each stored entry can be placed at its
            // saved index whatever the set's iteration order. Example: {'1:cell', '0:atom'} gives
            // [atom, cell]. Only the first colon separates, so queries containing colons survive.
            // A null set empties the list.
            if (pSearches != null) {
                recentSearches = new ArrayList(pSearches.size());
                for (int i = 0; i < pSearches.size(); i++)
                    recentSearches.add("");
                //  Entries are stored as "position:query".
                for (Object lEntry : pSearches) {
                    String lValue = (String)lEntry;
                    int lSeparator = lValue.indexOf(':');
                    recentSearches.set(Integer.parseInt(lValue.substring(0, lSeparator)), lValue.substring(lSeparator+1));
                }
            } else
                recentSearches = new ArrayList();
            refreshList();
        }

        @Override
        public int getItemViewType(int pIndex) {
            // The glossary entry and recent-search rows share typeAction because both use
            // search_list_item; the header is typeTitle and padding typeDefault, three types in
            // all.
            String lValue = items.get(pIndex).toString();
            if (lValue.startsWith("viewGlossary:"))
                return typeAction;
            else if (lValue.startsWith("recentSearches:"))
                return typeTitle;
            else if (lValue.startsWith("recentSearch:"))
                return typeAction;
            return typeDefault;
        }

        @Override
        public View getView(int pIndex, View pView, ViewGroup pParent) {
            String lValue = items.get(pIndex).toString();
            if (lValue.startsWith("viewGlossary:")) {
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                lIcon.setImageResource(R.drawable.ic_glossary);
                setPlainText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), getContext().getResources().getString(R.string.search_view_glossary), R.style.InBookSearchText);
            } else if (lValue.startsWith("recentSearches:")) {
                // The header is inflated once with its clear-all click listener; recycled header
                // views keep that listener.
                if (pView == null) {
                    pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_recent_search_title, pParent, false);
                    pView.findViewById(R.id.search_recent_search_clear).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View pClicked) {
                            clearRecentSearches(InBookSearchView.this);
                        }
                    });
                }
            } else if (lValue.startsWith("recentSearch:")) {
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                lIcon.setImageResource(R.drawable.ic_action_search_dark);
                setPlainText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), lValue.substring(13), R.style.InBookSearchText);
            } else
                pView = bindCommonItem(lValue, pView, pParent);
            return pView;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * Move a query to the top of the recent searches.
         * @param pQuery The query.
         * @return The recent searches as "position:query" entries for storage.
         */
        Set addRecentSearch(String pQuery) {
            // Removing before inserting removes an earlier copy, so each query appears once at the
            // front. Example: [cell, atom] plus 'atom' gives [atom, cell], returned as {'0:atom',
            // '1:cell'}. The list is not trimmed here.
            recentSearches.remove(pQuery);
            recentSearches.add(0, pQuery);
            refreshList();
            Set lSearches = new HashSet();
            for (int i = 0; i < recentSearches.size(); i++)
                lSearches.add(i+":"+recentSearches.get(i));
            return lSearches;
        }

        @Override
        public boolean isEnabled(int pIndex) {
            String lValue = items.get(pIndex).toString();
            // Only the glossary entry and the recent-search rows react to taps; the header's clear
            // action is handled by its own button.
            return lValue.startsWith("viewGlossary:") || lValue.startsWith("recentSearch:");
        }
    }

    /**
     * Adapter for keyword suggestions while a query is typed.
     */
    private class KeywordSuggestionAdapter extends BaseSearchAdapter {
        private static final int typeDefault = 0;

        private static final int typeSearchFor = 1;
        private static final int typeKeyword   = 2;
        private static final int typeTitle     = 3;

        private static final int typeResult    = 4;

        /**
         * The lookup in flight, kept so a newer keystroke or the keyboard search action can cancel
         * it.
         */
        private KeywordSearchTask keywordSearchTask;
        /**
         * The text the current suggestions were built for; inside this adapter it shadows the
         * view's query field, and saveState returns it.
         */
        private String query = "";
        private PageRef pageRef;

        public void cancelSearchTask() {
            // cancel(false) lets a running lookup finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so its suggestions are never shown.
            if (keywordSearchTask != null) {
                keywordSearchTask.cancel(false);
            }
        }

        void updateKeywords(String pQuery) {
            // Blank text empties the list entirely, with no 'search for' row. The Lucene path
            // replaces any running lookup with a new task; without it the SearchIndex suggestions
            // are computed at once on the calling thread.
            if (SearchQueries.isBlank(pQuery)) {
                items.clear();
                pageRef = null;
                query = "";
                notifyDataSetChanged();
            } else if (luceneEnabled) {
                cancelSearchTask();
                keywordSearchTask = new KeywordSearchTask();
                keywordSearchTask.executeOnExecutor(getExecutor(InBookSearchView.this), pQuery);
            } else {
                showKeywords(pQuery, getSearchIndex(InBookSearchView.this).suggest(pQuery));
            }
        }

        /**
         * Row order is: page jump when the query is a page number, the 'search for' row, a
         * suggestions title with one row per keyword when there are any, then padding.
         */
        void showKeywords(String pQuery, List pKeywords) {
            items.clear();
            pageRef = null;
            query = pQuery;
            try {
                // Integer.parseInt accepts only plain integers such as '42'; any other text throws
                // and leaves pageRef null, and findPage may also return null.
                pageRef = getSearchIndex(InBookSearchView.this).findPage(Integer.parseInt(query));
            } catch (NumberFormatException lNFE) {
                //  Not a page number; keep going with keyword suggestions.
            }
            if (pageRef != null) items.add(pageRef);
            items.add("searchFor:"+query);
            if (!pKeywords.isEmpty()) {
                items.add("title:"+getResources().getString(R.string.search_suggestions));
                for (Object lItem : pKeywords)
                    items.add("keyword:"+lItem.toString());
            }
            items.add("bottomPadding:"+getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding_thin));
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int pIndex) {
            // Page-jump rows are reported as typeSearchFor because they use the same
            // search_list_item layout as the 'search for' row, so recycled views fit.
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("searchFor:"))
                    return typeSearchFor;
                else if (lValue.startsWith("keyword:"))
                    return typeKeyword;
                else if (lValue.startsWith("title:"))
                    return typeTitle;
                return typeDefault;
            }
            return typeSearchFor;
        }

        @Override
        public View getView(int pIndex, View pView, ViewGroup pParent) {
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("keyword:")) {
                    if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_keyword_item, pParent, false);
                    // Without Lucene the first query.length() characters are highlighted, treating
                    // each suggestion as a completion of the typed text; Lucene suggestions carry
                    // their own strong tags and are rendered as HTML.
                    if (!isLuceneEnabled(InBookSearchView.this)) {
                        setMatchedText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_keyword_text), lValue.substring(8), R.style.InBookSearchText_Completion, 0, query.length(), R.style.InBookSearchText_Match);
                    } else
                        ((TextView)pView.findViewById(R.id.search_keyword_text)).setText(Html.fromHtml(lValue.substring(8)));
                } else
                    pView = bindCommonItem(lValue, pView, pParent);
            } else if (lItem instanceof PageRef) {
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                lIcon.setImageResource(R.drawable.ic_jump_arrow);
                String lLabel = getResources().getString(R.string.search_jump_to);
                // The localized page label plus the typed number is highlighted after the 'jump
                // to' label.
                String lPage = getResources().getString(R.string.search_page)+query;
                setMatchedText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), lLabel+lPage, R.style.InBookSearchText_Action, lLabel.length(), lPage.length(), R.style.InBookSearchText_Match);
            }
            return pView;
        }

        @Override
        public boolean isEnabled(int pIndex) {
            // Non-string rows, the page jump, are always clickable; among strings only the 'search
            // for' and keyword rows are.
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("searchFor:") || lValue.startsWith("keyword:"))
                    return true;
                return false;
            } else
                return true;
        }

        @Override
        protected Object resolveItem(String pResult) {
            // Strips HTML before cutting the prefix. Example: 'keyword:<strong>cel</strong>l'
            // renders to 'keyword:cell', giving 'keywordSearch:cell'.
            if (pResult.startsWith("keyword:"))
                return "keywordSearch:"+Html.fromHtml(pResult).toString().substring(8);
            return super.resolveItem(pResult);
        }

        @Override
        void restoreState(Object[] pState) {
            // Restoring reruns the lookup for the saved text rather than reusing the old rows.
            if (pState != null && pState.length > 0)
                updateKeywords(pState[0].toString());
        }

        @Override
        Object[] saveState() {
            return new Object[] { query };
        }

        /**
         * Provide an asynchronous search for completions to match the given query.
         */
        private class KeywordSearchTask extends AsyncTask<String, Void, List> {

            /**
             * The term this task searched for, so deliverResults labels the rows with the text
             * that produced them even if the field has since changed.
             */
            private String query;

            @Override
            protected List doInBackground(String... pTerms) {
                return searchKeywords(pTerms);
            }

            @Override
            protected void onPostExecute(List pResults) {
                deliverResults(pResults);
            }

            /**
             * Checks for cancellation between steps to stop early. On an IOException the error is
             * logged and the list, still empty, is returned, so only the 'search for' row is
             * shown.
             */
            protected List searchKeywords(String... pTerms) {
                List<String> lResults = new ArrayList<String>();
                query = pTerms[0];
                if (isCancelled()) return null;
                try {
                    // Suggestions come from the book's Lucene index directory in the book's
                    // locale.
                    lResults = KeywordSuggestions.findSuggestions(getLocale(InBookSearchView.this), getIndexDirForBook(InBookSearchView.this), 10, pTerms[0], true);
                    if (isCancelled()) return null;
                    //  Replace <em> blobs with <strong> blobs.
                    for (int i = 0; i < lResults.size(); i++) {
                        if (isCancelled()) return null;
                        // Highlights from the suggester are rewritten from em to strong tags.
                        lResults.set(i, lResults.get(i).replaceAll("<em>", "<strong>").replaceAll("</em>", "</strong>"));
                    }
                } catch (IOException lIOE) {
                    Log.w(getLogTag(), null, lIOE);
                }
                return lResults;
            }

            protected void deliverResults(List pResults) {
                //  Got suggestions; update keywords display.
                showKeywords(query, pResults);
            }
        }
    }

    /**
     * Adapter for the search results list.
     */
    private class SearchResultsAdapter extends BaseSearchAdapter {

        /**
         * View types: action rows (web searches, more results, the definition row), result rows
         * and titles; four types in all.
         */
        private static final int typeDefault    = 0;
        private static final int typeAction     = 1;
        private static final int typeResult     = 2;
        private static final int typeTitle      = 3;
        private static final int typeDefinition = 4;

        /**
         * Sort key sentinel telling buildList to turn the last row into a 'fetching more' title
         * instead of rebuilding.
         */
        private static final String appendingMode = "appending";

        /**
         * SearchResultItems in their current sort order; items is rebuilt from this list plus
         * titles and action rows.
         */
        private List results = new ArrayList();
        private GlossaryItem definition = null;
        /**
         * The query the action rows act on; set by parseQuery and by each Lucene runQuery.
         */
        private String lastQuery = null;
        private List terms;
        /**
         * Built from the query terms by parseQuery on the SearchIndex path; used for snippet
         * highlighting and passed on when a result is opened.
         */
        private Pattern highlightPattern;
        private SearchTermsTask termsTask;
        private ResultSearchTask searchTask;
        private ResultSearchTask appendTask;

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int pIndex) {
            // The definition row uses typeAction so it shares search_list_item with the web-search
            // and more-results rows.
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("wiki:") || lValue.startsWith("google:") || lValue.startsWith("moreSearch:"))
                    return typeAction;
                else if (lValue.startsWith("title:"))
                    return typeTitle;
                return typeDefault;
            } else if (lItem instanceof GlossaryItem) return typeAction;
            else if (lItem instanceof SearchResultItem) return typeResult;
            return typeDefault;
        }

        @Override
        public View getView(int pIndex, View pView, ViewGroup pParent) {
            Object lObject = items.get(pIndex);
            if (lObject instanceof String) {
                String lItem = (String)lObject;
                String lLabel = null;
                // Web search and more-results rows share one layout and differ only in their
                // localized label.
                if (lItem.startsWith("wiki:")) lLabel = getResources().getString(R.string.search_wikipedia);
                else if (lItem.startsWith("google:")) lLabel = getResources().getString(R.string.search_google);
                else if (lItem.startsWith("moreSearch:")) lLabel = getResources().getString(R.string.search_more_results);
                if (lLabel != null) {
                    if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                    ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                    lIcon.setImageResource(R.drawable.ic_action_search_dark);
                    setPlainText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), lLabel, R.style.InBookSearchText);
                } else
                    pView = bindCommonItem(lItem, pView, pParent);
            } else if (lObject instanceof GlossaryItem) {
                GlossaryItem lTerm = (GlossaryItem)lObject;
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                lIcon.setImageResource(R.drawable.ic_glossary);
                String lDefine = getResources().getString(R.string.search_define);
                // The definition row highlights the glossary term after the localized 'define'
                // prefix.
                setMatchedText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), lDefine+lTerm.term.term, R.style.InBookSearchText_Action, lDefine.length(), lTerm.term.term.length(), R.style.InBookSearchText_Match);
            } else if (lObject instanceof SearchResultItem) {
                SearchResultItem lItem = (SearchResultItem)lObject;
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_result_item, pParent, false);
                ((TextView)pView.findViewById(R.id.search_result_chapter_title)).setText(Html.fromHtml(lItem.getTitle()));
                // The exhibit type icon is drawn at the start of the subtitle.
                TextView lTitleView = (TextView)pView.findViewById(R.id.search_result_title);
                lTitleView.setText(Html.fromHtml(lItem.getSubtitle(getResources())));
                lTitleView.setCompoundDrawablesRelativeWithIntrinsicBounds(getExhibitIcon(lItem.result.bpType), 0, 0, 0);
                ((TextView)pView.findViewById(R.id.search_result_text)).setText(
                        lItem.getSnippet(getContext(), getSearchIndex(InBookSearchView.this), highlightPattern, R.style.InBookSearchText_Result_Text, R.style.InBookSearchText_Result_Match));
                ImageView lThumbnailView = (ImageView)pView.findViewById(R.id.search_result_thumbnail);
                // The thumbnail is decoded on first display and cached in the item.
                Bitmap lBitmap = lItem.getThumbnail(getContent(InBookSearchView.this));
                if (lBitmap != null) {
                    lThumbnailView.setVisibility(View.VISIBLE);
                    lThumbnailView.setImageBitmap(lBitmap);
                } else
                    lThumbnailView.setVisibility(View.GONE);
            }
            return pView;
        }

        @Override
        public boolean isEnabled(int pIndex) {
            Object lObject = items.get(pIndex);
            if (lObject instanceof String) {
                String lItem = (String)lObject;
                if (lItem.startsWith("wiki:")) return true;
                else if (lItem.startsWith("google:")) return true;
                else if (lItem.startsWith("moreSearch:")) return true;
                return false;
            } else if (lObject instanceof GlossaryItem) return true;
            else if (lObject instanceof SearchResultItem) return true;
            return false;
        }

        @Override
        protected Object resolveItem(String pResult) {
            // The action rows carry no text; the query is attached on click from lastQuery, so
            // they act on the query this adapter last ran.
            if (pResult.startsWith("wiki:"))
                return "wiki:"+lastQuery;
            else if (pResult.startsWith("google:"))
                return "google:"+lastQuery;
            else if (pResult.startsWith("moreSearch:"))
                return "moreSearch:"+lastQuery;
            return null;
        }

        @Override
        void restoreState(Object[] pState) {
            // Indices 0–5 must match the order in saveState below.
            if (pState != null && pState.length > 0) {
                definition = (GlossaryItem)pState[0];
                lastQuery = (String)pState[1];
                terms = (List)pState[2];
                highlightPattern = (Pattern)pState[3];
                results = (List)pState[4];
                items = (List)pState[5];
                notifyDataSetChanged();
            }
        }

        @Override
        Object[] saveState() {
            return new Object[] { definition, lastQuery, terms, highlightPattern, results, items };
        }

        public void cancelTasks() {
            // Cancels without interrupting; cancelled tasks skip onPostExecute, so none of them
            // touches the list afterwards.
            if (termsTask != null && !termsTask.isCancelled())
                termsTask.cancel(false);
            if (searchTask != null && !searchTask.isCancelled())
                searchTask.cancel(false);
            if (appendTask != null && !appendTask.isCancelled())
                appendTask.cancel(false);
        }

        void buildList(String pSortOrder, boolean pResultsReady, boolean pResort, boolean pMoreSearch) {
            // Appending replaces only the last row, the 'more results' row added by the previous
            // build, with a 'fetching more' title, leaving everything else in place.
            if (appendingMode.equals(pSortOrder)) {
                int lIndex = items.size()-1;
                items.set(lIndex, "title:" + getResources().getString(R.string.search_fetching_more_results));
                notifyDataSetChanged();
                return;
            }
            items.clear();
            // The definition row, when the query matched a glossary term, always comes first.
            if (definition != null) items.add(definition);
            // Relevance gets one title over all results; content order adds a title whenever the
            // chapter changes; any other non-null key groups by exhibit type. pResort false keeps
            // the list's current order, used when the Lucene searcher already sorted it.
            if (pResultsReady && results.size() > 0) {
                if ("relevance".equals(pSortOrder)) {
                    items.add("title:"+getResources().getString(R.string.search_results));
                    if (pResort) Collections.sort(results, new RelevanceComparator());
                    items.addAll(results);
                } else if ("contentOrder".equals(pSortOrder)) {
                    loadChapterIndex(getContent(InBookSearchView.this));
                    if (pResort) Collections.sort(results, new ContentOrderComparator());
                    String lTitle = null;
                    for (Object lRawItem : results) {
                        SearchResultItem lResultItem = (SearchResultItem)lRawItem;
                        // lTitle holds the previous chapter id, not a display string, so a header
                        // is added each time the chapter id changes.
                        if (lTitle == null || !lResultItem.result.chapterId.equals(lTitle)) {
                            String lUnit = "";
                            lTitle = lResultItem.result.chapterId;
                            // Header text joins unit and chapter. Example: unit 'Unit 2' and
                            // chapter 'Cells' give 'title:Unit 2 - Cells'; an empty unit gives
                            // 'title:Cells'.
                            if (lResultItem.result.unit.length() > 0)
                                lUnit = lResultItem.result.unit;
                            if (lResultItem.result.chapter.length() > 0) {
                                if (lUnit.length() > 0) lUnit += " - ";
                                lUnit += lResultItem.result.chapter;
                            }
                            items.add("title:"+lUnit);
                        }
                        items.add(lResultItem);
                    }
                } else { //  exhibitType
                    loadExhibitTypeOrder();
                    if (pResort) Collections.sort(results, new ExhibitTypeComparator());
                    String lTitle = null;
                    for (Object lRawItem : results) {
                        SearchResultItem lResultItem = (SearchResultItem)lRawItem;
                        if (lTitle == null || !lResultItem.result.bpType.equals(lTitle)) {
                            lTitle = lResultItem.result.bpType;
                            items.add("title:"+formatExhibitType(InBookSearchView.this, lTitle));
                        }
                        items.add(lResultItem);
                    }
                }
                // When the searcher reports another page, a 'more results' row ends the list;
                // otherwise the web search suggestions do.
                if (pMoreSearch)
                    items.add("moreSearch:");
                else
                    addSuggestions();
                // Positions follow the sorted results list, not the rows, so titles do not shift
                // them; these are the positions logged on selection.
                for (int i = 0; i < results.size(); i++) {
                    SearchResultItem lItem = (SearchResultItem)results.get(i);
                    lItem.position = i;
                }
                // Every build with a sort key sets the count and logs a search event, so
                // re-sorting and appended pages also log.
                setResultCount(InBookSearchView.this, results.size());
                logSearchEvent(pSortOrder);
            } else if (pSortOrder != null) {
                items.add("title:"+getResources().getString(R.string.search_no_results));
                addSuggestions();
                setResultCount(InBookSearchView.this, 0);
                logSearchEvent(pSortOrder);
            } else {
                items.add("title:"+getResources().getString(R.string.search_searching));
            }
            notifyDataSetChanged();
        }

        /**
         * Appends the additional resources title, the two web search rows and padding.
         */
        void addSuggestions() {
            items.add("title:"+getResources().getString(R.string.search_additional_resources));
            items.add("wiki:");
            items.add("google:");
            items.add("bottomPadding:"+getResources().getDimensionPixelSize(R.dimen.in_book_search_bottom_padding));
        }

        /**
         * Used when the Lucene index is off: terms and the highlight pattern come from parseQuery,
         * results are emptied, and any earlier terms search is cancelled before the new one
         * starts.
         */
        void searchWithText(String pQuery) {
            //  Gets a term definition if available
            //  Gets a list of matching pages/exhibits
            parseQuery(pQuery);
            definition = findDefinition(pQuery);
            if (termsTask != null && !termsTask.isCancelled())
                termsTask.cancel(false);
            results.clear();
            termsTask = new SearchTermsTask();
            // Runs on AsyncTask's default executor, not the view's search executor.
            termsTask.execute(terms);
        }

        /**
         * A fresh search looks up the definition again; an append keeps the current one. Both
         * pending Lucene tasks are cancelled before the new first pass starts.
         */
        void startSearch(String pSortKey, boolean pAppend) {
            if (!pAppend) definition = findDefinition(getQuery(InBookSearchView.this));
            if (searchTask != null && !searchTask.isCancelled())
                searchTask.cancel(false);
            if (appendTask != null && !appendTask.isCancelled())
                appendTask.cancel(false);
            // The first pass runs with refresh false and count 0; its onPostExecute starts the
            // refresh pass.
            searchTask = new ResultSearchTask(pSortKey, pAppend, false, 0);
            searchTask.executeOnExecutor(getExecutor(InBookSearchView.this), getQuery(InBookSearchView.this));
        }

        /**
         * Builds the content search event from the view's query, session id, result count, book
         * id, source and this sort key, plus title and commit details from the library.
         */
        void logSearchEvent(String pSortSetting) {
            Event.Context lContext = new Event.Context();
            lContext.titleReadingSessionId = getReadingSessionTracker(InBookSearchView.this).getTitleReadingSessionId();
            String lContentId = getContent(InBookSearchView.this).getIdentifier();
            Title lTitle = getLibrary(InBookSearchView.this).getTitleSummary(lContentId);
            String lCommit = getLibrary(InBookSearchView.this).getCommit(lContentId);
            EventInfo.ContentSearch lEvent = new EventInfo.ContentSearch(getQuery(InBookSearchView.this),
                    getSearchSessionId(InBookSearchView.this), "inbook", getResultCount(InBookSearchView.this), lContentId,
                    getBookId(InBookSearchView.this), getSearchSource(InBookSearchView.this), pSortSetting,
                    lTitle.latestRevision, lTitle.shortName, lTitle.trackName, lCommit);
            getEventLogger(InBookSearchView.this).logEvent(lEvent, lContext);
        }

        /**
         * Split the query into search terms and build the highlight pattern from them.
         * @param pQuery The query text.
         */
        void parseQuery(String pQuery) {
            // Splits the query at word boundaries, keeps '$' plus digits and hyphenated words as
            // single terms, drops whitespace, normalizes terms that start with a letter, and joins
            // the quoted terms with '|' into a case-insensitive pattern. Example: 'T-cell growth'
            // gives two terms, the normalized forms of 'T-cell' and 'growth'.
            lastQuery = pQuery;
            terms = new ArrayList();
            BreakIterator lBreaker = BreakIterator.getWordInstance(Locale.US);
            int lQueryLength = pQuery.length();
            lBreaker.setText(pQuery);
            int lStart = lBreaker.first();
            // lC1 and lC2 are the characters starting the current and next pieces; 0 stands in
            // past the end, so an empty query yields no terms and an empty pattern.
            char lC1 = lStart < lQueryLength ? pQuery.charAt(lStart) : 0;
            StringBuilder lPattern = new StringBuilder();
            for (int lEnd = lBreaker.next(); lEnd != BreakIterator.DONE; lEnd = lBreaker.next()) {
                char lC2 = lEnd < lQueryLength ? pQuery.charAt(lEnd) : 0;
                // After a '$', a following digit piece continues the current term instead of
                // closing it.
                if (lC1 == '$') {
                    //  Keep currency amounts together.
                    if (Character.isDigit(lC2)) continue;
                } else if (lC2 == '-' && Character.isLetterOrDigit(lC1)) {
                    //  Keep hyphenated words together.
                    if (lEnd+1 < lQueryLength && Character.isLetterOrDigit(pQuery.charAt(lEnd+1))) {
                        // A letter or digit followed by a hyphen and another letter or digit skips
                        // both boundaries, so 'T-cell' stays one term; lStart and lC1 keep
                        // pointing at the term's start.
                        lBreaker.next();
                        continue;
                    }
                }
                // Only non-empty terms that do not begin with whitespace are kept; terms that
                // start with a digit or symbol are used as typed.
                if (!Character.isWhitespace(lC1)) {
                    String lTerm = pQuery.substring(lStart, lEnd);
                    if (Character.isLetter(lC1)) lTerm = TextNormalizer.normalize(lTerm);
                    if (!lTerm.isEmpty()) {
                        terms.add(lTerm);
                        if (lPattern.length() > 0) lPattern.append('|');
                        lPattern.append(Pattern.quote(lTerm));
                    }
                }
                lStart = lEnd;
                lC1 = lC2;
            }
            // Pattern.quote escapes every term, so punctuation in the query matches literally.
            highlightPattern = Pattern.compile(lPattern.toString(), Pattern.CASE_INSENSITIVE);
        }

        /**
         * Glossary lookup for the whole query; a match becomes the definition row at the top of
         * the results.
         */
        GlossaryItem findDefinition(String pQuery) {
            SearchIndex lSearchIndex = getSearchIndex(InBookSearchView.this);
            GlossaryTerm lTerm =  lSearchIndex.findTerm(pQuery);
            return lTerm != null ? new GlossaryItem(lTerm) : null;
        }

        /**
         * A fresh list is started unless appending. Ownership is cached per chapter id for this
         * call, so the library is asked once per distinct chapter; results from chapters the user
         * does not own are dropped. Example: five hits in two chapters make two ownsChapter calls.
         */
        void collectResults(List pSearchResults, boolean pAppend) {
            Library lLibrary = getLibraryManager(InBookSearchView.this).getLibrary();
            if (results == null || !pAppend)
                results = new ArrayList(pSearchResults.size());
            Map lChapterOwnership = new HashMap();
            for (Object lItem : pSearchResults) {
                SearchResult lResult = (SearchResult)lItem;
                Boolean lOwnsChapter = (Boolean)lChapterOwnership.get(lResult.chapterId);
                if (lOwnsChapter == null) {
                    lOwnsChapter = lLibrary.ownsChapter(getContent(InBookSearchView.this).getIdentifier(), lResult.chapterId);
                    lChapterOwnership.put(lResult.chapterId, lOwnsChapter);
                }
                if (lOwnsChapter)
                    results.add(new SearchResultItem(lResult, isLuceneEnabled(InBookSearchView.this)));
            }
        }

        /**
         * Convert searcher hits to search index results, skipping unknown exhibit types.
         * @param pResults The input search results.
         * @param pSort Passed on to the search index when building each result.
         * @return A list of results.
         */
        public List toResultItems(SearchResults pResults, boolean pSort) {
            // Hits with unknown exhibit types are skipped; the rest become SearchIndex results.
            List lItems = new ArrayList(pResults.pageCount);
            for (ContentObject lObject : (List<ContentObject>)pResults.hits) {
                if (!ExhibitHostActivity.isExhibitTypeUnknown(lObject.type))
                    lItems.add(getSearchIndex(InBookSearchView.this).buildResult(lObject, pSort));
            }
            return lItems;
        }

        Pattern getHighlightPattern() {
            return highlightPattern;
        }

        /**
         * Prefers the query-wide pattern and otherwise uses the result's own pattern.
         */
        Pattern patternFor(SearchResult pResult) {
            return highlightPattern != null ?
                    getHighlightPattern() : pResult.getPattern();
        }

        boolean isUnsorted() {
            // True when no query-wide pattern exists; parseQuery and restoreState are the only
            // places in this adapter that set one.
            return highlightPattern == null;
        }

        private ResultSort toSortType(String pSortKey) {
            // contentOrder maps to document order and type to exhibit type order; any other key,
            // relevance included, falls back to relevance.
            return pSortKey.equals("contentOrder") ? ResultSort.DOCUMENT_ORDER :
                    pSortKey.equals("type") ? ResultSort.EXHIBIT_TYPE_ORDER :
                            ResultSort.RELEVANCE;
        }

        /**
         * Provide a background search task for results.
         */
        private class ResultSearchTask extends AsyncTask<String, Void, List> {

            /**
             * Each search runs as two tasks: a first pass with refresh false, then a refresh pass
             * that repeats the same page with refresh true and replaces the first pass's rows.
             */
            private String sortKey;

            private boolean appending;

            private boolean refresh;

            /**
             * How many hits the first pass received; the refresh pass uses it to find and replace
             * that page.
             */
            private int appendedCount;

            private String indexDir;

            /**
             * Set from the searcher; decides whether buildList ends with a 'more results' row.
             */
            private boolean hasMore;

            /**
             * Set only for index format mismatches; onPostExecute then resets the search and shows
             * the download panel.
             */
            private Exception error;

            public ResultSearchTask(String pSortKey, boolean pAppending, boolean pRefresh, int pCount) {
                appending = pAppending;
                sortKey = pSortKey;
                refresh = pRefresh;
                appendedCount = pCount;
            }

            @Override
            protected void onPreExecute() {
                // Before searching, a fresh search shows the 'searching' row and an append turns
                // the last row into 'fetching more'.
                if (this.isCancelled()) return;
                buildList(appending ? SearchResultsAdapter.appendingMode : null, false, false, appending);
            }

            @Override
            protected List doInBackground(String... pTerms) {
                // Any other I/O or assertion failure is logged and returns null, which
                // onPostExecute treats as an empty page.
                if (this.isCancelled()) return null;
                String lQuery = pTerms[0];
                try {
                    indexDir = getIndexDirForBook(InBookSearchView.this);
                    return runQuery(lQuery);
                } catch (IndexFormatTooOldException | IndexFormatTooNewException lIFE) {
                    Log.w(getLogTag(), null, lIFE);
                    setIndexUpdating(InBookSearchView.this, true);
                    error = lIFE;
                } catch (IOException | AssertionError lException) {
                    LogUtils.logDebugWithThrowable(getLogTag(), null, lException);
                }
                return null;
            }

            /**
             * An append starts at the number of results held minus appendedCount: the first pass
             * of an append uses count 0 and so starts after all current results, while the refresh
             * pass starts where the first pass's page began.
             */
            protected List runQuery(String pQuery) throws IOException {
                ResultSort lSort = toSortType(sortKey);
                if (pQuery == null || pQuery.length() == 0)
                    return null;
                lastQuery = pQuery;
                int lOffset = 0;
                if (appending) {
                    lOffset = results.size()-appendedCount;
                }
                // Requests one page from lOffset with hits sorted by the searcher and matches
                // wrapped in strong tags; hasMore records whether a further page exists.
                SearchResults lResults = ExhibitSearcher.search(getLocale(InBookSearchView.this),
                        indexDir, lastQuery, lSort,
                        lOffset, 10, refresh, 100, "<strong>", "</strong>");
                hasMore = lResults.hasNextPage();
                return toResultItems(lResults, refresh);
            }

            @Override
            protected void onPostExecute(List pResultList) {
                // On an index format error the user is told the index is being updated, recent
                // searches are cleared, the search is reset and the download panel is shown.
                if (error != null) {
                    Toast lToast = Toast.makeText(getContext(), R.string.update_index_message, Toast.LENGTH_LONG);
                    lToast.show();
                    clearRecentSearchList();
                    resetSearch();
                    setIndexVisible(InBookSearchView.this, true);
                } else {
                    if (pResultList == null)
                        pResultList = new ArrayList();
                    // The refresh pass of an append first removes the rows the first pass added.
                    // Example: 10 results, tap more; the first pass appends 10 from offset 10,
                    // giving 20; the refresh pass searches from 20−10=10, removes the last 10 and
                    // appends its 10, leaving 20. A fresh search removes nothing because
                    // collectResults replaces the list.
                    if (refresh) {
                        int lOffset = 0;
                        if (results != null && appending) {
                            lOffset = appendedCount;
                        }
                        int lCounter = results.size();
                        for (int j = 0; j < lOffset; j++)
                            results.remove(lCounter-1-j);
                    }
                    // Rebuilds without resorting, since the searcher already ordered the hits.
                    collectResults(pResultList, appending);
                    buildList(sortKey, true, false, hasMore);
                    // Only the first pass starts the refresh pass, passing how many hits it
                    // received.
                    if (!refresh) {
                        appendTask = new ResultSearchTask(sortKey, appending, true, pResultList.size());
                        appendTask.executeOnExecutor(getExecutor(InBookSearchView.this), getQuery(InBookSearchView.this));
                    }
                }
                // Both passes, including failed ones, sync the radios and store this key as the
                // sort preference.
                saveSortKey(InBookSearchView.this, sortKey);
                SharedPreferences lPrefs = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
                SharedPreferences.Editor lEditor = lPrefs.edit();
                lEditor.putString("SearchResultSortKey", sortKey);
                lEditor.apply();
            }
        }

        /**
         * Provide a background terms search task for results.
         */
        private class SearchTermsTask extends AsyncTask<List, Void, List> {
            /**
             * onPreExecute shows the 'searching' row before the SearchIndex runs.
             */
            @Override
            protected void onPreExecute() {
                //  Let results builder know we are searching.
                buildList(null, false, false, false);
            }

            @Override
            protected List doInBackground(List... pTerms) {
                return findTerms(pTerms);
            }

            @Override
            protected void onPostExecute(List pResultList) {
                deliverTerms(pResultList);
            }

            /**
             * Searches the SearchIndex with the parsed terms and removes results of unknown
             * exhibit types; too many terms yields null.
             */
            protected List findTerms(List... pTerms) {
                List lSearchResults;
                try {
                    lSearchResults = getSearchIndex(InBookSearchView.this).search(pTerms[0]);
                    Iterator lIter = lSearchResults.iterator();
                    while (lIter.hasNext()) {
                        SearchResult lResult = (SearchResult)lIter.next();
                        if (ExhibitHostActivity.isExhibitTypeUnknown(lResult.bpType))
                            lIter.remove();
                    }
                } catch (TooManyTermsException e) {
                    Log.w(getLogTag(), e);
                    lSearchResults = null;
                }
                return lSearchResults;
            }

            protected void deliverTerms(List pResultList) {
                // Null means the index refused the term count: a toast shown at the top explains
                // the limit and the list shows as having no results.
                if (pResultList == null) {
                    Toast lToast = Toast.makeText(getContext(), getResources().getString(R.string.toast_search_too_many_terms, 14), Toast.LENGTH_LONG);
                    lToast.setGravity(Gravity.TOP, 0, 0);
                    lToast.show();
                    pResultList = new ArrayList();
                }
                collectResults(pResultList, false);
                SharedPreferences lPreferences = getContext().getSharedPreferences("InBookSearchPref", Context.MODE_PRIVATE);
                String lSortKey = lPreferences.getString("SearchResultSortKey", "relevance");
                // Built with the stored sort key and resort true, so the chosen order is applied
                // locally.
                SearchResultsAdapter.this.buildList(lSortKey, true, true, false);
            }
        }
    }

    /**
     * Adapter for the glossary term list.
     */
    private class GlossaryAdapter extends BaseSearchAdapter implements Filterable {

        /**
         * View types: the 'content search' or 'search for' action row, term rows, and titles;
         * padding uses typeDefault.
         */
        private static final int typeDefault  = 0;
        private static final int typeAction   = 1; // search for glossary
        private static final int typeKeyword  = 2;
        private static final int typeTitle    = 3;
        private static final int typeOther    = 4;

        private GlossaryLoadTask loadTask;
        private GlossaryFilter filter;

        /**
         * allItems holds the full sorted term list and stays null until the load task finishes;
         * filterText is the lowercased filter the rows were built with.
         */
        private List allItems;
        private List filteredItems;
        private String filterText = "";

        /**
         * Lists start null so filterGlossary knows the terms still need loading; the filter object
         * is reused for every filter call.
         */
        private GlossaryAdapter() {
            //  Glossary term list adapter.
            super();
            allItems = null;
            filteredItems = null;
            filter = new GlossaryFilter();
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public int getItemViewType(int index) {
            Object lItem = items.get(index);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("doSearch:"))
                    return typeAction;
                else if (lValue.startsWith("searchFor:")) {
                    return typeAction;
                }
                else if (lValue.startsWith("title:"))
                    return typeTitle;
                return typeDefault;
            } else
                return typeKeyword;
        }

        @Override
        public View getView(int pIndex, View pView, ViewGroup pParent) {
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("doSearch:")) {
                    if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_item, pParent, false);
                    ImageView lIcon = (ImageView)pView.findViewById(R.id.search_list_icon);
                    lIcon.setImageResource(R.drawable.ic_action_search_dark);
                    setPlainText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_list_text), getContext().getResources().getString(R.string.search_hint), R.style.InBookSearchText);
                } else {
                    pView = bindCommonItem(lValue, pView, pParent);
                }
            } else if (lItem instanceof GlossaryItem) {
                GlossaryItem lTerm = (GlossaryItem)lItem;
                if (pView == null) pView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_keyword_item, pParent, false);
                setKeywordText(InBookSearchView.this, (TextView)pView.findViewById(R.id.search_keyword_text), lTerm.getTerm(), R.style.InBookSearchText_Completion, filterText, R.style.InBookSearchText_Match);
            }
            return pView;
        }

        @Override
        public boolean isEnabled(int pIndex) {
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("doSearch:") || lValue.startsWith("searchFor:")) {
                    return true;
                }
                return false;
            } else {
                return true;
            }
        }

        @Override
        protected Object resolveItem(String pResult) {
            if (pResult.startsWith("doSearch:")) {
                return "doSearch:";
            }
            return super.resolveItem(pResult);
        }

        @Override
        void restoreState(Object[] pState) {
            if (pState != null && pState.length > 0) {
                Object lState = pState[0];
                if (lState != null)
                    filterGlossary(lState.toString());
            }
        }

        @Override
        Object[] saveState() {
            return new Object[] { filterText };
        }

        @Override
        public Filter getFilter() {
            return filter;
        }

        void buildGlossaryList(List pTerms, String pTerm, boolean pFiltering, boolean pSearching) {
            // The digit and symbol section titles are read from resources on the first build and
            // then shared through the view's static fields.
            if (getDigitSectionTitle() == null) {
                setDigitSectionTitle(getResources().getString(R.string.search_glossary_digit_title));
                setSymbolSectionTitle(getResources().getString(R.string.search_glossary_symbol_title));
            }
            if (pTerm == null)
                filterText = "";
            else
                filterText = pTerm.toLowerCase(Locale.US);
            items.clear();
            // With no filter the top row offers returning to content search; with one it offers
            // searching the content for the filter text.
            if (filterText.length() == 0)
                items.add("doSearch:");
            else
                items.add("searchFor:"+filterText);

            // While loading, a 'fetching' title sits under the top row.
            if (pSearching) {
                items.add("title:" + getResources().getString(R.string.search_glossary_fetching));
            }

            // Terms already filtered by GlossaryFilter are not checked again; otherwise a
            // non-empty filter is applied here, such as when loading finishes after text was
            // typed.
            boolean lFiltering = filterText.length() > 0 && !pFiltering;
            char lInitial = 0;
            // A section title is added when the initial letter changes, at the first digit term
            // after non-digits, and at a symbol term after a letter or digit. Example: sorted
            // terms '#tag', '2-D', 'Actin', 'atom', 'Bile' give the symbol title, the digit title,
            // 'A' (for both A terms, since initials are uppercased) and 'B'.
            for (Iterator lItemIter = pTerms.iterator(); lItemIter.hasNext(); ) {
                GlossaryItem lGlossaryItem = (GlossaryItem)lItemIter.next();
                String lTerm = lGlossaryItem.getTerm();
                // Terms that render to empty text are skipped, which also keeps charAt(0) from
                // failing.
                if (lTerm.length() == 0) continue;
                if (lFiltering && !lTerm.toLowerCase(Locale.US).contains(filterText)) continue;
                char lChar = Character.toUpperCase(lTerm.charAt(0));
                String lTitle = null;
                if (lInitial == 0) {
                    if (Character.isLetter(lChar))
                        lTitle = ""+lChar;
                    else if (Character.isDigit(lChar))
                        lTitle = getDigitSectionTitle();
                    else
                        lTitle = getSymbolSectionTitle();
                } else if (Character.isLetter(lChar)) {
                    if (lChar != lInitial)
                        lTitle = ""+lChar;
                } else if (Character.isDigit(lChar)) {
                    if (!Character.isDigit(lInitial))
                        lTitle = getDigitSectionTitle();
                } else if (Character.isLetterOrDigit(lInitial)) {
                    lTitle = getSymbolSectionTitle();
                }
                if (lTitle != null) {
                    items.add("title:"+lTitle);
                    lInitial = lChar;
                }
                items.add(lGlossaryItem);
            }
            items.add("bottomPadding:"+getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding_thin));
            notifyDataSetChanged();
        }

        public void cancelLoad() {
            // Cancels with interruption and forgets the task, so the next filterGlossary starts a
            // new load if terms are still missing.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        void filterGlossary(String pTerm) {
            // Before the terms exist, the first call shows an empty list with the 'fetching' title
            // and starts a load; later calls during the load only replace the query it will apply.
            // After loading, the Filter does the work.
            if (allItems == null) {
                if (loadTask == null) {
                    buildGlossaryList(new ArrayList(0), pTerm, false, true);
                    loadTask = new GlossaryLoadTask(pTerm);
                    loadTask.execute();
                } else {
                    loadTask.updateQuery(pTerm);
                }
            } else
                getGlossaryAdapter(InBookSearchView.this).getFilter().filter(pTerm);
        }

        private class GlossaryLoadTask extends AsyncTask<Void, Void, List> {

            private String query;

            /**
             * The query to apply once loading finishes; updateQuery replaces it while the load
             * runs.
             */
            public GlossaryLoadTask(String pQuery) {
                query = pQuery;
            }

            @Override
            protected List doInBackground(Void... pParams) {
                return loadGlossary(pParams);
            }

            @Override
            protected void onCancelled(List pResults) {
                // AsyncTask calls onCancelled with doInBackground's result, so terms that finished
                // loading are kept even when the load was cancelled, though the list is not
                // rebuilt.
                applyCancelled(pResults);
            }

            @Override
            protected void onPostExecute(List pResults) {
                applyResult(pResults);
            }

            /**
             * Builds GlossaryItems from every glossary term and sorts them ignoring case; returns
             * null if another load already filled allItems, which makes applyResult do nothing.
             */
            protected List loadGlossary(Void... pParams) {
                List lNewTerms = null;
                if (allItems == null) {
                    List lTerms = new ArrayList();
                    SearchIndex lSearchIndex = getSearchIndex(InBookSearchView.this);
                    for (Object lTerm : lSearchIndex.listGlossaryTerms())
                        lTerms.add(new GlossaryItem((GlossaryTerm)lTerm));
                    Collections.sort(lTerms);
                    lNewTerms = lTerms;
                }
                return lNewTerms;
            }

            protected void applyCancelled(List pResults) {
                if (pResults != null)
                    allItems = pResults;
            }

            /**
             * Stores the loaded terms and builds the list with the latest query, filtering inline
             * since pFiltering is false.
             */
            protected void applyResult(List pResults) {
                if (pResults != null) {
                    allItems = pResults;
                    buildGlossaryList(allItems, query, false, false);
                }
            }

            public void updateQuery(String newQuery) {
                query = newQuery;
            }
        }

        /**
         * performFiltering runs on the Filter's worker thread and reads allItems, which must
         * already be loaded; publishResults runs on the UI thread.
         */
        private class GlossaryFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence pTerm) {
                // A case-insensitive substring match over the full list, keeping the sorted order.
                String lLowerCaseTerm = pTerm.toString().toLowerCase(Locale.US);
                FilterResults lResults = new FilterResults();
                List lTerms = allItems;
                int lCount = lTerms.size();
                ArrayList lFilteredTerms = new ArrayList(lCount);
                for (int i = 0; i < lCount; i++) {
                    GlossaryItem lTerm = (GlossaryItem)lTerms.get(i);
                    if (lTerm.getTerm().toLowerCase(Locale.US).contains(lLowerCaseTerm))
                        lFilteredTerms.add(lTerm);
                }
                lResults.values = lFilteredTerms;
                lResults.count = lFilteredTerms.size();
                return lResults;
            }

            @Override
            protected void publishResults(CharSequence pTerm, FilterResults pResults) {
                // pFiltering true, because these terms were already filtered.
                filteredItems = (ArrayList)pResults.values;
                buildGlossaryList(filteredItems, pTerm.toString(), true, false);
            }
        }
    }

    /**
     * Adapter for a single glossary entry definition.
     */
    private class GlossaryEntryAdapter extends BaseSearchAdapter {

        /**
         * Rows are the definition, a 'search for' row for the term and padding.
         */
        private static final int typeDefault  = 0;
        private static final int typeSearchFor = 1;
        private static final int typeEntry    = 2;
        private static final int typeSpacer   = 3;

        private GlossaryItem entry;
        /**
         * The single inflated definition view, reused for every bind of the entry row; showEntry
         * clears it so a new term gets a fresh view.
         */
        private View glossaryView;

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int pIndex) {
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                String lValue = (String)lItem;
                if (lValue.startsWith("searchFor:"))
                    return typeSearchFor;
                return typeDefault;
            } else
                return typeEntry;
        }

        @Override
        public View getView(int pIndex, View pView, ViewGroup pParent) {
            Object lItem = items.get(pIndex);
            if (lItem instanceof String) {
                pView = bindCommonItem((String)lItem, pView, pParent);
            } else if (lItem instanceof GlossaryItem) {
                GlossaryItem lEntry = (GlossaryItem)lItem;
                // The HTML is loaded only when the view is inflated, so rebinding the same entry
                // does not reload it.
                if (glossaryView == null) {
                    glossaryView = getLayoutInflater(InBookSearchView.this).inflate(R.layout.search_list_glossary_item, pParent, false);
                    ReaderWebView lGlossaryView = (ReaderWebView)glossaryView.findViewById(R.id.search_glossary_web_view);
                    // The term's display HTML is converted to HTML and shown with poptip.css,
                    // using the bundle's glossary file; a failure is only logged.
                    String lS9mlHtml = PoptipHtmlEmitter.convertPartialPoptipToHtml(lEntry.term.getDisplayHtml());
                    try {
                        lGlossaryView.loadHtmlWithStyle(lS9mlHtml, "poptip.css", getContent(InBookSearchView.this).getGlossaryFile());
                    } catch (IOException lIOE) {
                        LogUtils.logErrorWithThrowable(getLogTag(), "Error loading poptip.css", lIOE);
                    }
                }
                pView = glossaryView;
            }
            return pView;
        }

        @Override
        public boolean isEnabled(int pIndex) {
            Object lItem = items.get(pIndex);
            // Only the 'search for' row is clickable; it resolves to 'search:' plus the term,
            // running a content search for it.
            return lItem instanceof String && ((String)lItem).startsWith("searchFor:");
        }

        @Override
        void restoreState(Object[] pState) {
            if (pState != null && pState.length > 0)
                showEntry((GlossaryItem)pState[0]);
        }

        @Override
        Object[] saveState() {
            return new Object[] { entry };
        }

        /**
         * A definition that is not loaded yet is fetched from the search index; if that fails it
         * becomes an empty string, so the entry shows no text rather than failing later.
         */
        void showEntry(GlossaryItem pItem2) {
            items.clear();
            entry = pItem2;
            //  Load the full term definition if it is missing; use an empty definition if that fails.
            if (pItem2.term.definition == null && !getSearchIndex(InBookSearchView.this).loadTerm(entry.term))
                entry.term.definition = "";
            // Clearing the cached view forces getView to inflate and load the new definition.
            glossaryView = null;
            items.add(pItem2);
            items.add("searchFor:"+entry.getTerm());
            items.add("bottomPadding:"+getResources().getDimensionPixelSize(
                    R.dimen.in_book_search_bottom_padding));
            notifyDataSetChanged();
        }
    }

    /**
     * Wrapper class for glossary terms.
     */
    private static class GlossaryItem implements Comparable {
        /**
         * Wraps a glossary term with its display text, used as sort key, equality key and label.
         */
        GlossaryTerm term;
        private String termText;

        GlossaryItem(GlossaryTerm pTerm) {
            term = pTerm;
            termText = null;
        }

        /**
         * The HTML-stripped term text, computed on first use and cached; a missing term or term
         * text gives an empty string.
         */
        String getTerm() {
            if (termText == null)
                termText = term != null && term.term != null ? Html.fromHtml(term.term).toString() : "";
            return termText;
        }

        @Override
        public int compareTo(Object another) {
            return compareTerm((GlossaryItem)another);
        }

        public int compareTerm(GlossaryItem another) {
            // Case-insensitive comparison of the display text; any item ranks after null.
            return another == null ? 1 : getTerm().compareToIgnoreCase(another.getTerm());
        }

        @Override
        public boolean equals(Object another) {
            // Case-insensitive equality on the display text, matching compareTerm.
            return (another instanceof GlossaryItem && this.getTerm().equalsIgnoreCase(((GlossaryItem)another).getTerm()));
        }
    }

    /**
     * Wrapper class for search results entries (highlight).
     * Uses the result description or a highlighted excerpt of the content as its snippet.
     */
    private static class SearchResultItem {
        /**
         * Per-result display cache: subtitle, snippet and thumbnail are computed on first use and
         * reused on later binds.
         */
        SearchResult result;
        private String subtitle;
        private CharSequence snippet;
        private Bitmap thumbnail;
        /**
         * Set from luceneEnabled when the item is created: Lucene results show their description,
         * others an excerpt of the piece's content.
         */
        private boolean useDescription;
        /**
         * Index in the sorted results, set by buildList and logged when the result is opened.
         */
        int position;

        /**
         * Delimiter strings read from resources once and shared by every item.
         */
        private static String titleDelimiter, titleSpace;

        SearchResultItem(SearchResult pResult, boolean pUseDescription) {
            result = pResult;
            subtitle = null;
            snippet = null;
            thumbnail = null;
            useDescription = pUseDescription;
        }

        /**
         * The chapter name, rendered as HTML in the row.
         */
        String getTitle() {
            return result.chapter;
        }

        /**
         * Joins the non-empty parts as designation, enumeration after titleSpace, and title after
         * titleDelimiter. Example: designation 'Figure', enumeration '3.2' and title 'Cell wall'
         * give 'Figure' + titleSpace + '3.2' + titleDelimiter + 'Cell wall'; if only the title
         * exists, the result is just the title.
         */
        String getSubtitle(Resources pResources) {
            if (subtitle == null) {
                if (titleDelimiter == null) {
                    titleDelimiter = pResources.getString(R.string.search_title_delimiter);
                    titleSpace = pResources.getString(R.string.search_title_space);
                }
                subtitle = "";
                if (result.designation.length() > 0)
                    subtitle = result.designation;
                if (result.enumeration.length() > 0) {
                    if (subtitle.length() > 0) subtitle += titleSpace;
                    subtitle += result.enumeration;
                }
                if (result.title.length() > 0) {
                    if (subtitle.length() > 0) subtitle += titleDelimiter;
                    subtitle += result.title;
                }
            }
            return subtitle;
        }

        /**
         * A cached snippet wins. The description path renders its HTML and stays null when there
         * is no description, so it is retried on each call; the other path excerpts the piece's
         * content from the search index with matches highlighted.
         */
        CharSequence getSnippet(Context pContext, SearchIndex pIndex, Pattern pPattern, int pBaseResId, int pSpanResId) {
            if (snippet != null)
                return snippet;
            else if (useDescription) {
                if (result != null && result.description != null)
                    snippet = Html.fromHtml(result.description);
            } else {
                String lSnippet = pIndex.getContent(result.bpId);
                snippet = highlightSnippet(pContext, lSnippet, pPattern, pBaseResId, pSpanResId);
            }
            return snippet;
        }

        Bitmap getThumbnail(ContentBundle pContent) {
            // Only items with a thumbnail name are loaded; failures leave the thumbnail null and
            // are not reported, so the decode is retried on the next bind.
            if (result.thumbnail.length() > 0 && thumbnail == null) {
                File lFile = pContent.searchImageFile(result.thumbnail);
                try {
                    InputStream lStream = new BufferedInputStream(new FileInputStream(lFile));
                    thumbnail = BitmapUtils.decodeStreamWithLength(lStream, (int) lFile.length());
                    lStream.close();
                } catch (Exception lException) {
                }
            }
            return thumbnail;
        }

        /**
         * Highlight search matches in the input text.
         * @param pContext The app context.
         * @param pInput The input text to format.
         * @param pPattern The Regex match pattern to find and highlight.
         * @param pBaseResId The style id for the plain text.
         * @param pSpanResId The style id for the matched words.
         * @return A style spannable excerpt with the matches highlighted (if any).
         */
        private SpannableStringBuilder highlightSnippet(Context pContext, String pInput, Pattern pPattern, int pBaseResId, int pSpanResId) {
            // Walks sentence by sentence and word by word, with the same '$' and hyphen joining as
            // parseQuery, and matches each whole normalized word against the pattern. Text is
            // copied from the excerpt start up to each matching word, and the excerpt stops once
            // it passes 300 characters at a non-matching word; otherwise it ends at the last
            // match. Without any match, the first 300 characters are shown unstyled.
            BreakIterator lBreaker = BreakIterator.getSentenceInstance(Locale.US);
            BreakIterator lWordBreaker = BreakIterator.getWordInstance(Locale.US);
            lBreaker.setText(pInput);
            SpannableStringBuilder lSpannableString = new SpannableStringBuilder();
            int lPrevIndex = lBreaker.first();
            int lNextIndex = lBreaker.next();
            int lExcerptStart = -1;
            int lCopyFrom = -1;
            boolean lTruncate = false;
            while (!lTruncate && lNextIndex != BreakIterator.DONE) {
                String lSentence = pInput.substring(lPrevIndex, lNextIndex);
                int lSentenceLength = lNextIndex - lPrevIndex;
                lWordBreaker.setText(lSentence);
                int lStart = lWordBreaker.first();
                // Positions here are relative to the sentence; adding lPrevIndex gives positions
                // in the whole input.
                char lC1 = lStart < lSentenceLength ? lSentence.charAt(lStart) : 0;
                for (int lEnd = lWordBreaker.next(); lEnd != BreakIterator.DONE; lEnd = lWordBreaker.next()) {
                    char lC2 = lEnd < lSentenceLength ? lSentence.charAt(lEnd) : 0;
                    if (lC1 == '$') {
                        //  Keep currency amounts together.
                        if (Character.isDigit(lC2)) continue;
                    } else if (lC2 == '-' && Character.isLetterOrDigit(lC1)) {
                        //  Keep hyphenated words together.
                        if (lEnd+1 < lSentenceLength && Character.isLetterOrDigit(lSentence.charAt(lEnd+1))) {
                            lWordBreaker.next();
                            continue;
                        }
                    }
                    if (!Character.isWhitespace(lC1)) {
                        String lWord = lSentence.substring(lStart, lEnd);
                        if (Character.isLetter(lC1)) lWord = TextNormalizer.normalize(lWord);
                        // matches requires the whole word to match one term, so 'cells' does not
                        // match a pattern for 'cell'.
                        if (pPattern.matcher(lWord).matches()) {
                            if (lExcerptStart < 0) {
                                //  On first match; for a late match start the excerpt some words before it.
                                if (lStart > 175) {
                                    // For a first match more than 175 characters into its
                                    // sentence, the excerpt starts at an earlier word boundary at
                                    // least 50 characters back that begins with a letter or digit,
                                    // falling back to the sentence start.
                                    int lKeepStart = lWordBreaker.previous();
                                    while (lKeepStart != BreakIterator.DONE
                                            && (!Character.isLetterOrDigit(lSentence.charAt(lKeepStart)) || lStart-lKeepStart < 50))
                                        lKeepStart = lWordBreaker.previous();
                                    if (lKeepStart == BreakIterator.DONE) lKeepStart = 0;
                                    lExcerptStart = lPrevIndex+lKeepStart;
                                    // Backing up moved the word iterator, so it is set back to the
                                    // boundary after the current word before the loop continues.
                                    lWordBreaker.following(lEnd-1);
                                } else {
                                    lExcerptStart = lPrevIndex;
                                }
                                lCopyFrom = lExcerptStart;
                            }
                            int lLength = lSpannableString.length();
                            // The match's start in the output is the current output length plus
                            // the distance from lCopyFrom to the word. Example: empty output,
                            // lCopyFrom 0, sentence at 0 and a word spanning 12–17 copy 0–17,
                            // style 0–12 as base and 12–17 as match.
                            int lSpanStart = lLength+lPrevIndex+lStart-lCopyFrom;
                            int lCopyTo = lPrevIndex+lEnd;
                            lSpannableString.append(pInput.substring(lCopyFrom, lCopyTo));
                            if (lSpanStart > lLength)
                                lSpannableString.setSpan(new TextAppearanceSpan(pContext, pBaseResId), lLength, lSpanStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            lSpannableString.setSpan(new TextAppearanceSpan(pContext, pSpanResId), lSpanStart, lSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            lCopyFrom = lCopyTo;
                        } else if (lExcerptStart >= 0) {
                            int lCopyTo = lPrevIndex+lEnd;
                            // Once the excerpt runs more than 300 characters past its start at a
                            // non-matching word, the rest up to that word is copied in base style
                            // and both loops stop.
                            if (lCopyTo-lExcerptStart > 300) {
                                //  Excerpt is long enough; include the text up to here and stop.
                                int lSpanStart = lSpannableString.length();
                                lSpannableString.append(pInput.substring(lCopyFrom, lCopyTo));
                                lSpannableString.setSpan(new TextAppearanceSpan(pContext, pBaseResId), lSpanStart, lSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                lTruncate = true;
                                break;
                            }
                        }
                    }
                    lStart = lEnd;
                    lC1 = lC2;
                }
                lPrevIndex = lNextIndex;
                lNextIndex = lBreaker.next();
            }
            if (lSpannableString.length() == 0) {
                // Inputs shorter than 300 characters are shown whole.
                int lEndIndex = Math.min(300, pInput.length());
                lSpannableString.append(pInput.substring(0, lEndIndex));
                lSpannableString.setSpan(new TextAppearanceSpan(pContext, pBaseResId), 0, lSpannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            return lSpannableString;
        }
    }

    /**
     * Wrapper class for holding all adapter states while search view is closed.
     */
    private static class AdapterState {
        /**
         * Snapshot of one adapter mode: its own state array, field text, first visible row and the
         * analytics session fields restored with it.
         */
        Object[] state;
        String query;
        int firstVisible;
        String searchSessionId;
        String searchSource;
        int resultCount;
    }

    /**
     * Search state to restore when the view is bound to the same content again.
     */
    private static class SearchState {
        /**
         * The content id and adapter class name saved by saveSearchState; bindToContent restores
         * that adapter only when the content id matches.
         */
        String contentId;
        String adapterName;
    }
}
