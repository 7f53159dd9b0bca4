/*
 * Provides this screen's navigation action to trainer sign-off, which carries no arguments; the
 * constructor is private, so callers use the companion function.
 */
package com.dalnotix.android.axis.learning.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R

class CourseSignOffFragmentDirections private constructor() {

    companion object {
        fun courseSignOffToTrainerSignOff(): NavDirections =
            ActionOnlyNavDirections(R.id.course_signOff_to_trainer_signOff)
    }
}
