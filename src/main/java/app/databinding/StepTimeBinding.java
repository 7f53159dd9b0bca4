/*
 * Wraps a step time layout with a ConstraintLayout root and two DurationOrTextView children. bind
 * checks both children by id and throws naming the first missing one; with no inflate method,
 * callers pass an already inflated root.
 */
package app.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.DurationOrTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StepTimeBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout contentLayout;

  public final DurationOrTextView stepTime;

  public final DurationOrTextView timeOrNotCompleted;

  private StepTimeBinding(ConstraintLayout rootView,
      ConstraintLayout contentLayout, DurationOrTextView stepTime,
      DurationOrTextView timeOrNotCompleted) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.stepTime = stepTime;
    this.timeOrNotCompleted = timeOrNotCompleted;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static StepTimeBinding bind(View rootView) {
    int id;
    missingId: {
      // contentLayout is the root itself, so it and getRoot() return the same object and no id
      // lookup is needed for it.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.step_time;
      DurationOrTextView stepTime = (DurationOrTextView) ViewBindings.findChildViewById(rootView, id);
      if (stepTime == null) {
        break missingId;
      }

      id = R.id.time_or_not_completed;
      DurationOrTextView timeOrNotCompleted = (DurationOrTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeOrNotCompleted == null) {
        break missingId;
      }

      return new StepTimeBinding((ConstraintLayout) rootView, contentLayout, stepTime,
          timeOrNotCompleted);
    }
    // id is always assigned here, since every break follows an id assignment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
