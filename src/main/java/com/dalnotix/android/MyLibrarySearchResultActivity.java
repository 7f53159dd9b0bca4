/*
 * Searches the user's library from a toolbar search view and shows recent searches, suggestions or
 * results in one RecyclerView by swapping its adapter. Typing schedules a short-delayed suggestion
 * request, or lists matching local titles when offline. Submitting loads a first page of titles,
 * then chains a page of exhibit results, with paging state for each type kept in fields. Recent
 * searches persist in shared preferences, and a broadcast receiver reruns the last failed request
 * once the network returns. An intent extra starts a voice mode that fetches fewer results, then
 * listens for speech to open a result, confirm a download or search again.
 */
package com.dalnotix.android;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.analytics.SearchInfo;
import com.dalnotix.android.axis.ConnectionStateMonitor;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.android.axis.learning.utils.FormatHtmlString;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.utils.ColorUtils;
import com.dalnotix.android.utils.HighlightingUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.utils.Visibility;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.Title;

import graph.GraphCursor;
import graph.GraphNode;
import retrofit2.Call;
import retrofit2.Callback;
import app.prefs.UserProfile;
import api.service.LibrarySearchApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Also acts as the SearchInfo source for the adapters: it reports the submitted term, the current
 * search id and the typed text, and always answers false for whole-phrase matching.
 */
public class MyLibrarySearchResultActivity extends LoggedInActivity implements SearchInfo {

    protected static final String TAG = "MyLibrarySearchResultActivity";

    /**
     * Search view used as the action view of the search menu item. It gets the activity's offline
     * snackbar so that pressing Back can hide that snackbar.
     */
    public static class ObservableSearchView extends SearchView {
        private Snackbar mOfflineSnackbar;

        public ObservableSearchView(Context context) {
            super(context);
        }

        public ObservableSearchView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean dispatchKeyEventPreIme(KeyEvent event) {
            // Back is checked before the input method handles it, so the snackbar goes away even
            // while the keyboard is up. The event is still passed on, so Back keeps its usual
            // effect.
            if (mOfflineSnackbar != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mOfflineSnackbar.dismiss();
            }

            return super.dispatchKeyEventPreIme(event);
        }

        public void setOfflineSnackbar(Snackbar snackbar) {
            this.mOfflineSnackbar = snackbar;
        }
    }


    private AppServices appServices;
    private EventLogger analyticsLogger;

    /**
     * Regenerated whenever a new search starts: in onCreate, from a voice query, and on typing
     * after a submitted search. Analytics events use it to group the calls of one search.
     */
    protected String searchId;
    /**
     * Holds the pending delayed suggestion fetch so that scheduleSearch can remove it before
     * posting the next one.
     */
    private Runnable searchRunnable;
    /**
     * Type of the most recent loadResults call ("title" or "exhibit"). The connectivity receiver
     * reads it to decide which page to request again.
     */
    private String searchType;
    /**
     * Set in onCreate to 3 on tablets and 2 otherwise. Non-title suggestions fill the list only up
     * to this index; the rest wait in overflowSuggestions behind a show-more row placed here.
     */
    private int suggestionInsertIndex;
    private Snackbar offlineSnackbar;
    /**
     * Set while a results request is running and reset to null when its callback finishes. The
     * scroll listener will not request another exhibit page while it is non-null.
     */
    private Call searchCall;
    private Call suggestionCall;

    /**
     * Rows shown by suggestionsAdapter. The adapter holds this same list, so changes made here
     * appear after a notify call.
     */
    private List suggestions;
    /**
     * Non-title suggestions that did not fit before suggestionInsertIndex; showMoreSuggestions
     * moves them into the visible list.
     */
    private List overflowSuggestions;
    private RecyclerView resultsRecycler;
    private LinearLayoutManager layoutManager;
    private SearchResultsAdapter suggestionsAdapter;
    private LibrarySearchResultAdapter resultsAdapter;

    protected ObservableSearchView searchView;
    /**
     * Typed text saved by saveTypedQuery; logSearchSubmitted reports it as the typed term when the
     * search came from a suggestion.
     */
    private String lastSuggestionQuery;
    private View contentView;

    /**
     * Newest entry first. A non-stored "clear recent searches" row may sit at the end; only stored
     * entries are written to preferences.
     */
    private ArrayList recentSearches;
    protected ArrayList resultItems;
    private int maxRecentSearches;
    private LibrarySearchApi searchApi;
    protected String searchQuery;
    /**
     * Number of titles requested on a fresh search (3 on tablets, 2 otherwise). It also fixes
     * where the show-more-titles row goes: index titlePageSize + 1, after the count header and the
     * first titles.
     */
    private int titlePageSize;
    private RecentSearchAdapter recentSearchesAdapter;
    /**
     * True while the recent-searches or results adapter is attached. onQueryTextChange switches to
     * the suggestions adapter only when this is true.
     */
    private boolean resultsAdapterActive;

    protected DalnotixApplication app;

    // The view shown when there are no search results.
    protected View emptyView;

    private final int compactRecentLimit = 5;
    private final int tabletRecentLimit = 8;
    private final int modeRecent = 0;
    private final int modeSuggestions = 1;
    private final int modeResults = 2;

    private final int maxQueryLength = 100;

    private ProgressBar loadingProgress;
    private ViewGroup collectionTitleBar;
    private String searchMode;
    protected String searchTerm;
    /**
     * Paging state copied from the latest title and exhibit responses. Totals stay null until a
     * response arrives; logSearchEvent and getNextPageStart read these values.
     */
    private Integer exhibitTotalCount = null;
    private Integer titleTotalCount = null;
    /**
     * Titles not yet shown, computed as total count minus the size of the last title page. A title
     * "load more" request uses it as its page count.
     */
    private Integer remainingTitleCount = null;
    private boolean hasMoreTitles = false;
    private boolean hasMoreExhibits = false;
    private String titleNextPage = null;
    private String exhibitNextPage = null;
    private UserProfile apiSession;
    private int titleReturnedCount = 0;
    private int titleSuggestionCount = 0;
    /**
     * Next insert position while applySuggestions places non-title suggestions. logSearchSubmitted
     * also reports it as the selected position.
     */
    private int nextSuggestionIndex = 0;
    private String exhibitPageStart = null;
    private String exhibitPageCount = null;
    private String titlePageStart = null;
    private String titlePageCount = null;

    private int searchViewMaxWidth;
    /**
     * Whether the last loadResults call was a fresh reload rather than a next page. The
     * connectivity receiver repeats it with the same kind of request.
     */
    private boolean pendingReload;
    /**
     * Set when a results request fails or when typing starts without a connection. The next
     * loadResults clears it together with the offline UI; isOnline returns its negation.
     */
    private boolean pendingOfflineRetry = false;

    private LinearLayout offlineMessageLayout;

    private String offlineSuggestionMessage;
    private String offlineLoadMoreMessage;

    /**
     * Kept from onCreate because the search view is only built in onCreateOptionsMenu, where the
     * saved keyword is put back into the query.
     */
    private Bundle savedState;

    private Brand brand;
    private int titleColor;
    /**
     * Starts TRUE and is set FALSE by the first handleVoiceSearchIntent call, so the voice-search
     * extra is acted on at most once per activity instance.
     */
    private Boolean voiceSearchPending = Boolean.TRUE;
    protected boolean voiceSearchActive = false;
    protected SpeechRecognizer speechRecognizer;
    protected Intent speechIntent;
    protected ConstraintLayout voiceLayout;
    protected TextView errorHintView;
    /**
     * One shared row object reused as the trailing progress row and as the offline row; only its
     * type changes. Because it is the same object, resultItems.remove(placeholderResult) and
     * indexOf can find it.
     */
    private LibrarySearchResult placeholderResult;
    protected AlertDialogFragment dialogFragment;
    protected ConnectivityViewModel viewModel;
    /**
     * Filled by the view model observer registered in observeOfflineState; openOrDownloadTitle and
     * openSearchResult read it to decide between opening and prompting a download.
     */
    protected Boolean offlineMode;
    private Toolbar toolbar;
    private final int audioPermissionRequestCode = 101;
    protected boolean hasVoiceResults = false;
    private final String recordAudioPermission = "android.permission.RECORD_AUDIO";
    private int horizontalPadding;
    private ConnectivityReceiver connectivityReceiver;

    // Loads the next page of in-page results when the list is scrolled to its end.
    private RecyclerView.OnScrollListener loadMoreScrollListener = new RecyclerView.OnScrollListener() {
        int firstVisibleItem;
        int visibleItemCount;
        int totalItemCount;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only downward scrolls are checked. The list counts as scrolled to its end when first
            // visible position plus visible count equals the item count; for example, first 5 with
            // 5 visible of 10 items. Only exhibit pages load here, because more titles come from
            // the show-more row.
            if (dy > 0) {
                visibleItemCount = layoutManager.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItem + visibleItemCount == totalItemCount
                        && searchCall == null
                        && hasMoreExhibits) {
                    loadResults(false, "exhibit", exhibitNextPage);
                }
            }
        }
    };

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * Gives the text that voice matching compares against: the title for title rows and the
     * exhibit title for exhibit rows. Headers, placeholders and rows without text give null and
     * are skipped.
     */
    protected String getResultDisplayTitle(LibrarySearchResult result) {
        if (result.type.equals("title") && result.title != null) {
            return result.title;
        }
        if (result.type.equals("exhibit") && result.exhibitTitle != null) {
            return result.exhibitTitle;
        }
        return null;
    }

    /**
     * The check is that some spoken alternative, lowercased, appears inside text, so callers pass
     * text already lowercased. For example, text "river basins" with alternatives ["Rivers",
     * "River"] fails on "rivers" but matches on "river".
     */
    protected boolean matchesAnyKeyword(String text, ArrayList matches) {
        for (int j = 0; j < matches.size(); j++) {
            if (text.contains(((String) matches.get(j)).toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Destroys the recognizer as well as stopping it, so listening again needs a new one from
     * startSpeechRecognition. It also hides the voice overlay.
     */
    protected void stopVoiceRecognition() {
        speechRecognizer.stopListening();
        speechRecognizer.destroy();
        voiceLayout.setVisibility(View.GONE);
    }

    /**
     * Used only while the download hint is shown. A spoken "download" label starts the stored
     * download, a spoken "cancel" label drops it, and anything else repeats the prompt while voice
     * mode is still on.
     */
    protected void handleVoiceCommand(ArrayList matches) {
        if (matchesAnyKeyword(getString(R.string.chapter_download).toLowerCase(Locale.getDefault()), matches)) {
            stopVoiceRecognition();
            retryPendingDownload();
        } else if (matchesAnyKeyword(getString(R.string.cancel).toLowerCase(Locale.getDefault()), matches)) {
            stopVoiceRecognition();
            dismissDownloadDialog();
        } else if (voiceSearchActive) {
            showVoiceHint(getResources().getString(R.string.voice_download_hint));
        }
    }

    /**
     * Receives the speech recognizer callbacks. Only readiness, errors and final results have
     * handlers; the other callbacks are left empty.
     */
    class VoiceRecognitionListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            voiceLayout.setVisibility(View.VISIBLE);
            // When no results were found, the hint names the searched term. When results exist, a
            // generic command hint is shown. Otherwise the hint already set, such as the download
            // prompt, stays.
            if (emptyView.getVisibility() == View.VISIBLE) {
                Spanned voiceCommandEmptyHint =
                    FormatHtmlString.INSTANCE.fromHtml(
                        getResources().getString(R.string.voice_commands_user_hint_empty_list, searchTerm)
                    );
                errorHintView.setText(voiceCommandEmptyHint);
            } else if (hasVoiceResults) {
                errorHintView.setText(getResources().getString(R.string.voice_commands_user_hint));
            }
        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        /**
         * Any recognizer error ends the voice session instead of retrying. The numeric error code
         * is only logged.
         */
        @Override
        public void onError(int error) {
            voiceLayout.setVisibility(View.GONE);
            stopVoiceRecognition();
            LogUtils.logError(TAG, "Speech recognizer error " + error);
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                String spokenText = matches.get(0);
                // The hint text decides the meaning of the speech: while the download prompt is
                // showing, the words are a command rather than a title or a new query.
                if (errorHintView.getText().equals(getResources().getString(R.string.voice_download_hint))) {
                    handleVoiceCommand(matches);
                } else {
                    ArrayList items = resultItems;
                    if (items != null && !items.isEmpty()) {
                        int i = 0;
                        LibrarySearchResult matchedResult;
                        // Scans the results in list order and opens the first one whose
                        // HTML-stripped, lowercased display title contains any spoken alternative.
                        // It is always reported as position 0. If nothing matches, matchedResult
                        // ends as null.
                        while (true) {
                            if (i >= resultItems.size()) {
                                matchedResult = null;
                                break;
                            }
                            matchedResult = (LibrarySearchResult) resultItems.get(i);
                            String displayTitle = getResultDisplayTitle(matchedResult);
                            if (displayTitle != null
                                    && matchesAnyKeyword(FormatHtmlString.INSTANCE.fromHtml(displayTitle)
                                    .toString().toLowerCase(Locale.getDefault()), matches)) {
                                openSearchResult(matchedResult, 0);
                                break;
                            }
                            i++;
                        }

                        // No title matched, so the hint quotes the first alternative and listening
                        // restarts. Because of the return below, a list that has results is never
                        // replaced by a new voice search.
                        if (matchedResult == null) {
                            Spanned userErrorHint = FormatHtmlString.INSTANCE.fromHtml(
                                    getResources().getString(R.string.voice_commands_user_error_hint, spokenText));
                            showVoiceHint(userErrorHint.toString());
                        }
                        return;
                    }
                    // Nothing was listed, so the first alternative becomes a new query. setQuery
                    // with submit=true runs onQueryTextSubmit, which logs the search under the new
                    // id and loads results.
                    searchQuery = spokenText;
                    // set new search Id
                    searchId = EventIdGenerator.generate();
                    searchView.setQuery(searchQuery, true);
                    stopVoiceRecognition();
                }
            } else {
                stopVoiceRecognition();
            }
        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }

    /**
     * Clearing hasVoiceResults stops onReadyForSpeech from replacing this hint with the generic
     * results hint, unless the empty view is showing. Listening restarts on the existing
     * recognizer with the existing intent.
     */
    protected void showVoiceHint(String hint) {
        hasVoiceResults = false;
        errorHintView.setText(hint);
        speechRecognizer.startListening(speechIntent);
    }


    /**
     * Values of a result whose content has to be downloaded first. openOrDownloadTitle saves them
     * until the user confirms by dialog or by voice; dismissDownloadDialog discards them.
     */
    static class PendingDownload {
        public String bundleHistoryId;
        public String chapterId;
        public String exhibitId;
        public String highlightingTerm;
        public int position;
        public String contentType;
    }

    private PendingDownload pendingDownload;

    /**
     * Each mode first hides the empty view and the offline layout. Only results mode attaches the
     * load-more scroll listener and shows the collection bar. Results mode leaves the progress bar
     * as it is, because loadResults shows it right after.
     */
    private void setResultMode(int mode) {
        emptyView.setVisibility(View.GONE);
        offlineMessageLayout.setVisibility(View.GONE);
        if (mode == modeRecent) {
            loadingProgress.setVisibility(View.GONE);
            setCollectionBarVisibility(Visibility.GONE);
            resultsRecycler.setOnScrollListener(null);
            resultsRecycler.setAdapter(recentSearchesAdapter);
            resultsAdapterActive = true;
        } else if (mode == modeSuggestions) {
            loadingProgress.setVisibility(View.GONE);
            resultsRecycler.setOnScrollListener(null);
            setCollectionBarVisibility(Visibility.GONE);
            resultsRecycler.setAdapter(suggestionsAdapter);
            resultsAdapterActive = false;
        } else if (mode == modeResults) {
            resultsRecycler.setOnScrollListener(loadMoreScrollListener);
            resultsRecycler.setAdapter(resultsAdapter);
            setCollectionBarVisibility(Visibility.VISIBLE);
            resultsAdapterActive = true;
        }
    }

    /**
     * Stores how the search was started; logSearchSubmitted recognises "jumpTo", "recent",
     * "keyboard" and "suggestion".
     */
    public void setSearchMode(String mode) {
        searchMode = mode;
    }

    protected void openOrDownloadTitle(
        boolean isContentAvailable, String bundleHistoryId, String chapterId,
        String exhibitId, DownloadState downloadState,
        String highlightingTerm, int position, String type
    ) {
        // A download prompt appears only if the content is not available, no download is active
        // and offline mode is off. In every other case, including offline content that is not
        // downloaded, the table of contents opens directly with the availability flag passed
        // through.
        if (!isContentAvailable &&
                (downloadState == null || !downloadState.isActive()) &&
                !offlineMode
        ) {
            pendingDownload = new PendingDownload();
            pendingDownload.bundleHistoryId = bundleHistoryId;
            pendingDownload.chapterId = chapterId;
            pendingDownload.exhibitId = exhibitId;
            pendingDownload.highlightingTerm = highlightingTerm;
            pendingDownload.position = position;
            pendingDownload.contentType = type;
            if (voiceSearchActive) {
                showVoiceHint(getResources().getString(R.string.voice_download_hint));
            } else {
                // The "download_required" tag is how onPositiveClick and onNegativeClick tell this
                // dialog apart from dialogs handled by the parent activity.
                dialogFragment = new AlertDialogFragment.AlertDialogFragmentBuilder(this)
                    .setMessage(getString(R.string.download_required_message))
                    .setTitle(getString(R.string.download_required_title))
                    .setFinishAtDismiss(false)
                    .setPositiveButtonText(getString(R.string.chapter_download))
                    .setNegativeButtonText(getString(R.string.cancel))
                    .setCustomListener(true)
                    .build();
                dialogFragment.show(getSupportFragmentManager(), "download_required");
            }
        } else {
            logResultOpen(position, bundleHistoryId, exhibitId, isContentAvailable, type);
            openBookToc(isContentAvailable, bundleHistoryId, chapterId, exhibitId, highlightingTerm);
        }
    }

    private void logResultOpen(
        int position, String bundleHistoryId,
        String exhibitId, boolean isContentAvailable,
        String type
    ) {
        // Opens made during voice search are not logged as content-search selections.
        if (!voiceSearchActive) {
            resultsAdapter.logContentSearchSelected(
                position, bundleHistoryId,
                exhibitId, isContentAvailable, type
            );
        }
    }

    private void logDownloadPrompt(int which) {
        // Any button other than the positive one is logged as "Cancel".
        app.logFirebaseEventWithParams(
            AnalyticsDataSource.Companion
                .getInstance(getAssets())
                .getFirebaseAnalyticsEventWithParams(
                    EventTypes.LIBRARY_EVENT,
                    LibraryEvents.DOWNLOAD_REQUIRED_RESPONSE.getLookupKey(),
                    which == DialogInterface.BUTTON_POSITIVE ? "Download" : "Cancel"
                )
        );
    }

    protected void dismissDownloadDialog() {
        // The pending download is cleared even when no dialog exists, as happens when the download
        // was offered by voice.
        pendingDownload = null;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    private void setOfflineMode(Boolean offlineStatus) {
        this.offlineMode = offlineStatus;
    }

    private void updateInternetConnection(Boolean isDeviceConnected) {
        viewModel.setInternetConnection(isDeviceConnected);
    }

    /**
     * Called from onResume, so a new observer tied to this activity's lifecycle is added on each
     * resume.
     */
    private void observeOfflineState() {
        viewModel.getMobileLiveViewEnabled().observe(this, offlineStatus -> setOfflineMode(offlineStatus));
    }

    // Override the DownloadDialog callback method onPositiveClick.
    @Override
    public void onPositiveClick(DialogInterface dialog, int which, String tag) {
        if (tag.equals("download_required")) {
            // retryPendingDownload reaches openBookToc, which clears the pending download and
            // dismisses the dialog before the event is logged.
            retryPendingDownload();
            logDownloadPrompt(which);
        } else {
            super.onPositiveClick(dialog, which, tag);
        }
    }

    // Override the DownloadDialog callback method onNegativeClick.
    @Override
    public void onNegativeClick(DialogInterface dialog, int which, String tag) {
        if (tag.equals("download_required")) {
            // Cancelling by touch also ends a voice session that is still listening for the
            // download answer.
            if (voiceLayout != null && voiceLayout.getVisibility() == View.VISIBLE) {
                stopVoiceRecognition();
            }
            dismissDownloadDialog();
            logDownloadPrompt(which);
        } else {
            super.onNegativeClick(dialog, which, tag);
        }
    }

    private void openBookToc(
        boolean isContentAvailable,
        String bundleHistoryId, String chapterId,
        String exhibitId, String highlightingTerm
    ) {
        // Prepare the exhibit and chapter for reader
        Intent intent = new Intent(this, TocActivity.class);
        // Chapter and exhibit are added only when both are non-empty; highlighting is added only
        // together with them. The pending download is cleared before the activity starts so it
        // cannot be started again later.
        intent.putExtra("homeButtonState", 2);
        intent.putExtra("is_content_downloaded", isContentAvailable);
        intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
        if (!TextUtils.isEmpty(chapterId) && !TextUtils.isEmpty(exhibitId)) {
            intent.putExtra("chapterId", chapterId);
            intent.putExtra("exhibitId", exhibitId);
            if (highlightingTerm != null) {
                intent.putExtra("highlightingTerm", highlightingTerm);
                intent.putExtra("usesHighlightingTokens", true);
            }
        }
        dismissDownloadDialog();
        startActivity(intent);
    }

    public void clearRecentSearches() {
        // Clears the shared list, including the clear row, and stores an empty set, so the next
        // loadRecentSearches also returns an empty list.
        recentSearches.clear();
        recentSearchesAdapter.notifyDataSetChanged();
        HashSet<String> stored = new HashSet<>();
        SharedPreferences.Editor editor = getSharedPreferences("LibrarySearchPref", 0).edit();
        editor.putStringSet("RecentSearchKey", stored);
        editor.apply();
        app.logFirebaseEventWithParams(
            AnalyticsDataSource.Companion.getInstance(getAssets()).getFirebaseAnalyticsEventWithParams(
                EventTypes.LIBRARY_EVENT,
                LibraryEvents.CLEAR_RECENT_SEARCHES.getLookupKey()
            )
        );
    }

    public void refreshSearchId() {
        searchId = EventIdGenerator.generate();
    }

    public void saveRecentSearch(String term) {
        int indexSaved = 0;
        // Looks for a stored entry with the same text. A match is removed so the term moves to the
        // front instead of appearing twice.
        while (true) {
            if (indexSaved >= recentSearches.size()) {
                indexSaved = -1;
                break;
            }
            TimestampedName recent = (TimestampedName) recentSearches.get(indexSaved);
            if (recent.getName().equals(term) && recent.isStored()) {
                break;
            }
            indexSaved++;
        }
        if (indexSaved == -1) {
            // For a new term, a full list drops the entry before the trailing clear row, which is
            // the oldest search. Example with a limit of 5: five searches plus the clear row give
            // size 6 > 5, so index 4 is removed.
            if (recentSearches.size() > maxRecentSearches) {
                recentSearches.remove(recentSearches.size() - 2); // remove the oldest entry before the clear item
            }
        } else {
            recentSearches.remove(indexSaved);
        }

        // Add to recentSearches list
        recentSearches.add(0, new TimestampedName(term, System.currentTimeMillis(), true));

        // appendClearRecentItem adds a clear row only when the last row is a stored entry, so the
        // row kept at the end is not duplicated. The set written below holds at most
        // maxRecentSearches stored entries.
        appendClearRecentItem();
        recentSearchesAdapter.notifyDataSetChanged();

        Set stored = collectRecentSearches();

        SharedPreferences.Editor editor = getSharedPreferences("LibrarySearchPref", 0).edit();
        editor.putStringSet("RecentSearchKey", stored);
        editor.apply();
    }

    /**
     * Records what was typed before a suggestion replaces the query text, for later logging.
     */
    public void saveTypedQuery() {
        lastSuggestionQuery = searchQuery;
    }

    public void appendClearRecentItem() {
        if (!recentSearches.isEmpty()) {
            String emptyItem = getResources().getString(R.string.clear_recent_search);
            int lastIndex = recentSearches.size() - 1;
            if (((TimestampedName) recentSearches.get(lastIndex)).isStored()) {
                // The clear row gets the largest timestamp and stored=false. Because of that,
                // saveRecentSearch never matches it and collectRecentSearches never saves it.
                recentSearches.add(new TimestampedName(emptyItem, Long.MAX_VALUE, false));
            }
        }
    }

    public boolean hasInternetConnection() {
        // Reads the latest value published by the connection monitor registered in
        // observeConnectionState.
        return viewModel.getInternetConnection().getValue();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch anywhere in the activity ends voice mode; the event is still dispatched as
        // usual.
        if (voiceLayout != null && voiceLayout.getVisibility() == View.VISIBLE) {
            stopVoiceRecognition();
        }
        if (voiceSearchActive) {
            voiceSearchActive = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The snackbar is anchored to the content view, so it is dismissed when the configuration
        // changes.
        offlineSnackbar.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Devices flagged portrait-only are locked to portrait unless landscape was already
        // requested.
        if (getResources().getBoolean(R.bool.portrait_only)
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.activity_library_search_result);
        contentView = findViewById(R.id.library_search_result_content);

        appServices = AppServices.getInstance();
        app = DalnotixApplication.get(this);
        apiSession = appServices.getApiSession();
        analyticsLogger = appServices.getAnalyticsTracker();
        searchApi = appServices.getDefaultProvider().getSearchApi();

        OrgFeaturesLiveData orgFeaturesLiveData = OrgFeaturesLiveData.Companion.get(getApplicationContext());
        ConnectivityViewModelFactory factory = new ConnectivityViewModelFactory(orgFeaturesLiveData);
        viewModel = new ViewModelProvider(this, factory).get(ConnectivityViewModel.class);

        // Tablets show more titles, more suggestions before show-more, and keep more recent
        // searches (3, 3 and 8, against 2, 2 and 5).
        boolean isTablet = ScreenLayoutUtils.isTabletLayout(getApplicationContext());
        suggestionInsertIndex = isTablet ? 3 : 2;
        titlePageSize = isTablet ? 3 : 2;
        maxRecentSearches = isTablet ? tabletRecentLimit : compactRecentLimit;

        searchViewMaxWidth = getResources().getDimensionPixelSize(R.dimen.view_maximum_width);

        brand = app.getAxisManager().getAxis().brand;
        // A brand title color of 0 counts as unset, and the text falls back to white.
        if (brand != null && brand.titleColorInt != 0) {
            titleColor = brand.titleColorInt;
        } else {
            titleColor = Color.WHITE;
        }

        // Views and adapters are set up before initResultsRecycler, because its setResultMode call
        // uses the empty view, the offline layout, the progress bar, the collection bar and the
        // recent-searches adapter. brand and titleColor are set before setupToolbar, which tints
        // the back arrow with titleColor.
        setupToolbar();
        loadingProgress = (ProgressBar) findViewById(R.id.loading_results);
        initOfflineViews();
        initSuggestionsAdapter();
        initResultsAdapter();
        initRecentSearches();
        initEmptyState();
        // Show collection title
        showCollectionTitle();
        initResultsRecycler();

        // generate a new search Id
        searchId = EventIdGenerator.generate();
        // placeholder item used for the progress bar and offline row at the end of the results
        placeholderResult = new LibrarySearchResult();

        savedState = savedInstanceState;
        horizontalPadding = getResources().getDimensionPixelSize(R.dimen.my_library_search_horizontal_padding);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.search_toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has already run; without a toolbar there is nothing to style.
        if (toolbar == null) {
            return;
        }
        View titleBar = toolbar.findViewById(R.id.search_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tintBackIcon();
        if (brand != null) {
            titleBar.setBackgroundColor(brand.backgroundColorInt);
            toolbar.setBackgroundDrawable(new ColorDrawable(brand.backgroundColorInt));
        } else {
            toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.ab_dalnotix_grad));
        }
    }

    private void showCollectionTitle() {
        // Runs only for a search inside a collection, taken from the "currentCollection" extra.
        // collectionTitleBar is assigned only on this path, so setCollectionBarVisibility uses it
        // only when a collection id is set.
        if (getCollectionId() != null) {
            collectionTitleBar = (ViewGroup) findViewById(R.id.collections_results_title_bar);
            CollectionResult collectionResult = mLibrary.getCollectionResult(getCollectionId());
            if (collectionResult != null) {
                if (TextUtils.isEmpty(getCollectionId())) {
                    collectionTitleBar.setVisibility(View.GONE);
                } else {
                    collectionTitleBar.setVisibility(View.VISIBLE);
                }
                // Uses the name for the device language and falls back to "en" when that name is
                // missing or empty. It is uppercased and placed into an HTML string resource.
                String collectionTitle = collectionResult.localizedNames.get(Locale.getDefault().getLanguage());
                if (collectionTitle == null || collectionTitle.isEmpty()) {
                    collectionTitle = collectionResult.localizedNames.get("en");
                }
                Spanned styledTitle = Html.fromHtml(getString(R.string.collection_search_results,
                        collectionTitle.toUpperCase(Locale.getDefault())));
                SpannableStringBuilder stylishText = new SpannableStringBuilder(styledTitle);
                ((TextView) collectionTitleBar.findViewById(R.id.collections_results_title)).setText(stylishText);
                // Color.parseColor throws IllegalArgumentException if the collection's color
                // string cannot be parsed.
                collectionTitleBar.setBackgroundColor(Color.parseColor(collectionResult.color));
            }
        }
    }

    private void initEmptyState() {
        // Show a message when no exhibits are found
        emptyView = findViewById(R.id.empty_library_search_result_on_axis);
        Button buttonSearch = (Button) findViewById(R.id.new_search_button);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets to a blank query without submitting, then focuses the platform search
                // text field, found by its framework id name, and opens the keyboard on it.
                searchTerm = null;
                clearVoiceSearchState();
                searchView.setQuery(searchTerm, false);
                searchView.requestFocus();
                int searchSrcTextId = getResources().getIdentifier("android:id/search_src_text", null, null);
                View searchTextView = searchView.findViewById(searchSrcTextId);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchTextView, InputMethodManager.SHOW_IMPLICIT);
                emptyView.setVisibility(View.GONE);
                app.logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion
                        .getInstance(getAssets())
                        .getFirebaseAnalyticsEventWithParams(
                            EventTypes.LIBRARY_EVENT,
                            LibraryEvents.NEW_SEARCH_BUTTON.getLookupKey()
                        )
                );
            }
        });
    }

    private void initOfflineViews() {
        offlineSuggestionMessage = getResources().getString(R.string.offline_message_on_suggestion);
        offlineLoadMoreMessage = getResources().getString(R.string.offline_message_on_load_more_inkdocs);
        // One snackbar is reused; showOfflineSuggestions and handleOfflineRequest set its text
        // before each show.
        offlineSnackbar = Snackbar.make(contentView, R.string.offline_message_on_suggestion, Snackbar.LENGTH_LONG);
        connectivityReceiver = new ConnectivityReceiver();
        offlineMessageLayout = (LinearLayout) findViewById(R.id.offline_message_on_new_request);
        findViewById(R.id.try_again_on_new_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Try again repeats a fresh search from the first title page.
                loadResults(true, "title", "0");
            }
        });
    }

    private void initRecentSearches() {
        recentSearches = loadRecentSearches();
        // The adapter shares the recentSearches list, so the clear row added next is shown as
        // well.
        recentSearchesAdapter = new RecentSearchAdapter(this, recentSearches);
        appendClearRecentItem();
    }

    private void initSuggestionsAdapter() {
        suggestions = new ArrayList<>();
        overflowSuggestions = new ArrayList<>();
        // The adapter is told whether the search is limited to a collection.
        suggestionsAdapter = new SearchResultsAdapter(this, suggestions, getCollectionId() != null, this);
    }


    private void initResultsAdapter() {
        resultItems = new ArrayList<>();
        resultsAdapter = new LibrarySearchResultAdapter(this, resultItems, analyticsLogger, this);
    }

    private void initResultsRecycler() {
        resultsRecycler = (RecyclerView) findViewById(R.id.search_results);
        resultsRecycler.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this);
        resultsRecycler.setLayoutManager(layoutManager);
        // Recent searches are shown first, until the user types.
        setResultMode(modeRecent);
    }

    public int getTitleSuggestionCount() {
        return titleSuggestionCount;
    }

    public Integer getExhibitTotalCount() {
        return exhibitTotalCount;
    }

    public Integer getTitleTotalCount() {
        return titleTotalCount;
    }

    private Set collectRecentSearches() {
        Set stored = new HashSet<>();
        // Takes only the first maxRecentSearches rows and keeps the stored ones, written as their
        // string form; the constructor taking a string reads them back. The HashSet loses order,
        // so loadRecentSearches sorts again by timestamp.
        int max = Math.min(recentSearches.size(), maxRecentSearches);
        for (int i = 0; i < max; i++) {
            if (((TimestampedName) recentSearches.get(i)).isStored()) {
                stored.add(((TimestampedName) recentSearches.get(i)).toString());
            }
        }
        return stored;
    }

    private ArrayList loadRecentSearches() {
        Set<String> storedSet = getSharedPreferences("LibrarySearchPref", 0).getStringSet("RecentSearchKey", null);
        ArrayList recent = new ArrayList<>();
        // Returns an empty list when nothing has been saved yet. Otherwise entries are sorted by
        // descending timestamp; for example 100, 300, 200 become 300, 200, 100.
        if (storedSet != null) {
            for (String name : storedSet) {
                recent.add(new TimestampedName(name));
            }
            // newest first
            Collections.sort(recent, new Comparator<TimestampedName>() {
                @Override
                public int compare(TimestampedName lhs, TimestampedName rhs) {
                    if (lhs.getTimestamp() < rhs.getTimestamp()) {
                        return 1;
                    }
                    if (lhs.getTimestamp() > rhs.getTimestamp()) {
                        return -1;
                    }
                    return 0;
                }
            });
        }
        return recent;
    }

    private void setCollectionBarVisibility(Visibility visibility) {
        // Does nothing outside a collection, where collectionTitleBar may not have been looked up.
        if (!TextUtils.isEmpty(getCollectionId())) {
            if (visibility == Visibility.VISIBLE) {
                collectionTitleBar.setVisibility(View.VISIBLE);
            } else {
                collectionTitleBar.setVisibility(View.GONE);
            }
        }
    }

    private void applyExhibitPaging(Response response) {
        // The next-page token is replaced only when more exhibits exist. When they do not, the old
        // token stays, but hasMoreExhibits being false keeps the scroll listener from using it.
        hasMoreExhibits = response.info.paging.moreResults;
        if (hasMoreExhibits) {
            exhibitNextPage = response.info.paging.pageNext;
        }
        exhibitTotalCount = response.info.paging.totalCount;
        exhibitPageStart = response.info.paging.pageStart;
        exhibitPageCount = String.valueOf(response.info.paging.count);
    }

    private void applyTitlePaging(Response response) {
        titleTotalCount = response.info.paging.totalCount;
        // Remaining titles equal the total minus the size of this page. Example: total 7 and page
        // 2 give 5, which is more than 1, so a show-more row is inserted. With exactly 1 left,
        // reloadExhibitResults fetches that title directly and no row is added.
        titleReturnedCount = ((List) response.result).size();
        hasMoreTitles = response.info.paging.moreResults;
        if (hasMoreTitles) {
            titleNextPage = response.info.paging.pageNext;
            remainingTitleCount = titleTotalCount.intValue() - titleReturnedCount;
            if (remainingTitleCount.intValue() > 1 && !voiceSearchActive)
                addShowMoreTitle();
        }
        titlePageStart = response.info.paging.pageStart;
        titlePageCount = String.valueOf(response.info.paging.count);
    }

    protected void applyInitialResults(Response response) {
        // Called once the exhibit reload has finished, so an empty list means neither titles nor
        // exhibits matched; the count headers are added only for non-empty pages.
        if (resultItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            hasVoiceResults = false;
        } else {
            hasVoiceResults = true;
            resultsRecycler.setVisibility(View.VISIBLE);
        }
        setCollectionBarVisibility(Visibility.VISIBLE);
        resultsRecycler.scrollToPosition(0);
        resultsAdapter.notifyDataSetChanged();
        applyExhibitPaging(response);
        // In voice mode the microphone permission is checked and listening starts. Otherwise the
        // user may be asked for the permission once.
        if (voiceSearchActive) {
            checkAudioPermissionAndListen();
        } else maybeRequestAudioPermission();
    }

    public Integer getRemainingTitleCount() {
        return remainingTitleCount;
    }

    public int getTitleResultCount() {
        return titleReturnedCount;
    }

    public int getOverflowSuggestionCount() {
        return overflowSuggestions.size();
    }

    public void showMoreSuggestions() {
        // Overflow rows go where the show-more row was, and then overflow is cleared, so
        // getOverflowSuggestionCount reports 0 afterwards.
        suggestions.addAll(suggestionInsertIndex, overflowSuggestions);
        // The adapter has already taken the show-more row out of the list at this index.
        suggestionsAdapter.notifyItemRemoved(suggestionInsertIndex);
        suggestionsAdapter.notifyItemRangeInserted(suggestionInsertIndex, overflowSuggestions.size());
        overflowSuggestions.clear();
    }

    public void loadResults(boolean reloadingTitle, String type, String pageStart) {
        // reloadingTitle=true starts a fresh first page of the given type, with pageStart "0";
        // false appends the page named by pageStart. Offline UI left from an earlier failure is
        // removed before the request.
        pendingReload = reloadingTitle;
        searchType = type;
        handleOfflineRequest(false, reloadingTitle, type);

        // The default of 10 applies to exhibit pages. A title "load more" asks for every remaining
        // title in one request. An exhibit "load more" appends the progress placeholder as the
        // last row.
        String pageCount = "10";
        // add loading item at the end of the recycler view
        if (!reloadingTitle) {
            if (!type.equals("exhibit")) {
                pageCount = String.valueOf(remainingTitleCount);
            } else {
                addLoadingItem("progress_bar_on_more_result_request");
            }
        } else {
            // A fresh search shows the spinner and sets hasMoreExhibits to false, so scrolling
            // cannot request another page until new paging arrives.
            setResultMode(modeResults);
            showLoading();
            hasMoreExhibits = false;
            if (type.equals("title")) {
                pageCount = String.valueOf(titlePageSize);
                titleReturnedCount = 0;
            }
        }
        // Voice search asks for 10 items on a tablet in portrait and 5 otherwise, replacing every
        // page count chosen above.
        if (voiceSearchActive) {
            // limit items fetched for voice search
            pageCount = ScreenLayoutUtils.isTabletLayout(getApplicationContext())
                    && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "10" : "5";
        }
        resultsAdapter.setInPageMode(voiceSearchActive);

        // Both this request and the suggestion request pass the same pair of tag strings to the
        // API.
        addApiCall(searchCall = searchApi.getLibrarySearchResults(searchTerm, getCollectionId(), pageStart, type, pageCount, "<b><span>", "</span></b>"));

        searchCall.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {

                Response searchResults = (Response) response.body();

                loadingProgress.setVisibility(View.GONE);

                if (type.equals("exhibit")) {
                    // always remove progress bar on adapter on body response
                    resultItems.remove(placeholderResult);
                    resultsAdapter.notifyItemRemoved(resultItems.size());
                }

                // An empty body only clears the request; the list stays as it is.
                if (searchResults == null) {
                    removeApiCall(searchCall);
                    searchCall = null;
                    return;
                }

                if (reloadingTitle) {
                    // A fresh title page rebuilds the list as count header, titles and optional
                    // show-more row, then chains the exhibit reload. That exhibit response appends
                    // its own header and finishes with applyInitialResults.
                    if (type.equals("title")) {
                        resultItems.clear();
                        addCountHeader("matching_inkdoc", ((List) searchResults.result).size());

                        resultItems.addAll((Collection) searchResults.result);
                        applyTitlePaging(searchResults);
                        reloadExhibitResults();
                    } else {
                        addCountHeader("matching_inpage", ((List) searchResults.result).size());
                        // limit inPage matches for voice search
                        if (voiceSearchActive && resultItems.size() < getResources().getInteger(R.integer.voice_total_results)) {
                            resultItems.addAll((Collection) searchResults.result);
                        } else if (!voiceSearchActive) {
                            resultItems.addAll((Collection) searchResults.result);
                        }
                        applyInitialResults(searchResults);
                    }
                } else if (!voiceSearchActive) {
                    handleMoreResults(searchResults, type);
                }

                logSearchEvent(type);
                removeApiCall(searchCall);
                searchCall = null;
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                LogUtils.logErrorWithThrowable(TAG, "Error getting more search results", throwable);
                // The failure is marked for retry, which the connectivity receiver and the next
                // loadResults call use. The offline UI matching this request kind is shown.
                pendingOfflineRetry = true;
                loadingProgress.setVisibility(View.GONE);
                handleOfflineRequest(true, reloadingTitle, type);
                removeApiCall(searchCall);
                searchCall = null;
            }
        });
    }

    protected void clearVoiceSearchState() {
        // Leaves the adapter's in-page mode only when the activity is no longer in voice mode.
        if (resultsAdapter.getVoiceSearchActive() && !voiceSearchActive) {
            resultsAdapter.setInPageMode(false);
        }
    }

    private void reloadExhibitResults() {
        // With exactly one title left, that title is requested as a next page (page count "1")
        // before the exhibit reload.
        if (hasMoreTitles && remainingTitleCount.intValue() == 1) {
            loadResults(false, "title", titleNextPage);
        }
        loadResults(true, "exhibit", "0");
    }

    private void handleMoreResults(Response response, String type) {
        if (type.equals("title")) {
            // Title pages go at index titlePageSize + 1, replacing the show-more row. Example on a
            // phone: header 0, titles 1–2 and show-more 3, so row 3 is removed and the new titles
            // start at 3. With one remaining title no row was added, so nothing is removed.
            int titleStartIndex = titlePageSize + 1;
            if (remainingTitleCount.intValue() != 1) {
                resultItems.remove(titleStartIndex);
                resultsAdapter.notifyItemRemoved(titleStartIndex);
            }
            resultItems.addAll(titleStartIndex, (Collection) response.result);
            resultsAdapter.notifyItemRangeInserted(titleStartIndex, ((List) response.result).size());
            applyTitlePaging(response);
        } else {
            resultItems.addAll((Collection) response.result);
            resultsAdapter.notifyDataSetChanged();
            applyExhibitPaging(response);
        }
    }

    public void handleOfflineRequest(boolean onStart, Boolean reloadingTitle, String type) {
        // Does nothing unless a failure is pending. onStart is true when called from a failure,
        // and the offline UI is shown. It is false when a new request starts, and that UI is
        // removed again.
        if (pendingOfflineRetry) {
            int lastItem = resultItems.size();
            if (onStart) {
                // Show the offline message when reloadingTitles.
                if (reloadingTitle) {
                    offlineMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    // Title "load more" failures use the snackbar. Exhibit failures turn the
                    // trailing progress placeholder into an offline row in place, at index size -
                    // 1, and scroll to it.
                    if (type.equals("title")) {
                        if (!offlineSnackbar.getView().isShown()) {
                            offlineSnackbar.setText(offlineLoadMoreMessage);
                            offlineSnackbar.show();
                        }
                    } else {
                        // update last item
                        placeholderResult.type = "offline_on_more_result_request";
                        lastItem--;
                        resultsAdapter.notifyItemChanged(lastItem);
                        resultsRecycler.scrollToPosition(lastItem);
                    }
                }
            } else {
                pendingOfflineRetry = false;
                if (reloadingTitle) {
                    offlineMessageLayout.setVisibility(View.GONE);
                } else {
                    int placeholderIndex = resultItems.indexOf(placeholderResult);
                    if (placeholderIndex >= 0) {
                        resultItems.remove(placeholderIndex);
                        resultsAdapter.notifyItemRemoved(placeholderIndex);
                    }
                }
            }
        }
    }

    private void fetchSuggestions() {
        addApiCall(suggestionCall = this.searchApi.getLibrarySearchSuggestions(this.searchQuery,
                this.getCollectionId(), "<b><span>", "</span></b>"));
        suggestionCall.enqueue(new Callback() {

            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                resultsRecycler.setVisibility(View.VISIBLE);
                Response suggestionResults = (Response) response.body();
                // When the server returns nothing, nextSuggestionIndex becomes 1 and the
                // typed-query rows are left as they are.
                if (!((List) suggestionResults.result).isEmpty()) {
                    applySuggestions((List) suggestionResults.result);
                } else {
                    nextSuggestionIndex = 1;
                }

                suggestionsAdapter.notifyDataSetChanged();
                resultsRecycler.scrollToPosition(0);

                removeApiCall(suggestionCall);
                suggestionCall = null;
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // A canceled call means the user has typed another character in the search box.
                if (!call.isCanceled()) {
                    showOfflineSuggestions();
                }
                Log.v(TAG, "Error getting the library suggestion response", throwable);
                removeApiCall(suggestionCall);
                suggestionCall = null;
            }
        });
    }

    private void showOfflineSuggestions() {
        if (!offlineSnackbar.getView().isShown()) {
            offlineSnackbar.setText(offlineSuggestionMessage);
            offlineSnackbar.show();
        }
        // Offline fallback: titles already in the local library that match the query are appended
        // after the typed-query rows. When there are any, an "inkdoc_suggestion" row goes first;
        // the cursor is closed afterwards.
        GraphCursor titleCursor = mLibrary.queryTitles(Library.SortField2.DEFAULT, searchQuery, null, null, null, false);
        int titleCount;
        if (titleCursor != null) {
            titleCount = titleCursor.getCount();
        } else {
            titleCount = 0;
        }
        if (titleCount > 0) {
            LibrarySuggestionResult moreInkDocsSuggestion = new LibrarySuggestionResult("inkdoc_suggestion");
            suggestions.add(moreInkDocsSuggestion);
        }
        // Applies the locally available titles as suggestions
        for (int i = 0; i < titleCount; i++) {
            GraphNode node = (GraphNode) titleCursor.readAs(i, GraphNode.class);
            Title title = (Title) node.toObject(Title.class);
            suggestions.add(new LibrarySuggestionResult("title", title.s9id, title.title));
        }
        if (titleCursor != null) {
            titleCursor.close();
        }
        resultsRecycler.setVisibility(View.VISIBLE);
        suggestionsAdapter.notifyDataSetChanged();
        resultsRecycler.scrollToPosition(0);
    }

    private String getCollectionId() {
        // The collection id comes from the current intent, so onNewIntent's setIntent changes it.
        if (getIntent().getExtras() != null) {
            return getIntent().getExtras().getString("currentCollection");
        }
        return null;
    }

    // Adds the typed query, and its exact-phrase form for multi-word queries, as suggestions.
    private void addTypedQuerySuggestions() {
        if (!TextUtils.isEmpty(searchQuery)) {
            // The query is already trimmed, so splitting on whitespace counts words. Example:
            // "river delta" gives 2 words and no quote, so a phrase row with raw text "\"river
            // delta\"" is added before the plain row. "river" gets only the plain row.
            if (searchQuery.split("\\s+").length > 1 && !searchQuery.contains("\"")) {
                LibrarySuggestionResult phraseSuggestion = new LibrarySuggestionResult("suggestion");
                // Display text is lowercased with Locale.US and wrapped in HTML. Spaces in the
                // label become non-breaking so it does not wrap.
                phraseSuggestion.suggestion = "<b>\"" + searchQuery.toLowerCase(Locale.US) + "\"</b> <i>"
                        + getString(R.string.exact_phrase_search).replace(" ", "&nbsp;")
                        + "</i>";
                phraseSuggestion.rawSuggestion = "\"" + searchQuery + "\"";
                suggestions.add(phraseSuggestion);
            }
            LibrarySuggestionResult querySuggestion = new LibrarySuggestionResult("suggestion");
            querySuggestion.suggestion = "<b>" + searchQuery.toLowerCase(Locale.US) + "</b>";
            querySuggestion.rawSuggestion = searchQuery;
            suggestions.add(querySuggestion);
            suggestionsAdapter.notifyDataSetChanged();
        }
    }

    protected void applySuggestions(List suggestionList) {
        // Placement starts after the typed-query rows (1 or 2). Title suggestions are counted, but
        // one is listed only if its bundle is in the local library, and it is appended at the end.
        // Other suggestions fill up to suggestionInsertIndex, and the rest overflow. Example on a
        // phone with one typed row: A goes to 1, B and C overflow, and nextSuggestionIndex ends at
        // 4.
        nextSuggestionIndex = suggestions.size();
        titleSuggestionCount = 0;
        for (LibrarySuggestionResult suggestion : (List<LibrarySuggestionResult>) suggestionList) {
            if (suggestion.type.equals("title")) {
                titleSuggestionCount++;
                if (mLibrary.hasBundle(suggestion.bundleHistoryId)) {
                    suggestions.add(suggestion);
                }
                continue;
            }
            int index = nextSuggestionIndex;
            if (index < suggestionInsertIndex) {
                suggestions.add(index, suggestion);
            } else {
                overflowSuggestions.add(suggestion);
            }
            nextSuggestionIndex++;
        }
        addShowMoreSuggestions();
    }

    private void addShowMoreSuggestions() {
        int overflowCount = overflowSuggestions.size();
        // Two or more overflow rows are hidden behind a show-more row. A single overflow row is
        // shown directly instead, because a show-more row for one item adds nothing.
        if (overflowCount > 1) {
            suggestions.add(suggestionInsertIndex, new LibrarySuggestionResult("show_more_title"));
        } else if (overflowCount == 1) {
            suggestions.add(suggestionInsertIndex, overflowSuggestions.get(0));
            overflowSuggestions.clear();
        }
        if (titleSuggestionCount > 0) {
            // The title header follows the other suggestions. When some overflowed, it goes at
            // suggestionInsertIndex + 1, just after the show-more row. Continuing the example: 4 >
            // 2 gives index 3, so the list is [query, A, show more, titles header, titles...].
            int index = nextSuggestionIndex > suggestionInsertIndex ? suggestionInsertIndex + 1 : nextSuggestionIndex;
            suggestions.add(index, new LibrarySuggestionResult("inkdoc_suggestion"));
        }
    }

    private void resetSuggestions() {
        // Both lists are emptied before the typed-query rows are added again, so suggestions from
        // the previous query do not stay.
        suggestions.clear();
        overflowSuggestions.clear();
        addTypedQuerySuggestions();
    }

    private void showLoading() {
        resultsRecycler.setVisibility(View.GONE);
        offlineSnackbar.dismiss();
        loadingProgress.setVisibility(View.VISIBLE);
    }

    private void addLoadingItem(String type) {
        // Reuses the shared placeholder, so at most one progress or offline row can be matched and
        // removed by identity.
        LibrarySearchResult loadingItem = placeholderResult;
        loadingItem.type = type;
        resultItems.add(loadingItem);
        resultsAdapter.notifyItemInserted(resultItems.size() - 1);
    }

    // count header for the item type (exhibit or titles)
    private void addCountHeader(String type, int itemsAvailable) {
        // No header for an empty page, so an empty search leaves resultItems empty and
        // applyInitialResults shows the empty view.
        if (itemsAvailable > 0) {
            LibrarySearchResult countTitle = new LibrarySearchResult();
            countTitle.type = type;
            resultItems.add(countTitle);
        }
    }

    private void addShowMoreTitle() {
        LibrarySearchResult showMoreTitle = new LibrarySearchResult();
        showMoreTitle.type = "show_more_title";
        resultItems.add(titlePageSize + 1, showMoreTitle);
    }

    private void logSearchEvent(String type) {
        // Nothing is logged until one result type has both a total count and a page start. The
        // values of the requested type are then used.
        if ((exhibitTotalCount == null || TextUtils.isEmpty(exhibitPageStart))
                && (titleTotalCount == null || TextUtils.isEmpty(titlePageStart)))
            return;

        String pageStart, pageCount;
        int count;

        if (type.equals("title")) {
            pageStart = titlePageStart;
            pageCount = titlePageCount;
            count = titleTotalCount;
        } else {
            pageStart = exhibitPageStart;
            pageCount = exhibitPageCount;
            count = exhibitTotalCount;
        }
        Event.Context s9Context = new Event.Context();
        s9Context.siteId = this.apiSession.getApiContext().getSiteId();

        analyticsLogger.logEvent(
                new EventInfo.ContentSearch(
                        searchTerm, searchId, "library",
                        Integer.valueOf(count), null, null, Boolean.FALSE, type, pageStart, pageCount
                ),
                s9Context
        );
    }

    public void logSearchSubmitted(String submittedSearchId, Event.Context s9Context) {
        if (s9Context == null) {
            s9Context = new Event.Context();
            s9Context.siteId = this.apiSession.getApiContext().getSiteId();
        }
        String loggedTerm = searchTerm;
        String typedTerm = searchQuery;
        int position = 0;
        // onQueryTextSubmit sets searchMode before calling this; a switch on a null String would
        // throw NullPointerException. Position is the title suggestion count for "jumpTo", the
        // last index of the recent list for "recent", and nextSuggestionIndex for keyboard or
        // suggestion searches.
        switch (searchMode) {
            case "jumpTo":
                position = titleSuggestionCount;
                loggedTerm = searchQuery;
                break;
            case "recent":
                if (recentSearches != null) {
                    position = recentSearches.size() - 1;
                }
                typedTerm = null;
                break;
            case "keyboard":
                position = nextSuggestionIndex;
                break;
            case "suggestion":
                position = nextSuggestionIndex;
                typedTerm = lastSuggestionQuery;
                break;
            default:
                break;
        }
        analyticsLogger.logEvent(
                new EventInfo.ContentSearchSubmitted(loggedTerm, typedTerm, Integer.valueOf(position),
                        submittedSearchId, "library", searchMode),
                s9Context
        );
        // Firebase gets the submitted term, or the text being typed when no search has been
        // submitted yet.
        app.logFirebaseEventWithParams(
            AnalyticsDataSource.Companion
                .getInstance(getAssets())
                .getFirebaseAnalyticsEventWithParams(
                    EventTypes.LIBRARY_EVENT,
                    LibraryEvents.SEARCH_QUERY.getLookupKey(),
                    searchTerm == null ? getCurrentTypingTerm() : searchTerm
                )
        );
    }

    protected void openSearchResult(LibrarySearchResult result, int position) {
        String bundleHistoryId = result.bundleHistoryId;
        String chapterId = result.chapterId;
        String exhibitId = result.exhibitId;
        String highlightingTerm = HighlightingUtils.buildHighlightPattern(
                Arrays.asList(result.highlightingTokens), Arrays.asList(result.highlightingCJKTokens)).pattern();
        DownloadState downloadState = mLibraryManager.createDownload(bundleHistoryId, chapterId);
        // Content counts as available only when a download state exists and its state code equals
        // the value checked here.
        boolean isContentAvailable = downloadState != null && downloadState.getState() == 1000;
        // Titles always go through the availability check without highlighting. Exhibits open in
        // place only when available and not offline; otherwise they take the same path with their
        // highlight pattern. In both cases the keyboard is hidden afterwards.
        if (result.type.equals("title")) {
            openOrDownloadTitle(isContentAvailable, bundleHistoryId, chapterId, exhibitId, downloadState, null,
                    position, result.type);
        } else if (result.type.equals("exhibit")) {
            if (isContentAvailable && !offlineMode) {
                resultsAdapter.openExhibit(bundleHistoryId, exhibitId, highlightingTerm);
                logResultOpen(position, bundleHistoryId, exhibitId, isContentAvailable, result.type);
            } else {
                openOrDownloadTitle(isContentAvailable, bundleHistoryId, chapterId, exhibitId, downloadState,
                        highlightingTerm, position, result.type);
            }
        }
        SearchView view = getSearchView();
        UiHelper.hideKeyboard(this, view);
        view.clearFocus();
    }

    public int getNextPageStart() {
        int next;
        if (this.exhibitPageCount != null && this.exhibitPageStart != null) {
            // Returns the end of the last exhibit page, capped at the total. Example: start "20"
            // and count "10" give 30, and with a total of 25 the result is 25. Without paging
            // values it is 0.
            next = Integer.valueOf(this.exhibitPageCount) + Integer.valueOf(this.exhibitPageStart);
        } else {
            next = 0;
        }
        if (next > exhibitTotalCount) {
            return exhibitTotalCount;
        }
        return next;
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // A platform search intent only fills in the query and does not submit it; other
            // intents are checked for the voice-search extra.
            searchView.setQuery(query, false);
        } else {
            handleVoiceSearchIntent();
        }
    }

    private void handleVoiceSearchIntent() {
        // Enters voice mode only on the first call, only when the activity was not restored from
        // saved state, and only with a "search_query" extra. The query is submitted immediately
        // under a new search id.
        if (voiceSearchPending && savedState == null && getIntent() != null
                && getIntent().hasExtra("search_query")) {
            voiceSearchActive = true;
            resultsAdapter.setInPageMode(true);
            voiceLayout = (ConstraintLayout) findViewById(R.id.voiceUi);
            errorHintView = (TextView) findViewById(R.id.error_hint);
            searchQuery = getIntent().getStringExtra("search_query");
            searchId = EventIdGenerator.generate();
            searchView.setQuery(searchQuery, true);
        }
        voiceSearchPending = Boolean.FALSE;
    }

    private void scheduleSearch() {
        // Debounces typing: each call removes the previous runnable and posts a new one 100 ms
        // later. Typing "a" and then "b" within 100 ms sends one request, for "ab". The runnable
        // reads searchQuery when it runs.
        searchView.removeCallbacks(searchRunnable);
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                // only execute search if there are characters in query
                if (!TextUtils.isEmpty(searchQuery)) {
                    fetchSuggestions();
                }
            }
        };
        searchView.postDelayed(searchRunnable, 100L);
    }

    private void cancelTitleRequest() {
        Call call = this.suggestionCall;
        if (call != null) {
            // Cancelling makes the call's onFailure see isCanceled, so no offline suggestions are
            // shown for an outdated query.
            call.cancel();
            removeApiCall(this.suggestionCall);
            this.suggestionCall = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.my_library_search_activity, menu);

        // The search view exists only from here on. Listeners, styling, restoring the saved
        // keyword and the voice intent check all depend on it, so they run in this method.
        MenuItem searchItem = menu.findItem(R.id.my_library_search_bar);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        searchView = (ObservableSearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        // Restrict the size of the searchView, so it won't fill the whole
        // ActionBar
        searchView.setMaxWidth(searchViewMaxWidth);

        searchView.setOfflineSnackbar(offlineSnackbar);

        if (this.getCollectionId() != null) {
            searchView.setQueryHint(this.getResources().getString(
                    R.string.search_collection_hint));
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String keyboardInput) {
                cancelTitleRequest();
                // Input is trimmed, so adding only spaces does not start a new request.
                // Reachability decides between the delayed network fetch and local offline
                // suggestions, and pendingOfflineRetry is set to match.
                String newQuery = keyboardInput.trim();
                if (!TextUtils.isEmpty(newQuery)) {
                    if (!newQuery.equals(searchQuery)) {
                        searchQuery = newQuery;
                        if (resultsAdapterActive) {
                            setResultMode(modeSuggestions);
                        }

                        pendingOfflineRetry = !NetworkUtils.isConnected(getApplicationContext());
                        resetSuggestions();
                        if (!pendingOfflineRetry) {
                            scheduleSearch();
                        } else {
                            showOfflineSuggestions();
                        }
                    }
                } else {
                    setResultMode(modeRecent);
                    searchQuery = null;
                    resultsRecycler.setVisibility(View.VISIBLE);
                }
                // A submitted term means the user started a different search, so the search id is
                // renewed and the mode becomes "keyboard". The term is cleared until the next
                // submit.
                if (searchTerm != null) {
                    searchId = EventIdGenerator.generate();
                    searchMode = "keyboard";
                }
                searchTerm = null;
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                cancelTitleRequest();
                UiHelper.hideKeyboard(MyLibrarySearchResultActivity.this, searchView);
                searchView.post(new Runnable() {
                    @Override
                    public void run() {
                        searchView.clearFocus();
                    }
                });
                // Submits searchQuery, the trimmed text stored by onQueryTextChange, rather than
                // the raw argument. Focus is cleared in a posted runnable after the current event.
                // The order is log, fresh load from title page 0, then save to recent searches.
                searchTerm = searchQuery;
                if (searchMode == null || searchMode.equals("jumpTo")) {
                    searchMode = "keyboard";
                }
                logSearchSubmitted(searchId, null);
                loadResults(true, "title", "0");
                saveRecentSearch(searchTerm);
                return true;
            }
        });

        ColorDrawable transparentBackGround = new ColorDrawable(Color.TRANSPARENT);

        View searchPlate = searchView
                .findViewById(R.id.search_plate);
        if (searchPlate != null) {
            searchPlate.setBackgroundDrawable(transparentBackGround);
        }
        searchPlate = searchView.findViewById(R.id.submit_area);
        if (searchPlate != null) {
            searchPlate.setBackgroundDrawable(transparentBackGround);
        }

        // Change SearchView editText color
        View editText = searchView
                .findViewById(R.id.search_src_text);
        if (editText instanceof TextView) {
            editText.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            ((TextView) editText).setTextColor(titleColor);
            // The hint uses titleColor with the alpha set to 65 by ColorUtils.withAlpha.
            int searchHintColor = ColorUtils.withAlpha(titleColor, 65);
            ((TextView) editText).setHintTextColor(searchHintColor);
        }

        // x mark
        View mSearchCloseIcon = searchView.findViewById(R.id.search_close_btn);
        if (mSearchCloseIcon instanceof ImageView) {
            mSearchCloseIcon.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            Drawable mDrawableX = getResources().getDrawable(R.drawable.ic_close_white);
            // The close and microphone icons get the title color through a MULTIPLY color filter
            // so they match the text.
            mDrawableX.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
            ((ImageView) mSearchCloseIcon).setImageDrawable(mDrawableX);
        }

        // Proxy mic icon
        View mStaticVoiceIcon = searchView.findViewById(R.id.search_voice_btn);
        if (mStaticVoiceIcon instanceof ImageView) {
            mStaticVoiceIcon.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            Drawable mDrawable = getResources().getDrawable(R.drawable.ic_mic_white);
            mDrawable.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
            ((ImageView) mStaticVoiceIcon).setImageDrawable(mDrawable);
        }

        // Hide native magnifier icon
        View mSearchMagIcon = (ImageView) searchView
                .findViewById(R.id.search_mag_icon);
        if (mSearchMagIcon != null) {
            // The magnifier is sized 0 by 0, so it takes no space.
            mSearchMagIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
        searchView.requestFocus();

        BaseBundle state = savedState;
        if (state != null) {
            String searchKeyword = state
                    .getString("search_keyword");
            // A restored keyword is submitted again, which reruns the whole search after
            // recreation.
            if (!TextUtils.isEmpty(searchKeyword)) {
                searchTerm = searchKeyword;
                resultsAdapter.setInPageMode(voiceSearchActive);
                clearVoiceSearchState();
                searchView.setQuery(searchTerm, true);
            }
        }
        handleVoiceSearchIntent();
        return true;
    }

    @Override
    public String getSearchTerm() {
        return searchTerm;
    }

    @Override
    public Boolean getMatchWholePhrase() {
        return Boolean.FALSE;
    }

    @Override
    protected void onStop() {
        // cancel all download listeners
        resultsAdapter.cancelDownloadListeners();
        // Matches the registration in onStart. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(connectivityReceiver);
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the platform connectivity broadcast; the adapter is refreshed in case
        // download states changed while the activity was stopped.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
        resultsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Pausing drops any pending download, hides the snackbar and ends voice mode if a
        // recognizer was created.
        dismissDownloadDialog();
        offlineSnackbar.dismiss();
        // Speech Recognizer onPause
        if (speechRecognizer != null) {
            stopVoiceRecognition();
            voiceSearchActive = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppServices.getInstance().clearHistoryTracker();
        clearVoiceSearchState();
        // Connection and offline-mode observers are registered again on each resume, tied to this
        // activity's lifecycle.
        observeConnectionState();
        observeOfflineState();
    }

    @Override
    public String getSearchId() {
        return searchId;
    }

    @Override
    public String getCurrentTypingTerm() {
        return this.searchQuery;
    }

    public String getExhibitNextPage() {
        return exhibitNextPage;
    }

    public String getTitleNextPage() {
        return titleNextPage;
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Retries only when a search was submitted, the last request failed and the device is
            // connected again. It repeats a fresh search, or the next title or exhibit page,
            // according to the failed request.
            if (!TextUtils.isEmpty(searchTerm) && pendingOfflineRetry &&
                    NetworkUtils.isConnected(MyLibrarySearchResultActivity.this)) {
                if (pendingReload) {
                    loadResults(true, "title", "0");
                } else if (searchType.equals("title")) {
                    loadResults(false, "title", titleNextPage);
                } else if (searchType.equals("exhibit")) {
                    loadResults(false, "exhibit", exhibitNextPage);
                }
            }
        }
    }

    private void observeConnectionState() {
        ConnectionStateMonitor connectionStateMonitor = new ConnectionStateMonitor(this);
        connectionStateMonitor.observe(this, isDeviceConnected -> updateInternetConnection(isDeviceConnected));
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Only the submitted term is saved; onCreateOptionsMenu submits it again after recreation.
        bundle.putString("search_keyword", searchTerm);
    }

    public boolean isOnline() {
        return !pendingOfflineRetry;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }

    private void tintBackIcon() {
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_arrow_back_white);
        backArrow.setColorFilter(titleColor, PorterDuff.Mode.MULTIPLY);
        toolbar.setNavigationIcon(backArrow);
    }

    private void checkAudioPermissionAndListen() {
        // Without speech recognition, voice mode ends. On first use the permission is requested
        // and the flag is saved. After that, listening starts if the permission is granted, the
        // system request repeats when a rationale should be shown, and otherwise a dialog points
        // to app settings.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            SharedPreferences prefs = getSharedPreferences("pref_key_requested_audio_permission", 0);
            if (prefs.getBoolean("requested_audio_permission_once", false)) {
                if (shouldShowAudioRationale()) {
                    requestRecordAudioPermission();
                } else if (checkCallingOrSelfPermission(recordAudioPermission) == PackageManager.PERMISSION_GRANTED) {
                    startSpeechRecognition();
                } else {
                    showAudioSettingsDialog();
                }
            } else {
                requestRecordAudioPermission();
                prefs.edit().putBoolean("requested_audio_permission_once", true).apply();
            }
        } else {
            voiceSearchActive = false;
        }
    }

    private boolean shouldShowAudioRationale() {
        return shouldShowRequestPermissionRationale(recordAudioPermission);
    }

    private void requestRecordAudioPermission() {
        requestPermissions(new String[]{recordAudioPermission}, audioPermissionRequestCode);
    }

    private void maybeRequestAudioPermission() {
        // The "requested_audio_permission" flag is set at the end, so outside voice mode the user
        // is asked at most once. The first time ever, an explanation dialog appears whose confirm
        // button requests the permission.
        if (SpeechRecognizer.isRecognitionAvailable(this)) {
            SharedPreferences prefs = getSharedPreferences("pref_key_requested_audio_permission", 0);
            boolean requested = prefs.getBoolean("requested_audio_permission", false);
            boolean requestedOnce = prefs.getBoolean("requested_audio_permission_once", false);
            if (!requested) {
                if (requestedOnce) {
                    if (shouldShowAudioRationale()) {
                        showAudioPermissionRationale();
                    } else if (checkCallingOrSelfPermission(recordAudioPermission) != PackageManager.PERMISSION_GRANTED) {
                        showAudioSettingsDialog();
                    }
                } else {
                    showAudioPermissionRationale();
                    prefs.edit().putBoolean("requested_audio_permission_once", true).apply();
                }
                prefs.edit().putBoolean("requested_audio_permission", true).apply();
            }
        }
    }

    // Explains that the permission has to be granted from the app info screen.
    private void showAudioSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.audio_permission_description));
        builder.setPositiveButton(getResources().getString(R.string.go_to_app_info_button_text),
                (dialog, which) -> openAppSettings(dialog, which));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> onAudioSettingsDeclined(dialog, which));
        builder.create().show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Opens the app details settings screen for this package, where the permission can be
        // granted by hand.
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    private static void onAudioSettingsDeclined(DialogInterface dialog, int which) {}

    private void showAudioPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.audio_permission_request_title));
        builder.setMessage(getResources().getString(R.string.audio_permission_request_description));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> onAudioRationaleConfirmed(dialog, which));
        builder.create().show();
    }

    private void onAudioRationaleConfirmed(DialogInterface dialog, int which) {
        requestRecordAudioPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == audioPermissionRequestCode) {
            // An empty result array, as when the request is cancelled, counts as a denial. Speech
            // starts only if the permission was granted while voice mode is still on, and the
            // answer is logged either way.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (granted && voiceSearchActive) {
                startSpeechRecognition();
            }
            app.logFirebaseEventWithParams(
                AnalyticsDataSource.Companion
                    .getInstance(getAssets())
                    .getFirebaseAnalyticsEventWithParams(
                        EventTypes.LIBRARY_EVENT,
                        LibraryEvents.VOICE_ENABLED_SEARCH_RESPONSE.getLookupKey(),
                        granted ? "Allow" : "Deny"
                    )
            );
        }
    }


    private void startSpeechRecognition() {
        // A new recognizer is created each time because stopVoiceRecognition destroys the old one.
        // It asks for free-form recognition with up to 5 alternatives, which onResults matches
        // against titles and commands.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new VoiceRecognitionListener());
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        speechRecognizer.startListening(speechIntent);
    }

    protected void retryPendingDownload() {
        // The content is opened as not downloaded; openBookToc clears pendingDownload, so one
        // confirmation starts at most one open.
        if (pendingDownload != null) {
            logResultOpen(pendingDownload.position, pendingDownload.bundleHistoryId, pendingDownload.exhibitId, false, pendingDownload.contentType);
            openBookToc(
                false, pendingDownload.bundleHistoryId, pendingDownload.chapterId,
                pendingDownload.exhibitId, pendingDownload.highlightingTerm
            );
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The new intent replaces the old one so that getCollectionId and handleVoiceSearchIntent,
        // which read getIntent, see its extras.
        setIntent(newIntent);
        handleIntent(newIntent);
    }
}
