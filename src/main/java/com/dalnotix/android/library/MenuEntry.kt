package com.dalnotix.android.library



/**
 * A simple state for a library menu.
 *
 * @param menuType the type of menu
 */
sealed class MenuEntry(val menuType: LibrarySelectionMenuType, val flagged: Boolean) {
    /**
     * The download entry is always flagged. Language and sort each have an unflagged and a flagged
     * variant that share one LibrarySelectionMenuType.
     */
    object DownloadMenu : MenuEntry(LibrarySelectionMenuType.DOWNLOAD, true)
    object LanguageMenu : MenuEntry(LibrarySelectionMenuType.LANGUAGE, false)
    object CheckedLanguageMenu : MenuEntry(LibrarySelectionMenuType.LANGUAGE, true)
    object SortMenu : MenuEntry(LibrarySelectionMenuType.SORT, false)
    object CheckedSortMenu : MenuEntry(LibrarySelectionMenuType.SORT, true)
}
