package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

/**
 * An parcelable object for storing the LearnerCourseReport object and other related data.
 *
 * @param learnerName Full name of the user whose course report is to be viewed.
 * @param userName Username of the user whose course report is to be viewed.
 * @param currentUserIsAssignee Whether the learner is assigned to this course.
 * @param learnerData The learner's comprehensive overview of their status for the couse in
 * question.
 */
data class LearnerCourseReportData(
    val learnerName: String,
    val userName: String,
    val currentUserIsAssignee: Boolean,
    val learnerData: LearnerCourseReport,
) : Parcelable {

    /**
     * Fields are written in a fixed order with no names, so createFromParcel must read them back
     * in exactly this order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(learnerName)
        writeString(userName)
        // Parcel has no boolean write here, so true is stored as 1 and false as 0; any nonzero
        // value reads back as true.
        writeInt(if (currentUserIsAssignee) 1 else 0)
        // Written inline with no class name, so it must be read with LearnerCourseReport.CREATOR
        // rather than readParcelable.
        learnerData.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<LearnerCourseReportData> = object : Parcelable.Creator<LearnerCourseReportData> {
            override fun createFromParcel(source: Parcel) = LearnerCourseReportData(
                source.readString()!!,
                source.readString()!!,
                source.readInt() != 0,
                LearnerCourseReport.CREATOR.createFromParcel(source),
            )

            override fun newArray(size: Int) = arrayOfNulls<LearnerCourseReportData?>(size)
        }
    }
}
