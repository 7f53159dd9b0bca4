/*
 * Holds the views of the assign-course layout after checking that each required view exists.
 * inflate builds the layout, optionally adds it to a parent, and hands it to bind. bind looks up
 * each child by id in a fixed order and wraps the included banner search in its own binding class.
 * It builds the holder only when every lookup succeeds. The first missing view ends the lookups
 * and is reported by its resource name in a NullPointerException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class AssignCourseBinding implements ViewBinding {
  /**
   * The same object as contentLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ContentBannerSearchBinding bannerSearch;

  @NonNull
  public final OpaqueDisableableButton continueButton;

  @NonNull
  public final TextView coursesSelectedText;

  @NonNull
  public final TextView addCoursesLabel;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final EpoxyRecyclerView coursesRecycler;

  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  private AssignCourseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ContentBannerSearchBinding bannerSearch,
      @NonNull OpaqueDisableableButton continueButton, @NonNull TextView coursesSelectedText,
      @NonNull TextView addCoursesLabel, @NonNull ProgressBar progressBar,
      @NonNull EpoxyRecyclerView coursesRecycler, @NonNull SwipeRefreshLayout refreshLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.bannerSearch = bannerSearch;
    this.continueButton = continueButton;
    this.coursesSelectedText = coursesSelectedText;
    this.addCoursesLabel = addCoursesLabel;
    this.progressBar = progressBar;
    this.coursesRecycler = coursesRecycler;
    this.refreshLayout = refreshLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false, so the parent only supplies layout parameters; addView
    // below does the attaching. A null parent with attachToParent true throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.assign_course_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignCourseBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // The root itself is the content layout; a root that is not a ConstraintLayout fails here
      // with ClassCastException before any lookup.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.content_banner_search;
      // findChildViewById searches the views beneath the root, so the root's own id is not
      // matched.
      View bannerSearch = ViewBindings.findChildViewById(rootView, id);
      if (bannerSearch == null) {
        break missingId;
      }
      // The included view is wrapped in its own binding rather than stored as a plain View.
      ContentBannerSearchBinding binding_bannerSearch = ContentBannerSearchBinding.bind(bannerSearch);

      id = R.id.continueToAddAssignees;
      OpaqueDisableableButton continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.courses_selected;
      TextView coursesSelectedText = ViewBindings.findChildViewById(rootView, id);
      if (coursesSelectedText == null) {
        break missingId;
      }

      id = R.id.label_add_courses;
      TextView addCoursesLabel = ViewBindings.findChildViewById(rootView, id);
      if (addCoursesLabel == null) {
        break missingId;
      }

      id = R.id.progress_assign_courses;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_courses;
      EpoxyRecyclerView coursesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (coursesRecycler == null) {
        break missingId;
      }

      id = R.id.recycler_view_add_courses_refresh;
      SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views.
      return new AssignCourseBinding((ConstraintLayout) rootView, contentLayout,
          binding_bannerSearch, continueButton, coursesSelectedText, addCoursesLabel, progressBar,
          coursesRecycler, refreshLayout);
    }
    // getResourceName turns the failed id into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
