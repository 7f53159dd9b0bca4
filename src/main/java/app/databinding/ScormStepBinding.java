/*
 * Gives typed access to the step layout for the step type this binding is named after. Four of its
 * five children are included layouts wrapped in their own bindings, and one is a plain progress
 * bar. inflate builds the layout detached, optionally attaches it, and calls bind. bind finds each
 * child in order and runs the nested bind for the included ones; the first missing id ends the
 * lookups and is reported through a thrown exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ScormStepBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Nested binding for the included link-open layout.
   */
  public final LinkOpenBinding linkLayout;

  public final MarkCompleteStepButtonBinding markCompleteButtonLayout;

  public final ProgressBar progressBar;

  public final CompletedBadgeBinding stepCompletedBadge;

  /**
   * Nested binding for the included step title layout.
   */
  public final StepItemBinding stepTitlePart;

  /**
   * Private; bind passes the nested bindings, not the raw included views.
   */
  private ScormStepBinding(ConstraintLayout rootView, LinkOpenBinding linkLayout,
      MarkCompleteStepButtonBinding markCompleteButtonLayout, ProgressBar progressBar,
      CompletedBadgeBinding stepCompletedBadge, StepItemBinding stepTitlePart) {
    this.rootView = rootView;
    this.linkLayout = linkLayout;
    this.markCompleteButtonLayout = markCompleteButtonLayout;
    this.progressBar = progressBar;
    this.stepCompletedBadge = stepCompletedBadge;
    this.stepTitlePart = stepTitlePart;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScormStepBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the new root; attaching, if asked for, is done by hand.
    View root = inflater.inflate(R.layout.fragment_scormstep, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ScormStepBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    // Breaking out of this block reaches the throw with id set to the failed lookup.
    missingId: {
      id = R.id.link_layout;
      View linkLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkLayout == null) {
        break missingId;
      }
      // Each nested bind does its own lookups, so an error may name a child of the included layout
      // rather than link_layout itself.
      LinkOpenBinding binding_linkLayout = LinkOpenBinding.bind(linkLayout);

      id = R.id.mark_complete_button_layout;
      View markCompleteButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (markCompleteButtonLayout == null) {
        break missingId;
      }
      MarkCompleteStepButtonBinding binding_markCompleteButtonLayout = MarkCompleteStepButtonBinding.bind(markCompleteButtonLayout);

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.stepCompletedBadge;
      View stepCompletedBadge = ViewBindings.findChildViewById(rootView, id);
      if (stepCompletedBadge == null) {
        break missingId;
      }
      CompletedBadgeBinding binding_stepCompletedBadge = CompletedBadgeBinding.bind(stepCompletedBadge);

      id = R.id.step_title_part;
      View stepTitlePart = ViewBindings.findChildViewById(rootView, id);
      if (stepTitlePart == null) {
        break missingId;
      }
      StepItemBinding binding_stepTitlePart = StepItemBinding.bind(stepTitlePart);

      // The root must be a ConstraintLayout for this cast to succeed.
      return new ScormStepBinding((ConstraintLayout) rootView, binding_linkLayout,
          binding_markCompleteButtonLayout, progressBar, binding_stepCompletedBadge,
          binding_stepTitlePart);
    }
    // For example, a missing step_title_part is reached only after the other four children were
    // found and bound, and the message names step_title_part.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
