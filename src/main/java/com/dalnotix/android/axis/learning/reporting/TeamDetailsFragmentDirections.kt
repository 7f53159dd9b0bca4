/*
 * Builds the navigation requests that leave the team details screen. Each public factory in the
 * companion object wraps its arguments in a private data class that implements NavDirections, and
 * the navigation controller then reads that object's actionId and arguments. The arguments getter
 * builds a new Bundle on each read, and the destination must read it back under the same key
 * strings. Object arguments are stored as Parcelable or Serializable, depending on which of the
 * two the declared class implements, while strings and booleans go in directly. Because these are
 * data classes, two requests with equal arguments compare equal.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.AssignedCourseNavigationData
import com.dalnotix.android.axis.learning.TeamDetails
import com.dalnotix.android.axis.learning.reporting.dataSource.LearnerReportData
import com.dalnotix.api.Team
import java.io.Serializable

/**
 * The private constructor means this class is never instantiated, so the companion factories are
 * its only entry points.
 */
public class TeamDetailsFragmentDirections private constructor() {
  /**
   * Carries the course details and the due-items flag to the assigned courses screen under the
   * keys "assignedCourseDetails" and "dueItems".
   */
  private data class ActionReportingTeamDetailsFragmentToReportingAssignedCoursesFragment(
    public val assignedCourseDetails: AssignedCourseNavigationData,
    public val dueItems: Boolean
  ) : NavDirections {
    override public val actionId: Int =
        R.id.action_reporting_team_details_fragment_to_reportingAssignedCoursesFragment

    /**
     * This is a getter with no backing field, so each access builds a separate Bundle from the
     * current property values.
     */
    override public val arguments: Bundle
      get() {
        val result = Bundle()
        // The test looks at the declared class, not the runtime object, so the same branch is
        // taken on every call. Parcelable is tested first, so a class implementing both interfaces
        // is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
          result.putParcelable("assignedCourseDetails", this.assignedCourseDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(AssignedCourseNavigationData::class.java)) {
          result.putSerializable("assignedCourseDetails", this.assignedCourseDetails as Serializable)
        } else {
          // This is reached only when the declared class implements neither interface. The
          // exception is then thrown when the arguments are read, not when the factory is called.
          throw UnsupportedOperationException(AssignedCourseNavigationData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("dueItems", this.dueItems)
        return result
      }
  }

  /**
   * Writes a single key, "currentTeam", using the same Parcelable-then-Serializable choice as the
   * other object arguments.
   */
  private data class ActionReportingTeamDetailsFragmentToShowTeamDialog(
    public val currentTeam: Team
  ) : NavDirections {
    override public val actionId: Int = R.id.action_reporting_team_details_fragment_to_show_team_dialog

    override public val arguments: Bundle
      get() {
        val result = Bundle()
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

  /**
   * Writes three keys, "learnerDetails", "dueItems" and "teamName", and the receiving side must
   * use exactly these names.
   */
  private data class ActionTeamDetailsToReportingLearnerDetailsGraph(
    public val learnerDetails: LearnerReportData,
    public val dueItems: Boolean,
    public val teamName: String
  ) : NavDirections {
    override public val actionId: Int = R.id.action_team_details_to_reporting_learner_details_graph

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
          result.putParcelable("learnerDetails", this.learnerDetails as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(LearnerReportData::class.java)) {
          result.putSerializable("learnerDetails", this.learnerDetails as Serializable)
        } else {
          throw UnsupportedOperationException(LearnerReportData::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putBoolean("dueItems", this.dueItems)
        // The String type is non-null, so the receiver always finds a value under "teamName",
        // though it may be empty.
        result.putString("teamName", this.teamName)
        return result
      }
  }

  /**
   * Passes only the team id under "teamId". The members search action below writes the same single
   * key.
   */
  private data class ActionTeamDetailsToTeamCoursesSearchFragment(
    public val teamId: String
  ) : NavDirections {
    override public val actionId: Int = R.id.action_team_details_to_teamCoursesSearchFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("teamId", this.teamId)
        return result
      }
  }

  /**
   * Carries the whole TeamDetails object to the due dates screen rather than just an id.
   */
  private data class ActionTeamDetailsToTeamDueDatesFragment(
    public val teamDetails: TeamDetails
  ) : NavDirections {
    override public val actionId: Int = R.id.action_team_details_to_teamDueDatesFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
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

  private data class ActionTeamDetailsToTeamsMembersSearchFragment(
    public val teamId: String
  ) : NavDirections {
    override public val actionId: Int = R.id.action_team_details_to_teamsMembersSearchFragment

    override public val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("teamId", this.teamId)
        return result
      }
  }

  /**
   * Every data class above is private, so these functions are the only way to build the requests,
   * and each returns only the NavDirections interface.
   */
  public companion object {
    public fun actionReportingTeamDetailsFragmentToReportingAssignedCoursesFragment(assignedCourseDetails: AssignedCourseNavigationData,
        dueItems: Boolean): NavDirections =
        ActionReportingTeamDetailsFragmentToReportingAssignedCoursesFragment(assignedCourseDetails,
        dueItems)

    public fun actionReportingTeamDetailsFragmentToShowTeamDialog(currentTeam: Team): NavDirections
        = ActionReportingTeamDetailsFragmentToShowTeamDialog(currentTeam)

    public fun actionTeamDetailsToReportingLearnerDetailsGraph(learnerDetails: LearnerReportData,
        dueItems: Boolean, teamName: String): NavDirections =
        ActionTeamDetailsToReportingLearnerDetailsGraph(learnerDetails, dueItems, teamName)

    public fun actionTeamDetailsToTeamCoursesSearchFragment(teamId: String): NavDirections =
        ActionTeamDetailsToTeamCoursesSearchFragment(teamId)

    public fun actionTeamDetailsToTeamDueDatesFragment(teamDetails: TeamDetails): NavDirections =
        ActionTeamDetailsToTeamDueDatesFragment(teamDetails)

    public fun actionTeamDetailsToTeamsMembersSearchFragment(teamId: String): NavDirections =
        ActionTeamDetailsToTeamsMembersSearchFragment(teamId)
  }
}
