/*
 * Binds the course-search screen of reporting: a ConstraintLayout root holding a single
 * ComposeView. inflate builds the tree from fragment_reporting_courses_search and passes it to
 * bind. bind either returns the binding or throws, naming search_courses if that view is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentReportingCoursesSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout fragmentReportingCoursesSearchContainer;

  @NonNull
  public final ComposeView searchCourses;

  private FragmentReportingCoursesSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout fragmentReportingCoursesSearchContainer,
      @NonNull ComposeView searchCourses) {
    this.rootView = rootView;
    this.fragmentReportingCoursesSearchContainer = fragmentReportingCoursesSearchContainer;
    this.searchCourses = searchCourses;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportingCoursesSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the parent only supplies layout parameters. With attachToParent
    // true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_reporting_courses_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportingCoursesSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container field is the root itself. search_courses is therefore the only lookup and
      // the only id the exception can ever name.
      ConstraintLayout fragmentReportingCoursesSearchContainer = (ConstraintLayout) rootView;

      id = R.id.search_courses;
      ComposeView searchCourses = ViewBindings.findChildViewById(rootView, id);
      if (searchCourses == null) {
        break missingId;
      }

      return new FragmentReportingCoursesSearchBinding((ConstraintLayout) rootView,
          fragmentReportingCoursesSearchContainer, searchCourses);
    }
    // For example, a layout without search_courses ends in a NullPointerException whose message
    // ends in id/search_courses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
