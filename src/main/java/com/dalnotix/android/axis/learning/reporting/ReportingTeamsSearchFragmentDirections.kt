/*
 * Builds the navigation actions that leave the team search screen, each carrying one argument in a
 * Bundle. Callers get them only through the companion factory functions, which return
 * NavDirections holding an action id and a Bundle built on demand. That Bundle stores the argument
 * as Parcelable or Serializable, chosen by its class, and otherwise throws
 * UnsupportedOperationException.
 */
package com.dalnotix.android.axis.learning.reporting

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.TeamDetails
import java.io.Serializable

/**
 * The private constructor leaves the companion functions as the only way to obtain these actions.
 */
class ReportingTeamsSearchFragmentDirections private constructor() {
  private data class ActionTeamSearchToReportingTeamDetailsFragment(
    val selectedTeam: FieldReportTeamDetailsWithRole
  ) : NavDirections {
    override val actionId: Int =
      R.id.action_team_search_to_reporting_team_details_fragment

    /**
     * A new Bundle is built on every read, so changes made to it don't reach later reads.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // Parcelable is checked first, so a type implementing both interfaces is stored as
      // Parcelable.
      if (Parcelable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
        result.putParcelable("selectedTeam", this.selectedTeam as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(FieldReportTeamDetailsWithRole::class.java)) {
        result.putSerializable("selectedTeam", this.selectedTeam as Serializable)
      } else {
        throw UnsupportedOperationException(FieldReportTeamDetailsWithRole::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  private data class ActionTeamSearchToTeamDueDatesFragment(
    val teamDetails: TeamDetails
  ) : NavDirections {
    override val actionId: Int = R.id.action_team_search_to_teamDueDatesFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(TeamDetails::class.java)) {
        result.putParcelable("teamDetails", this.teamDetails as Parcelable)
      } else if (Serializable::class.java.isAssignableFrom(TeamDetails::class.java)) {
        result.putSerializable("teamDetails", this.teamDetails as Serializable)
      } else {
        throw UnsupportedOperationException(TeamDetails::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    public fun actionTeamSearchToReportingTeamDetailsFragment(selectedTeam:
        FieldReportTeamDetailsWithRole): NavDirections =
        ActionTeamSearchToReportingTeamDetailsFragment(selectedTeam)

    public fun actionTeamSearchToTeamDueDatesFragment(teamDetails: TeamDetails): NavDirections =
        ActionTeamSearchToTeamDueDatesFragment(teamDetails)
  }
}
