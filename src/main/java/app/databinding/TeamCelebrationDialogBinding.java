/*
 * Inflates the team celebration dialog layout and holds its cancel image, message, created text,
 * icon and title. inflate always inflates without attaching, optionally adds the root to the
 * parent, and passes the root to bind, which looks up the five views in order and throws naming
 * the first one absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TeamCelebrationDialogBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * An ImageView rather than a Button, and this binding attaches no listener to it, so click
   * handling is left to the caller.
   */
  public final ImageView cancelButton;

  public final TextView celebrationMessage;

  public final TextView teamCreated;

  public final ImageView teamIcon;

  public final TextView teamTitle;

  private TeamCelebrationDialogBinding(ConstraintLayout rootView,
      ImageView cancelButton, TextView celebrationMessage,
      TextView teamCreated, ImageView teamIcon, TextView teamTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.celebrationMessage = celebrationMessage;
    this.teamCreated = teamCreated;
    this.teamIcon = teamIcon;
    this.teamTitle = teamTitle;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static TeamCelebrationDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView means bind always receives the
    // dialog layout's root; a null parent with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.dialog_team_celebration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TeamCelebrationDialogBinding bind(View rootView) {
    int id;
    // id tracks the lookup in progress, so a break reports exactly the missing view, e.g. a layout
    // lacking team_icon reports that name after three successful lookups.
    missingId: {
      id = R.id.cancel;
      ImageView cancelButton = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.celebration_message;
      TextView celebrationMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (celebrationMessage == null) {
        break missingId;
      }

      id = R.id.team_created;
      TextView teamCreated = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (teamCreated == null) {
        break missingId;
      }

      id = R.id.team_icon;
      ImageView teamIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (teamIcon == null) {
        break missingId;
      }

      id = R.id.team_title;
      TextView teamTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (teamTitle == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout only once all five views were found.
      return new TeamCelebrationDialogBinding((ConstraintLayout) rootView, cancelButton,
          celebrationMessage, teamCreated, teamIcon, teamTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
