package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.dalnotix.android.axis.R;

/**
 * View binding for the title section of the course detail. There is no inflate method: the parent binds its included view.
 */
public final class CourseInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private CourseInfoBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CourseInfoBinding bind(@NonNull View rootView) {
    return new CourseInfoBinding((ConstraintLayout) rootView);
  }
}
