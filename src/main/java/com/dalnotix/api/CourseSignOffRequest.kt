/*
 * Carries one course sign-off record for a learner, with Gson key names on each field for JSON and
 * a Parcelable form for passing it between Android components. The private constructor and
 * writeToParcel must go through the fields in the same order, because a Parcel holds no field
 * names and each value is read back by its position alone. The Creator, exposed as CREATOR, is
 * what rebuilds instances and arrays from a Parcel.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseSignOffRequest(
    @field:SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @field:SerializedName("learnerId")
    val learnerId: String,
    @field:SerializedName("stepsCompleted")
    val stepsCompleted: Int,
    @field:SerializedName("totalSteps")
    val totalSteps: Int,
    @field:SerializedName("startTime")
    val startTime: Long?,
    @field:SerializedName("courseVersion")
    val courseVersion: Int,
    @field:SerializedName("signedOffAt")
    val signedOffAt: Long?,
    @field:SerializedName("signedOffBy")
    val signedOffBy: String?,
    @field:SerializedName("signOffTrainerName")
    val signOffTrainerName: String?,
    @field:SerializedName("signOffTrainerUsername")
    val signOffTrainerUsername: String?,
    @field:SerializedName("courseLevelSignOffRequired")
    val courseLevelSignOffRequired: Boolean,
    @field:SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long?,
    @field:SerializedName("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long?,
    @field:SerializedName("completionPercentage")
    val completionPercentage: Int,
    @field:SerializedName("signOff")
    val signOff: Int
) : Parcelable {
    // Nullable longs are preceded by a presence flag (0 = null, 1 = value follows).
    private constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt(),
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt().takeIf { it != 0 }?.let { parcel.readLong() },
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * Writes fields in exactly the order the private constructor reads them, so adding, removing
     * or reordering a field means changing both places, or every later value is read into the
     * wrong field.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(assignedCourseId)
        out.writeString(learnerId)
        out.writeInt(stepsCompleted)
        out.writeInt(totalSteps)
        // For example, a null startTime writes only 0, while 1700000000000 writes 1 and then the
        // long; the constructor reads the flag and reads the long only when the flag is nonzero.
        startTime?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run { out.writeInt(0) }
        out.writeInt(courseVersion)
        signedOffAt?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run { out.writeInt(0) }
        // These three strings may be null and are read back without a null assertion, unlike the
        // two ids, whose reads throw if they were written as null.
        out.writeString(signedOffBy)
        out.writeString(signOffTrainerName)
        out.writeString(signOffTrainerUsername)
        // Stored as 1 or 0, and read back as true for any nonzero value.
        out.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        assigneeCompletionTimestamp?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run { out.writeInt(0) }
        trainerSignOffTimestamp?.let {
            out.writeInt(1)
            out.writeLong(it)
        } ?: run { out.writeInt(0) }
        out.writeInt(completionPercentage)
        out.writeInt(signOff)
    }

    /**
     * Zero states that the parcel content holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    /**
     * Reached by the framework through CREATOR to rebuild single instances and typed arrays.
     */
    class Creator : Parcelable.Creator<CourseSignOffRequest> {
        override fun createFromParcel(parcel: Parcel): CourseSignOffRequest =
            CourseSignOffRequest(parcel)

        override fun newArray(size: Int) = arrayOfNulls<CourseSignOffRequest>(size)
    }

    companion object {
        /**
         * JvmField makes CREATOR a real static field, which Parcelable unmarshalling looks up by
         * that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CourseSignOffRequest> = Creator()
    }
}
