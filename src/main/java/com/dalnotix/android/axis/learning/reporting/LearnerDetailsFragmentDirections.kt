/*
 * Builds the navigation action that leads from the learner details screen to the mark-complete
 * screen and carries six values there in a Bundle under fixed string keys. The companion factory
 * is the only way to create the private data class, and callers see it only as NavDirections. The
 * arguments Bundle is rebuilt on each read. screenType is stored as Parcelable or Serializable,
 * depending on which interface ScreenType implements, and the code throws if it implements
 * neither.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ScreenType
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated, so it serves only as a holder
 * for the companion factory.
 */
class LearnerDetailsFragmentDirections private constructor() {
    private data class ActionLearnerDetailsFragmentToMarkCompleteFragment(
        val screenType: ScreenType,
        val teamId: String,
        val courseId: String,
        val courseName: String,
        val learnerName: String,
        val requireComments: Boolean,
    ) : NavDirections {
        override val actionId: Int = R.id.action_learner_details_fragment_to_mark_complete_fragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check looks at the class, not at the value, so the same branch is taken for
                // every screenType, and Parcelable wins if ScreenType implements both interfaces.
                val isParcelable = Parcelable::class.java.isAssignableFrom(
                    ScreenType::class.java
                )
                if (isParcelable) {
                    result.putParcelable("screenType", this.screenType as Parcelable)
                } else {
                    val isSerializable = Serializable::class.java.isAssignableFrom(
                        ScreenType::class.java
                    )
                    if (isSerializable) {
                        result.putSerializable("screenType", this.screenType as Serializable)
                    } else {
                        // This is thrown only when arguments is read, not when the action is
                        // created through the factory.
                        throw UnsupportedOperationException(ScreenType::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum.")
                    }
                }
                // The destination must read these values under the same key strings, spelled
                // exactly as written here.
                result.putString("teamId", this.teamId)
                result.putString("courseId", this.courseId)
                result.putString("courseName", this.courseName)
                result.putString("learnerName", this.learnerName)
                result.putBoolean("requireComments", this.requireComments)
                return result
            }
    }

    companion object {
        /**
         * The factory is the only public path to the action, and its parameter order matches the
         * data class.
         */
        fun actionLearnerDetailsFragmentToMarkCompleteFragment(
            screenType: ScreenType,
            teamId: String,
            courseId: String,
            courseName: String,
            learnerName: String,
            requireComments: Boolean,
        ): NavDirections = ActionLearnerDetailsFragmentToMarkCompleteFragment(
            screenType,
            teamId,
            courseId,
            courseName,
            learnerName,
            requireComments
        )
    }
}
