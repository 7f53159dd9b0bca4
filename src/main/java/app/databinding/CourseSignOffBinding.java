/*
 * Binds the course sign-off screen: a ConstraintLayout root with an included sign-off request
 * section and a progress bar. inflate builds the view tree and then calls bind. bind passes the
 * included section's view to SignOffRequestBinding, so that section's children are bound in the
 * same step. A missing section or progress bar ends binding with a NullPointerException naming the
 * ID.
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

public final class CourseSignOffBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SignOffRequestBinding courseSignOff;

  @NonNull
  public final ProgressBar progressBar;

  private CourseSignOffBinding(@NonNull ConstraintLayout rootView,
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
  public static CourseSignOffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params here. The view is added afterwards, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_course_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CourseSignOffBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      id = R.id.course_sign_off;
      View courseSignOff = ViewBindings.findChildViewById(rootView, id);
      if (courseSignOff == null) {
        break missingId;
      }
      // This call can throw its own NullPointerException naming a child inside the included
      // section, before the progress bar is looked up.
      SignOffRequestBinding binding_courseSignOff = SignOffRequestBinding.bind(courseSignOff);

      id = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, which throws ClassCastException if the layout's root
      // is another type.
      return new CourseSignOffBinding((ConstraintLayout) rootView, binding_courseSignOff,
          progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
