package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName as c_2

data class LearnerCourseReport(
    @c_2("learnerId") val learnerId: String,
    @c_2("completionPercentage") val completionPercentage: Float,
    @c_2("totalAssigned") val totalAssigned: Int,
    @c_2("totalCompleted") val totalCompleted: Int,
    @c_2("pastDueCount") val pastDueCount: Int,
    @c_2("dueSoonCount") val dueSoonCount: Int
) : Parcelable {
      override fun describeContents(): Int = 0
      /**
       * The layout is one string, one float and four ints. createFromParcel must read the same
       * types in the same order, or every later field shifts.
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
          // learnerId is read with !!, so a null in that slot throws instead of yielding a report.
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
