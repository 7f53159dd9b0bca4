/*
 * Builds the navigation requests that leave the manage-team screen. Each companion function
 * returns a NavDirections that pairs a destination action id with an arguments Bundle. Routes
 * without arguments use ActionOnlyNavDirections. Routes that carry a DraftTeamMember, plus a team
 * id string or a ManageRoleStatus, use private data classes whose arguments getter builds a new
 * Bundle on every read. Object arguments go in as Parcelable when their class implements it,
 * otherwise as Serializable, otherwise the getter throws, so a bad type fails only when arguments
 * are read.
 */
package com.dalnotix.android.axis.learning.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; callers reach the routes only
 * through the companion functions.
 */
class ManageTeamFragmentDirections private constructor() {
  /**
   * Carries the selected member and the team id to the manage-team action; being a data class, two
   * instances with equal fields compare equal.
   */
  private data class ActionManageTeamFragmentToManageTeamAction(
    val currentTeamMember: DraftTeamMember,
    val currentTeamId: String
  ) : NavDirections {
    override val actionId: Int = R.id.action_manage_team_fragment_to_manageTeamAction

    override val arguments: Bundle
      get() {
        val result = Bundle()
        // The test is on the declared class DraftTeamMember, not on the runtime object. Parcelable
        // is tried first, so a type implementing both interfaces is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember",
              this@ActionManageTeamFragmentToManageTeamAction.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this@ActionManageTeamFragmentToManageTeamAction.currentTeamMember as Serializable)
        } else {
          // The message mentions Enum, but Java enums are Serializable, so an enum type would
          // already have taken the branch above.
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The team id is stored as a plain string under its own key, next to the member.
        result.putString("currentTeamId",
            this@ActionManageTeamFragmentToManageTeamAction.currentTeamId)
        return result
      }
  }

  /**
   * The deletion dialog receives only the member; unlike the other member routes, no team id is
   * put in the Bundle.
   */
  private data class ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(
    val currentTeamMember: DraftTeamMember
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_manage_team_fragment_to_userDeletionDialogFragmentWithCancellation

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember",
              this@ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this@ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Two object arguments are each checked on their own class, so either one can make the getter
   * throw.
   */
  private data class ActionManageTeamFragmentToSwitchRoleFragment(
    val currentTeamMember: DraftTeamMember,
    val manageRoleStatus: ManageRoleStatus
  ) : NavDirections {
    override val actionId: Int = R.id.action_manage_team_fragment_to_switchRoleFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember",
              this@ActionManageTeamFragmentToSwitchRoleFragment.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this@ActionManageTeamFragmentToSwitchRoleFragment.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // If ManageRoleStatus implements neither interface, the member has already been put but
        // the exception below drops the partly filled Bundle, and nothing is returned.
        if (Parcelable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          result.putParcelable("manageRoleStatus",
              this@ActionManageTeamFragmentToSwitchRoleFragment.manageRoleStatus as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(ManageRoleStatus::class.java)) {
          result.putSerializable("manageRoleStatus",
              this@ActionManageTeamFragmentToSwitchRoleFragment.manageRoleStatus as Serializable)
        } else {
          throw UnsupportedOperationException(ManageRoleStatus::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  /**
   * Same fields and Bundle keys as the manage-team action, differing only in the destination
   * action id.
   */
  private data class ActionManageTeamFragmentToResetMemberPasswordDialogFragment(
    val currentTeamMember: DraftTeamMember,
    val currentTeamId: String
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_manage_team_fragment_to_resetMemberPasswordDialogFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putParcelable("currentTeamMember",
              this@ActionManageTeamFragmentToResetMemberPasswordDialogFragment.currentTeamMember as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
          result.putSerializable("currentTeamMember", this@ActionManageTeamFragmentToResetMemberPasswordDialogFragment.currentTeamMember as Serializable)
        } else {
          throw UnsupportedOperationException(DraftTeamMember::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putString("currentTeamId",
            this@ActionManageTeamFragmentToResetMemberPasswordDialogFragment.currentTeamId)
        return result
      }
  }

  /**
   * These functions are the only public way to get the directions; they only store their
   * arguments, and types are checked later when arguments is read.
   */
  companion object {
    /**
     * Wraps the pop action id with no arguments; ActionOnlyNavDirections reports an empty Bundle.
     */
    public fun actionManageTeamFragmentPop(): NavDirections =
        ActionOnlyNavDirections(R.id.action_manageTeamFragment_pop)

    public fun actionManageTeamFragmentToMemberSearchFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_manage_team_fragment_to_member_search_fragment)

    /**
     * Construction never checks serialization, so an unsupported DraftTeamMember type gets through
     * here and fails only when the Bundle is built.
     */
    public fun actionManageTeamFragmentToManageTeamAction(currentTeamMember: DraftTeamMember,
        currentTeamId: String): NavDirections = ActionManageTeamFragmentToManageTeamAction(currentTeamMember,
        currentTeamId)

    public fun actionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(currentTeamMember: DraftTeamMember):
        NavDirections =
        ActionManageTeamFragmentToUserDeletionDialogFragmentWithCancellation(currentTeamMember)

    public fun actionManageTeamFragmentToSwitchRoleFragment(currentTeamMember: DraftTeamMember,
        manageRoleStatus: ManageRoleStatus): NavDirections =
        ActionManageTeamFragmentToSwitchRoleFragment(currentTeamMember, manageRoleStatus)

    public fun
        actionManageTeamFragmentToResetMemberPasswordDialogFragment(currentTeamMember: DraftTeamMember,
        currentTeamId: String): NavDirections =
        ActionManageTeamFragmentToResetMemberPasswordDialogFragment(currentTeamMember, currentTeamId)
  }
}
