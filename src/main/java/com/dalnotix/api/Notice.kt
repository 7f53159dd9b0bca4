package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

/**
 * Only noticeId, createdAt, updatedAt and state are non-null; every other field may be absent, so
 * readers must handle null before use.
 */
@Parcelize
data class Notice (
    @c_2("title") val title: String?,
    @c_2("message") val message: String?,
    @c_2("startAt") val startAt: Long?,
    @c_2("endAt") val endAt: Long?,
    @c_2("priority") val priority: String?,
    @c_2("draft") val draft: Boolean?,
    @c_2("organizationId") val organizationId: String?,
    @c_2("bundleHistoryId") val bundleHistoryId: String?,
    @c_2("bundleTitle") val bundleTitle: String?,
    @c_2("bundleVersion") val bundleVersion: Long?,
    @c_2("projectRevision") val projectRevision: String?,
    @c_2("exhibitId") val exhibitId: String?,
    @c_2("exhibitTitle") val exhibitTitle: String?,
    @c_2("noticeId") val noticeId: String,
    @c_2("createdAt") val createdAt: Long,
    @c_2("updatedAt") val updatedAt: Long,
    @c_2("state") val state: String,
    @c_2("lastReadAt") val lastReadAt: Long?
) : Parcelable
