package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/** A featured-content notice (v1/notices), optionally linking an inkdoc page. */
@Parcelize
data class FeaturedContent(
    @SerializedName("teamIds") val teamIds: List<String>?,
    @SerializedName("state") val state: String,
    @SerializedName("noticeId") val noticeId: String,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("updatedAt") val updatedAt: Long,
    @SerializedName("organizationId") val organizationId: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("bundleHistoryId") val bundleHistoryId: String?,
    @SerializedName("siteId") val siteId: String?,
    @SerializedName("createdBy") val createdBy: String?,
    @SerializedName("startAt") val startAt: Long?,
    @SerializedName("priority") val priority: String?,
    @SerializedName("draft") val draft: Boolean?,
    @SerializedName("exhibitId") val exhibitId: String?,
    @SerializedName("endAt") val endAt: Long?,
    @SerializedName("lastReadAt") val lastReadAt: Long?,
    @SerializedName("bundleTitle") val bundleTitle: String?,
    @SerializedName("bundleVersion") val bundleVersion: Long?,
    @SerializedName("projectRevision") val projectRevision: String?,
    @SerializedName("url") val url: String?,
    @SerializedName("urlExpiryTimestamp") val urlExpiryTimestamp: Long?,
    @SerializedName("imageUrl") val imageUrl: ImageUrl?,
    @SerializedName("type") val type: String?,
    @SerializedName("lastSeenAt") val lastSeenAt: Long? = null,
) : Parcelable
