/*
 * Shows a course step that points to an external web page, lets the learner open that page in
 * another app, and lets them mark the step complete. onCreateView reads the step from the
 * navigation arguments and the current assignment from the activity-scoped model, then builds a
 * second, fragment-scoped view model through a factory and uses it only through
 * StepViewModelContract. onViewCreated fills the views, attaches observers and wires click
 * handlers, all relying on the binding and fields set in onCreateView. A successful completion
 * records back-navigation state on the shared model and pops the back stack. Titles, step counts
 * and analytics happen only when the host activity is a CourseDetailActivity.
 */
package com.dalnotix.android.axis.learning.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.ExternalUrlStepBinding
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.DalnotixRepository
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData
import com.dalnotix.android.axis.learning.repository.LearningRepository
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModelProviderFactory
import com.dalnotix.android.axis.learning.viewmodel.StepViewModelContract
import com.dalnotix.android.axis.serviceLocator.ServiceLocator
import com.dalnotix.android.utils.HtmlTextUtils
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.util.HashMap

class ExternalURLStepFragment : Fragment() {

    private var _binding: ExternalUrlStepBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException because of the non-null assertion.
     */
    private val binding get() = _binding!!

    val args: ExternalURLStepFragmentArgs by navArgs()
    /**
     * Created with ViewModelProvider(this, ...), so it belongs to this fragment and is a separate
     * instance from the activity-scoped model below, even though both use the
     * CourseDetailViewModel class.
     */
    private lateinit var viewModelContract: StepViewModelContract
    private lateinit var linkStep: CourseAssignmentStep
    private var factory: CourseDetailViewModelProviderFactory? = null
    private val model: CourseDetailViewModel by activityViewModels()

    companion object {
        private const val TAG = "ExternalURLStepFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ExternalUrlStepBinding.inflate(inflater, container, false)
        linkStep = args.linkStep

        // The activity-scoped model must already hold a selected assignment; if it is null this
        // assertion throws and the screen cannot be created.
        val courseAssignment = model.selectedCourseAssignment.value!!

        val repository = ServiceLocator.instance(requireContext())
            .getRepository(DalnotixRepository.Type.LEARNING) as LearningRepository

        val orgFeaturesLiveData =
            OrgFeaturesLiveData.get(requireActivity().applicationContext)
        factory =
            CourseDetailViewModelProviderFactory(courseAssignment, repository, orgFeaturesLiveData)
        // The cast succeeds only if CourseDetailViewModel implements StepViewModelContract;
        // otherwise a ClassCastException is thrown here.
        viewModelContract =
            ViewModelProvider(this, factory!!)[CourseDetailViewModel::class.java] as StepViewModelContract

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the destroyed view hierarchy be released while the fragment
        // instance itself may stay on the back stack.
        _binding = null
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // update activity title
        val activity = activity as CourseDetailActivity?
        activity?.let {
            activity.updateToolBar(
                title = linkStep.title
            )
        }

        //Screen viewed event
        activity?.logAnalyticsCourseEvents(EventTypes.STEP_DETAILS_EVENT, StepDetailsEvents.SCREEN_NAME.lookupKey)

        // These calls run after onCreateView, so linkStep, viewModelContract and the binding are
        // already set.
        displayData()
        addObservers()
        addClickHandlers()
    }

    private fun displayData() {
        // Throws if the step has no description, because of the non-null assertion.
        HtmlTextUtils.setHtmlText(binding.stepTitlePart.description, linkStep.description!!)
        // update estimated time
        CourseDetailsUtils().let { utils ->
            val estimatedTime = linkStep.estimatedTimeInMinutes.toInt()
            val calculateTime = utils.convertMinutesToHours(estimatedTime)

            binding.stepTitlePart.duration.setCustomView(
                true,
                calculateTime,
                R.plurals.steps_durationInHours,
                R.plurals.steps_durationInMinutesFull
            )
        }

        //Update step count
        var stepNumber: Spanned? = null
        // If the host is not a CourseDetailActivity, stepNumber stays null and the step count text
        // is cleared.
        val activity = activity as CourseDetailActivity?
        activity?.let {
            stepNumber = activity.getStepCount(linkStep)
        }
        binding.stepTitlePart.stepsCount.text = stepNumber

        // A non-null completion timestamp means the step is already done, so the badge is shown
        // and the mark-complete layout is hidden; otherwise the badge is hidden and the button is
        // shown.
        if (linkStep.assigneeCompletionTimestamp != null) {
            binding.stepCompletedBadge.root.visibility = View.VISIBLE
            disableButton()
        } else {
            binding.stepCompletedBadge.root.visibility = View.GONE
            binding.markCompleteButtonLayout.root.visibility = View.VISIBLE
        }
    }


    private fun addObservers() {
        // Any state other than LOADING or LOADED counts as a failure: the spinner is hidden and a
        // generic error toast is shown. LOADED leaves the spinner visible because the screen is
        // about to be popped.
        viewModelContract.stepCompletionState.observe(viewLifecycleOwner, { response ->
            when (response) {
                NetworkState.LOADING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    val activity = activity as CourseDetailActivity?
                    activity?.let {
                        //logCompleteButtonAnalyticsEvent
                        activity.logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.MARK_COMPLETE_BUTTON.lookupKey
                        )
                    }
                    // args.linkStep is the same step that onCreateView stored in linkStep.
                    model.updateBackNavigationState(args.linkStep)
                    findNavController().popBackStack()
                }
                else -> {
                    binding.progressBar.visibility = View.GONE
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                }
            }
        })

        // Copies each assignment update from the fragment's view model into the activity-scoped
        // model, so other screens that read selectedCourseAssignment see the latest progress.
        viewModelContract.courseAssignment.observe(viewLifecycleOwner, { response ->
            model.selectedCourseAssignment.value = response
        })

        // A null value leaves both buttons in their current enabled state; only an explicit true
        // or false changes them.
        model.internetConnection.observe(viewLifecycleOwner, { response ->

            if(response == true) {
                //enable buttons
                binding.markCompleteButtonLayout.button.enableButton(true)
                binding.linkLayout.linkOpenButton.enableButton(true)
            }
            else if (response == false) {
                //disable buttons
                binding.markCompleteButtonLayout.button.enableButton(false)
                binding.linkLayout.linkOpenButton.enableButton(false)
            }
        })
    }

    private fun addClickHandlers() {
        binding.linkLayout.linkOpenButton.setOnClickListener {
            val activity = activity as CourseDetailActivity?
            activity?.let {
                //logOpenButtonAnalyticsEvent
                activity.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.OPEN_BUTTON.lookupKey
                )
            }
            val webpage = Uri.parse(linkStep.externalUrl)
            val intent = Intent(Intent.ACTION_VIEW, webpage)
            // If no installed app can handle the view intent, the failure is only logged and the
            // user gets no feedback. A null activity means nothing is started.
            try {
                activity?.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogUtils.logDebug(TAG, "No Intent available to handle action")
            }
        }

        binding.markCompleteButtonLayout.button.setOnClickListener {
            // completeStep is sent an empty parameter map.
            val params: HashMap<String, String> = HashMap()
            viewModelContract.completeStep(
                linkStep.assignedCourseId,
                linkStep.assignedCourseStepId,
                params
            )
        }

        // The callback is tied to the view lifecycle, so it is removed when the view is destroyed.
        // Because it is created enabled, it replaces the default back handling.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {

                    // log exitStepAnalyticsEvent
                    val activity = activity as CourseDetailActivity?
                    activity?.let {
                        // The exit event carries the step title and the step count as a string.
                        activity.logAnalyticsCourseEvents(
                            EventTypes.STEP_DETAILS_EVENT,
                            StepDetailsEvents.EXIT_STEP.lookupKey,
                            linkStep.title, activity.getStepCount(
                                linkStep
                            ).toString()
                        )
                    }

                    // The callback pops the back stack itself, because an enabled callback stops
                    // the system's default back navigation.
                    this@ExternalURLStepFragment.findNavController().popBackStack()
                }
            })
    }

    /**
     * Hides the whole mark-complete layout instead of only disabling the button, so an
     * already-completed step offers no way to complete it again.
     */
    private fun disableButton() {
        binding.markCompleteButtonLayout.root.visibility = View.GONE
    }
}
