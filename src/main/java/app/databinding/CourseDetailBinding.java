/*
 * Inflates or wraps the course detail layout and holds typed references to its progress bar,
 * toolbar, navigation host container and included no-internet view. Both inflate overloads end in
 * bind, which looks up each required child by id and either builds the holder or throws naming the
 * first missing id. courseContent and getRoot() return the same root ConstraintLayout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CourseDetailBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final ConstraintLayout courseContent;

  public final Toolbar courseToolbar;

  public final FragmentContainerView navHostFragment;

  public final NoInternetBinding noInternetView;

  private CourseDetailBinding(ConstraintLayout rootView,
      ProgressBar progressBar, ConstraintLayout courseContent,
      Toolbar courseToolbar, FragmentContainerView navHostFragment,
      NoInternetBinding noInternetView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.courseContent = courseContent;
    this.courseToolbar = courseToolbar;
    this.navHostFragment = navHostFragment;
    this.noInternetView = noInternetView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CourseDetailBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CourseDetailBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding afterwards means bind always gets the layout's own root;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_course_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CourseDetailBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it on the view that was missing and skips
    // the remaining lookups.
    missingId: {
      id = R.id.course_activity_progress;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      ConstraintLayout courseContent = (ConstraintLayout) rootView;

      id = R.id.courseDetails_toolbar;
      Toolbar courseToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (courseToolbar == null) {
        break missingId;
      }

      id = R.id.course_nav_host_fragment;
      FragmentContainerView navHostFragment = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      id = R.id.no_internet_course_detail;
      View noInternetView = ViewBindings.findChildViewById(rootView, id);
      if (noInternetView == null) {
        break missingId;
      }
      // The included layout is wrapped by its own binding, whose bind can throw for its own
      // missing children.
      NoInternetBinding binding_noInternetView = NoInternetBinding.bind(noInternetView);

      return new CourseDetailBinding((ConstraintLayout) rootView, progressBar, courseContent,
          courseToolbar, navHostFragment, binding_noInternetView);
    }
    // Converts the int id to its resource name so the message names, for example,
    // course_nav_host_fragment if that container is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
