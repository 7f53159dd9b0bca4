/*
 * Extension functions that map library filter, sort mode, view mode and language selections onto
 * view properties: drawable icons, visibility, checked state and text. Each sets one property
 * purely from the value given, so calling it again with the same value gives the same result.
 */
package com.dalnotix.android.utils

import android.text.TextUtils
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import app.library.LibraryFilter
import com.dalnotix.android.axis.R
import com.dalnotix.android.library.Library

object ViewBindingUtils {

    @JvmStatic
    fun ImageView.setFilterIcon(value: LibraryFilter?) {
        // A null filter, or any filter not listed here, falls through to the default document
        // icon.
        val id = when (value) {
            LibraryFilter.FAVORITE -> R.drawable.ic_starline_large_softgray
            LibraryFilter.LANGUAGE_AND_DOWNLOADED_ONLY -> R.drawable.ic_funnel_large_softgray
            LibraryFilter.DOWNLOADED_ONLY -> R.drawable.ic_cloudslash_large_softgray
            LibraryFilter.LANGUAGE -> R.drawable.ic_scriptslash_large_softgray
            else -> R.drawable.ic_inkdoc_nav_softgray
        }
        setImageResource(id)
    }

    @JvmStatic
    fun View.setFavoriteVisibility(value: LibraryFilter?) {
        visibility = if (value == LibraryFilter.FAVORITE) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @JvmStatic
    fun View.setFooterVisibility(value: LibraryFilter?) {
        visibility = if (value == LibraryFilter.FOOTER_HIDDEN) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    @JvmStatic
    fun CheckedTextView.setSortOptionChecked(mode: Library.SortField2?) {
        // The view is checked only when its own id equals the id getSortOptionId picks, so each
        // sort option view works out its own state.
        isChecked = getSortOptionId(mode) == id
    }

    @JvmStatic
    fun ImageView.setViewModeIcon(isListView: Boolean) {
        setImageResource(
            if (isListView) R.drawable.ic_listview_med_softblack else R.drawable.ic_gridview_med_softblack
        )
    }

    @JvmStatic
    fun View.setVisibleIf(visible: Boolean) {
        visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @JvmStatic
    fun View.setVisibleIfMultiLanguage(languages: Set<String>?) {
        // The view is shown only for three or more languages; a set of two, or null, hides it.
        visibility = if (languages != null && languages.size >= 3) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    @JvmStatic
    fun Switch.setSwitchState(checked: Boolean) {
        isChecked = checked
    }

    @JvmStatic
    fun TextView.setLanguageSummary(languages: Set<String>?) {
        val summary = ArrayList<String>()
        // A null set, or one containing ALL_LANGUAGES, shows the all-languages string; otherwise
        // the formatted names are joined in set iteration order, so two languages give "A, B".
        if (languages != null && !languages.contains(Library.ALL_LANGUAGES)) {
            languages.forEach {
                summary.add(LanguageNames.formatLanguageName(it))
            }
            text = TextUtils.join(", ", summary)
        } else {
            setText(R.string.all_language_option)
        }
    }

    @JvmStatic
    fun getSortOptionId(mode: Library.SortField2?): Int {
        // Null and any unlisted mode map to the last-opened option.
        return when (mode) {
            Library.SortField2.TITLE -> R.id.sort_alphabet
            Library.SortField2.DATE_ADDED -> R.id.sort_date_added
            else -> R.id.sort_last_opened
        }
    }
}
