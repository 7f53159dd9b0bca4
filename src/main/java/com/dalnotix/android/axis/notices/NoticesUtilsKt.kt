/*
 * Sends notice analytics events through the application's logEvent. The events cover viewing a
 * notice, clicking through it, viewing the notice list, and the status and behaviour of a linked
 * mobile download. Every event is sent with an Event.Context built by getNoticeEventContext, which
 * carries the site id of the app's API context when that context exists. The notice-based loggers
 * copy the notice's ids straight into the event fields.
 */
package com.dalnotix.android.axis.notices

import com.dalnotix.android.DalnotixApplication
import com.dalnotix.api.Notice
import com.dalnotix.s9object.Event
import com.dalnotix.s9object.EventInfo

/**
 * When apiContext is null, the context is sent with siteId left at whatever Event.Context starts
 * with.
 */
private fun getNoticeEventContext(applicationContext: DalnotixApplication): Event.Context {
    val context = Event.Context()
    if (applicationContext.apiContext != null) {
        context.siteId = applicationContext.apiContext?.siteId
    }

    return context
}

fun logNoticeViewEvent(notice: Notice, applicationContext: DalnotixApplication) {

    applicationContext.logEvent(
        EventInfo.NoticeView(
            notice.noticeId,
            notice.exhibitId,
            notice.bundleHistoryId,
            notice.bundleVersion?.toInt(),
            notice.projectRevision,
            notice.organizationId
        ),
        getNoticeEventContext(applicationContext)
    )
}
fun logNoticeClickThroughEvent(applicationContext: DalnotixApplication, notice: Notice) {
    applicationContext.logEvent(
        EventInfo.NoticeClickThrough(
            notice.noticeId,
            notice.exhibitId,
            notice.bundleHistoryId,
            notice.bundleVersion?.toInt(),
            notice.projectRevision,
            notice.organizationId
        ),
        getNoticeEventContext(applicationContext)
    )
}

/**
 * Only hasBadge is recorded here; no notice fields are sent.
 */
fun logNoticeListViewEvent(hasBadge: Boolean, applicationContext: DalnotixApplication) {
    applicationContext.logEvent(
        EventInfo.NoticeListView(
            hasBadge
        ),
        getNoticeEventContext(applicationContext)
    )
}

/**
 * Unlike the view and click-through events, this one sends the caller's download-state string and
 * whether a download began, and leaves out organizationId.
 */
fun logNoticeLinkMobileDownloadStatusEvent(
    applicationContext: DalnotixApplication,
    notice: Notice,
    linkedContentDownloadState: String?,
    didStartDownload: Boolean
) {

    applicationContext.logEvent(
        EventInfo.NoticeLinkMobileDownloadStatus(
            notice.noticeId,
            notice.exhibitId,
            notice.bundleHistoryId,
            notice.bundleVersion?.toInt(),
            notice.projectRevision,
            linkedContentDownloadState,
            didStartDownload
        ),
        getNoticeEventContext(applicationContext)
    )
}

/**
 * Takes the ids directly rather than a Notice, and any of them may be null.
 */
fun logNoticeLinkMobileDownloadBehaviorEvent(
    applicationContext: DalnotixApplication,
    noticeId: String?,
    exhibitId: String?,
    bundleHistoryId: String?,
    didWaitForCompletion: Boolean
) {

    applicationContext.logEvent(
        EventInfo.NoticeLinkMobileDownloadBehavior(
            noticeId,
            exhibitId,
            bundleHistoryId,
            didWaitForCompletion
        ),
        getNoticeEventContext(applicationContext)
    )
}
