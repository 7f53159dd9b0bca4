/*
 * Carries the arguments of a course-editing screen through navigation as one required array of
 * PublishedCourse and four optional arrays of TeamMember or User. toBundle and toSavedStateHandle
 * write each field under a fixed string key, and fromBundle and fromSavedStateHandle read the same
 * keys back, so a key renamed in one method must be renamed in all four. When reading, only the
 * course array is required: a missing key or a null value throws IllegalArgumentException, while
 * each optional array becomes null when its key is absent or holds null.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable

import androidx.lifecycle.SavedStateHandle

import androidx.navigation.NavArgs

import com.dalnotix.api.PublishedCourse
import com.dalnotix.api.TeamMember
import com.dalnotix.s9object.User

/**
 * Equality and hashCode of this data class compare the array fields by reference, so two instances
 * built from separate arrays with the same contents are not equal.
 */
data class FragmentEditCoursesArgs(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
) : NavArgs {

    /**
     * Null optional fields are still written, so the key exists with a null value; fromBundle then
     * finds the key, gets null back and yields null for that field.
     */
    fun toBundle(): Bundle  {
        val bundle = Bundle()
        bundle.putParcelableArray(
            "assign_course_list", this.assignCourseList
        )
        bundle.putParcelableArray(
            "assign_user_teammember_list", this.assignUserTeammemberList
        )
        bundle.putParcelableArray(
            "assign_user_member_list", this.assignUserMemberList
        )
        bundle.putParcelableArray(
            "assign_supervisor_member_list", this.assignSupervisorMemberList
        )
        bundle.putParcelableArray(
            "assign_user_teammember_list_complete", this.assignUserTeammemberListComplete
        )
        return bundle
    }

    @Suppress("UNCHECKED_CAST")
    fun toSavedStateHandle(): SavedStateHandle {
        // The arrays are stored as they are, and fromSavedStateHandle reads them back through an
        // unchecked Array<Parcelable> cast.
        val bindingBundle = SavedStateHandle()
        bindingBundle["assign_course_list"] = this.assignCourseList
        bindingBundle["assign_user_teammember_list"] = this.assignUserTeammemberList
        bindingBundle["assign_user_member_list"] = this.assignUserMemberList
        bindingBundle["assign_supervisor_member_list"] = this.assignSupervisorMemberList
        bindingBundle["assign_user_teammember_list_complete"] = this.assignUserTeammemberListComplete
        return bindingBundle
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentEditCoursesArgs {
            // Sets the class loader so that PublishedCourse, TeamMember and User objects can be
            // found when the parcelable arrays are unpacked.
            bundle.classLoader = FragmentEditCoursesArgs::class.java.classLoader
            if (!bundle.containsKey("assign_course_list")) {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            // getParcelableArray gives an untyped Parcelable array, and each element is cast one
            // by one, so an element of another type throws ClassCastException. For example, a
            // stored array of two PublishedCourse objects comes back as an Array<PublishedCourse>
            // of size 2.
            val assignCourseList: Array<PublishedCourse> = bundle.getParcelableArray("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
                ?: throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
            // An absent key and a key stored with null both give null, so toBundle's null entries
            // round-trip unchanged.
            val assignUserTeammemberList: Array<TeamMember>? = if (bundle.containsKey("assign_user_teammember_list")) {
                bundle.getParcelableArray("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
            } else {
                null
            }
            val assignUserMemberList: Array<User>? = if (bundle.containsKey("assign_user_member_list")) {
                bundle.getParcelableArray("assign_user_member_list")?.map { it as User }?.toTypedArray()
            } else {
                null
            }
            val assignSupervisorMemberList: Array<User>? = if (bundle.containsKey("assign_supervisor_member_list")) {
                bundle.getParcelableArray("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
            } else {
                null
            }
            val assignUserTeammemberListComplete: Array<TeamMember>? = if (bundle.containsKey("assign_user_teammember_list_complete")) {
                bundle.getParcelableArray("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
            } else {
                null
            }
            return FragmentEditCoursesArgs(
                assignCourseList, assignUserTeammemberList, assignUserMemberList,
                assignSupervisorMemberList, assignUserTeammemberListComplete
            )
        }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentEditCoursesArgs {
            // Testing for the key first gives a missing key a different message from a key that is
            // present but holds null.
            if (!savedStateHandle.contains("assign_course_list")) {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            // The get call's element type is unchecked, so the cast on each element is where a
            // wrong type fails.
            val assignCourseList: Array<PublishedCourse> = savedStateHandle.get<Array<Parcelable>>("assign_course_list")?.map { it as PublishedCourse }?.toTypedArray()
                ?: throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
            val assignUserTeammemberList: Array<TeamMember>? = if (savedStateHandle.contains("assign_user_teammember_list")) {
                savedStateHandle.get<Array<Parcelable>>("assign_user_teammember_list")?.map { it as TeamMember }?.toTypedArray()
            } else {
                null
            }
            val assignUserMemberList: Array<User>? = if (savedStateHandle.contains("assign_user_member_list")) {
                savedStateHandle.get<Array<Parcelable>>("assign_user_member_list")?.map { it as User }?.toTypedArray()
            } else {
                null
            }
            val assignSupervisorMemberList: Array<User>? = if (savedStateHandle.contains("assign_supervisor_member_list")) {
                savedStateHandle.get<Array<Parcelable>>("assign_supervisor_member_list")?.map { it as User }?.toTypedArray()
            } else {
                null
            }
            val assignUserTeammemberListComplete: Array<TeamMember>? = if (savedStateHandle.contains("assign_user_teammember_list_complete")) {
                savedStateHandle.get<Array<Parcelable>>("assign_user_teammember_list_complete")?.map { it as TeamMember }?.toTypedArray()
            } else {
                null
            }
            // Arguments are passed by position, so their order must follow the constructor's
            // parameter order.
            return FragmentEditCoursesArgs(
                assignCourseList, assignUserTeammemberList, assignUserMemberList,
                assignSupervisorMemberList, assignUserTeammemberListComplete
            )
        }
    }
}
