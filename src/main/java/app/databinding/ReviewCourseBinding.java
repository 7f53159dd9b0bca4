/*
 * Holds the views of the review-course fragment layout: a ConstraintLayout root with a custom
 * button, a progress bar, three section containers and three text views, plus a nested binding for
 * an included banner layout. inflate builds the layout and defers to bind. bind looks children up
 * by ID in a fixed order, binds the included layout through ContentBannerSearchBinding.bind, and
 * reuses the root as reviewContentLayout. Any missing child ends the lookups with a
 * NullPointerException naming its resource.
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

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

public final class ReviewCourseBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OpaqueDisableableButton assignCourse;

  /**
   * Not a view but the binding for the layout found under content_banner_search, so that layout's
   * own views are reached through it.
   */
  @NonNull
  public final ContentBannerSearchBinding contentBannerSearch;

  @NonNull
  public final ProgressBar progressAssignment;

  @NonNull
  public final TextView reviewAssigneesItems;

  @NonNull
  public final ConstraintLayout reviewContentAssignees;

  @NonNull
  public final ConstraintLayout reviewContentCourses;

  @NonNull
  public final ConstraintLayout reviewContentSupervisor;

  /**
   * The root itself, filled by a cast in bind rather than by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout reviewContentLayout;

  @NonNull
  public final TextView reviewCourseItems;

  @NonNull
  public final TextView reviewSupervisorItems;

  private ReviewCourseBinding(@NonNull ConstraintLayout rootView,
      @NonNull OpaqueDisableableButton assignCourse,
      @NonNull ContentBannerSearchBinding contentBannerSearch,
      @NonNull ProgressBar progressAssignment, @NonNull TextView reviewAssigneesItems,
      @NonNull ConstraintLayout reviewContentAssignees,
      @NonNull ConstraintLayout reviewContentCourses,
      @NonNull ConstraintLayout reviewContentSupervisor,
      @NonNull ConstraintLayout reviewContentLayout, @NonNull TextView reviewCourseItems,
      @NonNull TextView reviewSupervisorItems) {
    this.rootView = rootView;
    this.assignCourse = assignCourse;
    this.contentBannerSearch = contentBannerSearch;
    this.progressAssignment = progressAssignment;
    this.reviewAssigneesItems = reviewAssigneesItems;
    this.reviewContentAssignees = reviewContentAssignees;
    this.reviewContentCourses = reviewContentCourses;
    this.reviewContentSupervisor = reviewContentSupervisor;
    this.reviewContentLayout = reviewContentLayout;
    this.reviewCourseItems = reviewCourseItems;
    this.reviewSupervisorItems = reviewSupervisorItems;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReviewCourseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_review_course, parent, false);
    // A true attachToParent requires a non-null parent; the inflate call never attaches, so bind
    // receives the inflated root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReviewCourseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step stores its ID before the lookup, so a break leaves id pointing at the missing
      // view.
      id = R.id.assign_course;
      // The view under assign_course must be an OpaqueDisableableButton or the cast throws
      // ClassCastException.
      OpaqueDisableableButton assignCourse = (OpaqueDisableableButton) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (assignCourse == null) {
        break missingId;
      }

      id = R.id.content_banner_search;
      // Found as a plain View first, so a missing include is reported here as
      // content_banner_search before any nested binding is attempted.
      View contentBannerSearch = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (contentBannerSearch == null) {
        break missingId;
      }
      // Anything this nested bind throws propagates out of this method; the throw below covers
      // only the lookups made here.
      ContentBannerSearchBinding binding_contentBannerSearch = ContentBannerSearchBinding.bind(contentBannerSearch);

      id = R.id.progress_assignment;
      ProgressBar progressAssignment = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (progressAssignment == null) {
        break missingId;
      }

      id = R.id.review_assignees_items;
      TextView reviewAssigneesItems = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewAssigneesItems == null) {
        break missingId;
      }

      id = R.id.review_content_assignees;
      ConstraintLayout reviewContentAssignees = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewContentAssignees == null) {
        break missingId;
      }

      id = R.id.review_content_courses;
      ConstraintLayout reviewContentCourses = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewContentCourses == null) {
        break missingId;
      }

      id = R.id.review_content_supervisor;
      ConstraintLayout reviewContentSupervisor = (ConstraintLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewContentSupervisor == null) {
        break missingId;
      }

      // No lookup and no break at this step; a root that is not a ConstraintLayout fails this cast
      // with ClassCastException.
      ConstraintLayout reviewContentLayout = (ConstraintLayout) rootView;

      id = R.id.review_course_items;
      TextView reviewCourseItems = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewCourseItems == null) {
        break missingId;
      }

      id = R.id.review_supervisor_items;
      // The last lookup; if both progress_assignment and review_supervisor_items are missing, the
      // message names progress_assignment, because it is checked first.
      TextView reviewSupervisorItems = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (reviewSupervisorItems == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as reviewContentLayout.
      return new ReviewCourseBinding((ConstraintLayout) rootView, assignCourse,
          binding_contentBannerSearch, progressAssignment, reviewAssigneesItems,
          reviewContentAssignees, reviewContentCourses, reviewContentSupervisor,
          reviewContentLayout, reviewCourseItems, reviewSupervisorItems);
    }
    // Reached only through a break; id then holds the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
