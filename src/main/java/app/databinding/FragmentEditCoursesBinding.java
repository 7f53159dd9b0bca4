/*
 * Gives typed access to the course-editing screen's views: its step banner, empty-selection panel,
 * selected-count text, progress bar, course list and save button. inflate builds the layout from
 * R.layout.fragment_edit_courses and hands the root to bind, which resolves each child by ID and
 * throws on the first one that is absent. The banner is an included layout wrapped by
 * AssignStepsBinding, so its own children must be present too, or that nested bind throws first.
 * contentLayout and the private root are the same object, the cast root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * View binding for the {@code fragment_edit_courses} layout, which holds the search banner, the
 * list of courses to edit and the button that saves the selection.
 */
@SuppressWarnings("unused")
public final class FragmentEditCoursesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Built by AssignStepsBinding.bind on the view with ID content_banner_search, not on a view with
   * ID search_banner.
   */
  @NonNull
  public final AssignStepsBinding searchBanner;

  @NonNull
  public final ConstraintLayout contentNoSelected;

  @NonNull
  public final TextView coursesSelected;

  /**
   * Bound from the ID edit_courses_ic_no_items.
   */
  @NonNull
  public final ImageView editCoursesIcon;

  @NonNull
  public final TextView labelAddCourses;

  @NonNull
  public final TextView noCoursesSelected;

  @NonNull
  public final ProgressBar progressAssignCourses;

  @NonNull
  public final EpoxyRecyclerView recyclerViewEditCourses;

  @NonNull
  public final OpaqueDisableableButton saveEditCourse;

  private FragmentEditCoursesBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout contentLayout, @NonNull AssignStepsBinding searchBanner,
      @NonNull ConstraintLayout contentNoSelected, @NonNull TextView coursesSelected,
      @NonNull ImageView editCoursesIcon, @NonNull TextView labelAddCourses,
      @NonNull TextView noCoursesSelected, @NonNull ProgressBar progressAssignCourses,
      @NonNull EpoxyRecyclerView recyclerViewEditCourses,
      @NonNull OpaqueDisableableButton saveEditCourse) {
    this.rootLayout = rootLayout;
    this.contentLayout = contentLayout;
    this.searchBanner = searchBanner;
    this.contentNoSelected = contentNoSelected;
    this.coursesSelected = coursesSelected;
    this.editCoursesIcon = editCoursesIcon;
    this.labelAddCourses = labelAddCourses;
    this.noCoursesSelected = noCoursesSelected;
    this.progressAssignCourses = progressAssignCourses;
    this.recyclerViewEditCourses = recyclerViewEditCourses;
    this.saveEditCourse = saveEditCourse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  /**
   * Needs a non-null parent when attachToParent is true, because parent.addView is then called on
   * it.
   */
  @NonNull
  public static FragmentEditCoursesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take layout parameters from the parent without
    // attaching the view. addView attaches it only when asked, and does so before bind runs, so a
    // bind failure still leaves the view attached.
    View root = inflater.inflate(R.layout.fragment_edit_courses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditCoursesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException ahead of any missing-ID check. The same object later fills both
      // rootLayout and contentLayout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;
      id = R.id.content_banner_search;
      View contentBannerSearch = ViewBindings.findChildViewById(rootView, id);
      if (contentBannerSearch == null) {
        break missingId;
      }
      // A child missing inside the banner makes this nested call throw with that child's ID,
      // before content_no_selected is searched.
      AssignStepsBinding searchBanner = AssignStepsBinding.bind(contentBannerSearch);
      id = R.id.content_no_selected;
      ConstraintLayout contentNoSelected = ViewBindings.findChildViewById(rootView, id);
      if (contentNoSelected == null) {
        break missingId;
      }
      id = R.id.courses_selected;
      TextView coursesSelected = ViewBindings.findChildViewById(rootView, id);
      if (coursesSelected == null) {
        break missingId;
      }
      id = R.id.edit_courses_ic_no_items;
      ImageView editCoursesIcon = ViewBindings.findChildViewById(rootView, id);
      if (editCoursesIcon == null) {
        break missingId;
      }
      id = R.id.label_add_courses;
      TextView labelAddCourses = ViewBindings.findChildViewById(rootView, id);
      if (labelAddCourses == null) {
        break missingId;
      }
      id = R.id.no_courses_selected;
      TextView noCoursesSelected = ViewBindings.findChildViewById(rootView, id);
      if (noCoursesSelected == null) {
        break missingId;
      }
      id = R.id.progress_assign_courses;
      ProgressBar progressAssignCourses = ViewBindings.findChildViewById(rootView, id);
      if (progressAssignCourses == null) {
        break missingId;
      }
      id = R.id.recycler_view_edit_courses;
      EpoxyRecyclerView recyclerViewEditCourses = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewEditCourses == null) {
        break missingId;
      }
      id = R.id.save_edit_course;
      OpaqueDisableableButton saveEditCourse = ViewBindings.findChildViewById(rootView, id);
      if (saveEditCourse == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed.
      return new FragmentEditCoursesBinding((ConstraintLayout) rootView, contentLayout,
          searchBanner, contentNoSelected, coursesSelected, editCoursesIcon, labelAddCourses,
          noCoursesSelected, progressAssignCourses, recyclerViewEditCourses, saveEditCourse);
    }
    // id still holds the ID of the failed lookup, which getResourceName turns into its qualified
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
