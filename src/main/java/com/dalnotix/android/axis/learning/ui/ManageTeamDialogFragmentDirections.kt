/*
 * Builds the navigation action from the manage-team dialog to the show-team dialog, carrying one
 * Team under the key "currentTeam". Callers get it through the companion factory, which hides the
 * private data class behind the NavDirections type. The arguments Bundle is rebuilt on every read:
 * the team is stored as Parcelable if Team implements it, otherwise as Serializable, and otherwise
 * the read throws.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.api.Team
import java.io.Serializable

class ManageTeamDialogFragmentDirections private constructor() {
  private data class ActionManageTeamDialogFragmentToShowTeamDialogFragment(
    public val currentTeam: Team
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_manage_team_dialog_fragment_to_show_team_dialog_fragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // Parcelable is tested first, so a Team implementing both interfaces is always stored as
        // Parcelable.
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

  public companion object {
    public fun actionManageTeamDialogFragmentToShowTeamDialogFragment(currentTeam: Team):
        NavDirections = ActionManageTeamDialogFragmentToShowTeamDialogFragment(currentTeam)
  }
}
