package com.dalnotix.android.axis.learning.courseAdapters

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.doOnPreDraw
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView

import com.dalnotix.android.axis.CourseDetailActivity
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.analytics.CourseDetailsEvents
import com.dalnotix.android.axis.analytics.EventTypes
import com.dalnotix.android.axis.analytics.StepDetailsEvents
import com.dalnotix.android.axis.learning.CourseDetailStepOrSectionHeader
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.fragments.CourseDetailFragmentDirections
import com.dalnotix.android.axis.learning.fragments.views.utils.isNotSubmittedStep
import com.dalnotix.android.axis.learning.fragments.views.utils.isStepApproved
import com.dalnotix.android.axis.learning.fragments.views.utils.shouldShowSignOffData
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.android.utils.OrgUtils
import com.dalnotix.android.utils.HtmlTextUtils
import com.dalnotix.api.CourseAssignmentStep

import app.databinding.CourseDetailsStepsListBinding

/**
 * One holder serves both section headers and steps from the same layout. bind() shows exactly one
 * of the two views. Recycled rows keep any property that a given bind path does not set again.
 */
class StepsViewHolder private constructor(var binding: CourseDetailsStepsListBinding) : RecyclerView.ViewHolder(binding.root) {

    private fun displayHeader() {
        binding.header.root.visibility = View.VISIBLE
        binding.step.visibility = View.GONE
    }

    private fun displayStep() {
        binding.header.root.visibility = View.GONE
        binding.step.visibility = View.VISIBLE
    }


    internal fun bind(
        courseDetailStepOrSectionHeader: CourseDetailStepOrSectionHeader,
        stepsGated: Boolean, isEnabledGatedStep: Boolean,
        ugcApprovalsStepsData: CoachingApprovalsStepsData?,
        completeStep: CompleteStep
    ) {
        if (courseDetailStepOrSectionHeader.isHeader) {
            displayHeader()
            binding.header.header.text =
                if (courseDetailStepOrSectionHeader.isCompleted) binding.root.context.resources.getString(R.string.completed_course_selector_text)
                else binding.root.context.resources.getString(R.string.course_details_steps_remaining)

        } else {
            displayStep()
            // Non-header items must carry a step; a null step throws here.
            val item = courseDetailStepOrSectionHeader.step!!

            val isTablet = ScreenLayoutUtils.isTabletLayout(binding.root.context)
            binding.apply {
                stepTitle.text = item.title

                displayStepCompletionStatus(item, isTablet, ugcApprovalsStepsData)

                // handling gated / gating features related UI section
                if (stepsGated) {
                    // the step is completed or is the currently enabled gated step
                    if (isCompleted(item,ugcApprovalsStepsData) || isEnabledGatedStep) {
                        rootLayout.isClickable = true
                        rootLayout.isEnabled = true
                        rootLayout.setBackgroundColor(root.context.getColor(R.color.white))
                        stepTitle.setTextColor(root.context.getColor(R.color.neutral_900))
                        stepDescription.setTextColor(root.context.getColor(R.color.neutral_900))
                        stepDescriptionShowMore.setTextColor(root.context.getColor(R.color.action_800))

                    } else {
                        // step is not complete and still locked
                        rootLayout.isClickable = false
                        // This line is what actually blocks taps. handleItemClick() runs later in
                        // bind() and calls setOnClickListener, which makes the view clickable
                        // again.
                        rootLayout.isEnabled = false
                        rootLayout.setBackgroundColor(root.context.getColor(R.color.gated_background))
                        stepTitle.setTextColor(root.context.getColor(R.color.neutral_600))
                        stepDescription.setTextColor(root.context.getColor(R.color.neutral_600))
                        stepDescriptionShowMore.setTextColor(root.context.getColor(R.color.neutral_600))
                        // Duration colors are set only in the locked branch. The unlocked branch
                        // leaves them unchanged.
                        notCompletedLayout.stepTime.setTextColor(root.context.getColor(R.color.neutral_600))
                        notCompletedLayout.timeOrNotCompleted.setTextColor(root.context.getColor(R.color.neutral_600))
                    }
                }
            }
            displayStepsDescription(item)
            displayTrainerSignOffOrTrainerInitial(
                isTablet,
                item,
                stepsGated,
                isEnabledGatedStep,
                ugcApprovalsStepsData, completeStep
            )

            handleItemClick(item)
        }
    }

    private fun displayStepsDescription(item: CourseAssignmentStep) {
        binding.stepDescription.apply {
            // The callback runs before the next draw, after the description text below has been
            // set, so lineCount reflects that text. Over 2 lines it clamps to 2 and leaves "show
            // more" visible; otherwise it hides "show more".
            doOnPreDraw {
                if (binding.stepDescription.lineCount > DESCRIPTION_MAX_LINES)
                    binding.stepDescription.maxLines = DESCRIPTION_MAX_LINES
                else
                    binding.stepDescriptionShowMore.visibility = View.GONE
            }
        }

        // With no description, both the text and "show more" are hidden. Otherwise both become
        // visible, and the pre-draw check decides whether "show more" stays.
        if (item.description.isNullOrEmpty()) {
            binding.stepDescription.visibility = View.GONE
            binding.stepDescriptionShowMore.visibility = View.GONE
        } else {
            HtmlTextUtils.setHtmlText(binding.stepDescription, item.description!!)
            binding.stepDescription.visibility = View.VISIBLE
            binding.stepDescriptionShowMore.visibility = View.VISIBLE
        }

        // The button's current text holds the expand state. Expanding works only while the text
        // equals show_more_text.
        binding.stepDescriptionShowMore.setOnClickListener { view ->
            if (binding.stepDescriptionShowMore.text == this.binding.root.resources.getString(
                    R.string.show_more_text
                )
            ) {
                // Expanding removes the line limit; collapsing restores the 2-line clamp.
                binding.stepDescription.maxLines = Integer.MAX_VALUE

                binding.stepDescriptionShowMore.text =
                    this.binding.root.resources.getString(R.string.show_less_text)

                (view.context as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.EXPAND_STEP_DESCRIPTION.lookupKey
                )

            } else {
                binding.stepDescription.maxLines = DESCRIPTION_MAX_LINES
                binding.stepDescriptionShowMore.text =
                    this.binding.root.resources.getString(R.string.show_more_text)
                (view.context as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.COURSE_DETAILS_EVENTS,
                    CourseDetailsEvents.COLLAPSE_STEP_DESCRIPTION.lookupKey
                )
            }
        }
    }

    private fun displayTrainerSignOffOrTrainerInitial(
        isTablet: Boolean,
        item: CourseAssignmentStep,
        stepsGated: Boolean,
        isEnabledGatedStep: Boolean,
        ugcApprovalsStepsData: CoachingApprovalsStepsData?,
        completeStep: CompleteStep
    ) {
        val remoteSignOffEnabled = OrgUtils.isRemoteTrainerSignoffEnabled(binding.root.context)
        // This calls the extension on the nullable approvals data, not the private two-argument
        // shouldShowSignOffData used on the next line. It is null whenever ugcApprovalsStepsData
        // is null.
        val stepStatus = ugcApprovalsStepsData?.shouldShowSignOffData(item.assignedCourseStepId)
        // Decide if the trainer sign-off info should be displayed based on whether the step
        // requires trainer sign-off as an "activity" step or has a submitted UGC status.
        if (shouldShowSignOffData(item, stepStatus)) {
            binding.stepInitial.visibility = View.VISIBLE
            if (ugcApprovalsStepsData != null) {
                // This relies on the lookup returning a status whenever approvals data is present.
                // A null status throws here.
                showUgcStepDetails(stepStatus!!, isTablet, item, completeStep)
            } else {
                // If either remote trainer sign-off is enabled but the step does not have a
                // sign-off name, or if the remote trainer sign-off is not enabled and no
                // trainer initials have been obtained, then show the sign-off incomplete info.
                if (courseStepRemoteSignOffIncomplete(item, remoteSignOffEnabled)
                    || courseStepTrainerInitialNotObtained(item, remoteSignOffEnabled)
                ) {
                    showSignOffIncompleteInfo(
                        isTablet, item,
                        stepsGated, isEnabledGatedStep, remoteSignOffEnabled
                    )
                } else {
                    // If the trainer sign-off is obtained, display the sign-off info.
                    binding.stepInitial.setTextColor(binding.root.context.getColor(R.color.success_800))
                    setInitialsDrawableColor(binding.root.context.getColor(R.color.success_800))
                    setStepInitialTabletBackground(
                        isTablet,
                        binding.root.context.getColor(R.color.initialed_background)
                    )
                    // The remote check tests signedOffBy, but the text shows signedOffTrainerName.
                    binding.stepInitial.text = if (remoteSignOffEnabled) {
                        binding.root.context.getString(
                            R.string.signed_off_by,
                            item.signedOffTrainerName
                        )

                    } else {
                        binding.root.context.getString(
                            R.string.trainer_initialed,
                            item.trainerInitials
                        )
                    }
                }
            }
        } else {
            // If the trainer sign-off info should not be displayed, hide the "stepInitial" view.
            // This view is where the trainer sign-off info would otherwise be displayed.
            binding.stepInitial.visibility = View.GONE
        }
    }

    @Suppress("DEPRECATION")
    private fun displayStepCompletionStatus(
        item: CourseAssignmentStep,
        isTablet: Boolean, ugcData: CoachingApprovalsStepsData?
    ) {
        // A pair with both parts zero means there is no duration to show.
        val duration: Pair<Int, Int> =
            CourseDetailsUtils().convertMinutesToHours(item.estimatedTimeInMinutes.toInt())

        binding.notCompletedLayout.root.visibility = View.VISIBLE

        // The not-completed layout is used only when there is no completion timestamp and the
        // approval step is in NOT_SUBMITTED state.
        if (showAsNotCompleted(item, ugcData)) {
            binding.imageView.visibility = View.GONE

            // Not completed: tablets put the duration in the primary slot, phones in the secondary
            // slot. A zero duration hides the tablet's secondary slot.
            if (isTablet) {
                if (duration.first > 0 || duration.second > 0) {
                    binding.notCompletedLayout.stepTime.setCustomView(duration)
                    binding.notCompletedLayout.timeOrNotCompleted.setCustomView(null)
                } else {
                    binding.notCompletedLayout.stepTime.setCustomView(null)
                    binding.notCompletedLayout.timeOrNotCompleted.visibility = View.GONE
                }
            } else {
                binding.notCompletedLayout.stepTime.setCustomView(null)
                binding.notCompletedLayout.timeOrNotCompleted.setCustomView(duration)
            }

        } else {
            binding.imageView.visibility = View.VISIBLE

            if (duration.first > 0 || duration.second > 0) {
                binding.notCompletedLayout.stepTime.setCustomView(duration)
                binding.notCompletedLayout.timeOrNotCompleted.visibility = View.GONE
            } else {
                // Completed with zero duration: tablets keep the row's space, while phones drop
                // it.
                binding.notCompletedLayout.root.visibility = if (isTablet) View.INVISIBLE else View.GONE
            }
        }
    }

    /**
     * Checks if a course step should be treated as incomplete based on whether the organization
     * has enabled the use of a remote trainer sign-off and if the sign-off data for the step is absent or empty.
     *
     * @return `true` if the step should be considered incomplete when a remote trainer sign-off is required but absent,
     * otherwise `false`.
     */
    private fun courseStepRemoteSignOffIncomplete(
        item: CourseAssignmentStep,
        remoteSignOffEnabled: Boolean
    ) = remoteSignOffEnabled && item.signedOffBy.isNullOrEmpty()


    /**
     * Determines whether a trainer's initials need to be displayed for a course step when using an alternative process
     * that doesn't involve a remote trainer sign-off.
     *
     * @return `true` if the organization is not using remote trainer sign-off and no trainer's initials have been recorded for the step,
     * otherwise `false`.
     */
    private fun courseStepTrainerInitialNotObtained(
        item: CourseAssignmentStep,
        remoteSignOffEnabled: Boolean
    ): Boolean {
        // Only null counts as missing. An empty initials string counts as obtained, unlike
        // signedOffBy, which also treats empty as missing.
        return !remoteSignOffEnabled && item.trainerInitials == null
    }

    /**
     * Configures and updates the UI to reflect incomplete information specific to the trainer's sign-off or initial step.
     * It uses different text messages, text colors, and background colors based on whether the step is marked as complete,
     * whether a remote trainer sign-off is enabled, and other parameters.
     *
     */
    @SuppressLint("ResourceAsColor")
    private fun showSignOffIncompleteInfo(
        isTablet: Boolean,
        item: CourseAssignmentStep,
        stepsGated: Boolean,
        isEnabledGatedStep: Boolean,
        remoteSignOffEnabled: Boolean
    ) {
        // Only the completion timestamp counts here, because no approvals data is passed. The
        // greyed-out branch sets no tablet background.
        if (stepsGated && !isCompleted(item) && !isEnabledGatedStep) {
            binding.stepInitial.setTextColor(binding.root.context.getColor(R.color.neutral_600))
            setInitialsDrawableColor(binding.root.context.getColor(R.color.neutral_600))
        } else {
            // Completed but unsigned shows orange. Not yet completed shows the action color.
            if (isCompleted(item)) {
                binding.stepInitial.setTextColor(binding.root.context.getColor(R.color.missing_initials_orange))
                setInitialsDrawableColor(binding.root.context.getColor(R.color.missing_initials_orange))
                setStepInitialTabletBackground(
                    isTablet,
                    binding.root.context.getColor(R.color.missing_initials_background)
                )
            } else {
                binding.stepInitial.setTextColor(binding.root.context.getColor(R.color.action_800))
                setInitialsDrawableColor(binding.root.context.getColor(R.color.action_800))
                setStepInitialTabletBackground(
                    isTablet,
                    binding.root.context.getColor(R.color.required_initials_background)
                )
            }
        }
        // Remote sign-off and completed gives "awaiting approval". Remote and not completed gives
        // "sign-off required". Initials and completed gives "missing initial". Initials and not
        // completed gives "initial required".
        binding.stepInitial.text =
            if (remoteSignOffEnabled && isCompleted(item)) binding.root.context.getString(R.string.awaiting_approval)
            else if (remoteSignOffEnabled && !isCompleted(item)) binding.root.context.getString(R.string.step_trainer_sign_off_required)
            else if (!remoteSignOffEnabled && isCompleted(item)) binding.root.context.getString(R.string.missing_trainer_initial)
            else binding.root.context.getString(R.string.trainer_initial_required)
    }

    private fun isCompleted(
        step: CourseAssignmentStep,
        ugcData: CoachingApprovalsStepsData? = null
    ): Boolean {
        // Either a completion timestamp or an approved status counts as completed. ugcData may be
        // null; the extension is called on the nullable receiver.
        return step.assigneeCompletionTimestamp != null
                || ugcData.isStepApproved(step.assignedCourseStepId)
    }

    private fun showAsNotCompleted(
        item: CourseAssignmentStep,
        ugcData: CoachingApprovalsStepsData? = null
    ): Boolean {
        // For UGC approval steps A course step is considered complete if it has a non-null `assigneeCompletionTimestamp`.
        // If `assigneeCompletionTimestamp` is null, this function then checks if the UGC step is in "NOT_SUBMITTED" state.
        return item.assigneeCompletionTimestamp == null && ugcData.isNotSubmittedStep(
            item.assignedCourseStepId
        )
    }

    /**
     * Determines whether the trainer sign-off data should be displayed for a course assignment step.
     * The decision is based on the assignment's trainer sign-off requirement and the UGC status of the step.
     *
     * @param item The `CourseAssignmentStep` being evaluated. It contains information about whether the step requires
     *             a trainer sign-off and the type of the step.
     * @param ugcStatus An optional `StepStatus` that represents the UGC (User-Generated Content) approval status of the step.
     *                  It can be `null`, indicating no UGC approval status is available.
     *
     * @return `true` if the sign-off data should be displayed; otherwise, `false`.
     * The sign-off data is displayed if the step:
     * - requires trainer sign-off and is of type "activity", or
     * - has a UGC status that is not `null` and is not `StepStatus.NOT_SUBMITTED`.
     */
    private fun shouldShowSignOffData(item: CourseAssignmentStep, ugcStatus: StepStatus?): Boolean {
        // A null trainerSignOffRequired counts as false. An activity step that requires sign-off
        // shows this data even when its approval status is NOT_SUBMITTED.
        return (item.trainerSignOffRequired != null && item.trainerSignOffRequired!! && item.type == TYPE_ACTIVITY)
                || (ugcStatus != null && ugcStatus != StepStatus.NOT_SUBMITTED)
    }

    /**
     * Phones never get a background color on the initials view.
     */
    private fun setStepInitialTabletBackground(isTablet: Boolean, backgroundColor: Int) {
        // For tablets, apply the provided background color to the initials view.
        if (isTablet) {
            binding.stepInitial.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * Updates the color of the drawable icons attached to the `stepInitial` view's TextView.
     * The method targets only the drawable at the start of the text.
     *
     */
    private fun setInitialsDrawableColor(color: Int) {
        // mutate() gives this view its own drawable state, so the filter does not tint other
        // drawables loaded from the same resource. SRC_IN recolors the icon's opaque pixels and
        // keeps their alpha. BlendModeColorFilter needs API 29.
        val drawable = binding.stepInitial.compoundDrawablesRelative.getOrNull(0)
        drawable?.mutate()
        binding.stepInitial.compoundDrawablesRelative.getOrNull(0)?.colorFilter =
            BlendModeColorFilter(color, BlendMode.SRC_IN)
    }

    private fun showUgcStepDetails(
        ugcStepStatus: StepStatus,
        isTablet: Boolean,
        step: CourseAssignmentStep, completeStep: CompleteStep
    ) {
        val context: Context = binding.root.context
        var stepStatusText: String? = null
        var stepStatusTextColor: Int? = null
        var backgroundColor: Int? = null

        when (ugcStepStatus) {
            StepStatus.PENDING_REVIEW -> {
                stepStatusText = context.getString(R.string.awaiting_approval)
                stepStatusTextColor = context.getColor(R.color.missing_initials_orange)
                backgroundColor = context.getColor(R.color.missing_initials_background)
            }
            StepStatus.APPROVED -> {
                stepStatusText = context.getString(R.string.ugc_approved)
                stepStatusTextColor = context.getColor(R.color.success_300)
                backgroundColor = context.getColor(R.color.initialed_background)
                if (step.assigneeCompletionTimestamp == null) {
                    // This runs on every bind of this row until the step carries a completion
                    // timestamp, so markComplete can be called more than once for the same step.
                    completeStep.markComplete(step)
                }
            }

            StepStatus.CHANGE_REQUESTED -> {
                stepStatusText = context.getString(R.string.change_requested)
                stepStatusTextColor = context.getColor(R.color.missing_initials_orange)
                backgroundColor = context.getColor(R.color.missing_initials_background)
            }

            else -> {}
        }
        // Any other status, NOT_SUBMITTED included, returns here. stepInitial stays visible with
        // its text and colors unchanged.
        if (stepStatusText == null || stepStatusTextColor == null || backgroundColor == null) {
            return
        }

        with(binding.stepInitial) {
            setTextColor(stepStatusTextColor)
            text = stepStatusText
            // This removes the initials icon. A later setInitialsDrawableColor() on this view then
            // finds no drawable and does nothing.
            setCompoundDrawablesWithIntrinsicBounds(
                /* left = */ 0, /* top = */ 0, /* right = */ 0, /* bottom = */ 0
            )
            setStepInitialTabletBackground(isTablet, backgroundColor)
        }
    }

    private fun handleItemClick(item: CourseAssignmentStep) {
        binding.rootLayout.setOnClickListener { view ->
            val navDirections = when (item.type) {
                TYPE_ACTIVITY -> CourseDetailFragmentDirections.courseDetailToActivityStep(item)
                TYPE_INK_DOC -> CourseDetailFragmentDirections.courseDetailToInkdocStep(item)
                TYPE_EXTERNAL_URL -> CourseDetailFragmentDirections.courseDetailToUrlStep(item)
                TYPE_COACHING -> CourseDetailFragmentDirections.courseDetailToCoachingStep(item)
                TYPE_SCORM -> CourseDetailFragmentDirections.courseDetailToScormStep(item)
                TYPE_ASSESSMENT -> CourseDetailFragmentDirections.courseDetailToAssessmentStep(item)
                else -> null
            }
            (view.context as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                EventTypes.COURSE_DETAILS_EVENTS,
                CourseDetailsEvents.SELECT_COURSE_STEP.lookupKey,
                item.title,
                if (item.assigneeCompletionTimestamp != null) "Completed" else "Not Completed"
            )

            // The step title event is logged only for steps without a completion timestamp.
            if (item.assigneeCompletionTimestamp == null)
                (view.context as CourseDetailActivity?)?.logAnalyticsCourseEvents(
                    EventTypes.STEP_DETAILS_EVENT,
                    StepDetailsEvents.STEP_TITLE.lookupKey,
                    item.title,
                    (view.context as CourseDetailActivity?)?.getStepCount(item).toString()
                )
            val navController: NavController = Navigation.findNavController(view)
            // Navigation runs only while the course detail screen is the current destination.
            // After a first tap has navigated away, these actions no longer belong to the current
            // destination, and Navigation throws if asked to follow them.
            if (navController.currentDestination?.id == R.id.course_detail_fragment) {
                navDirections?.let { directions ->
                    navController.navigate(directions)
                }
            }
        }
    }

    companion object {
        const val TYPE_INK_DOC = "inkdoc"
        const val TYPE_COACHING = "coachingAndFeedback"
        const val TYPE_ASSESSMENT = "assessment"
        private const val TYPE_ACTIVITY = "activity"
        private const val TYPE_EXTERNAL_URL = "externalUrl"
        private const val TYPE_SCORM = "scorm"
        private const val COMPLETED = "Completed"
        private const val NOT_COMPLETED = "Not Completed"
        private const val DESCRIPTION_MAX_LINES = 2
        /**
         * The view is inflated with attachToRoot false because RecyclerView attaches it itself.
         */
        fun from(parent: ViewGroup): StepsViewHolder {
            val binding =
                CourseDetailsStepsListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return StepsViewHolder(binding)
        }
    }
}
