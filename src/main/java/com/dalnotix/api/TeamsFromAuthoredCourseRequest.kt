package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName as c_2

/**
 * Parcelize builds the Parcelable code from every constructor property, so any property added here
 * must itself be parcelable. Each c_2 key equals its property name.
 */
@Parcelize
data class TeamsFromAuthoredCourseRequest(@field:c_2("teamId") val teamId: String,
                                          @field:c_2("teamName") val teamName: String,
                                          @field:c_2("memberCount") val memberCount: Int,
                                          @field:c_2("completionPercentage") val completionPercentage: Float,
                                          @field:c_2("totalAssigned") val totalAssigned: Int,
                                          @field:c_2("totalCompleted") val totalCompleted: Int,
                                          @field:c_2("pastDueCount") val pastDueCount: Int,
                                          @field:c_2("dueSoonCount") val dueSoonCount: Int) :
        Parcelable
