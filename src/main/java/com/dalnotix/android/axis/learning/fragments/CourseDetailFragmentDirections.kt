/*
 * Builds the navigation actions that leave the course detail screen. Six of them carry a
 * CourseAssignmentStep to a step destination, and one goes to sign-off with no arguments. Each
 * companion factory wraps the step in a private data class that pairs a fixed action id with a
 * bundle key. That class rebuilds its Bundle on every read of arguments, using a runtime check of
 * whether CourseAssignmentStep is Parcelable or Serializable. Because the wrappers are data
 * classes, two directions built from equal steps compare equal and hash alike.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.CourseAssignmentStep
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated; callers only use the companion
 * factories.
 */
class CourseDetailFragmentDirections private constructor() {
  companion object {

    /**
     * The returned object exposes only the NavDirections interface, so callers cannot reach the
     * wrapped step except through its Bundle.
     */
    fun courseDetailToActivityStep(activityStep: CourseAssignmentStep): NavDirections =
        CourseDetailToActivityStep(activityStep)

    fun courseDetailToCoachingStep(coachingStep: CourseAssignmentStep): NavDirections =
        CourseDetailToCoachingStep(coachingStep)

    fun courseDetailToUrlStep(linkStep: CourseAssignmentStep): NavDirections =
        CourseDetailToUrlStep(linkStep)

    fun courseDetailToAssessmentStep(assessmentStep: CourseAssignmentStep): NavDirections =
        CourseDetailToAssessmentStep(assessmentStep)

    fun courseDetailToInkdocStep(inkDocStep: CourseAssignmentStep): NavDirections =
        CourseDetailToInkdocStep(inkDocStep)

    fun courseDetailToScormStep(scormStep: CourseAssignmentStep): NavDirections =
        CourseDetailToScormStep(scormStep)

    /**
     * Sign-off passes no data, so ActionOnlyNavDirections supplies just the action id and an empty
     * Bundle.
     */
    fun courseDetailToCourseSignOff(): NavDirections =
        ActionOnlyNavDirections(R.id.course_detail_to_course_signOff)
  }

  /**
   * Equality and hashCode come from activityStep alone, since actionId is declared in the class
   * body.
   */
  private data class CourseDetailToActivityStep(val activityStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_activity_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The test is on the declared class, not on the instance, so every call takes the same
        // branch. If the type implemented both interfaces, Parcelable would win.
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
        // The key is the property name, so a reader of the Bundle must use exactly "activityStep".
        result.putParcelable("activityStep", activityStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("activityStep", activityStep as Serializable)
        } else {
          // This is thrown when arguments is read, not when the direction is built, so the failure
          // surfaces only at navigation time.
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // A new Bundle is returned on each read, so a caller changing it does not affect later
        // reads.
        return result
      }
  }

  /**
   * This follows the same pattern as the activity step, storing the value under "assessmentStep"
   * with the assessment action id.
   */
  private data class CourseDetailToAssessmentStep(val assessmentStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_assessment_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putParcelable("assessmentStep", assessmentStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("assessmentStep", assessmentStep as Serializable)
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * The step is stored under "coachingStep" for the coaching action. Apart from the key and id, it
   * matches the other step wrappers.
   */
  private data class CourseDetailToCoachingStep(val coachingStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_coaching_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putParcelable("coachingStep", coachingStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("coachingStep", coachingStep as Serializable)
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * The Bundle key here is "linkStep", not anything named after the url action. A reader must use
   * that spelling.
   */
  private data class CourseDetailToUrlStep(val linkStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_url_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putParcelable("linkStep", linkStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("linkStep", linkStep as Serializable)
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * The key is "inkDocStep", with a capital D, while the action id is spelled inkdoc. Both
   * spellings have to be kept as they are.
   */
  private data class CourseDetailToInkdocStep(val inkDocStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_inkdoc_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putParcelable("inkDocStep", inkDocStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("inkDocStep", inkDocStep as Serializable)
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * The step is stored under "scormStep" for the scorm action, using the same
   * Parcelable-then-Serializable choice as the other wrappers.
   */
  private data class CourseDetailToScormStep(val scormStep: CourseAssignmentStep) : NavDirections {
    override val actionId: Int = R.id.course_detail_to_scorm_step

    @Suppress("UNCHECKED_CAST")
    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putParcelable("scormStep", scormStep as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseAssignmentStep::class.java)) {
          result.putSerializable("scormStep", scormStep as Serializable)
        } else {
          throw UnsupportedOperationException(CourseAssignmentStep::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
