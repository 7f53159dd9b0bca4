/*
 * Shows one SCORM course step, lets the learner open its content in a web view and then mark the
 * step complete once the SCORM server reports it finished. Clicks call into a fragment-scoped view
 * model, and the work continues in the LiveData observers that displayData and handleScormStep
 * register. Those observers toggle the progress bar, launch the content, show dialogs, or navigate
 * up. onCreateView must run first, because it assigns step and viewModelContract, which every
 * later call reads. The activity-shared model supplies the course assignment and connectivity and
 * receives the assignment updates back.
 */
package com.dalnotix.android.axis

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.dalnotix.android.AppServices
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.fragments.ScormWebViewActivity
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.setHtmlText
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.api.LearnerInfo
import com.dalnotix.api.RegistrationInfo
import com.dalnotix.api.ScormContentStatus
import app.databinding.ScormStepBinding

@Suppress("MagicNumber")
class SCORMStepFragment : Fragment() {
    /**
     * Non-null only between onCreateView and onDestroyView; any binding access outside that window
     * throws.
     */
    private var _binding: ScormStepBinding? = null
    private val binding get() = _binding!!
    /**
     * The nav argument carrying the step; it is copied into step in onCreateView.
     */
    private val args: SCORMStepFragmentArgs by navArgs()
    private lateinit var step: CourseAssignmentStep
    /**
     * Activity-scoped instance shared with the other step screens, unlike viewModelContract, which
     * is built per fragment.
     */
    private val model: CourseDetailViewModel by activityViewModels()
    /**
     * A separate CourseDetailViewModel owned by this fragment and created through factory; all
     * SCORM network calls go through it.
     */
    private lateinit var viewModelContract: StepViewModelContract
    private var factory: CourseDetailViewModelProviderFactory? = null

    /*
    * Fills in the step details and observes the SCORM progress and completion states.
    * */
    private fun displayData() {
        // Throws if the step has no description.
        binding.stepTitlePart.description.setHtmlText(step.description!!)
        val duration = CourseDetailsUtils().convertMinutesToHours(step.estimatedTimeInMinutes.toInt())
        binding.stepTitlePart.duration.setCustomView(
            true,
            duration,
            R.plurals.steps_durationInHours,
            R.plurals.steps_durationInMinutesFull,
        )
        // The cast yields null when the fragment is detached, leaving the text as null rather than
        // crashing.
        binding.stepTitlePart.stepsCount.text = (activity as CourseDetailActivity?)?.getStepCount(step)

        // A completion timestamp means the step is already done, so the completed badge replaces
        // the mark-complete button; without one, the reverse.
        if (step.assigneeCompletionTimestamp != null) {
            binding.stepCompletedBadge.root.visibility = View.VISIBLE
            binding.markCompleteButtonLayout.root.visibility = View.GONE
        } else {
            binding.stepCompletedBadge.root.visibility = View.GONE
            binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
        }

        // Opening the content always starts with a fresh registration; the launch link comes back
        // through scormCourseLaunchLink.
        binding.linkLayout.linkOpenButton.setOnClickListener {
            registerToScormCourse()
        }
        handleScormStep()

        // Copies assignment changes from the fragment's view model into the shared one, so other
        // screens see updated progress.
        viewModelContract.courseAssignment.observe(viewLifecycleOwner) {
            model.selectedCourseAssignment.value = it
        }

        // Asks for the SCORM progress first instead of completing the step directly. With no
        // signed-in account, the click does nothing.
        binding.markCompleteButtonLayout.button.setOnClickListener {
            val account = AppServices.getInstance().apiContext?.account
            if (account != null) {
                viewModelContract.getScormProgress(
                    account.s9id,
                    step.assignedCourseStepId,
                    step.scorm!!.rusticiCourseId,
                )
            }
        }

        // Any state other than LOADING or LOADED is treated as a failure and shows the
        // incomplete-content dialog.
        viewModelContract.scormProgressState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> binding.progressBar.visibility = View.VISIBLE
                NetworkState.LOADED -> binding.progressBar.visibility = View.GONE
                else -> {
                    binding.progressBar.visibility = View.GONE
                    displayFinishCourseMessage()
                }
            }
        }

        // Only a COMPLETED registration status leads to completing the step. Every other status,
        // including null, prompts the learner to reopen the content.
        viewModelContract.scormRegistrationCompletion.observe(viewLifecycleOwner) {
            if (it == ScormContentStatus.COMPLETED) {
                // Passes an empty map, so no extra fields are sent with the completion.
                viewModelContract.completeStep(
                    step.assignedCourseId,
                    step.assignedCourseStepId,
                    HashMap<String, String>(),
                )
            } else {
                displayFinishCourseMessage()
            }
        }
    }

   /**
    * Offers to reopen the content via a new registration, or to dismiss.
    */
   private  fun displayFinishCourseMessage() {
        val adb = AlertDialog.Builder(requireContext())
        adb.setTitle(resources.getString(R.string.incomplete_content))
        adb.setMessage(resources.getString(R.string.incomplete_content_description))
        adb.setPositiveButton(
            resources.getString(R.string.open_step),
            { _, _ -> registerToScormCourse() },
        )
        adb.setNegativeButton(
            resources.getString(R.string.cancel),
            { dialog, _ -> dialog?.dismiss() },
        )
        val dialog = adb.create()
        dialog.show()
        // AlertDialog creates its buttons only on show(), so recoloring must come after
        // dialog.show().
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            .setTextColor(resources.getColor(R.color.action_800, activity?.theme))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            .setTextColor(resources.getColor(R.color.action_800, activity?.theme))
    }

    private fun handleScormStep() {
        // LOADED logs the open-button analytics event. Failure offers a reload dialog that retries
        // the registration.
        viewModelContract.scormRegistrationState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> binding.progressBar.visibility = View.VISIBLE
                NetworkState.LOADED -> {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.OPEN_BUTTON.lookupKey,
                    )
                    binding.progressBar.visibility = View.GONE
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    showErrorToReload()
                }
            }
        }

        // A null link or launch link is ignored. Otherwise, ScormWebViewActivity starts with the
        // link and the title under the companion keys.
        viewModelContract.scormCourseLaunchLink.observe(viewLifecycleOwner) { link ->
            link?.launchLink?.let { launchLink ->
                val intent = Intent(activity, ScormWebViewActivity::class.java)
                intent.putExtra(scormLink, launchLink)
                intent.putExtra(scormTitle, step.scorm?.rusticiTitle)
                activity?.startActivity(intent)
            }
        }

        // On success, the completion is logged, the shared model's back-navigation state is
        // updated with the step, and the screen closes. On failure, a toast is shown and the
        // screen stays open.
        viewModelContract.stepCompletionState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> binding.progressBar.visibility = View.VISIBLE
                NetworkState.LOADED -> {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey,
                    )
                    binding.progressBar.visibility = View.GONE
                    model.updateBackNavigationState(args.scormStep)
                    findNavController().navigateUp()
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    /**
     * Does nothing without a signed-in account. It also throws if the step has no SCORM data.
     */
    private fun registerToScormCourse(){
        AppServices.getInstance().apiContext?.account?.let { acc ->
            val learnerInfo = LearnerInfo(
                acc.s9id,
                acc.firstName,
                acc.lastName,
            )

            // Bundles the fixed redirect location, the learner, the assigned step id and the SCORM
            // course id for the registration request.
            val registrationInfo = RegistrationInfo(
                redirectLocation,
                learnerInfo,
                step.assignedCourseStepId,
                step.scorm!!.rusticiCourseId,
            )
            viewModelContract.registerToScormCourse(registrationInfo)
        }
    }

    /**
     * Its single Reload button repeats registerToScormCourse, so each failure can be retried from
     * the same dialog.
     */
    private fun showErrorToReload() {
        val adb = AlertDialog.Builder(requireContext())
        adb.setMessage(resources.getString(R.string.common_error_message))
        adb.setNeutralButton(
            resources.getString(R.string.reload),
            { _, _ -> registerToScormCourse() },
        )
        val dialog = adb.create()
        dialog.show()
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
            .setTextColor(resources.getColor(R.color.action_800, activity?.theme))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        _binding = ScormStepBinding.inflate(inflater, container, false)

        // Must be assigned before onViewCreated, since displayData and the back handler read this
        // lateinit field.
        step = args.scormStep

        // Requires the shared model to already hold a selected course assignment; a null value
        // throws here.
        factory = CourseDetailViewModelProviderFactory(
            model.selectedCourseAssignment.value!!,
            (
                ServiceLocator.instance(requireContext())
                    .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository
                ),
            OrgFeaturesLiveData.get(requireActivity().applicationContext),
        )

        // Scoped to this fragment, so each visit to the step gets its own view model with fresh
        // SCORM states.
        viewModelContract = ViewModelProvider(this ,factory!!).get(CourseDetailViewModel::class.java)

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released so the destroyed view hierarchy is not kept; observers bound to
        // viewLifecycleOwner stop at the same point.
        _binding = null
    }

    /**
     * Runs after onCreateView, so step and viewModelContract are ready before displayData
     * registers its observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (activity as CourseDetailActivity?)?.updateToolBar(title = step.title)

        activity?.actionBar

        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            EventTypes.STEP_DETAILS_EVENT,
            StepDetailsEvents.SCREEN_NAME.lookupKey,
        )
        displayData()

        // true enables both buttons and false disables both; a null value leaves them as they are.
        model.internetConnection.observe(viewLifecycleOwner) {
            if (it == true) {
                binding.markCompleteButtonLayout.button.enableButton(true)
                binding.linkLayout.linkOpenButton.enableButton(true)
            } else if (it == false) {
                binding.markCompleteButtonLayout.button.enableButton(false)
                binding.linkLayout.linkOpenButton.enableButton(false)
            }
        }
        (activity as ComponentActivity?)?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // Bound to viewLifecycleOwner, so it is removed with the view. It logs the exit
                // with the step title and count, then navigates up instead of letting the activity
                // handle back.
                override fun handleOnBackPressed() {
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.STEP_DETAILS_EVENT,
                        StepDetailsEvents.EXIT_STEP.lookupKey,
                        step.title,
                        (activity as CourseDetailActivity?)?.getStepCount(step).toString(),
                    )
                    findNavController().navigateUp()
                }
            },
        )
    }

    companion object {
        private const val redirectLocation = "https://redirect.example/scorm/home"
        /**
         * Intent extra keys for the launch link and the title; public so other classes can use the
         * same keys.
         */
        const val scormLink = "scorm_link_to_open"
        const val scormTitle = "scorm_title_to_display"
    }
}
