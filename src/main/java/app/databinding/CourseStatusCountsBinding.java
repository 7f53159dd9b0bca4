/*
 * Holds the three status toggle labels and the create-teams label of an already inflated layout.
 * There is no inflate method, so callers must pass a view that already exists, such as an included
 * layout. bind finds each label by id in order and throws a NullPointerException naming the first
 * missing one.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class CourseStatusCountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView activeToggle;

  @NonNull
  public final TextView approvalsToggle;

  @NonNull
  public final TextView completedToggle;

  /**
   * contentLayout and the private rootView are the same root view.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView createTeamsLabel;

  private CourseStatusCountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView activeToggle, @NonNull TextView approvalsToggle, @NonNull TextView completedToggle,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView createTeamsLabel) {
    this.rootView = rootView;
    this.activeToggle = activeToggle;
    this.approvalsToggle = approvalsToggle;
    this.completedToggle = completedToggle;
    this.contentLayout = contentLayout;
    this.createTeamsLabel = createTeamsLabel;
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
    missingId: {
      // Lookups run active, approvals, completed, then the create-teams label, so only the first
      // missing one in this order is reported.
      id = R.id.active;
      TextView activeToggle = ViewBindings.findChildViewById(rootView, id);
      if (activeToggle == null) {
        break missingId;
      }

      id = R.id.approvals;
      TextView approvalsToggle = ViewBindings.findChildViewById(rootView, id);
      if (approvalsToggle == null) {
        break missingId;
      }

      id = R.id.completed;
      TextView completedToggle = ViewBindings.findChildViewById(rootView, id);
      if (completedToggle == null) {
        break missingId;
      }

      id = R.id.create_teams_label;
      TextView createTeamsLabel = ViewBindings.findChildViewById(rootView, id);
      if (createTeamsLabel == null) {
        break missingId;
      }

      // The root is cast only after all four labels are found; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      return new CourseStatusCountsBinding((ConstraintLayout) rootView, activeToggle, approvalsToggle,
          completedToggle, contentLayout, createTeamsLabel);
    }
    // id still holds the lookup that broke out, expanded here to package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
