package com.dalnotix.android.axis.alerts

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unknown JSON keys are ignored. A missing key leaves its property at the null default.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
/**
 * Contains extra details of an alert
 *
 * @param assignedCourseId Id of the assigned course, if applicable
 * @param authoredCourseId Id of the authored course, if applicable
 * @param assignedCourseStepId Id of the assigned course step, if applicable
 * @param isCritical Whether the alert is marked critical, if applicable
 * @param oldRole Previous role, if applicable
 * @param newRole New role, if applicable
 * @param oldName Previous name, if applicable
 * @param newName New name, if applicable
 */
data class Extra(
    @JsonProperty("assignedCourseId")
    val assignedCourseId: String? = null,
    @JsonProperty("authoredCourseId")
    val authoredCourseId: String? = null,
    @JsonProperty("assignedCourseStepId")
    val assignedCourseStepId: String? = null,
    @JsonProperty("isCritical")
    val isCritical: Boolean? = null,
    @JsonProperty("oldRole")
    val oldRole: String? = null,
    @JsonProperty("newRole")
    val newRole: String? = null,
    @JsonProperty("oldName")
    val oldName: String? = null,
    @JsonProperty("newName")
    val newName: String? = null,
    @JsonProperty("bundleHistoryId")
    val bundleHistoryId: String? = null,
    @JsonProperty("exhibitId")
    val exhibitId: String? = null,
    @JsonProperty("feedbackId")
    val feedbackId: String? = null
):Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assignedCourseId)
        parcel.writeString(authoredCourseId)
        parcel.writeString(assignedCourseStepId)
        // A nullable Boolean takes one or two ints: a presence flag, then the value as 1 or 0. For
        // example, null writes [0], true writes [1, 1] and false writes [1, 0].
        if (isCritical == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isCritical) 1 else 0)
        }
        parcel.writeString(oldRole)
        parcel.writeString(newRole)
        parcel.writeString(oldName)
        parcel.writeString(newName)
        parcel.writeString(bundleHistoryId)
        parcel.writeString(exhibitId)
        parcel.writeString(feedbackId)
    }

    companion object CREATOR : Parcelable.Creator<Extra> {
        /**
         * Arguments are read by position in the same order that writeToParcel writes them. A field
         * added to one side must go at the same position on the other, or every later field is
         * misread.
         */
        override fun createFromParcel(parcel: Parcel) = Extra(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() == 0) null else parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<Extra>(size)
    }
}
