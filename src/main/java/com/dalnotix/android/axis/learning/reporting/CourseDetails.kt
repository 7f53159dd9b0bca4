/*
 * Pairs an authored course id with its course name; @Parcelize generates the Parcelable code.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CourseDetails(
    val authoredCourseId: String,
    val courseName: String
) : Parcelable
