/*
 * Asks the user to confirm deleting the team member passed in through navigation arguments. On
 * confirmation, the delete request goes to the ManageTeamViewModel scoped to the activity, which
 * is the same instance that other fragments in that activity get.
 */
package com.dalnotix.android.axis

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.axis.learning.viewmodel.ManageTeamViewModel

class UserDeletionDialogFragmentWithCancellation : DialogFragment() {
  private val manageTeamViewModel: ManageTeamViewModel by activityViewModels()
  private val args: UserDeletionDialogFragmentWithCancellationArgs by
      navArgs<UserDeletionDialogFragmentWithCancellationArgs>()

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val dialogTitle = resources.getString(R.string.delete_user)
    val dialogMessage = resources.getString(R.string.remove_user_warning)
    // args is lazy and is only read inside the positive-button click. A missing or null argument
    // therefore fails on that click, not when the dialog opens.
    return AlertDialog.Builder(requireActivity())
        .setTitle(dialogTitle)
        .setMessage(dialogMessage)
        .setPositiveButton(R.string.delete_user) { _, _ ->
          manageTeamViewModel.deleteTeamMember(args.currentTeamMember)
        }
        .setNegativeButton(R.string.cancel) { _, _ -> dismiss() }
        .create()
  }
}
