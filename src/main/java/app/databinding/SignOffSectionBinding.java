/*
 * Binds the included progress section, whose ConstraintLayout root holds a progress bar with its
 * text, a default message, and a message container with message text and primary and secondary
 * buttons. bind resolves the seven children in alphabetical id order. It throws a
 * NullPointerException naming the first one it cannot find, and otherwise every field is non-null.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dalnotix.android.axis.R;

/**
 * View binding for the course progress section: progress bar and text, a default message or a message with action buttons. There is no inflate method: the parent binds its included view.
 */
public final class SignOffSectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final TextView defaultMessage;

  @NonNull
  public final LinearLayout messageContainer;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final Button secondaryButton;

  private SignOffSectionBinding(@NonNull ConstraintLayout rootView, @NonNull Button actionButton, @NonNull TextView defaultMessage, @NonNull LinearLayout messageContainer, @NonNull TextView messageText, @NonNull ProgressBar progressBar, @NonNull TextView progressText, @NonNull Button secondaryButton) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.defaultMessage = defaultMessage;
    this.messageContainer = messageContainer;
    this.messageText = messageText;
    this.progressBar = progressBar;
    this.progressText = progressText;
    this.secondaryButton = secondaryButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignOffSectionBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block gives one exit for all seven checks: each failed lookup breaks out with
    // id holding the missing resource. For example, a layout without secondary_button passes six
    // lookups and then reports secondary_button.
    missingId: {
      id = R.id.action_button;
      Button actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.default_message;
      TextView defaultMessage = ViewBindings.findChildViewById(rootView, id);
      if (defaultMessage == null) {
        break missingId;
      }

      id = R.id.message_container;
      LinearLayout messageContainer = ViewBindings.findChildViewById(rootView, id);
      if (messageContainer == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      // The search covers only the descendants of this section's root, so it picks this section's
      // own progress_bar and progress_text even though other layouts use the same ids.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progress_text;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.secondary_button;
      Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
      if (secondaryButton == null) {
        break missingId;
      }

      // This return skips the throw below, so it runs only when every child was found.
      return new SignOffSectionBinding((ConstraintLayout) rootView, actionButton, defaultMessage, messageContainer, messageText, progressBar, progressText, secondaryButton);
    }
    // Every failed lookup lands here, and getResourceName turns the id into its full resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
