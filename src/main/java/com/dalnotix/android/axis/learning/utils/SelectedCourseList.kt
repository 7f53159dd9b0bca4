/*
 * Lets an array of published courses be parcelled. writeToParcel stores the array size followed by
 * each course as a parcelable, and the creator reads the size and then that many courses, using
 * this class's class loader.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable
import com.dalnotix.api.PublishedCourse

data class SelectedCourseList(val courses: Array<PublishedCourse>) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectedCourseList> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): SelectedCourseList {
                // The array is built with a nullable element type because readParcelable returns a
                // nullable value, then cast to the non-null type that the constructor takes.
                return SelectedCourseList(Array<PublishedCourse?>(parcel.readInt()) {
                    parcel.readParcelable<PublishedCourse>(SelectedCourseList::class.java.classLoader)
                } as Array<PublishedCourse>)
            }

            override fun newArray(size: Int): Array<SelectedCourseList?> = arrayOfNulls(size)
        }
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(courses.size)
            courses.forEach {
                writeParcelable(it, flags)
            }
        }
    }

    override fun describeContents(): Int = 0
}
