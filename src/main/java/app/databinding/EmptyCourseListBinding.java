/*
 * Inflates or binds a layout whose root is a ConstraintLayout and exposes its book image and
 * message text as typed fields. inflate creates the view tree from R.layout.empty_course_list and
 * hands it to bind. bind looks up the two children by id and either returns the binding or throws
 * a NullPointerException naming the missing id. container and getRoot both refer to the root view
 * itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class EmptyCourseListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView bookIcon;

  @NonNull
  public final TextView messageText;

  private EmptyCourseListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container, @NonNull ImageView bookIcon,
      @NonNull TextView messageText) {
    this.rootView = rootView;
    this.container = container;
    this.bookIcon = bookIcon;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyCourseListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so the parent is used only to resolve the root's layout
    // parameters; attaching is done by hand just below. Passing true with a null parent makes
    // addView throw a NullPointerException.
    View root = inflater.inflate(R.layout.empty_course_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyCourseListBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root that is not a ConstraintLayout fails
      // with a ClassCastException before any missing-child check runs.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.empty_course_list_book_icon;
      ImageView bookIcon = ViewBindings.findChildViewById(rootView, id);
      if (bookIcon == null) {
        break missingId;
      }

      // If the book image was found but this text is absent, id now holds this id and the error
      // names the message view.
      id = R.id.empty_courses_list_message;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new EmptyCourseListBinding((ConstraintLayout) rootView, container, bookIcon,
          messageText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
