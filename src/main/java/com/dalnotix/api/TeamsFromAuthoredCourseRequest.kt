package com.dalnotix.api

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.google.gson.annotations.SerializedName

/**
 * Parcelize builds the Parcelable code from every constructor property, so any property added here
 * must itself be parcelable. Each SerializedName key equals its property name.
 */
@Parcelize
data class TeamsFromAuthoredCourseRequest(@field:SerializedName("teamId") val teamId: String,
                                          @field:SerializedName("teamName") val teamName: String,
                                          @field:SerializedName("memberCount") val memberCount: Int,
                                          @field:SerializedName("completionPercentage") val completionPercentage: Float,
                                          @field:SerializedName("totalAssigned") val totalAssigned: Int,
                                          @field:SerializedName("totalCompleted") val totalCompleted: Int,
                                          @field:SerializedName("pastDueCount") val pastDueCount: Int,
                                          @field:SerializedName("dueSoonCount") val dueSoonCount: Int) :
        Parcelable
