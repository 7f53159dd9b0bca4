package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

/**
 * Not Parcelable, unlike the assignee and request types. All three fields are non-null.
 */
data class AuthoredAssignedCourse(
    @c_2("authoredCourseId")
    val authoredCourseId: String,
    @c_2("title")
    val title: String,
    @c_2("coverImageId")
    val coverImageId: String,
)
