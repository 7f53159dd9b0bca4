/*
 * Drives a RecyclerView dropdown that mixes four kinds of row taken from one results list: title
 * matches, word suggestions, a show-more button and an inkdoc row. getItemViewType() maps each
 * result's type string to a view type, onCreateViewHolder() inflates the matching layout and
 * holder, and onBindViewHolder() binds by holder kind. Click handlers read their result back from
 * results by adapter position. A title click logs analytics and may open TocActivity, a
 * word-suggestion click submits that suggestion as the query, and show-more removes its entry and
 * asks the activity for more suggestions. Collaborators come from the AppServices singleton, are
 * gathered in the constructor and are shared by every holder.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import coil.request.ImageRequest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.analytics.SearchInfo;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.utils.ThumbnailModel;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.LibrarySuggestionResult;
import com.dalnotix.s9object.Title;

import java.util.List;

import app.prefs.UserProfile;
import api.service.DalnotixApiClient;
import app.databinding.InkdocSuggestionBinding;

/**
 * Presents title and word search results for the search UI dropdown.
 */

public class SearchResultsAdapter extends RecyclerView.Adapter {

    protected static final String logTag = "r3";

    /**
     * A title row with a thumbnail; the whole item view is the click target.
     */
    public class TitleResultHolder extends SuggestionHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView titleText;

        public TitleResultHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnail = (ImageView) itemView.findViewById(R.id.title_thumbnail_result);
            titleText = (TextView) itemView.findViewById(R.id.title_result);
        }

        @Override
        public void bind(LibrarySuggestionResult result) {
            // Matches in the text are highlighted through toSpanned(), and the bundle is then
            // looked up to load its thumbnail.
            Spanned text = toSpanned(result.suggestion);

            if (text == null) {
                titleText.setText("");
            } else {
                titleText.setText(text);
            }

            final Bundle bundle = session.getLibrary().getBundle(result.bundleHistoryId);
            // layoutParams belongs to the adapter, so the first title row that supplies it fixes
            // the thumbnail size requested for every later row.
            if (layoutParams == null) {
                layoutParams = thumbnail.getLayoutParams();
            }

            // Without a bundle, a thumbnail size or a placeholder drawable, only the text is bound
            // and no image is requested.
            if (bundle == null || layoutParams == null || placeholderDrawable == null) {
                return;
            }

            // When online, a Coil request of the cached size is enqueued, which loads
            // asynchronously and crossfades into the ImageView. When offline, a rounded preview is
            // read through the settings store, and the bitmap is set on the view through
            // runOnUiThread so the view is touched only on the UI thread.
            if (activity.isOnline()) {
                ImageRequest request = new ImageRequest.Builder(thumbnail.getContext())
                        .data(new ThumbnailModel(bundle.thumbnailId))
                        .size(layoutParams.width, layoutParams.height)
                        .crossfade(true)
                        .target(thumbnail)
                        .build();
                imageLoader.getImageLoader().enqueue(request);
            } else {
                final ImageView imageView = thumbnail;

                session.getSettingsStore().loadRoundedPreview(bundle.thumbnailId,
                        layoutParams.width, layoutParams.height, imageView.getResources()
                                .getDisplayMetrics(), new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onBitmap(final Bitmap bitmap) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        LogUtils.logError(logTag, "requested Bitmap: " + bundle.thumbnailId + " failed to load");
                    }
                });
            }
        }

        /**
         * Html.fromHtml passes the tags it does not handle itself to SpanBackgroundTagHandler,
         * which is given highlightColor.
         */
        public Spanned toSpanned(String rawString) {
            return Html.fromHtml(rawString, null, new SpanBackgroundTagHandler(highlightColor));
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition() returns -1 while the holder is not bound to a position;
            // results.get(-1) then throws IndexOutOfBoundsException, which is caught and logged
            // below.
            int index = getBindingAdapterPosition();

            try {
                LibrarySuggestionResult result = (LibrarySuggestionResult) results.get(index);
                String bundleHistoryId = result.bundleHistoryId;
                DalnotixApplication.get(v.getContext()).logFirebaseEventWithParams(
                    AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(
                            EventTypes.LIBRARY_EVENT,
                             LibraryEvents.SELECT_ITEM_FROM_SEARCH_RESULT_LIST.getLookupKey(),
                             result.suggestion != null ?
                                      Html.fromHtml(result.suggestion).toString() : ""
                        )
                );

                boolean offlineSearchResult = activity.isOfflineMode();
                boolean internetEnabled = activity.hasInternetConnection();

                // A null bundleHistoryId is recorded to Crashlytics and the click ends with no
                // navigation and no search analytics. Otherwise TocActivity opens unless the
                // result came from offline mode while there is no connection; in that case the
                // analytics below are still logged.
                if (bundleHistoryId == null) {
                    Exception e = new Exception("TocActivity cannot be opened with a null bundle history id");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    return;
                } else if (internetEnabled || !offlineSearchResult) {
                    Intent bookActivity = new Intent(activity, TocActivity.class);
                    bookActivity.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
                    activity.startActivity(bookActivity);
                }

                Event.Context ctx = new Event.Context();
                ctx.siteId = contentRepository.getApiContext().getSiteId();

                String searchId = searchAnalytics.getSearchId();
                boolean cached = libraryManager.createDownload(bundleHistoryId, null).getState() == 1000;

                activity.setSearchMode("jumpTo");
                activity.logSearchSubmitted(searchId, ctx);
                // Turns the adapter index into a position among title suggestions by counting back
                // from the end of results. With 10 results, index 7 and 5 title suggestions,
                // socialPosition is 3 and true_position is 2.
                int socialPosition = results.size() - index;
                int true_position = activity.getTitleSuggestionCount() - socialPosition;
                // title is read for latestRevision, shortName and trackName, so a Title summary
                // must exist for this id.
                Title title = library.getTitleSummary(bundleHistoryId);
                String contentVersion = library.getCommit(bundleHistoryId);

                analytics.logEvent(
                        new EventInfo.ContentSearchSelected(
                                searchAnalytics.getCurrentTypingTerm(),
                                searchId,
                                "library",
                                Integer.valueOf(true_position),
                                Integer.valueOf(activity.getTitleSuggestionCount()),
                                bundleHistoryId,
                                null,
                                Boolean.valueOf(cached),
                                "title",
                                searchAnalytics.getMatchWholePhrase(),
                                Integer.valueOf(title.latestRevision),
                                title.shortName,
                                title.trackName,
                                contentVersion
                        ),
                        ctx
                );
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logError(logTag, e.getMessage());
            }
        }
    }

    /**
     * A word-suggestion row; its text is parsed as HTML and the row is hidden when parsing yields
     * null.
     */
    public class WordSuggestionHolder extends SuggestionHolder implements View.OnClickListener {

        public TextView wordText;

        public WordSuggestionHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            wordText = (TextView) itemView.findViewById(R.id.word_suggestion);
        }

        private Spanned toSpanned(String rawString) {
            return Html.fromHtml(rawString);
        }

        @Override
        public void bind(LibrarySuggestionResult result) {
            Spanned text = toSpanned(result.suggestion);
            if (text == null) {
                wordText.setVisibility(View.GONE);
            } else {
                wordText.setText(text);
                wordText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getBindingAdapterPosition();
            try {
                LibrarySuggestionResult result = (LibrarySuggestionResult) results.get(pos);
                // Only results of type "suggestion" respond to a click.
                if ("suggestion".equals(result.type)) {
                    final String rawSuggestion = result.rawSuggestion;
                    // The search mode and the typed query are saved before the query is replaced.
                    // setQuery is posted to run after this click returns, and its true argument
                    // submits the query. rawSuggestion is used because suggestion holds the HTML
                    // that bind() renders.
                    activity.setSearchMode("suggestion");
                    activity.saveTypedQuery();
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.getSearchView().setQuery(rawSuggestion, true);
                        }
                    });
                }
            } catch (IndexOutOfBoundsException e) {
                LogUtils.logError(logTag, e.getMessage());
            }

        }
    }

    /**
     * The show-more row; its constructor also shows the separator between title and word results.
     */
    public class ShowMoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView showMoreText;

        public ShowMoreHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            showMoreText = (TextView) itemView.findViewById(R.id.show_more_title);
            (itemView.findViewById(R.id.separator_of_title_and_word_result)).setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The index of the show-more entry comes from the screen layout, not from the click: 3
            // on tablet layouts, 2 otherwise.
            int position = isLargeScreen ? 3 : 2;
            // remove show-more result and show the overflow results
            results.remove(position);
            activity.showMoreSuggestions();
        }
    }

    /**
     * Wraps a data-binding layout; executePendingBindings() applies collectionMode at once, so the
     * row is correct before it is drawn.
     */
    public class InkdocHolder extends RecyclerView.ViewHolder {

        private InkdocSuggestionBinding binding;

        public InkdocHolder(InkdocSuggestionBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bindInkdoc(boolean isInkdocEnabled) {
            binding.setCollectionMode(isInkdocEnabled);
            binding.executePendingBindings();
        }
    }

    /**
     * Common base for rows bound from a LibrarySuggestionResult, so onBindViewHolder can call
     * bind() without knowing which kind of row it is.
     */
    public abstract class SuggestionHolder extends RecyclerView.ViewHolder {

        public SuggestionHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(LibrarySuggestionResult result);

    }

    /**
     * Values returned by getItemViewType() and switched on in onCreateViewHolder().
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_WORD_SUGGESTION = 1;
    private static final int TYPE_SHOW_MORE = 2;
    private static final int TYPE_INKDOC_SUGGESTION = 3;

    protected DalnotixApiClient imageLoader;
    protected Library library;
    protected MyLibrarySearchResultActivity activity;

    /**
     * Stored without copying, so ShowMoreHolder's in-place removal changes the list the caller
     * passed in.
     */
    private List results;
    private LibraryManager libraryManager;
    private UserProfile contentRepository;
    private AppServices session;
    private Drawable placeholderDrawable;
    private EventLogger analytics;
    private SearchInfo searchAnalytics;
    /**
     * Set from the first thumbnail seen and reused for every later image request.
     */
    private ViewGroup.LayoutParams layoutParams;
    private boolean isLargeScreen;
    private final int highlightColor;
    private boolean inkdocEnabled;

    /**
     * isLargeScreen sets which results index ShowMoreHolder removes, and highlightColor is the
     * background used for matched text in titles.
     */
    public SearchResultsAdapter(MyLibrarySearchResultActivity activity, List results, boolean isInkdocEnabled, SearchInfo searchAnalytics) {
        this.results = results;
        this.inkdocEnabled = isInkdocEnabled;
        session = AppServices.getInstance();
        analytics = session.getAnalyticsTracker();
        libraryManager = session.getLibraryManager();
        library = session.getLibrary();
        contentRepository = session.getApiSession();
        this.activity = activity;
        this.searchAnalytics = searchAnalytics;
        placeholderDrawable = activity.getResources().getDrawable(R.color.thumbnail_placeholder);
        imageLoader = session.getDefaultProvider();
        isLargeScreen = ScreenLayoutUtils.isTabletLayout(this.activity);
        highlightColor = this.activity.getResources().getColor(R.color.pink_background);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A type outside the four listed strings yields -1, which matches none of the cases in
        // onCreateViewHolder().
        String type = ((LibrarySuggestionResult) results.get(position)).type;

        switch (type) {
            case "title": return TYPE_TITLE;
            case "suggestion": return TYPE_WORD_SUGGESTION;
            case "show_more_title": return TYPE_SHOW_MORE;
            case "inkdoc_suggestion": return TYPE_INKDOC_SUGGESTION;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Inkdoc rows are recognized by view type; title and word rows share
        // SuggestionHolder.bind(), and the show-more text shows the activity's overflow suggestion
        // count.
        if (holder.getItemViewType() == TYPE_INKDOC_SUGGESTION) {
            ((InkdocHolder) holder).bindInkdoc(inkdocEnabled);
        } else if (holder instanceof SuggestionHolder) {
            ((SuggestionHolder)holder).bind((LibrarySuggestionResult) results.get(position));
        } else if (holder instanceof ShowMoreHolder) {
            String showText = activity.getResources().getString(R.string.show_more_titles, activity.getOverflowSuggestionCount());
            ((ShowMoreHolder)holder).showMoreText.setText(showText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View outerView;

        switch (viewType) {
            case TYPE_SHOW_MORE:
                outerView = inflater.inflate(R.layout.show_more_suggestions_button, parent, false);
                holder = new ShowMoreHolder(outerView);
                break;
            case TYPE_WORD_SUGGESTION:
                outerView = inflater.inflate(R.layout.my_library_search_word_suggestion_result, parent, false);
                holder = new WordSuggestionHolder(outerView);
                break;
            case TYPE_INKDOC_SUGGESTION:
                InkdocSuggestionBinding binding = InkdocSuggestionBinding.inflate(inflater, parent, false);
                holder = new InkdocHolder(binding);
                break;
            case TYPE_TITLE:
                outerView = inflater.inflate(R.layout.my_library_search_title_result, parent, false);
                holder = new TitleResultHolder(outerView);
                break;
        }

        return holder;
    }
}
