/*
 * Shows a dialog that cannot be cancelled by back press or outside taps. It displays a newly
 * created team's name and can optionally show a message. When the user closes it, it asks the
 * activity-scoped learning view model to show the app review. newInstance packs the name and
 * message flag into the arguments bundle. onCreateView inflates the binding, onViewCreated copies
 * the arguments into it and wires the close button, and onStart sizes the window once the dialog
 * exists. The binding must be assigned in onCreateView before any code reads it.
 */
package com.dalnotix.android.axis.learning.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.activityViewModels
import app.databinding.TeamCelebrationDialogBinding
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel
import com.dalnotix.android.utils.ScreenLayoutUtils

/**
 * Dialog fragment showing celebration and promising message when creating team before doing
 * app review if necessary
 */
class TeamCreatedCelebrationFragment : AppCompatDialogFragment() {

    private var _binding: TeamCelebrationDialogBinding? = null

    /**
     * Throws a NullPointerException if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!

    /**
     * activityViewModels gives this fragment the same instance the hosting activity and its other
     * fragments use, so the review request reaches them.
     */
    private val learningViewModel: LearningViewModel by activityViewModels()

    /**
     * Removes the dialog's title bar; the window feature has to be requested here, before the
     * dialog's content is set.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The parent is not attached here; the dialog fragment places the returned root into its
        // window itself.
        _binding = TeamCelebrationDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Use 100% of screen width for small screens
        if (dialog != null) {
            // On tablet layouts the width is a fixed dimension truncated to whole pixels; on other
            // layouts MATCH_PARENT fills the screen width.
            val width = if (ScreenLayoutUtils.isTabletLayout(requireContext()))
                resources.getDimension(R.dimen.team_celebration_content_width).toInt()
            else MATCH_PARENT
            // The window exists once onStart runs, so its size is set here, and the height wraps
            // the content.
            dialog!!.window!!.setLayout(
                width,
                WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the argument is missing, the title keeps whatever text the layout defines.
        arguments?.getString(TEAM_NAME)?.let { teamName ->
            binding.teamTitle.text = teamName
        }

        // getBoolean returns false for a missing key, so whenever the arguments bundle exists, an
        // absent flag hides the message.
        arguments?.getBoolean(SHOW_MESSAGE)?.let { showMessage ->
            binding.celebrationMessage.visibility = if (showMessage) VISIBLE else GONE
        }
        binding.cancelButton.setOnClickListener {
            // The review request is sent before dismiss, so it is issued while the fragment is
            // still attached.
            learningViewModel.showAppReviewAfterTeamCreationOrUpdate()
            dismiss()
        }
    }

    companion object {
        const val TEAM_NAME = "TEAM_NAME"
        const val SHOW_MESSAGE = "SHOW_MESSAGE"

        /**
         * Build the dialog through this factory so the arguments carry both values; a fragment the
         * system recreates gets the same bundle back.
         */
        fun newInstance(
            teamName: String,
            showManagerMessage: Boolean
        ) = TeamCreatedCelebrationFragment().apply {
            // With back press and outside taps disabled, the cancel button is the user's way to
            // close the dialog and trigger the review request.
            isCancelable = false // Custom cancel button
            arguments = Bundle().apply {
                putString(TEAM_NAME, teamName)
                putBoolean(SHOW_MESSAGE, showManagerMessage)
            }
        }
    }
}
