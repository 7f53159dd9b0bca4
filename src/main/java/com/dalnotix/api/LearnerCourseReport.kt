/*
 * Holds one learner's course statistics parsed by Gson: a completion percentage as a Float plus
 * four counts. It writes them to a Parcel and reads them back in one fixed order.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LearnerCourseReport(
    @SerializedName("learnerId") val learnerId: String,
    @SerializedName("completionPercentage") val completionPercentage: Float,
    @SerializedName("totalAssigned") val totalAssigned: Int,
    @SerializedName("totalCompleted") val totalCompleted: Int,
    @SerializedName("pastDueCount") val pastDueCount: Int,
    @SerializedName("dueSoonCount") val dueSoonCount: Int
) : Parcelable {
      override fun describeContents(): Int = 0
      /**
       * The order is string, float, then the four ints totalAssigned, totalCompleted, pastDueCount
       * and dueSoonCount. createFromParcel reads by position, so swapping two int writes would
       * silently swap those counts.
       */
      override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(learnerId)
        parcel.writeFloat(completionPercentage)
        parcel.writeInt(totalAssigned)
        parcel.writeInt(totalCompleted)
        parcel.writeInt(pastDueCount)
        parcel.writeInt(dueSoonCount)
      }

      companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LearnerCourseReport> = object : Parcelable.Creator<LearnerCourseReport> {
          // The !! requires that learnerId was written non-null; otherwise reading throws
          // NullPointerException.
          override fun createFromParcel(parcel: Parcel) =
              LearnerCourseReport(
                  parcel.readString()!!,
                  parcel.readFloat(),
                  parcel.readInt(),
                  parcel.readInt(),
                  parcel.readInt(),
                  parcel.readInt()
              )

          override fun newArray(size: Int): Array<LearnerCourseReport?> = arrayOfNulls(size)
        }
      }
    }
