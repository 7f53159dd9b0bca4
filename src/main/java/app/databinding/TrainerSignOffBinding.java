/*
 * Binds a screen made of one included sign-off request layout and a progress bar. inflate creates
 * the view from its layout and passes it to bind. bind looks up the included layout first and
 * wraps it in its own binding before it checks the progress bar. The first missing id ends bind
 * with a NullPointerException naming it.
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
 * Holds references to the views of the fragment_trainer_sign_off layout.
 * The root is the actual layout that this binds.
 */
public final class TrainerSignOffBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding over the included sign-off layout. Its child views are reached through this
   * object.
   */
  @NonNull
  public final SignOffRequestBinding courseSignOff;

  @NonNull
  public final ProgressBar progressBar;

  private TrainerSignOffBinding(@NonNull ConstraintLayout rootView,
      @NonNull SignOffRequestBinding courseSignOff, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.courseSignOff = courseSignOff;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainerSignOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached, then adds the view only when attachToParent is true. That case needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_trainer_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrainerSignOffBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    missingId: {
      id = R.id.course_sign_off;
      // Looked up as a plain View and passed to SignOffRequestBinding.bind only after the null
      // check.
      View courseSignOff = ViewBindings.findChildViewById(rootView, id);
      if (courseSignOff == null) {
        break missingId;
      }
      SignOffRequestBinding binding_courseSignOff = SignOffRequestBinding.bind(courseSignOff);

      id = R.id.progressBar;
      // A view of another type at this id throws ClassCastException instead of the missing-view
      // error.
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      return new TrainerSignOffBinding((ConstraintLayout) rootView, binding_courseSignOff,
          progressBar);
    }
    // Reached only by a break, with id set to whichever of the two lookups failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
