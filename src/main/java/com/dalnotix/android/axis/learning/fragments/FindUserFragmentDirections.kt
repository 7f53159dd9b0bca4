/*
 * Builds the navigation action that carries a draft team member and a role status from the member
 * search screen to the role switching screen. The companion factory wraps both values in a private
 * NavDirections data class. Its actionId names the navigation graph action, and its arguments
 * getter packs each value into a Bundle under a fixed key.
 */
package com.dalnotix.android.axis.learning.fragments

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.DraftTeamMember
import com.dalnotix.android.axis.learning.utils.ManageRoleStatus
import java.io.Serializable

/**
 * The private constructor means nothing creates this class; callers use only the companion
 * factory.
 */
public class FindUserFragmentDirections private constructor() {
    private data class ActionMemberSearchFragmentToSwitchRoleFragment(
        public val currentTeamMember: DraftTeamMember,
        public val manageRoleStatus: ManageRoleStatus,
    ) : NavDirections {
        public override val actionId: Int = R.id.action_memberSearchFragment_to_switchRoleFragment

        /**
         * A fresh Bundle is built on every read, so later reads pick up nothing stored in an
         * earlier one.
         */
        public override val arguments: Bundle
            get() {
                val result = Bundle()
                // The check runs on the declared class at runtime, and Parcelable wins if a type
                // is both. If a type is neither, the exception surfaces when arguments is read,
                // not when the directions object is created.
                if (Parcelable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    result.putParcelable("currentTeamMember", this.currentTeamMember as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(DraftTeamMember::class.java)) {
                    result.putSerializable("currentTeamMember",
                        this.currentTeamMember as Serializable)
                } else {
                    throw UnsupportedOperationException(DraftTeamMember::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
                }
                // The same Parcelable-then-Serializable choice is repeated for the role status,
                // under its own key.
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

    public companion object {
        public fun actionMemberSearchFragmentToSwitchRoleFragment(
            currentTeamMember: DraftTeamMember,
            manageRoleStatus: ManageRoleStatus,
        ): NavDirections = ActionMemberSearchFragmentToSwitchRoleFragment(currentTeamMember,
            manageRoleStatus)
    }
}
