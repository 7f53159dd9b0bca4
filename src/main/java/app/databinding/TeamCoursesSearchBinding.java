/*
 * Holds a search screen with one bound child, a ComposeView found by id. The root is exposed both
 * as contentLayout and through getRoot. inflate creates and optionally attaches the layout, then
 * bind checks that the ComposeView exists and otherwise throws a NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class TeamCoursesSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ComposeView searchCourses;

  private TeamCoursesSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ComposeView searchCourses) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.searchCourses = searchCourses;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TeamCoursesSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached only by addView below, and only when attachToParent is true; a null parent then
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_team_courses_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TeamCoursesSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Cast before the lookup, so a wrong root type fails with ClassCastException first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.search_courses;
      ComposeView searchCourses = ViewBindings.findChildViewById(rootView, id);
      if (searchCourses == null) {
        break missingId;
      }

      return new TeamCoursesSearchBinding((ConstraintLayout) rootView, contentLayout,
          searchCourses);
    }
    // Only one lookup can fail, so id here is always R.id.search_courses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
