/*
 * Bundles one coaching step with a user id and learner name so they can travel through a Parcel.
 * Reading and writing follow one order: the two strings first, then the step's own fields.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.os.Parcel
import android.os.Parcelable

data class CoachingApprovalsSingleStepData(val userId:String,
                                           val learnerName:String,
                                           val stepData:CoachingStep) : Parcelable{
    constructor(parcel: Parcel) : this(
        parcel.readString() as String,
        parcel.readString() as String,
        CoachingStep.CREATOR.createFromParcel(parcel)
        )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(learnerName)
        // The step is flattened inline rather than through writeParcelable, so no class name is
        // stored and the reader must call CoachingStep.CREATOR directly.
        stepData.writeToParcel(parcel,flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoachingApprovalsSingleStepData> {
        override fun createFromParcel(parcel: Parcel): CoachingApprovalsSingleStepData {
            return CoachingApprovalsSingleStepData(parcel)
        }

        override fun newArray(size: Int): Array<CoachingApprovalsSingleStepData?> {
            return arrayOfNulls(size)
        }
    }

}
