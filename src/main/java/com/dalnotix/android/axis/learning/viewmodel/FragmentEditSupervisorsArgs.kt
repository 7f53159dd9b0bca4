/*
 * Carries the five arrays that an edit-supervisors screen receives as navigation arguments, and
 * converts them to and from a Bundle or a SavedStateHandle under fixed snake_case keys. toBundle
 * and toSavedStateHandle write every property, nulls included. fromBundle and fromSavedStateHandle
 * read the values back and rebuild each typed array element by element. The course array is the
 * only required entry: both readers throw IllegalArgumentException when its key is absent or its
 * value is null, while the other four arrays fall back to null. The key strings must match between
 * the writers and the readers, so renaming a key on one side alone breaks the round trip.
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
 * Because this is a data class holding Array properties, the generated equals and hashCode compare
 * the arrays by reference, not by content, so two instances built from equal but separate arrays
 * are not equal.
 */
data class FragmentEditSupervisorsArgs(
    val assignCourseList: Array<PublishedCourse>,
    val assignUserTeammemberList: Array<TeamMember>? = null,
    val assignUserMemberList: Array<User>? = null,
    val assignSupervisorMemberList: Array<User>? = null,
    val assignUserTeammemberListComplete: Array<TeamMember>? = null
    ): NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putParcelableArray("assign_course_list", this.assignCourseList)
        // Null optional arrays are still written, so the key exists with a null value; fromBundle
        // then takes its containsKey branch, reads null and ends with the same result as an absent
        // key.
        result.putParcelableArray("assign_user_teammember_list", this.assignUserTeammemberList)
        result.putParcelableArray("assign_user_member_list", this.assignUserMemberList)
        result.putParcelableArray("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.putParcelableArray("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        // The handle keeps the array objects as they are rather than parceling them, so
        // fromSavedStateHandle gets back the same array instances.
        result.set("assign_course_list", this.assignCourseList)
        result.set("assign_user_teammember_list", this.assignUserTeammemberList)
        result.set("assign_user_member_list", this.assignUserMemberList)
        result.set("assign_supervisor_member_list", this.assignSupervisorMemberList)
        result.set("assign_user_teammember_list_complete", this.assignUserTeammemberListComplete)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentEditSupervisorsArgs {
            // The class loader is set before any read so that the platform can resolve the app's
            // Parcelable classes while it unparcels the arrays.
            bundle.classLoader = com.dalnotix.android.axis.learning.viewmodel.FragmentEditSupervisorsArgs::class.java.classLoader
            // This is declared nullable so that a key holding null can be told apart from a
            // missing key and rejected separately below.
            val __assignCourseList : Array<PublishedCourse>?
            if (bundle.containsKey("assign_course_list")) {
                val assignCourseList = bundle.getParcelableArray("assign_course_list")
                if (assignCourseList != null) {
                    // getParcelableArray returns Array<Parcelable>, and the JVM cannot cast that
                    // to Array<PublishedCourse>, so a new typed array is filled by casting each
                    // element. For example, a Bundle holding two courses yields a two-element
                    // PublishedCourse array, and any element of another type throws
                    // ClassCastException.
                    __assignCourseList= Array<PublishedCourse>(assignCourseList.size, {
                        assignCourseList[it] as PublishedCourse })
                } else {
                    __assignCourseList= null
                }
            } else {
                // A missing required key fails here, before any optional argument is read.
                throw IllegalArgumentException(
                    "Required argument \"assign_course_list\" is missing and does not have an android:defaultValue"
                )
            }
            // Since toBundle never stores null for this key, this check only trips when the Bundle
            // was built elsewhere with an explicit null.
            if (__assignCourseList == null) {
                throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value.")
            }
            // For each optional array, an absent key and a stored null both end as null, so
            // callers cannot tell the two cases apart.
            val __assignUserTeammemberList : Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list")) {
                val assignUserTeammemberList = bundle.getParcelableArray("assign_user_teammember_list")
                if (assignUserTeammemberList != null) {
                    __assignUserTeammemberList= Array<TeamMember>(assignUserTeammemberList.size, {
                        assignUserTeammemberList[it] as TeamMember })
                } else {
                    __assignUserTeammemberList= null
                }
            } else {
                __assignUserTeammemberList = null
            }
            val __assignUserMemberList : Array<User>?
            if (bundle.containsKey("assign_user_member_list")) {
                val assignUserMemberList = bundle.getParcelableArray("assign_user_member_list")
                if (assignUserMemberList != null) {
                    // This uses the same element-wise copy as the course array, so a non-User
                    // element throws ClassCastException.
                    __assignUserMemberList= Array<User>(assignUserMemberList.size, { assignUserMemberList[it] as User })
                } else {
                    __assignUserMemberList= null
                }
            } else {
                __assignUserMemberList = null
            }
            val __assignSupervisorMemberList : Array<User>?
            if (bundle.containsKey("assign_supervisor_member_list")) {
                val assignSupervisorMemberList = bundle.getParcelableArray("assign_supervisor_member_list")
                if (assignSupervisorMemberList != null) {
                    // The supervisor list goes through the same path as the user list and is kept
                    // as a separate argument.
                    __assignSupervisorMemberList= Array<User>(assignSupervisorMemberList.size,
                        { assignSupervisorMemberList[it] as User })
                } else {
                    __assignSupervisorMemberList= null
                }
            } else {
                __assignSupervisorMemberList = null
            }
            val __assignUserTeammemberListComplete : Array<TeamMember>?
            if (bundle.containsKey("assign_user_teammember_list_complete")) {
                val assignUserTeammemberListComplete =
                    bundle.getParcelableArray("assign_user_teammember_list_complete")
                if (assignUserTeammemberListComplete != null) {
                    // The complete team-member list is read independently of
                    // assign_user_teammember_list, and neither list is checked against the other.
                    __assignUserTeammemberListComplete= Array<TeamMember>(assignUserTeammemberListComplete.size,
                        { assignUserTeammemberListComplete[it] as TeamMember })
                } else {
                    __assignUserTeammemberListComplete= null
                }
            } else {
                __assignUserTeammemberListComplete = null
            }
            // The arguments are passed by position, so their order must follow the constructor's
            // property order.
            return FragmentEditSupervisorsArgs(__assignCourseList, __assignUserTeammemberList,
                    __assignUserMemberList, __assignSupervisorMemberList,
                    __assignUserTeammemberListComplete)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentEditSupervisorsArgs {
            // This follows the same rules as fromBundle, but it does not set a class loader,
            // because the handle returns stored objects rather than parceled data.
            val __assignCourseList : Array<PublishedCourse>?
            if (savedStateHandle.contains("assign_course_list")) {
                // Assigning the result to Array<Parcelable>? inserts a cast at this line, so a
                // stored value that is not an object array throws ClassCastException here.
                val assignCourseList : Array<Parcelable>? = savedStateHandle["assign_course_list"]
                if (assignCourseList != null) {
                    // The typed copy is needed even though the handle may hold the original typed
                    // array, because the declared type read back is only Array<Parcelable>.
                    __assignCourseList = Array<PublishedCourse>(assignCourseList.size, {
                        assignCourseList[it] as PublishedCourse })
                } else {
                    __assignCourseList = null
                }
            } else {
                throw IllegalArgumentException("Required argument \"assign_course_list\" is missing and does not have an android:defaultValue")
            }
            // The handle may hold this key with null only if a caller set it that way, because
            // toSavedStateHandle always writes the non-null course array.
            if (__assignCourseList == null) {
                throw IllegalArgumentException("Argument \"assign_course_list\" is marked as non-null but was passed a null value")
            }
            val __assignUserTeammemberList : Array<TeamMember>?
            if (savedStateHandle.contains("assign_user_teammember_list")) {
                val assignUserTeammemberList :
                        Array<Parcelable>? =
                    savedStateHandle["assign_user_teammember_list"]
                if (assignUserTeammemberList != null) {
                    __assignUserTeammemberList= Array<TeamMember>(assignUserTeammemberList.size, {
                        assignUserTeammemberList[it] as TeamMember })
                } else {
                    __assignUserTeammemberList= null
                }
            } else {
                // An absent optional key defaults to null, matching the constructor default.
                __assignUserTeammemberList = null
            }
            val __assignUserMemberList : Array<User>?
            if (savedStateHandle.contains("assign_user_member_list")) {
                val assignUserMemberList : Array<Parcelable>? =
                    savedStateHandle["assign_user_member_list"]
                if (assignUserMemberList != null) {
                    __assignUserMemberList= Array<User>(assignUserMemberList.size, {
                        assignUserMemberList[it] as User })
                } else {
                    __assignUserMemberList= null
                }
            } else {
                __assignUserMemberList = null
            }
            val __assignSupervisorMemberList : Array<User>?
            if (savedStateHandle.contains("assign_supervisor_member_list")) {
                val assignSupervisorMemberList : Array<Parcelable>? =
                    savedStateHandle["assign_supervisor_member_list"]
                if (assignSupervisorMemberList != null) {
                    // Each element is cast to User, so a mix-up between the user and team-member
                    // keys would surface here as ClassCastException.
                    __assignSupervisorMemberList = Array<User>(assignSupervisorMemberList.size,
                        { assignSupervisorMemberList[it] as User })
                } else {
                    __assignSupervisorMemberList= null
                }
            } else {
                __assignSupervisorMemberList = null
            }
            val __assignUserTeammemberListComplete : Array<TeamMember>?
            if (savedStateHandle.contains("assign_user_teammember_list_complete")) {
                val assignUserTeammemberListComplete :
                        Array<Parcelable>? =
                    savedStateHandle["assign_user_teammember_list_complete"]
                if (assignUserTeammemberListComplete != null) {
                    // Both team-member arrays are copied into fresh arrays, so changes to the
                    // result's arrays do not reach the arrays stored in the handle.
                    __assignUserTeammemberListComplete =
                        Array<TeamMember>(assignUserTeammemberListComplete.size,
                            { assignUserTeammemberListComplete[it] as TeamMember })
                } else {
                    __assignUserTeammemberListComplete= null
                }
            } else {
                __assignUserTeammemberListComplete= null
            }
            // The result is equivalent to what fromBundle would build from toBundle's output for
            // the same values.
            return FragmentEditSupervisorsArgs(__assignCourseList, __assignUserTeammemberList,
                    __assignUserMemberList, __assignSupervisorMemberList,
                    __assignUserTeammemberListComplete)
        }
    }
}
