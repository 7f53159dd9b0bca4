/*
 * Lists library screen actions, such as scrolling, sorting, filtering, searching and selecting
 * collections or documents, each with its lookup key string.
 */
package com.dalnotix.android.axis.analytics

enum class LibraryEvents(override val lookupKey: String) : LookUpKeyInterface {
    SCREEN_NAME ("ScreenName"),
    SCROLL_COLLECTIONS("ScrollCollections"),
    SCROLL_INKDOCS("ScrollInkdocs"),
    INKDOC_SEGMENT_CHANGED("InkdocSegmentChanged"),
    FAV_UNFAV_ITEM("FavUnfavItem"),
    SETTINGS_BUTTON("SettingsButton"),
    LAYOUT_CHANGED("LayoutChanged"),
    SORT_BY ("SortBy"),
    LANGUAGE_FILTER("LanguageFilter"),
    DOWNLOAD_MODE("DownloadMode"),
    SELECT_COLLECTION("SelectCollection"),
    EXIT_COLLECTION("ExitCollection"),
    SELECT_INKDOC("SelectInkdoc"),
    SEARCH_BAR("SearchBar"),
    VOICE_ENABLED_SEARCH_RESPONSE("VoiceEnabledSearchResponse"),
    SEARCH_QUERY("SearchQuery"),
    SELECT_ITEM_FROM_SEARCH_RESULT_LIST("SelectItemFromSearchResultList"),
    /**
     * This key equals InkDocEvents.DOWNLOAD_REQUIRED_RESPONSE, so the key alone cannot tell the
     * two screens apart; the enum class mapped in EventTypes does.
     */
    DOWNLOAD_REQUIRED_RESPONSE("DownloadRequiredResponse"),
    NEW_SEARCH_BUTTON("NewSearchButton"),
    CLEAR_RECENT_SEARCHES("ClearRecentSearches");
}
