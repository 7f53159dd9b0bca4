/*
 * Shows the final review step of assigning courses: counts of the chosen courses, assignees and
 * (when teams are off) supervisors, with rows that open edit screens and a button that submits the
 * assignment. Courses come from an activity-scoped search view model, while assignees and
 * supervisors arrive as navigation arguments. The teams flag from AssignCourseViewModel picks one
 * of two setups, which differ in step count, back target, visible rows and which submit call is
 * made. After a tap on assign, network state is observed: success finishes the activity with
 * RESULT_OK, and other non-loading states show an error toast.
 */
package com.dalnotix.android.axis.learning.viewmodel

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import app.databinding.ReviewCourseBinding

import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.AssignCourseActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.AssignCourseEvents
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.TeamsFeatureStatus
import com.dalnotix.android.axis.learning.utils.AssignStepsUtils
import com.dalnotix.api.PublishedCourse

import java.util.Locale

class FragmentReviewCourse : Fragment() {

    private var _binding: ReviewCourseBinding? = null

    /**
     * Unwraps with !!, so it may only be read between onCreateView and the end of the view's life.
     */
    private val binding get() = _binding!!

    /**
     * Assigned at the start of onViewCreated; the click listeners and submit calls read it, so
     * they must be wired after that assignment.
     */
    private lateinit var coursesList: Array<PublishedCourse>

    /**
     * All three view models are activity-scoped, so the edit screens reached from here share the
     * same instances and their flags survive navigation.
     */
    private val modelSharedAssignees: SharedAssignAssigneesViewModel by activityViewModels()

    private val model: AssignCourseViewModel by activityViewModels()

    private val modelSharedCourses: SharedSearchCoursesViewModel by activityViewModels()

    val args: FragmentReviewCourseArgs by navArgs()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ReviewCourseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // onViewCreated treats a non-null bundle as a recreation and then skips the review-screen
        // analytics event.
        outState.putBoolean("savedInstance", true)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Snapshot of the checked courses; a null LiveData value yields an empty array, so the
        // course count shows 0.
        coursesList = modelSharedCourses.helperCheckedCoursesListLiveData.value?.toTypedArray()
            ?: arrayOf()
        val courseListSize = coursesList.size
        binding.contentBannerSearch.addButton.visibility = View.GONE

        // Middle and right step dots are tinted as done here; the left dot is only shown and
        // tinted in the teams-off setup, which has one more step.
        binding.contentBannerSearch.dotRight.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.success_300,
                )
            )

        binding.contentBannerSearch.dotMiddle.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.success_300,
                )
            )

        // The edit list is overwritten on first entry or after an edit, then the edited flag is
        // cleared; postValue applies it later on the main thread, not before the next line runs.
        if (isCourseListUpdate()) {
            modelSharedCourses.updateEditCourseList(coursesList.toList())
            modelSharedCourses.isListEdited.postValue(false)
        }

        model.teamsFlag.observe(viewLifecycleOwner) {
            // Only Enabled and Disabled do any setup; for other states, the counts, back handler
            // and assign listener stay unset until the flag changes.
            when (it.data) {
                is TeamsFeatureStatus.Enabled -> {
                    //add analytics for team enabled roster
                    if (savedInstanceState == null) {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.REVIEW_ASSIGN_SCREEN_NAME.lookupKey,
                            String.format(
                                resources.getString(R.string.analytics_review_courses),
                                courseListSize.toString()
                            ),
                            String.format(
                                resources.getString(R.string.analytics_review_assignees),
                                (args.assignUserTeammemberList?.size ?: 0).toString()
                            )
                        )
                    }

                    // Relies on args carrying a non-null team member list whenever teams are
                    // enabled, or the !! throws.
                    if (isAssigneeListUpdate()) {
                        modelSharedAssignees.updateEditAssignTeamMemberList(args.assignUserTeammemberList!!.toList())
                        modelSharedAssignees.isListEdited.postValue(false)
                    }
                    setupTeamFlagIsOn(courseListSize = courseListSize)
                }

                is TeamsFeatureStatus.Disabled -> {
                    // Teams-off mode keeps assignees and supervisors as separate lists, each
                    // refreshed only under its own first-entry or edited rule.
                    if (isAssigneeListUpdate()) {
                        modelSharedAssignees.updateEditAssignUserList(args.assignUserMemberList!!.toList())
                        modelSharedAssignees.isListEdited.postValue(false)
                    }
                    if (isSupervisorListUpdate()) {
                        modelSharedAssignees.updateEditSupervisorList(args.assignSupervisorMemberList!!.toList())
                        modelSharedAssignees.isSupervisorListEdited.postValue(false)
                    }
                    setupTeamFlagIsOff(courseListSize = courseListSize)
                }

                else -> {
                }
            }
        }
        setReviewContentOnClickListeners()

        // Connectivity drives the assign button directly: true enables it, false dims and disables
        // it.
        model.internetConnection.observe(viewLifecycleOwner) {
            enableButton(isButtonEnabled = it)
        }
    }

    /**
     * Enabled shows full opacity with white text; disabled shows half opacity with neutral_300
     * text.
     */
    private fun enableButton(isButtonEnabled: Boolean) {
        if (isButtonEnabled) {
            binding.assignCourse.apply {
                alpha = 1f
                isEnabled = true
                setTextColor(
                    ResourcesCompat.getColor(
                        this@FragmentReviewCourse.resources,
                        R.color.white,
                        null
                    )
                )
            }
        } else if (!isButtonEnabled) {
            binding.assignCourse.apply {
                alpha = 0.5f
                isEnabled = false
                setTextColor(
                    ResourcesCompat.getColor(
                        this@FragmentReviewCourse.resources,
                        R.color.neutral_300,
                        null
                    )
                )
            }
        }
    }

    /**
     * Attached from the assign click handlers, after the request has been started.
     */
    private fun observe() {
        model.assignCourseNetworkState.observe(viewLifecycleOwner) {
            when (it) {
                // LOADING only shows the spinner; the button and content layout stay disabled from
                // the tap.
                NetworkState.LOADING -> {
                    binding.progressAssignment.visibility = View.VISIBLE
                }

                NetworkState.LOADED -> {
                    //add analytics for team enabled roster
                    if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
                        (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                            AssignCourseEvents.ASSIGN_COURSE_BUTTON.lookupKey
                        )
                        DalnotixApplication.get(requireContext()).logAnalyticsEvent(
                            EventTypes.CONVERSION_EVENT,
                            ConversionEvents.COURSE_ASSIGNMENT_COMPLETE.lookupKey
                        )
                    }
                    binding.progressAssignment.visibility = View.GONE
                    // Finishing with RESULT_OK hands the outcome to whoever started the assign
                    // activity.
                    activity?.let {
                        it.setResult(Activity.RESULT_OK)
                        it.finish()
                    }
                }

                else -> {
                    binding.progressAssignment.visibility = View.GONE
                    // Re-enables assign unless connectivity is known to be false; a null value
                    // counts as connected. The content layout stays disabled.
                    binding.assignCourse.isEnabled = model.internetConnection.value != false
                    Toast.makeText(
                        context,
                        resources.getString(R.string.common_error_message),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }
        }
    }

    private fun setReviewContentOnClickListeners() {
        binding.reviewContentCourses.setOnClickListener {
            if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.EDIT_COURSE.lookupKey
                )
            }
            // All lists are passed along so the edit screen can return here with the full state
            // intact.
            val direction =
                FragmentReviewCourseDirections.actionReviewCourseToEditCourses(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete,
                )
            findNavController().navigate(direction)
        }

        binding.reviewContentAssignees.setOnClickListener {
            if (model.teamsFlag.value!!.data is TeamsFeatureStatus.Enabled) {
                (activity as AssignCourseActivity?)?.logAnalyticsAssignCourseEvents(
                    AssignCourseEvents.EDIT_ASSIGNEE.lookupKey
                )
            }
            val direction =
                FragmentReviewCourseDirections.actionReviewCourseToEditAssignees(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete,
                )
            findNavController().navigate(direction)
        }

        // Only reachable in teams-off mode, since the teams-on setup hides this row.
        binding.reviewContentSupervisor.setOnClickListener {
            val direction =
                FragmentReviewCourseDirections.actionReviewCourseToEditSupervisors(
                    coursesList,
                    args.assignUserTeammemberList,
                    args.assignUserMemberList,
                    args.assignSupervisorMemberList,
                    args.assignUserTeammemberListComplete,
                )
            findNavController().navigate(direction)
        }
    }

    private fun setupTeamFlagIsOn(courseListSize: Int) {
        // Teams on has three steps (no supervisor step), so this shows step 3 of 3; teams off
        // shows 4 of 4.
        val textSubTitle =
            getString(R.string.assign_course_step_progress, 3, 3)

        binding.reviewContentSupervisor.visibility = View.GONE
        binding.reviewCourseItems.text =
            String.format(Locale.getDefault(), "%d", courseListSize)
        binding.reviewAssigneesItems.text =
            String.format(Locale.getDefault(), "%d", args.assignUserTeammemberList!!.size)
        binding.reviewContentSupervisor.visibility = View.GONE

        binding.contentBannerSearch.stepText.text = AssignStepsUtils.styleText(
            textSubTitle,
        )
        // Back pops to addAssignees without removing it, skipping any edit screens between it and
        // here; the callback is tied to the view lifecycle.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
        ) {
            findNavController().popBackStack(R.id.addAssignees, false)
        }

        binding.assignCourse.setOnClickListener {
            // prevent multiple taps when calling api
            @Suppress("EXPERIMENTAL_API_USAGE")
            binding.reviewContentLayout.isEnabled = false
            binding.assignCourse.isEnabled = false
            model.assignCoursesTeamsOn(
                coursesList,
                args.assignUserTeammemberList!!,
            )
            // Called after the request starts; a state already posted is still delivered, because
            // LiveData gives new observers the current value.
            observe()
        }
    }

    private fun setupTeamFlagIsOff(courseListSize: Int) {
        val textSubTitle =
            getString(R.string.assign_course_step_progress, 4, 4)

        binding.contentBannerSearch.dotLeft.visibility = View.VISIBLE

        // The extra left dot marks the supervisor step as done.
        binding.contentBannerSearch.dotLeft.backgroundTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.success_300,
                )
            )

        binding.reviewCourseItems.text =
            String.format(Locale.getDefault(), "%d", courseListSize)
        binding.reviewAssigneesItems.text =
            String.format(Locale.getDefault(), "%d", args.assignUserMemberList!!.size)
        binding.reviewSupervisorItems.text =
            String.format(Locale.getDefault(), "%d", args.assignSupervisorMemberList!!.size)

        binding.contentBannerSearch.stepText.text = AssignStepsUtils.styleText(
            textSubTitle,
        )
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
        ) {
            // Back pops to addSupervisors, the step before review in this mode.
            findNavController().popBackStack(R.id.addSupervisors, false)
        }

        // Submits separate assignee and supervisor lists; both args must be non-null here.
        binding.assignCourse.setOnClickListener {
            // prevent multiple taps when calling api
            @Suppress("EXPERIMENTAL_API_USAGE")
            binding.reviewContentLayout.isEnabled = false
            binding.assignCourse.isEnabled = false
            model.assignCoursesTeamsOff(
                coursesList,
                args.assignUserMemberList!!,
                args.assignSupervisorMemberList!!,
            )
            observe()
        }
    }

    /**
     * True on first entry (not coming back from the edit screen) or when the list was edited.
     * Example: readFromEditAssignees true and isListEdited false gives false, so the edit list is
     * kept. Both flags are read with !!, so they must already hold values.
     */
    private fun isAssigneeListUpdate(): Boolean {
        if (!modelSharedAssignees.readFromEditAssignees.value!!) return true // first entry
        else {
            if (modelSharedAssignees.isListEdited.value!!) return true // if user edited list
        }
        return false
    }

    /**
     * Same rule as for assignees, using the supervisor-specific flags.
     */
    private fun isSupervisorListUpdate(): Boolean {
        if (!modelSharedAssignees.readFromEditSupervisor.value!!) return true // first entry
        else {
            if (modelSharedAssignees.isSupervisorListEdited.value!!) return true // if user edited list
        }
        return false
    }

    /**
     * Same first-entry-or-edited rule for courses, written as one expression: not read from the
     * edit screen gives true, otherwise the edited flag decides.
     */
    private fun isCourseListUpdate(): Boolean {
        return if (!modelSharedCourses.isReadFromEditCourses.value!!) true // first entry
        else modelSharedCourses.isListEdited.value!! // if user edited list
    }
}
