package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * Binds a ConstraintLayout root holding three required text views. The root is also exposed as
 * contentLayout.
 */
public final class CourseStatusCountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView activeText;

  @NonNull
  public final TextView approvalsText;

  @NonNull
  public final TextView completedText;

  @NonNull
  public final ConstraintLayout contentLayout;

  private CourseStatusCountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activeText, @NonNull TextView approvalsText, @NonNull TextView completedText,
      @NonNull ConstraintLayout contentLayout) {
    this.rootView = rootView;
    this.activeText = activeText;
    this.approvalsText = approvalsText;
    this.completedText = completedText;
    this.contentLayout = contentLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseStatusCountsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // Ids are checked in order and the first missing one ends the block, so the error names only
    // that id.
    missingId: {
      id = R.id.active;
      TextView activeText = ViewBindings.findChildViewById(rootView, id);
      if (activeText == null) {
        break missingId;
      }

      id = R.id.approvals;
      TextView approvalsText = ViewBindings.findChildViewById(rootView, id);
      if (approvalsText == null) {
        break missingId;
      }

      id = R.id.completed;
      TextView completedText = ViewBindings.findChildViewById(rootView, id);
      if (completedText == null) {
        break missingId;
      }

      // The cast comes after the lookups and cannot break out. A root that is not a
      // ConstraintLayout throws ClassCastException rather than the missing-view error.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new CourseStatusCountsBinding((ConstraintLayout) rootView, activeText, approvalsText,
          completedText, contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
