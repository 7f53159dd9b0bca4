/*
 * Shows a book's table of contents as an expandable list. Unit rows and chapter rows are the
 * groups, and each chapter's outline entries are its children, loaded the first time they are
 * asked for. The fragment opens the content bundle in onCreate, builds OutlineAdapter from it in
 * onCreateView and adds the header rows in onViewCreated. restoreScrollState attaches the adapter
 * and positions the list, and it runs on resume or after a bundle upgrade. Scroll position is
 * saved as a four-value array by getDefaultListPositions and restored from it, or else from the
 * last read location. Chapter and child taps go to the host activity's OnOutlineItemListener, and
 * a long press on a chapter opens a download/delete menu.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.TextUtilsCompat;
import androidx.fragment.app.Fragment;

import app.library.DownloadListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.ExternalStorageNotReadyException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.OutlineItem;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.android.utils.SingleClickListener;
import com.dalnotix.android.view.PinnedHeaderExpandableListContainer;
import com.dalnotix.android.view.TocOutlineChapterView;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Title;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import toc.ChapterData;

import graph.ArrayWriter;
import graph.GraphNode;

public class TocOutlineFragment extends ScrollTrackingFragment {

    /**
     * Shared shape of the two group kinds. getType returns 0 for a unit and 1 for a chapter.
     * getView builds the group row and receives isLast, which is true when the next group has a
     * different type or no group follows.
     */
    static interface OutlineGroup {
        public int getType();
        public View getView(int pos, boolean isExpanded, View view, ViewGroup parent, boolean isLast);
    }

    private static final String TAG = "g8";

    /**
     * Set true in onResume and false in onPause. An upgrade that arrives while this is false only
     * sets needsRefresh, so the list is rebuilt on the next resume instead.
     */
    boolean resumed;
    OutlineAdapter adapter;
    /**
     * Stays null when opening failed in onCreate, and is nulled in onDestroy. onCreateView builds
     * no adapter while it is null.
     */
    ContentBundle content;
    /**
     * Assigned in onCreateView and cleared in onDestroyView. restoreScrollState and showItemMenu
     * therefore need a created view.
     */
    PinnedHeaderExpandableListContainer.GroupController listView;
    /**
     * Allocated once in onCreate and refilled with the window's dimensions on every resume.
     */
    Point windowSize;
    /**
     * A callback interface that all activities containing this fragment must
     * implement. By doing so, they can respond to an outline item selection.
     */
    public interface OnOutlineItemListener {
        /**
         * Callback for when an {@link OutlineItem} has been selected.
         * @param item the selected Outline item
         */
        public void onOutlineItemSelected(OutlineItem item);
    }

    /**
     * The host activity, cast in onAttach. It receives every chapter tap and every child tap.
     */
    private OnOutlineItemListener outlineItemListener;
    /**
     * The same listener object is passed to openBundle and later to releaseBundle. It is nulled
     * after release, so this fragment releases the bundle at most once.
     */
    ContentBundle.ContentBundleListener contentListener;
    /** Whether the list needs to be restored when the fragment resumes */
    boolean needsRefresh = true;
    /** The exhibit id that was chosen for selection before the content was available */
    private String pendingExhibitId;
    /** The exhibit that is currently selected */
    private ChapterData.ChapterItem currentExhibit;
    View titleHeader;
    View spacerHeader;
    /**
     * One guard shared by every chapter row's SingleClickListener; onResume resets it.
     */
    private SingleClickListener.ClickGuard clickGuard = new SingleClickListener.ClickGuard();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The cast fails with ClassCastException when the host does not implement
            // OnOutlineItemListener. It is then rethrown with the activity's description prepended
            // to the message.
            outlineItemListener = (OnOutlineItemListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnArticleSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reacts to upgrades of the opened bundle. A finished upgrade rebuilds the list now if the
        // fragment is resumed, and otherwise defers the rebuild to the next resume through
        // needsRefresh.
        contentListener = new ContentBundle.ContentBundleListener() {

            @Override
            public void onWillUpgrade() {
            }

            @Override
            public void onUpgraded(boolean success) {
                if (resumed) {
                    restoreScrollState();
                }
                else {
                    needsRefresh = true;
                }
            }
        };

        try {
            // Only LibraryException is handled here, and any other exception is rethrown. After a
            // LibraryException, content stays null, a toast is shown, MainActivity is started with
            // CLEAR_TOP and this activity finishes.
            content = mLibraryManager.openBundle(getBundleHistoryId(), contentListener);
        } catch (Exception e) {
            // openBundle throws LibraryException undeclared
            if (!(e instanceof LibraryException)) throw e;
            LogUtils.logDebugWithThrowable(TAG, null, e);
            // A storage-not-ready error gets its own message and is not sent to Crashlytics. Every
            // other library error is recorded first.
            if (e instanceof ExternalStorageNotReadyException) {
                Toast.makeText(getActivity(), R.string.error_loading_library_content_sd_card_not_ready, Toast.LENGTH_LONG).show();
            } else {
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(getActivity(), R.string.error_loading_library_content, Toast.LENGTH_LONG).show();
            }

            // Go to the main activity
            Intent i = new Intent(getActivity(), MainActivity.class);
            // Clear task stack so back nav will not return to this activity
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            getActivity().finish();
        }

        windowSize = new Point();
    }

    /**
     * Layout direction taken from the book's language and applied to chapter and child rows. It
     * stays LTR when no title is found for the bundle.
     */
    int layoutDirection = View.LAYOUT_DIRECTION_LTR;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Title title = mLibrary.getTitle(mBundleHistoryId);
        if (title != null) {
            // For example, a title language of "ar" yields LAYOUT_DIRECTION_RTL, which flips the
            // rows and mirrors the child icons in getRealChildView.
            Locale locale = new Locale(title.language);
            layoutDirection = TextUtilsCompat.getLayoutDirectionFromLocale(locale);
        }

        View view = inflater.inflate(R.layout.fragment_outline, container, false);

        PinnedHeaderExpandableListContainer.GroupController expandableListView =
                ((PinnedHeaderExpandableListContainer) view.findViewById(R.id.exp_list_outline)).getExpandableListView();
        listView = expandableListView;

        // A long press opens the chapter overflow menu. Returning true marks the press as
        // consumed.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showItemMenu(view, position);
                return true;
            }
        });

        attachToListView(listView);

        // The first header is either the book-title layout, filled with BookTitleFragment in
        // onViewCreated, or a plain spacer. spacerHeader is added as a second header only in the
        // spacer case, so the list has one header with a title and two without.
        titleHeader = needsShowBookTitle() ?
                inflater.inflate(R.layout.header_book_title, listView, false) :
                inflater.inflate(R.layout.book_home_header_spacer, listView, false);
        spacerHeader = inflater.inflate(R.layout.book_home_header_spacer_extra, listView, false);

        TypedValue tv = new TypedValue();
        // When the theme defines an action bar size, that height in pixels becomes the list's
        // header offset. When the attribute does not resolve, no offset is set.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                    getResources().getDisplayMetrics());
            listView.setHeaderOffset(actionBarHeight);
        }

        // 1 is the value ChapterGroup.getType returns, so chapter rows are the pinned kind. Unit
        // rows return 0.
        listView.setPinnedHeaderViewType(1);
        // Returning true consumes group clicks, so tapping a row never expands or collapses it
        // through the list. Chapter rows handle taps with the listener set in
        // ChapterGroup.getView.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id) {
                // do nothing disable click
                return true;
            }
        });
        // Only a selected chapter row reacts. Its selection look animates out when the group
        // expands and back in when the group collapses. Null views and unselected rows are
        // ignored.
        listView.setOnGroupExpandStateChangingListener(new PinnedHeaderExpandableListContainer.OnGroupExpandStateChangingListener() {
            @Override
            public void onGroupExpandStateChanging(boolean isExpand, View groupTwoLines) {
                if (groupTwoLines == null) {
                    return;
                }

                TocOutlineChapterView unit = (TocOutlineChapterView) groupTwoLines;
                if (!unit.isSelected()) {
                    return;
                }
                if (isExpand) {
                    //expand
                    unit.animateSelectedOut();
                }
                else {
                    //close
                    unit.animateSelectedIn();
                }
            }
        });

        // No adapter is built when the bundle failed to open in onCreate, so restoreScrollState
        // later sets a null adapter and returns.
        if (content != null) {
            try {
                adapter = new OutlineAdapter(inflater, content);
                // A selection made earlier through selectExhibit takes precedence. Otherwise an id
                // stored by selectExhibitById before content existed is resolved now and then
                // cleared, so it is applied only once.
                if (currentExhibit != null) {
                    adapter.setSelectedExhibit(currentExhibit);
                }
                else {
                    if (pendingExhibitId != null) {
                        selectExhibit(content.getBookData().findExhibit(pendingExhibitId));
                        pendingExhibitId = null;
                    }
                }
            } catch (ContentException e) {
                // A ContentException while reading the book data treats the book as unusable. The
                // bundle is released, its content is removed, and the user is sent to MainActivity
                // with the book_corrupt extra.
                Log.w(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);

                if (content != null && contentListener != null) {
                    mLibraryManager.releaseBundle(content, contentListener);
                    contentListener = null;
                }
                final String historyId = getBundleHistoryId();
                // If a download is recorded for this bundle, it is cancelled. A one-shot listener
                // deletes the bundle content when the cancellation is reported and then
                // unregisters itself. With no recorded download, the content is deleted right
                // away.
                DownloadState state = mLibraryManager.getLastDownload(historyId);
                if (state != null) {
                    mLibraryManager.addBundleListener(state.bundleHistoryId, state.chapterId, new DownloadListener() {
                        @Override
                        public void onDownloadQueued(DownloadState downloadState) {

                        }

                        @Override
                        public void onDownloadProgress(DownloadState downloadState) {

                        }

                        @Override
                        public void onDownloadFinished(DownloadState downloadState) {

                        }

                        @Override
                        public void onDownloadCancelled(DownloadState downloadState) {
                            mLibraryManager.deleteBundleContent(downloadState.bundleHistoryId);
                            mLibraryManager.removeListener(this);
                        }

                        @Override
                        public void onDownloadFailed(DownloadState downloadState) {

                        }

                        @Override
                        public void onUpdateUnpacked(DownloadState downloadState) {

                        }
                    });
                    mLibraryManager.cancelDownload(getActivity(), historyId, null);
                }
                else {
                    mLibraryManager.deleteBundleContent(historyId);
                }

                // Go to the main activity
                Intent i = new Intent(getActivity(), MainActivity.class);
                // Clear task stack so back nav will not return to this activity
                i.putExtra("book_corrupt", true);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                getActivity().finish();
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Both fields are nulled after release so that a later call releases nothing.
        if (content != null && contentListener != null) {
            mLibraryManager.releaseBundle(content, contentListener);
            content = null;
            contentListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // These belong to the destroyed view hierarchy. onCreateView builds fresh ones, and the
        // selection survives in currentExhibit.
        adapter = null;
        listView = null;
        titleHeader = null;
        spacerHeader = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is true after onViewCreated, or after an upgrade that arrived while paused.
        // Only then is the adapter attached and the scroll position restored.
        resumed = true;
        if (needsRefresh) {
            restoreScrollState();
        }

        // Resetting the guard lets chapter taps be handled again after returning to this screen.
        clickGuard.reset();

        // cache window size
        DisplayUtils.fillWindowSize(requireActivity(), windowSize);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The headers are added here, before restoreScrollState attaches the adapter. With the
        // book title shown, the title is a child fragment put into the header's title_frame and
        // given this bundle's history id.
        listView.addHeaderView(titleHeader);
        if (needsShowBookTitle()) {
            Fragment f = Fragment.instantiate(getActivity(), BookTitleFragment.class.getName());
            Bundle args = new Bundle();
            args.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
            f.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.title_frame, f).commit();
        }
        else {
            listView.addHeaderView(spacerHeader);
        }

        // Makes the next onResume attach the adapter to this newly created list.
        needsRefresh = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int[] getDefaultListPositions() {
        // Update last read positions (group, child, top, isExpanded)
        int first = listView.getFirstVisiblePosition();
        // Builds {group, child, top, isExpanded}. When a header is the first visible row, the
        // saved position moves to the first real row, and top becomes where that row begins. For
        // example, a spacer-style title header at top -30 with height 100, followed by the extra
        // spacer of height 20, gives top 90. If the extra spacer is first, at top -5 with height
        // 20, the result is 15.
        int top = 0;
        View firstView = listView.getChildAt(0);
        if (firstView != null) {
            if (first < listView.getHeaderViewsCount()) {
                first = listView.getHeaderViewsCount();
                int topOffset = firstView.getTop();
                if (firstView == spacerHeader) {
                    topOffset += spacerHeader.getHeight();
                }
                else if (firstView == titleHeader) {
                    topOffset = topOffset + titleHeader.getHeight();
                    if (listView.getHeaderViewsCount() > 1) {
                        topOffset += spacerHeader.getHeight();
                    }
                }

                top = topOffset;
            }
            else {
                top = firstView.getTop();
            }
        }

        // The flat position is unpacked into group and child. A group row yields child -1 and
        // isExpanded 0. A child row yields its index and 1, which makes restoreScrollState expand
        // the group first. For example, the third child of group 4 gives {4, 2, top, 1}.
        long packed = listView.getExpandableListPosition(first);
        int group = ExpandableListView.getPackedPositionGroup(packed);
        int type = ExpandableListView.getPackedPositionType(packed);
        int child = -1;
        int isExpanded = 0;
        if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            child = ExpandableListView.getPackedPositionChild(packed);
            isExpanded = 1;
        }

        return new int[] {group, child, top, isExpanded};
    }

    /**
     * Sets the exhibit id of the exhibit that needs to be highlighted in this fragment. The
     * id will be cached and later used when the layouts required to correctly display this data are
     * initialized.
     *
     * @param exhibitId the exhibit id of the exhibit to select
     */
    public void selectExhibitById(String exhibitId) {
        // If we don't have content yet, store the exhibit until we do
        if (content == null) {
            // The id is resolved in onCreateView once content and the adapter exist.
            pendingExhibitId = exhibitId;
        }
        else {
            try {
                ChapterData.ChapterItem exhibit = content.getBookData().findExhibit(exhibitId);
                // An id not found in the table of contents is only reported, and selectExhibit
                // then ignores the null result.
                if (exhibit == null) {
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Can't find exhibit with id " + exhibitId + " inside toc.")
                    );
                }

                selectExhibit(exhibit);
            } catch (ContentException e) {
                Log.w(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Sets the exhibit that needs to be highlighted in this fragment.
     *
     * @param item the exhibit to select
     */
    public void selectExhibit(ChapterData.ChapterItem item) {
        if (item == null) {
            return;
        }

        // Kept on the fragment so a rebuilt view can reapply the selection to its new adapter in
        // onCreateView.
        currentExhibit = item;
        if (adapter != null) {
            adapter.setSelectedExhibit(item);
        }
    }

    void restoreScrollState() {
        // The work is posted to the list and runs on a later pass of the UI thread. By then the
        // fragment may be detached or being removed, which the first check covers. getWidth, used
        // for measuring below, reflects the list's laid-out size.
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || isRemoving()) {
                    return;
                }

                // The adapter is set even when it is null, which leaves the list empty, and the
                // runnable then stops.
                listView.setAdapter(adapter);
                if (adapter == null) {
                    return;
                }

                int index = 0;
                // With no saved four-value array, the position comes from the last read location:
                // first the group of its chapter, then the matching child within that group.
                if (mListPositions == null || mListPositions.length != 4) {
                    ReadLocation loc =
                            mLibrary.getLastReadLocation(getBundleHistoryId());
                    if (loc != null) {
                        int targetGroup = adapter.groupIndexOf(loc);
                        // The target row goes just below the action bar. For a child row, the
                        // offset also adds the height of its chapter row, measured at the list's
                        // width with unconstrained height. This keeps the child from being hidden
                        // under the pinned chapter header.
                        int topOffset = BaseActivity.sActionBarHeight;
                        if (targetGroup != -1) {
                            int child = adapter.indexOfLocation(loc, targetGroup);
                            if (child != -1) {
                                listView.expandGroup(targetGroup, false);

                                View view = adapter.getGroupView(targetGroup, true, null, listView);
                                view.measure(View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                                topOffset += view.getMeasuredHeight();

                                long packed = ExpandableListView.getPackedPositionForChild(targetGroup, child);
                                Log.v(TAG, "Last read location (group, child): (" + targetGroup + ", " + child + ")");
                                index = listView.getFlatListPosition(packed);
                                listView.setSelectionFromTop(index, topOffset);
                            }
                            else {
                                // The chapter was found but no child matches the location's
                                // exhibit id. In that case the chapter row itself is placed just
                                // below the action bar.
                                long packed = ExpandableListView.getPackedPositionForGroup(targetGroup);
                                index = listView.getFlatListPosition(packed);
                                listView.setSelectionFromTop(index, topOffset);
                            }
                        }
                        else {
                            Log.v(TAG, "Last read location does not exist in this Toc.");
                        }
                    }
                }
                else {
                    long packed;
                    // A negative child index means the saved row was a group, as written by
                    // getDefaultListPositions.
                    if (mListPositions[1] < 0) {
                        packed = ExpandableListView.getPackedPositionForGroup(mListPositions[0]);
                    }
                    else {
                        packed = ExpandableListView.getPackedPositionForChild(mListPositions[0], mListPositions[1]);
                    }

                    // The group is expanded before getFlatListPosition, so that the saved child
                    // has a flat position to resolve to.
                    if (mListPositions[3] == 1) {
                        listView.expandGroup(mListPositions[0]);
                    }
                    index = listView.getFlatListPosition(packed);
                    listView.setSelectionFromTop(index, mListPositions[2]);
                }
            }
        });

        // Cleared when the runnable is posted, not when it runs.
        needsRefresh = false;
    }

    void showItemMenu(View view, int pos) {
        final int groupPosition = pos;
        // Only an item that is a ChapterGroup gets a menu. Long presses on other rows do nothing.
        Object group = listView.getAdapter().getItem(groupPosition);
        if (group instanceof OutlineAdapter.ChapterGroup) {
            OutlineAdapter.ChapterGroup chapterGroup = (OutlineAdapter.ChapterGroup) group;
            final String id = chapterGroup.chapter.id;
            // Two download states are read: one for this chapter and one for the whole book, using
            // a null chapter id. Download is enabled only when the chapter state is 0, and delete
            // only when it is 1000. Neither is enabled when the book-wide state's isToc() is true.
            final DownloadState state = mLibraryManager.createDownload(mBundleHistoryId, id);
            DownloadState stateBook = mLibraryManager.createDownload(mBundleHistoryId, null);
            boolean notToc = !stateBook.isToc();

            final boolean enableDelete = state.getState() == 1000 && notToc;
            final boolean enableDownload = state.getState() == 0 && notToc;

            View titleView = view.findViewById(R.id.outline_title);
            PopupMenu menu = new PopupMenu(getActivity(), titleView);
            menu.inflate(R.menu.toc_item_overflow);

            MenuItem item = menu.getMenu().findItem(R.id.overflow_download);
            item.setTitle(getResources().getString(R.string.chapter_download));
            item.setEnabled(enableDownload);


            item = menu.getMenu().findItem(R.id.overflow_delete);
            item.setEnabled(enableDelete);

            // The two flags need different chapter states, so at most one is true. A click runs
            // that action and rebinds the long-pressed row through the adapter's getView.
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (enableDelete) {
                        mLibraryManager.deleteChapterContent(mBundleHistoryId, id);
                        listView.getAdapter().getView(groupPosition, view, listView);
                    }
                    else if (enableDownload) {
                        mLibraryManager.startChapterDownload(getActivity(), mBundleHistoryId, id);
                        listView.getAdapter().getView(groupPosition, view, listView);
                        ((TocOutlineChapterView) view).queueDownload(state);
                    }
                    return true;
                }
            });

            menu.show();
        }
    }

    /**
     * groups holds UnitGroup and ChapterGroup entries in display order. children is a parallel
     * list with one slot per group, null until that chapter's outline is loaded.
     * chapterIndexByExhibit maps a chapter id to its group index.
     */
    class OutlineAdapter extends PinnedHeaderExpandableListContainer.PinnedHeaderAdapter {
        LayoutInflater inflater;
        ChapterData toc;
        List groups;
        List children;
        Map chapterIndexByExhibit;
        ContentBundle bookContent;
        private ColorDrawable brandDrawable;
        private Brand brand;
        private int selectedColor;
        NavigationManager navigationManager;
        /**
         * Id of the highlighted exhibit, compared with each child's exhibit id in
         * getRealChildView.
         */
        private String selectedExhibitId;
        /**
         * Group position of the selected exhibit's chapter. ChapterGroup.getView compares it with
         * the row position to set isCurrent.
         */
        private int currentIndex;
        private int defaultTextColor;
        private Typeface defaultTypeface;
        private Typeface boldTypeface;

        OutlineAdapter(LayoutInflater inflater, ContentBundle content) throws ContentException {
            this.inflater = inflater;
            this.bookContent = content;
            navigationManager = new NavigationManager();
            toc = content.getBookData();
            groups = new ArrayList();
            children = new ArrayList();
            chapterIndexByExhibit = new HashMap();
            boldTypeface = Typeface.create("sans-serif", Typeface.BOLD);

            brand = getApplication().getAxisManager().getAxis().brand;
            // A nonzero brand dark color replaces the theme primary for selected text, selection
            // indicators and unit dividers. A value of 0 counts as unset, and brandDrawable then
            // stays null.
            if (brand != null && brand.darkColorInt != 0) {
                selectedColor = brand.darkColorInt;
                brandDrawable = new ColorDrawable(brand.darkColorInt);
            }
            else {
                selectedColor = getResources().getColor(R.color.theme_color_primary);
            }

            // index is always the position the next group will take. This keeps each children slot
            // and each map value aligned with groups.
            int index = 0;
            ArrayWriter writer = toc.getUnits();
            int count = writer.size();
            for (int i=0;i<count;i++) {
                GraphNode node = (GraphNode) writer.getElement(i, GraphNode.class);
                ChapterData.UnitInfo unit = toc.new UnitInfo(node);
                ArrayWriter chapters = unit.getChapters();
                if (chapters == null) {
                    continue;
                }

                int chapterCount = chapters.size();
                boolean first = false;
                for (int j=0;j<chapterCount;j++) {
                    GraphNode chapterNode = (GraphNode) chapters.getElement(j, GraphNode.class);
                    ChapterData.ChapterInfo3 chapter = toc.new ChapterInfo3(chapterNode, unit.id);
                    // Only include chapter if system has the ability to display its content
                    if (mLibrary.getChapter(getBundleHistoryId(), chapter.id) != null) {
                        // The unit row is added once, just before its first shown chapter, and
                        // only when its formatted title is non-empty. For example, a unit with
                        // chapters A, B and C, where only B and C are available, gives groups
                        // [Unit, B, C] and the map {B: 1, C: 2}.
                        if (!first) {
                            String title = MarkupFormatter.format("%s %s: %s", unit.prefix, unit.number, unit.title);
                            if (!title.isEmpty()) {
                                UnitGroup group = new UnitGroup(unit);
                                groups.add(group);
                                children.add(index, null);
                                index++;
                            }

                            first = true;
                        }

                        ChapterGroup group = new ChapterGroup(chapter);
                        groups.add(group);
                        children.add(index, null);
                        chapterIndexByExhibit.put(chapter.id, index);
                        index++;
                    }
                }
            }
        }

        @Override
        public int getGroupTypeCount() {
            return 2;
        }

        @Override
        public int getGroupType(int groupPosition) {
            return getGroup(groupPosition).getType();
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        /**
         * Unit groups never report children. A chapter's children are loaded on first request and
         * cached in children.
         */
        @Override
        public int getRealChildrenCount(int groupPosition) {
            int result = 0;
            OutlineGroup group = getGroup(groupPosition);
            if (group.getType() == 0) {
                //unit, not to display
            }
            else if (group.getType() == 1) {
                // chapter
                List exhibits = (List) children.get(groupPosition);
                if (exhibits == null) {
                    exhibits = loadChildren(groupPosition);
                    children.set(groupPosition, exhibits);
                }
                result = exhibits.size();
            }

            return result;
        }

        @Override
        public OutlineGroup getGroup(int groupPosition) {
            return (OutlineGroup) groups.get(groupPosition);
        }

        @Override
        public OutlineItem getChild(int groupPosition, int childPosition) {
            List exhibits = getChildList(groupPosition);
            return (OutlineItem) (exhibits.get(childPosition));
        }

        /**
         * The same lazy load as getRealChildrenCount. When loading hits a handled error, the
         * partial or empty result is still cached, so the load is not retried for that group.
         */
        public List getChildList(int groupPosition) {
            List exhibits = null;
            try {
                exhibits = (List) children.get(groupPosition);
            } catch(ArrayIndexOutOfBoundsException e) {
                LogUtils.logErrorWithThrowable(TAG, "", e);
            }

            if (exhibits == null) {
                exhibits = loadChildren(groupPosition);
                children.set(groupPosition, exhibits);
            }

            return exhibits;
        }

        /**
         * Every group and child reports id 0, and hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getRealGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // isLast marks the end of a run of same-type groups. For example, with groups [Unit,
            // Ch, Ch, Unit, Ch], every position except 1 is last.
            boolean last = false;
            if (groupPosition + 1 >= getGroupCount()) {
                last = true;
            } else {
                if (getGroup(groupPosition).getType() != getGroup(groupPosition + 1).getType()) {
                    last = true;
                }
            }
            return getGroup(groupPosition).getView(groupPosition, isExpanded, convertView, parent, last);
        }

        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                  View convertView, ViewGroup parent) {
            OutlineItem item = getChild(groupPosition, childPosition);
            ExhibitViewHolder holder;
            // A holder is built only for a newly inflated row. Brand color and RTL mirroring are
            // applied once here, because they do not change from item to item.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.toc_outline_exhibit, listView, false);

                holder = new ExhibitViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.toc_outline_exhibit_text);
                holder.selectedIndicator = convertView.findViewById(R.id.item_selected_indicator);
                if (brand != null && brand.darkColorInt != 0) {
                    holder.selectedIndicator.setBackgroundColor(brand.darkColorInt);
                }

                holder.contentView = convertView.findViewById(R.id.content);
                holder.topDivider = convertView.findViewById(R.id.top_divider);
                holder.bottomDivider = convertView.findViewById(R.id.bottom_divider);
                holder.iconView = (ImageView) convertView.findViewById(R.id.exhibit_icon);
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    holder.iconView.setRotationY(180);
                }

                // Captured from freshly inflated text, so an unselected row can be reset after a
                // recycled view was shown bold and colored.
                defaultTypeface = holder.titleView.getTypeface();
                defaultTextColor = holder.titleView.getCurrentTextColor();

                convertView.setTag(holder);
            }
            else {
                holder = (ExhibitViewHolder) convertView.getTag();
            }

            convertView.setLayoutDirection(layoutDirection);

            // A child is highlighted only when its exhibit id matches the selection and its type
            // is 0. Other items carrying the same exhibit id therefore stay plain.
            if (selectedExhibitId != null
                    && selectedExhibitId.equals(item.getExhibitId())
                    && item.getType() == 0) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
                holder.titleView.setTypeface(boldTypeface);
                holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.toc_exhibit_text_size));
                holder.titleView.setTextColor(selectedColor);
                // The first child of a group hides its top divider, and later children show it.
                if (childPosition == 0) {
                    holder.topDivider.setVisibility(View.INVISIBLE);
                }
                else {
                    holder.topDivider.setVisibility(View.VISIBLE);
                }

                holder.iconView.setVisibility(View.VISIBLE);
            }
            else {
                holder.selectedIndicator.setVisibility(View.INVISIBLE);
                holder.titleView.setTypeface(defaultTypeface);
                holder.titleView.setTextColor(defaultTextColor);
                holder.iconView.setVisibility(View.VISIBLE);
                if (item.getType() == 0) {
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.toc_exhibit_text_size));
                    if (childPosition == 0) {
                        holder.topDivider.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.topDivider.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // Items of any type other than 0 use the section text size and show neither an
                    // icon nor a top divider.
                    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            getResources().getDimension(R.dimen.toc_section_text_size));
                    holder.topDivider.setVisibility(View.INVISIBLE);
                    holder.iconView.setVisibility(View.INVISIBLE);
                }
            }

            // Only the last child of a group shows a bottom divider.
            if (isLastChild) {
                holder.bottomDivider.setVisibility(View.VISIBLE);
            }
            else {
                holder.bottomDivider.setVisibility(View.INVISIBLE);
            }

            holder.titleView.setText(HtmlUtils.fromHtml(item.getTitle(getActivity())));

            // The click listener is replaced on every bind, so a recycled row reports the item it
            // now shows.
            holder.contentView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outlineItemListener.onOutlineItemSelected(item);
                        }
                    }
            );

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * @param location our location of our last read
         * @return the group index in which the exhibit resides.
         */
        public int groupIndexOf(ReadLocation location) {
            // Finds the exhibit, then looks up the group index of its chapter id. Returns -1 when
            // the exhibit is unknown, when its chapter was not shown, or when the lookup throws.
            int index = -1;
            try {
                ChapterData.ChapterItem exhibit = toc.findExhibit(location
                        .exhibitId);
                if (exhibit != null && chapterIndexByExhibit != null) {
                    Integer chapter = (Integer) chapterIndexByExhibit
                            .get(exhibit.chapterId);
                    if (chapter != null) {
                        index = chapter;
                    }
                }
            } catch (ContentException e) {
                Log.w(TAG, null, e);
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            return index;
        }

        /**
         * Highlights the given exhibit and remembers the group of its chapter.
         *
         * @param item the exhibit to highlight
         */
        public void setSelectedExhibit(ChapterData.ChapterItem item) {
            // Falls back to group 0 when the chapter is not in the map. notifyDataSetChanged
            // rebinds the rows so the highlight and the current-chapter marker update.
            selectedExhibitId = item.id;
            String chapterId = item.chapterId;
            if (chapterId != null && chapterIndexByExhibit != null
                    && chapterIndexByExhibit.get(chapterId) != null) {
                currentIndex = (Integer) chapterIndexByExhibit.get(item.chapterId);
            }
            else {
                currentIndex = 0;
            }
            notifyDataSetChanged();
        }

        /**
         * @param location location to find
         * @param groupIndex our location to search
         * @return the child index of the location or -1 if none found.
         */
        public int indexOfLocation(ReadLocation location, int groupIndex) {

            // A linear scan compares exhibit ids, and the first match wins. loadChildren adds each
            // exhibit before its sections, so a section sharing that exhibit's id is never
            // returned in its place.
            List children = getChildList(groupIndex);
            int childIndex = 0;
            for (Iterator iterator = children.iterator(); iterator.hasNext();) {
                OutlineItem child = (OutlineItem) iterator.next();
                if (child.getExhibitId().equals(location.exhibitId)) {
                    return childIndex;
                }

                childIndex++;
            }

            return -1;
        }

        /**
         * Flattens the chapter's outline into one list: each exhibit, followed by its sections
         * that have a non-empty title. Each section is given its parent's exhibit id. For example,
         * an exhibit E with sections titled "" and "Intro" yields [E, Intro].
         */
        List loadChildren(int groupIndex) {
            List result = new ArrayList();
            ChapterGroup chapterGroup = (ChapterGroup) getGroup(groupIndex);

            // Grab the chapter href
            ChapterData.ChapterInfo3 chapter = chapterGroup.chapter;

            // Load the Outline
            Outline o;
            try {

                o = bookContent.loadOutline(chapter.getOutlinePath());

                Outline.Exhibit[] exhibits = o.exhibits;
                for (int j=0;j<exhibits.length;j++) {
                    Outline.Exhibit exhibit = exhibits[j];
                    Outline.Section[] sections = exhibit.sections;
                    result.add(o.exhibits[j]);
                    if (sections != null) {
                        for (int k=0;k<sections.length;k++) {
                            Outline.Section section = sections[k];
                            if (TextUtils.isEmpty(section.title)) {
                                continue;
                            }

                            result.add(section);
                            section.exhibitId = exhibit.getExhibitId();
                        }
                    }
                }
            } catch (Exception e) {
                // loadOutline throws these undeclared
                if (!(e instanceof XmlPullParserException || e instanceof IOException
                        || e instanceof LibraryException || e instanceof IllegalArgumentException)) throw e;
                // Parsing, IO, library and argument errors are recorded, and whatever was
                // collected before the failure is returned. Any other exception is rethrown.
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Outline for chapter " + chapter.id
                                + " in bundle " + getBundleHistoryId() + " not found.", e));
            }

            return result;
        }
        // View holders for creating appropriate views
        class UnitViewHolder {
            TextView titleView;
        }

        class ExhibitViewHolder {
            TextView titleView;
            ImageView iconView;
            View contentView;
            View selectedIndicator;
            View topDivider;
            View bottomDivider;
        }

        /**
         * A label row for a unit. It requires a non-null unit and reports type 0.
         */
        class UnitGroup implements OutlineGroup {
            ChapterData.UnitInfo unit;
            UnitGroup(ChapterData.UnitInfo unit) {
                if (unit == null) {
                    throw new IllegalArgumentException("Unit can't be null!");
                }
                this.unit = unit;
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public View getView(int pos, boolean isExpanded, View view, ViewGroup parent, boolean isLast) {
                UnitViewHolder holder;

                if (view == null) {
                    Activity activity = getActivity();
                    LayoutInflater inflater = activity.getLayoutInflater();
                    view = inflater.inflate(
                            R.layout.toc_outline_unit, parent, false);
                    holder = new UnitViewHolder();
                    holder.titleView = (TextView) view
                            .findViewById(R.id.outline_title);

                    view.setTag(holder);
                    // A nonzero brand color tints the unit title and fills the bottom divider
                    // image with brandDrawable.
                    if (brand != null && brand.darkColorInt != 0) {
                        holder.titleView.setTextColor(brand.darkColorInt);
                        ImageView imageView = (ImageView) view.findViewById(R.id.bottom_divider);
                        imageView.setImageDrawable(brandDrawable);
                    }

                } else {
                    holder = (UnitViewHolder) view.getTag();
                }

                // The click listener is cleared and the view disabled, so unit rows do not act on
                // taps. The title is upper-cased with the US locale and also used as the content
                // description.
                view.setOnClickListener(null);
                Spanned title = HtmlUtils.fromHtml(
                        MarkupFormatter.format("%s %s %s", unit.prefix,
                                unit.number, unit.title).toUpperCase(Locale.US));
                holder.titleView.setText(title);
                view.setContentDescription(title.toString());
                view.setEnabled(false);
                return view;
            }
        }

        class ChapterGroup implements OutlineGroup {
            ChapterGroup(ChapterData.ChapterInfo3 chapter) {
                if (chapter == null) {
                    throw new IllegalArgumentException("Chapter can't be null!");
                }
                this.chapter = chapter;
            }

            ChapterData.ChapterInfo3 chapter;

            @Override
            public int getType() {
                return 1;
            }

            @Override
            public View getView(int pos, boolean isExpanded, View view, ViewGroup parent, boolean isLast) {
                TocOutlineChapterView chapterView;
                // initialize2 runs only on a newly inflated view. Recycled chapter views keep
                // their earlier setup.
                if (view == null) {
                    view = inflater.inflate(R.layout.toc_outline_chapter,
                            parent, false);
                    chapterView = (TocOutlineChapterView) view;
                    chapterView.initialize2(listView, bookContent);
                } else {
                    chapterView = (TocOutlineChapterView) view;
                }

                view.setLayoutDirection(layoutDirection);
                chapterView.setLayoutDirection(layoutDirection);

                // isCurrent is true when this row is the chapter of the selected exhibit. The
                // fragment adapter's animation state for this group is passed along as well.
                boolean isCurrent = currentIndex == pos;

                chapterView.bindChapter(getBundleHistoryId(), chapter, pos, isExpanded, isLast, isCurrent,
                        adapter.isAnimatingGroup(pos));

                // A tap opens the chapter's first node. Its "id" key is looked up with
                // getItemById, and the resulting item is passed to the host listener.
                chapterView.setOnClickListener(new SingleClickListener(clickGuard) {
                    @Override
                    public void onSingleClick(View v) {

                        // Open the chapter's first exhibit
                        ArrayWriter wr = chapter.getNodes();
                        GraphNode firstExhibitNode = (GraphNode) wr.getElement(0, GraphNode .class);

                        ChapterData.ChapterItem chapterItem = toc.getItemById(
                                (String) firstExhibitNode.getByKeyName("id", String.class));
                        outlineItemListener.onOutlineItemSelected(chapterItem);
                    }
                });

                return view;
            }
        }
    }
}
