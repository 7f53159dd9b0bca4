/*
 * Drives the library screen: a grid or list of titles (mGridView with LibraryAdapter) headed by a
 * horizontal collections strip, plus popups, bottom sheets and dialogs for sort, download,
 * language and settings options. onViewCreated wires LiveData and one-shot events from
 * LibraryViewModel, AskDalnotixViewModel and AudioViewModel to handler methods, which mostly call
 * back into the view model and then rebind adapters or toggle views. Entering or leaving a
 * collection runs a staged animation: overlay cells fly to grid positions while the collection bar
 * grows from the tapped tile, then animateBackToLibrary reapplies the current LibraryState through
 * updateFromState. Sync observers are added in onResume and removed in onPause, and view
 * references are nulled in onDestroyView, so handlers that can run late check mainBinding or
 * mGridView first.
 */
package com.dalnotix.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.liveview.AudioViewModel;
import app.library.AskDalnotixLibraryState;
import app.library.AskDalnotixViewModel;
import app.library.CellCache;
import app.library.DownloadEvent;
import app.library.DownloadListener;
import app.library.FooterMessageModel;
import app.library.LibraryAdapter;
import app.library.LibraryHeaderActionListener;
import app.library.LibraryOptionsListener;
import app.library.LibraryStates;
import app.library.OpenCollectionEvent;
import app.library.PollySettings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.ConnectionStateMonitor;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AskDalnotixEvents;
import com.dalnotix.android.axis.analytics.ConversionEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.CollectionSelection;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.FlagState;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.LibrarySelectionMenuType;
import com.dalnotix.android.library.LibrarySort;
import com.dalnotix.android.library.LibraryState;
import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.library.LanguageSelection;
import com.dalnotix.android.library.MenuEntry;
import com.dalnotix.android.library.SimpleState;
import com.dalnotix.android.library.UpdateCheckState;
import com.dalnotix.android.library.UpdateState;
import com.dalnotix.android.view.AnimationGridItem;
import com.dalnotix.android.view.LibraryItemView;
import com.dalnotix.android.view.RecyclerWithHeaderAndFooter;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.EventObserver;
import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.OneShotValue;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.utils.ViewAnimations;
import com.dalnotix.android.utils.CollectionTextFormatter;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Title;

import app.languages.LanguagePopup;

import app.sync.CsoSyncManager;
import app.sync.CsoType;
import app.sync.ScopeType;

import app.databinding.CollectionsLinearLayoutBinding;
import app.databinding.DownloadSettingsViewBinding;
import app.databinding.FragmentLibraryBinding;
import app.databinding.LibrarySortViewBinding;
import app.databinding.TabletSettingsBinding;

import graph.GraphCursor;
import graph.Key;
import graph.GraphNode;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

@SuppressWarnings("deprecation")
public class LibraryFragment extends DalnotixFragment {

    static final String LOG_TAG = "LibraryFragment";

    LayoutInflater mInflater;

    /**
     * All three view models come from the activity's ViewModelProvider in onViewCreated, so they
     * are shared with other fragments of the same activity rather than owned by this one.
     */
    LibraryViewModel viewModel;
    protected AskDalnotixViewModel askDalnotixViewModel;
    protected AudioViewModel inkyViewModel;

    FragmentLibraryBinding mainBinding;

    ProgressBar mProgressBar;
    /**
     * Null between onDestroyView and the next onViewCreated; callbacks that can arrive in that gap
     * (resetTopMargin, applyCollectionBarTopMargin, scrollToTopIfNoFilter, onBinding,
     * onResultHandler) test it before use.
     */
    RecyclerWithHeaderAndFooter mGridView;
    FloatingActionButton mFabButton;

    /**
     * Binding for the horizontal collections strip, inflated without a parent; its root becomes
     * the grid's fixed header through updateCollectionHeaderVisibility or when leaving a
     * collection, and is removed when a collection is open or none exist.
     */
    CollectionsLinearLayoutBinding collectionBinding;
    private CollectionListAdapter mCollectionAdapter;
    private RecyclerView mHorizontalCollectionList;
    /**
     * Bar shown above the grid while a collection is open; createEnterAnimator grows it from the
     * tapped tile, and it is hidden again when the collection is left.
     */
    RelativeLayout mCollectionBar;
    TextView mCollectionTitleTextView;
    ImageView mCollectionClearTextImageView;
    /**
     * Overlay holding the AnimationGridItem cells; while it is VISIBLE the strip's item touch
     * listener intercepts every touch, and animateBackToLibrary sets it INVISIBLE again at the end
     * of a transition.
     */
    RelativeLayout mAnimationLayout;
    private LinearLayoutManager mLayoutManager;
    protected LanguagePopup languagePopup;
    /**
     * One PopupWindow reused for sort, download and tablet settings content; each show replaces
     * its content view and dismiss listener. It and languagePopup are nulled in onPause after
     * dismissal, so the next open builds fresh windows.
     */
    protected PopupWindow settingsPopup;
    /**
     * Title view inside the all-collections dialog; set by showAllCollectionsDialog and refreshed
     * by updateFromState only while that dialog is showing.
     */
    private TextView mCollectionTextView;

    /**
     * At most one search runs at a time: a new LibraryState cancels it in onLibraryStateChanged,
     * and the task clears this field itself both when it finishes and when it is cancelled.
     */
    ScrollToItemTask mScrollToItemTask;

    LibraryAdapter mAdapter;

    /**
     * Pixel sizes read from dimension resources in initCollectionBar; they feed rowOffset,
     * applyCollectionBarTopMargin, createEnterAnimator and the start geometry in openCollection,
     * so they are 0 until the view exists.
     */
    private int mCollectionBarFullHeight;
    private int mTabletSettingsFullHeight;
    private int mGridPadding;

    /**
     * The running enter or leave animation for a collection; replaced on each openCollection and
     * cancelled and dropped in onDetach.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Localized name of the open collection; reapplied to the title view whenever a library state
     * arrives and whenever item animations are built.
     */
    private String mCollectionTitle;
    private Typeface mTitleFont;
    /**
     * Footer data from the most recent LibraryState that arrived while a view existed; starts as
     * an empty model from onCreate.
     */
    FooterMessageModel mLastState;
    /**
     * Pool of overlay cells for the collection open and close animation. updateAnimationCells
     * fills it once per view, and it is reused after that. createItemAnimations never animates more cells
     * than the pool holds.
     */
    final List<AnimationGridItem> mAnimationCell = new ArrayList<>();
    /**
     * True for the wide layout: set from OrgUtils.isCollectionFilterEnabled when the view is
     * created and from the layout-mode LiveData after that. It is passed to every
     * CollectionListAdapter, decides popup width and anchor, and makes openCollection skip the
     * movement animators.
     */
    private boolean mIsWideScreen = false;

    /**
     * Decided once in onCreate; tablets get popups anchored to header views, phones get
     * LibraryOptionsSheet bottom sheets or LibrarySettingsActivity instead.
     */
    protected boolean mIsTabletLayout;

    /**
     * Binding of the last tablet settings content put into settingsPopup; applyLibraryOptions
     * pushes new options into it while it may still be showing.
     */
    private TabletSettingsBinding librarySettingsBinding;

    /**
     * Kept after it is dismissed, so onSaveInstanceState and the back handler can see that it was
     * opened in this fragment's life, not only whether it is showing.
     */
    protected Dialog allCollectionsDialog;
    /**
     * Set true at the start of onPause, before the popups are dismissed, so the dismiss listeners
     * (onSortDismissed, onSettingsDismissed, onDownloadPopupDismissed, onPopupDismissed) leave the
     * view model's selection state alone when the dismissal comes from pausing rather than the
     * user.
     */
    private boolean isPaused = false;
    CsoStoreManager csoStoreManager;
    /**
     * Method references built once in onCreate, so the same instances are added in onResume and
     * removed in onPause; a fresh reference each time would not match for removal.
     */
    private CsoSyncManager.SyncObserver favoriteTitlesListener;
    private CsoSyncManager.SyncObserver lastReadListener;
    CsoSyncManager siteDataManager;
    Handler mainHandler;

    /**
     * Orders collections by ascending rank, so ranks 3, 1, 2 come out as 1, 2, 3; updateFromState
     * uses it to sort the display list in place.
     */
    final Comparator<CollectionResult> collectionComparator =
            Comparator.comparingInt(LibraryFragment::getCollectionRank);

    /**
     * Builds the collection strip inside its own binding and reads pixel sizes from resources. It
     * needs mainBinding, viewModel and mTitleFont to be set already, which onCreate and
     * onViewCreated ensure by calling it only after the grid and adapter are wired.
     */
    private void initCollectionBar() {
        mCollectionBar = mainBinding.collectionsTitleBar;
        collectionBinding = CollectionsLinearLayoutBinding.inflate(getActivity().getLayoutInflater(), null, false);
        collectionBinding.setItem(viewModel);

        mCollectionTitleTextView = mainBinding.collectionsTitle;
        mCollectionTitleTextView.setTypeface(mTitleFont);

        mLayoutManager = new LinearLayoutManager(getActivity());
        // 0 is LinearLayoutManager's horizontal orientation, giving a sideways-scrolling strip.
        mLayoutManager.setOrientation(0);

        mHorizontalCollectionList = collectionBinding.mRecyclerView;
        collectionBinding.mFooterView.setOnClickListener(this::onAllCollectionsClicked);
        mHorizontalCollectionList.setLayoutManager(mLayoutManager);

        mHorizontalCollectionList.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // settling while the list can still scroll both ways
                if (newState == 2 && recyclerView.canScrollHorizontally(-1) && recyclerView.canScrollHorizontally(1)) {
                    // The test runs when settling begins, so a fling that starts from either end
                    // of the strip is not logged.
                    mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SCROLL_COLLECTIONS.getLookupKey()));
                }
            }

        });

        // Needs mHorizontalCollectionList set just above; the adapter is built with mIsWideScreen
        // as it is at this moment.
        createCollectionAdapter();

        mCollectionClearTextImageView = mainBinding.clearCollectionTitle;

        mHorizontalCollectionList.addOnItemTouchListener( new RecyclerView.OnItemTouchListener() {

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean arg0) {
            }

            @Override
            public void onTouchEvent(RecyclerView view, MotionEvent motion) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent motion) {
                // Stop the list from scrolling while the animation layer is showing
                return mAnimationLayout.getVisibility() == View.VISIBLE;
            }
        });

        mCollectionClearTextImageView.setOnClickListener(this::onCollectionCloseClicked);

        this.mCollectionBarFullHeight = getResources().getDimensionPixelSize(R.dimen.collection_title_bar_height);
        this.mTabletSettingsFullHeight = getResources().getDimensionPixelSize(R.dimen.library_tablet_settings_row_height);
        this.mGridPadding = getResources().getDimensionPixelSize(R.dimen.library_gridview_padding_sides);
        // The touch listener reads mAnimationLayout only when a touch arrives, so assigning it
        // last still covers every touch.
        this.mAnimationLayout = mainBinding.animationLayout;
    }

    /**
     * Creates a fresh adapter from the view model's current collection items and reattaches it;
     * changes to mIsWideScreen reach the strip only through this rebuild, which is why
     * onLayoutModeChanged calls it.
     */
    private void createCollectionAdapter() {
        List<CollectionResult> collections = viewModel.getCollectionItems();
        mCollectionAdapter = new CollectionListAdapter(getActivity(), collections, this, mHorizontalCollectionList, mIsWideScreen);
        mHorizontalCollectionList.setAdapter(mCollectionAdapter);
        if (collectionBinding != null) {
            collectionBinding.setItem(viewModel);
        }
    }

    /**
     * With usePivot every cell gets the medium duration. Otherwise the time grows with the square
     * root of the cell's distance from (x, y) relative to the farthest cell: a cell at a quarter
     * of maxDist gets half of longDuration and the farthest gets all of it, so nearby cells land
     * first.
     */
    private int calculateItemDuration(double maxDist, int i, boolean usePivot, int x, int y, boolean inclusive) {

        if (usePivot) {
            return ViewAnimations.mediumDuration;
        } else {
            double comparison = computeDistance(i, x, y, inclusive);
            return (int) (ViewAnimations.longDuration * Math.sqrt(comparison / maxDist));
        }

    }

    /**
     * Builds the animator for the overlay cells that stand in for grid items during a collection
     * transition. Cells follow display order: in TITLE sort the i-th cell shows the node at the
     * i-th title index, in LAST_OPENED sort the node at the i-th entry of the last-read order,
     * otherwise cursor position i. Each cell starts at (x, y), adjusted for grid scroll, and moves
     * to its column and row offset while scaling from 0.7 to 1.
     */
    public AnimatorSet createItemAnimations(boolean usePivot, int x, int y, boolean inclusive) {
        final AnimatorSet set = new AnimatorSet();
        String siteId = AppServices.getInstance().getApiContext().getSiteId();
        GraphCursor libraryCursor = viewModel.getCollectionCursor();
        mCollectionTitleTextView.setText(mCollectionTitle);

        List<TitleIndex> titlesFound = new ArrayList<>();
        List<Integer> lastReadOrder = new ArrayList<>();

        if (viewModel.getSortMode() == Library.SortField2.TITLE) {
            titlesFound = viewModel.buildTitleIndexes(libraryCursor);
        } else if (viewModel.getSortMode() == Library.SortField2.LAST_OPENED) {
            lastReadOrder = viewModel.getLastReadOrder(libraryCursor, siteId);
        }

        int nodeCount = libraryCursor.getCount();
        // Never more cells than the pool holds nor than the cursor has: 40 nodes with 15 pooled
        // cells animate 15, and 6 nodes animate 6.
        int itemCount = nodeCount > mAnimationCell.size() ? mAnimationCell.size() : nodeCount;
        // The whole pool is hidden first so cells left visible by an earlier run do not show past
        // itemCount.
        hideAnimationCells();
        // Computed once from the same start point, so calculateItemDuration can scale each cell's
        // time against the farthest of the animated cells.
        final double maxDist = maxDistance(itemCount, x, y, inclusive);

        for (int i = 0; i < itemCount; i++) {
            final AnimationGridItem item = mAnimationCell.get(i);
            GraphNode node = null;

            if (viewModel.getSortMode() == Library.SortField2.LAST_OPENED) {
                node = (GraphNode) libraryCursor.readAs(lastReadOrder.get(i), GraphNode.class);
            } else if (viewModel.getSortMode() == Library.SortField2.TITLE) {
                node = (GraphNode) libraryCursor.readAs(titlesFound.get(i).getIndex(), GraphNode.class);
            } else {
                node = (GraphNode) libraryCursor.readAs(i, GraphNode.class);
            }

            String thumbnailId = node.getByName("thumbnailId", String.class);
            item.loadImage(thumbnailId);
            item.setVisibility(View.VISIBLE);

            item.setX(x);
            // The start y is shifted by the grid's scroll offset so the cell starts where the
            // point sits on screen.
            item.setY(y - mGridView.getScrollY());

            // Grid mode sizes a cell to one column; list mode spans the grid's full measured
            // width.
            int width = viewModel.isLibraryOffline() ? mGridView.getColumnWidth() :
                    mGridView.getMeasuredWidth();

            item.setMinimumWidth(width);
            // Pivot at the top centre, so the 0.7 to 1 scale grows downward and outward from the
            // middle of the cell.
            item.setPivotX(width / 2f);
            item.setPivotY(0);

            ObjectAnimator xAnim = ObjectAnimator.ofFloat(item, "x", (float) columnOffset(i));
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(item, "y", (float) rowOffset(i, inclusive));
            ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(item, "scaleX", 0.7f, 1.0f);
            ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(item, "scaleY", 0.7f, 1.0f);

            AnimatorSet inner = new AnimatorSet();
            inner.playTogether(xAnim, yAnim, xScaleAnim, yScaleAnim);
            inner.setDuration(calculateItemDuration(maxDist, i, usePivot, x, y, inclusive));
            inner.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // With usePivot a cell hides as soon as its own move ends; otherwise cells
                    // stay visible until the overlay layout itself is hidden in
                    // animateBackToLibrary.
                    if (usePivot) {
                        item.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // Each call adds this cell's set to the outer set, so all cells start together and
            // differ only in their durations.
            set.playTogether(inner);

        }

        return set;
    }

    /**
     * Handles the downloaded-only toggle: logs the new mode, moves the grid to the top, drops any
     * saved grid position, hides the language prompt when the view model asks for it, and reloads
     * titles.
     */
    void onDownloadModeChanged() {
        mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.DOWNLOAD_MODE.getLookupKey(), viewModel.isDownloadedOnly() ? "ON" : "OFF"));
        // Scrolling resets before the reload so the new title list is shown from its first row.
        mGridView.scrollToPosition(0);

        viewModel.clearLastGridPosition();

        if (viewModel.shouldHideLanguagePrompt()) {
            mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.GONE);
        }

        viewModel.refreshTitles();
    }

    /**
     * Undoes applyCollectionBarTopMargin when no collection bar sits above the grid.
     */
    void resetTopMargin() {
        if (mGridView != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mGridView.getLayoutParams();
            params.topMargin = 0;
            mGridView.setLayoutParams(params);
        }
    }

    /**
     * Runs on the UI thread through refreshLastRead; it is skipped when there is no API context,
     * no site id, or the fragment is not resumed, so sync callbacks landing after onPause change
     * nothing.
     */
    private void refreshLibraryIdentity() {
        String siteId = null;
        if (AppServices.getInstance().getApiContext() != null) {
            siteId = AppServices.getInstance().getApiContext().getSiteId();
        }
        if (siteId != null && isResumed()) {
            viewModel.refreshLastReadTitles(siteId);
        }
    }

    /**
     * Sync observer callback; the refresh is posted to the activity's UI thread and dropped when
     * the fragment has no activity.
     */
    private void refreshLastRead() {
        if (getActivity() != null) {
            runOnUiThreadIfActive(this::refreshLibraryIdentity);
        }
    }

    /**
     * Sets up what does not depend on the view: sync manager, tablet flag, title font, a screen
     * analytics event (only on a first creation, not on a restore), a Handler, the two sync
     * listeners, and a back handler tied to this fragment's lifecycle.
     */
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // enable option menu
        setHasOptionsMenu(true);
        this.mScrollToItemTask = null;

        siteDataManager = AppServices.getInstance().getSyncManager();

        mIsTabletLayout = ScreenLayoutUtils.isTabletLayout(getApplication());

        mTitleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Source Sans Pro Semibold.ttf");
        mLastState = new FooterMessageModel();

        if (savedInstanceState == null) {
            AnalyticsDataSource analyticsDataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
            mApplication.logFirebaseEventWithParams(analyticsDataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SCREEN_NAME.getLookupKey()));
        }

        // Created on the thread running onCreate; handleDownloadEvent posts the next bundle
        // download through it.
        mainHandler = new Handler();

        csoStoreManager = AppServices.getInstance().getCsoStoreManager();

        lastReadListener = this::refreshLastRead;
        favoriteTitlesListener = this::refreshFavoriteTitles;

        // Back press order: clear the all-collections flag, drop pending settings state, then
        // dismiss the settings popup, else the language popup, else leave the open collection,
        // else pop the navigation stack. Only one of those last four happens per press.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                androidx.navigation.NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(LibraryFragment.this);
                if (allCollectionsDialog != null) {
                    // Only the view model flag is cleared here; the dialog object is left
                    // untouched.
                    viewModel.setAllCollectionsOpen(false);
                }
                String currentSetting = viewModel.getSettingsSourceLiveData().getValue();
                if (TextUtils.equals(currentSetting, "librarySettingsOpened")
                        || TextUtils.equals(currentSetting, "languageSettingsOpened")) {
                    // treat back like a click outside the open popup
                    viewModel.clearPendingState();
                }
                if (settingsPopup != null && settingsPopup.isShowing()) {
                    // Dismiss settings popup if one is showing
                    settingsPopup.dismiss();
                } else if (languagePopup != null && languagePopup.isShowing()) {
                    // Dismiss language popup if one is showing
                    languagePopup.dismiss();
                } else {
                    // Reached only when neither popup is showing; the settings source is cleared
                    // before leaving the collection or the screen.
                    viewModel.getSettingsSourceLiveData().setValue(null);
                    if (!TextUtils.isEmpty(viewModel.getCurrentCollectionId()) && mCollectionClearTextImageView != null) {
                        // Goes through the close icon's click listener, so leaving by back takes
                        // the same path as a tap (viewModel.clearCollection).
                        mCollectionClearTextImageView.callOnClick();
                    } else {
                        // If none are showing, exit this fragment
                        navController.popBackStack();
                    }
                }
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);
    }

    /**
     * Entering slides up from the bottom and leaving fades out; transit and nextAnim are not used.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_top);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.activity_fadeout);
        }
    }

    /**
     * Developer entries are made visible only when developer mode is on for the application.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_fragment, menu);
        if (getActivity() != null && DalnotixApplication.from(getActivity()).isDevModeEnabled()) {
            menu.findItem(R.id.action_dev_force_sync_library).setVisible(true);
            menu.findItem(R.id.action_dev_force_clear_disk_cache).setVisible(true);
            menu.findItem(R.id.action_dev_dump_graph).setVisible(true);
            menu.findItem(R.id.action_dev_import_from_sd).setVisible(true);
            menu.findItem(R.id.action_dev_extend_forced_update_deadline).setVisible(true);
        }
    }

    /**
     * Only inflates the layout and wires the search bar; everything that needs view models waits
     * for onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        mInflater = inflater;
        mainBinding = FragmentLibraryBinding.inflate(inflater, container, false);
        mainBinding.homeSearchView.setOnClickListener(this::onSearchClicked);
        return mainBinding.getRoot();
    }

    /**
     * Drops every view reference so the old hierarchy can be released, and empties the animation
     * pool so updateAnimationCells builds a new one for the next view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mainBinding = null;
        collectionBinding = null;

        mCollectionBar = null;
        mHorizontalCollectionList = null;
        mCollectionTextView = null;

        mProgressBar = null;
        mGridView = null;
        mCollectionClearTextImageView = null;
        mAnimationCell.clear();
    }

    /**
     * Cancels and forgets a running collection animation when the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Handles developer entries. Only the force-sync branch returns true directly; the others run
     * their action and then return the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_dev_extend_forced_update_deadline) {
            getApplication().getAppUpdateManager().displayQaOnlyForceUpdateDialog(requireContext());
        } else if (id == R.id.action_dev_force_sync_library) {
            // A sync already in progress shows an alert dialog instead of starting a second
            // update.
            if (mLibraryManager.isBusy()) {
                UiHelper.showFragmentDialog(this, getString(R.string.dev_library_being_synced_alert_title),
                        getString(R.string.dev_library_being_synced_alert_message), false, "adialog");
            } else {
                mLibraryManager.startLibraryUpdate(true);
            }
            return true;
        } else if (id == R.id.action_dev_force_clear_disk_cache) {
            if (mDalnotixContext.getSettingsStore().clearDiskCache()) {
                LogUtils.logDebug(LOG_TAG, "Cache file deleted successfully!");
            } else {
                LogUtils.logDebug(LOG_TAG, "Could not delete cached file");
            }
            // Every cell is rebound after the cache clear, whether or not the clear succeeded.
            mAdapter.notifyDataSetChanged();
        } else if (id == R.id.action_dev_dump_graph) {
            Object dump = viewModel.getGraphDump();
            Toast.makeText(getActivity(), getString(R.string.dev_graph_dumped, dump), Toast.LENGTH_LONG).show();
        } else if (id == R.id.action_dev_import_from_sd) {
            importFromSdCard();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the import only when the SD card content folder has readable content; otherwise shows
     * the not-ready message.
     */
    private void importFromSdCard() {
        File sdCardContentDir = mLibraryManager.getSdCardContentDir();
        if (ExternalStorageUtils.hasReadableContent(sdCardContentDir)) {
            new ImportFromSdTask().execute();
        } else {
            showSnackbar(R.string.error_loading_library_content_sd_card_not_ready);
        }
    }

    /**
     * Scans the SD card content folders off the main thread behind a progress dialog, then reports
     * counts. Any exception in the scan is logged and recorded and becomes a null result, which is
     * reported with the same not-ready message as a missing card.
     */
    class ImportFromSdTask extends AsyncTask<Void, Void, LibraryManager.ScanResult> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            Activity activity = getActivity();
            // Indeterminate and not cancelable, so the user waits for the scan to end.
            progressDialog = ProgressDialog.show(activity, null, getString(R.string.importing_from_sd_card), true, false);
        }

        @Override
        protected LibraryManager.ScanResult doInBackground(Void... params) {
            LibraryManager.ScanResult result = null;
            try {
                result = mLibraryManager.scanContentFolders();
            } catch (Exception e) {
                LogUtils.logDebugWithThrowable(LOG_TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(LibraryManager.ScanResult scanResult) {
            showImportResult(scanResult);
        }

        /**
         * A successful result fills five placeholders in this order: upgraded, titles, files,
         * migrated, failed.
         */
        protected void showImportResult(LibraryManager.ScanResult scanResult) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (scanResult == null) {
                showSnackbar(R.string.error_loading_library_content_sd_card_not_ready);
            } else {
                View rootView = requireActivity().findViewById(android.R.id.content);
                Snackbar.make(rootView, getString(R.string.import_from_sd_card_success, scanResult.upgradedCount,
                        scanResult.titleCount, scanResult.fileCount, scanResult.migratedCount, scanResult.failedCount), 0).show();
            }
        }
    }

    /**
     * isPaused is set first, then the dialog and popups are dismissed so their listeners skip view
     * model resets. Popups are also nulled, and both sync observers are removed to pair with the
     * adds in onResume.
     */
    @Override
    public void onPause() {
        isPaused = true;
        if (allCollectionsDialog != null) {
            allCollectionsDialog.dismiss();
        }
        if(settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
            settingsPopup = null;
        }

        if (languagePopup != null && languagePopup.isShowing()) {
            languagePopup.dismiss();
            languagePopup = null;
        }

        siteDataManager.removeObserver(favoriteTitlesListener);
        siteDataManager.removeObserver(lastReadListener);

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Disable "Import from SD card" depending on whether content is available on SD card
        if (getActivity() != null && DalnotixApplication.from(getActivity()).isDevModeEnabled()) {
            File sdCardDir = mLibraryManager.getSdCardContentDir();
            boolean hasContent = ExternalStorageUtils.hasReadableContent(sdCardDir);
            // Without readable content the import entry stays visible but disabled.
            menu.findItem(R.id.action_dev_import_from_sd).setEnabled(hasContent);
        }
    }

    /**
     * Refreshes what may have changed while paused: collator for the current locale, grid or list
     * mode, status, collections (only once the login session has stopped running), titles, a
     * pending scroll restore, and sync observers for the current site.
     */
    @Override
    public void onResume() {
        super.onResume();

        isPaused = false;
        viewModel.setCollator(Collator.getInstance(Locale.getDefault()));
        LogUtils.logDebug(LOG_TAG, "onResume: showTitlesAsGrid = " + viewModel.isLibraryOffline());
        mGridView.setGrid(viewModel.isLibraryOffline());

        boolean needSync = mDalnotixContext.getApiContext().getAccount().habitatUser;

        viewModel.refreshStatus();
        // Collections and the progress bar are only touched once the session is no longer running;
        // before that they keep their previous state.
        boolean loginComplete = !mApplication.getSession().isRunning();
        if ( loginComplete ){
            viewModel.reloadCollections();

            if(mLibraryManager.isBusy()){
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.clearAnimation();
                mProgressBar.setVisibility(View.GONE);
            }
        }

        viewModel.refreshTitles();
        // A pending scroll pair, when present, is restored after the title reload so it applies to
        // the refreshed list.
        kotlin.Pair scrollData = viewModel.getPendingScrollLiveData().getValue();
        if(scrollData!= null){
            restoreScrollPosition(scrollData);
        }

        // The saved grid position is cleared whether or not a scroll was restored.
        viewModel.clearLastGridPosition();
        viewModel.onLibraryResumed();

        String siteId = null;
        if (AppServices.getInstance().getApiContext() != null) {
            siteId = AppServices.getInstance().getApiContext().getSiteId();
        }
        if ( siteId != null ){
            // Each resume schedules a global sync and registers both observers for this site;
            // onPause removes them again.
            siteDataManager.scheduleSync(siteId, ScopeType.GLOBAL);
            siteDataManager.addObserver(siteId, CsoType.FAVORITE_TITLES, favoriteTitlesListener);
            siteDataManager.addObserver(siteId, CsoType.LAST_READ, lastReadListener);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).fetchAllNotifications();
            }
        }

    }

    /**
     * Saves the visible item range into the view model and records whether the all-collections
     * dialog should come back after recreation.
     */
    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        kotlin.Pair scrollState = findVisibleRange();
        if (scrollState != null) {
            viewModel.saveScrollPosition(scrollState);
        }
        boolean showCollectionDialog = viewModel != null && viewModel.getShowCollectionAllDialogLiveData().getValue() != null && viewModel.getShowCollectionAllDialogLiveData().getValue();
        if (allCollectionsDialog != null || showCollectionDialog) {
            // If no dialog object exists the flag must have been true, so it stays true; otherwise
            // the result is true when the flag was set or the dialog is still showing. A dismissed
            // dialog with the flag false saves false.
            showCollectionDialog = allCollectionsDialog == null || (showCollectionDialog || allCollectionsDialog.isShowing());
            viewModel.setAllCollectionsOpen(showCollectionDialog);
        }
    }

    /**
     * Returns (first, last) adapter positions of the usable rows, or null when the grid has no
     * children. With 3 columns, first 4 and last 14: a top row scrolled more than 30% off moves
     * first to ((4/3)+1)*3 = 6, and a bottom row less than 70% shown moves last to (14/3)*3-1 =
     * 11. No trimming when fewer than numColumns positions are visible.
     */
    private kotlin.Pair findVisibleRange() {
        // The first row counts only if at most 30% of it is scrolled off the top,
        // the last row only if at least 70% of it is visible.
        if (mGridView != null && mGridView.getChildCount() > 0) {


            int firstVisible = mGridView.getLayoutManager().findFirstVisibleItemPosition();
            int lastVisible = mGridView.getLayoutManager().findLastVisibleItemPosition();
            int numColumns = mGridView.getNumColumns();
            if (lastVisible - firstVisible >= numColumns) {
                View firstView = mGridView.getChildAt(0);
                if (firstView.getTop() < -firstView.getHeight() * 0.3f)
                    firstVisible = ((firstVisible / numColumns) + 1) * numColumns;

                View lastView = mGridView.getChildAt(mGridView.getChildCount() - 1);
                if (lastView.getTop() > mGridView.getHeight() - lastView.getHeight() * 0.7f)
                    lastVisible = ((lastVisible / numColumns) * numColumns) - 1;
            }

            return new kotlin.Pair<>(firstVisible, lastVisible);
        }
        return null;
    }

    /**
     * Cancels API calls the activity registered and stops summary audio; the empty bundle id is
     * one playSummaryAudio ignores.
     */
    @Override
    public void onStop() {
        ((BaseActivity) getActivity()).cancelRegisteredApiCalls();
        if (inkyViewModel != null) {
            inkyViewModel.setBundleId("");
            inkyViewModel.pause();
        }
        super.onStop();
    }


    /**
     * Wiring order matters: view models, graph keys and collator first; then mGridView and
     * mAdapter; then the collection strip, which reads viewModel and mainBinding; then the
     * observers that drive the handlers in this file. Every observer uses the view lifecycle
     * owner, so it stops with the view and is added again with the next one.
     */
    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        inkyViewModel = new ViewModelProvider(getActivity(), AudioViewModel.Companion.getInitializer()).get(AudioViewModel.class);
        viewModel = new ViewModelProvider(getActivity(), LibraryViewModel.FACTORY.getFactory()).get(LibraryViewModel.class);
        askDalnotixViewModel = new ViewModelProvider(getActivity(), AskDalnotixViewModel.Companion.getINITIALIZER()).get(AskDalnotixViewModel.class);

        viewModel.setCollator(Collator.getInstance(Locale.getDefault()));

        // Graph symbols for title and s9id are looked up once per view and handed to the view
        // model.
        Key title = mUserProfile.getObjectGraph().findSymbol("title");
        viewModel.setTitleKey(title);

        Key s9id = mUserProfile.getObjectGraph().findSymbol("s9id");
        viewModel.setS9idKey(s9id);

        // Connection changes reach both view models through setInternetConnection.
        ConnectionStateMonitor monitor = new ConnectionStateMonitor(requireContext());
        monitor.observe(getViewLifecycleOwner(), this::setInternetConnection);

        inkyViewModel.getEnded().observe(getViewLifecycleOwner(), this::onConnectionRestored);

        inkyViewModel.getBundleIdData().observe(getViewLifecycleOwner(), this::playSummaryAudio);

        // The cells' play icons follow the player as it starts and stops.
        inkyViewModel.getIsPlaying().observe(getViewLifecycleOwner(), playing -> mAdapter.notifyDataSetChanged());

        askDalnotixViewModel.getLibraryState().observe(getViewLifecycleOwner(), this::applySelection);
        askDalnotixViewModel.getFilteredFaqState().observe(getViewLifecycleOwner(), this::applyCollectionState);

        // Initial layout choice; onLayoutModeChanged overrides it whenever the layout-mode
        // LiveData emits.
        mIsWideScreen = OrgUtils.isCollectionFilterEnabled(getActivity());

        mProgressBar = mainBinding.libLoading;
        mGridView = mainBinding.bundleTitleGridView;

        // Built before the strip and the observers so initCollectionBar and the handlers can rely
        // on mAdapter.
        mAdapter = new LibraryAdapter(getContext(), itemClickListener, headerActionListener, downloadLanguageListener, viewModel, inkyViewModel);

        viewModel.getLoadingLiveData().observe(getViewLifecycleOwner(), this::setLoadingVisibility);
        mGridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // settling while the grid can still scroll both ways
                if (newState == 2 && recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                    AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
                    mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SCROLL_INKDOCS.getLookupKey()));
                }
            }
        });

        mGridView.setAdapter(mAdapter);

        initCollectionBar();


        // Reopens the all-collections dialog after recreation when the saved flag says it was
        // open.
        if (viewModel.getShowCollectionAllDialogLiveData().getValue() != null && viewModel.getShowCollectionAllDialogLiveData().getValue()) {
            showAllCollectionsDialog();
        }

        mGridView.setGrid(viewModel.isLibraryOffline());

        // Portrait grids take their column count from an integer resource; other cases keep the
        // grid's own count.
        if (isPortrait() && viewModel.isLibraryOffline()) {
            mGridView.setNumberOfColumns(getResources().getInteger(R.integer.library_grid_columns));
        }

        viewModel.getLayoutModeLiveData().observe(getViewLifecycleOwner(), this::onLayoutModeChanged);

        mainBinding.languageFilteringPrompt.languagePromptButton.setOnClickListener(this::onLanguagePromptSettingsClicked);

        // Streams wrapped in EventObserver go to handlers returning kotlin.Unit; the plain
        // observers (refresh and library state) take LiveData values directly.
        viewModel.getLibraryUpdateEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleLibraryUpdate));

        viewModel.getDownloadEvents().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleDownloadEvent));

        viewModel.getContentUpdateEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleContentUpdate));
        viewModel.getRefreshEvent().observe(getViewLifecycleOwner(), this::onUserUpdate);

        viewModel.getLibraryStateLiveData().observe(getViewLifecycleOwner(), this::onLibraryStateChanged);

        viewModel.getOpenCollectionEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::openCollectionFromEvent));
        viewModel.getCancelNotificationsEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleSetUpdate));

        viewModel.getDownloadModeToggleEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onDownloadModeToggled));
        viewModel.getMenuActionEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleMenuAction));
        viewModel.getLayoutChangedEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleLayoutChanged));
        viewModel.getLoadingEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleLoadingChanged));

        viewModel.getLanguageDialogEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::onLanguageDialogRequested));
        viewModel.getLanguageSelectionEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::handleProgressEvent));

        viewModel.getDismissPopupEvent().observe(getViewLifecycleOwner(), new EventObserver<>(this::dismissPopup));



        mFabButton = mainBinding.floatingActionButton;

        // FAB taps are accepted only while online; the same update starts summary and FAQ loading.
        askDalnotixViewModel.getInternetConnection().observe(getViewLifecycleOwner(), this::setFabClickable);

        mFabButton.setOnClickListener(this::openAskDalnotix);
        askDalnotixViewModel.getHasBundleHistory().observe(getViewLifecycleOwner(), this::setFabVisible);

    }

    /**
     * true hides the no-internet banner and false shows it.
     */
    private void setLoadingVisibility(Boolean loaded) {
        if (loaded) {
            mainBinding.noInternetBanner.getRoot().setVisibility(View.GONE);
        } else {
            mainBinding.noInternetBanner.getRoot().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Anchors the settings popup to the header's options view when it is in the layout, else to
     * the tapped button, passing true so tablets first scroll the grid to the top.
     */
    private void onLanguagePromptSettingsClicked(View view) {
        View optionsView = mainBinding.getRoot().findViewById(R.id.librarySettingsOptions);
        showSettings(optionsView != null ? optionsView : view, true);
    }

    /**
     * mIsWideScreen is updated before createCollectionAdapter so the rebuilt strip adapter matches
     * the new layout. The rebuild and full rebind only happen when the adapter's header type
     * differs from showAsGrid.
     */
    private void onLayoutModeChanged(Boolean showAsGrid){
        mIsWideScreen = showAsGrid;
        RecyclerWithHeaderAndFooter.HeaderFooterAdapter adapter = mAdapter;
        if (adapter != null && adapter.isNewHeader() != showAsGrid) {
            mAdapter.setNewHeader(showAsGrid);

            // rebuild the collection adapter for the new layout
            createCollectionAdapter();
            mAdapter.notifyDataSetChanged();
        }


        // In the wide layout the language prompt is always hidden; otherwise it is reconsidered
        // only when filtering is enabled.
        if (showAsGrid) {
            mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.GONE);
        } else if (viewModel.isFilterEnabled()) {
            updateLanguagePromptVisibility();
        }
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Maps library update states to the UI: Failed and Idle hide the progress bar, Pending shows
     * it, Ready reloads titles. On Idle a non-empty title cursor queues auto downloads when the
     * org allows them, while a missing or empty cursor triggers a title reload instead. Returns
     * null; only the side effects matter.
     */
    private kotlin.Unit handleLibraryUpdate(UpdateState state){

        if (state instanceof UpdateState.Failed){
            //something went wrong just clear progress bar
            if(mProgressBar != null) {
                mProgressBar.clearAnimation();
                mProgressBar.setVisibility(View.GONE);
            }
        } else if (state instanceof UpdateState.Idle){
            updateLanguagePromptVisibility();

            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);

            GraphCursor cursor =  viewModel.getTitleArrayLiveData().getValue();
            if (cursor != null && cursor.getCount() != 0) {
                if (OrgUtils.isAutoDownloadEnabled(getActivity())) {
                    mLibraryManager.queueAutoDownloads(getActivity(), cursor);
                }
            } else {
                viewModel.refreshTitles();
            }

        } else if (state instanceof UpdateState.Pending){
            if(mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (state instanceof UpdateState.Ready){
            clearCollectionStateAndRefresh();
        }

        return null;
    }

    /**
     * Continues a bundle download with the history id and prefetch flag carried in the state.
     */
    private void startDownload(DownloadState downloadState) {
        mLibraryManager.startBundleUpdate(getApplication(), downloadState.bundleHistoryId, downloadState.prefetch);
    }

    /**
     * Routes download events to the matching grid cell through updateItemState. Cancelled clears a
     * paused flag first; Finished reloads titles instead of touching a cell; an unpacked update
     * also starts the next bundle download.
     */
    private kotlin.Unit handleDownloadEvent(DownloadEvent event){

        if (event instanceof DownloadEvent.CancelledEvent){
            if (event.getInfo().isPaused()){
                event.getInfo().setPaused(false);
            }
            updateItemState(event.getInfo());
        } else if (event instanceof DownloadEvent.FailedEvent ){
            DownloadState state = event.getInfo();
            updateItemState(state);
            if (state.isAllBundles() && state.getError().errorCode == 10) {
                showSnackbar(R.string.content_download_notification_error_insufficient_disk_space);
            }
        } else if (event instanceof DownloadEvent.FinishedEvent){
            viewModel.refreshTitles();
        } else if (event instanceof DownloadEvent.QueuedEvent){
            updateItemState(event.getInfo());
        } else if (event instanceof DownloadEvent.UpdateUnpackedEvent){
            // queue up the remaining bundles to download
            DownloadState state = event.getInfo();
            updateItemState(state);
            // Posted rather than called inline, so the download starts only after this event
            // handler has returned.
            mainHandler.post(() -> {
                startDownload(state);
            });

        } else if (event instanceof DownloadEvent.ProgressEvent){
            updateItemState(event.getInfo());
        }
        return null;
    }

    /**
     * Decides feedback after an update check. When the check stops with an error, the n-updates
     * toast shows only if some titles were updated. Without an error and 0 updates, the no-updates
     * toast shows only for a manual check with no non-downloaded titles waiting. With 3 updates
     * and no error the n-updates toast shows 3. A manual check that errors shows a snackbar;
     * UpdateFound rebinds every cell.
     */
    private kotlin.Unit handleContentUpdate(UpdateCheckState state){


        if ( state instanceof UpdateCheckState.Error) {
            UpdateCheckState.Error errorState = (UpdateCheckState.Error) state;
            if (errorState.isManualCheck()) {
                showSnackbar(R.string.content_update_error_toast);
            }
        } else if (state instanceof UpdateCheckState.OnStopUpdateCheck ){
            UpdateCheckState.OnStopUpdateCheck stopState = (UpdateCheckState.OnStopUpdateCheck) state;
            String message = null;
            int updateCount = viewModel.getUpdateCount();

            boolean displayMessage = false;
            if (stopState.getHasError()) {
                if (stopState.getHasUpdatedTitles()) {
                    displayMessage = true;
                    message = getString(R.string.content_update_n_info_toast, updateCount);
                }
            } else if ( updateCount == 0) {
                displayMessage = true;
                message = getString(R.string.content_update_0_info_toast);

                if (!stopState.isManualCheck() || stopState.getHasNonDownloadedTitlesToUpdate()) {
                    displayMessage = false;
                }
            } else {
                message = getString(R.string.content_update_n_info_toast, updateCount);
                displayMessage = true;
            }

            if ( message != null && displayMessage ) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }

        } else if (state instanceof UpdateCheckState.UpdateFound){
            mAdapter.notifyDataSetChanged();
        }
        return null;
    }

    /**
     * Any refresh value reloads titles; the value itself is not read.
     */
    private void onUserUpdate(OneShotValue user) {
        viewModel.refreshTitles();
    }

    /**
     * Acts on the strip item at the event's position, always with pop set to true.
     */
    private kotlin.Unit openCollectionFromEvent(OpenCollectionEvent event) {
        openCollectionFromEventPosition(event);
        return null;
    }

    private void openCollectionFromEventPosition(OpenCollectionEvent event) {
        // The holder is null when that position is not laid out; openCollection then only clears
        // the collection id and reloads.
        openCollection((CollectionListAdapter.CollectionViewHolder) mHorizontalCollectionList.findViewHolderForAdapterPosition(event.getPosition()), true);
    }

    /**
     * Ignores states without titles. Otherwise it reveals the library view, keeps the footer data,
     * cancels any running ScrollToItemTask, rebinds the grid, builds the animation pool after the
     * grid lays out, and applies the collection part of the state.
     */
    private void onLibraryStateChanged(LibraryState state) {
        if (state.getTitles() == null) {
            return;
        }
        LogUtils.logDebug(LOG_TAG, "Library updated, current title count: " + state.getTitles().getCount());
        if (mainBinding != null) {
            mainBinding.firstTimeLoadingView.setVisibility(View.GONE);
            mainBinding.libraryView.setVisibility(View.VISIBLE);
            mCollectionTitleTextView.setText(mCollectionTitle);
            mLastState = state.getFooterData();
        }
        if (mScrollToItemTask != null) {
            mScrollToItemTask.cancel(true);
            mScrollToItemTask = null;
        }
        viewModel.setHabitatUser(mDalnotixContext.getApiContext().getAccount().habitatUser);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Posted so row height and column count are measured before the pool size is computed.
        mGridView.post(this::updateAnimationCells);
        updateFromState(state);
    }

    /**
     * Applies the collection part of a LibraryState. A selected collection gets the bar and the
     * top margin. Otherwise a leftover collection id is cleared, the strip returns as the grid
     * header (or is removed for NoCollections), and the display list is sorted by rank. In every
     * case the strip adapter then receives the available collections.
     */
    void updateFromState(LibraryState state) {
        if(state == null){
            //nothing to change so just return
            return;
        }

        CollectionSelection currentSelection = state.getCollectionsState();
        if(currentSelection instanceof CollectionSelection.SelectedCollection){
            applyCollectionBarTopMargin();
            showCollectionHeader(((CollectionSelection.SelectedCollection)currentSelection).getSelectedCollection());
            //need to mark the library as showing the collection.
            viewModel.setCollectionVisible(true);
        } else {
            resetTopMargin();

            // A collection id left over after the state no longer selects it is cleared in both
            // view models, then titles reload without that filter.
            if (!TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
                viewModel.setCollectionId("");
                askDalnotixViewModel.selectCollection("");
                viewModel.refreshTitles();
            }

            if(state.getTitles() != null) {
                if (currentSelection instanceof CollectionSelection.NoCollections) {
                    mGridView.removeFixedHeader();
                    if (collectionBinding != null) {
                        collectionBinding.setItem(viewModel);
                    }
                    viewModel.setCollectionVisible(true);
                } else {
                    List<CollectionResult> collections = currentSelection.getDisplayCollections();
                    // Sorts the list returned by the selection in place; the dialog title below
                    // formats from the same selection.
                    collections.sort(collectionComparator);
                    mCollectionAdapter.notifyDataSetChanged();
                    if (collectionBinding != null) {
                        collectionBinding.setItem(viewModel);
                    }
                    if (mCollectionTextView != null && allCollectionsDialog != null && allCollectionsDialog.isShowing()) {
                        mCollectionTextView.setText(CollectionTextFormatter.format(currentSelection.getDisplayCollections(), getResources()));
                    }
                }
            }
            if (!(currentSelection instanceof CollectionSelection.NoCollections)) {
                updateCollectionHeaderVisibility();
            } else {
                mCollectionBar.setVisibility(View.GONE);
            }
        }

        if(mCollectionAdapter != null){
            mCollectionAdapter.setCollections(currentSelection.getAvailableCollections());
            mCollectionAdapter.notifyDataSetChanged();
            if (collectionBinding != null) {
                collectionBinding.setItem(viewModel);
            }
        }
    }

    /**
     * Reloads titles, then cancels notifications for each site in the set; an empty set only
     * reloads.
     */
    private kotlin.Unit handleSetUpdate(Set sites) {
        viewModel.refreshTitles();

        if (!sites.isEmpty()) {
            cancelNotifications(sites);
        }
        return null;
    }


    /**
     * Each notification is cancelled by the id siteId.hashCode(), so only notifications posted
     * under that same id are removed.
     */
    void cancelNotifications(Set sites) {
        NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        for (String siteId : (Set<String>) sites) {
            nm.cancel(siteId.hashCode());
        }
    }

    /**
     * Three outcomes: with a pending bundle id a ScrollToItemTask searches for that bundle;
     * otherwise scrollToPendingItem restores the saved range; when there is no range (first below
     * 0) the grid is posted to row 0. The pending position and bundle id are cleared right away in
     * every case.
     */
    void restoreScrollPosition(kotlin.Pair scrollState) {

        Integer scrollPosition = -1;
        if (viewModel.getPendingBundleIdLiveData().getValue() != null) {
            mScrollToItemTask = new ScrollToItemTask();
            mScrollToItemTask.collectionData = viewModel.getTitleArrayLiveData().getValue();
            mScrollToItemTask.itemStates = viewModel.getTitleItems();
            String pendingBundleId = viewModel.getPendingBundleIdLiveData().getValue();
            mScrollToItemTask.execute(pendingBundleId);
        }
        else if (!scrollToPendingItem(scrollState != null? (Integer) scrollState.getFirst() : -1,
                scrollState != null? (Integer) scrollState.getSecond() : -1, viewModel.getPendingIndexLiveData().getValue())) {
            scrollPosition = 0;
        }
        viewModel.setPendingScrollPosition(-1);
        viewModel.setPendingBundleId(null);

        if (scrollPosition >= 0) {
            final int scrollTo = scrollPosition;
            mGridView.post(() -> scrollToRow(scrollTo));
        }
    }

    private int getSettingsPanelWidth() {
        // The wide layout uses a fixed width from a dp dimension converted to pixels; other
        // layouts let the popup wrap its content.
        return mIsWideScreen ? ((int) DisplayUtils.dpToPx(ResourcesCompat.getFloat(getResources(), R.dimen.library_settings_width), getResources().getDisplayMetrics())) : WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private static int getCollectionRank(CollectionResult collectionResult) {
        return collectionResult.rank;
    }

    /**
     * Returns false when firstVisible is negative, meaning no saved range. Otherwise it jumps to
     * the top and posts the real scroll so it runs after that jump.
     */
    private boolean scrollToPendingItem(int firstVisible, int lastVisible, int pendingIndex) {
        boolean doneScrolling = firstVisible >= 0;

        if (doneScrolling) {
            mGridView.scrollToPosition(0);
            mGridView.post(() -> {
                scrollToGridPosition(firstVisible, lastVisible, pendingIndex);
            });
        }
        return doneScrolling;
    }

    /**
     * Plays the descriptive summary audio for a bundle id, building the address as base +
     * "/summary/descriptive/" + id + ".mp3" from the filtered FAQ state's base URL. A null or
     * empty id, or a missing or empty base URL, plays nothing.
     */
    private void playSummaryAudio(String value) {

        String bundleHistoryId = value;
        String baseUrl = "";

        if (bundleHistoryId != null && !bundleHistoryId.isEmpty()) {

            if ( askDalnotixViewModel.getFilteredFaqState().getValue() != null) {
                baseUrl = askDalnotixViewModel.getFilteredFaqState().getValue().getBaseUrl();
            }

            if (!baseUrl.isEmpty()) {
                String url = baseUrl + "/summary/descriptive/" + bundleHistoryId + ".mp3";
                inkyViewModel.play(url);

            }
        }
    }

    /**
     * A new library state from the AskDalnotix view model is stored in the library view model,
     * then titles reload.
     */
    private void applySelection(AskDalnotixLibraryState askDalnotixLibraryState) {
        viewModel.setAskDalnotixSettings(askDalnotixLibraryState);
        clearCollectionStateAndRefresh();
    }

    private void setInternetConnection(Boolean isConnected) {
        viewModel.setInternetConnection(isConnected);
        askDalnotixViewModel.setInternetConnection(isConnected);
    }

    /**
     * Receives the value of inkyViewModel's ended LiveData; true triggers a reconnect refresh and
     * a full rebind of the grid.
     */
    private void onConnectionRestored(Boolean restored) {
        if (restored) {
            viewModel.refreshLibraryOnConnect();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same pattern as refreshLastRead, for favorite titles.
     */
    private void refreshFavoriteTitles() {
        if (getActivity() != null) {
            runOnUiThreadIfActive(this::refreshFavoritesIdentity);
        }
    }

    private void refreshFavoritesIdentity() {
        String siteId = null;
        if (AppServices.getInstance().getApiContext() != null) {
            siteId = AppServices.getInstance().getApiContext().getSiteId();
        }
        if (siteId != null && isResumed()) {
            viewModel.refreshFavorites(siteId);
        }
    }

    /**
     * Runs on the activity's UI thread, or not at all when the fragment has no activity.
     */
    void runOnUiThreadIfActive(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Only reloads titles; the collection selection itself is left as it is.
     */
    void clearCollectionStateAndRefresh() {
        viewModel.refreshTitles();
    }

    private void onSearchClicked(View view) {
        AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
        mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SEARCH_BAR.getLookupKey()));
        openSearch();
    }

    /**
     * Adds the open collection id as an extra when one is open; the activity starts the search, so
     * any result goes to the activity.
     */
    private void openSearch() {
        Intent opendSearch = new Intent(getActivity(), MyLibrarySearchResultActivity.class);
        if (!TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
            opendSearch.putExtra("currentCollection", viewModel.getCurrentCollectionId());
        }
        getActivity().startActivityForResult(opendSearch, 21022);
    }

    /**
     * Fills the pool once per view and only in grid mode. Count is rows that fit on screen times
     * columns: a 1920 px screen with 400 px rows rounds 4.8 to 5 rows, times 3 columns gives 15
     * cells. A row height of 0 or less uses the integer resource instead.
     */
    private void updateAnimationCells() {
        if (mainBinding != null && mAnimationCell.isEmpty() && getActivity() != null) {
            DisplayMetrics metrics = requireActivity().getResources().getDisplayMetrics();
            if (viewModel.isLibraryOffline()) {
                int itemHeight = mGridView.getRowHeight();
                int animationCount = itemHeight <= 0
                        ? getResources().getInteger(R.integer.animation_view_cache_threshold_size)
                        : Math.round(metrics.heightPixels / (float) itemHeight) * mGridView.getNumColumns();

                createAnimationCells(animationCount);
            }
        }
    }

    /**
     * Each cell starts invisible, uses a hardware layer, gets the settings store as its bitmap
     * fetcher, and is added both to the pool and to the overlay layout.
     */
    void createAnimationCells(int count) {
        for(int i = 0; i< count; i++){
            final AnimationGridItem item = (AnimationGridItem) getActivity().getLayoutInflater().inflate(R.layout.library_grid_animation_cell, null);
            mAnimationCell.add(item);
            item.setVisibility(View.INVISIBLE);
            item.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            item.setBitmapFetcher(mDalnotixContext.getSettingsStore());
            mAnimationLayout.addView(item);
        }
    }

    /**
     * New PollySettings from the filtered FAQ state go to the library view model, then titles
     * reload.
     */
    private void applyCollectionState(PollySettings pollySettings) {
        viewModel.setPollySettings(pollySettings);
        clearCollectionStateAndRefresh();
    }

    private void hideAnimationCells() {
        // Hide all items of the "items moving" layer
        for (int index = 0; index < mAnimationCell.size(); index++) {
            mAnimationCell.get(index).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides the collection bar and shows the collections list as the grid header.
     */
    public void updateCollectionHeaderVisibility() {
        mCollectionBar.setVisibility(View.GONE);
        // Inform the app that the library view should be showing, no collection.
        viewModel.setCollectionVisible(true);
        mGridView.addFixedHeader(collectionBinding.getRoot());
    }

    /**
     * Shows the language prompt only outside collection mode, when the filter feature is on and
     * the device language is selectable.
     */
    public void updateLanguagePromptVisibility() {
        if (!TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
            // Don't show this if we're in collection mode.
            return;
        }

        if (viewModel.isFilterFeatureEnabled()) {
            String language = Locale.getDefault().getLanguage();
            if (viewModel.isLanguageSelectable(language)) {
                mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.VISIBLE);
                viewModel.setLanguageFilterVisible(true);
            } else {
                mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.GONE);
            }
        } else {
            mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.GONE);
            viewModel.setLanguageFilterVisible(false);
        }
    }

    /**
     * Pushes the grid down by the bar height so the collection bar sits above the first row rather
     * than over it.
     */
    void applyCollectionBarTopMargin() {
        if(mGridView != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mGridView.getLayoutParams();
            params.topMargin = mCollectionBarFullHeight;
            mGridView.setLayoutParams(params);
        }
    }

    /**
     * Sets the bar's title, colour and visibility for a collection and stores its id in both view
     * models. Title and close icon visibility are decided before the id is stored, so when no
     * collection was open they stay invisible until openCollection's end listener shows them.
     */
    public void showCollectionHeader(final CollectionResult collection) {
        // Hide the language prompt
        if(mainBinding != null) {
            mainBinding.languageFilteringPrompt.getRoot().setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
            mCollectionTitleTextView.setVisibility(View.INVISIBLE);
            mCollectionClearTextImageView.setVisibility(View.INVISIBLE);
        } else {
            mCollectionTitleTextView.setVisibility(View.VISIBLE);
            mCollectionClearTextImageView.setVisibility(View.VISIBLE);
        }

        viewModel.setCollectionId(collection.s9id);
        askDalnotixViewModel.selectCollection(collection.s9id);

        // Name for the device language first, then the "en" entry; either lookup may return null.
        String localizedTitle = collection.localizedNames.get(Locale.getDefault().getLanguage());

        if (localizedTitle == null || localizedTitle.isEmpty()) {
            localizedTitle = collection.localizedNames.get("en");
        }

        mCollectionTitle = localizedTitle;
        mCollectionTitleTextView.setText(localizedTitle);
        mCollectionBar.setVisibility(View.VISIBLE);
        // parseColor receives the collection's colour string as it is stored.
        mCollectionBar.setBackgroundColor(Color.parseColor(collection.color));
    }

    /**
     * Saves the chosen language set, then pushes the resulting options into whichever of the
     * language popup and tablet settings content exist.
     */
    public void applyLibraryOptions(Set langPrefs) {
        viewModel.saveLanguageSet(langPrefs);
        if (languagePopup != null) {
            languagePopup.refreshLanguages(viewModel.getLibraryOptionsLiveData().getValue());
        }
        if (librarySettingsBinding != null) {
            librarySettingsBinding.setLibraryOptions(viewModel.getLibraryOptionsLiveData().getValue());
            librarySettingsBinding.executePendingBindings();
        }
    }

    /**
     * Dismisses the language popup for a touch outside the window, or a press in the side padding,
     * above the top or in the bottom padding; with width 400 and right padding 16, a press at x =
     * 390 dismisses. Other touches go to the view.
     */
    private boolean onLanguagePopupTouch(View v, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();
        v.performClick();
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE ||
                (event.getAction() == MotionEvent.ACTION_DOWN && (x < v.getPaddingLeft() || x >= v.getWidth() - v.getPaddingRight() || y < 0 || y >= v.getHeight() - v.getPaddingBottom()))) {
            languagePopup.dismiss();
            return true;

        }
        return v.onTouchEvent(event);
    }

    /**
     * Same bounds test as onLanguagePopupTouch; a dismissing touch also tells the view model the
     * library settings were closed, before the window goes.
     */
    private boolean onSettingsPopupTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        v.performClick();
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE ||
            (event.getAction() == MotionEvent.ACTION_DOWN
                && (x < v.getPaddingLeft()
                || x >= v.getWidth() - v.getPaddingRight()
                || y < 0
                || y >= v.getHeight() - v.getPaddingBottom()))) {
                    this.viewModel.dismissLibrarySettings();
                    this.settingsPopup.dismiss();
                    return true;
        }
        return v.onTouchEvent(event);
    }

    /**
     * Dismiss event from the view model; the popup object is kept for reuse.
     */
    private kotlin.Unit dismissPopup(kotlin.Unit unit){
        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        return null;
    }

    /**
     * Bound to the internet LiveData: the FAB is clickable only while connected, and each
     * connected value asks for summary and FAQ loading.
     */
    private void setFabClickable(Boolean clickable) {
        mFabButton.setClickable(clickable);
        if (clickable) {
            askDalnotixViewModel.loadSummaryIfEnabled();
            askDalnotixViewModel.loadFaqIfEnabled();
        }
    }

    /**
     * Navigates to the ask_dalnotix_library_fragment destination with a query type for the whole
     * library or for the open collection, logging which button was used. Navigation errors of the
     * two caught types are swallowed, so a tap that cannot navigate does nothing.
     */
    private void openAskDalnotix(View view) {
        try {
            androidx.navigation.NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this);
            String currentCollectionId = viewModel.getCurrentCollectionId();
            android.os.Bundle args = new android.os.Bundle();
            if (TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
                args.putParcelable("queryType", AskDalnotixQueryType.Library.INSTANCE);
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.ASK_DALNOTIX_EVENTS, AskDalnotixEvents.LIBRARY_INKY_BUTTON.getLookupKey(), askDalnotixViewModel.getSlug()));
            } else {
                args.putParcelable("queryType", new AskDalnotixQueryType.Collection(currentCollectionId));
                mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.ASK_DALNOTIX_EVENTS, AskDalnotixEvents.COLLECTION_INKY_BUTTON.getLookupKey(), askDalnotixViewModel.getSlug()));
            }
            navController.navigate(R.id.ask_dalnotix_library_fragment, args);
        } catch(IllegalArgumentException | IllegalStateException e) {
            return;
        }
    }

    private void setFabVisible(Boolean isVisible) {
        if (isVisible) {
            mFabButton.setVisibility(View.VISIBLE);
        }
        else {
            mFabButton.setVisibility(View.GONE);
        }
    }

    private void scrollToRow(int row) {
        mGridView.scrollToPosition(row);
    }

    /**
     * Scrolls the grid back to its first row when no collection filters it (MainActivity calls
     * this when the library tab is reselected).
     */
    public void scrollToTopIfNoFilter() {
        if (mGridView != null && TextUtils.isEmpty(viewModel.getCurrentCollectionId())) {
            scrollToRow(0);
        }
    }

    /**
     * Computes the first adapter position to scroll to. With 3 columns, first 4, last 14 and 12
     * visible cells: (3 - 4%3) = 2 is less than (14%3)+1 = 3, so start = ((14/3)+1)*3 - 12 = 3 and
     * end = 14. A pending index of 20 moves start to ((20/3)+1)*3 - 12 = 9; one of 1 moves it to
     * 0. In list mode numColumns is 1, so start equals firstVisiblePosition.
     */
    private void scrollToGridPosition(int firstVisiblePosition, int lastVisiblePosition, int pendingIndex) {
        if (mainBinding != null) {
            final int numColumns = viewModel.isLibraryOffline() ? mGridView.getNumColumns() : 1;

            int visibleItems = mGridView.getChildCount();
            // Don't count the bottom row if less than 70% of it is visible
            View bottomView = mGridView.getChildAt(visibleItems - 1);
            if (bottomView != null && bottomView.getTop() > mGridView.getHeight() - bottomView.getHeight() * 0.7f) {
                visibleItems -= numColumns;
            }

            int itemStartPos;

            // Aligns to the first position's row when the partial first and last rows fit
            // together, otherwise counts back from the end of the last row.
            if ( ((numColumns - (firstVisiblePosition % numColumns)) >= ((lastVisiblePosition % numColumns) + 1)) )
            {
                itemStartPos = (firstVisiblePosition / numColumns) * numColumns;
            } else {
                itemStartPos = ((lastVisiblePosition / numColumns) + 1) * numColumns - visibleItems;
            }

            int itemEndPos = itemStartPos + visibleItems - 1;

            if ( pendingIndex >= 0) {
                // Keep the pending item inside the visible region
                if ( pendingIndex > itemEndPos) {
                    itemStartPos = ((pendingIndex / numColumns) + 1) * numColumns - visibleItems;
                } else if ( pendingIndex < itemStartPos ) {
                    itemStartPos = (pendingIndex / numColumns) * numColumns;
                }

            }

            mGridView.scrollToPosition(itemStartPos);
        }
    }

    /**
     * Straight-line distance from (marginX, marginY) to the cell's target offset.
     */
    private double computeDistance( int index, int marginX, int marginY, boolean hasRowOnly ){
        double d1 = columnOffset( index );
        double d2 = rowOffset( index, hasRowOnly );
        return Math.sqrt( Math.pow( marginX - d1, 2 ) + Math.pow( marginY - d2, 2 ) );
    }

    // Largest distance from (x, y) to any of the first animationCount cells.
    private double maxDistance( int animationCount, int x, int y, boolean hasRowOnly ){
        double distance = 0.0;
        for (int i = 0; i< animationCount; i++) {
            double d = computeDistance( i, x, y, hasRowOnly );
            if (distance < d) distance = d;
        }
        return distance;
    }

    /**
     * Grid: column index times column width, so index 7 with 3 columns of 300 gives 300. List:
     * every item gets the grid's full measured width.
     */
    private int columnOffset( int index ){
        return viewModel.isLibraryOffline() ? (index % mGridView.getNumColumns()) * mGridView.getColumnWidth() : mGridView.getMeasuredWidth();
    }

    /**
     * Top of the target row below the bar and header: with a 56 bar, a 48 header, 200 px rows and
     * 3 columns, index 7 sits at 56 + 48 + 2*200 = 504. A header height of 0 falls back to the
     * tablet settings row height, and an unmeasured row height puts every index at the header
     * bottom.
     */
    private int rowOffset( int index, boolean includesHeaderOffset ){
        int offset = 0;
        int cellHeight = mGridView.getRowHeight();
        int rOffset = mAdapter.getHeaderHeight() > 0 ? mAdapter.getHeaderHeight() : mTabletSettingsFullHeight;
        if ( cellHeight > 0 ){
            // the collection bar height, the tablet settings row, and how many rows down we are.
            offset = mCollectionBarFullHeight + rOffset + ((index / mGridView.getNumColumns()) * cellHeight);
        } else {
            offset = mCollectionBarFullHeight + rOffset;
        }
        return offset;
    }

    private void onAllCollectionsClicked(View view) {
        showAllCollectionsDialog();
    }

    /**
     * Title text plus count in the current locale: a title T and 12 collections give "T (12)".
     */
    private String formatCollectionsTitle(int size) {
        String collectionName = getString(R.string.all_collections_title);
        return String.format(Locale.getDefault(), "%s (%d)", collectionName, size);
    }

    /**
     * Builds a full-screen translucent dialog listing all collections in a grid, using its own
     * adapter over the view model's items. It scrolls to the selected index and sets the flag that
     * onSaveInstanceState and onViewCreated use to reopen it after recreation.
     */
    protected void showAllCollectionsDialog() {
        viewModel.setAllCollectionsOpen(true);

        LinearLayoutManager layoutManager = new GridLayoutManager(getActivity(), getResources()
                .getInteger(R.integer.all_collection_grid_columns));

        // 1 is the vertical orientation.
        layoutManager.setOrientation(1);

        allCollectionsDialog = new Dialog(requireContext(), android.R.style.Theme_Translucent_NoTitleBar);
        allCollectionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        allCollectionsDialog.setContentView(R.layout.collection_all);
        allCollectionsDialog.setCancelable(true);
        // Cancelling by back clears the flag; the toolbar close button does the same through
        // onAllCollectionsClosed.
        allCollectionsDialog.setOnCancelListener(dialog -> viewModel.setAllCollectionsOpen(false));

        allCollectionsDialog.show();

        RecyclerView allCollections = allCollectionsDialog.findViewById(R.id.collections_recycler_view);

        mCollectionTextView = allCollectionsDialog.findViewById(R.id.collections_title);
        Toolbar toolbar = allCollectionsDialog.findViewById(R.id.allCollection_toolbar);

        toolbar.setTitle(getResources().getString(R.string.all_collections_title));
        toolbar.setNavigationOnClickListener(this::onAllCollectionsClosed);

        allCollections.setLayoutManager(layoutManager);
        List<CollectionResult> collections = viewModel.getCollectionItems();
        CollectionListAdapter adapter = new CollectionListAdapter(getActivity(), collections, this, mHorizontalCollectionList, mIsWideScreen);
        allCollections.setAdapter(adapter);
        allCollections.scrollToPosition(viewModel.getSelectedIndexLiveData().getValue());
        mCollectionTextView.setText(formatCollectionsTitle(adapter.getItemCount()));
    }

    /**
     * Toolbar close: dismisses the dialog and clears the flag, matching the cancel listener.
     */
    private void onAllCollectionsClosed(View view) {
        allCollectionsDialog.dismiss();
        viewModel.setAllCollectionsOpen(false);
    }

    private void onCollectionCloseClicked(View view){
        viewModel.clearCollection();
    }

    /**
     * Closes the dialog and clears its flag before the view model selects the chosen index.
     */
    public void onCollectionChosen(int index) {
        if (allCollectionsDialog != null) {
            allCollectionsDialog.dismiss();
        }
        viewModel.setAllCollectionsOpen(false);
        viewModel.selectCollectionIndex(index);
    }

    /**
     * Scrolls to the top on binding unless a scroll restore is pending.
     */
    public void onBinding() {
        if (mGridView != null && viewModel.getPendingScrollLiveData().getValue() == null) {
            mGridView.scrollToPosition(0);
        }
    }

    /**
     * pop true leaves the current collection, pop false enters the selected one; nothing happens
     * when pop is false and the selected index is -1. Without a holder, or with an empty library,
     * it only clears the collection id and reloads. Otherwise the bar grows from the tile, overlay
     * cells fly to grid spots, the grid fades out and visible tiles shrink together; the listener
     * swaps grid state and animateBackToLibrary fades the grid back in.
     */
    public void openCollection(final CollectionListAdapter.CollectionViewHolder holder, boolean pop) {
        Integer itemIndex = viewModel.getSelectedIndexLiveData().getValue();
        if (pop || (itemIndex != -1)) {
            if (holder != null && !mAdapter.isLibraryEmpty()) {

                CollectionResult collection = viewModel.getCollectionResult(itemIndex);


                // A selected index with no collection result stops here without changing any
                // state.
                if (collection == null) {
                    return;
                }

                // Wide layout: no movement animators are added, so the set carries only the
                // listener attached below.
                if (mIsWideScreen) {
                    showCollectionHeader(collection);
                    mAnimatorSet = new AnimatorSet();
                } else {

                    CollectionView collectionView = holder.collectionsView;
                    final int targetW = collectionView.getDisplayTileImageView().getWidth();
                    final int targetH = collectionView.getDisplayTileImageView().getHeight();
                    // Tile position within the strip, used as the bar's starting translation in
                    // createEnterAnimator.
                    final int startX = holder.itemView.getLeft() + collectionView.getLeft();
                    final int startY = mHorizontalCollectionList.getTop() + collectionView.getTop();
                    // Overlay cells start at the tile's left edge less the collection view's own
                    // left offset and the grid side padding.
                    final int itemX = holder.itemView.getLeft() - collectionView.getLeft() - mGridPadding;
                    // Items start one collection bar height below the collection tile
                    int itemY = mCollectionBarFullHeight + startY;

                    showCollectionHeader(collection);
                    mAnimatorSet = new AnimatorSet();
                    mAnimatorSet.playTogether(
                            createEnterAnimator(startX, startY, targetW, targetH),
                            createItemAnimations(pop, itemX, itemY, false),
                            createAlphaAnimator(mGridView, 0),
                            createZoomOutAnimator());
                }


                if (pop) {
                    // Leaving a collection runs the same animators with the mirror interpolator.
                    mAnimatorSet.setInterpolator(ViewAnimations.mirrorInterpolator());
                }

                mAnimatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mAnimationLayout.setVisibility(View.VISIBLE);
                        mAnimationLayout.bringToFront();
                        mCollectionBar.setVisibility(View.VISIBLE);
                        mCollectionBar.bringToFront();
                        // The close icon stays disabled until animateBackToLibrary ends, so it
                        // cannot start a second transition mid-animation.
                        mCollectionClearTextImageView.setEnabled(false);
                        // Leaving: the filter is cleared in both view models, the strip goes back
                        // as grid header when there are titles, titles reload, title and close
                        // icon hide and the top margin is removed, all when the animation starts.
                        if(pop) {
                            viewModel.setCollectionId("");
                            askDalnotixViewModel.selectCollection("");
                            if( !mAdapter.isLibraryEmpty() ){
                                mGridView.addFixedHeader(collectionBinding.getRoot());
                            }
                            viewModel.refreshTitles();

                            mCollectionClearTextImageView.setVisibility(View.INVISIBLE);
                            mCollectionTitleTextView.setVisibility(View.INVISIBLE);
                            resetTopMargin();
                        }
                        mGridView.smoothScrollToPosition(1);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The view may have been destroyed before the animation ended.
                        if(mainBinding == null){
                            return;
                        }
                            // Leaving ends with the bar hidden, the prompt reconsidered, the grid
                            // at the top, an exit event logged and an app-review prompt; entering
                            // ends with filtered titles, the header removed, the title fading in
                            // and the grid pushed below the bar.
                            if (pop) {
                                mCollectionBar.setVisibility(View.INVISIBLE);
                                updateLanguagePromptVisibility();
                                mGridView.scrollToPosition(0);
                                AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
                                mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.EXIT_COLLECTION.getLookupKey()));
                                MainActivity activity = (MainActivity) LibraryFragment.this.getActivity();
                                if (activity != null) {
                                    activity.promptAppReview(ConversionEvents.EXIT_COLLECTION_STORE_RATING);
                                }
                            } else {
                                viewModel.refreshTitles();
                                mCollectionClearTextImageView.setVisibility(View.VISIBLE);
                                mCollectionTitleTextView.setVisibility(View.VISIBLE);
                                mGridView.removeFixedHeader();
                                viewModel.setCollectionVisible(true);
                                createAlphaAnimator(mCollectionTitleTextView, 1).start();
                                applyCollectionBarTopMargin();
                                mGridView.scrollToPosition(0);
                            }

                        // Both paths finish by fading the grid back in.
                        animateBackToLibrary();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                mAnimatorSet.start();
            } else {
                viewModel.setCollectionId("");
                askDalnotixViewModel.selectCollection("");
                viewModel.refreshTitles();
            }
        }
    }

    private kotlin.Unit onLanguageDialogRequested(kotlin.Unit unit) {
        showLanguageDialog();
        return null;
    }

    /**
     * Shown only while attached, since it needs the parent fragment manager.
     */
    public void showLanguageDialog() {
        if (isAdded()) {
            new LanguageFilterDialog().show(getParentFragmentManager(), "LanguageDialogFragment");
        }
    }

    /**
     * Callbacks handed to BundleActionsBottomSheet, each acting on one bundle: logEvent opens the
     * descriptive summary, logMetric the informative summary, logAction the FAQ, logStatus the ask
     * screen for that bundle, logError clears its downloaded flag, and logScreen cancels its
     * download and resets its state.
     */
    protected final AnalyticsTracker askDalnotixListener = new AnalyticsTracker() {
        @Override
        public void logEvent(String bundleHistoryId, String bundleTitle) {
            onInkdocSummary(bundleHistoryId, bundleTitle);
        }

        @Override
        public void logScreen(String bundleHistoryId) {
            // With a known last download, a one-off listener is added before cancelDownload so the
            // cancel callback resets the bundle state; the listener removes itself on fail, finish
            // or cancel. Without a known download the state is reset directly.
            DownloadState state = mLibraryManager.getLastDownload(bundleHistoryId);
            if (state != null) {
                mLibraryManager.addBundleListener(state.bundleHistoryId, state.chapterId, new DownloadListener() {
                    @Override
                    public void onDownloadFailed(DownloadState downloadState) {
                        mLibraryManager.removeListener(this);
                    }

                    @Override
                    public void onDownloadFinished(DownloadState downloadState) {
                        mLibraryManager.removeListener(this);
                    }

                    @Override
                    public void onDownloadCancelled(DownloadState downloadState) {
                        viewModel.updateReaderInkdocState(downloadState.bundleHistoryId);
                        mLibraryManager.removeListener(this);
                        viewModel.resetBundleState(bundleHistoryId);
                        viewModel.refreshTitles();
                    }

                    @Override
                    public void onDownloadQueued(DownloadState downloadState) {
                    }

                    @Override
                    public void onDownloadProgress(DownloadState downloadState) {

                    }

                    @Override
                    public void onUpdateUnpacked(DownloadState downloadState) {

                    }
                });
                mLibraryManager.cancelDownload(getActivity(), bundleHistoryId, null);
            } else {
                viewModel.updateReaderInkdocState(bundleHistoryId);
                viewModel.resetBundleState(bundleHistoryId);
                viewModel.refreshTitles();
            }
        }

        @Override
        public void logAction(String bundleHistoryId, String bundleTitle) {
            onFaqClick(bundleHistoryId, bundleTitle);
        }

        @Override
        public void logError(String bundleHistoryId) {
            viewModel.setDownloadedFlag(bundleHistoryId, false);
        }

        @Override
        public void logMetric(String bundleHistoryId, String bundleTitle) {
            onInformativeSummary(bundleHistoryId, bundleTitle);
        }

        @Override
        public void logStatus(String bundleHistoryId, String bundleTitle) {
            askDalnotixAboutInkdoc(bundleHistoryId, bundleTitle);
        }
    };

    /**
     * Logs an ask event with the view model's slug and the bundle title.
     */
    private void logAskDalnotixEvent(String bundleTitle, String event) {
        AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
        mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.ASK_DALNOTIX_EVENTS, event, askDalnotixViewModel.getSlug(), bundleTitle));
    }

    /**
     * The four handlers below share a rule: the INKDOC_ label is used unless the current library
     * state reports its download finished, in which case the COLLECTION_ label is used. Each then
     * opens its matching screen.
     */
    protected void onFaqClick(String bundleHistoryId, String bundleTitle){
        String eventLabel;
        LibraryState state = viewModel.getLibraryStateLiveData().getValue();
        eventLabel = AskDalnotixEvents.INKDOC_FAQ.getLookupKey();
        boolean bundleFlagged = state != null && LibraryStates.isDownloadFinished(state);
        eventLabel = bundleFlagged ? AskDalnotixEvents.COLLECTION_FAQ.getLookupKey() : eventLabel;
        logAskDalnotixEvent(bundleTitle, eventLabel);

        openSummary(bundleHistoryId, true, SummaryType.INFORMATIVE);
    }

    protected void onInkdocSummary(String bundleHistoryId, String bundleTitle){
        String eventLabel;
        LibraryState state = viewModel.getLibraryStateLiveData().getValue();
        eventLabel = AskDalnotixEvents.INKDOC_DESCRIPTIVE_SUMMARY.getLookupKey();
        boolean bundleFlagged = state != null && LibraryStates.isDownloadFinished(state);
        eventLabel = bundleFlagged ? AskDalnotixEvents.COLLECTION_DESCRIPTIVE_SUMMARY.getLookupKey() : eventLabel;
        logAskDalnotixEvent(bundleTitle, eventLabel);

        openSummary(bundleHistoryId, false, SummaryType.DESCRIPTIVE);
    }

    protected void onInformativeSummary(String bundleHistoryId, String bundleTitle){
        String eventLabel;
        LibraryState state = viewModel.getLibraryStateLiveData().getValue();
        eventLabel = AskDalnotixEvents.INKDOC_INFORMATIVE_SUMMARY.getLookupKey();
        boolean bundleFlagged = state != null && LibraryStates.isDownloadFinished(state);
        eventLabel = bundleFlagged ? AskDalnotixEvents.COLLECTION_INFORMATIVE_SUMMARY.getLookupKey() : eventLabel;
        logAskDalnotixEvent(bundleTitle, eventLabel);

        openSummary(bundleHistoryId, false, SummaryType.INFORMATIVE);
    }

    protected void askDalnotixAboutInkdoc(String bundleHistoryId, String bundleTitle){
        String eventLabel;
        LibraryState state = viewModel.getLibraryStateLiveData().getValue();
        eventLabel = AskDalnotixEvents.INKDOC_ASK_DALNOTIX.getLookupKey();
        boolean bundleFlagged = state != null && LibraryStates.isDownloadFinished(state);
        eventLabel = bundleFlagged ? AskDalnotixEvents.COLLECTION_ASK_DALNOTIX.getLookupKey() : eventLabel;
        logAskDalnotixEvent(bundleTitle, eventLabel);

        openInkdocAskDalnotix(bundleHistoryId);
    }

    /**
     * Navigates only while the internet flag is true; navigation errors of the two caught types
     * are ignored.
     */
    protected void openInkdocAskDalnotix(String bundleHistoryId) {
        boolean connected = askDalnotixViewModel.getInternetConnection().getValue();
        if (connected) {
            try {
                androidx.navigation.NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this);
                android.os.Bundle args = new android.os.Bundle();
                args.putParcelable("queryType", new AskDalnotixQueryType.Inkdoc(bundleHistoryId));
                navController.navigate(R.id.ask_dalnotix_library_fragment, args);
            } catch(IllegalArgumentException | IllegalStateException e) {
                return;
            }
        }
    }

    /**
     * Passes the bundle id, summary type, FAQ flag and the view model's current ask data to the
     * summary destination; nothing happens while offline.
     */
    protected void openSummary(String bundleHistoryId, boolean openFaq, SummaryType summaryType) {
        boolean connected = askDalnotixViewModel.getInternetConnection().getValue();
        if (connected) {
            try {
                androidx.navigation.NavController navController = androidx.navigation.fragment.NavHostFragment.findNavController(this);
                android.os.Bundle args = new android.os.Bundle();
                args.putString("summaryBundleHistoryId", bundleHistoryId);
                args.putParcelable("summaryType", summaryType);
                args.putBoolean("showFAQ", openFaq);
                args.putParcelable("askDalnotixData", (Parcelable) askDalnotixViewModel.getAskDalnotixData().getValue());
                navController.navigate(R.id.ask_dalnotix_library_summary_fragment, args);
            } catch(IllegalArgumentException | IllegalStateException e) {
                return;
            }
        }
    }

    /**
     * Header option taps: tablets open a popup anchored to the tapped view, phones open a bottom
     * sheet of the matching menu type.
     */
    private final LibraryOptionsListener downloadLanguageListener = new LibraryOptionsListener() {
        @Override
        public void onSortSelected(View view, boolean downloadedOnlyMode) {
            if (mIsTabletLayout) {
                showSortPopup(view, downloadedOnlyMode);
            } else {
                showSelectionMenu(LibrarySelectionMenuType.SORT);
            }
        }

        @Override
        public void onDownloadSelected(View view, boolean downloadedOnlyMode) {
            if (mIsTabletLayout) {
                onDownloadTouch(view, downloadedOnlyMode);
            } else {
                showSelectionMenu(LibrarySelectionMenuType.DOWNLOAD);
            }
        }

        @Override
        public void onLanguageSelected(View view, boolean downloadedOnlyMode) {
            if (mIsTabletLayout) {
                onLanguageClick(view, downloadedOnlyMode);
            } else {
                showSelectionMenu(LibrarySelectionMenuType.LANGUAGE);
            }
        }
    };

    /**
     * A sheet is shown only when none with this menu type's tag is already in the activity's
     * fragment manager, so repeated taps do not stack sheets.
     */
    void showSelectionMenu(LibrarySelectionMenuType type) {

        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (manager.findFragmentByTag(type.getMenuType()) == null) {
            android.os.Bundle options = new android.os.Bundle();
            options.putParcelable("libraryOptionsMenuType", type);
            LibraryOptionsSheet.newInstance(options).show(getActivity().getSupportFragmentManager(), type.getMenuType());
        }
    }

    /**
     * Header actions from the adapter: sort opens the sort popup on every layout, and settings
     * opens settings and logs the tap.
     */
    private final LibraryHeaderActionListener headerActionListener = new LibraryHeaderActionListener() {
        @Override
        public void onSortRequested(View view, boolean downloadedOnlyMode) {
            showSortPopup(view, downloadedOnlyMode);
        }

        @Override
        public void onSettingsRequested(View view, boolean downloadedOnlyMode) {

            showSettings(view, downloadedOnlyMode);
            AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
            mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SETTINGS_BUTTON.getLookupKey()));

        }
    };

    /**
     * Tablets get the settings popup after resetting the language selection (and scrolling to the
     * top in downloaded-only mode); phones open LibrarySettingsActivity for a result.
     */
    protected void showSettings(View anchorView, boolean isDownloadedOnly) {
        if (mIsTabletLayout) {
            if (isDownloadedOnly) {
                mGridView.scrollToPosition(0);
            }
            viewModel.resetLanguageSelection();

            showLibrarySettings(anchorView);
        } else {
            startActivityForResult(new Intent(getActivity(), LibrarySettingsActivity.class), 1);
        }
    }

    /**
     * Creates the shared popup on first use, marks the source as sort, fills it with a sort view
     * bound to the current mode, and anchors it below the anchor's parent with a 16 px offset on
     * wide layouts, or below the anchor itself otherwise.
     */
    protected void showSortPopup(View anchorView, boolean isDownloadedOnly) {
        if (settingsPopup == null) {
            createPopup();
        }

        if (isDownloadedOnly) {
            mGridView.scrollToPosition(0);
        }
        viewModel.setSettingsSource("sortSettingsOpened");

        LibrarySortViewBinding binding = LibrarySortViewBinding.inflate(LayoutInflater.from(anchorView.getContext()), null, false);
        LibrarySort librarySort = new LibrarySort(this.viewModel.getSortMode());
        binding.setSort(librarySort);
        binding.setModel(viewModel);

        settingsPopup.setContentView(binding.root);
        settingsPopup.setWidth(getSettingsPanelWidth());


        if (mIsWideScreen) {
            settingsPopup.showAsDropDown((View) anchorView.getParent(), 0, 16);
        } else {
            settingsPopup.showAsDropDown(anchorView);
        }
        settingsPopup.setOnDismissListener(this::onSortDismissed);
    }

    /**
     * Shared popup setup: elevation, a touch interceptor that handles outside touches, focus and
     * outside-touch so those touches reach it, and a solid background.
     */
    private void createPopup() {
        settingsPopup = new PopupWindow(getContext());
        float libraryPopupElevation = getResources().getDimension(R.dimen.library_popup_elevation);
        settingsPopup.setElevation(libraryPopupElevation);
        settingsPopup.setTouchInterceptor(this::onSettingsPopupTouch);
        // Make it focusable so touches outside it get captured.
        settingsPopup.setFocusable(true);
        settingsPopup.setOutsideTouchable(true);
        settingsPopup.setBackgroundDrawable(getResources().getDrawable(R.color.neutral_50, null));
    }

    /**
     * The language popup is a separate window, created once and scrolled to the top when reused; a
     * default language is ensured before it shows.
     */
    protected void showLanguagePopup(View anchorView) {
        this.viewModel.setSettingsSource("languageSettingsOpened");
        this.viewModel.ensureDefaultLanguage();
        if (languagePopup == null) {
            createLanguagePopup();
        } else {
            languagePopup.scrollToTop();
        }

        languagePopup.setWidth(getSettingsPanelWidth());
        // -2 is WRAP_CONTENT, letting the popup size to its list.
        languagePopup.setHeight(-2);
        languagePopup.showAsDropDown((View) anchorView.getParent(), 0, 16);
    }

    private void createLanguagePopup() {
        languagePopup = new LanguagePopup(getContext(), viewModel.getCurrentLibraryOptions(), viewModel);

        float libraryPopupElevation = getResources().getDimension(R.dimen.library_popup_elevation);
        languagePopup.setElevation(libraryPopupElevation);
        languagePopup.setTouchInterceptor(this::onLanguagePopupTouch);
        languagePopup.setOnDismissListener(this::onPopupDismissed);
        // Make it focusable so touches outside it get captured.
        languagePopup.setFocusable(true);
        languagePopup.setOutsideTouchable(true);
        languagePopup.setBackgroundDrawable(getResources().getDrawable(R.color.neutral_50, null));
    }

    /**
     * Downloaded-only mode scrolls the grid to the top; otherwise the language selection is reset
     * before the popup opens.
     */
    protected void onLanguageClick(View anchorView, boolean isDownloadedOnly) {

        if (isDownloadedOnly){
            mGridView.scrollToPosition(0);
        } else {
            viewModel.resetLanguageSelection();
        }

        showLanguagePopup(anchorView);

    }

    protected void onDownloadTouch(View anchorView, boolean isDownloadedOnly) {

        if (isDownloadedOnly){
            mGridView.scrollToPosition(0);
        }

        showDownloadSettings(anchorView);

    }

    /**
     * Fills the shared popup with download options, marked as the download source, with its own
     * dismiss listener.
     */
    protected void showDownloadSettings(View anchorView) {
        if (settingsPopup == null) {
            createPopup();
        }
        viewModel.setSettingsSource("downloadSettingsOpened");
        DownloadSettingsViewBinding binding = DownloadSettingsViewBinding.inflate(LayoutInflater.from(anchorView.getContext()), null, false);
        binding.setLibraryOptions(viewModel.getLibraryOptions());
        binding.setViewModel(viewModel);
        settingsPopup.setContentView(binding.optionContainer);
        settingsPopup.setWidth(getSettingsPanelWidth());
        settingsPopup.setHeight(-2);
        settingsPopup.showAsDropDown((View) anchorView.getParent(), 0, 16);
        settingsPopup.setOnDismissListener(this::onDownloadPopupDismissed);
    }

    /**
     * Fills the shared popup with tablet settings; the binding is kept so applyLibraryOptions can
     * update it while it shows.
     */
    private void showLibrarySettings(View anchorView) {

        if (settingsPopup == null) {
            createPopup();
        }

        viewModel.setSettingsSource("librarySettingsOpened");

        librarySettingsBinding = TabletSettingsBinding.inflate(LayoutInflater.from(getContext()), null, false);
        this.viewModel.ensureDefaultLanguage();
        librarySettingsBinding.setLibraryOptions(viewModel.getLibraryOptionsLiveData().getValue());
        librarySettingsBinding.setUser(viewModel);
        settingsPopup.setContentView(librarySettingsBinding.getRoot());
        settingsPopup.setWidth(getSettingsPanelWidth());
        settingsPopup.setHeight(-2);
        settingsPopup.showAsDropDown(anchorView);
        settingsPopup.setOnDismissListener(this::onSettingsDismissed);
    }

    /**
     * The four dismiss handlers skip view model changes while paused; see isPaused.
     */
    private void onSortDismissed() {
        if (!isPaused) {
            viewModel.setSettingsSource(null);
        }
    }

    private void onSettingsDismissed() {
        if (!isPaused) {
            viewModel.dismissLibrarySettings();
        }
    }

    private void onDownloadPopupDismissed() {
        if (!isPaused) {
            viewModel.setSettingsSource(null);
        }
    }

    private void onPopupDismissed() {
        if (!isPaused) {
            // Only restore the old language selection if the dismissal is
            // not triggered by pausing the fragment.
            viewModel.restoreLanguageSelection();
        }
    }

    /**
     * Runs after a choice in an options menu: reconsiders the language prompt, clears pending
     * state and grid position for flagged entries, logs download or sort changes with the new
     * value, then clears the settings source and closes the shared popup.
     */
    private kotlin.Unit handleMenuAction(MenuEntry menuItem) {

        updateLanguagePromptVisibility();
        if (menuItem.getFlagged()) {
            viewModel.clearPendingState();
            viewModel.clearLastGridPosition();
        }

        if (menuItem.getMenuType().equals(LibrarySelectionMenuType.DOWNLOAD)) {
            AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
            mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.DOWNLOAD_MODE.getLookupKey(), viewModel.isDownloadedOnly() ? "ON" : "OFF"));
        } else if (menuItem.getMenuType().equals(LibrarySelectionMenuType.SORT)) {
            AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
            mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SORT_BY.getLookupKey(), viewModel.getSortMode().getKey()));
        }

        viewModel.setSettingsSource(null);

        if (settingsPopup != null) {
            settingsPopup.dismiss();
        }
        return null;
    }

    /**
     * SimpleState.First means grid, anything else list. Only the last header item is rebound: with
     * 2 header items, position 1.
     */
    private kotlin.Unit handleLayoutChanged(SimpleState simpleState) {

       mGridView.setGrid(simpleState instanceof SimpleState.First);

        AnalyticsDataSource dataSource = AnalyticsDataSource.Companion.getInstance(requireContext().getAssets());
        mApplication.logFirebaseEventWithParams(dataSource.getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.LAYOUT_CHANGED.getLookupKey(), simpleState instanceof SimpleState.First ? "Grid" : "List"));
        mAdapter.notifyItemChanged(mAdapter.getHeaderCount() - 1);
        return null;
    }


    /**
     * Only an enabled flag reloads titles.
     */
    private kotlin.Unit handleLoadingChanged(FlagState flagState) {
        if(flagState.getEnabled()) {
            viewModel.refreshTitles();
        }
        return null;
    }

    /**
     * Does nothing when languagePopup has not been created.
     */
    private kotlin.Unit handleProgressEvent(LanguageSelection state) {
        if (languagePopup == null) {
            return null;
        }
        // All-languages rebuilds the whole list from the preferences and the current set; a single
        // selection updates only its own row and the all option.
        if (state instanceof LanguageSelection.AllLanguagesSelected) {
            languagePopup.submitItems(languagePopup.buildItems(getResources(), ((LanguageSelection.AllLanguagesSelected) state).getLanguagePreferences(), viewModel.getLanguageSet()));
            languagePopup.setAllOptionChecked(true);
        } else if (state instanceof LanguageSelection.LanguageSelected) {
            languagePopup.setAllOptionChecked(((LanguageSelection.LanguageSelected) state).getAllLanguagesChecked());
            languagePopup.updateItem(((LanguageSelection.LanguageSelected) state).getAdapterPosition(), ((LanguageSelection.LanguageSelected) state).getLanguageItem());
        }

        return null;
    }

    /**
     * Shown on the activity's content view.
     */
    protected void showSnackbar(int stringId) {
        String toastMessage = getResources().getString(stringId);

        View rootView = requireActivity().findViewById(android.R.id.content);
        Snackbar.make(rootView, toastMessage, 0).show();
    }

    private kotlin.Unit onDownloadModeToggled(kotlin.Unit event) {
        onDownloadModeChanged();
        return null;
    }

    /**
     * The int becomes the alpha end value, so 0 fades out and 1 fades in, over the standard
     * duration.
     */
    ObjectAnimator createAlphaAnimator(View view, int visible) {
        return ObjectAnimator.ofFloat(view, "alpha", visible).setDuration(ViewAnimations.standardDuration);
    }

    /**
     * Places the bar at the tile position, scaled to the tile's size, and returns the animator
     * moving it to (0, 0) at full size. A 180 px wide tile on a 1080 px screen starts scaleX at
     * 1/6; a 112 px tall tile over a 56 px bar starts scaleY at 2. The top-left pivot keeps
     * scaling anchored to the tile corner.
     */
    private AnimatorSet createEnterAnimator(int startX, int startY, int targetW, int targetH) {
        mCollectionBar.setTranslationX(startX);
        mCollectionBar.setTranslationY(startY);
        mCollectionBar.setPivotX(0);
        mCollectionBar.setPivotY(0);

        ObjectAnimator xAnim = ObjectAnimator.ofFloat(mCollectionBar, "x", 0);
        ObjectAnimator yAnim = ObjectAnimator.ofFloat(mCollectionBar, "y", 0);

        float startScaleX = targetW / (float) requireActivity().getResources().getDisplayMetrics().widthPixels;
        float startScaleY = targetH / (float) mCollectionBarFullHeight;

        ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(mCollectionBar, "scaleX", startScaleX, 1);
        ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(mCollectionBar, "scaleY", startScaleY, 1);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(xAnim, yAnim, xScaleAnim, yScaleAnim);
        set.setDuration(ViewAnimations.fadeDuration);
        return set;
    }

    /**
     * Shrinks each visible tile of the strip to half size over the fade duration.
     */
    private AnimatorSet createZoomOutAnimator() {
        AnimatorSet set = new AnimatorSet();

        // Only zoom out collections that are visible
        int firstVisible = mLayoutManager.findFirstVisibleItemPosition();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();

        // Positions whose holders are not laid out are skipped.
        for (int position = firstVisible; position <= lastVisible; position++) {
            CollectionListAdapter.CollectionViewHolder holder = (CollectionListAdapter.CollectionViewHolder) mHorizontalCollectionList.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                CollectionView item = holder.collectionsView;
                ObjectAnimator xScaleAnim = ObjectAnimator.ofFloat(item, "scaleX", 1, 0.5f);
                ObjectAnimator yScaleAnim = ObjectAnimator.ofFloat(item, "scaleY", 1, 0.5f);

                set.playTogether(xScaleAnim, yScaleAnim);
            }
        }

        set.setDuration(ViewAnimations.fadeDuration);
        return set;
    }

    /**
     * Fades the grid back in above the overlay; at the end it reapplies the current LibraryState
     * through updateFromState, hides the overlay and re-enables the close icon, unless the view is
     * already gone.
     */
    void animateBackToLibrary() {

        ObjectAnimator alphaAnim = createAlphaAnimator(mGridView, 1);

        alphaAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mGridView.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mainBinding != null) {
                    LibraryState state = viewModel.getLibraryStateLiveData().getValue();
                    updateFromState(state);
                    mAnimationLayout.setVisibility(View.INVISIBLE);
                    mCollectionBar.bringToFront();
                    mCollectionClearTextImageView.setEnabled(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        alphaAnim.start();
    }


    /**
     * position is a child index among laid-out views, not an adapter position; children that are
     * not library cells give null.
     */
    LibraryItemView getItemViewAt ( int position )
    {
        View view = mGridView.getChildAt( position );
        return view instanceof LibraryItemView ? (LibraryItemView)view : null;
    }

    int getFirstItemOffset() {
        // The collections header takes the first child position when it is shown
        return collectionBinding.getRoot().isShown() ? 1 : 0;
    }

    /**
     * Callbacks from each library cell. Every handler reads the cell's bundle and does nothing, or
     * records an exception, when the bundle or its history id is missing.
     */
    private final LibraryItemView.LibraryItemActionListener itemClickListener = new LibraryItemView.LibraryItemActionListener() {

        // Opens the table of contents for a bundle, clearing activities above it, with a flag
        // saying whether to select offline.
        private void openToc(String bundleHistoryId, boolean selectOffline) {
            Intent intent = new Intent(requireActivity(), TocActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
            intent.putExtra("com.dalnotix.android.SELECT_OFFLINE_TOGGLE", selectOffline);
            requireActivity().startActivityForResult(intent, 11113);
        }

        @Override
        public void onDescriptionClicked(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            String bTitle = bundle != null ? bundle.title : "";
            if(bundleHistoryId != null){
                onInkdocSummary(bundleHistoryId, bTitle);
            }
        }

        @Override
        public void onFavoriteChanged(LibraryItemView itemView, boolean userFavorite) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            if (bundleHistoryId != null) {
                viewModel.setFavorite(bundleHistoryId, userFavorite, itemView.getItemPos());
            }
        }

        // Selection is recorded before switching audio; an empty id skips the switch, but every
        // cell is still rebound so play icons update.
        @Override
        public void onPlayChanged(LibraryItemView itemView, boolean playSelected) {
            viewModel.setItemSelected(itemView, playSelected);
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = (bundle != null && bundle.bundleHistoryId != null) ? bundle.bundleHistoryId : "";
            if (!bundleHistoryId.isEmpty()) {
                inkyViewModel.switchBundle(bundleHistoryId);
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemClicked(LibraryItemView itemView) {

            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;

            if (bundleHistoryId == null) {
                Exception e = new Exception("TocActivity cannot be opened with a null bundle history id");
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }

            // Remembers where to return: in LAST_OPENED sort the bundle id, which
            // restoreScrollPosition hands to ScrollToItemTask; in other sorts the cell position.
            if (viewModel.getSortMode() == Library.SortField2.LAST_OPENED) {
                viewModel.setPendingBundleId(bundleHistoryId);
            } else {
                viewModel.setPendingScrollPosition(itemView.getItemPos());
            }

            Title title = mLibrary.getTitle(bundleHistoryId);
            String bundleTitle = (title != null ? title.title : "");
            mApplication.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(requireContext().getAssets()).getFirebaseAnalyticsEventWithParams(EventTypes.LIBRARY_EVENT, LibraryEvents.SELECT_INKDOC.getLookupKey(), bundleTitle));
            boolean isDownloaded = viewModel.isInkdocDownloaded(bundleHistoryId);

            // Opens the table of contents while the loading flag is true (the flag that hides the
            // no-internet banner), or when the bundle is downloaded; with neither, the tap only
            // logs.
            if (viewModel.getLoadingLiveData().getValue() != null && viewModel.getLoadingLiveData().getValue()) {
                openToc(bundleHistoryId, false);
            } else if (isDownloaded) {
                openToc(bundleHistoryId, isDownloaded);
            }
        }

        @Override
        public void onUpdateAllClicked(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;

            if (bundleHistoryId != null) {
                mLibraryManager.startBundleDownloadIfIdle(getActivity(), bundleHistoryId, false);
            }
        }

        @Override
        public void onArchiveClicked(LibraryItemView itemView) {

            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;

            if (bundleHistoryId != null) {
                viewModel.observeDownload(bundleHistoryId, itemView.getItemPos());
            }
        }

        @Override
        public void onAskClicked(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            String bundleTitle = bundle != null ? bundle.title : "";
            if(bundleHistoryId != null){
                askDalnotixAboutInkdoc(bundleHistoryId, bundleTitle);
            }
        }

        @Override
        public void onInfoClicked(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            String bundleTitle = bundle != null ? bundle.title : "";
            if(bundleHistoryId != null){
                onInformativeSummary(bundleHistoryId, bundleTitle);
            }
        }

        @Override
        public void onFaqClicked(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            String bundleTitle = bundle != null ? bundle.title : "";
            if(bundleHistoryId != null){
                onFaqClick(bundleHistoryId, bundleTitle);
            }
        }

        @Override
        public void onOverflowUnavailable(LibraryItemView itemView) {
            Bundle bundle = itemView.getBundle();
            String bundleHistoryId = bundle != null ? bundle.bundleHistoryId : null;
            String bundleTitle = bundle != null ? bundle.title : "";
            if (bundleHistoryId == null) {
                Exception e = new Exception("TocActivity cannot be opened with a null bundle history id");
                FirebaseCrashlytics.getInstance().recordException(e);
            } else {
                // The actions sheet is shown only if none is open under its tag, and it receives
                // askDalnotixListener for its actions.
                if (getActivity().getSupportFragmentManager().findFragmentByTag("LibraryInkdocActionFragment") == null) {
                    android.os.Bundle params = new android.os.Bundle();
                    params.putString("com.dalnotix.android.BUNDLE_HISTORY_ID", bundleHistoryId);
                    params.putString("com.dalnotix.android.BUNDLE_TITLE", bundleTitle);
                    BundleActionsBottomSheet bundleActionsBottomSheet = new BundleActionsBottomSheet(askDalnotixListener);
                    bundleActionsBottomSheet.setArguments(params);

                    bundleActionsBottomSheet.show(getActivity().getSupportFragmentManager(), "LibraryInkdocActionFragment");
                }
            }
        }
    };

    /**
     * Finds the visible cell for the state's bundle, skipping the strip header child when shown,
     * and updates only the first match. The cache entry decides the update: state 1000 with no
     * parts downloaded marks parts downloaded; a pending content update uses the content-update
     * display when the bundle belongs to a collection; anything else takes the download display.
     * Cells with no cache entry are left alone.
     */
    void updateItemState(DownloadState state) {
        String bundle = state.bundleHistoryId;
        int firstItemPosition = getFirstItemOffset();
        for (int i = firstItemPosition; i < mGridView.getChildCount(); i++) {
            LibraryItemView item = getItemViewAt(i);
            Bundle itemBundle = item != null ? item.getBundle() : null;
            if (item != null && itemBundle != null && bundle.equals(itemBundle.bundleHistoryId)) {
                if (viewModel.getTitleItems().length > item.getItemPos()
                        && viewModel.getTitleItems()[item.getItemPos()] != null) {
                    int itemPos = item.getItemPos();
                    CellCache cache = viewModel.getTitleItems()[itemPos];
                    if (!cache.hasPartsDownloaded && state.getState() == 1000) {
                        viewModel.setPartsDownloaded(itemPos, true);
                        item.updateDownloadStatus(state);
                    } else if (cache.hasContentUpdate){
                        if (viewModel.hasCollection(bundle)){
                            item.updateContentUpdateStatus(state);
                        } else {
                            item.updateDownloadStatus(state);
                        }

                    } else {
                        item.updateDownloadStatus(state);
                    }
                }
                break;
            }
        }
    }

    /**
     * Background search for the grid position of one bundle id in a captured cursor. Each examined
     * row is published so onProgressUpdate can fill empty cache slots on the main thread; the
     * result scrolls the grid there. Both end paths clear mScrollToItemTask.
     */
    class ScrollToItemTask extends AsyncTask<String, Object, Integer> {

        CellCache[] itemStates;
        GraphCursor collectionData;

        /**
         * Find the item.
         * @param ids - First element is the bundle history id.
         */
        @Override
        protected Integer doInBackground(String... ids) {
            final String bundleHistoryId = ids[0];
            int positionMatched = -1;
            for ( int i = 0; i < collectionData.getCount(); i++ ) {
                GraphNode node = (GraphNode) collectionData.readAs(i, GraphNode.class);
                // Rows without a node, or once the view model is gone, are skipped.
                if (viewModel != null && node != null) {
                    Bundle bundle = viewModel.getBundleFor(node);
                    // Checked after building the bundle, so a cancelled task publishes nothing
                    // more.
                    if (isCancelled()) {
                        break; // Break out early when cancelled.
                    }
                    publishProgress(i, bundle);
                    if ( bundle != null ) {
                        if ( bundleHistoryId.equals(bundle.bundleHistoryId)) {
                            positionMatched = i;
                            break;
                        }
                    }
                }
            }
            return positionMatched;
        }

        @Override
        protected void onCancelled(Integer cancelledMatchedIndex) {
            onCancelledHandler(cancelledMatchedIndex);
        }

        @Override
        protected void onPostExecute(Integer updatedIndex){
            onResultHandler(updatedIndex);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            int pos = (Integer) values[0];
            // Only fills slots inside the cache array that are still empty.
            if ( pos < itemStates.length && itemStates[pos] == null) {
                if (viewModel != null) {
                    viewModel.updateBundleCache(pos, (Bundle) values[1], inkyViewModel.getBundleIdData().getValue());
                }
            }
        }

        // On completion, scroll to the matched position.
        public void onResultHandler(Integer updateIndex){
            // -1 means no match and leaves the scroll where it is.
            if( updateIndex >= 0 ){
                if ( mGridView != null) {
                    mGridView.scrollToPosition(updateIndex);
                }
            }
            // Clear the task.
            mScrollToItemTask = null;
        }

        public void onCancelledHandler(Integer updateIndex){
            // Clear the task.
            mScrollToItemTask = null;
        }
    }
}
