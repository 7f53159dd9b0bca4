/*
 * Gson-mapped counts of past-due and due-soon items for assigned courses.
 */
package com.dalnotix.api

import com.google.gson.annotations.SerializedName

data class AssignedCoursesOverview(
    @SerializedName("totalPastDue") val totalPastDue: Int,
    @SerializedName("totalDueSoon") val totalDueSoon: Int,
)
