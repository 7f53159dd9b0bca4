/*
 * Binds one course step into a row of the assignee detail list and decides where a tap on that row
 * leads. bindCourseAssignmentStep is the entry point and works in a fixed order. It first fills
 * the title, completion text, check icon and date, then installs the click handler. Next, either
 * the remote sign-off path or the trainer-initials path overwrites the warning and status views,
 * and last come the divider and the assessment score. The optional review data drives both the
 * approved or pending display and the tap target. Rows are recycled, so visibilities are set on
 * each bind rather than taken from the layout.
 */
package com.dalnotix.android.axis.learning.ui

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AssigneeCourseStepItemBinding
import com.dalnotix.android.axis.AssigneeDetailFragmentDirections
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.fragments.views.utils.StepStatus
import com.dalnotix.android.axis.learning.fragments.views.utils.shouldShowSignOffData
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.utils.ScreenLayoutUtils
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale

class AssigneeDetailCourseStepViewHolder private constructor(
    var binding: AssigneeCourseStepItemBinding,
    private val remoteSignOffListener: OnRemoteSignOffListener
) : RecyclerView.ViewHolder(binding.root) {

    private fun handleAssessmentScoreDisplay(item: CourseAssignmentStep) {
        // A missing completion becomes -1, so the score is hidden, while a real score of 0 is
        // still shown; for example, an assessment with score 85 and gatedResult true shows the
        // formatted 85 with the award badge at its end.
        val score = item.gatedStepCompletion?.score ?: -1
        val shouldShowScore = item.type == "assessment" && score >= 0

        if (shouldShowScore) {
            binding.assessmentStepScore.visibility = View.VISIBLE
            binding.assessmentStepScore.text =
                String.format(binding.root.context.getString(R.string.assessment_score), score)
            // display an icon based on the pass/fail status
            val iconId = if (item.gatedStepCompletion?.gatedResult == true)
                // A gatedResult of false or null both pick the warning icon.
                R.drawable.ic_award_badge else R.drawable.ic_icon_red_warning
            binding.assessmentStepScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0)
        } else {
            binding.assessmentStepScore.visibility = View.GONE
        }
    }

    private fun handleUgcStepClick(
        data: CoachingApprovalsStepsData?,
        item: CourseAssignmentStep,
        courseAssignment: CourseAssignment,
        remoteSignOffEnabled: Boolean
    ) {
        // Replaced on every bind so a recycled row never keeps the previous step's tap target; if
        // no branch below picks an action, the tap does nothing.
        binding.root.setOnClickListener {
            var action: NavDirections? = null
            if (data != null) {
                // singleOrNull yields null when no review entry or more than one entry matches
                // this step, which leaves the tap without an action.
                val stepData =
                    data.stepsData.singleOrNull { it.courseStepId == item.assignedCourseStepId }
                // Only steps under review open the approval request; the entry must carry a
                // learnerId or the tap throws.
                if (stepData != null && stepData.status == StepStatus.PENDING_REVIEW.value) {
                    action = AssigneeDetailFragmentDirections?.actionAssigneeDetailFragmentToApprovalRequestFragment(
                        courseAssignment,
                        CoachingApprovalsSingleStepData(
                            stepData.learnerId!!,
                            data.learnerName,
                            stepData
                        )
                    )
                }
            } else if (remoteSignOffEnabled && this.hasPendingApproval(item)) {
                // Review data, when present, takes precedence, so this branch runs only without
                // it; the listener is told before the navigation below.
                remoteSignOffListener.goToRemoteSignOffScreen(item, courseAssignment)
                action =
                    AssigneeDetailFragmentDirections?.actionAssigneeDetailFragmentToRemoteSignOffFragment(
                        item,
                        courseAssignment
                    )
            }
            if (action != null) Navigation.findNavController(this.itemView).navigate(action!!)
        }
    }

    private fun showRemoteSignOffInfo(
        teamIdIfUgcEnabled: CoachingApprovalsStepsData?,
        item: CourseAssignmentStep,
        courseAssignment: CourseAssignment
    ) {
        // Either source can mark the step as awaiting approval. In that case the check icon is
        // forced on and the completion text and date are hidden, overriding what bind set just
        // before.
        if (CourseAssignmentUtils.showAwaitingApprovals(item, courseAssignment) || teamIdIfUgcEnabled.shouldShowSignOffData(item.assignedCourseStepId) == StepStatus.PENDING_REVIEW
        ) {
            binding.missingTrainingInitialsWarningText.text =
                binding.root.context.resources.getString(R.string.awaiting_approval)
            binding.missingTrainingInitialsWarningText.visibility = View.VISIBLE
            binding.completionStatus.visibility = View.GONE
            binding.stepCompletionDate.visibility = View.GONE
            binding.completedCheckIcon.visibility = View.VISIBLE
        } else {
            // Only the warning is hidden here, so the completion views stay as bind left them.
            binding.missingTrainingInitialsWarningText.visibility = View.GONE
        }
    }

    private fun showTrainerInitialInfo(
        item: CourseAssignmentStep,
        teamIdIfUgcEnabled: CoachingApprovalsStepsData?
    ) {
        // Unlike the remote path, a pending review here keeps the completion text and date
        // visible.
        when (teamIdIfUgcEnabled.shouldShowSignOffData(item.assignedCourseStepId)) {
            StepStatus.PENDING_REVIEW -> {
                binding.missingTrainingInitialsWarningText.text =
                    binding.root.context.resources.getString(R.string.awaiting_approval)
                binding.missingTrainingInitialsWarningText.visibility = View.VISIBLE
                binding.completedCheckIcon.visibility = View.VISIBLE
            }
            else -> {
                // The warning text is only replaced when it becomes visible; when hidden it keeps
                // its old text.
                binding.missingTrainingInitialsWarningText.visibility =
                    if (CourseAssignmentUtils.showInitialsRequired(item)) {
                        binding.missingTrainingInitialsWarningText.text =
                            binding.root.context.resources.getString(R.string.assignee_detail_missing_trainer_initial_text)
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
        }
    }

    fun bindCourseAssignmentStep(
        item: CourseAssignmentStep,
        isLastItem: Boolean,
        courseAssignment: CourseAssignment,
        remoteSignOffEnabled: Boolean,
        teamIdIfUgcEnabled: CoachingApprovalsStepsData?
    ) {
        // Hidden first so a recycled row shows initials only when this step's status is APPROVED.
        binding.initialsView.visibility = View.GONE
        // Computed once and reused by the completion check and the initials display.
        val status = teamIdIfUgcEnabled.shouldShowSignOffData(item.assignedCourseStepId)
        binding.stepTitle.text = item.title
        // Re-shown on each bind because showRemoteSignOffInfo may have hidden it for a previous
        // step in this row.
        binding.completionStatus.visibility = View.VISIBLE

        // do not show completed check unless this item is completed or approved
        if (item.assigneeCompletionTimestamp == null && status != StepStatus.APPROVED) {
            binding.completedCheckIcon.visibility = View.GONE
            binding.completionStatus.text = binding.root.context.resources.getString(
                R.string.assignee_detail_step_progress_not_completed_text
            )
            binding.stepCompletionDate.visibility = View.GONE
        } else {
            binding.completedCheckIcon.visibility = View.VISIBLE
            binding.completionStatus.text =
                binding.root.context.resources.getString(R.string.completed_course_selector_text)
            // The timestamp is read as epoch milliseconds; an approved step with no timestamp
            // shows the completed text without touching the date view.
            item.assigneeCompletionTimestamp?.toLong()?.let {
                // Right-to-left locales get the LONG date style and others MEDIUM; both use SHORT
                // time, the device zone, and the default locale's digits.
                val formatter =
                    if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT)
                            .withZone(ZoneId.systemDefault())
                            .withLocale(Locale.getDefault())
                            .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                    } else {
                        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
                            .withZone(ZoneId.systemDefault())
                            .withLocale(Locale.getDefault())
                            .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                    }

                // The instant is shifted into the device zone before formatting, e.g. 86400000 ms
                // is one day after 1 January 1970 UTC.
                binding.stepCompletionDate.text = LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(it),
                    ZoneId.systemDefault()
                ).format(formatter)
                binding.stepCompletionDate.visibility = View.VISIBLE
            }

            // Initials appear only for approved steps, not for steps that are merely completed.
            if (status == StepStatus.APPROVED) {
                binding.initialsView.visibility = View.VISIBLE
            }
        }

        // Installed regardless of sign-off mode; the handler itself checks the mode when tapped.
        handleUgcStepClick(teamIdIfUgcEnabled, item, courseAssignment, remoteSignOffEnabled)
        // Runs after the completion block because both paths may override its visibilities.
        if (remoteSignOffEnabled) {
            showRemoteSignOffInfo(teamIdIfUgcEnabled, item, courseAssignment)
        } else {
            showTrainerInitialInfo(item, teamIdIfUgcEnabled)
        }

        // The last row hides its divider only on tablet layouts, and the ?.let skips layouts whose
        // divider binding is null.
        if (ScreenLayoutUtils.isTabletLayout(binding.root.context) && isLastItem) {
            binding.divider?.let { it.visibility = View.GONE }
        }

        handleAssessmentScoreDisplay(item)
    }

    /**
     * True only when sign-off is required, the step has a completion timestamp, and signedOffBy is
     * null or empty; e.g. required true, timestamp set, signedOffBy "" gives true.
     */
    fun hasPendingApproval(step: CourseAssignmentStep) =
        (step.trainerSignOffRequired != null && step.trainerSignOffRequired == true &&
                step.assigneeCompletionTimestamp != null &&
                (step.signedOffBy.isNullOrEmpty()))

    companion object {
        fun from(parent: ViewGroup, remoteSignOffListener: OnRemoteSignOffListener): AssigneeDetailCourseStepViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            val binding =
                AssigneeCourseStepItemBinding.inflate(layoutInflater, parent, false)
            return AssigneeDetailCourseStepViewHolder(binding, remoteSignOffListener)
        }
    }
}
