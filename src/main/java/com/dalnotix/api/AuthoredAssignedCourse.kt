/*
 * Maps a course's identifier, title and cover image identifier from JSON keys of the same names.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class AuthoredAssignedCourse(
    @SerializedName("authoredCourseId")
    val authoredCourseId: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("coverImageId")
    val coverImageId: String,
)
