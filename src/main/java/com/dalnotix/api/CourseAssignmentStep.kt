/*
 * Holds one step of a course assignment, read from JSON through Gson's SerializedName keys, and
 * lets it travel through an Android Parcel. writeToParcel writes the fields in constructor order,
 * and Creator.createFromParcel reads them back in the same order. Any added, removed or reordered
 * field must change in both places, or later reads pick up the wrong bytes. Nested objects and
 * nullable numbers or booleans are preceded by an int flag, 0 for null and 1 for present. Strings
 * rely on Parcel's own null handling instead.
 */
package com.dalnotix.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CourseAssignmentStep(
    /**
     * Step title
     */
    @SerializedName("title")
    val title: String,

    /**
     * Step description
     */
    @SerializedName("description")
    val description: String? = null,
    /**
     * External content url
     */
    @SerializedName("externalUrl")
    val externalUrl: String? = null,
    /**
     * Inkdoc object
     */
    @SerializedName("inkdoc")
    val inkDoc: InkDoc? = null,

    @SerializedName("scorm")
    val scorm: Scorm? = null,
    /**
     * Estimated step time length
     */
    @SerializedName("estimatedTimeInMinutes")
    val estimatedTimeInMinutes: Long,
    /**
     * Whether trainer sign off is required
     */
    @SerializedName("trainerSignOffRequired")
    val trainerSignOffRequired: Boolean? = null,
    /**
     * Assigned course step ID
     */
    @SerializedName("assignedCourseStepId")
    val assignedCourseStepId: String,
    /**
     * Assigned course ID
     */
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,
    /**
     * Type of the course step
     */
    @SerializedName("type")
    val type: String,
    /**
     * The time that this step was completed
     */
    @SerializedName("assigneeCompletionTimestamp")
    val assigneeCompletionTimestamp: Long? = null,
    /**
     * The time that this step was signed off
     */
    @SerializedName("trainerSignOffTimestamp")
    val trainerSignOffTimestamp: Long? = null,
    /**
     * Trainer initials
     */
    @SerializedName("trainerInitials")
    val trainerInitials: String? = null,
    /**
     * Timestamp when step assignment was created
     */
    @SerializedName("createdAt")
    val createdAt: Long,
    /**
     * Timestamp when step assignment was last updated
     */
    @SerializedName("updatedAt")
    val updatedAt: Long,
    /**
     * Timestamp of when this step was signed off
     */
    @SerializedName("signedOffAt")
    val signedOffAt: Long? = null,
    /**
     * Reference to the users ID who has signed off on this step
     */
    @SerializedName("signedOffBy")
    val signedOffBy: String? = null,
    /**
     * Full name of the trainer who signed off
     */
    val signedOffTrainerName: String? = null,
    /**
     * A comment from the trainer
     */
    @SerializedName("signOffComment")
    val signOffComment: String? = null,

    @SerializedName("gatedStepCompletion")
    val gatedStepCompletion: GatedStepCompletion? = null
) : Parcelable {

    // Returns 0 because nothing in the flattened form carries file descriptors.
    override fun describeContents() = 0

    // with(dest) points every bare write call at dest. The expression body yields Unit, as the
    // interface expects.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeString(description)
        writeString(externalUrl)
        // A null nested object writes only the 0 flag. The reader sees 0 and never calls InkDoc's
        // creator, so no bytes are consumed for it.
        if (inkDoc == null) {
            writeInt(0)
        } else {
            writeInt(1)
            inkDoc.writeToParcel(this, flags)
        }
        if (scorm == null) {
            writeInt(0)
        } else {
            writeInt(1)
            scorm.writeToParcel(this, flags)
        }
        writeLong(estimatedTimeInMinutes)
        // A Boolean? takes two ints: the presence flag, then 1 or 0. For example, false writes 1
        // then 0, and the reader turns that back into false through readInt() != 0.
        if (trainerSignOffRequired == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt((if (trainerSignOffRequired) 1 else 0))
        }
        writeString(assignedCourseStepId)
        writeString(assignedCourseId)
        writeString(type)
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
        // trainerInitials has no flag because writeString records null itself. The Creator reads
        // it with a plain readString.
        writeString(trainerInitials)
        writeLong(createdAt)
        writeLong(updatedAt)
        if (signedOffAt == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(signedOffAt)
        }
        writeString(signedOffBy)
        writeString(signedOffTrainerName)
        writeString(signOffComment)
        // gatedStepCompletion is written last and must stay the final read in createFromParcel.
        if (gatedStepCompletion == null) {
            writeInt(0)
        } else {
            writeInt(1)
            gatedStepCompletion.writeToParcel(this, flags)
        }
    }

    // Reads values positionally into the constructor, so each argument matches the write at the
    // same position. The non-null strings (title and the two IDs plus type) are cast with as
    // String, so a null in those slots fails the cast. Scorm is rebuilt through parcelize's
    // parcelableCreator, while InkDoc and GatedStepCompletion use their own CREATOR fields.
    class Creator : Parcelable.Creator<CourseAssignmentStep> {
        override fun createFromParcel(source: Parcel): CourseAssignmentStep = CourseAssignmentStep(
            source.readString() as String,
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else InkDoc.CREATOR.createFromParcel(source),
            if (source.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<Scorm>().createFromParcel(source),
            source.readLong(),
            if (source.readInt() == 0) null else source.readInt() != 0,
            source.readString() as String,
            source.readString() as String,
            source.readString() as String,
            if (source.readInt() == 0) null else source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            source.readLong(),
            source.readLong(),
            if (source.readInt() == 0) null else source.readLong(),
            source.readString(),
            source.readString(),
            source.readString(),
            if (source.readInt() == 0) null else GatedStepCompletion.CREATOR.createFromParcel(source)
        )

        /**
         * Gives Parcel a correctly typed array of the requested size, filled with nulls, for
         * reading arrays of this type.
         */
        override fun newArray(size: Int): Array<CourseAssignmentStep?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseAssignmentStep> = Creator()
    }
}
