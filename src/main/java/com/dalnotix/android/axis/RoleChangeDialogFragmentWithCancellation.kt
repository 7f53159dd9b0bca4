/*
 * Asks the user to confirm a role switch described by the navigation arguments and, on
 * confirmation, passes the new role to the view model shared with the hosting activity.
 */
package com.dalnotix.android.axis

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.axis.learning.utils.RoleChangeStatus
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

class RoleChangeDialogFragmentWithCancellation : DialogFragment() {

    /**
     * Scoped to the activity, so the change reaches the same ManageTeamViewModel instance that
     * other fragments of this activity obtain.
     */
    private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
    private val args by navArgs<RoleChangeDialogFragmentWithCancellationArgs>()
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val title = resources.getString(R.string.switch_user_role)
        val roleStateChange = args.roleStateChange
        // Only the manager and supervisor statuses have a message; any other status shows the
        // title with an empty message.
        val message = when (roleStateChange.roleChangeStatus) {
            RoleChangeStatus.CHANGING_MANAGER -> resources.getString(R.string.switch_manager_message)
            RoleChangeStatus.CHANGING_SUPERVISOR -> resources.getString(R.string.switch_supervisor_message)
            else -> ""
        }
        // The positive button forwards only newRole. The negative button has no listener, so it
        // just dismisses the dialog without calling the view model.
        return AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.role_change) { dialog, which ->
                manageTeamViewModel.handleAuthorizedRoleChange(roleStateChange.newRole)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }
}
