/*
 * Inflates the course detail layout and looks up each view it needs once, grouping them into
 * nested section classes that each search only under their own section view. All lookups run in
 * property initialisers at construction, in declaration order, so a missing id or a view of the
 * wrong type fails inside inflate rather than later when the fragment touches it. Instances come
 * only from inflate, since the constructor is private.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.dalnotix.android.axis.R
import com.dalnotix.android.axis.learning.ui.TimeDurationTextView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * View binding of the course detail screen (layout course_detail_fragment), with the sections that
 * CourseDetailFragment reads.
 */
/** The view with this id, which the layout always holds. */
private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/**
 * root is what LayoutInflater.inflate returned; with attachToParent true and a non-null parent
 * that is the parent, so top-level lookups then search the parent's whole tree.
 */
class CourseDetailBinding private constructor(val root: View) {
    val appBar: AppBarLayout = root.find(R.id.cd_app_bar)
    val collapsingToolbar: CollapsingToolbarLayout = root.find(R.id.cd_collapsing_toolbar)
    /**
     * Each section wrapper receives the section's view, and findViewById searches that view and
     * its descendants, so the section's ids must sit under it in the layout.
     */
    val courseHeader = Header(root.find(R.id.cd_course_header))
    val progressSection = Progress(root.find(R.id.cd_progress_section))
    val completedProgressSection = Completed(root.find(R.id.cd_completed_progress_section))
    val signOffSection = SignOff(root.find(R.id.cd_sign_off_section))
    val trainerInfoSection = TrainerInfo(root.find(R.id.cd_trainer_info_section))
    val markCompleteReasonSection = Reason(root.find(R.id.cd_mark_complete_reason_section))
    val stepsCount: TextView = root.find(R.id.cd_steps_count)
    val courseStepsTitle: TextView = root.find(R.id.cd_course_steps_title)
    val scrollView: NestedScrollView = root.find(R.id.cd_scroll_view)
    val courseStepsList: RecyclerView = root.find(R.id.cd_course_steps_list)
    val signOffButton: Button = root.find(R.id.cd_sign_off_button)
    val progressBar: ProgressBar = root.find(R.id.cd_progress_bar)
    /**
     * The trainer comment, its title and divider are looked up from the screen root, not from a
     * section.
     */
    val trainerComment: TextView = root.find(R.id.cd_trainer_comment)
    val trainerCommentTitle: TextView = root.find(R.id.cd_trainer_comment_title)
    val trainerCommentDivider: View = root.find(R.id.cd_trainer_comment_divider)

    class Header(val root: View) {
        val title: TextView = root.find(R.id.cd_title)
        val version: TextView = root.find(R.id.cd_version)
        val description: TextView = root.find(R.id.cd_description)
        val moreLessToggle: TextView = root.find(R.id.cd_more_less_toggle)
        val duration: TimeDurationTextView = root.find(R.id.cd_duration)
    }

    class Progress(val root: View) {
        val assignedByLayout: View = root.find(R.id.cd_assigned_by_layout)
        val assignedByName: TextView = root.find(R.id.cd_assigned_by_name)
        /**
         * Sections chain: Progress holds CourseProgress, which holds Status, each searching inside
         * its parent section's subtree.
         */
        val courseProgressSection = CourseProgress(root.find(R.id.cd_course_progress_section))
    }

    class CourseProgress(val root: View) {
        val progressIndicator: ProgressBar = root.find(R.id.cd_progress_indicator)
        val startedAt: TextView = root.find(R.id.cd_started_at)
        val courseStatus = Status(root.find(R.id.cd_course_status))
    }

    class Status(val root: View) {
        val pendingApprovals: TextView = root.find(R.id.cd_pending_approvals)
        val progressStatus: TextView = root.find(R.id.cd_progress_status)
        val pastDueLabel: TextView = root.find(R.id.cd_past_due_label)
        val dueLabel: TextView = root.find(R.id.cd_due_label)
        val dueDate: TextView = root.find(R.id.cd_due_date)
    }

    class Completed(val root: View) {
        val statusBadge = Badge(root.find(R.id.cd_status_badge))
        val pastDueBadge = Badge(root.find(R.id.cd_past_due_badge))
        /**
         * Completed has its own assigned-by and due-date ids, separate from those read by Progress
         * and Status.
         */
        val assignedByLayout: View = root.find(R.id.cd_completed_assigned_by_layout)
        val assignedByName: TextView = root.find(R.id.cd_completed_assigned_by_name)
        val startDate: TextView = root.find(R.id.cd_start_date)
        val endDate: TextView = root.find(R.id.cd_end_date)
        val dueDateLabel: TextView = root.find(R.id.cd_completed_due_date_label)
        val dueDate: TextView = root.find(R.id.cd_completed_due_date)
    }

    /**
     * The badge is itself a TextView; statusText is the same object as root, so cd_status_badge
     * and cd_past_due_badge must be TextViews or the cast fails when the section is built.
     */
    class Badge(val root: TextView) {
        val statusText: TextView = root
    }

    class SignOff(val root: View) {
        val traineeLayout: View = root.find(R.id.cd_trainee_layout)
        val traineeName: TextView = root.find(R.id.cd_trainee_name)
        val traineeCompletedAt: TextView = root.find(R.id.cd_trainee_completed_at)
        val trainerLayout: View = root.find(R.id.cd_trainer_layout)
        val trainerName: TextView = root.find(R.id.cd_trainer_name)
        val trainerSignedOffAt: TextView = root.find(R.id.cd_trainer_signed_off_at)
    }

    class TrainerInfo(val root: View) {
        /**
         * These ids differ from SignOff's cd_trainer_name, so each section reads its own trainer
         * name view.
         */
        val trainerName: TextView = root.find(R.id.cd_info_trainer_name)
        val trainerUsername: TextView = root.find(R.id.cd_info_trainer_username)
    }

    class Reason(val root: View) {
        val reason: TextView = root.find(R.id.cd_reason)
        val comment: TextView = root.find(R.id.cd_comment)
    }

    companion object {
        /**
         * Passes attachToParent straight to LayoutInflater; every lookup above runs before this
         * returns.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            CourseDetailBinding(inflater.inflate(R.layout.course_detail_fragment, parent, attachToParent))
    }
}
