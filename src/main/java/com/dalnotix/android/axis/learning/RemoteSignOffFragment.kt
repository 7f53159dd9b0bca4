/*
 * Shows one course-assignment step received through navigation arguments and lets the manager sign
 * it off remotely. onCreateView copies the step and its assignment into the activity-scoped
 * ManagerViewModel, styles the toolbar and fills in the step details. onViewCreated then connects
 * the connectivity and sign-off state observers and the button's click handler. The button is
 * enabled only while the device is connected and the view model does not report a self sign-off.
 * The toolbar arrow, the system back button and a LOADED sign-off state all leave through
 * navigateBack, which clears the view model's selections before popping.
 */
package com.dalnotix.android.axis.learning

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.RemoteSignOffFragmentBinding
import com.dalnotix.android.axis.ConnectionStateMonitor
import com.dalnotix.android.axis.ManagerActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.utils.FormatHtmlString
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.util.HashMap

class RemoteSignOffFragment : Fragment() {
    private lateinit var activityStep: CourseAssignmentStep
    private lateinit var courseAssignment: CourseAssignment
    internal val viewModel: ManagerViewModel by activityViewModels()
    val args: RemoteSignOffFragmentArgs by navArgs()

    // This property is only valid between onCreateView and
    // onDestroyView.
    private var _binding: RemoteSignOffFragmentBinding? = null
    /**
     * Throws if read outside the onCreateView to onDestroyView window, because _binding is null
     * there.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = RemoteSignOffFragmentBinding.inflate(inflater, container, false)
        // get activity step from arguments
        activityStep = args.activityStep
        courseAssignment = args.courseAssignment
        // set activity step in the viewModel
        viewModel.setSelectedCourseStep(activityStep)
        viewModel.setSelectedCourseAssignment(courseAssignment)
        // Runs here so that isSelfSignOff is already set when the connectivity observer reads it
        // in onViewCreated.
        viewModel.checkIfSelfSignOff()
        (activity as ManagerActivity?)?.styleToolbar(
            activityStep.title,
            ColorDrawable(ContextCompat.getColor(requireContext(), R.color.neutral_900)),
            resources.getColor(R.color.white, null),
            resources.getDrawable(R.drawable.ic_arrow_back_white, null),
        )

        displayData(activityStep)

        // The sign-off button is shown only for steps that need a sign-off; otherwise it is
        // removed from layout entirely.
        if (CourseAssignmentUtils.needsSignOff(activityStep)) {
            binding.signOffButton.visibility = View.VISIBLE
        } else {
            binding.signOffButton.visibility = View.GONE
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The sign-off state lives in the activity-scoped view model and outlives this view, so it
        // is reset before the view is released.
        viewModel.resetCourseStepSignOffState()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null connectivity value falls through to the else branch and leaves the button as it
        // was.
        ConnectionStateMonitor(requireContext()).observe(viewLifecycleOwner) { isConnected ->
            when(isConnected) {
                true ->  {
                    // For example, when connected and isSelfSignOff is true, the button is
                    // disabled.
                    binding.signOffButton.enableButton(!viewModel.isSelfSignOff)
                }
                false -> {
                    binding.signOffButton.enableButton(false)
                }
                else -> {
                    // Do nothing
                }
            }
        }

        // Drives the spinner and result handling for the request started by the button's click
        // handler below.
        viewModel.getStepSignOffState().observe(viewLifecycleOwner, { state ->
            if (state == NetworkState.LOADING) {
                binding.progressBar.visibility = View.VISIBLE
            } else if (state == NetworkState.LOADED) {
                navigateBack()
                binding.progressBar.visibility = View.GONE
                binding.signOffButton.visibility = View.GONE
            } else {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(context, resources.getString(R.string.common_error_message), Toast.LENGTH_SHORT).show()
            }
        })

        handleStepSignOff(activityStep)

        (activity as ManagerActivity?)?.setNavigationOnClickListener {
            navigateBack()
        }
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            },
        )
    }

    companion object {
        const val TAG = "RemoteSignOffFragment"
        /**
         * Key under which the trainer comment is sent with the sign-off request.
         */
        const val trainer_comments_key = "signOffComment"
    }

    private fun displayData(step: CourseAssignmentStep) {
        binding.stepTitle.description.text = FormatHtmlString.fromHtml(step.description!!)
        val hours = CourseDetailsUtils().convertMinutesToHours(step.estimatedTimeInMinutes.toInt())
        with(binding.stepTitle.duration) {
            setCustomView(
                true,
                hours,
                R.plurals.steps_durationInHours,
                R.plurals.steps_durationInMinutesFull
            )
        }
        binding.stepTitle.stepsCount.text = getStepCount(step)
    }

    fun getStepCount(step: CourseAssignmentStep): Spanned {
        // indexOf returns -1 for a step not in the list, which makes the index 0. The third step
        // gives 2 + 1 = 3.
        val stepIndex = courseAssignment.steps.indexOf(step) + 1
        // The total is the list size plus one, so a five-step course reads 6.
        val stepCount = courseAssignment.steps.size + 1
        return FormatHtmlString.fromHtml(
            getString(R.string.course_step_count, String.format(resources.getString(R.string.course_progress_text), stepIndex, stepCount))
        )
    }

    internal fun navigateBack() {
        // Clears the shared selections so that no step or assignment stays selected in the
        // activity-scoped view model after this screen closes.
        viewModel.setSelectedCourseStep(null)
        viewModel.setSelectedCourseAssignment(null)
        findNavController().popBackStack()
    }

    private fun handleStepSignOff(step: CourseAssignmentStep) {
        // The map is built once per view with an empty trainer comment, and every click sends that
        // same map.
        val comment = HashMap<String, String>()
        comment[trainer_comments_key] = ""
        binding.signOffButton.setOnClickListener {
            viewModel.courseStepSignOff(step.assignedCourseId, step.assignedCourseStepId, comment)
        }
    }
}
