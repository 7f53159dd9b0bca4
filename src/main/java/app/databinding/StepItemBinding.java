/*
 * Binds one step row: a ConstraintLayout root with a description view, a duration view, a step
 * count text and a task icon. RemoteSignOffFragmentBinding uses bind on its included step title.
 * bind looks up the four children in order and returns the binding only when all are found.
 * Otherwise it throws, naming the first missing id.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.StepDescriptionTextView;
import com.dalnotix.android.axis.learning.ui.TimeDurationTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StepItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final StepDescriptionTextView description;

  @NonNull
  public final TimeDurationTextView duration;

  @NonNull
  public final ConstraintLayout stepItemContainer;

  @NonNull
  public final TextView stepsCount;

  @NonNull
  public final ImageView taskIcon;

  private StepItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull StepDescriptionTextView description, @NonNull TimeDurationTextView duration,
      @NonNull ConstraintLayout stepItemContainer, @NonNull TextView stepsCount,
      @NonNull ImageView taskIcon) {
    this.rootView = rootView;
    this.description = description;
    this.duration = duration;
    this.stepItemContainer = stepItemContainer;
    this.stepsCount = stepsCount;
    this.taskIcon = taskIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepItemBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so breaking out leaves it naming the missing view. Later
    // lookups are skipped once one fails.
    missingId: {
      id = R.id.description;
      StepDescriptionTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.duration;
      TimeDurationTextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      // stepItemContainer is the root itself rather than a looked-up child, so it is the same
      // object as rootView and never missing.
      ConstraintLayout stepItemContainer = (ConstraintLayout) rootView;

      id = R.id.stepsCount;
      TextView stepsCount = ViewBindings.findChildViewById(rootView, id);
      if (stepsCount == null) {
        break missingId;
      }

      id = R.id.task_icon;
      ImageView taskIcon = ViewBindings.findChildViewById(rootView, id);
      if (taskIcon == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. A root that is not a ConstraintLayout fails
      // the earlier cast with ClassCastException.
      return new StepItemBinding((ConstraintLayout) rootView, description, duration,
          stepItemContainer, stepsCount, taskIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
