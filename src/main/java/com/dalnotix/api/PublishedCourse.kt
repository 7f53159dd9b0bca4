/*
 * Describes one published course in two forms: Gson maps each property from the JSON key named in
 * its @SerializedName, and @Parcelize generates the Parcelable code so the same object can be
 * written to and read back from a Parcel.
 */
package com.dalnotix.api

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson sets these properties by reflection rather than through this constructor, so the null
 * defaults apply only when Kotlin code builds the object; Parcelize writes every constructor
 * property, so each one, including the CourseAssignmentStep list, must be a type it can write.
 */
@Parcelize
data class PublishedCourse(
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("coverImageId")
    val coverImageId: String? = null,
    @SerializedName("coverColor")
    val coverColor: String? = null,
    @SerializedName("requiresOrderedCompletion")
    val requiresOrderedCompletion: Boolean,
    @SerializedName("audienceId")
    val audienceId: String,
    @SerializedName("courseLevelSignOffRequired")
    val courseLevelSignOffRequired: Boolean,
    @SerializedName("isDeleted")
    val isDeleted: Boolean,
    @SerializedName("isRevoked")
    val isRevoked: Boolean,
    @SerializedName("draft")
    val draft: Boolean,
    @SerializedName("steps")
    val steps: List<CourseAssignmentStep>,
    @SerializedName("publishedCourseId")
    val publishedCourseId: String,
    @SerializedName("authoredCourseId")
    val authoredCourseId: String,
    @SerializedName("version")
    val version: Int,
    @SerializedName("organizationId")
    val organizationId: String,
    @SerializedName("createdAt")
    val createdAt: Long,
    @SerializedName("updatedAt")
    val updatedAt: Long,
    @SerializedName("publishedBy")
    val publishedBy: String,
    @SerializedName("isRtl")
    val isRtl: Boolean?,
) : Parcelable
