/*
 * Holds one assigned course's progress, sign-off and due-date data, read from JSON by Gson under
 * the keys in the SerializedName annotations. It can also be flattened into an Android Parcel to
 * pass between components. writeToParcel writes the fields in a fixed order, and Creator reads
 * them back in that same order, so both sequences must change together. Each nullable number is
 * preceded by an int flag, 0 for null and 1 for present.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CourseCompletionDetails(
    @field:SerializedName("assignedCourseId") val assignedCourseId: String,
    @field:SerializedName("courseName") val courseName: String,
    @field:SerializedName("completionPercentage") val completionPercentage: Float,
    @field:SerializedName("totalSteps") val totalSteps: Int,
    @field:SerializedName("totalStepsCompleted") val totalStepsCompleted: Int,
    @field:SerializedName("assigneeCompletionTimestamp") val assigneeCompletionTimestamp: Long?,
    @field:SerializedName("courseLevelSignOffRequired") val courseLevelSignOffRequired: Boolean,
    @field:SerializedName("signOffTrainerName") val signOffTrainerName: String?,
    @field:SerializedName("signOffTrainerUsername") val signOffTrainerUsername: String?,
    @field:SerializedName("trainerSignOffTimestamp") val trainerSignOffTimestamp: Long?,

    @field:SerializedName("signedOffBy") val signedOffBy: String?,
    @field:SerializedName("signedOffAt") val signedOffAt: Double?,
    @field:SerializedName("signOff") val signOff: Int?,

    @field:SerializedName("coverColor") val coverColor: String? = null,
    @field:SerializedName("courseVersion") val courseVersion: Int?,

    @field:SerializedName("dueDate") val dueDate: String?
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assignedCourseId)
        parcel.writeString(courseName)
        parcel.writeFloat(completionPercentage)
        parcel.writeInt(totalSteps)
        parcel.writeInt(totalStepsCompleted)
        // A nullable primitive cannot be written directly, so a flag comes first. A null timestamp
        // takes one int slot (0), while a value takes the flag 1 followed by the long, and the
        // reader checks the flag before reading the long.
        if (assigneeCompletionTimestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(assigneeCompletionTimestamp)
        }
        // The Boolean is stored as an int, and the reader treats any nonzero value as true.
        parcel.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        // writeString accepts null and restores it, so nullable strings need no flag.
        parcel.writeString(signOffTrainerName)
        parcel.writeString(signOffTrainerUsername)
        if (trainerSignOffTimestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(trainerSignOffTimestamp)
        }

        parcel.writeString(signedOffBy)
        if (signedOffAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(signedOffAt)
        }
        if (signOff == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(signOff)
        }
        parcel.writeString(coverColor)
        if (courseVersion == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(courseVersion)
        }
        parcel.writeString(dueDate)
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CourseCompletionDetails> {
        override fun createFromParcel(parcel: Parcel): CourseCompletionDetails {
            // Arguments are read positionally in the constructor's order. The first two strings
            // are asserted non-null to match the non-nullable properties, so a parcel holding null
            // there throws.
            return CourseCompletionDetails(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readFloat(),
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        /**
         * Used by the Parcel framework to allocate typed arrays of this class.
         */
        override fun newArray(size: Int): Array<CourseCompletionDetails?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseCompletionDetails> = Creator()
    }
}
