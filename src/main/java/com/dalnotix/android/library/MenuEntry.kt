package com.dalnotix.android.library

import app.library.MenuType

/**
 * A simple state for a library menu.
 *
 * @param menuType the type of menu
 */
internal sealed class MenuEntry(val menuType: MenuType, val flagged: Boolean) {
    /**
     * The download entry is always flagged. Language and sort each have an unflagged and a flagged
     * variant that share one MenuType.
     */
    object DownloadMenu : MenuEntry(MenuType.DOWNLOAD, true)
    object LanguageMenu : MenuEntry(MenuType.LANGUAGE, false)
    object CheckedLanguageMenu : MenuEntry(MenuType.LANGUAGE, true)
    object SortMenu : MenuEntry(MenuType.SORT, false)
    object CheckedSortMenu : MenuEntry(MenuType.SORT, true)
}
