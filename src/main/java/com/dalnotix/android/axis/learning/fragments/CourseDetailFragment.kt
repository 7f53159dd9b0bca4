/*
 * Shows one course assignment: a header, a list of steps grouped under section headers, an
 * in-progress or completed status section, sign-off details and a sign-off button. onCreateView
 * takes the assignment from the activity-scoped view model. onViewCreated builds the
 * step-and-header list, hands it to the model and calls setValuesToViews, which fills the views
 * and registers LiveData observers bound to the view lifecycle. remoteSignOffEnabled is read first
 * and decides which sections and which completion popup appear. Completing a step goes through the
 * adapter callback to the model and may raise userCompletedCourse, which
 * showPopupForCourseCompletion reads when the views are built. Between onResume and onPause the
 * fragment listens to the app bar and swaps the step-count text for progress text as the bar
 * collapses.
 */
package com.dalnotix.android.axis.learning.fragments

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Annotation
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnPreDraw
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.dalnotix.android.AppServices
import com.dalnotix.android.DalnotixApplication
import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.NetworkState
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.Status
import com.dalnotix.android.axis.analytics.ConversionEvents
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.courseAdapters.CompleteStep
import com.dalnotix.android.axis.learning.courseAdapters.CourseStepsAdapter
import com.dalnotix.android.axis.learning.fragments.views.utils.completeStep
import com.dalnotix.android.axis.learning.ui.CourseCompletionStatus
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.CourseDetailViewModel
import com.dalnotix.android.utils.DisplayUtils
import com.dalnotix.android.utils.EventObserver
import com.dalnotix.android.utils.HtmlTextUtils
import com.dalnotix.android.utils.LogUtils
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import app.databinding.CelebrationBoxBinding
import databinding.CourseDetailBinding
import app.databinding.SignOffRequestSentBinding
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Listens to AppBarLayout offset changes, so the header styling and the step text can follow how
 * far the bar has collapsed.
 */
class CourseDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: CourseDetailBinding? = null
    private val binding get() = _binding!!

    /**
     * Shared with the host activity, so the selected assignment and flags such as
     * userCompletedCourse stay in place while navigating to the sign-off screen and back.
     */
    internal val model: CourseDetailViewModel by activityViewModels()

    /**
     * Stays false until onViewCreated reads the org setting, which happens before any view setup
     * that branches on it.
     */
    private var remoteSignOffEnabled = false
    /**
     * Minus one means no scroll is pending; a return-navigation event sets a list position and
     * maybeScrollToStep clears it after scrolling.
     */
    internal var scrollIndex = -1
    /**
     * Built in onViewCreated; its positions line up with the list's items, which lets an index
     * found here be used as a child position in the RecyclerView.
     */
    internal lateinit var adapterData: ArrayList<CourseDetailStepOrSectionHeader>
    /**
     * Set in onCreateView and replaced by the selectedCourseAssignment observer once coaching data
     * has arrived.
     */
    private lateinit var coursesAssignment: CourseAssignment

    /**
     * Builds the celebration dialog with the user's name, the course title, a start time and an
     * end time. Its only exit is the cancel icon, which dismisses it, asks for a store review and
     * then finishes the activity. Resetting userCompletedCourse at the end stops the popup from
     * showing again when the view is rebuilt.
     */
    private fun displayCourseCompletionPopup() {
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding = CelebrationBoxBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)
        val account = AppServices.getInstance().apiContext?.account
        val userName = account?.firstName + " " + account?.lastName
        dialogBinding.userName.text = userName
        dialogBinding.courseName.text = coursesAssignment.title
        // The start is the earliest step completion; for steps completed at 100, 250 and not yet,
        // it is 100. At least one step must have a timestamp, or the non-null assertion throws.
        val startTime = coursesAssignment.steps.mapNotNull { it.assigneeCompletionTimestamp }.minOrNull()!!
        val startCompletionDate = CourseDetailsUtils().getDateToDisplayOnCourseCompletion(startTime)
        val startCompletionTime =
            CourseDetailsUtils().getTimeToDisplayOnCourseCompletion(startTime)
        val fullStartDateTime = resources
            .getString(R.string.display_date_and_time, startCompletionDate, startCompletionTime)
        dialogBinding.startTime.text = fullStartDateTime
        // The end is the course-level completion timestamp, which must be set when this popup
        // runs.
        val endCompletionDate =
            CourseDetailsUtils().getDateToDisplayOnCourseCompletion(coursesAssignment.assigneeCompletionTimestamp!!)
        val endTime =
            CourseDetailsUtils().getTimeToDisplayOnCourseCompletion(coursesAssignment.assigneeCompletionTimestamp!!)
        val fullEndDateTime = resources
            .getString(R.string.display_date_and_time, endCompletionDate, endTime)
        dialogBinding.endTime.text = fullEndDateTime
        // Back presses and outside touches cannot close the dialog, so the cancel icon, and with
        // it the activity finish, is the only way out.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialogBinding.cancelIcon.setOnClickListener {
            dialog.dismiss()
            maybeRequestReviewAndDismissActivity()
        }
        // A null isRtl is treated as left-to-right, the same as false.
        dialog.window?.decorView?.layoutDirection = if (coursesAssignment.isRtl == true) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        dialog.show()
        model.userCompletedCourse = false
    }

    /**
     * Switches to the in-progress section and binds it to model LiveData. The observers use
     * viewLifecycleOwner, so they are dropped when the view is destroyed.
     */
    private fun displayProgressSection() {
        val courseProgressSection = binding.progressSection.courseProgressSection
        binding.completedProgressSection.root.visibility = View.GONE
        binding.progressSection.root.visibility = View.VISIBLE
        model.percentage.observe(viewLifecycleOwner) {
            // A null percentage shows as 0. Each percentage update re-checks the sign-off button,
            // because that button depends on how many steps are complete.
            courseProgressSection.progressIndicator.progress = it ?: 0
            showOrHideSubmitButton()
        }
        model.startedAt.observe(viewLifecycleOwner) {
            courseProgressSection.startedAt.text = it
        }
        // True shows the pending label and hides the progress status while keeping its space.
        // False only hides the pending label. Null changes nothing.
        model.hasPendingApprovals.observe(viewLifecycleOwner) {
            val progressSection = binding.progressSection.courseProgressSection
            if (it == true) {
                progressSection.courseStatus.pendingApprovals.visibility = View.VISIBLE
                progressSection.courseStatus.progressStatus.visibility = View.INVISIBLE
            } else if (it == false) {
                progressSection.courseStatus.pendingApprovals.visibility = View.INVISIBLE
            }
        }
        // A null assigner hides the whole "assigned by" row instead of showing an empty name.
        model.assignedBy.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.progressSection.assignedByName.text = it
                binding.progressSection.assignedByLayout.visibility = View.VISIBLE
            } else {
                binding.progressSection.assignedByLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Switches to the completed section, sets its badge text and binds the assigner and the start
     * and end dates from the model.
     */
    private fun displayCompletedProgressSection() {
        binding.completedProgressSection.root.visibility = View.VISIBLE
        binding.completedProgressSection.statusBadge.statusText.text = resources.getString(R.string.course_completed)
        binding.progressSection.root.visibility = View.GONE
        model.assignedBy.observe(viewLifecycleOwner) {
            if (it != null) {
                binding.completedProgressSection.assignedByName.text = it
                binding.completedProgressSection.assignedByLayout.visibility = View.VISIBLE
            } else {
                binding.completedProgressSection.assignedByLayout.visibility = View.GONE
            }
        }
        model.startDate.observe(viewLifecycleOwner) {
            binding.completedProgressSection.startDate.text = it
        }
        model.endDate.observe(viewLifecycleOwner) {
            binding.completedProgressSection.endDate.text = it
        }
    }

    /**
     * Shown instead of the celebration dialog when remote sign-off is on and the course needs
     * sign-off. It can be cancelled, and closing it leaves the activity open. It also resets
     * userCompletedCourse.
     */
    private fun displayRemoteSignOffRequestSentPopup() {
        val builder = AlertDialog.Builder(requireContext())
        val dialogBinding = SignOffRequestSentBinding.inflate(layoutInflater)
        builder.setView(dialogBinding.root)
        val dialog = builder.create()
        dialog.window?.decorView?.layoutDirection = if (coursesAssignment.isRtl == true) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }
        dialog.show()
        // On tablet layouts the dialog is widened to 426dp after show(): the current window
        // attributes are copied, the width is replaced and the attributes are set back.
        if (ScreenLayoutUtils.isTabletLayout(requireContext())) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window?.attributes)
            val displayMetrics = resources.displayMetrics
            layoutParams.width = DisplayUtils.dpToPx(
                426f,
                displayMetrics
            ).toInt()
            dialog.window?.attributes = layoutParams
        }
        dialogBinding.closeButton.setOnClickListener { dialog.dismiss() }
        dialogBinding.closeIcon.setOnClickListener { dialog.dismiss() }
        model.userCompletedCourse = false
    }

    /**
     * Fills the header and step count, sets up the description toggle, registers observers, builds
     * the step list and the sign-off button, and checks for a completion popup as its last step.
     */
    private fun setValuesToViews() {
        binding.courseHeader.title.text = coursesAssignment.title
        binding.courseHeader.version.text = resources.getString(R.string.version_number)
            .format(coursesAssignment.version)
        // The count shown is steps.size + 1, so 4 steps display as 5. maybeUpdateCourseStepsCount
        // and getCompletedStepsString use the same rule.
        val numberOfSteps = coursesAssignment.steps.size.plus(1)
        // The count picks the plural form, and the same number formatted with default-locale
        // digits fills the placeholder.
        binding.stepsCount.text = resources.getQuantityString(
            R.plurals.steps_count,
            numberOfSteps,
            String.format(Locale.getDefault(), "%d", numberOfSteps)
        )
        if (!coursesAssignment.description.isNullOrEmpty()) {
            binding.courseHeader.description.visibility = View.VISIBLE
            HtmlTextUtils.setHtmlText(binding.courseHeader.description, coursesAssignment.description!!)
        } else {
            binding.courseHeader.description.visibility = View.GONE
        }
        val description = binding.courseHeader.description
        // The line count is only known after layout, so the check waits until just before drawing.
        // Either way the text is clamped to DESCRIPTION_MAX_LINES; the toggle appears only if
        // there was more text than that.
        description.doOnPreDraw {
            if (description.lineCount > DESCRIPTION_MAX_LINES) {
                binding.courseHeader.description.maxLines = DESCRIPTION_MAX_LINES
                binding.courseHeader.moreLessToggle.visibility = View.VISIBLE
            } else {
                binding.courseHeader.description.maxLines = DESCRIPTION_MAX_LINES
                binding.courseHeader.moreLessToggle.visibility = View.GONE
            }
        }
        binding.courseHeader.moreLessToggle.setOnClickListener {
            // The expanded or collapsed state lives in the toggle's own text: if it shows the
            // "more" string, a tap expands and flips it to "less", otherwise a tap collapses.
            if (binding.courseHeader.moreLessToggle.text == resources.getString(R.string.more)) {
                binding.courseHeader.description.maxLines = Int.MAX_VALUE
                binding.courseHeader.moreLessToggle.text = resources.getString(R.string.less)
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.EXPAND_COURSE_DESCRIPTION.lookupKey
                )
            } else {
                binding.courseHeader.description.maxLines = DESCRIPTION_MAX_LINES
                binding.courseHeader.moreLessToggle.text = resources.getString(R.string.more)
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.COLLAPSE_COURSE_DESCRIPTION.lookupKey
                )
            }
        }
        model.duration.observe(viewLifecycleOwner) {
            binding.courseHeader.duration.setCustomView(
                false,
                it!!,
                R.plurals.steps_durationInHours,
                R.plurals.steps_durationInMinutes
            )
        }
        displayProgressSectionOrCompletedSection()
        displayTraineeAndTrainerInfo()
        // When compares with equals(), so the third branch matches only an error state equal to
        // one rebuilt from the same message. Loading shows the bar, while loaded and matched
        // errors hide it.
        model.courseDetailsNetworkState.observe(viewLifecycleOwner) {
            when (it) {
                NetworkState.LOADING -> {
                    binding.progressBar.visibility = View.VISIBLE
                }
                NetworkState.LOADED -> {
                    binding.progressBar.visibility = View.GONE
                }
                NetworkState.error(it.msg) -> {
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
        // Requests coaching data, builds the list straight away without it, and then rebuilds the
        // adapter with the data each time ugcStepsData emits.
        model.getCoachingAndFeedbackStepData(coursesAssignment)
        setUpAdapter()
        model.ugcStepsData.observe(viewLifecycleOwner) {
            setUpAdapter(it)
        }

        // When the user comes back from a step, finds the first uncompleted section header or the
        // returned step in adapterData and tries to scroll there.
        model.handleReturnNavigationEvent.observe(
            viewLifecycleOwner,
            EventObserver {
                scrollIndex = adapterData
                    .indexOfFirst { item ->
                        indexOfStepsRemainingHeaderOrCompletedStep(item, it)
                    }
                maybeScrollToStep()
            }
        )
        // The label depends on courseLevelSignOffRequired. The click handler compares against the
        // trainer label to pick which analytics event to log.
        binding.signOffButton.text = if (coursesAssignment.courseLevelSignOffRequired) {
            resources.getString(R.string.trainer_sign_off_text)
        } else {
            resources.getString(R.string.course_signOff).uppercase(Locale.ROOT)
        }
        binding.signOffButton.setOnClickListener {
            if (binding.signOffButton.text == resources.getString(R.string.trainer_sign_off_text)) {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.TRAINER_SIGN_OFF_BUTTON.lookupKey
                )
            } else {
                (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.COURSE_SIGN_OFF_BUTTON.lookupKey
                )
            }
            // The flag is set on the shared model before navigating, so it is already in place
            // when the sign-off destination starts.
            model.navigatingFromCourseDetailsToTrainerSignOff = true
            val directions = CourseDetailFragmentDirections.courseDetailToCourseSignOff()
            findNavController().navigate(directions)
        }
        showPopupForCourseCompletion()
    }

    /**
     * Creates a new adapter and layout manager on each call. The adapter gates steps by
     * requiresOrderedCompletion and reports completions through the callback. When coaching data
     * is passed in, it also follows assignment updates to refresh the percentage and the status
     * section.
     */
    private fun setUpAdapter(ugcApprovalsStepsData: CoachingApprovalsStepsData? = null) {
        val courseStepsAdapter = CourseStepsAdapter(
            stepsGated = coursesAssignment.requiresOrderedCompletion,
            ugcApprovalsStepsData,
            object : CompleteStep {
                // The adapter calls this for a step the user completes; the ids it is given must
                // be non-null and go to the model with an empty extra map.
                override fun markComplete(step: CourseAssignmentStep) {
                    // Completing a step completes no course; userCompletedCourse, which
                    // showPopupForCourseCompletion reads, is raised only for a completed course.
                    step.completeStep { courseId, stepId, _ ->
                        model.completeStep(courseId!!, stepId!!, hashMapOf())
                        if (coursesAssignment.assigneeCompletionTimestamp != null) model.userCompletedCourse = true
                    }
                }
            }
        )
        ugcApprovalsStepsData?.let {
            // Observes only once coaching data exists. Each emitted assignment must be non-null
            // and replaces the one this fragment holds.
            model.selectedCourseAssignment.observe(viewLifecycleOwner) { assignment ->
                coursesAssignment = assignment!!
                // The percentage is recomputed before the sections are redrawn, so the progress
                // observers see the new value.
                model.calculatePercentage()
                displayProgressSectionOrCompletedSection()
            }
        }
        binding.courseStepsList.adapter = courseStepsAdapter
        val layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) {
            // Runs after each layout pass, once child views exist to measure. A pending return
            // event is taken and turned into an index, and then a scroll is attempted; with no
            // index pending, maybeScrollToStep does nothing.
            override fun onLayoutCompleted(state: RecyclerView.State) {
                model.handleReturnNavigationEvent.value?.takeValue()?.let {
                    scrollIndex = adapterData
                        .indexOfFirst { item ->
                            indexOfStepsRemainingHeaderOrCompletedStep(item, it)
                        }
                }
                maybeScrollToStep()
            }
        }
        binding.courseStepsList.layoutManager = layoutManager
        // Each new list of steps and headers from the model goes to the adapter's diffing
        // submitList.
        model.courseStep.observe(viewLifecycleOwner) {
            courseStepsAdapter.submitList(it)
        }
    }

    /**
     * Predicate for indexOfFirst: any uncompleted header matches, a step item matches when its
     * assigned step id equals the target's, and a completed header never matches. For [completed
     * header, step A, remaining header, step B] and target B, the result is 2, because the
     * remaining header comes first.
     */
    internal fun indexOfStepsRemainingHeaderOrCompletedStep(
        adapterItem: CourseDetailStepOrSectionHeader,
        it: CourseAssignmentStep?
    ): Boolean {
        return if (adapterItem.isHeader && !adapterItem.isCompleted) {
            true
        } else if (!adapterItem.isHeader) {
            adapterItem.step!!.assignedCourseStepId == it?.assignedCourseStepId
        } else {
            false
        }
    }

    internal fun maybeScrollToStep() {
        // Scrolls only when an index is pending, the scroll view has been laid out and a child
        // view exists at that index; otherwise the index is kept for a later layout pass.
        if (scrollIndex != -1 && binding.scrollView.isLaidOut && binding.courseStepsList.getChildAt(scrollIndex) != null) {
            // Collapses the app bar, scrolls the outer view to the child's top, and then clears
            // the index so the scroll happens only once.
            binding.appBar.setExpanded(false)
            val topOffset = binding.courseStepsList.getChildAt(scrollIndex).top
            binding.scrollView.scrollTo(0, topOffset)
            scrollIndex = -1
        }
    }

    /**
     * The button shows only when every step has a completion timestamp and the course itself has
     * none. With 3 of 3 steps done and no course timestamp it shows; with 2 of 3 it is hidden.
     * With zero steps, 0 equals 0 and it shows if the course is not complete.
     */
    internal fun showOrHideSubmitButton() {
        val numberOfCompletedSteps = coursesAssignment.steps.sumOf {
            if (it.assigneeCompletionTimestamp != null) {
                1L
            } else {
                0L
            }
        }
        val shouldShowSubmitButton = numberOfCompletedSteps == coursesAssignment.steps.size.toLong()
        if (shouldShowSubmitButton) {
            if (coursesAssignment.assigneeCompletionTimestamp != null) {
                binding.signOffButton.visibility = View.GONE
            } else {
                binding.signOffButton.visibility = View.VISIBLE
            }
        } else {
            binding.signOffButton.visibility = View.GONE
        }
    }

    /**
     * Runs on the IO dispatcher under the fragment's lifecycle scope. The activity is read once,
     * so the null check and the review prompt use the same reference. Any exception from the
     * prompt is logged, and the activity is then finished on the main thread whether or not the
     * prompt worked.
     */
    private fun maybeRequestReviewAndDismissActivity() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val currentActivity = activity
                if (currentActivity != null) {
                    DalnotixApplication.get(currentActivity.applicationContext).axisReviewManager.promptReview(
                        activity = currentActivity,
                        conversionEvent = ConversionEvents.MY_COURSE_COMPLETED_STORE_RATING
                    )
                }
            } catch (error: Exception) {
                LogUtils.logErrorWithThrowable(
                    TAG,
                    error.message ?: "App review Exception",
                    error
                )
            }
            withContext(Dispatchers.Main) {
                activity?.finish()
            }
        }
    }

    /**
     * Returns nothing: parses an ISO-8601 instant (Instant.parse throws on other formats) and
     * converts it to a date in the device's zone. It formats that date in MEDIUM style with
     * default-locale digits and writes it to both sections. A due time equal to now already counts
     * as past due.
     */
    private fun getDueDate(dueDate: String) {
        val dueDateInstant = Instant.parse(dueDate)
        val dateFormatted = LocalDateTime.ofInstant(dueDateInstant, ZoneId.systemDefault())
            .toLocalDate()
            .format(
                DateTimeFormatter
                    .ofLocalizedDate(FormatStyle.MEDIUM)
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            )
        val isDuePastDue = dueDateInstant <= Instant.now()
        val courseProgressSection = binding.progressSection.courseProgressSection
        // displaying past due or due date of course
        if (isDuePastDue) {
            courseProgressSection.courseStatus.pastDueLabel.visibility = View.VISIBLE
            courseProgressSection.courseStatus.dueLabel.visibility = View.INVISIBLE
        } else {
            courseProgressSection.courseStatus.pastDueLabel.visibility = View.INVISIBLE
            courseProgressSection.courseStatus.dueLabel.visibility = View.VISIBLE
            binding.completedProgressSection.pastDueBadge.root.visibility = View.INVISIBLE
        }
        courseProgressSection.courseStatus.dueDate.visibility = View.VISIBLE
        courseProgressSection.courseStatus.dueDate.text = dateFormatted
        binding.completedProgressSection.dueDate.text = dateFormatted
    }

    /**
     * Hides the sign-off button once the course is complete and works out the completion status,
     * taking remote sign-off into account. Not-started and in-progress courses hide the sign-off
     * section, while pending and complete ones may show it. The mark-complete reason section is
     * only ever made visible here, never hidden.
     */
    private fun displayTraineeAndTrainerInfo() {
        val shouldShowAssignmentReasons = OrgUtils.isAssignmentReasonsEnabled(activity)
        if (coursesAssignment.assigneeCompletionTimestamp != null) {
            binding.signOffButton.visibility = View.GONE
        }
        val completionStatus = CourseAssignmentUtils.getCompletionStatus(
            coursesAssignment,
            remoteSignOffEnabled
        )
        when (completionStatus) {
            is CourseCompletionStatus.NotStarted -> {
                binding.signOffSection.root.visibility = View.GONE
            }
            is CourseCompletionStatus.InProgress -> {
                binding.signOffSection.root.visibility = View.GONE
            }
            is CourseCompletionStatus.PendingApproval -> {
                maybeShowSignOffSection(completionStatus)
            }
            is CourseCompletionStatus.Complete -> {
                maybeShowSignOffSection(completionStatus)
            }
        }
        if (shouldShowAssignmentReasons) {
            if (CourseAssignmentUtils.hasMarkCompleteReasonOrComments(coursesAssignment)) {
                binding.markCompleteReasonSection.root.visibility = View.VISIBLE
                binding.markCompleteReasonSection.reason.text = CourseAssignmentUtils.markCompleteReason(
                    coursesAssignment,
                    resources
                )
                binding.markCompleteReasonSection.comment.text = coursesAssignment.comment
            }
        }
    }

    /**
     * Shows the sign-off section only when the course needs course-level sign-off and the assignee
     * has completed it. With remote sign-off, the trainer row shows "awaiting approval" or the
     * sign-off time. Without it, a separate trainer info section shows the trainer's name and
     * username, with empty text for nulls.
     */
    private fun maybeShowSignOffSection(
        completionStatus: CourseCompletionStatus
    ) {
        // The else branch covers every value other than true.
        when (coursesAssignment.courseLevelSignOffRequired) {
            true -> {
                if (coursesAssignment.assigneeCompletionTimestamp != null) {
                    binding.signOffSection.root.visibility = View.VISIBLE
                    binding.signOffSection.traineeLayout.visibility = View.VISIBLE
                    model.assigneeName.observe(viewLifecycleOwner) {
                        binding.signOffSection.traineeName.text = it
                    }
                    binding.signOffSection.traineeCompletedAt.text = CourseDetailsUtils().getFormattedTimeFromLong(
                        coursesAssignment.assigneeCompletionTimestamp
                    )
                    if (remoteSignOffEnabled) {
                        binding.trainerInfoSection.root.visibility = View.GONE
                        model.signedOffBy.observe(viewLifecycleOwner) {
                            // Name order: a non-empty observed signedOffBy, then a non-empty
                            // signOffTrainerName from the assignment, and otherwise the observed
                            // value itself, null or empty.
                            if (it != null && it.isNotEmpty()) {
                                binding.signOffSection.trainerName.text = it
                            } else if (!coursesAssignment.signOffTrainerName.isNullOrEmpty()) {
                                binding.signOffSection.trainerName.text = coursesAssignment.signOffTrainerName
                            } else {
                                binding.signOffSection.trainerName.text = it
                            }
                        }
                        when (completionStatus) {
                            is CourseCompletionStatus.PendingApproval -> {
                                binding.signOffSection.trainerLayout.visibility = View.VISIBLE
                                binding.signOffSection.trainerSignedOffAt.text =
                                    resources.getString(R.string.awaiting_approval)
                            }
                            is CourseCompletionStatus.Complete -> {
                                binding.signOffSection.trainerLayout.visibility = View.VISIBLE
                                binding.signOffSection.trainerSignedOffAt.text =
                                    CourseDetailsUtils().getFormattedTimeFromLong(
                                        coursesAssignment.signedOffAt
                                    )
                            }
                            else -> {
                                binding.signOffSection.trainerLayout.visibility = View.GONE
                            }
                        }
                    } else {
                        binding.trainerInfoSection.root.visibility = View.VISIBLE
                        binding.signOffSection.trainerLayout.visibility = View.GONE
                        binding.trainerInfoSection.trainerName.text = coursesAssignment.signOffTrainerName ?: ""
                        binding.trainerInfoSection.trainerUsername.text =
                            coursesAssignment.signOffTrainerUsername ?: ""
                    }
                } else {
                    binding.signOffSection.root.visibility = View.GONE
                }
            }
            else -> {
                binding.signOffSection.root.visibility = View.GONE
            }
        }
    }

    /**
     * Offset callbacks come often while scrolling, so the text is only set when it would change.
     */
    private fun maybeUpdateCourseStepsCount() {
        val totalSteps = coursesAssignment.steps.size + 1
        val stepsCount = resources.getQuantityString(
            R.plurals.steps_count,
            totalSteps,
            String.format(Locale.getDefault(), "%d", totalSteps)
        )
        if (binding.stepsCount.text.toString() != stepsCount) {
            binding.stepsCount.text = stepsCount
        }
    }

    private fun maybeUpdateCourseStepsProgress() {
        val stepsProgress = getCompletedStepsString(coursesAssignment.steps)
        // Compares plain strings, so text that differs only in styling is not reassigned.
        if (binding.stepsCount.text.toString() != stepsProgress.toString()) {
            binding.stepsCount.text = stepsProgress
        }
    }

    /**
     * Fills the course_progress_text format with the course progress value and steps.size + 1; a
     * progress of 2 with 4 steps gives the arguments 2 and 5. That result replaces "%s" in a
     * styled resource string. The resource must carry markup, because getText returns a
     * SpannedString only then and the cast needs it.
     */
    private fun getCompletedStepsString(steps: List<CourseAssignmentStep>): CharSequence {
        val numberOfSteps = steps.size + 1
        val progressText = resources.getString(R.string.course_progress_text)
            .format(
                CourseAssignmentUtils.courseProgressValue(coursesAssignment),
                numberOfSteps
            )
        val sequenceToSpan = getText(R.string.course_course_steps_display) as SpannedString
        // Span positions are read from one copy and new spans are added to the other, so the
        // annotations being iterated come from text that is not being changed.
        val spannable = SpannableString(sequenceToSpan)
        val spannableString = SpannableString(spannable)
        val annotations = spannable.getSpans(0, spannable.length, Annotation::class.java)
        // annotations keyed "style" get bold text in the success colour
        annotations
            .filter { it.key == "style" }
            .forEach {
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    spannable.getSpanStart(it),
                    spannable.getSpanEnd(it),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(
                        resources.getColor(R.color.success_800, activity?.theme)
                    ),
                    spannable.getSpanStart(it),
                    spannable.getSpanEnd(it),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        // TextUtils.replace substitutes the progress text for the "%s" placeholder and returns the
        // result as a CharSequence that keeps the spans added above.
        return TextUtils.replace(
            spannableString,
            arrayOf("%s"),
            arrayOf(progressText)
        )
    }

    private fun showTrainerComment(
        courseAssignment: CourseAssignment
    ) {
        // The comment appears only when all four conditions hold; otherwise its divider, title and
        // text stay as the layout leaves them.
        if (
            remoteSignOffEnabled &&
            courseAssignment.courseLevelSignOffRequired &&
            courseAssignment.signedOffAt != null &&
            !courseAssignment.signOffComment.isNullOrEmpty()
        ) {
            binding.trainerCommentDivider.visibility = View.VISIBLE
            binding.trainerCommentTitle.visibility = View.VISIBLE
            binding.trainerComment.text = courseAssignment.signOffComment
        }
    }

    /**
     * An incomplete course gets the progress section. A completed course gets the completed
     * section, except when remote sign-off is on, the course needs sign-off and neither
     * signedOffAt nor trainerSignOffTimestamp is set; then it stays in progress while awaiting the
     * trainer.
     */
    fun displayProgressSectionOrCompletedSection() {
        if (!remoteSignOffEnabled && coursesAssignment.assigneeCompletionTimestamp != null) {
            displayCompletedProgressSection()
        } else if (
            remoteSignOffEnabled &&
            coursesAssignment.assigneeCompletionTimestamp != null
        ) {
            if (coursesAssignment.courseLevelSignOffRequired) {
                if (
                    coursesAssignment.signedOffAt != null ||
                    coursesAssignment.trainerSignOffTimestamp != null
                ) {
                    displayCompletedProgressSection()
                } else {
                    displayProgressSection()
                }
            } else {
                displayCompletedProgressSection()
            }
        } else {
            displayProgressSection()
        }
    }

    /**
     * Both popups reset userCompletedCourse, so each completion produces at most one popup from
     * this check.
     */
    fun showPopupForCourseCompletion() {
        if (model.userCompletedCourse) {
            if (remoteSignOffEnabled && coursesAssignment.courseLevelSignOffRequired) {
                displayRemoteSignOffRequestSentPopup()
            } else {
                displayCourseCompletionPopup()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If the model has no selected assignment, no view is returned, so onViewCreated does not
        // run and the lateinit assignment is set whenever it does run.
        _binding = CourseDetailBinding.inflate(inflater, container, false)
        model.selectedCourseAssignment.value?.let {
            coursesAssignment = it
        } ?: return null
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding, so views destroyed here are no longer held and later binding access
        // throws.
        _binding = null
    }

    /**
     * The vertical offset is 0 when the bar is expanded and grows negative as it collapses. With a
     * toolbar height of 200, an offset of -190 gives 0.95, which raises the bar, uses all caps and
     * shows progress text. An offset of -100 gives 0.5, which lays it flat and shows the step
     * count.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        val scrollRange = abs(verticalOffset).toDouble()
        val maxRange = binding.collapsingToolbar.height.toDouble()
        if ((scrollRange / maxRange) > 0.9) {
            binding.appBar.elevation = resources.getDimension(R.dimen.margin_4dp)
            binding.courseStepsTitle.isAllCaps = true
            maybeUpdateCourseStepsProgress()
        } else {
            binding.appBar.elevation = 0.0f
            binding.courseStepsTitle.isAllCaps = false
            maybeUpdateCourseStepsCount()
        }
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the fragment only reacts to app bar offsets while it is
        // resumed.
        binding.appBar.removeOnOffsetChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        binding.appBar.addOnOffsetChangedListener(this)
    }

    /**
     * The org flag is read first because setValuesToViews and showTrainerComment branch on it. The
     * step-and-header list is built and handed to the model before the model sets up details and
     * before the views are filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        remoteSignOffEnabled = OrgUtils.isRemoteTrainerSignoffEnabled(activity)
        (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
            EventTypes.COURSE_DETAILS_EVENTS,
            CourseDetailsEvents.SCREEN_NAME.lookupKey
        )
        (activity as CourseDetailActivity?)?.updateToolBar()
        (activity as CourseDetailActivity?)?.setLayoutDirection(coursesAssignment.isRtl)
        adapterData =
            CourseDetailsUtils().getCourseDetailsStepsWithHeaders(coursesAssignment.steps)
        model.setCourseSteps(adapterData)
        model.setUpCourseAssignmentDetails()
        setValuesToViews()
        showTrainerComment(coursesAssignment)
        handleInternetConnection()
        // A null due date hides every due label in both sections; otherwise getDueDate formats it
        // and picks the due or past-due label.
        model.dueDate.observe(viewLifecycleOwner) {
            val courseProgressSection = binding.progressSection.courseProgressSection
            if (it == null) {
                courseProgressSection.courseStatus.dueLabel.visibility = View.INVISIBLE
                courseProgressSection.courseStatus.pastDueLabel.visibility = View.INVISIBLE
                courseProgressSection.courseStatus.dueDate.visibility = View.INVISIBLE
                binding.completedProgressSection.dueDateLabel.visibility = View.GONE
                binding.completedProgressSection.dueDate.visibility = View.GONE
                binding.completedProgressSection.pastDueBadge.root.visibility = View.GONE
            } else {
                getDueDate(it)
            }
        }
        // Bound to the view lifecycle. A back press logs an exit event with the title and
        // progress, which is 100 for a completed course and the current percentage or an empty
        // string otherwise, and then finishes the activity. The selected assignment must be
        // non-null at that point.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val course = model.selectedCourseAssignment.value!!
                    (activity as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                        EventTypes.COURSE_DETAILS_EVENTS,
                        CourseDetailsEvents.EXIT_COURSE_DETAILS.lookupKey,
                        course.title,
                        resources.getString(R.string.analytics_progress)
                            .format(
                                if (course.assigneeCompletionTimestamp != null) {
                                    COMPLETED_PERCENTAGE
                                } else {
                                    model.percentage.value?.toString() ?: ""
                                }
                            )
                    )
                    activity?.finish()
                }
            }
        )
    }

    /**
     * Online, the sign-off button is enabled at full opacity with white text, and the coaching
     * data request is retried if its last state was FAILED. Offline, the button is disabled,
     * dimmed to half opacity and given neutral text. A null value changes nothing.
     */
    private fun handleInternetConnection() {
        model.internetConnection.observe(
            viewLifecycleOwner
        ) {
            if (it == true) {
                binding.signOffButton.apply {
                    alpha = 1f
                    isEnabled = true
                    setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                }
                val ugcStepsNetworkState = model.ugcStepsNetworkState.value
                if (ugcStepsNetworkState?.status == Status.FAILED) {
                    model.getCoachingAndFeedbackStepData(coursesAssignment)
                }
            } else if (it == false) {
                binding.signOffButton.apply {
                    alpha = 0.5f
                    isEnabled = false
                    setTextColor(
                        ResourcesCompat.getColor(this@CourseDetailFragment.resources, R.color.neutral_300, null)
                    )
                }
            }
        }
    }

    /**
     * TAG labels log output. DESCRIPTION_MAX_LINES is the collapsed description height.
     * COMPLETED_PERCENTAGE is the progress reported on exit for a completed course.
     */
    companion object {
        const val TAG = "CourseDetailFragment"
        private const val DESCRIPTION_MAX_LINES = 2
        private const val COMPLETED_PERCENTAGE = 100
    }
}
