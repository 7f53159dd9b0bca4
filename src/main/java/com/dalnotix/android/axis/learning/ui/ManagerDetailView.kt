/*
 * Epoxy model view for one assignee row in the manager detail list: name, username, course
 * version, progress bar and text, a completion line and status badges. completionStatus picks
 * which status views are visible, and progressMax and progressValue drive the bar directly. The
 * text and listener properties are stored until useProps writes them to the views after all props
 * are set. cleanUp clears the stored listener when Epoxy recycles the view.
 */
package com.dalnotix.android.axis.learning.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.airbnb.epoxy.OnViewRecycled
import com.airbnb.epoxy.TextProp
import com.dalnotix.android.axis.R
import com.dalnotix.android.utils.ContextUtils

@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class ManagerDetailView
  @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
  ) : FrameLayout(context, attrs, defStyleAttr) {

  // The layout must be inflated before the child views below are looked up.
  init {
    inflate(context, R.layout.manager_detail_list_item, this)
  }

  // Kotlin runs init blocks and property initializers in declaration order, which is why these
  // lookups follow the inflation.
  private val assigneeName: TextView = findViewById(R.id.assignee_name)
  private val assigneeUsername: TextView = findViewById(R.id.assignee_username)
  private val courseVersion: TextView = findViewById(R.id.course_version)
  private val notStartedWarning: TextView = findViewById(R.id.not_started)
  private val progressBar: ProgressBar = findViewById(R.id.progress_bar)
  private val progressText: TextView = findViewById(R.id.progress_text)
  private val completionText: TextView = findViewById(R.id.completed_with_timestamp)
  private val courseAssigneeListItem: ConstraintLayout = findViewById(R.id.manager_detail_list_item)
  private val awaitingApproval: TextView = findViewById(R.id.trainee_course_need_sign_off)

  @set:CallbackProp
  var listener: View.OnClickListener? = null

  @set:TextProp
  lateinit var name: CharSequence

  @set:TextProp
  lateinit var username: CharSequence

  @set:TextProp
  lateinit var version: CharSequence

  @set:TextProp
  lateinit var stepProgressText: CharSequence

  @set:TextProp
  lateinit var completed: CharSequence

  @OnViewRecycled
  fun cleanUp() {
    listener = null
  }

  @ModelProp
  fun completionStatus(status: AssignmentCompletionStatus) {
    // INVISIBLE keeps a view's space while GONE removes it, so row height and alignment change
    // between states: Complete keeps the progress space, while NotStarted and
    // CompleteNeedingStepApproval drop it.
    when (status) {
      AssignmentCompletionStatus.Complete -> {
        notStartedWarning.visibility = View.INVISIBLE
        progressText.visibility = View.INVISIBLE
        progressBar.visibility = View.INVISIBLE
        completionText.visibility = View.VISIBLE
        awaitingApproval.visibility = View.GONE
      }
      // Finished rows that still need step approval show both the completion line and the
      // awaiting-approval badge.
      AssignmentCompletionStatus.CompleteNeedingStepApproval -> {
        notStartedWarning.visibility = View.GONE
        progressText.visibility = View.GONE
        progressBar.visibility = View.GONE
        completionText.visibility = View.VISIBLE
        awaitingApproval.visibility = View.VISIBLE
      }
      AssignmentCompletionStatus.InProgress -> {
        notStartedWarning.visibility = View.INVISIBLE
        progressText.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        completionText.visibility = View.INVISIBLE
        awaitingApproval.visibility = View.GONE
      }
      // Only the not-started warning remains, and the other views collapse.
      AssignmentCompletionStatus.NotStarted -> {
        notStartedWarning.visibility = View.VISIBLE
        progressText.visibility = View.GONE
        progressBar.visibility = View.GONE
        completionText.visibility = View.GONE
        awaitingApproval.visibility = View.GONE
      }
      // Matches InProgress except that the awaiting-approval badge is shown.
      AssignmentCompletionStatus.InProgressPendingApproval -> {
        notStartedWarning.visibility = View.INVISIBLE
        progressText.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        completionText.visibility = View.INVISIBLE
        awaitingApproval.visibility = View.VISIBLE
      }
    }
  }

  @ModelProp
  fun progressMax(progressMax: Int) {
    progressBar.max = progressMax
  }

  @ModelProp
  fun progressValue(progressValue: Int) {
    progressBar.progress = progressValue
  }

  @AfterPropsSet
  fun useProps() {
    assigneeName.text = name
    assigneeUsername.text = username
    courseVersion.text = version
    progressText.text = stepProgressText

    // ContextUtils.isCompletedWithoutDate chooses between a plain completed label and one that
    // includes the completed date.
    val completedText = if (ContextUtils.isCompletedWithoutDate(context)) {
      context.getString(R.string.manager_detail_item_completed)
        .format()
    } else {
      context
        .getString(R.string.manager_detail_item_completed_with_date)
        .format(completed)
    }
    completionText.text = completedText

    // The listener goes on the inner ConstraintLayout rather than on this FrameLayout, so clicks
    // register within that item's bounds.
    courseAssigneeListItem.setOnClickListener(listener)
  }
}
