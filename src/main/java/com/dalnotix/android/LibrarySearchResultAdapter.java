/*
 * Feeds a RecyclerView of library search results, turning each LibrarySearchResult in the results
 * list into one of several row kinds: title and exhibit rows, their page-mode variants, a
 * show-more button, section headers and a load-more footer. getItemViewType picks an integer kind
 * from the result's type string and the inPageMode flag, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it. Result rows whose title is not yet downloaded register as
 * download listeners with the LibraryManager and are tracked in boundHolders. They are
 * unregistered on rebind, when their download finishes, or all at once through
 * cancelDownloadListeners. Clicks hand the result back to the owning activity, which also supplies
 * the counts and paging used by headers, analytics and further loads.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import coil.request.ImageRequest;

import app.prefs.UserProfile;
import api.service.DalnotixApiClient;
import app.library.DownloadListener;

import com.dalnotix.android.analytics.SearchInfo;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.ThumbnailModel;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.LibrarySearchResult;
import com.dalnotix.s9object.Title;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uses the raw RecyclerView.Adapter type, so holders and list elements are cast where they are
 * used; results must hold LibrarySearchResult objects or binding and clicks throw
 * ClassCastException.
 */
public class LibrarySearchResultAdapter extends RecyclerView.Adapter {

    /**
     * Source of counts, paging and navigation; its loadResults, openSearchResult and count getters
     * are called from binds and clicks.
     */
    private MyLibrarySearchResultActivity activity;
    /**
     * Provider whose getImageLoader() queues the thumbnail requests built in bindSearchResult.
     */
    private DalnotixApiClient imageLoader;
    private AppServices appContext;
    private Library library; //handle to library instance
    private LibraryManager libraryManager;

    /**
     * Holders currently registered with libraryManager as download listeners, kept so a recycled
     * holder can be unregistered before it is rebound and so cancelDownloadListeners can drop
     * every registration.
     */
    private Set boundHolders = new HashSet<>();
    /**
     * Rows in display order; RecyclerView positions index straight into this list.
     */
    private List results;
    /**
     * When true, title and exhibit results map to view types 7 and 8 instead of 0 and 1, and
     * thumbnails are not loaded.
     */
    private boolean inPageMode = false;

    /**
     * Size of the first thumbnail view that gets bound, cached once and reused as the requested
     * image size for every later row.
     */
    private ViewGroup.LayoutParams thumbnailLayoutParams;
    private Drawable thumbnailPlaceholder;
    /**
     * Colour handed to SpanBackgroundTagHandler whenever result HTML is parsed in toSpanned.
     */
    private final int highlightColor;
    /**
     * Labels placed before the bold book and chapter names on exhibit rows.
     */
    private String inkdocLabel;
    private String chapterLabel;
    private com.dalnotix.android.analytics.EventLogger analytics;
    private UserProfile apiSession;
    private SearchInfo searchEvents;

    protected static final String TAG = "o3";
    /**
     * Written by each result holder constructor: true after a page-mode holder is built, false
     * after a title or exhibit holder, so it reflects the most recently created holder rather than
     * any one row.
     */
    protected boolean voiceSearchActive = false;

    /**
     * Resolves shared services from AppServices and reads labels, colour and placeholder from the
     * activity's resources once, so rows reuse them instead of looking them up per bind.
     */
    public LibrarySearchResultAdapter(MyLibrarySearchResultActivity activity, List results, com.dalnotix.android.analytics.EventLogger analytics, SearchInfo searchEvents) {
        super();
        this.activity = activity;
        this.results = results;

        appContext = AppServices.getInstance();
        libraryManager = appContext.getLibraryManager();
        library = appContext.getLibrary();
        imageLoader = appContext.getDefaultProvider();

        this.analytics = analytics;
        this.apiSession = appContext.getApiSession();
        this.searchEvents = searchEvents;

        Resources res = activity.getResources();
        thumbnailPlaceholder = res.getDrawable(R.color.thumbnail_placeholder);
        highlightColor = res.getColor(R.color.pink_background);
        inkdocLabel = res.getString(R.string.in_inkdoc);
        chapterLabel = res.getString(R.string.in_chapter);

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    /**
     * Maps the type string to a view type: title 0, exhibit 1, show_more_title 2, matching_inkdoc
     * 3, matching_inpage 4, offline footer 5, progress footer 6, and in page mode title 7 and
     * exhibit 8. Any other string gives -1, which onCreateViewHolder renders as an incompatible
     * row. For example a title result with inPageMode true fails the first test, skips the
     * non-title branches and reaches the 7 branch. A null type throws NullPointerException at the
     * first equals.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        LibrarySearchResult res = (LibrarySearchResult)results.get(position);

        if (res.type.equals("title") && !inPageMode) {
           type = 0;
        } else if (res.type.equals("exhibit") && !inPageMode) {
            type = 1;
        } else if (res.type.equals("show_more_title")) {
            type = 2;
        } else if (res.type.equals("matching_inkdoc")){
            type = 3;
        }  else if (res.type.equals("matching_inpage")){
            type = 4;
        } else if (res.type.equals("offline_on_more_result_request")) {
            type = 5;
        } else if (res.type.equals("progress_bar_on_more_result_request")){
            type = 6;
        }else if (res.type.equals("title") && inPageMode) {
            type = 7;
        }else if (res.type.equals("exhibit") && inPageMode) {
            type = 8;
        } else {
            type = -1;
        }
        return type;
    }

    /**
     * Parses result HTML with a tag handler given the highlight colour; used for titles and
     * contents, while the book and chapter label lines use plain Html.fromHtml.
     */
    public Spanned toSpanned(String text) {
        return Html.fromHtml(text, null, new SpanBackgroundTagHandler(highlightColor));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseResultViewHolder){
            final BaseResultViewHolder searchResultViewHolder = (BaseResultViewHolder) holder;

            LibrarySearchResult result = (LibrarySearchResult) results.get(position);
            // A null DownloadState, or any state code other than 1000, leaves the row treated as
            // not downloaded.
            DownloadState download = libraryManager.createDownload(result.bundleHistoryId, result.chapterId);

            boolean isBookDownloaded = false;
            if (download != null) {
                if (download.getState() == 1000) {
                    isBookDownloaded = true;
                }
            }

            // Holders are recycled across positions, so a holder still listening for its previous
            // title is unregistered before being bound to a new result; otherwise it could be told
            // about a download unrelated to its current row.
            if (boundHolders.contains(holder)) {
                libraryManager.removeListener(searchResultViewHolder);
                boundHolders.remove(holder);
            }

            bindSearchResult(searchResultViewHolder, result, isBookDownloaded);

            // Only rows whose title is still missing listen for downloads; onDownloadFinished
            // later refreshes the row and removes the listener.
            if (!isBookDownloaded) {
                boundHolders.add(searchResultViewHolder);
                libraryManager.addTitleListener(result.bundleHistoryId, searchResultViewHolder);
            }
        } else if (holder instanceof ShowMoreTitlesViewHolder) {
            // The remaining count is read from the activity at bind time, so the label changes
            // only when this row is rebound.
            String text = activity.getResources().getString(R.string.show_more_titles, activity.getRemainingTitleCount());
            ((ShowMoreTitlesViewHolder) holder).showMoreButton.setText(text);
        } else if ((holder instanceof SearchHeaderViewHolder)&& ((SearchHeaderViewHolder) holder).viewType == 4){
            String text = activity.getResources().getString(R.string.in_page_results_number, activity.getExhibitTotalCount());
            // The count text is written only outside page mode; the separator shows only when
            // title results exist.
            if (!inPageMode) {
                ((SearchHeaderViewHolder) holder).resultsNumberView.setText(text);
            }
            if (activity.getTitleResultCount() > 0) {
                ((SearchHeaderViewHolder) holder).separatorView.setVisibility(View.VISIBLE);
            } else {
                ((SearchHeaderViewHolder) holder).separatorView.setVisibility(View.GONE);
            }
        } else if (holder instanceof LoadMoreFooterViewHolder) {
            LoadMoreFooterViewHolder loadMoreFooterViewHolder = (LoadMoreFooterViewHolder) holder;
            // loadingState is the view type fixed when the holder was created: 5 shows the offline
            // view with its retry button, 6 shows the progress bar. Holders are reused only within
            // their own view type, so the state always matches the row.
            if (loadMoreFooterViewHolder.loadingState == 5) {
                loadMoreFooterViewHolder.progressBar.setVisibility(View.GONE);
                loadMoreFooterViewHolder.offlineView.setVisibility(View.VISIBLE);
            } else {
                loadMoreFooterViewHolder.offlineView.setVisibility(View.GONE);
                loadMoreFooterViewHolder.progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case must stay in step with getItemViewType; 5 and 6 share the footer layout and 7
        // and 8 share the page-mode layout, with the view type stored in the holder so binding can
        // tell them apart.
        switch (viewType) {
            case 0: {
                View titleResultView = inflater.inflate(R.layout.my_library_search_title_result, parent, false);
                holder = new TitleResultViewHolder(titleResultView);
                break;
            } case 1: {
                View exhibitResultView = inflater.inflate(R.layout.my_library_search_result, parent, false);
                holder = new ExhibitResultViewHolder(exhibitResultView);
                break;
            }
            case 2: {
                View showMoreButtonView = inflater.inflate(R.layout.show_more_title_result_button, parent, false);
                holder = new ShowMoreTitlesViewHolder(showMoreButtonView);
                break;
            }

            case 3: {
                View searchHeaderView = inflater.inflate(R.layout.matching_inkdoc_labels, parent, false);
                holder = new SearchHeaderViewHolder(searchHeaderView, viewType);
                break;
            }

            case 4: {
                View searchHeaderView = inflater.inflate(R.layout.in_page_header, parent, false);
                holder = new SearchHeaderViewHolder(searchHeaderView, viewType);
                break;
            }
            case 5:
            case 6: {
                View loadMoreFooterView = inflater.inflate(R.layout.mls_results_footer, parent, false);
                holder = new LoadMoreFooterViewHolder(loadMoreFooterView, viewType);
                break;
            }

            case 7: {
                View voiceSearchResultView = inflater.inflate(R.layout.voice_search_results, parent, false);
                holder = new VoiceSearchResultViewHolder(voiceSearchResultView, viewType);
                break;
            }

            case 8: {
                View voiceSearchResultView = inflater.inflate(R.layout.voice_search_results, parent, false);
                holder = new VoiceSearchResultViewHolder(voiceSearchResultView, viewType);
                break;
            }

            // Covers -1 and any unmapped number, giving a row with no bound content.
            default: {
                View incompatibleView = inflater.inflate(R.layout.incompatible_search_result, parent, false);
                holder = new IncompatibleResultViewHolder(incompatibleView);
                break;
            }
        }
        return holder;
    }
    /**
     * Row for a title match outside page mode, showing the thumbnail and the highlighted title.
     */
    public class TitleResultViewHolder extends BaseResultViewHolder {

        public TextView title;

        public TitleResultViewHolder(View itemView) {
            super(itemView);
            voiceSearchActive = false;

            thumbnail = (ImageView) itemView.findViewById(R.id.title_thumbnail_result);
            title = (TextView) itemView.findViewById(R.id.title_result);
        }

    }

    /**
     * Page-mode row for a title (viewType 7) or an exhibit (8); it never assigns thumbnail, and
     * bindSearchResult skips image loading in page mode.
     */
    public class VoiceSearchResultViewHolder extends BaseResultViewHolder {

        protected TextView titleView;
        protected int viewType;

        public VoiceSearchResultViewHolder(View view, int viewType) {
            super(view);

            voiceSearchActive = true;
            this.viewType = viewType;
            titleView = view.findViewById(R.id.result_title);
        }
    }


    public class ExhibitResultViewHolder extends BaseResultViewHolder {

        public CardView card;
        public TextView exhibitTitle;
        public TextView chapterTitle;
        public TextView inkdocTitle;
        public TextView content;
        public ImageView downloadIcon;


        public ExhibitResultViewHolder(View itemView) {
            super(itemView);
            voiceSearchActive = false;

            card = (CardView) itemView.findViewById(R.id.search_result_card);
            exhibitTitle = (TextView) itemView.findViewById(R.id.exhibit_title);
            content =  (TextView) itemView.findViewById(R.id.content_of_result);
            chapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
            inkdocTitle = (TextView) itemView.findViewById(R.id.inkdoc_title);
            thumbnail = (ImageView) itemView.findViewById(R.id.title_thumbnail_result);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_icon_image_view);
            // Visibility is forced on at creation and not changed by binding.
            card.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Button row asking the activity for the next page of title results; the separator in its
     * layout is always hidden.
     */
    public class ShowMoreTitlesViewHolder extends RecyclerView.ViewHolder {
        public TextView showMoreButton;

        public ShowMoreTitlesViewHolder(View itemView) {
            super(itemView);
            showMoreButton = (TextView) itemView.findViewById(R.id.show_more_title);
            itemView.findViewById(R.id.separator_of_title_and_word_result).setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.loadResults(false, "title", activity.getTitleNextPage());
                }
            });
        }
    }

    /**
     * Header row whose text and separator views are looked up only for view type 4 and stay null
     * for type 3, which is why onBindViewHolder checks viewType before using them.
     */
    public class SearchHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView resultsNumberView;
        private int viewType;
        private View separatorView;

        public SearchHeaderViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;

            if (viewType == 4) {
                resultsNumberView = (TextView) itemView.findViewById(R.id.in_page_results_number);
                separatorView = itemView.findViewById(R.id.separator_of_inkdoc_inpage_results);
            }
        }
    }

    /**
     * Builds the prefix placed before a chapter or exhibit title, ending in a colon and space, or
     * an empty builder when both parts are empty. For example ("Chapter", "3") gives "Chapter 3:
     * ", ("Chapter", null) gives "Chapter: " and (null, "3") gives "3: ". A fresh builder is
     * returned so callers can append the title to it.
     */
    public StringBuilder formatDesignation(String designation, String enumeration) {
        StringBuilder chapterDesignationBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(designation) && !TextUtils.isEmpty(enumeration)) {
            chapterDesignationBuilder.append(designation + " " + enumeration + ": ");
        } else {
            if (!TextUtils.isEmpty(designation)) {
                chapterDesignationBuilder.append(designation + ": ");
            } else if (!TextUtils.isEmpty(enumeration)) {
                chapterDesignationBuilder.append(enumeration + ": ");

            }
        }
        return chapterDesignationBuilder;
    }

    /**
     * Fills the row by holder class: loads the thumbnail outside page mode, then writes title,
     * book, chapter, content and download-icon state as each holder has them. Empty text fields
     * are cleared or given a label so text from a recycled row does not remain.
     */
    public void bindSearchResult(final BaseResultViewHolder searchResultViewHolder, LibrarySearchResult rowitem, boolean isTitleDownloaded) {
        // A missing bundle only skips the thumbnail; the text fields are still filled.
        Bundle bundleObject =  appContext.getLibrary().getBundle(rowitem.bundleHistoryId);

        if(!inPageMode){
            if (thumbnailLayoutParams == null) {
                thumbnailLayoutParams = searchResultViewHolder.thumbnail.getLayoutParams();
            }

            // Image loading needs the bundle for its thumbnail id and a known target size.
            if ((bundleObject != null) && (thumbnailLayoutParams != null) && (thumbnailPlaceholder != null)) {
                ImageRequest request = new ImageRequest.Builder(searchResultViewHolder.thumbnail.getContext())
                        .data(new ThumbnailModel(bundleObject.thumbnailId))
                        .size(thumbnailLayoutParams.width, thumbnailLayoutParams.height)
                        .crossfade(true)
                        .target(searchResultViewHolder.thumbnail)
                        .build();
                // The request is queued asynchronously and targets the holder's ImageView
                // directly.
                imageLoader.getImageLoader().enqueue(request);
            }
        }

        if (searchResultViewHolder instanceof TitleResultViewHolder) {
            TitleResultViewHolder titleSearchResultViewHolder = (TitleResultViewHolder) searchResultViewHolder;
            if(!TextUtils.isEmpty(rowitem.title)){
                Spanned formattedTitle = toSpanned(rowitem.title);
                titleSearchResultViewHolder.title.setText(formattedTitle);
            }else{
                titleSearchResultViewHolder.title.setText("");
            }
        } else if (searchResultViewHolder instanceof ExhibitResultViewHolder) {
            ExhibitResultViewHolder exhibitSearchResultViewHolder = (ExhibitResultViewHolder) searchResultViewHolder;

            //Set title of search result
            if(!TextUtils.isEmpty(rowitem.exhibitTitle)){
                // For example designation "Section", enumeration "2" and title "Intro" yield
                // "Section 2: Intro" before HTML parsing.
                StringBuilder chapterDesignationBuilder = formatDesignation(rowitem.exhibitDesignation, rowitem.exhibitEnumeration);
                chapterDesignationBuilder.append(rowitem.exhibitTitle);
                Spanned formattedTitle = toSpanned(chapterDesignationBuilder.toString());
                exhibitSearchResultViewHolder.exhibitTitle.setText(formattedTitle);
            }else{
                exhibitSearchResultViewHolder.exhibitTitle.setText("");
            }

            if(!TextUtils.isEmpty(rowitem.bookTitle)){
                // The book title is wrapped in bold tags after the label and parsed as HTML, so
                // any markup in the title is interpreted too.
                exhibitSearchResultViewHolder.inkdocTitle.setText(Html.fromHtml(inkdocLabel + "<b>" + rowitem.bookTitle + "</b>"));
            }else{
               exhibitSearchResultViewHolder.inkdocTitle.setText(inkdocLabel);
            }

            // INVISIBLE rather than GONE keeps the icon's space in the layout whether or not the
            // title is downloaded.
            if (!isTitleDownloaded) {
                exhibitSearchResultViewHolder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                exhibitSearchResultViewHolder.downloadIcon.setVisibility(View.INVISIBLE);
            }

            // The chapter line is built like the exhibit title, designation prefix first, then
            // made bold after the chapter label.
            if (!TextUtils.isEmpty(rowitem.chapterTitle)) {
                StringBuilder chapterDesignationBuilder = formatDesignation(rowitem.chapterDesignation,rowitem.chapterEnumeration);
                chapterDesignationBuilder.append(rowitem.chapterTitle);
                exhibitSearchResultViewHolder.chapterTitle.setText(Html.fromHtml(chapterLabel + "<b>" + chapterDesignationBuilder + "</b>"));
            } else {
                exhibitSearchResultViewHolder.chapterTitle.setText(chapterLabel);
            }

            // Rows without snippet text hide the content view; it is set back to VISIBLE when a
            // row with contents reuses the holder.
            if(!TextUtils.isEmpty(rowitem.contents)) {
                Spanned formattedTitle = toSpanned(rowitem.contents);
                exhibitSearchResultViewHolder.content.setText(formattedTitle);
                exhibitSearchResultViewHolder.content.setVisibility(View.VISIBLE);
            }else{
                exhibitSearchResultViewHolder.content.setVisibility(View.GONE);
            }

        } else if (searchResultViewHolder instanceof VoiceSearchResultViewHolder) {
                VoiceSearchResultViewHolder voiceSearchResultViewHolder = (VoiceSearchResultViewHolder) searchResultViewHolder;

                // viewType 7 came from a title result and 8 from an exhibit; empty titles fall
                // back to untitled strings instead of blank text.
                if (voiceSearchResultViewHolder.viewType == 7) {
                    if(!TextUtils.isEmpty(rowitem.title)) {
                        Spanned formattedTitle = toSpanned(rowitem.title);
                        voiceSearchResultViewHolder.titleView.setText(formattedTitle);
                    }else {
                        voiceSearchResultViewHolder.titleView.setText(voiceSearchResultViewHolder.itemView.getContext().getResources().getString(R.string.untitled_section));
                    }
                } else {
                    if(!TextUtils.isEmpty(rowitem.exhibitTitle)) {
                        StringBuilder chapterDesignationBuilder = formatDesignation(rowitem.exhibitDesignation, rowitem.exhibitEnumeration);
                        chapterDesignationBuilder.append(rowitem.exhibitTitle);
                        Spanned formattedTitle = toSpanned(chapterDesignationBuilder.toString());
                        voiceSearchResultViewHolder.titleView.setText(formattedTitle);
                    }else {
                        voiceSearchResultViewHolder.titleView.setText(voiceSearchResultViewHolder.itemView.getContext().getResources().getString(R.string.untitled_exhibit));
                    }
                }
        }
    }

    /**
     * Builds a content-search-selected analytics event with the result's index within its kind and
     * that kind's total, and logs it only when the library has a title summary for the bundle.
     */
    public void logContentSearchSelected(int clickedSearchResultPosition, String bundleHistoryId, String chapterId, boolean isDownloaded, String type) {
        Event.Context context = new Event.Context();
        context.siteId = apiSession.getApiContext().getSiteId();

        int total = 0;
        int index = 0;
        String resultType = "title";
        // For titles the index is one less than the adapter position. For exhibits it counts back
        // from the activity's next page start: with 30 rows, a click at position 25 and a next
        // page start of 40, the row is 5 from the end and the index is 40 - 5 = 35. Any type other
        // than "title" is reported as "page".
        if (type.equals("title")) {
              total = activity.getTitleTotalCount();
              index = clickedSearchResultPosition - 1;
        } else {
              total = activity.getExhibitTotalCount();
              int clickedResultPosition = results.size() - clickedSearchResultPosition;
              int previousExhibitCount =  activity.getNextPageStart() - clickedResultPosition;
              index = previousExhibitCount;
              resultType = "page";
        }

        Title title = library.getTitleSummary(bundleHistoryId);
        String commit = library.getCommit(bundleHistoryId);
        // Without a title summary no event is sent, since its revision, short name and track name
        // fill the event.
        if (title != null) {
            com.dalnotix.s9object.EventInfo.ContentSearchSelected s9ContentSearchSelectedEvent = new com.dalnotix.s9object.EventInfo.ContentSearchSelected(searchEvents.getSearchTerm(), searchEvents.getSearchId(), "library", index, total, bundleHistoryId, chapterId,
                   isDownloaded, resultType, searchEvents.getMatchWholePhrase(), title.latestRevision, title.shortName, title.trackName, commit);
                    analytics.logEvent(s9ContentSearchSelectedEvent, context);
        }
    }

    /**
     * Resolves a navigation intent for the exhibit through the application and starts it with
     * highlighting extras for the search term. Content errors and unsupported exhibit types show a
     * non-cancelable dialog; navigation and library errors are only logged. After any of these
     * caught errors the intent stays null and nothing is started.
     */
    protected void openExhibit(String bundleHistoryId, String exhibitId, String searchTerm ) {
        Intent navigationIntent = null;
        String tag = "adialog"; // Alert dialog
        try {

            DalnotixApplication app = (DalnotixApplication) activity.getApplication();
            navigationIntent = app.getNavigationIntent(activity, exhibitId, null, bundleHistoryId);

        } catch (AbstractExhibitActivity.ExhibitContentException e) {
            String title = activity.getString(R.string.content_error_alert_title);
            String message = activity.getString(R.string.content_error_alert_message,
                    e.getTitle(),
                    e.getChapter().title,
                    e.getLocalizedMessage());
            UiHelper.showSimpleDialog(
                    activity,
                    title,
                    message,
                    false,  // not cancelable
                    tag);
        } catch (AbstractExhibitActivity.ExhibitNotSupportedException e) {
            String title = activity.getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title);
            String message = e.getLocalizedMessage();
            UiHelper.showSimpleDialog(
                    activity,
                    title,
                    message,
                    false, // not cancelable
                    tag);
        } catch (NavigationManager.NavigationException e) {
            Log.w(TAG, "Navigation Exception", e);
        }  catch (LibraryException e) {
            Log.w(TAG, "Library Exception", e);
        }

        // The extras pass the search term and highlighting flags along to the screen being opened.
        if(navigationIntent != null){
            navigationIntent.putExtra("homeButtonState", 2);
            navigationIntent.putExtra("Bold_Highlight", true);
            navigationIntent.putExtra("highlightingTerm", searchTerm);
            navigationIntent.putExtra("usesHighlightingTokens", true);
            activity.startActivity(navigationIntent);
        }
    }

    /**
     * Footer shown while more exhibit results load (type 6) or in the offline state (type 5); its
     * retry button requests the next exhibit page again.
     */
    public class LoadMoreFooterViewHolder extends RecyclerView.ViewHolder {
        public View progressBar;
        public View offlineView;
        private Button retryButton;
        public int loadingState;

        public LoadMoreFooterViewHolder(View itemView, int loadingState) {
            super(itemView);
            this.loadingState = loadingState;
            progressBar = itemView.findViewById(R.id.more_result_progress_bar);
            offlineView = itemView.findViewById(R.id.offline_view_on_scroll_down);
            retryButton = (Button) itemView.findViewById(R.id.try_again_loading_more_result);

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.loadResults(false, "exhibit", activity.getExhibitNextPage());
                }
            });
        }
    }

    /**
     * Row for unrecognised result types; it has no fields and nothing is bound to it.
     */
    public class IncompatibleResultViewHolder extends RecyclerView.ViewHolder {

        public IncompatibleResultViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Lets the owner drop every pending download listener at once; rows bound afterwards register
     * and are tracked again.
     */
    public void cancelDownloadListeners() {
        if (boundHolders.size() > 0) {
            for (Object holder : boundHolders) {
                libraryManager.removeListener((DownloadListener) holder);
            }

            boundHolders.clear();
        }
    }

    /**
     * Changes which view types title and exhibit rows report, but does not notify the
     * RecyclerView, so rows already shown keep their layout until they are rebound.
     */
    protected void setInPageMode(boolean isInPageMode) {
        inPageMode = isInPageMode;
    }

    protected boolean getVoiceSearchActive() {
        return voiceSearchActive;
    }

    /**
     * Shared base for result rows: the whole row is its click target, and it doubles as the
     * download listener that refreshes the row once its title has downloaded.
     */
    public abstract class BaseResultViewHolder extends RecyclerView.ViewHolder implements DownloadListener, View.OnClickListener {

        public ImageView thumbnail;

        public BaseResultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getBindingAdapterPosition returns NO_POSITION (-1) when the holder is not bound to a
            // position; results.get(-1) then throws IndexOutOfBoundsException, which is caught and
            // logged so the click is ignored.
            int position = getBindingAdapterPosition();
            try {
                LibrarySearchResult result = (LibrarySearchResult) results.get(position);
                activity.openSearchResult(result, position);
                // The analytics label is the book title, or the result title with its HTML
                // stripped when there is no book title. When both are null the label is empty.
                DalnotixApplication.from(v.getContext()).logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SELECT_ITEM_FROM_SEARCH_RESULT_LIST.getLookupKey(),  result.bookTitle != null ? result.bookTitle : (result.title != null ? Html.fromHtml(result.title).toString() : "")));

            } catch(IndexOutOfBoundsException ex) {
                LogUtils.logError(TAG, ex.getMessage());
            }

        }

        @Override
        public void onDownloadQueued(DownloadState queuedDownloadState) {
            // Don't need to care..
        }

        @Override
        public void onDownloadProgress(DownloadState activeDownload) {
            // Don't need to care..
        }

        @Override
        public void onUpdateUnpacked(DownloadState downloadComplete) {}

        @Override
        public void onDownloadFinished(DownloadState downloadComplete) {
            // notifyItemChanged triggers a rebind, where the row is drawn again from the current
            // download state; it is skipped when the holder no longer has a position.
            int position = getBindingAdapterPosition();

            if (position != RecyclerView.NO_POSITION) {
                notifyItemChanged(position);
            }
            // The holder drops itself from tracking and from libraryManager in either case, so it
            // stops listening once its title has finished.
            boundHolders.remove(this);
            libraryManager.removeListener(this);
        }

        @Override
        public void onDownloadCancelled(DownloadState cancelledDownloadState) {}

        @Override
        public void onDownloadFailed(DownloadState errorDownloadState) {}
    }
}
