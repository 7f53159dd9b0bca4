/*
 * Parcelable pair of course id and title, so it can pass between Android components.
 */
package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.google.gson.annotations.SerializedName

@Parcelize
data class Scorm(@SerializedName("rusticiCourseId")val rusticiCourseId: String, @SerializedName("rusticiTitle")val rusticiTitle: String): Parcelable
