package coaching

import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData

/**
 * The sign-off data of an approval that waits on exactly one step, which the manager screen opens
 * directly; null when the learner has several steps (or none) waiting.
 */
fun CoachingApprovalsStepsData.toSingleStepData(): CoachingApprovalsSingleStepData? =
    stepsData.singleOrNull()?.let { CoachingApprovalsSingleStepData(userId, learnerName, it) }
