/*
 * Packs a team member, and on some routes a team id or role status, into navigation requests for
 * three actions leaving the manage-team-action screen. Callers use only the companion's factory
 * functions, and each one wraps its inputs in a private data class that implements NavDirections.
 * The navigation controller reads actionId to pick the route and reads arguments to get a Bundle,
 * which the getter builds from the stored fields each time it is read. Object arguments are stored
 * as Parcelable when their class allows it, otherwise as Serializable, and any other class makes
 * the getter throw.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

/**
 * The private constructor means no instance of the outer class can be made, so the companion is
 * the only entry point.
 */
class ManageTeamActionFragmentDirections private constructor() {
  public companion object {
    /**
     * Returns the interface type so callers cannot reach the private data class. Nothing is put
     * into a Bundle until arguments is read.
     */
    public fun actionManageTeamActionToUserDeletionDialogFragmentWithCancellation(
      currentTeamMember: DraftTeamMember
    ): NavDirections =
        ActionManageTeamActionToUserDeletionDialogFragmentWithCancellation(currentTeamMember)

    public fun actionManageTeamActionToResetMemberPasswordDialogFragment(
      currentTeamMember: DraftTeamMember,
      currentTeamId: String
    ): NavDirections = ActionManageTeamActionToResetMemberPasswordDialogFragment(currentTeamMember,
        currentTeamId)

    public fun actionManageTeamActionToSwitchRoleFragment(currentTeamMember: DraftTeamMember,
        manageRoleStatus: ManageRoleStatus): NavDirections =
        ActionManageTeamActionToSwitchRoleFragment(currentTeamMember, manageRoleStatus)
  }

  private data class ActionManageTeamActionToUserDeletionDialogFragmentWithCancellation(
    val currentTeamMember: DraftTeamMember
  ) : NavDirections {
    public override val actionId: Int =
        R.id.action_manage_team_action_to_userDeletionDialogFragmentWithCancellation

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        // The check is on the declared class, not the runtime object, so every member takes the
        // same branch. A class implementing both interfaces goes through putParcelable because
        // this test comes first.
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
          // Enum classes implement Serializable, so they take the branch above and never reach
          // this throw, despite the message's wording.
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  private data class ActionManageTeamActionToResetMemberPasswordDialogFragment(
    val currentTeamMember: DraftTeamMember,
    val currentTeamId: String
  ) : NavDirections {
    public override val actionId: Int = R.id.action_manage_team_action_to_resetMemberPasswordDialogFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // These key strings are the names a receiver of the Bundle looks the values up by, so they
        // must match the destination's argument names.
        result.putString("currentTeamId", this.currentTeamId)
        return result
      }
  }

  private data class ActionManageTeamActionToSwitchRoleFragment(
    val currentTeamMember: DraftTeamMember,
    val manageRoleStatus: ManageRoleStatus
  ) : NavDirections {
    public override val actionId: Int = R.id.action_manage_team_action_to_switchRoleFragment

    public override val arguments: Bundle
      @SuppressWarnings("CheckResult")
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Runs only after the member has been stored. If DraftTeamMember fails the check above,
        // the getter throws before the role status is examined.
        if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          result.putParcelable("manageRoleStatus", this.manageRoleStatus as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          result.putSerializable("manageRoleStatus", this.manageRoleStatus as Serializable)
        } else {
          throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }
}
