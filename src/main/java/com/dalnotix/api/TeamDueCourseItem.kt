/*
 * Holds one learner's assigned course, with step progress, due date and sign-off details, filled
 * by Gson from the JSON keys named in each SerializedName and passed between Android components as
 * a Parcelable. writeToParcel and Creator.createFromParcel must handle the fields in exactly the
 * same order, because a Parcel stores values by position only. Nullable Long fields carry an int
 * presence flag ahead of the value, and the Boolean travels as an int. Adding, removing or
 * reordering a field means changing both methods together.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class TeamDueCourseItem(
    @field:SerializedName("assignedCourseId")
    val assignedCourseId: String,
    @field:SerializedName("learnerId")
    val learnerId: String,
    @field:SerializedName("coverColor")
    val coverColor: String,
    @field:SerializedName("courseName")
    val courseName: String,
    @field:SerializedName("stepsCompleted")
    val stepsCompleted: Int,
    @field:SerializedName("totalSteps")
    val totalSteps: Int,
    @field:SerializedName("dueDate")
    val dueDate: String?,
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
    val completionPercentage: Float,
    @field:SerializedName("signOff")
    val signOff: Int
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeamDueCourseItem> = Creator()
    }

    class Creator : Parcelable.Creator<TeamDueCourseItem> {
        override fun createFromParcel(parcel: Parcel): TeamDueCourseItem {
            // Reads mirror writeToParcel step for step; the !! on the first four strings throws if
            // a null was written in any of those slots.
            return TeamDueCourseItem(
                assignedCourseId = parcel.readString()!!,
                learnerId = parcel.readString()!!,
                coverColor = parcel.readString()!!,
                courseName = parcel.readString()!!,
                stepsCompleted = parcel.readInt(),
                totalSteps = parcel.readInt(),
                dueDate = parcel.readString(),
                signedOffAt = if (parcel.readInt() == 0) null else parcel.readLong(),
                signedOffBy = parcel.readString(),
                signOffTrainerName = parcel.readString(),
                signOffTrainerUsername = parcel.readString(),
                courseLevelSignOffRequired = parcel.readInt() != 0,
                assigneeCompletionTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                trainerSignOffTimestamp = if (parcel.readInt() == 0) null else parcel.readLong(),
                completionPercentage = parcel.readFloat(),
                signOff = parcel.readInt()
            )
        }

        /**
         * Parcel uses this to build typed arrays; every slot starts as null until filled.
         */
        override fun newArray(size: Int): Array<TeamDueCourseItem?> = arrayOfNulls(size)
    }

    /**
     * Zero signals that the contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assignedCourseId)
        parcel.writeString(learnerId)
        parcel.writeString(coverColor)
        parcel.writeString(courseName)
        parcel.writeInt(stepsCompleted)
        parcel.writeInt(totalSteps)
        parcel.writeString(dueDate)
        // A nullable Long is written as a presence flag: null writes only 0, while 42 writes 1 and
        // then 42, so the reader knows whether a long follows.
        if (signedOffAt == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(signedOffAt)
        }
        parcel.writeString(signedOffBy)
        parcel.writeString(signOffTrainerName)
        parcel.writeString(signOffTrainerUsername)
        // The reader treats any nonzero int as true, so only 0 maps back to false.
        parcel.writeInt(if (courseLevelSignOffRequired) 1 else 0)
        // Same flag scheme as signedOffAt; the reader checks the flag before each of the two
        // timestamps in this order.
        if (assigneeCompletionTimestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(assigneeCompletionTimestamp)
        }
        if (trainerSignOffTimestamp == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(trainerSignOffTimestamp)
        }
        // These two are last on both sides, so a field added after them must also be read after
        // signOff.
        parcel.writeFloat(completionPercentage)
        parcel.writeInt(signOff)
    }
}
