package com.dalnotix.api

import com.google.gson.annotations.SerializedName as c_2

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
    @c_2("publishedCourseId")
    val publishedCourseId: String,

    /* Specific version of the course to be assigned. */
    @c_2("version")
    val version: Int? = null,

    /* ID of the user to whom the course is assigned. */
    @c_2("assigneeId")
    val assigneeId: String,

    /* Optional array of supervisor IDs for the assignment. */
    @c_2("supervisorIds")
    val supervisorIds: List<String>? = null,

    /* ID of the assigned course. */
    @c_2("assignedCourseId")
    val assignedCourseId: String,

    /* ID of the user who assigned the course. */
    @c_2("assignedBy")
    val assignedBy: String,

    /* ID of the organization where the assignment is created. */
    @c_2("organizationId")
    val organizationId: String,

    /* Timestamp of when the assignment was created. */
    @c_2("createdAt")
    val createdAt: Long,

    /* Timestamp of the last update to the assignment. */
    @c_2("updatedAt")
    val updatedAt: Long

)
