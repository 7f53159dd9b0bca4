/*
 * Holds one coaching step's status, ids, storage URL, type, both sides' feedback and a Firebase
 * Timestamp, and moves them through a Parcel. Every field is nullable with a null default, so
 * Kotlin also generates a no-argument constructor.
 */
package com.dalnotix.android.axis.learning.coachingAndFeedback

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.Timestamp

data class CoachingStep(val status:String? = null,
                        val courseStepId:String? = null,
                        val assignedCourseId: String? = null,
                        val storageUrl: String? = null,
                        val learnerId : String? = null,
                        val type : String? = null,
                        val learnerFeedBack : String? = null,
                        val managerFeedBack : String? = null,
                        val lastUpdatedTime: Timestamp? = null) : Parcelable{
    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. Swapping any two
     * would silently put values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable<Timestamp>(CoachingStep::class.java.classLoader)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(courseStepId)
        parcel.writeString(assignedCourseId)
        parcel.writeString(storageUrl)
        parcel.writeString(learnerId)
        parcel.writeString(type)
        parcel.writeString(learnerFeedBack)
        parcel.writeString(managerFeedBack)
        // writeParcelable stores the Timestamp's class name before its data, and a null timestamp
        // is written as null and read back as null. That is why readParcelable needs a class
        // loader.
        parcel.writeParcelable(lastUpdatedTime, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoachingStep> {
        override fun createFromParcel(parcel: Parcel): CoachingStep {
            return CoachingStep(parcel)
        }

        override fun newArray(size: Int): Array<CoachingStep?> {
            return arrayOfNulls(size)
        }
    }


}
