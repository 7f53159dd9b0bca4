/*
 * Pairs each linked-content download state with the string form it carries.
 */
package com.dalnotix.android.axis.notices

enum class LinkedContentDownloadState(val state: String) {
    UP_TO_DATE("UpToDate"),
    OUTDATED("Outdated"),
    NOT_DOWNLOADED("NotDownloaded"),
    NEVER_BEFORE_SEEN("NeverBeforeSeen")
}
