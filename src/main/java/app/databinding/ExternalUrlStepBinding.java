/*
 * Binds a step screen built from four included sub-layouts and a progress bar. Each included part
 * is found by its id and wrapped in its own binding class, so callers reach the link,
 * mark-complete button, completed badge and title views through nested bindings. inflate creates
 * the view and hands it to bind. bind does the lookups in a fixed order and throws a
 * NullPointerException naming the first id not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the fragment_external_urlstep layout.
 * The root is the actual layout that this binds.
 */
public final class ExternalUrlStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding over the included link layout. Its views are reached through this object, not
   * through fields of this class.
   */
  @NonNull
  public final LinkOpenBinding linkLayout;

  @NonNull
  public final MarkCompleteStepButtonBinding markCompleteButtonLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final CompletedBadgeBinding stepCompletedBadge;

  @NonNull
  public final StepItemBinding stepTitlePart;

  private ExternalUrlStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinkOpenBinding linkLayout,
      @NonNull MarkCompleteStepButtonBinding markCompleteButtonLayout, @NonNull ProgressBar progressBar,
      @NonNull CompletedBadgeBinding stepCompletedBadge, @NonNull StepItemBinding stepTitlePart) {
    this.rootView = rootView;
    this.linkLayout = linkLayout;
    this.markCompleteButtonLayout = markCompleteButtonLayout;
    this.progressBar = progressBar;
    this.stepCompletedBadge = stepCompletedBadge;
    this.stepTitlePart = stepTitlePart;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ExternalUrlStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here even when attachToParent is true; the view is added below instead,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_external_urlstep, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExternalUrlStepBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.link_layout;
      // Included layouts are looked up as plain View with no cast. Each found view is passed to
      // its nested class's bind before the next lookup, so the nested bindings are built one at a
      // time in the order shown.
      View linkLayout = ViewBindings.findChildViewById(rootView, id);
      if (linkLayout == null) {
        break missingId;
      }
      // Reached only after the null check above, so the nested bind never receives null from here.
      LinkOpenBinding binding_linkLayout = LinkOpenBinding.bind(linkLayout);

      id = R.id.mark_complete_button_layout;
      View markCompleteButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (markCompleteButtonLayout == null) {
        break missingId;
      }
      MarkCompleteStepButtonBinding binding_markCompleteButtonLayout = MarkCompleteStepButtonBinding.bind(markCompleteButtonLayout);

      id = R.id.progressBar;
      // progressBar is the only direct widget field. A view of another type at this id throws
      // ClassCastException.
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

      // Casting the root to ConstraintLayout happens only after every lookup has passed. A root of
      // another type fails here, not earlier.
      return new ExternalUrlStepBinding((ConstraintLayout) rootView, binding_linkLayout,
          binding_markCompleteButtonLayout, progressBar, binding_stepCompletedBadge,
          binding_stepTitlePart);
    }
    // Reached only through a break; id names the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
