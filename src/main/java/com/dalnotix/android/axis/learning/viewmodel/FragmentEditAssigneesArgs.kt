/*
 * Carries the arguments for editing assignees: one required array of published courses and four
 * optional arrays of team members and users. It converts them to and from a Bundle and a
 * SavedStateHandle. Each field lives under a fixed snake_case key, and the same five keys appear
 * in toBundle, fromBundle, fromSavedStateHandle and toSavedStateHandle, so renaming a key means
 * changing it in all four. Reading requires the course array to be present and non-null, casts
 * every element to its expected type, and turns a missing optional key into null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

import kotlin.jvm.JvmStatic

/**
 * The properties are arrays, so the data-class equals and hashCode compare them by reference: two
 * instances holding equal contents in different arrays are not equal.
 */
data class FragmentEditAssigneesArgs(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null,
) : NavArgs {
    fun toBundle(): Bundle {
        val bundle = Bundle()
        // Null optional arrays are still written, so every bundle built here holds all five keys.
        // fromBundle then finds each key present and reads null for the empty ones.
        bundle.putParcelableArray("assign_course_list", assignCourseList)
        bundle.putParcelableArray("assign_user_teammember_list", assignUserTeammemberList)
        bundle.putParcelableArray("assign_user_member_list", assignUserMemberList)
        bundle.putParcelableArray("assign_supervisor_member_list", assignSupervisorMemberList)
        bundle.putParcelableArray("assign_user_teammember_list_complete", assignUserTeammemberListComplete)
        return bundle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentEditAssigneesArgs {
            // The class loader is set before any read so the Parcelable elements can be
            // unmarshalled with the classes this class was loaded with.
            bundle.classLoader = FragmentEditAssigneesArgs::class.java.classLoader
            val __assignCourseList: Array<PublishedCourse>?
            if (bundle.containsKey("assign_course_list")) {
                // getParcelableArray returns an untyped Parcelable array. Each element is cast on
                // its own and collected into a typed array, so an element of any other type, or a
                // null element, throws instead of being skipped.
                __assignCourseList = bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
            } else {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            // There are two distinct failures. An absent key throws above, and a key present with
            // a null value throws here. A bundle from toBundle always passes, because
            // assignCourseList cannot be null.
            if (__assignCourseList == null) {
                throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
            }
            val __assignUserTeammemberList: Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list")) {
                // For optional arrays, an absent key and a key stored with null both give null. A
                // present array goes through the same per-element cast as the course list.
                __assignUserTeammemberList = bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
            } else {
                __assignUserTeammemberList = null
            }
            val __assignUserMemberList: Array<User>?
            if (bundle.containsKey("assign_user_member_list")) {
                __assignUserMemberList = bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
            } else {
                __assignUserMemberList = null
            }
            // The local is named without "List", but it feeds the assignSupervisorMemberList
            // property, the fourth constructor argument.
            val __assignSupervisorMember: Array<User>?
            if (bundle.containsKey("assign_supervisor_member_list")) {
                __assignSupervisorMember = bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
            } else {
                __assignSupervisorMember = null
            }
            val __assignUserTeammemberListComplete: Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list_complete")) {
                __assignUserTeammemberListComplete = bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
            } else {
                __assignUserTeammemberListComplete = null
            }

            // Argument order must match the constructor: courses, team members, users,
            // supervisors, then the complete team-member list.
            return FragmentEditAssigneesArgs(
                __assignCourseList,
                __assignUserTeammemberList,
                __assignUserMemberList,
                __assignSupervisorMember,
                __assignUserTeammemberListComplete
            )
        }

        /**
         * Mirrors fromBundle key for key, with the same required and optional rules. It reads from
         * a SavedStateHandle instead, with no class-loader step.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentEditAssigneesArgs {
            val __assignCourseList: Array<PublishedCourse>?
            if (savedStateHandle.contains("assign_course_list")) {
                // get is unchecked, so the value is read as an array of nullable Parcelables and
                // each element is cast individually, exactly as in fromBundle.
                __assignCourseList = savedStateHandle.get<Array<Parcelable?>>("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
            } else {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            // Same non-null rule as fromBundle: a course-list key stored with a null value is
            // rejected here.
            if (__assignCourseList == null) {
                throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
            }
            val __assignUserTeammemberList: Array<TeamMember>?
            if (savedStateHandle.contains("assign_user_teammember_list")) {
                __assignUserTeammemberList = savedStateHandle.get<Array<Parcelable?>>("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
            } else {
                __assignUserTeammemberList = null
            }
            val __assignUserMemberList: Array<User>?
            if (savedStateHandle.contains("assign_user_member_list")) {
                __assignUserMemberList = savedStateHandle.get<Array<Parcelable?>>("assign_user_member_list")?.map { it as User }?.toTypedArray()
            } else {
                __assignUserMemberList = null
            }
            val __assignSupervisorMember: Array<User>?
            if (savedStateHandle.contains("assign_supervisor_member_list")) {
                __assignSupervisorMember = savedStateHandle.get<Array<Parcelable?>>("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
            } else {
                __assignSupervisorMember = null
            }
            val __assignUserTeammemberListComplete: Array<TeamMember>?
            if (savedStateHandle.contains("assign_user_teammember_list_complete")) {
                __assignUserTeammemberListComplete = savedStateHandle.get<Array<Parcelable?>>("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
            } else {
                __assignUserTeammemberListComplete = null
            }

            return FragmentEditAssigneesArgs(
                __assignCourseList,
                __assignUserTeammemberList,
                __assignUserMemberList,
                __assignSupervisorMember,
                __assignUserTeammemberListComplete
            )
        }
    }

    /**
     * The arrays themselves are stored as values. Null optionals are stored too, so contains is
     * true for all five keys when read back through fromSavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val savedStateHandle = SavedStateHandle()
        savedStateHandle["assign_course_list"] = this.assignCourseList
        savedStateHandle["assign_user_teammember_list"] = this.assignUserTeammemberList
        savedStateHandle["assign_user_member_list"] = this.assignUserMemberList
        savedStateHandle["assign_supervisor_member_list"] = this.assignSupervisorMemberList
        savedStateHandle["assign_user_teammember_list_complete"] = this.assignUserTeammemberListComplete
        return savedStateHandle
    }
}
