/*
 * Carries the two course lists the search-courses screen needs and converts them to and from a
 * Bundle or a SavedStateHandle under the keys "selected_course_list" and
 * "assign_course_list_complete". Reading checks that each key is present, reads the value after a
 * Parcelable-or-Serializable type test, and rejects a null value. Writing uses the same type test
 * to choose between Parcelable and Serializable storage. Both keys are required in every
 * direction. A list type that implements neither interface raises UnsupportedOperationException
 * when the conversion runs.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dalnotix.android.axis.learning.utils.CompleteCourseList
import com.dalnotix.android.axis.learning.utils.SelectedCourseList
import java.io.Serializable

/**
 * Navigation arguments for the course search screen.
 *
 * @property selectedCourseList the currently selected courses.
 * @property assignCourseListComplete the complete list of courses to assign.
 */
data class FragmentSearchCoursesArgs(
    val selectedCourseList: SelectedCourseList,
    val assignCourseListComplete: CompleteCourseList,
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FragmentSearchCoursesArgs {
            // The bundle's class loader is set to this class's loader before any read, so that
            // stored course-list objects can be unmarshalled into their own classes.
            val _bundle_classLoader = FragmentSearchCoursesArgs::class.java.classLoader
            bundle.classLoader = _bundle_classLoader
            // The declared type of the argument, not the stored value, decides which branch below
            // runs.
            val __parentClass: Class<*> = SelectedCourseList::class.java
            // A missing key fails here with IllegalArgumentException from require, before any
            // value is read.
            require(bundle.containsKey("selected_course_list")) { "Required argument \"selected_course_list\" is missing and does not have an android:defaultValue" }
            // This is nullable because Bundle.get can return null, and requireNotNull below
            // narrows it to the non-null property type.
            val selectedCourseList: SelectedCourseList?
            if (Parcelable::class.java.isAssignableFrom(__parentClass)) {
                // The cast fails with ClassCastException if the key holds an object of another
                // type.
                selectedCourseList = bundle.get("selected_course_list") as SelectedCourseList?
            } else if (Serializable::class.java.isAssignableFrom(__parentClass)) {
                selectedCourseList = bundle.get("selected_course_list") as SelectedCourseList?
            } else {
                // This branch is reached only if SelectedCourseList implements neither Parcelable
                // nor Serializable.
                throw UnsupportedOperationException(__parentClass.getName() + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A key that is present but holds null is still rejected, so the key must exist and
            // carry a value.
            requireNotNull(selectedCourseList) { "Argument \"selected_course_list\" is marked as non-null but was passed a null value." }
            // The second argument goes through the same checks in the same order, so a fault in
            // the first argument is reported before any fault in the second.
            val __parentClass_1: Class<*> = CompleteCourseList::class.java
            require(bundle.containsKey("assign_course_list_complete")) { "Required argument \"assign_course_list_complete\" is missing and does not have an android:defaultValue" }
            val assignCourseListComplete: CompleteCourseList?
            if (Parcelable::class.java.isAssignableFrom(__parentClass_1)) {
                assignCourseListComplete = bundle.get("assign_course_list_complete") as CompleteCourseList?
            } else if (Serializable::class.java.isAssignableFrom(__parentClass_1)) {
                assignCourseListComplete = bundle.get("assign_course_list_complete") as CompleteCourseList?
            } else {
                throw UnsupportedOperationException(__parentClass_1.getName() + " must implement Parcelable or Serializable or must be an Enum.")
            }
            requireNotNull(assignCourseListComplete) { "Argument \"assign_course_list_complete\" is marked as non-null but was passed a null value." }
            return FragmentSearchCoursesArgs(selectedCourseList, assignCourseListComplete)
        }

        /**
         * This has the same contract as fromBundle but reads from a SavedStateHandle, and no class
         * loader is set on this path.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FragmentSearchCoursesArgs {
            val __parentClass: Class<*> = SelectedCourseList::class.java
            // The explicit throw gives the same IllegalArgumentException type that require
            // produces in fromBundle.
            if (!savedStateHandle.contains("selected_course_list")) {
                throw IllegalArgumentException("Required argument \"selected_course_list\" is missing and does not have an android:defaultValue")
            }
            val selectedCourseList: SelectedCourseList?
            if (Parcelable::class.java.isAssignableFrom(__parentClass)) {
                selectedCourseList =
                    savedStateHandle.get<SelectedCourseList>("selected_course_list")
            } else if (Serializable::class.java.isAssignableFrom(__parentClass)) {
                selectedCourseList =
                    savedStateHandle.get<SelectedCourseList>("selected_course_list")
            } else {
                throw UnsupportedOperationException(__parentClass.getName() + " must implement Parcelable or Serializable or must be an Enum.")
            }
            // A stored null passes the contains check above, so it is caught separately here.
            if (selectedCourseList == null) {
                throw IllegalArgumentException("Argument \"selected_course_list\" is marked as non-null but was passed a null value")
            }
            val __parentClass_1: Class<*> = CompleteCourseList::class.java
            if (!savedStateHandle.contains("assign_course_list_complete")) {
                throw IllegalArgumentException("Required argument \"assign_course_list_complete\" is missing and does not have an android:defaultValue")
            }
            val assignCourseListComplete: CompleteCourseList?
            if (Parcelable::class.java.isAssignableFrom(__parentClass_1)) {
                assignCourseListComplete =
                    savedStateHandle.get<CompleteCourseList>("assign_course_list_complete")
            } else if (Serializable::class.java.isAssignableFrom(__parentClass_1)) {
                assignCourseListComplete =
                    savedStateHandle.get<CompleteCourseList>("assign_course_list_complete")
            } else {
                throw UnsupportedOperationException(__parentClass_1.getName() + " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (assignCourseListComplete == null) {
                throw IllegalArgumentException("Argument \"assign_course_list_complete\" is marked as non-null but was passed a null value")
            }
            return FragmentSearchCoursesArgs(selectedCourseList, assignCourseListComplete)
        }
    }
    

    /**
     * Each list is written under the key that fromBundle reads. Parcelable is tested first, so a
     * type that implements both interfaces is stored with putParcelable.
     */
    fun toBundle(): Bundle {
        val _bundle: Bundle = Bundle()
        if (Parcelable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
            // The cast is needed because the property's static type is the course-list class,
            // while putParcelable takes a Parcelable.
            _bundle.putParcelable("selected_course_list", this.selectedCourseList as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
            _bundle.putSerializable("selected_course_list", this.selectedCourseList as Serializable)
        } else {
            throw UnsupportedOperationException(SelectedCourseList::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
            _bundle.putParcelable("assign_course_list_complete", this.assignCourseListComplete as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
            _bundle.putSerializable("assign_course_list_complete", this.assignCourseListComplete as Serializable)
        } else {
            throw UnsupportedOperationException(CompleteCourseList::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return _bundle
    }

    /**
     * This builds a new SavedStateHandle holding the two keys that fromSavedStateHandle requires,
     * so its output passes that method's presence and null checks.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val _savedStateHandle: SavedStateHandle = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
            _savedStateHandle.set("selected_course_list", this.selectedCourseList as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(SelectedCourseList::class.java)) {
            _savedStateHandle.set("selected_course_list", this.selectedCourseList as Serializable)
        } else {
            throw UnsupportedOperationException(SelectedCourseList::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (Parcelable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
            _savedStateHandle.set("assign_course_list_complete", this.assignCourseListComplete as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CompleteCourseList::class.java)) {
            _savedStateHandle.set("assign_course_list_complete", this.assignCourseListComplete as Serializable)
        } else {
            throw UnsupportedOperationException(CompleteCourseList::class.java.getName() + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return _savedStateHandle
    }
}
