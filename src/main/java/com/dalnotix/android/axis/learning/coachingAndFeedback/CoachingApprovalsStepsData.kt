/*
 * Carries a user id, a learner name and a list of coaching steps through a Parcel. The list is
 * stored as a count followed by each step's fields, and the reading constructor rebuilds it as an
 * ArrayList in the same order.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.os.Parcel
import android.os.Parcelable

data class CoachingApprovalsStepsData(val userId:String,
                                      val learnerName:String,
                                      val stepsData:List<CoachingStep>) : Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString() as String,
        arrayListOf<CoachingStep>().apply {
            // This count, written by writeToParcel, says how many inline step records follow. With
            // two steps the parcel holds two strings, the int 2, then two step records.
            val size = parcel.readInt()
            for (i in 0 until size) {
                add(CoachingStep.CREATOR.createFromParcel(parcel))
            }
        })

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(learnerName)
        parcel.writeInt(stepsData.size)
        stepsData.forEach { courseStepData ->
            courseStepData.writeToParcel(parcel,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoachingApprovalsStepsData> {
        override fun createFromParcel(parcel: Parcel): CoachingApprovalsStepsData {
            return CoachingApprovalsStepsData(parcel)
        }

        override fun newArray(size: Int): Array<CoachingApprovalsStepsData?> {
            return arrayOfNulls(size)
        }
    }

}
