/*
 * Holds one course record for the home screen. Every property has a default, which gives
 * Firestore's deserializer a no-argument constructor, and lastViewed starts at the epoch.
 */
package com.dalnotix.android.home.firestoreDatabase

import com.google.firebase.Timestamp
import java.util.Date

data class HomeCourse(
    val assignedCourseId: String = "",
    val completedSteps: Int = 0,
    val courseColor: String = " ",
    val lastViewed: Timestamp = Timestamp(Date(0)),
    val title: String = "",
    val totalSteps: Int = 0,
    val dueDate: String? = null,
)
