/*
 * Looks up the views of a course progress layout from an existing root and keeps them in final
 * fields. bind checks each required id in turn inside a labeled block. The first id that is not
 * found leaves the block with id still set, and that id's resource name goes into the thrown
 * NullPointerException. Only bind is offered, so the caller must supply an already inflated view.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.dalnotix.android.axis.R;

public final class CourseProgressBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout mRootView;

  @NonNull
  public final Group mAssignedByGroup;

  @NonNull
  public final TextView mAssignedByName;

  @NonNull
  public final TextView mAssignedByText;

  @NonNull
  public final SignOffSectionBinding mCourseProgressSection;

  @NonNull
  public final View mDivider;

  /**
   * This is the same object as the root, because bind passes the cast root view for both.
   */
  @NonNull
  public final ConstraintLayout mLayout;

  private CourseProgressBinding(@NonNull ConstraintLayout rootView, @NonNull Group mAssignedByGroup,
      @NonNull TextView mAssignedByName, @NonNull TextView mAssignedByText,
      @NonNull SignOffSectionBinding mCourseProgressSection, @NonNull View mDivider,
      @NonNull ConstraintLayout mLayout) {
    this.mRootView = rootView;
    this.mAssignedByGroup = mAssignedByGroup;
    this.mAssignedByName = mAssignedByName;
    this.mAssignedByText = mAssignedByText;
    this.mCourseProgressSection = mCourseProgressSection;
    this.mDivider = mDivider;
    this.mLayout = mLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return mRootView;
  }

  @NonNull
  public static CourseProgressBinding bind(@NonNull View rootView) {
    int id;
    // Every successful path returns inside the block, so reaching the code after it means a lookup
    // failed.
    missingId: {
      id = R.id.assignedBy_group;
      Group mAssignedByGroup = (Group) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mAssignedByGroup == null) {
        break missingId;
      }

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

      id = R.id.course_progress_section;
      View viewcourse_progress_section = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (viewcourse_progress_section == null) {
        break missingId;
      }
      // The included view is handed to SignOffSectionBinding.bind, so its inner views are resolved
      // there rather than here.
      SignOffSectionBinding mCourseProgressSection = SignOffSectionBinding.bind(viewcourse_progress_section);

      id = R.id.divider_2;
      View mDivider = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (mDivider == null) {
        break missingId;
      }

      // The root needs no lookup but must be a ConstraintLayout. Otherwise this cast throws
      // ClassCastException instead of the missing-id error.
      ConstraintLayout mLayout = (ConstraintLayout) rootView;

      return new CourseProgressBinding(mLayout, mAssignedByGroup, mAssignedByName,
          mAssignedByText, mCourseProgressSection, mDivider, mLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
