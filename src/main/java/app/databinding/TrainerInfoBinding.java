/*
 * Binds a trainer info view from a root the caller has already inflated; there is no inflate
 * method, so bind is the only entry point. It requires the email, initials and name text views and
 * throws, naming the first required ID it cannot find. The name title and username label are
 * stored as found and may be null.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * A trainer info view.
 */
public final class TrainerInfoBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  /**
   * The same object as the root: bind casts the root itself into this field instead of looking up
   * a child.
   */
  @NonNull public final ConstraintLayout container;

  @Nullable public final TextView nameTitle;

  @NonNull public final TextView trainerEmail;

  @NonNull public final TextView trainerInitials;

  @NonNull public final TextView trainerName;

  @Nullable public final TextView trainerUsernameLabel;

  private TrainerInfoBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container,
      @Nullable TextView nameTitle,
      @NonNull TextView trainerEmail,
      @NonNull TextView trainerInitials,
      @NonNull TextView trainerName,
      @Nullable TextView trainerUsernameLabel) {
    this.rootView = rootView;
    this.container = container;
    this.nameTitle = nameTitle;
    this.trainerEmail = trainerEmail;
    this.trainerInitials = trainerInitials;
    this.trainerName = trainerName;
    this.trainerUsernameLabel = trainerUsernameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrainerInfoBinding bind(@NonNull View rootView) {
    // The name title and username label are optional and have no null check.
    int id;
    // id is overwritten before each lookup; e.g. if trainer_initials is missing, id holds it at
    // the break and trainer_name and the username label are never looked up.
    missingId: {
      // A root that is not a ConstraintLayout fails here with a ClassCastException before any
      // lookup, so no missing-ID message is produced.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.name_title;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);

      id = R.id.trainer_email;
      TextView trainerEmail = ViewBindings.findChildViewById(rootView, id);
      if (trainerEmail == null) {
        break missingId;
      }

      id = R.id.trainer_initials;
      TextView trainerInitials = ViewBindings.findChildViewById(rootView, id);
      if (trainerInitials == null) {
        break missingId;
      }

      id = R.id.trainer_name;
      TextView trainerName = ViewBindings.findChildViewById(rootView, id);
      if (trainerName == null) {
        break missingId;
      }

      id = R.id.trainer_username_label;
      TextView trainerUsernameLabel = ViewBindings.findChildViewById(rootView, id);

      return new TrainerInfoBinding((ConstraintLayout) rootView, container, nameTitle, trainerEmail,
          trainerInitials, trainerName, trainerUsernameLabel);
    }
    // Builds the message from the resource name of the required view that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
