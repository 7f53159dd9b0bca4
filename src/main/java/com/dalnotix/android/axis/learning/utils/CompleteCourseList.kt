/*
 * Wraps an array of PublishedCourse so it can pass through a Parcel. writeToParcel stores the
 * count and then each course with writeParcelable, and createFromParcel reads the count and
 * rebuilds an array of that size in the same order. Hashing and the text form use the array
 * contents.
 */
package com.dalnotix.android.axis.learning.utils

import android.os.Parcel
import android.os.Parcelable

import com.dalnotix.api.PublishedCourse

data class CompleteCourseList(
    val courses: Array<PublishedCourse>,
): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            // The leading count tells the reader how many records follow: two courses give 2 and
            // then two course records, while an empty array writes just 0 and reads back as an
            // empty array.
            writeInt(courses.size)
            courses.forEach {
                writeParcelable(it, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<CompleteCourseList> {
        override fun createFromParcel(paarcel: Parcel): CompleteCourseList {
            val numCourses = paarcel.readInt()
            @Suppress("UNCHECKED_CAST")
            val courses = Array<PublishedCourse?>(numCourses) {
                // Each record names its class, which is resolved here with this class's class
                // loader.
                paarcel.readParcelable(CompleteCourseList::class.java.classLoader)
            } as Array<PublishedCourse>

            return CompleteCourseList(
                courses
            )
        }

        override fun newArray(size: Int): Array<CompleteCourseList?> {
            return arrayOfNulls(size)
        }
    }

    // Equality compares the array reference; hashCode and toString use the array contents
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(other !is CompleteCourseList) return false

        return this.courses == other.courses
    }

    override fun hashCode(): Int {
        return courses.contentHashCode()
    }

    override fun toString(): String {
        return "CompleteCourseList(" +
                "courses=${courses.contentToString()}" +
                ")"
    }
}
