/*
 * Holds one notice as Gson reads it from JSON, with each property bound to the key named in its
 * annotation, and makes it Parcelable so it can travel in an Intent or Bundle. Only the id,
 * creation and update times and state are declared non-null; every other field may be absent.
 */
package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * The Parcelize plugin generates parcel writing and reading from the constructor properties, so
 * adding or reordering a property also changes the parcel layout.
 */
@Parcelize
data class Notice (
    @SerializedName("title") val title: String?,
    @SerializedName("message") val message: String?,
    @SerializedName("startAt") val startAt: Long?,
    @SerializedName("endAt") val endAt: Long?,
    @SerializedName("priority") val priority: String?,
    @SerializedName("draft") val draft: Boolean?,
    @SerializedName("organizationId") val organizationId: String?,
    @SerializedName("bundleHistoryId") val bundleHistoryId: String?,
    @SerializedName("bundleTitle") val bundleTitle: String?,
    @SerializedName("bundleVersion") val bundleVersion: Long?,
    @SerializedName("projectRevision") val projectRevision: String?,
    @SerializedName("exhibitId") val exhibitId: String?,
    @SerializedName("exhibitTitle") val exhibitTitle: String?,
    @SerializedName("noticeId") val noticeId: String,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("updatedAt") val updatedAt: Long,
    @SerializedName("state") val state: String,
    @SerializedName("lastReadAt") val lastReadAt: Long?
) : Parcelable
