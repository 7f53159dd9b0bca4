/*
 * Builds the navigation action from the switch-role screen to the role-change dialog, carrying one
 * role-change value. Because the outer constructor and the action class are both private, the
 * companion factory is the only way to get one. The returned NavDirections pairs a fixed action id
 * with a Bundle that is rebuilt each time arguments is read.
 */
package com.dalnotix.android.axis

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dalnotix.android.axis.learning.utils.RoleChangeStatusWithNewRole
import java.io.Serializable

class SwitchRoleFragmentDirections private constructor() {
  private data class ActionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(
    val roleStateChange: RoleChangeStatusWithNewRole
  ) : NavDirections {
    override val actionId: Int =
        R.id.action_switchRoleFragment_to_roleChangeDialogFragmentWithCancellation

    override val arguments: Bundle
      @Suppress("CAST_NEVER_SUCCEEDS")
      get() {
        val result = Bundle()
        // The branch depends on the declared class, not the instance, so the same put call is used
        // for every value. Parcelable is checked first, so a type that implements both interfaces
        // is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
          result.putParcelable("roleStateChange", this.roleStateChange as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(RoleChangeStatusWithNewRole::class.java)) {
          result.putSerializable("roleStateChange", this.roleStateChange as Serializable)
        } else {
          // This is only thrown when arguments is read, not when the action is created by the
          // factory.
          throw UnsupportedOperationException(RoleChangeStatusWithNewRole::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    public fun actionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(
      roleStateChange: RoleChangeStatusWithNewRole
    ): NavDirections =
        ActionSwitchRoleFragmentToRoleChangeDialogFragmentWithCancellation(roleStateChange)
  }
}
