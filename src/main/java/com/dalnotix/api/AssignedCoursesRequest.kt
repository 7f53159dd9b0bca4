/*
 * Holds a learner's progress and sign-off fields for one assigned course. The SerializedName
 * annotations set the JSON keys, and Parcelable lets the object travel inside an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and CREATOR's createFromParcel reads them back
 * in that same order, so the two must always change together. A nullable long is written after an
 * int presence flag, while nullable strings rely on Parcel's own null handling.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Progress and sign-off data of a learner's assigned course.
 */
data class AssignedCoursesRequest(
        @SerializedName("assignedCourseId") val assignedCourseId: String,
        @SerializedName("learnerId") val learnerId: String,
        @SerializedName("stepsCompleted") val stepsCompleted: Int,
        @SerializedName("totalSteps") val totalSteps: Int,
        @SerializedName("startTime") val startTime: Long?,
        @SerializedName("courseVersion") val courseVersion: Int,
        @SerializedName("signedOffAt") val signedOffAt: Long?,
        @SerializedName("signedOffBy") val signedOffBy: String?,
        @SerializedName("signOffTrainerName") val signOffTrainerName: String?,
        @SerializedName("signOffTrainerUsername") val signOffTrainerUsername: String?,
        @SerializedName("courseLevelSignOffRequired") val courseLevelSignOffRequired: Boolean,
        @SerializedName("assigneeCompletionTimestamp") val assigneeCompletionTimestamp: Long?,
        @SerializedName("trainerSignOffTimestamp") val trainerSignOffTimestamp: Long?,
        @SerializedName("completionPercentage") val completionPercentage: Float,
        @SerializedName("signOff") val signOff: Int,
        @SerializedName("dueDate") val dueDate: String?
) : Parcelable {

    /**
     * The order of these writes is the parcel format. Reordering or inserting a field without the
     * same change in createFromParcel shifts every later read onto the wrong bytes.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(assignedCourseId)
        dest.writeString(learnerId)
        dest.writeInt(stepsCompleted)
        dest.writeInt(totalSteps)
        // The presence flag 0 means null, and no long follows. For example, startTime = null
        // writes only 0, while startTime = 1500 writes 1 and then 1500.
        if (startTime == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(startTime)
        }
        dest.writeInt(courseVersion)
        if (signedOffAt == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(signedOffAt)
        }
        dest.writeString(signedOffBy)
        dest.writeString(signOffTrainerName)
        dest.writeString(signOffTrainerUsername)
        // The Boolean is stored as 1 or 0, and the reader treats any nonzero value as true.
        dest.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        if (assigneeCompletionTimestamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(assigneeCompletionTimestamp)
        }
        if (trainerSignOffTimestamp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(trainerSignOffTimestamp)
        }
        dest.writeFloat(completionPercentage)
        dest.writeInt(signOff)
        dest.writeString(dueDate)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AssignedCoursesRequest> {
            override fun createFromParcel(parcel: Parcel): AssignedCoursesRequest {
                // The non-null assertions on assignedCourseId and learnerId make reading throw a
                // NullPointerException if the parcel holds null for either of them.
                return AssignedCoursesRequest(
                        assignedCourseId = parcel.readString()!!,
                        learnerId = parcel.readString()!!,
                        stepsCompleted = parcel.readInt(),
                        totalSteps = parcel.readInt(),
                        startTime = if (parcel.readInt() == 0) null else parcel.readLong(),
                        courseVersion = parcel.readInt(),
                        signedOffAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                        signedOffBy = parcel.readString(),
                        signOffTrainerName = parcel.readString(),
                        signOffTrainerUsername = parcel.readString(),
                        courseLevelSignOffRequired = (parcel.readInt() == 0) != true,
                        assigneeCompletionTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                        trainerSignOffTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                        completionPercentage = parcel.readFloat(),
                        signOff = parcel.readInt(),
                        dueDate = parcel.readString()
                )
            }

            // Returns an array of nulls of the requested size, which the framework fills when it
            // unparcels arrays of this type.
            override fun newArray(newSize: Int): Array<AssignedCoursesRequest?> {
                return arrayOfNulls(newSize)
            }
        }
    }
}
