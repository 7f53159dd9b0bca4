/*
 * Gives typed access to the course search screen: a search banner with a text filter and a cancel
 * icon, a results list, a loading indicator, and several no-result layouts and headings. inflate
 * builds the layout detached, optionally attaches it, and calls bind. bind looks up eleven
 * children by resource id in a fixed order, and stops and throws with the id's resource name at
 * the first one missing. The public field names differ from the resource ids, so the mapping comes
 * only from the argument order at the final constructor call.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SearchCoursesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so callers get no type-specific methods for it.
   */
  public final View dividerLine;

  /**
   * Filled from the no_search_results_heading id.
   */
  public final ConstraintLayout noSearchResultsLayout;

  /**
   * Filled from the search_assign_progress_loader id.
   */
  public final ProgressBar loadingProgress;

  public final LinearLayout searchBannerLayout;

  public final ImageView cancelSearchIcon;

  public final EditText searchFilterEdit;

  /**
   * Filled from the search_course_recycler id.
   */
  public final RecyclerView courseRecycler;

  public final TextView noResultsSubtext;

  /**
   * Filled from search_no_courses_result_found_heading, while noMembersHeading comes from the
   * members heading id.
   */
  public final TextView noCoursesHeading;

  public final TextView noMembersHeading;

  /**
   * Filled from the search_no_result_found id, which is separate from noSearchResultsLayout.
   */
  public final ConstraintLayout noResultFoundLayout;

  /**
   * Private; bind is the only caller. Arguments are positional with repeated types (three
   * TextViews, two ConstraintLayouts), so a swap would compile but attach fields to the wrong
   * views.
   */
  private SearchCoursesBinding(ConstraintLayout rootView, View dividerLine,
      ConstraintLayout noSearchResultsLayout, ProgressBar loadingProgress,
      LinearLayout searchBannerLayout, ImageView cancelSearchIcon,
      EditText searchFilterEdit, RecyclerView courseRecycler,
      TextView noResultsSubtext, TextView noCoursesHeading,
      TextView noMembersHeading, ConstraintLayout noResultFoundLayout) {
    this.rootView = rootView;
    this.dividerLine = dividerLine;
    this.noSearchResultsLayout = noSearchResultsLayout;
    this.loadingProgress = loadingProgress;
    this.searchBannerLayout = searchBannerLayout;
    this.cancelSearchIcon = cancelSearchIcon;
    this.searchFilterEdit = searchFilterEdit;
    this.courseRecycler = courseRecycler;
    this.noResultsSubtext = noResultsSubtext;
    this.noCoursesHeading = noCoursesHeading;
    this.noMembersHeading = noMembersHeading;
    this.noResultFoundLayout = noResultFoundLayout;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SearchCoursesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the new root rather than the parent; the attach is done
    // by hand below.
    View root = inflater.inflate(R.layout.fragment_search_courses, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchCoursesBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    // Breaking out of this block leaves id set to the lookup that failed, for the message below.
    missingId: {
      id = R.id.line_divider_search_courses;
      // No cast here, because the field is declared as a plain View.
      View lineDividerSearchCourses = ViewBindings.findChildViewById(rootView, id);
      if (lineDividerSearchCourses == null) {
        break missingId;
      }

      id = R.id.no_search_results_heading;
      ConstraintLayout noSearchResultsHeading = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (noSearchResultsHeading == null) {
        break missingId;
      }

      id = R.id.search_assign_progress_loader;
      ProgressBar searchAssignProgressLoader = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (searchAssignProgressLoader == null) {
        break missingId;
      }

      id = R.id.search_banner;
      LinearLayout searchBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchBanner == null) {
        break missingId;
      }

      id = R.id.search_course_cancel;
      ImageView searchCourseCancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchCourseCancel == null) {
        break missingId;
      }

      id = R.id.search_course_filter;
      EditText searchCourseFilter = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchCourseFilter == null) {
        break missingId;
      }

      id = R.id.search_course_recycler;
      RecyclerView searchCourseRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (searchCourseRecycler == null) {
        break missingId;
      }

      id = R.id.search_no_course_result_found_subtext;
      TextView searchNoCourseResultFoundSubtext = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchNoCourseResultFoundSubtext == null) {
        break missingId;
      }

      id = R.id.search_no_courses_result_found_heading;
      TextView searchNoCoursesResultFoundHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchNoCoursesResultFoundHeading == null) {
        break missingId;
      }

      id = R.id.search_no_members_result_found_heading;
      TextView searchNoMembersResultFoundHeading = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (searchNoMembersResultFoundHeading == null) {
        break missingId;
      }

      id = R.id.search_no_result_found;
      ConstraintLayout searchNoResultFound = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchNoResultFound == null) {
        break missingId;
      }

      // The local names follow resource ids and the constructor maps them to the shorter field
      // names by position; the root cast requires a ConstraintLayout.
      return new SearchCoursesBinding((ConstraintLayout) rootView, lineDividerSearchCourses,
          noSearchResultsHeading, searchAssignProgressLoader, searchBanner, searchCourseCancel,
          searchCourseFilter, searchCourseRecycler, searchNoCourseResultFoundSubtext,
          searchNoCoursesResultFoundHeading, searchNoMembersResultFoundHeading,
          searchNoResultFound);
    }
    // For example, if search_course_filter is missing, the lookups stop there and the message
    // names search_course_filter, not the field name searchFilterEdit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
