package com.dalnotix.android.axis.learning.viewmodel

/**
 * Live view options, each with the [parameterName] it is passed under.
 */
enum class LiveViewParameter(val parameterName: String) {
    /**
     * Each parameterName is passed exactly as written, so renaming one changes what is sent.
     */
    SEARCH_ENABLED("isSearchEnabled"),
    LIBRARY_SEARCH_HIGHLIGHT("librarySearchHighlight"),
    GLOSSARY_ENABLED("isGlossaryEnabled"),
    NAVIGATION_ENABLED("isNavigationEnabled"),
    PAGE_PEEK_ENABLED("isPagePeekEnabled"),
    FULL_HEIGHT_FRAME("isRenderedInFullHeightIframe"),
    BACK_TO_LIBRARY_DISABLED("isBackToLibraryButtonDisabled"),
    ;
}
