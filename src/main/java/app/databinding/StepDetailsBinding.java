/*
 * Collects the views of a step details layout: assignment, start, end and due-date texts, a
 * divider, a group, and two nested badge bindings. bind works from an already inflated root. It
 * resolves each child by id in the order written and stops at the first missing one with a
 * NullPointerException that names it. The root ConstraintLayout doubles as mContentLayout, so both
 * fields point at one view.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dalnotix.android.axis.R;

public final class StepDetailsBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout mRootView;

  @NonNull
  public final TextView mAssignedByName;

  @NonNull
  public final TextView mAssignedByText;

  @NonNull
  public final TextView mCompleteSectionDueDate;

  /**
   * A ConstraintLayout Group, which sets the visibility of the views it references as one unit.
   */
  @NonNull
  public final Group mCompletedAssignedByGroup;

  /**
   * Not found by a child lookup; bind stores the root here too.
   */
  @NonNull
  public final ConstraintLayout mContentLayout;

  @NonNull
  public final TextView mCourseStartedDate;

  @NonNull
  public final View mDivider;

  @NonNull
  public final TextView mDueDateData;

  @NonNull
  public final TextView mEndDate;

  @NonNull
  public final TextView mEndDetails;

  /**
   * Nested binding for the included past_due_badge layout, resolved by PastDueBadgeBinding.bind.
   */
  @NonNull
  public final PastDueBadgeBinding mPastDueBadge;

  @NonNull
  public final TextView mStartDetails;

  @NonNull
  public final CompletedBadgeBinding mStepCompletedBadge;

  /**
   * Only stores the references; bind ensures every argument is non-null before calling it.
   */
  private StepDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull TextView mAssignedByName,
      @NonNull TextView mAssignedByText, @NonNull TextView mCompleteSectionDueDate,
      @NonNull Group mCompletedAssignedByGroup, @NonNull ConstraintLayout mContentLayout,
      @NonNull TextView mCourseStartedDate, @NonNull View mDivider,
      @NonNull TextView mDueDateData, @NonNull TextView mEndDate, @NonNull TextView mEndDetails,
      @NonNull PastDueBadgeBinding mPastDueBadge, @NonNull TextView mStartDetails,
      @NonNull CompletedBadgeBinding mStepCompletedBadge) {
    this.mRootView = rootView;
    this.mAssignedByName = mAssignedByName;
    this.mAssignedByText = mAssignedByText;
    this.mCompleteSectionDueDate = mCompleteSectionDueDate;
    this.mCompletedAssignedByGroup = mCompletedAssignedByGroup;
    this.mContentLayout = mContentLayout;
    this.mCourseStartedDate = mCourseStartedDate;
    this.mDivider = mDivider;
    this.mDueDateData = mDueDateData;
    this.mEndDate = mEndDate;
    this.mEndDetails = mEndDetails;
    this.mPastDueBadge = mPastDueBadge;
    this.mStartDetails = mStartDetails;
    this.mStepCompletedBadge = mStepCompletedBadge;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object as mContentLayout.
    return mRootView;
  }

  @NonNull
  public static StepDetailsBinding bind(@NonNull View rootView) {
    // id is updated before each search, so on a break it identifies the missing view for the
    // message below.
    int id;
    missingId: {
      id = R.id.assignedBy_name;
      TextView mAssignedByName = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mAssignedByName == null) {
        break missingId;
      }

      id = R.id.assignedBy_text;
      TextView mAssignedByText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mAssignedByText == null) {
        break missingId;
      }

      id = R.id.complete_section_due_date_text;
      TextView mCompleteSectionDueDate = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mCompleteSectionDueDate == null) {
        break missingId;
      }

      id = R.id.completedAssignedBy_group;
      Group mCompletedAssignedByGroup = (Group) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mCompletedAssignedByGroup == null) {
        break missingId;
      }

      // The root is cast partway through the lookups. A root that is not a ConstraintLayout throws
      // ClassCastException here, after the first four lookups have succeeded.
      ConstraintLayout mContentLayout = (ConstraintLayout) rootView;

      id = R.id.course_started_date;
      TextView mCourseStartedDate = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mCourseStartedDate == null) {
        break missingId;
      }

      // divider_2 is also looked up by CourseProgressBinding. Lookups search only below this root,
      // so the two layouts do not clash.
      id = R.id.divider_2;
      View mDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mDivider == null) {
        break missingId;
      }

      id = R.id.due_date_data;
      TextView mDueDateData = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mDueDateData == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextView mEndDate = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mEndDate == null) {
        break missingId;
      }

      id = R.id.end_details;
      TextView mEndDetails = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mEndDetails == null) {
        break missingId;
      }

      id = R.id.past_due_badge;
      View viewpast_due_badge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewpast_due_badge == null) {
        break missingId;
      }
      // Only the badge root is checked here; its inner views are left to PastDueBadgeBinding.bind.
      PastDueBadgeBinding mPastDueBadge = PastDueBadgeBinding.bind(viewpast_due_badge);

      id = R.id.start_details;
      TextView mStartDetails = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mStartDetails == null) {
        break missingId;
      }

      id = R.id.stepCompletedBadge;
      View viewstepCompletedBadge = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewstepCompletedBadge == null) {
        break missingId;
      }
      CompletedBadgeBinding mStepCompletedBadge = CompletedBadgeBinding.bind(viewstepCompletedBadge);

      // mContentLayout is passed twice, once as the root and once as the public field.
      return new StepDetailsBinding(mContentLayout, mAssignedByName, mAssignedByText,
          mCompleteSectionDueDate, mCompletedAssignedByGroup, mContentLayout, mCourseStartedDate,
          mDivider, mDueDateData, mEndDate, mEndDetails, mPastDueBadge, mStartDetails, mStepCompletedBadge);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break. For example, if end_date is missing, the message ends with
    // id/end_date.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
