package com.dalnotix.api

import com.google.gson.annotations.SerializedName

/**
 * @param publishedCourseId ID of the published course to be assigned.
 * @param version Specific version of the course to be assigned.
 * @param assigneeId ID of the user to whom the course is assigned.
 * @param supervisorIds Optional array of supervisor IDs for the assignment.
 * @param assignedCourseId ID of the assigned course.
 * @param assignedBy ID of the user who assigned the course.
 * @param organizationId ID of the organization where the assignment is created.
 * @param createdAt Timestamp of when the assignment was created.
 * @param updatedAt Timestamp of the last update to the assignment.
 */
data class CourseAssignmentCreate (

    /* ID of the published course to be assigned. */
    @SerializedName("publishedCourseId")
    val publishedCourseId: String,

    /* Specific version of the course to be assigned. */
    @SerializedName("version")
    val version: Int? = null,

    /* ID of the user to whom the course is assigned. */
    @SerializedName("assigneeId")
    val assigneeId: String,

    /* Optional array of supervisor IDs for the assignment. */
    @SerializedName("supervisorIds")
    val supervisorIds: List<String>? = null,

    /* ID of the assigned course. */
    @SerializedName("assignedCourseId")
    val assignedCourseId: String,

    /* ID of the user who assigned the course. */
    @SerializedName("assignedBy")
    val assignedBy: String,

    /* ID of the organization where the assignment is created. */
    @SerializedName("organizationId")
    val organizationId: String,

    /* Timestamp of when the assignment was created. */
    @SerializedName("createdAt")
    val createdAt: Long,

    /* Timestamp of the last update to the assignment. */
    @SerializedName("updatedAt")
    val updatedAt: Long

)
