/*
 * Maps layout resource ids and view tags to data binding classes for fifteen layouts, and maps
 * binding variable ids to their names. getDataBinder first turns a resource id into a small local
 * code through INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag to pick the binding. The
 * tag check matters for the two layouts that also have a large-screen sw600dp version. getLayoutId
 * runs the other way, from tag to resource id, and collectDependencies adds the library's base
 * adapter mapper alongside this one.
 */
package com.dalnotix.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.ActionButtonsBindingImpl;
import app.databinding.AlertListItemBinding;
import app.databinding.UpdateListItemBindingImpl;
import app.databinding.ContentSectionBinding;
import app.databinding.DownloadOptionRowBinding;
import app.databinding.DownloadOptionRowSwappedBinding;
import app.databinding.DownloadSettingsBindingImpl;
import app.databinding.InkdocSuggestionBindingImpl;
import app.databinding.ItemLibraryBinding;
import app.databinding.ItemStatusBinding;
import app.databinding.LibraryItemBinding;
import app.databinding.LibraryOptionsBinding;
import app.databinding.LibrarySettingsBindingImpl;
import app.databinding.LibrarySettingsBindingImpl2;
import app.databinding.LibrarySortMenuBinding;
import app.databinding.UrgentNoticeListItemBindingImpl;
import app.databinding.UrgentNoticeItemBindingImpl;

import com.dalnotix.android.axis.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Local codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 in
     * getDataBinder means the layout is not one of these.
     */
    private static final int LAYOUT_ACTIVITYLISTITEM = 1;

    private static final int LAYOUT_COLLECTIONSLINEARLAYOUT = 2;

    private static final int LAYOUT_DOWNLOADSETTINGSVIEW = 3;

    private static final int LAYOUT_FILTEREDBOOKSFOOTER = 4;

    private static final int LAYOUT_INKDOCSUGGESTION = 5;

    private static final int LAYOUT_LIBRARYCONFIGURATIONOPTIONS = 6;

    private static final int LAYOUT_LIBRARYSETTINGS = 7;

    private static final int LAYOUT_LIBRARYSORTVIEW = 8;

    private static final int LAYOUT_LIBRARYSWITCH = 9;

    private static final int LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS = 10;

    private static final int LAYOUT_NEWLIBRARYSETTINGS = 11;

    private static final int LAYOUT_TABLETSETTINGSVIEW = 12;

    private static final int LAYOUT_UPDATELISTITEM = 13;

    private static final int LAYOUT_UPDATENOTICELISTITEM = 14;

    private static final int LAYOUT_URGENTNOTICELISTITEM = 15;

    /**
     * Its initial capacity matches the fifteen layouts registered below.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

    static {
        // Each resource id gets its own code. The sw600dp versions share their base layout's
        // resource id, so they are told apart by tag in getDataBinder, not here.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_list_item, LAYOUT_ACTIVITYLISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.collections_linear_layout, LAYOUT_COLLECTIONSLINEARLAYOUT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.download_settings_view, LAYOUT_DOWNLOADSETTINGSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.filtered_books_footer, LAYOUT_FILTEREDBOOKSFOOTER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.inkdoc_suggestion, LAYOUT_INKDOCSUGGESTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_configuration_options, LAYOUT_LIBRARYCONFIGURATIONOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_settings, LAYOUT_LIBRARYSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_sort_view, LAYOUT_LIBRARYSORTVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.library_switch, LAYOUT_LIBRARYSWITCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_library_configuration_options, LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_library_settings, LAYOUT_NEWLIBRARYSETTINGS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.tablet_settings_view, LAYOUT_TABLETSETTINGSVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.update_list_item, LAYOUT_UPDATELISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.update_notice_list_item, LAYOUT_UPDATENOTICELISTITEM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.urgent_notice_list_item, LAYOUT_URGENTNOTICELISTITEM);
    }

    @Override
    public List collectDependencies() {
        // Returns a one-element list holding the base adapters mapper, so data binding consults
        // that mapper as well as this one.
        ArrayList list = new ArrayList(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // A resource id not in the table gives 0 and falls through to the null at the end.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // The tag on the root view picks the binding. Without a tag, the layout version cannot
            // be identified, so a RuntimeException is thrown.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case accepts only its expected tag strings; any other tag throws an
            // IllegalArgumentException naming the layout and the tag received. For example,
            // R.layout.new_library_settings maps to code 11, where "layout/new_library_settings_0"
            // yields LibrarySettingsBindingImpl and "layout-sw600dp/new_library_settings_0" yields
            // ItemLibraryBinding.
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYLISTITEM: {
                    if ("layout/activity_list_item_0".equals(tag)) {
                        return new AlertListItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_list_item is invalid. Received: " + tag);
                }
                case LAYOUT_COLLECTIONSLINEARLAYOUT: {
                    if ("layout/collections_linear_layout_0".equals(tag)) {
                        return new ContentSectionBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for collections_linear_layout is invalid. Received: " + tag);
                }
                case LAYOUT_DOWNLOADSETTINGSVIEW: {
                    if ("layout/download_settings_view_0".equals(tag)) {
                        return new LibraryOptionsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for download_settings_view is invalid. Received: " + tag);
                }
                case LAYOUT_FILTEREDBOOKSFOOTER: {
                    if ("layout/filtered_books_footer_0".equals(tag)) {
                        return new ItemStatusBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for filtered_books_footer is invalid. Received: " + tag);
                }
                case LAYOUT_INKDOCSUGGESTION: {
                    if ("layout/inkdoc_suggestion_0".equals(tag)) {
                        return new InkdocSuggestionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for inkdoc_suggestion is invalid. Received: " + tag);
                }
                case LAYOUT_LIBRARYCONFIGURATIONOPTIONS: {
                    if ("layout/library_configuration_options_0".equals(tag)) {
                        return new ActionButtonsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_configuration_options is invalid. Received: " + tag);
                }
                case LAYOUT_LIBRARYSETTINGS: {
                    if ("layout/library_settings_0".equals(tag)) {
                        return new LibrarySettingsBindingImpl2(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_settings is invalid. Received: " + tag);
                }
                case LAYOUT_LIBRARYSORTVIEW: {
                    if ("layout/library_sort_view_0".equals(tag)) {
                        return new LibrarySortMenuBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_sort_view is invalid. Received: " + tag);
                }
                case LAYOUT_LIBRARYSWITCH: {
                    if ("layout/library_switch_0".equals(tag)) {
                        return new LibraryItemBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for library_switch is invalid. Received: " + tag);
                }
                // Two tags are accepted because this layout has a default and an sw600dp version,
                // each with its own binding class. The tag strings differ, so the order of the
                // checks does not change the result.
                case LAYOUT_NEWLIBRARYCONFIGURATIONOPTIONS: {
                    if ("layout-sw600dp/new_library_configuration_options_0".equals(tag)) {
                        return new DownloadOptionRowSwappedBinding(bindingComponent, view);
                    }
                    if ("layout/new_library_configuration_options_0".equals(tag)) {
                        return new DownloadOptionRowBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for new_library_configuration_options is invalid. Received: " + tag);
                }
                // Here the default tag is checked before the sw600dp tag, and each leads to a
                // different binding class.
                case LAYOUT_NEWLIBRARYSETTINGS: {
                    if ("layout/new_library_settings_0".equals(tag)) {
                        return new LibrarySettingsBindingImpl(bindingComponent, view);
                    }
                    if ("layout-sw600dp/new_library_settings_0".equals(tag)) {
                        return new ItemLibraryBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for new_library_settings is invalid. Received: " + tag);
                }
                case LAYOUT_TABLETSETTINGSVIEW: {
                    if ("layout/tablet_settings_view_0".equals(tag)) {
                        return new DownloadSettingsBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for tablet_settings_view is invalid. Received: " + tag);
                }
                case LAYOUT_UPDATELISTITEM: {
                    if ("layout/update_list_item_0".equals(tag)) {
                        return new UpdateListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for update_list_item is invalid. Received: " + tag);
                }
                case LAYOUT_UPDATENOTICELISTITEM: {
                    if ("layout/update_notice_list_item_0".equals(tag)) {
                        return new UrgentNoticeItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for update_notice_list_item is invalid. Received: " + tag);
                }
                case LAYOUT_URGENTNOTICELISTITEM: {
                    if ("layout/urgent_notice_list_item_0".equals(tag)) {
                        return new UrgentNoticeListItemBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for urgent_notice_list_item is invalid. Received: " + tag);
                }
            }
        }
        // Returning null tells the caller that this mapper has no binding for the resource id.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array gives null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // For a known layout, only the presence of a tag on the first view is checked. Every path
        // through this overload that does not throw returns null.
        if (localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // A missing key gives a null Integer, so it is checked before unboxing; both a null tag
        // and an unknown tag give 0. The default and sw600dp tags of one layout return the same
        // id, so either new_library_settings tag gives R.layout.new_library_settings.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Unknown ids give null, as SparseArray.get does for a missing key.
        return InnerBrLookup.sKeys.get(localId);
    }

    /**
     * As a nested class, it is initialized only on first use. It holds the 13 binding variable
     * names keyed by their BR ids, with capacity 13 to match.
     */
    private static class InnerBrLookup {
        static final SparseArray<String> sKeys = new SparseArray<String>(13);

        static {
            sKeys.put(BR._all, "_all");
            sKeys.put(BR.clickListener, "clickListener");
            sKeys.put(BR.item, "item");
            sKeys.put(BR.footerItem, "footerItem");
            sKeys.put(BR.collectionMode, "collectionMode");
            sKeys.put(BR.libraryOptions, "libraryOptions");
            sKeys.put(BR.languageListener, "languageListener");
            sKeys.put(BR.viewModel, "viewModel");
            sKeys.put(BR.sort, "sort");
            sKeys.put(BR.library, "library");
            sKeys.put(BR.showProgress, "showProgress");
            sKeys.put(BR.model, "model");
            sKeys.put(BR.noticeItem, "noticeItem");
        }
    }

    /**
     * Holds 17 tag keys for the 15 layouts, because the two sw600dp tags are extra keys for
     * layouts that also have a default tag; the capacity of 17 matches that count.
     */
    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

        static {
            sKeys.put("layout/activity_list_item_0", R.layout.activity_list_item);
            sKeys.put("layout/collections_linear_layout_0", R.layout.collections_linear_layout);
            sKeys.put("layout/download_settings_view_0", R.layout.download_settings_view);
            sKeys.put("layout/filtered_books_footer_0", R.layout.filtered_books_footer);
            sKeys.put("layout/inkdoc_suggestion_0", R.layout.inkdoc_suggestion);
            sKeys.put("layout/library_configuration_options_0", R.layout.library_configuration_options);
            sKeys.put("layout/library_settings_0", R.layout.library_settings);
            sKeys.put("layout/library_sort_view_0", R.layout.library_sort_view);
            sKeys.put("layout/library_switch_0", R.layout.library_switch);
            // The layout-sw600dp prefix marks the version from the smallest-width-600dp resource
            // folder, and it maps to the same resource id as the default tag on the next line.
            sKeys.put("layout-sw600dp/new_library_configuration_options_0", R.layout.new_library_configuration_options);
            sKeys.put("layout/new_library_configuration_options_0", R.layout.new_library_configuration_options);
            sKeys.put("layout/new_library_settings_0", R.layout.new_library_settings);
            sKeys.put("layout-sw600dp/new_library_settings_0", R.layout.new_library_settings);
            sKeys.put("layout/tablet_settings_view_0", R.layout.tablet_settings_view);
            sKeys.put("layout/update_list_item_0", R.layout.update_list_item);
            sKeys.put("layout/update_notice_list_item_0", R.layout.update_notice_list_item);
            sKeys.put("layout/urgent_notice_list_item_0", R.layout.urgent_notice_list_item);
        }
    }
}
