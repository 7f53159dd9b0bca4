/*
 * Holds typed references to the views of the assign-course search banner, each found by id under
 * the root of the included view. bind looks up the five required children in order and builds the
 * binding from them, or throws naming the first one it could not find. getRoot hands back the root
 * that bind was given.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dalnotix.android.axis.R;

/**
 * View binding for the search banner of the assign-course steps: a search bar, the step text, a hint and an add button. There is no inflate method: the parent binds its included view.
 */
public final class ContentBannerSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addButton;

  @NonNull
  public final TextView addCourseHint;

  @NonNull
  public final TextView searchBar;

  @NonNull
  public final ConstraintLayout searchLayout;

  @NonNull
  public final TextView stepText;

  /** The review step's progress dots. */
  @NonNull
  public final View dotLeft;

  @NonNull
  public final View dotMiddle;

  @NonNull
  public final View dotRight;

  private ContentBannerSearchBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addButton, @NonNull TextView addCourseHint, @NonNull TextView searchBar, @NonNull ConstraintLayout searchLayout, @NonNull TextView stepText) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.addCourseHint = addCourseHint;
    this.searchBar = searchBar;
    this.searchLayout = searchLayout;
    this.stepText = stepText;
    // The dots are looked up here rather than in bind, so a layout without them does not make bind
    // throw.
    this.dotLeft = rootView.findViewById(R.id.dot_left);
    this.dotMiddle = rootView.findViewById(R.id.dot_middle);
    this.dotRight = rootView.findViewById(R.id.dot_right);
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBannerSearchBinding bind(@NonNull View rootView) {
    // id holds the id looked up last. When a lookup fails, break leaves the labelled block, and
    // the code after it names exactly that missing view.
    int id;
    missingId: {
      id = R.id.add_button;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.add_course_hint;
      TextView addCourseHint = ViewBindings.findChildViewById(rootView, id);
      if (addCourseHint == null) {
        break missingId;
      }

      id = R.id.search_bar;
      TextView searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.search_layout;
      ConstraintLayout searchLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.step_text;
      TextView stepText = ViewBindings.findChildViewById(rootView, id);
      if (stepText == null) {
        break missingId;
      }

      // The cast expects the given root to be this layout's ConstraintLayout; a root of any other
      // view type throws ClassCastException here.
      return new ContentBannerSearchBinding((ConstraintLayout) rootView, addButton, addCourseHint, searchBar, searchLayout, stepText);
    }
    // getResourceName gives the full name, in the form package:id/search_bar, for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
