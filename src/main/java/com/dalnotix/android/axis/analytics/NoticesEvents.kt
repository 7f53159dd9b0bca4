/*
 * Lists notice screen actions; two keys end in "Button" though their constant names do not.
 */
package com.dalnotix.android.axis.analytics

enum class NoticesEvents(override val lookupKey: String) : LookUpKeyInterface{
    SCREEN_NAME("ScreenName"),
    SELECT_NOTICE("SelectNotice"),
    DOWNLOAD_NOTICE("DownloadNoticeButton"),
    OPEN_NOTICE("OpenNoticeButton")
}
