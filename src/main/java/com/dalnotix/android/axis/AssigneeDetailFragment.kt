/*
 * Shows a manager one trainee's progress on one assigned course, driven by the activity-scoped
 * ManagerViewModel. onCreateView first forwards to the remote sign-off or approval-request screen
 * if the view model still holds a selected step. It then inflates the binding, requests UGC step
 * data for coaching courses and observes several LiveData sources, each of which calls setupViews
 * to rebuild the step list, progress section and sign-off rows. The toolbar, submit button and
 * back handling all go through the hosting ManagerActivity. A step tap reaches
 * goToRemoteSignOffScreen, whose flag onDestroyView reads to decide whether the current course
 * assignment is reset.
 */
package com.dalnotix.android.axis

import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.databinding.AssigneeDetailFragmentBinding
import app.firebase.FirebaseManager
import com.google.android.material.appbar.AppBarLayout
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData
import com.dalnotix.android.axis.learning.ui.AssigneeDetailCourseStepAdapter
import com.dalnotix.android.axis.learning.ui.AssigneeDetailState
import com.dalnotix.android.axis.learning.ui.CourseCompletionStatus
import com.dalnotix.android.axis.learning.ui.OnRemoteSignOffListener
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee
import com.dalnotix.android.axis.learning.utils.CourseAssignmentUtils
import com.dalnotix.android.axis.learning.utils.CourseDetailsUtils
import com.dalnotix.android.axis.learning.viewmodel.ManagerViewModel
import com.dalnotix.api.CourseAssignment
import com.dalnotix.api.CourseAssignmentStep
import com.dalnotix.s9object.fullName
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.DecimalStyle
import java.time.format.FormatStyle
import java.util.Locale
import kotlin.math.abs

class AssigneeDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener, OnRemoteSignOffListener {
    /**
     * Filled from navigation arguments in onCreateView; being lateinit, setUpToolBar and
     * setSignOffViews must only run after that assignment.
     */
    private lateinit var assignee: TeamCourseAssignee
    private val navigationArgs: AssigneeDetailFragmentArgs by navArgs()
    /**
     * Non-null only between inflation in onCreateView and onDestroyView; reading binding outside
     * that window hits the !! and throws NullPointerException.
     */
    private var _binding: AssigneeDetailFragmentBinding? = null
    /**
     * Set by goToRemoteSignOffScreen, cleared on every onCreateView, and read in onDestroyView to
     * keep the current course assignment while the sign-off screen is open.
     */
    private var goToRemoteSignOffScreen = false
    internal val binding get() = _binding!!
    /**
     * Scoped to the activity, so step selections and sign-off state outlive this view and are seen
     * again when the fragment is recreated.
     */
    internal val managerModel: ManagerViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        assignee = navigationArgs.teamCourseAssignee

        // A step stored by goToRemoteSignOffScreen is still held by the view model here, so the
        // fragment forwards to remote sign-off with that step and the stored assignment, which is
        // asserted non-null.
        if (managerModel.getSelectedCourseStep() != null) {
            val selectedCourseStep = managerModel.getSelectedCourseStep()!!
            val selectedCourseAssignment = managerModel.getSelectedCourseAssignment()!!
            val action =
                AssigneeDetailFragmentDirections.actionAssigneeDetailFragmentToRemoteSignOffFragment(
                    selectedCourseStep, selectedCourseAssignment
                )
            findNavController().navigate(action)
        }

        // Same forwarding for a stored UGC step, which leads to the approval-request screen
        // instead.
        val selectedUgcCourseStep = managerModel.getSelectedUgcCourseStep()
        if (selectedUgcCourseStep != null) {
            val selectedCourseAssignment = managerModel.getSelectedCourseAssignment()!!
            val action: NavDirections =
                AssigneeDetailFragmentDirections.actionAssigneeDetailFragmentToApprovalRequestFragment(
                    selectedCourseAssignment,
                    selectedUgcCourseStep
                )
            findNavController().navigate(action)
        }

        goToRemoteSignOffScreen = false
        _binding = AssigneeDetailFragmentBinding.inflate(inflater, container, false)

        // Matches the literal step type "coachingAndFeedback"; only such courses request UGC data,
        // so for other courses ugcStepsData never drives setupViews.
        val courseAssignmentHasCoachingAndFeedbackStep =
            assignee.courseAssignment.steps.stream()
                .anyMatch { step -> step.type == "coachingAndFeedback" };
        val applicationContext = requireActivity().getApplicationContext()
        val firebaseManager = FirebaseManager.getOrCreate(applicationContext)
        if (courseAssignmentHasCoachingAndFeedbackStep) managerModel.getUGCStepData(
            firebaseManager,
            assignee.userDetails,
            assignee.courseAssignment
        )
        // Every emission (only for a course with a coaching step) replaces the step adapter with
        // remote sign-off forced on and UGC data attached. The assigneeDetail observer below
        // rebuilds the adapter without UGC data, so whichever fires last decides what the list shows.
        managerModel.ugcStepsData.observe(
            viewLifecycleOwner
        ) { stepsDataForUgc -> setupViews(assignee.courseAssignment, true, stepsDataForUgc) }

        managerModel.maybeInitializeCurrentCourse(assignee.courseAssignment)

        setUpToolBar()

        // A null assigner hides the whole "assigned by" section rather than showing blank names.
        val assignerDetails = assignee.assignerDetails
        if (assignerDetails == null) {
            binding.assignByDetailsSection.visibility = View.GONE
        } else {
            binding.assignByDetailsSection.visibility = View.VISIBLE
            binding.assignerFullName.text = resources.getString(
                R.string.assignee_detail_name_text,
                assignerDetails.firstName,
                assignerDetails.lastName
            )
        }

        binding.assigneeDetailCourseTitle.text = assignee.courseAssignment.title
        binding.assigneeDetailCourseVersion.text = resources.getString(
            R.string.course_version,
            assignee.courseAssignment.version
        )
        binding.traineeFullName.text = resources.getString(
            R.string.assignee_detail_name_text,
            assignee.userDetails.firstName, assignee.userDetails.lastName
        )
        binding.traineeUsername.text = assignee.userDetails.username

        // Remote sign-off submit
        managerModel.getCourseSignOffState().observe(viewLifecycleOwner) { networkState ->
            if (networkState == NetworkState.LOADED) {
                hideSubmitButtonAndDisableCommentBox()
            } else {
                Toast.makeText(
                    context,
                    resources.getString(R.string.common_error_message),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Hard cast: hosting this fragment in any activity other than ManagerActivity throws here.
        // Both the toolbar navigation icon and the system back button end in handleBackNavigation.
        val activity = activity as ManagerActivity
        activity.setNavigationOnClickListener(View.OnClickListener { handleBackNavigation() })
        // NotStarted and InProgress hide the comment box, PendingCourseApproval opens it for input
        // and wires the submit button, and Complete shows a stored comment read-only when one
        // exists.
        managerModel.assigneeDetail.observe(viewLifecycleOwner) { assigneeDetail ->
            if (assigneeDetail is AssigneeDetailState.NotStarted) {
                setupViews(assigneeDetail.courseAssignment, assigneeDetail.remoteSignOffEnabled)
                hideCommentBox()
            } else if (assigneeDetail is AssigneeDetailState.InProgress) {
                setupViews(assigneeDetail.courseAssignment, assigneeDetail.remoteSignOffEnabled)
                hideCommentBox()
            } else if (assigneeDetail is AssigneeDetailState.PendingCourseApproval) {
                setupViews(assigneeDetail.courseAssignment, assigneeDetail.remoteSignOffEnabled)
                val activity = getActivity() as ManagerActivity?
                if (activity != null) {
                    // The comment is read when the button is tapped and sent under the key
                    // "signOffComment"; the outcome comes back through the course sign-off state
                    // observer above.
                    activity.showSubmitButton {
                        val trainerCommentsInputText: String =
                            binding.trainerCommentsInputBox.getText().toString()
                        val signOffBody = HashMap<String, String>()
                        signOffBody["signOffComment"] = trainerCommentsInputText
                        managerModel.courseSignOff(
                            assigneeDetail.courseAssignment.assignedCourseId,
                            signOffBody
                        )
                        binding.trainerCommentsInputBoxContainer.background = resources
                            .getDrawable(R.drawable.sign_off_comments_background_solid, getActivity()?.getTheme())
                    }
                }
                // Stays editable until a LOADED sign-off state calls
                // hideSubmitButtonAndDisableCommentBox.
                binding.trainerCommentsInputBox.isEnabled = true
                binding.trainerCommentsInputBoxContainer.background = resources
                    .getDrawable(R.drawable.sign_off_comments_background_border, getActivity()?.getTheme())
            } else if (assigneeDetail is AssigneeDetailState.Complete) {
                setupViews(assigneeDetail.courseAssignment, assigneeDetail.remoteSignOffEnabled)
                maybeShowCommentBox(assigneeDetail)
            }
        }
        // The name is filled in asynchronously after setSignOffViews asks the view model for it,
        // so it may appear later than the rest of the sign-off row.
        managerModel.signOffTrainerName.observe(viewLifecycleOwner) { signOffTrainerName ->
            binding.trainerName.text = signOffTrainerName
        }

        // Tied to viewLifecycleOwner, so the callback is removed with the view and does not
        // outlive it.
        getActivity()?.onBackPressedDispatcher
            ?.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBackNavigation()
                }
            })

        return binding.root
    }

    /**
     * popBackStack reports whether a destination was popped. Since && binds tighter than ||, the
     * activity finishes when nothing could be popped, or when something was popped and
     * finishActivityOnBackClick is set; with the flag false and a successful pop, the user stays
     * on the previous destination.
     */
    internal fun handleBackNavigation() {
        val canPopNavGraph = findNavController().popBackStack()
        if (canPopNavGraph && managerModel.finishActivityOnBackClick || !canPopNavGraph) {
            activity?.finish()
        }
    }

    private fun setupAssigneeProgressDetails(
        courseAssignment: CourseAssignment,
        remoteSignOffEnabled: Boolean
    ) {
        // Assignee progress details
        val assigneeProgress: Int = CourseAssignmentUtils.assigneeProgress(courseAssignment, remoteSignOffEnabled)

        // The bar counts steps rather than percent: with 3 of 8 steps done, max is 8, progress 3
        // and the fraction text below reads 3 of 8, while the percent text comes separately from
        // assigneeProgressPercent.
        binding.assigneeDetailCourseProgressBar.max = CourseAssignmentUtils.courseStepCount(courseAssignment)
        binding.assigneeDetailCourseProgressBar.progress = assigneeProgress
        binding.assigneeDetailCourseProgressText.text = resources.getString(
            R.string.manager_detail_item_progress_text,
            CourseAssignmentUtils.assigneeProgressPercent(courseAssignment, remoteSignOffEnabled)
        )
        // A new observer is added on each setupViews call. It only ever shows the due row, and
        // only when the flag is on and a due date exists; getDueDate also switches between the due
        // and past-due labels.
        managerModel.dueDatesEnabled.observe(viewLifecycleOwner) { dueDatesEnabled: Boolean ->
            if (dueDatesEnabled) {
                val dueDate = courseAssignment.dueDate
                if (dueDate != null) {
                    binding.dueDateDetails.visibility = View.VISIBLE
                    binding.dueDate.text = getDueDate(dueDate)
                }
            }
        }

        // NotStarted uses INVISIBLE for the progress views so they keep their layout space, while
        // the start section uses GONE; Complete also hides the due date and approval warning.
        val status = CourseAssignmentUtils.getCompletionStatus(courseAssignment, remoteSignOffEnabled)
        if (status is CourseCompletionStatus.NotStarted) {
            binding.assigneeDetailCourseProgressText.visibility = View.INVISIBLE
            binding.assigneeDetailCourseProgressBar.visibility = View.INVISIBLE
            binding.courseNotStartedWarning.visibility = View.VISIBLE
            binding.courseStartDetailsSection.visibility = View.GONE
        } else if (status is CourseCompletionStatus.PendingApproval) {
            binding.assigneeDetailCourseProgressText.visibility = View.VISIBLE
            binding.assigneeDetailCourseProgressBar.visibility = View.VISIBLE
            binding.courseAwaitingApprovalWarning.visibility = View.VISIBLE
            binding.courseNotStartedWarning.visibility = View.INVISIBLE
            binding.courseStartDetailsSection.visibility = View.GONE
        } else if (status is CourseCompletionStatus.Complete) {
            binding.assigneeDetailCourseProgressText.visibility = View.VISIBLE
            binding.assigneeDetailCourseProgressBar.visibility = View.VISIBLE
            binding.courseNotStartedWarning.visibility = View.GONE
            binding.courseStartDetailsSection.visibility = View.VISIBLE
            binding.dueDateDetails.visibility = View.GONE
            binding.courseAwaitingApprovalWarning.visibility = View.GONE
        } else if (status is CourseCompletionStatus.InProgress) {
            binding.assigneeDetailCourseProgressText.visibility = View.VISIBLE
            binding.assigneeDetailCourseProgressBar.visibility = View.VISIBLE
            binding.courseNotStartedWarning.visibility = View.INVISIBLE
            binding.courseStartDetailsSection.visibility = View.VISIBLE
        }

        // Start date
        val startDateTimestamp: Long? = courseAssignment.steps
                .mapNotNull { courseAssignmentStep -> courseAssignmentStep.assigneeCompletionTimestamp }
                .minOrNull()
        if (startDateTimestamp != null) {
            // Right-to-left locales get a LONG date style and others MEDIUM, both with SHORT time,
            // the device zone and locale digits. For example, epoch millisecond 0 is shown as the
            // first instant of 1970 UTC, converted to the device zone.
            val imeDateTimeFormatter =
                if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                    DateTimeFormatter.ofLocalizedDateTime(
                        FormatStyle.LONG,
                        FormatStyle.SHORT
                    )
                        .withZone(ZoneId.systemDefault())
                        .withLocale(Locale.getDefault())
                        .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
                } else DateTimeFormatter.ofLocalizedDateTime(
                    FormatStyle.MEDIUM,
                    FormatStyle.SHORT
                )
                    .withZone(ZoneId.systemDefault())
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            binding.startDate.text =
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(startDateTimestamp),
                    ZoneId.systemDefault()
                ).format(imeDateTimeFormatter)
        }

        // Course progress
        if (assigneeProgress == 0) {
            binding.courseStepsCompletedFraction.setTextColor(
                resources
                    .getColor(R.color.storm_grey, getActivity()?.getTheme())
            )
        } else {
            binding.courseStepsCompletedFraction.setTextColor(
                resources
                    .getColor(R.color.success_800, getActivity()?.getTheme())
            )
        }
        binding.courseStepsCompletedFraction.text = resources.getString(
            R.string.course_progress_text,
            assigneeProgress,
            CourseAssignmentUtils.courseStepCount(courseAssignment)
        )
    }

    /**
     * Parses an ISO-8601 instant, so a malformed string throws DateTimeParseException, and formats
     * only its date in the device zone. It also toggles the labels as a side effect; a due instant
     * equal to now already counts as past due.
     */
    internal fun getDueDate(dueDate: String): String {
        val instant = Instant.parse(dueDate)
        val formattedDueDate =
            LocalDateTime.ofInstant(instant, ZoneId.systemDefault()).toLocalDate().format(
                DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
                    .withLocale(Locale.getDefault())
                    .withDecimalStyle(DecimalStyle.of(Locale.getDefault()))
            )
        if (instant <= Instant.now()) {
            binding.dueDateLabel.visibility = View.INVISIBLE
            binding.pastDueLabel.visibility = View.VISIBLE
        } else {
            binding.dueDateLabel.visibility = View.VISIBLE
            binding.pastDueLabel.visibility = View.INVISIBLE
        }

        return formattedDueDate
    }

    /**
     * Builds a fresh adapter on every call with this fragment as its OnRemoteSignOffListener.
     * stepsDataForUgc is non-null only when called from the ugcStepsData observer.
     */
    private fun setupViews(
        courseAssignment: CourseAssignment,
        remoteSignOffEnabled: Boolean,
        stepsDataForUgc: CoachingApprovalsStepsData? = null
    ) {
        // Assignee detail course steps
        binding.courseStepsList.adapter = AssigneeDetailCourseStepAdapter(
            courseAssignment,
            remoteSignOffEnabled,
            this,
            stepsDataForUgc
        )

        setupAssigneeProgressDetails(courseAssignment, remoteSignOffEnabled)
        setSignOffViews(courseAssignment, remoteSignOffEnabled)
    }

    /**
     * The stored comment is shown only when course-level sign-off is required, remote sign-off is
     * on and the comment is non-empty; in every other case the box is hidden. The input's enabled
     * state is left untouched.
     */
    private fun maybeShowCommentBox(assigneeDetailState: AssigneeDetailState.Complete) {
        if (assigneeDetailState.courseAssignment.courseLevelSignOffRequired && assigneeDetailState.remoteSignOffEnabled) {
            val comments: CharSequence? = assigneeDetailState.courseAssignment.signOffComment
            if (!comments.isNullOrEmpty()) {
                binding.trainerCommentsInputBoxContainer.visibility = View.VISIBLE
                binding.trainerCommentsTitle.visibility = View.VISIBLE
                binding.trainerCommentsInputBox.setText(
                    assigneeDetailState.courseAssignment.signOffComment ?: "")
                return
            }
        }
        hideCommentBox()
    }

    @Suppress("LineLength")
    private fun setSignOffViews(
        courseAssignment: CourseAssignment,
        remoteSignOffEnabled: Boolean,
    ) {
        // Both rows start hidden on every call, so a state lacking timestamps or trainer data
        // clears rows set by an earlier call.
        var traineeSignOffVisibility = View.GONE
        var trainerSignOffVisibility = View.GONE
        // The trainee row needs the assignment-level completion timestamp, not the per-step ones
        // used for the start date.
        if (courseAssignment.assigneeCompletionTimestamp != null) {
            traineeSignOffVisibility = View.VISIBLE
            binding.traineeName.text = assignee.userDetails.fullName

            binding.traineeTime.text = CourseDetailsUtils().getFormattedTimeFromLong(courseAssignment.assigneeCompletionTimestamp)
        }
        if (courseAssignment.courseLevelSignOffRequired) {
            // Remote sign-off resolves the trainer from the signedOffBy id, asserted non-null once
            // signedOffAt is set, and shows the name later through the signOffTrainerName
            // observer.
            if (remoteSignOffEnabled && courseAssignment.signedOffAt != null) {
                trainerSignOffVisibility = View.VISIBLE
                managerModel.fetchSignOffTrainerName(courseAssignment.signedOffBy!!)
                binding.trainerTime.text = CourseDetailsUtils().getFormattedTimeFromLong(courseAssignment.signedOffAt)
            } else if (!remoteSignOffEnabled && !courseAssignment.signOffTrainerName.isNullOrEmpty()) {
                traineeSignOffVisibility = View.VISIBLE
                trainerSignOffVisibility = View.VISIBLE
                binding.trainerName.text = courseAssignment.signOffTrainerName
                binding.trainerTime.text = CourseDetailsUtils().getFormattedTimeFromLong(courseAssignment.trainerSignOffTimestamp)
            }
        }

        binding.traineeSignOffGroup.visibility = traineeSignOffVisibility
        binding.trainerSignOffSection.visibility = trainerSignOffVisibility

        // Another observer is added per setupViews call; it only reveals the reason section and
        // never hides it again.
        managerModel.assignmentReasonEnabled.observe(viewLifecycleOwner) { assignmentReasonEnabled ->
            if (assignmentReasonEnabled && CourseAssignmentUtils.hasMarkCompleteReasonOrComments(courseAssignment)) {
                binding.assignmentReasonSection.visibility = View.VISIBLE
                binding.trainerReason.text =
                    CourseAssignmentUtils.markCompleteReason(courseAssignment, resources)
                binding.trainerComments.text = courseAssignment.comment
            }
        }
    }

    /**
     * Skipped silently when the fragment is not attached to an activity; otherwise the toolbar
     * shows the trainee's name in white on a dark background with a white back arrow.
     */
    private fun setUpToolBar() {
        val activity = activity as ManagerActivity?
        if (activity != null) {
            val assignedName = resources.getString(
                R.string.assignee_detail_name_text, assignee.userDetails.firstName,
                assignee.userDetails.lastName
            )
            val backgroundToolbar =
                ColorDrawable(ContextCompat.getColor(requireContext(), R.color.neutral_900))
            val assigneeNameTextColor = resources.getColor(R.color.white, activity.theme)
            val icon = resources.getDrawable(R.drawable.ic_arrow_back_white, activity.theme)
            activity.styleToolbar(
                assignedName,
                backgroundToolbar,
                assigneeNameTextColor,
                icon
            )
        }
    }

    private fun hideCommentBox() {
        binding.trainerCommentsInputBoxContainer.visibility = View.GONE
        binding.trainerCommentsTitle.visibility = View.GONE
    }

    private fun hideSubmitButton() {
        val activity = activity as ManagerActivity?
        if (activity != null) {
            activity.hideSubmitButton()
        }
    }

    /**
     * Runs after a successful sign-off so the submitted comment cannot be edited or resent.
     */
    private fun hideSubmitButtonAndDisableCommentBox() {
        val activity = activity as ManagerActivity?
        if (activity != null) {
            activity.hideSubmitButton()
        }
        binding.trainerCommentsInputBox.isEnabled = false
    }

    /**
     * The defaults give the expanded-header look: normal weight, 6sp spacing and no side or bottom
     * padding. The top padding is fixed at 25dp whatever arguments are passed.
     */
    private fun styleCourseStepHeader(
        text: String = getString(R.string.course_steps),
        lineSpacing: Float =
            resources.getDimension(R.dimen.assignee_detail_line_spacing_6sp),
        typeface: Typeface = Typeface.defaultFromStyle(Typeface.NORMAL),
        paddingLeft: Int = 0, paddingRight: Int = 0, paddingBottom: Int = 0
    ) {
        binding.courseStepsSectionTitle.text = text
        binding.courseStepsSectionTitle.typeface = typeface
        binding.courseStepsSectionTitle.setLineSpacing(lineSpacing, 0F)
        binding.courseStepsSectionHeaderContainer.setPadding(
            paddingLeft,
            resources.getDimension(R.dimen.assignee_detail_padding_25dp).toInt(),
            paddingRight, paddingBottom
        )
    }

    /**
     * Only records the step, the assignment and the flag; the actual move to the sign-off screen
     * happens in onCreateView when it finds the stored step.
     */
    override fun goToRemoteSignOffScreen(
        courseStep: CourseAssignmentStep,
        courseAssignment: CourseAssignment
    ) {
        goToRemoteSignOffScreen = true
        managerModel.setSelectedCourseStep(courseStep)
        managerModel.setSelectedCourseAssignment(courseAssignment)
    }

    /**
     * The binding is dropped first, and the calls after it do not touch the binding. Resetting the
     * sign-off state stops a stale result from replaying on the next view; the current course is
     * kept only when leaving for remote sign-off.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        _binding = null
        managerModel.resetCourseSignOffState()
        if (!goToRemoteSignOffScreen) {
            managerModel.resetCurrentCourseAssignment()
        }
        managerModel.resetSignOffTrainerName()
        hideSubmitButton()
    }

    override fun onPause() {
        super.onPause()
        // The listener is attached only while the fragment is resumed, so onOffsetChanged, which
        // reads the binding, never runs against a destroyed view.
        binding.assigneeDetailAppBar.removeOnOffsetChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        binding.assigneeDetailAppBar.addOnOffsetChangedListener(this)
    }

    /**
     * Example: with a collapsing toolbar 400 px tall, an offset of -380 gives 0.95 and the
     * collapsed style (elevation, bold uppercase header, bottom padding), while -200 gives 0.5 and
     * the default style. A height of zero with zero offset gives NaN, which falls to the default
     * style.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        // 1f means collapsed or close to that.
        if (abs(verticalOffset.toDouble()) / binding.assigneeDetailCollapsingToolbar.height > 0.9) {
            binding.assigneeDetailAppBar.elevation = resources.getDimension(
                R.dimen.assignee_detail_collapsed_header_elevation_margin
            )
            styleCourseStepHeader(
                text = getString(R.string.course_steps).uppercase(Locale.ROOT),
                lineSpacing = resources.getDimension(R.dimen.assignee_detail_line_spacing_2sp),
                typeface = Typeface.defaultFromStyle(Typeface.BOLD),
                paddingBottom = resources.getDimension(R.dimen.assignee_detail_padding_25dp).toInt()
            )
        } else {
            binding.assigneeDetailAppBar.elevation = 0F
            styleCourseStepHeader()
        }
    }
}
