/*
 * Shows a book's outline as an expandable list whose groups are one table-of-contents header row,
 * unit header rows and chapter rows, none of which have children. onCreateView builds the list,
 * picks the header views and creates a fresh OutlineAdapter that it registers as a download
 * listener for the title; onViewCreated must follow, because it needs those fields to add the
 * headers and groups and to set the adapter. Download callbacks either redraw every row, or, for
 * progress on a download covering all bundles, move the pie level of the table-of-contents icon
 * directly. Progress weighs download at 75% and uncompression at 25%. getDefaultListPositions
 * reports the scroll position with header rows left out, and onViewCreated adds the header count
 * back when it restores that position.
 */
package com.dalnotix.android;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.languages.PieDrawable;
import app.library.DownloadListener;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.InkDocEvents;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.android.view.PinnedHeaderExpandableListContainer;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.Bundle.Chapter;
import com.dalnotix.s9object.Bundle.Unit;
import graph.ArrayWriter;
import graph.GraphNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OutlineFragment extends ScrollTrackingFragment {
    static final private String TAG = "n6";
    /**
     * Assigned in onCreateView from the pinned-header container and used afterwards by
     * onViewCreated and getDefaultListPositions.
     */
    PinnedHeaderExpandableListContainer.GroupController listView;
    /**
     * Either the book title header or a plain spacer, chosen by needsShowBookTitle; it is always
     * the first header added to the list.
     */
    View headerView;
    /**
     * Always inflated, but added to the list only when the book title is not shown;
     * getDefaultListPositions compares rows against it by identity.
     */
    View extraHeaderView;
    /**
     * Replaced on every onCreateView; the previous instance is removed from the download listeners
     * before the new one is registered.
     */
    OutlineAdapter adapter;
    /**
     * Each group row supplies its own layout and a type number; the adapter uses that type both as
     * the group view type and to find where a run of same-typed rows ends.
     */
    interface OutlineGroup {
        int getType();
        /**
         * lastInUnit is true when the next group has a different type or there is no next group;
         * only chapter rows use it, to hide their bottom divider.
         */
        View getView(View convertView, ViewGroup parent, boolean lastInUnit);
    }
    /**
     * Flat adapter over OutlineGroup rows with no children; as a DownloadListener it redraws rows
     * when a download changes state.
     */
    class OutlineAdapter extends PinnedHeaderExpandableListContainer.PinnedHeaderAdapter implements DownloadListener {
        /**
         * Rows show in the order they were added; onViewCreated fills this before calling
         * setAdapter.
         */
        List<OutlineGroup> groups = new ArrayList<>();
        LayoutInflater inflater;
        /**
         * The table-of-contents row's icon, captured only when that row is first inflated; it
         * stays null until then, which is why onDownloadProgress checks it.
         */
        ImageView omniView;
        private Brand brand;
        /**
         * Created only when the brand has a nonzero dark color; unit rows use it as their divider
         * image.
         */
        private ColorDrawable brandDrawable;
        OutlineAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            // The brand is read once per adapter, so every row bound by this adapter shares the
            // same tint.
            brand = getApplication().getAxisManager().getAxis().brand;
            if (brand != null && brand.darkColorInt != 0) {
                brandDrawable = new ColorDrawable(brand.darkColorInt);
            }
        }

        /**
         * Each add calls notifyDataSetChanged, so adding after setAdapter also refreshes the list.
         */
        public void addChapter(Chapter chapter) {
            groups.add(new ChapterGroup(chapter));
            notifyDataSetChanged();
        }
        public void addUnit(Unit unit) {
            groups.add(new UnitGroup(unit));
            notifyDataSetChanged();
        }
        public void addTocHeader() {
            groups.add(new TocHeaderGroup());
            notifyDataSetChanged();
        }

        // ---- ExpandableListAdapter ----
        @Override
        public int getGroupCount() {
            return groups.size();
        }
        @Override
        public boolean hasStableIds() {
            // Ids are not stable because getGroupId returns 0 for every group.
            return false;
        }
        @Override
        public OutlineGroup getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }
        @Override
        public long getGroupId(int groupPosition) {
            // Every group reports id 0; rows are told apart only by position.
            return 0;
        }
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Groups never have children, so there is no child object.
            return null;
        }
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
        @Override
        public int getGroupType(int groupPosition) {
            // Types are 0 for the table-of-contents header, 1 for a unit and 2 for a chapter, as
            // returned by each group class.
            return getGroup(groupPosition).getType();
        }
        // ---- PinnedHeaderAdapter ----
        @Override
        public View getRealGroupView(int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
            // Example: groups [TOC 0, Unit 1, Chapter 2, Chapter 2, Unit 1, Chapter 2]; position 3
            // is followed by type 1, so lastInUnit is true; position 2 is followed by type 2, so
            // false; position 5 has no next group, so true.
            int nextGroupPosition = groupPosition + 1;
            boolean lastInUnit = nextGroupPosition >= getGroupCount()
                    || getGroup(nextGroupPosition).getType() != getGroup(groupPosition).getType();
            return getGroup(groupPosition).getView(convertView, parent, lastInUnit);
        }
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                     View convertView, ViewGroup parent) {
            return null;
        }
        @Override
        public int getRealChildrenCount(int groupPosition) {
            // Groups have no children.
            return 0;
        }

        // ---- DownloadListener ----
        @Override
        public void onDownloadQueued(DownloadState downloadState) {
            // Queued, finished, failed and cancelled events rebind every row so each icon re-reads
            // its download state.
            notifyDataSetChanged();
        }
        @Override
        public void onDownloadProgress(DownloadState downloadState) {
            // Only downloads covering all bundles drive the header pie, and the level is set on
            // the held view without rebinding; state 1100 leaves the current level untouched.
            if (omniView != null && downloadState.isAllBundles()) {
                if (downloadState.getState() != 1100) {
                    float progress = getProgress(downloadState);
                    // Pie level is progress scaled to 0–10000; for example progress 0.5 gives
                    // level 5000.
                    omniView.setImageLevel((int) (progress * 10000));
                    omniView.invalidate();
                }
            }
        }
        @Override
        public void onDownloadFinished(DownloadState downloadState) {
            notifyDataSetChanged();
        }
        @Override
        public void onDownloadFailed(DownloadState downloadState) {
            notifyDataSetChanged();
        }
        @Override
        public void onDownloadCancelled(DownloadState downloadState) {
            notifyDataSetChanged();
        }

        @Override
        public void onUpdateUnpacked(DownloadState state) {

        }


        /**
         * Type 0 row that reuses the chapter layout, hiding the chapter label, the expand button,
         * the right-hand area and the title divider so only the title and icon remain.
         */
        class TocHeaderGroup implements OutlineGroup {

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public View getView(View convertView, ViewGroup parent, boolean lastInUnit) {
                View itemView = convertView;
                if (convertView == null) {
                    itemView = inflater.inflate(R.layout.toc_outline_chapter, parent, false);
                    // Stored in the adapter field, not in a holder, so onDownloadProgress can
                    // update this icon later without a rebind.
                    omniView = (ImageView) itemView.findViewById(R.id.omni_view);
                    itemView.findViewById(R.id.outline_download_or_expand_button).setVisibility(View.GONE);
                    itemView.findViewById(R.id.outline_right).setVisibility(View.GONE);
                    itemView.findViewById(R.id.title_indicator_divider).setVisibility(View.GONE);


                    itemView.findViewById(R.id.outline_chapter).setVisibility(View.GONE);
                    final View content = itemView.findViewById(R.id.content);
                    content.setBackgroundResource(android.R.color.transparent);
                    final View row = itemView;
                    // The listener is attached only on inflation; recycled views keep it.
                    content.setOnLongClickListener(new View.OnLongClickListener() {
                        // forward long presses on the content to the whole row
                        @Override
                        public boolean onLongClick(View v) {
                            return row.performLongClick();
                        }
                    });
                }
                TextView titleView = (TextView) itemView.findViewById(R.id.outline_title);
                titleView.setText(getString(R.string.book_home_table_of_contents));
                // Passing null as the chapter id asks for the download state of the whole title; a
                // null result finishes the activity.
                DownloadState downloadState = mLibraryManager.createDownload(mBundleHistoryId, null);
                if (downloadState != null) {
                    // Queued or state 1000 show a pie: 1000 fills it to 10000, other states except
                    // 1100 use computed progress, and 1100 sets no level.
                    if (downloadState.isQueued() || downloadState.getState() == 1000) {
                        final PieDrawable drawable = new PieDrawable();
                        drawable.setStrokeWidth(1f, getResources().getDisplayMetrics());
                        omniView.setImageDrawable(drawable);
                        int pieDrawablePadding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
                        omniView.setPadding(pieDrawablePadding, pieDrawablePadding, pieDrawablePadding, pieDrawablePadding);
                        if (downloadState.getState() == 1000) {
                            omniView.setImageLevel(10000);
                        } else if (downloadState.getState() != 1100) {
                            float progress = getProgress(downloadState);
                            omniView.setImageLevel((int) (progress * 10000));
                        }
                        omniView.invalidate();
                    } else if (downloadState.getState() != 1000) {
                        omniView.setPadding(0,0,0,0);
                        omniView.setImageResource(R.drawable.ic_book_home_download);
                        omniView.setEnabled(true);
                        omniView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disabling and clearing the listener first means a second tap
                                // cannot start the download again.
                                v.setEnabled(false);
                                v.setOnClickListener(null);
                                // Registering the adapter for the title means progress callbacks
                                // for this download reach onDownloadProgress.
                                mLibraryManager.addTitleListener(mBundleHistoryId, OutlineAdapter.this);
                                mLibraryManager.startTocDownload(getActivity(), mBundleHistoryId);
                                DalnotixApplication.from(v.getContext()).logFirebaseEventWithParams(
                                    AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets())
                                    .getFirebaseAnalyticsEventWithParams(EventTypes.INKDOC_EVENT, InkDocEvents.DOWNLOAD_TOC.getLookupKey()));
                            }
                        });
                    }
                } else {
                    // The activity is finished, but the method still goes on to tint the icon and
                    // return the row.
                    getActivity().finish();
                }
                // Brand dark color wins when present; otherwise the row takes the app content
                // color.
                if (brand != null && brand.darkColorInt != 0) {
                    omniView.setColorFilter(brand.darkColorInt);
                } else {
                    omniView.setColorFilter(outerFragment().getResources().getColor(R.color.content_color));
                }
                return itemView;
            }
        }
        /**
         * Type 1 row showing a unit title; the constructor rejects a null unit.
         */
        class UnitGroup implements OutlineGroup {
            Unit unit;
            class UnitViewHolder {
                TextView titleView;
            }
            UnitGroup(Unit unit) {
                if (unit == null) {
                    throw new IllegalArgumentException("Unit can't be null!");
                }
                this.unit = unit;
            }
            @Override
            public int getType() {
                return 1;
            }
            @Override
            public View getView(View convertView, ViewGroup parent, boolean lastInUnit) {
                View itemView = convertView;
                UnitViewHolder holder;
                if (convertView == null) {
                    // Branding is applied only when the row is inflated, since a recycled view
                    // already carries it.
                    itemView = inflater.inflate(R.layout.no_toc_outline_unit, parent, false);
                    holder = new UnitViewHolder();
                    holder.titleView = (TextView) itemView.findViewById(R.id.outline_title);
                    itemView.setTag(holder);

                    //theme color if we have one
                    if (brand != null && brand.darkColorInt != 0) {
                        final int darkColor = brand.darkColorInt;
                        holder.titleView.setTextColor(darkColor);
                        ((ImageView)itemView.findViewById(R.id.bottom_divider)).setImageDrawable(brandDrawable);
                    }
                } else {
                    holder = (UnitViewHolder)itemView.getTag();
                }
                // Clears any click listener so the unit header row does nothing when tapped.
                itemView.setOnClickListener(null);

                // Joins designation, enumeration and title with spaces, upper-cases with Locale.US
                // so device locale casing rules do not change letters, then parses the result as
                // HTML.
                holder.titleView.setText(Html.fromHtml(MarkupFormatter.format("%s %s %s", unit.designation, unit.enumeration, unit.title).toUpperCase(Locale.US)));

                return itemView;
            }
        }
        /**
         * Type 2 row for one chapter; the constructor rejects a null chapter.
         */
        class ChapterGroup implements OutlineGroup {
            Chapter chapter;
            class ChapterViewHolder {
                TextView chapterView;
                TextView titleView;
                View dividerView;
                ImageView omniView;
            }
            ChapterGroup(Chapter chapter) {
                if (chapter == null) {
                    throw new IllegalArgumentException("Chapter can't be null!");
                }
                this.chapter = chapter;
            }
            @Override
            public int getType() {
                return 2;
            }
            @Override
            public View getView(View convertView, ViewGroup parent, boolean lastInUnit) {
                View itemView = convertView;
                ChapterViewHolder holder;
                // Views are looked up once and kept in a holder set as the tag, so recycled rows
                // skip findViewById.
                if (convertView == null) {
                    itemView = inflater.inflate(R.layout.toc_outline_chapter, parent, false);
                    holder = new ChapterViewHolder();
                    itemView.setTag(holder);
                    holder.chapterView = (TextView) itemView.findViewById(R.id.outline_chapter);
                    holder.titleView = (TextView) itemView.findViewById(R.id.outline_title);
                    holder.dividerView = itemView.findViewById(R.id.bottom_divider);
                    holder.omniView = (ImageView) itemView.findViewById(R.id.omni_view);
                    itemView.findViewById(R.id.outline_download_or_expand_button).setVisibility(View.GONE);
                    itemView.findViewById(R.id.outline_right).setVisibility(View.GONE);
                    itemView.findViewById(R.id.title_indicator_divider).setVisibility(View.GONE);
                    final View content = itemView.findViewById(R.id.content);
                    content.setBackgroundResource(android.R.color.transparent);
                    final View row = itemView;
                    content.setOnLongClickListener(new View.OnLongClickListener() {
                        //this allows the title dividers to appear when the content is long pressed
                        //since the content is a sibling of those views
                        @Override
                        public boolean onLongClick(View v) {
                            return row.performLongClick();
                        }
                    });
                } else {
                    holder = (ChapterViewHolder)itemView.getTag();
                }

                // If both designation and enumeration are missing, hide the
                // chapter label. Otherwise, display "designation enumeration",
                // e.g. "CHAPTER 1".
                if (chapter.designation == null && chapter.enumeration == null) {
                    holder.chapterView.setText("");
                    holder.chapterView.setVisibility(View.GONE);
                } else {
                    Spanned chapterText = HtmlUtils.fromHtml(MarkupFormatter.format("%s %s",
                            chapter.designation,
                            chapter.enumeration));
                    holder.chapterView.setVisibility(View.VISIBLE);
                    holder.chapterView.setText(chapterText);
                }

                if (chapter.title != null) {
                    holder.titleView.setText(HtmlUtils.fromHtml(chapter.title));
                }

                // don't show chapter separators after last chapter in unit
                if (lastInUnit) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }

                // Force the divider height to at least 2 pixels.
                ViewGroup.LayoutParams dividerParams = holder.dividerView.getLayoutParams();
                // Example: a layout height of 1 becomes 2, while 5 stays 5.
                dividerParams.height = Math.max(2, dividerParams.height);
                holder.dividerView.setLayoutParams(dividerParams);

                // chapters that aren't available show the store icon
                if (!mLibrary.ownsChapter(getBundleHistoryId(), chapter.chapterId)) {
                    holder.omniView.setImageResource(R.drawable.ic_toc_store);
                    // Color 0 sets a transparent tint, so the store icon shows in its own colors.
                    holder.omniView.setColorFilter(0);
                } else {
                    // Per-chapter download state; unlike the header row, the result is used
                    // without a null check.
                    final DownloadState downloadState = mLibraryManager.createDownload(mBundleHistoryId, chapter.chapterId);
                    // A queued chapter shows a pie at level 100, which is 1% of 10000 and matches
                    // the 0.01 minimum in computeProgress; its click is removed.
                    if (downloadState.isQueued()) {
                        final PieDrawable drawable = new PieDrawable();
                        drawable.setStrokeWidth(1f, getResources().getDisplayMetrics());
                        int pieDrawablePadding = (int) getResources().getDimension(R.dimen.toc_omni_pie_padding);
                        holder.omniView.setPadding(pieDrawablePadding, pieDrawablePadding, pieDrawablePadding, pieDrawablePadding);
                        if (brand != null && brand.darkColorInt != 0) {
                            holder.omniView.setColorFilter(brand.darkColorInt);
                        } else {
                            holder.omniView.setColorFilter(getResources().getColor(R.color.content_color));
                        }
                        holder.omniView.setImageDrawable(drawable);
                        holder.omniView.setImageLevel(100);
                        holder.omniView.setOnClickListener(null);
                    } else if (downloadState.getState() == 1000) {
                        // State 1000 only logs and leaves the icon as the recycled row had it.
                        Log.wtf(TAG, "*NoToc*OutlineFragment displaying data with a Toc");
                    } else {
                        // Not queued and not 1000: shows the tinted download button, which starts
                        // this chapter's download on tap.
                        holder.omniView.setImageDrawable(getResources().getDrawable(R.drawable.ic_book_home_download));
                        if (brand != null && brand.darkColorInt != 0) {
                            holder.omniView.setColorFilter(brand.darkColorInt);
                        } else {
                            holder.omniView.setColorFilter(getResources().getColor(R.color.content_color));
                        }
                        holder.omniView.setEnabled(true);
                        holder.omniView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.v(TAG, "Download chapter: " + chapter.title);
                                // Checks the state object captured when the row was bound; the
                                // download starts only when that state is 0.
                                if (downloadState.getState() != 0) return;
                                // outerAdapter().outerFragment() reaches the enclosing fragment,
                                // so this is the same bundle history id as mBundleHistoryId.
                                mLibraryManager.startChapterDownload(getActivity(), outerAdapter().outerFragment().mBundleHistoryId, chapter.chapterId);
                                DalnotixApplication.from(v.getContext()).logFirebaseEventWithParams(
                                        AnalyticsDataSource.Companion.getInstance(v.getContext().getAssets())
                                                .getFirebaseAnalyticsEventWithParams(EventTypes.INKDOC_EVENT, InkDocEvents.DOWNLOAD_CHAPTER.getLookupKey(), chapter.title));
                                // The icon is disabled only after a download starts; a tap that
                                // returns early above keeps it clickable.
                                v.setEnabled(false);
                                v.setOnClickListener(null);
                            }
                        });
                    }
                }

                return itemView;
            }
            OutlineAdapter outerAdapter() {
                return OutlineAdapter.this;
            }
        }
        OutlineFragment outerFragment() {
            return OutlineFragment.this;
        }
    }
    /**
     * Get the progress for a given download.
     *
     * Progress consists of a download (75%) and uncompression (25%).
     */
    static float getProgress(DownloadState downloadState) {
        // Delegates to computeProgress; both the header row and onDownloadProgress use this to get
        // a pie fraction.
        return computeProgress(downloadState);
    }
    private static float computeProgress(DownloadState downloadState) {

        float downloadScalar = 0.0f;
        float uncompressScalar = 0.0f;

        // Example: state 400 with 30 of 120 gives 0.25 × 0.75 = 0.1875; state 500 with 60 of 120
        // gives 0.75 + 0.5 × 0.25 = 0.875; states 800 and 1000 give 1.0; any other state gives 0,
        // raised to 0.01.
        switch (downloadState.getState()) {
            case 400:
                downloadScalar = (float) downloadState.getProgress() / downloadState.getMaxProgress();
                uncompressScalar = 0.0f;
                break;
            case 500:
                downloadScalar = 1.0f;
                uncompressScalar = (float) downloadState.getProgress() / downloadState.getMaxProgress();
                break;
            case 800:
            case 1000:
                downloadScalar = 1.0f;
                uncompressScalar = 1.0f;
                break;
            default:
                break;

        }

        float p = (downloadScalar * 0.75f) + (uncompressScalar * 0.25f);
        //Clamp to minimum of 0.01 (so that 1% wedge shows)
        return Math.max(0.01f, p);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_outline, container, false);

        // The container wraps the list; the group controller it returns is what the headers and
        // adapter are attached to.
        listView = ((PinnedHeaderExpandableListContainer)rootView.findViewById(R.id.exp_list_outline)).getExpandableListView();
        attachToListView(listView);

        // With the book title shown, the title header holds a child fragment frame; otherwise a
        // spacer takes its place.
        headerView = needsShowBookTitle() ?
                inflater.inflate(R.layout.header_book_title, listView, false) :
                inflater.inflate(R.layout.book_home_header_spacer, listView, false);
        extraHeaderView = inflater.inflate(R.layout.book_home_header_spacer_extra, listView, false);
        // A view recreated while attached would leave the old adapter listening, so it is removed
        // before the new one is made.
        if (adapter != null) {
            mLibraryManager.removeListener(adapter);
        }
        adapter = new OutlineAdapter(inflater);
        // The adapter listens for downloads from here until the next view creation or onDetach removes it.
        mLibraryManager.addTitleListener(getBundleHistoryId(), adapter);



        return rootView;
    }
    @Override
    public void onDetach() {
        // Stops download callbacks once the fragment leaves its activity.
        mLibraryManager.removeListener(adapter);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Headers are added before the groups and adapter, so getHeaderViewsCount is final when
        // the scroll position is restored.
        listView.addHeaderView(headerView);

        if (needsShowBookTitle()) {
            Class<?> titleClass = BookTitleFragment.class;
            // BookTitleFragment is created as a child fragment, gets the bundle history id as its
            // argument and is placed in the title frame of the header.
            Fragment icf = Fragment.instantiate(getActivity(), titleClass.getName());
            Bundle iargs = new Bundle();
            iargs.putString("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", mBundleHistoryId);
            icf.setArguments(iargs);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.title_frame, icf)
                    .commit();
        } else {
            // Without the title header, the extra spacer is added as a second header.
            listView.addHeaderView(extraHeaderView);
        }
        // The table-of-contents row is always the first group, ahead of all units.
        adapter.addTocHeader();



        ArrayWriter units = mLibrary.getPartUnits(getBundleHistoryId());
        // With no units, the title object is serialized into the error for context, reported to
        // Crashlytics, a toast is shown and the activity finishes; the adapter is never set.
        if (units == null) {
            GraphNode node = mLibrary.getTitleObject(getBundleHistoryId());
            String titleDump = node != null ? mLibrary.serialize(node) : "";
            IllegalStateException e = new IllegalStateException("No unit found: bundleHistoryId=" + getBundleHistoryId() + ", titleDump=" + titleDump);
            LogUtils.logErrorWithThrowable(TAG, null, e);
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getActivity(), R.string.unable_to_navigate_to_destination, Toast.LENGTH_LONG).show();
            getActivity().finish();
            return;
        }

        // Units keep their stored order, and each unit's chapters follow its header in stored
        // order.
        for (int u = 0; u < units.size(); u++) {
            GraphNode unitNode = (GraphNode) units.getElement(u, GraphNode.class);
            Unit unit = (Unit) unitNode.toObject(Unit.class);
            boolean unitSet = false;
            String unitTitle = MarkupFormatter.format("%s %s: %s", unit.designation, unit.enumeration, unit.title);
            Log.v(TAG, "Unit index: "+u+", title: "+unitTitle);
            ArrayWriter chapters = mLibrary.getChapters(unitNode);
            for (int c = 0; c < chapters.size(); c++) {
                GraphNode chapterNode = (GraphNode)chapters.getElement(c, GraphNode.class);
                Chapter chapter = (Chapter)chapterNode.toObject(Chapter.class);
                Log.v(TAG, "Chapter index: "+c+", title: "+MarkupFormatter.format("%s %s: %s", chapter.designation, chapter.enumeration, chapter.title));
                // Chapters not owned are skipped, so a unit with no owned chapter gets no header
                // row at all.
                if (!mLibrary.ownsChapter(getBundleHistoryId(), chapter.chapterId)) continue;
                // add the unit header once, before its first available chapter
                if (!unitSet) {
                    // The unit row is added only when the formatted unit title is non-empty; its
                    // chapters are added either way.
                    if (!unitTitle.isEmpty()) {
                        adapter.addUnit(unit);
                    }
                    unitSet = true;
                }
                adapter.addChapter(chapter);
            }
        }
        // The adapter is set only after all groups exist, so the first layout already has every
        // row.
        listView.setAdapter(adapter);
        //get the scroll position and set
        int[] listPositions = mListPositions;
        // Saved positions leave out headers, so the header count is added back; with two headers,
        // a saved [3, -20] selects list position 5 at offset -20.
        if (listPositions != null && listPositions.length == 2) {
            listView.setSelectionFromTop(listPositions[0] + listView.getHeaderViewsCount(), listPositions[1]);
        }
    }
    @Override
    protected int[] getDefaultListPositions() {
        // Returns a pair of first group position (without headers) and pixel offset, which
        // onViewCreated restores.
        int firstPosition = listView.getFirstVisiblePosition();
        View firstChildView = listView.getChildAt(0);
        // With no child views laid out, the offset falls back to 0.
        if (firstChildView == null) {
            return new int[] {firstPosition, 0};
        }

        int firstOffset = 0;
        // When a header is the first visible row, position 0 is stored with the bottom edge of the
        // header area as offset; example: header top -30, height 100, plus extra spacer height 40
        // with two headers, gives 110.
        if (firstPosition < listView.getHeaderViewsCount()) {
            if (firstChildView == extraHeaderView) {
                firstOffset = firstChildView.getTop() + extraHeaderView.getHeight(); //bottom
            } else if (firstChildView == headerView) {
                firstOffset = firstChildView.getTop() + headerView.getHeight(); //bottom
                if (listView.getHeaderViewsCount() > 1) {
                    firstOffset += extraHeaderView.getHeight(); //bottom plus extra bottom
                }
            } else {
                firstOffset = firstChildView.getTop();
            }
            firstPosition = 0;
        } else {
            // Past the headers, the header count is removed so the stored position indexes groups
            // only.
            firstPosition -= listView.getHeaderViewsCount();
            firstOffset = firstChildView.getTop();
        }

        return new int[] {firstPosition, firstOffset};
    }
}
