/*
 * Wraps one step row so callers reach its score, status, check icon, initials, warning, date and
 * title views through fields instead of repeated lookups. inflate creates the row from its layout
 * resource and passes the new view to bind. bind looks up each child by id, stops at the first
 * required one that is missing, and builds the immutable holder. bind can also be called directly
 * on a row view that already exists. The root view fills both the private root field and the
 * public container field, so the two are the same object.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the assignee_detail_course_step_item layout.
 * The root is the actual layout that this binds.
 */
public final class AssigneeCourseStepItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView assessmentStepScore;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView completedCheckIcon;

  @NonNull
  public final TextView completionStatus;

  /**
   * divider is the only nullable field: bind stores null when the layout has no view with that id,
   * so callers must check it before use.
   */
  @Nullable
  public final View divider;

  @NonNull
  public final TextView initialsView;

  @NonNull
  public final TextView missingTrainingInitialsWarningText;

  @NonNull
  public final TextView stepCompletionDate;

  @NonNull
  public final TextView stepTitle;

  /**
   * Private, so instances come only from bind, which has already checked every argument marked
   * non-null.
   */
  private AssigneeCourseStepItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assessmentStepScore, @NonNull ConstraintLayout container,
      @NonNull ImageView completedCheckIcon, @NonNull TextView completionStatus,
      @Nullable View divider, @NonNull TextView initialsView,
      @NonNull TextView missingTrainingInitialsWarningText,
      @NonNull TextView stepCompletionDate, @NonNull TextView stepTitle) {
    this.rootView = rootView;
    this.assessmentStepScore = assessmentStepScore;
    this.container = container;
    this.completedCheckIcon = completedCheckIcon;
    this.completionStatus = completionStatus;
    this.divider = divider;
    this.initialsView = initialsView;
    this.missingTrainingInitialsWarningText = missingTrainingInitialsWarningText;
    this.stepCompletionDate = stepCompletionDate;
    this.stepTitle = stepTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssigneeCourseStepItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from the parent
    // without adding the view. The view is added below only when asked, so attachToParent true
    // needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.assignee_detail_course_step_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssigneeCourseStepItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // Each break leaves the block with id still set to the lookup that just failed, so the code
    // after the block can name it. The return inside is reached only when every required lookup
    // succeeded.
    missingId: {
      id = R.id.assessment_step_score;
      // The cast throws ClassCastException if a view with this id exists but is not a TextView. A
      // view that is absent gives null, which is handled below.
      TextView assessmentStepScore = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (assessmentStepScore == null) {
        break missingId;
      }

      // There is no lookup for container: it is the root view itself, cast the same way as the
      // root passed to the constructor. A root that is not a ConstraintLayout fails here with
      // ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.completed_check_icon;
      ImageView completedCheckIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (completedCheckIcon == null) {
        break missingId;
      }

      id = R.id.completion_status;
      TextView completionStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (completionStatus == null) {
        break missingId;
      }

      // Optional view; may be null.
      View divider = ViewBindings.findChildViewById(rootView, R.id.divider_item);

      id = R.id.initials_view;
      TextView initialsView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (initialsView == null) {
        break missingId;
      }

      id = R.id.missing_training_initials_warning_text;
      TextView missingTrainingInitialsWarningText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (missingTrainingInitialsWarningText == null) {
        break missingId;
      }

      id = R.id.step_completion_date;
      TextView stepCompletionDate = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepCompletionDate == null) {
        break missingId;
      }

      id = R.id.step_title;
      TextView stepTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }

      return new AssigneeCourseStepItemBinding((ConstraintLayout) rootView, assessmentStepScore,
          container, completedCheckIcon, completionStatus, divider, initialsView,
          missingTrainingInitialsWarningText, stepCompletionDate, stepTitle);
    }
    // getResourceName turns the saved numeric id into its full package:type/entry name, so the
    // message names the layout entry rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
