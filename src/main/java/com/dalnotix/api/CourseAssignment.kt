/*
 * Holds one course assignment whose fields Gson maps from the JSON keys in the annotations, and
 * lets it be passed between Android components as a Parcelable. writeToParcel writes the fields in
 * constructor order, and createFromParcel reads them back in exactly that order. The two methods
 * must change together, because adding, removing or reordering a field on one side shifts every
 * later read. Nullable numbers and booleans are preceded by an int flag, 0 for absent and 1 for
 * present. The step list is preceded by its count and followed by each step's own parcel form.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Every JSON key matches its property name except isRTL, which fills isRtl.
 */
data class CourseAssignment(
    @SerializedName("publishedCourseId") val publishedCourseId: String,
    @SerializedName("version") val version: Int? = null,
    @SerializedName("assigneeId") val assigneeId: String,
    @SerializedName("supervisorIds") val supervisorIds: List<String>,
    @SerializedName("assignedCourseId") val assignedCourseId: String,
    @SerializedName("assignedBy") val assignedBy: String,
    @SerializedName("organizationId") val organizationId: String,
    @SerializedName("createdAt") val createdAt: Long,
    @SerializedName("updatedAt") val updatedAt: Long,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String? = null,
    @SerializedName("coverImageId") val coverImageId: String? = null,
    @SerializedName("authoredCourseId") val authoredCourseId: String,
    @SerializedName("steps") val steps: List<CourseAssignmentStep>,
    @SerializedName("assigneeCompletionTimestamp") val assigneeCompletionTimestamp: Long? = null,
    @SerializedName("trainerSignOffTimestamp") val trainerSignOffTimestamp: Long? = null,
    @SerializedName("signOffTrainerName") val signOffTrainerName: String? = null,
    @SerializedName("signOffTrainerUsername") val signOffTrainerUsername: String? = null,
    @SerializedName("requiresOrderedCompletion") val requiresOrderedCompletion: Boolean,
    @SerializedName("courseLevelSignOffRequired") val courseLevelSignOffRequired: Boolean,
    @SerializedName("coverColor") val coverColor: String,
    @SerializedName("signedOffBy") val signedOffBy: String?,
    @SerializedName("signedOffAt") val signedOffAt: Long?,
    @SerializedName("signOffComment") val signOffComment: String?,
    @SerializedName("isRTL") val isRtl: Boolean?,
    @SerializedName("dueDate") val dueDate: String?,
    @SerializedName("comment") val comment: String?,
    @SerializedName("reason") val reason: String?,
) : Parcelable {

    // Returns 0 because none of the written values are file descriptors.
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(publishedCourseId)
            // The flag tells the reader whether a second int follows. For example, version 3
            // writes 1 then 3, while null writes only 0.
            if (version == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(version)
            }
            writeString(assigneeId)
            // This is read back with createStringArrayList, so the list arrives as an ArrayList.
            writeStringList(supervisorIds)
            writeString(assignedCourseId)
            writeString(assignedBy)
            writeString(organizationId)
            writeLong(createdAt)
            writeLong(updatedAt)
            writeString(title)
            // writeString accepts null directly, so nullable strings need no presence flag, and
            // readString returns null for them.
            writeString(description)
            writeString(coverImageId)
            writeString(authoredCourseId)
            // The count comes first so the reader can size its list and knows how many step
            // records follow. For example, two steps write 2 and then two step records, each
            // written with the same flags.
            writeInt(steps.size)
            for (step in steps) {
                step.writeToParcel(out, flags)
            }
            if (assigneeCompletionTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(assigneeCompletionTimestamp)
            }
            if (trainerSignOffTimestamp == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(trainerSignOffTimestamp)
            }
            writeString(signOffTrainerName)
            writeString(signOffTrainerUsername)
            // Booleans go out as 1 or 0, and the reader treats any non-zero int as true.
            writeInt(if (requiresOrderedCompletion) 1 else 0)
            writeInt(if (courseLevelSignOffRequired) 1 else 0)
            writeString(coverColor)
            writeString(signedOffBy)
            if (signedOffAt == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeLong(signedOffAt)
            }
            writeString(signOffComment)
            // The nullable boolean takes two ints, a presence flag and then the value. For
            // example, false writes 1 then 0, and null writes only 0.
            if (isRtl == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(if (isRtl) 1 else 0)
            }
            writeString(dueDate)
            writeString(comment)
            writeString(reason)
        }
    }

    // Naming the companion CREATOR makes the static field holding it be called CREATOR, the name
    // Android looks up when it rebuilds this type from a parcel.
    companion object CREATOR : Parcelable.Creator<CourseAssignment> {
        /**
         * Arguments are positional and consumed in write order. Values written from non-null
         * properties are unwrapped with !!, so a null read in one of those slots throws
         * NullPointerException.
         */
        override fun createFromParcel(parcel: Parcel): CourseAssignment =
            CourseAssignment(
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()!!,
                parcel.createStringArrayList()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt().let { size ->
                    ArrayList<CourseAssignmentStep>(size).apply {
                        // This reads exactly size step records. It relies on
                        // CourseAssignmentStep.CREATOR consuming precisely what step.writeToParcel
                        // wrote, or every later field is misread.
                        repeat(size) {
                            this += CourseAssignmentStep.CREATOR.createFromParcel(parcel)
                        }
                    }
                },
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else (parcel.readInt() != 0),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        /**
         * Returns a null-filled array of the requested length for Parcel to fill when it reads
         * arrays of this type.
         */
        override fun newArray(size: Int): Array<CourseAssignment?> {
            return arrayOfNulls(size)
        }
    }
}
