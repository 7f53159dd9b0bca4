/*
 * Names the chapter reading events, such as highlighting and note actions; each exposes its
 * lookupKey through LookUpKeyInterface.
 */
package com.dalnotix.android.axis.analytics

enum class ChapterEvents(override val lookupKey : String)  : LookUpKeyInterface {
    SCREEN_NAME("ScreenName"),
    SEARCH_BUTTON("SearchButton"),
    SHARE_BUTTON("ShareButton"),
    NOTEBOOK_BUTTON("NotebookButton"),
    HIGHLIGHT("Highlight"),
    REMOVE_HIGHLIGHT("RemoveHighlight"),
    ADD_NOTE("AddNote"),
    EDIT_NOTE("EditNote"),
    DELETE_NOTE("DeleteNote"),
    CANCEL_EDIT_ACTION("CancelEditAction"),
    SAVE_EDIT_ACTION("SaveEditAction"),
    EXTEND_HIGHLIGHT("ExtendHighlight"),
    COMBINE_HIGHLIGHT("CombineHighlight")
}
