/*
 * Binds the dialog_team_action layout: inflate builds the view tree under an optional parent, and
 * bind looks up nine required views below the root in a fixed order. On success bind returns a
 * binding that exposes them as final fields. If any is absent, bind stops at the first missing one
 * and throws a NullPointerException carrying that view's resource name, so a partly filled binding
 * is never returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * Holds the root and nine child views; every field is set once in the private constructor, whose
 * only caller is bind.
 */
public final class DialogTeamActionBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final View learningContentsDivider;

  @NonNull public final Button manageTeamAction;

  @NonNull public final TextView manageTeamButton;

  @NonNull public final ConstraintLayout manageTeamContainer;

  @NonNull public final Button switchTeamButton;

  @NonNull public final ConstraintLayout teamColorCircle;

  @NonNull public final ImageView teamIcon;

  @NonNull public final TextView teamMemberCount;

  @NonNull public final TextView teamName;

  private DialogTeamActionBinding(@NonNull ConstraintLayout rootView,
      @NonNull View learningContentsDivider, @NonNull Button manageTeamAction,
      @NonNull TextView manageTeamButton, @NonNull ConstraintLayout manageTeamContainer,
      @NonNull Button switchTeamButton, @NonNull ConstraintLayout teamColorCircle,
      @NonNull ImageView teamIcon, @NonNull TextView teamMemberCount, @NonNull TextView teamName) {
    this.rootView = rootView;
    this.learningContentsDivider = learningContentsDivider;
    this.manageTeamAction = manageTeamAction;
    this.manageTeamButton = manageTeamButton;
    this.manageTeamContainer = manageTeamContainer;
    this.switchTeamButton = switchTeamButton;
    this.teamColorCircle = teamColorCircle;
    this.teamIcon = teamIcon;
    this.teamMemberCount = teamMemberCount;
    this.teamName = teamName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTeamActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not the parent, comes back because attachToRoot is false, while the
    // parent still supplies the layout parameters for that root.
    View root = inflater.inflate(R.layout.dialog_team_action, parent, false);
    // Attaching needs a non-null parent; with attachToParent true and parent null, addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTeamActionBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and each one overwrites id before its null check; e.g. if team_icon is
    // missing, the first six views are found, id holds team_icon, and the break skips the last two
    // lookups and the constructor.
    missingId: {
      id = R.id.learning_contents_divider;
      View learningContentsDivider = ViewBindings.findChildViewById(rootView, id);
      if (learningContentsDivider == null) {
        break missingId;
      }

      id = R.id.manage_team_action;
      Button manageTeamAction = ViewBindings.findChildViewById(rootView, id);
      if (manageTeamAction == null) {
        break missingId;
      }

      id = R.id.manage_team_button;
      TextView manageTeamButton = ViewBindings.findChildViewById(rootView, id);
      if (manageTeamButton == null) {
        break missingId;
      }

      id = R.id.manage_team_container;
      ConstraintLayout manageTeamContainer = ViewBindings.findChildViewById(rootView, id);
      if (manageTeamContainer == null) {
        break missingId;
      }

      id = R.id.switch_team_button;
      Button switchTeamButton = ViewBindings.findChildViewById(rootView, id);
      if (switchTeamButton == null) {
        break missingId;
      }

      id = R.id.team_color_circle;
      ConstraintLayout teamColorCircle = ViewBindings.findChildViewById(rootView, id);
      if (teamColorCircle == null) {
        break missingId;
      }

      id = R.id.team_icon;
      ImageView teamIcon = ViewBindings.findChildViewById(rootView, id);
      if (teamIcon == null) {
        break missingId;
      }

      id = R.id.team_member_count;
      TextView teamMemberCount = ViewBindings.findChildViewById(rootView, id);
      if (teamMemberCount == null) {
        break missingId;
      }

      id = R.id.team_name;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type fails
      // here with a ClassCastException even when all nine children exist.
      return new DialogTeamActionBinding((ConstraintLayout) rootView, learningContentsDivider,
          manageTeamAction, manageTeamButton, manageTeamContainer, switchTeamButton,
          teamColorCircle, teamIcon, teamMemberCount, teamName);
    }
    // getResourceName turns the numeric id back into its package:type/name form, so the message
    // shows which view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
