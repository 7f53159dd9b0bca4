package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import com.google.gson.annotations.SerializedName as c_2

@Parcelize
data class Scorm(@c_2("rusticiCourseId")val rusticiCourseId: String, @c_2("rusticiTitle")val rusticiTitle: String): Parcelable
