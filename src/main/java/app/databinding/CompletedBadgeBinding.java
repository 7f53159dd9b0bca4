/*
 * Holds typed references to the views of an already inflated badge layout whose root is a
 * ConstraintLayout. The only way to build it is the static bind method, which looks up the
 * background view, the badge image and the text by resource id below the root. It returns a
 * binding holding all three, or throws a NullPointerException naming the first id it could not
 * find. The container field is the root itself after a cast, so getRoot and container return the
 * same object.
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

public final class CompletedBadgeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final ImageView completedBadge;

  @NonNull
  public final TextView completedText;

  /**
   * Not looked up by id: bind fills it by casting the root view, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout container;

  private CompletedBadgeBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
      @NonNull ImageView completedBadge, @NonNull TextView completedText,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.background = background;
    this.completedBadge = completedBadge;
    this.completedText = completedText;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompletedBadgeBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return, so control reaches
    // the error path with id still holding the resource id of the view that was not found.
    missingId: {
      id = R.id.background;
      View background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.completed_badge;
      ImageView completedBadge = ViewBindings.findChildViewById(rootView, id);
      if (completedBadge == null) {
        break missingId;
      }

      id = R.id.completedText;
      TextView completedText = ViewBindings.findChildViewById(rootView, id);
      if (completedText == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout; any other root type fails here with a
      // ClassCastException rather than the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new CompletedBadgeBinding((ConstraintLayout) rootView, background, completedBadge,
          completedText, container);
    }
    // Resolves the numeric id to its full resource name for the message, for example
    // "…:id/completed_badge" when the image lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
