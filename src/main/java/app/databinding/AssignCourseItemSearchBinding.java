/*
 * Holds the views of one course row in the course search list, each checked to exist when bound.
 * inflate creates the row, optionally attaches it, and calls bind. bind finds the color square,
 * checkbox, title and version by id, in that order. It stops at the first missing one with a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class AssignCourseItemSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as a plain View, so any view type with that id is accepted.
   */
  @NonNull
  public final View courseColorSquare;

  @NonNull
  public final CheckBox courseCheckbox;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView courseTitle;

  @NonNull
  public final TextView courseVersion;

  private AssignCourseItemSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull View courseColorSquare, @NonNull CheckBox courseCheckbox,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView courseTitle,
      @NonNull TextView courseVersion) {
    this.rootView = rootView;
    this.courseColorSquare = courseColorSquare;
    this.courseCheckbox = courseCheckbox;
    this.contentLayout = contentLayout;
    this.courseTitle = courseTitle;
    this.courseVersion = courseVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignCourseItemSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only; addView attaches the row when asked, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.assign_course_item_search_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignCourseItemSearchBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.course_color_square;
      View courseColorSquare = ViewBindings.findChildViewById(rootView, id);
      if (courseColorSquare == null) {
        break missingId;
      }

      id = R.id.course_item_checkbox;
      CheckBox courseCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (courseCheckbox == null) {
        break missingId;
      }

      // Cast after the first two lookups, so a root that is not a ConstraintLayout fails with
      // ClassCastException only once those views are found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.course_item_title;
      TextView courseTitle = ViewBindings.findChildViewById(rootView, id);
      if (courseTitle == null) {
        break missingId;
      }

      id = R.id.course_item_version;
      TextView courseVersion = ViewBindings.findChildViewById(rootView, id);
      if (courseVersion == null) {
        break missingId;
      }

      // The root is passed twice, as the private root and as contentLayout.
      return new AssignCourseItemSearchBinding((ConstraintLayout) rootView, courseColorSquare,
          courseCheckbox, contentLayout, courseTitle, courseVersion);
    }
    // getResourceName gives the failed id in package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
