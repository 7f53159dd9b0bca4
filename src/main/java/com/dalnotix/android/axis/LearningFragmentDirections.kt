/*
 * Builds the NavDirections for each navigation action that starts from the training tab. Each
 * companion factory returns either a private data class or an ActionOnlyNavDirections holding just
 * the action id, for actions that take no arguments. The data classes keep their arguments as
 * fields. They pack those fields into a fresh Bundle each time arguments is read. The put method
 * is chosen by whether the argument's declared type is Parcelable or Serializable. Because the
 * check uses the declared class, every instance of a given action takes the same branch.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.reporting.CourseDetails
import com.dalnotix.android.axis.learning.reporting.FieldReportTeamDetailsWithRole
import com.dalnotix.api.FieldReportCourseDetails
import com.dalnotix.api.Team
import java.io.Serializable

/**
 * The private constructor leaves the companion factories as the only way to get directions from
 * this class.
 */
class LearningFragmentDirections private constructor() {
  /**
   * Being a data class gives equals and hashCode over the argument, so two directions for the same
   * action and equal argument compare equal.
   */
  private data class ActionTrainingTabToAllMyCoursesFragment(
    val allCoursesType: AllCoursesType,
  ) : NavDirections {
    /**
     * The id must match an action in the navigation graph for navigation to accept these
     * directions.
     */
    override val actionId: Int = R.id.action_training_tab_to_all_my_courses_fragment

    override val arguments: Bundle
      get() {
        // A new Bundle is built on every read, so changes to one returned Bundle do not reach
        // later reads.
        val result = Bundle()
        // Parcelable is checked first, so a type implementing both interfaces is stored as
        // Parcelable. An enum that does not implement Parcelable is always Serializable and takes
        // the second branch, which is why the message below allows enums.
        if (Parcelable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
          // The key is the name the destination reads this argument under, so it must stay in step
          // with the graph's argument name.
          result.putParcelable("allCoursesType", this.allCoursesType as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AllCoursesType::class.java)) {
          result.putSerializable("allCoursesType", this.allCoursesType as Serializable)
        } else {
          // Since the check ignores the instance, this would throw on every read of arguments for
          // this action, not just for some values.
          throw UnsupportedOperationException(AllCoursesType::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTrainingTabToCourseDueDatesFragment(
    val courseDetails: CourseDetails,
  ) : NavDirections {
    override val actionId: Int = R.id.action_training_tab_to_courseDueDatesFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same dispatch as above, keyed as "courseDetails".
        if (Parcelable::class.java.isAssignableFrom(CourseDetails::class.java)) {
          result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(CourseDetails::class.java)) {
          result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
          throw UnsupportedOperationException(CourseDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * teamsList is an array, and data class equality compares array properties by reference. Two
   * instances built from distinct arrays with the same teams are therefore not equal.
   */
  private data class ActionTrainingTabToManageTeamDialogFragment(
    val currentTeam: Team,
    val teamsList: Array<Team>,
  ) : NavDirections {
    override val actionId: Int = R.id.action_training_tab_to_manage_team_dialog_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // This first branch is the one taken here, because the array put below accepts teamsList
        // only if Team is Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
          result.putParcelable("currentTeam", this.currentTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
          result.putSerializable("currentTeam", this.currentTeam as Serializable)
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The array is stored without a type check, since it is already typed as an array of a
        // Parcelable element.
        result.putParcelableArray("teamsList", this.teamsList)
        return result
      }
  }

  /**
   * Uses the same "courseDetails" key as the due-dates action, but with a different type, so each
   * destination must read it as its own type.
   */
  private data class ActionTrainingTabToReportingCourseDetailsFragment(
    val courseDetails: FieldReportCourseDetails,
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_training_tab_to_reporting_course_details_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // FieldReportCourseDetails goes through the same Parcelable-then-Serializable choice as
        // the other single arguments.
        if (Parcelable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putParcelable("courseDetails", this.courseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportCourseDetails::class.java)) {
          result.putSerializable("courseDetails", this.courseDetails as Serializable)
        } else {
          throw UnsupportedOperationException(FieldReportCourseDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTrainingTabToReportingTeamDetailsFragment(
    val selectedTeam: FieldReportTeamDetailsWithRole,
  ) : NavDirections {
    override val actionId: Int = R.id.action_training_tab_to_reporting_team_details_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The argument is stored under "selectedTeam"; failure to match either interface throws as
        // in the other actions.
        if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
          result.putParcelable("selectedTeam", this.selectedTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
          result.putSerializable("selectedTeam", this.selectedTeam as Serializable)
        } else {
          throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTrainingTabToShowTeamDialogFragment(
    val currentTeam: Team,
  ) : NavDirections {
    override val actionId: Int = R.id.action_training_tab_to_show_team_dialog_fragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same Team dispatch as the manage-team action, without the teams list.
        if (Parcelable::class.java.isAssignableFrom(Team::class.java)) {
          result.putParcelable("currentTeam", this.currentTeam as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Team::class.java)) {
          result.putSerializable("currentTeam", this.currentTeam as Serializable)
        } else {
          throw UnsupportedOperationException(Team::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionTrainingTabToTeamDueDatesFragment(
    val teamDetails: TeamDetails,
  ) : NavDirections {
    override val actionId: Int = R.id.action_training_tab_to_teamDueDatesFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // Same dispatch for TeamDetails, keyed as "teamDetails".
        if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          result.putParcelable("teamDetails", this.teamDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
          result.putSerializable("teamDetails", this.teamDetails as Serializable)
        } else {
          throw UnsupportedOperationException(TeamDetails::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Callers build directions only through these factories, which hide the private data classes
   * behind the NavDirections interface.
   */
  companion object {
    fun actionTrainingTabToAllMyCoursesFragment(allCoursesType: AllCoursesType): NavDirections =
        ActionTrainingTabToAllMyCoursesFragment(allCoursesType)

    fun actionTrainingTabToCourseDueDatesFragment(courseDetails: CourseDetails): NavDirections =
        ActionTrainingTabToCourseDueDatesFragment(courseDetails)

    fun actionTrainingTabToManageTeamDialogFragment(currentTeam: Team, teamsList: Array<Team>):
        NavDirections = ActionTrainingTabToManageTeamDialogFragment(currentTeam, teamsList)

    fun actionTrainingTabToReportingCourseDetailsFragment(courseDetails: FieldReportCourseDetails):
        NavDirections = ActionTrainingTabToReportingCourseDetailsFragment(courseDetails)

    /**
     * Takes no arguments, so ActionOnlyNavDirections supplies the id with an empty arguments
     * Bundle.
     */
    fun actionTrainingTabToReportingCoursesSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_training_tab_to_reportingCoursesSearchFragment)

    fun actionTrainingTabToReportingTeamDetailsFragment(selectedTeam: FieldReportTeamDetailsWithRole):
        NavDirections = ActionTrainingTabToReportingTeamDetailsFragment(selectedTeam)

    /**
     * Also argument-free, so only the action id is carried.
     */
    fun actionTrainingTabToReportingTeamsSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_training_tab_to_reportingTeamsSearchFragment)

    fun actionTrainingTabToShowTeamDialogFragment(currentTeam: Team): NavDirections =
        ActionTrainingTabToShowTeamDialogFragment(currentTeam)

    fun actionTrainingTabToTeamDueDatesFragment(teamDetails: TeamDetails): NavDirections =
        ActionTrainingTabToTeamDueDatesFragment(teamDetails)
  }
}
