/*
 * Binds the fragment_manage_team layout, whose bind treats twelve views as required and six as
 * optional: the add-member content header, the center line, the header, the app bar, the
 * collapsing toolbar and the scroll container. inflate builds the tree and hands its root to bind,
 * which checks the required views in a fixed order and throws on the first one missing. Optional
 * views are stored as found, so their fields may be null and callers must check them. The header
 * overlay is not looked up at all but taken from the root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalnotix.android.axis.R;

/**
 * The root is typed as a plain View, so getRoot makes no claim about the root's class and bind
 * needs no cast to build the binding.
 */
public final class FragmentManageTeamBinding implements ViewBinding {
  @NonNull private final View rootView;

  @NonNull public final TextView addNewMember;

  @Nullable public final ConstraintLayout addNewMemberContentHeader;

  @Nullable public final Guideline centerLine;

  @NonNull public final TextView configureTeam;

  @NonNull public final Group configureTeamGroup;

  @NonNull public final TextView configureTeamMessage;

  @Nullable public final ConstraintLayout header;

  @NonNull public final ConstraintLayout learningProgressBar;

  @NonNull public final View headerOverlay;

  @Nullable public final AppBarLayout appBar;

  @Nullable public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull public final ImageView plusIcon;

  @NonNull public final EpoxyRecyclerView membersRecycler;

  @NonNull public final Button saveButton;

  @Nullable public final NestedScrollView scrollContainer;

  @NonNull public final NestedScrollView teamDetails;

  @NonNull public final TextView teamManageInfo;

  @NonNull public final TextView teamName;

  @NonNull public final EditText teamNameTitle;

  private FragmentManageTeamBinding(@NonNull View rootView, @NonNull TextView addNewMember,
      @Nullable ConstraintLayout addNewMemberContentHeader, @Nullable Guideline centerLine,
      @NonNull TextView configureTeam, @NonNull Group configureTeamGroup,
      @NonNull TextView configureTeamMessage, @Nullable ConstraintLayout header,
      @NonNull ConstraintLayout learningProgressBar, @NonNull View headerOverlay,
      @Nullable AppBarLayout appBar, @Nullable CollapsingToolbarLayout collapsingToolbar,
      @NonNull ImageView plusIcon, @NonNull EpoxyRecyclerView membersRecycler,
      @NonNull Button saveButton, @Nullable NestedScrollView scrollContainer,
      @NonNull NestedScrollView teamDetails, @NonNull TextView teamManageInfo,
      @NonNull TextView teamName, @NonNull EditText teamNameTitle) {
    this.rootView = rootView;
    this.addNewMember = addNewMember;
    this.addNewMemberContentHeader = addNewMemberContentHeader;
    this.centerLine = centerLine;
    this.configureTeam = configureTeam;
    this.configureTeamGroup = configureTeamGroup;
    this.configureTeamMessage = configureTeamMessage;
    this.header = header;
    this.learningProgressBar = learningProgressBar;
    this.headerOverlay = headerOverlay;
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.plusIcon = plusIcon;
    this.membersRecycler = membersRecycler;
    this.saveButton = saveButton;
    this.scrollContainer = scrollContainer;
    this.teamDetails = teamDetails;
    this.teamManageInfo = teamManageInfo;
    this.teamName = teamName;
    this.teamNameTitle = teamNameTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentManageTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root itself, which bind needs, while
    // the parent still provides its layout parameters.
    View root = inflater.inflate(R.layout.fragment_manage_team, parent, false);
    // A true attachToParent requires a non-null parent; otherwise addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentManageTeamBinding bind(@NonNull View rootView) {
    // Views that only exist in some layout variants are looked up without a null check.
    int id;
    // Each required lookup sets id and breaks out of this block when the view is absent, leaving
    // id set for the message; e.g. a missing header just leaves header null and bind goes on, but
    // a missing learning_progress_bar breaks out here and the exception names it.
    missingId: {
      id = R.id.add_new_member;
      // findChildViewById's result is cast to the declared variable type, so a view with the right
      // ID but a different class throws a ClassCastException rather than breaking out.
      TextView addNewMember = ViewBindings.findChildViewById(rootView, id);
      if (addNewMember == null) {
        break missingId;
      }

      id = R.id.add_new_member_content_header;
      ConstraintLayout addNewMemberContentHeader = ViewBindings.findChildViewById(rootView, id);

      id = R.id.center_line;
      Guideline centerLine = ViewBindings.findChildViewById(rootView, id);

      id = R.id.configure_team;
      TextView configureTeam = ViewBindings.findChildViewById(rootView, id);
      if (configureTeam == null) {
        break missingId;
      }

      id = R.id.configure_team_group;
      Group configureTeamGroup = ViewBindings.findChildViewById(rootView, id);
      if (configureTeamGroup == null) {
        break missingId;
      }

      id = R.id.configure_team_message;
      TextView configureTeamMessage = ViewBindings.findChildViewById(rootView, id);
      if (configureTeamMessage == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);

      id = R.id.learning_progress_bar;
      ConstraintLayout learningProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (learningProgressBar == null) {
        break missingId;
      }

      // The overlay is not searched for by ID; it is the root itself, so this field and getRoot()
      // return the same view and no missing-ID error can arise for it.
      View headerOverlay = rootView;

      id = R.id.manager_team_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.manager_team_collapsing_toolbar;
      CollapsingToolbarLayout collapsingToolbar = ViewBindings.findChildViewById(rootView, id);

      id = R.id.plus_icon;
      ImageView plusIcon = ViewBindings.findChildViewById(rootView, id);
      if (plusIcon == null) {
        break missingId;
      }

      id = R.id.recycler_view_members;
      EpoxyRecyclerView membersRecycler = ViewBindings.findChildViewById(rootView, id);
      if (membersRecycler == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.team_details;
      NestedScrollView teamDetails = ViewBindings.findChildViewById(rootView, id);
      if (teamDetails == null) {
        break missingId;
      }

      id = R.id.team_manage_info;
      TextView teamManageInfo = ViewBindings.findChildViewById(rootView, id);
      if (teamManageInfo == null) {
        break missingId;
      }

      id = R.id.team_name;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      id = R.id.team_name_title;
      EditText teamNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (teamNameTitle == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order; several share a type (TextView,
      // ConstraintLayout, NestedScrollView), so a swap among them would compile and bind the wrong
      // views.
      return new FragmentManageTeamBinding(rootView, addNewMember, addNewMemberContentHeader,
          centerLine, configureTeam, configureTeamGroup, configureTeamMessage, header,
          learningProgressBar, headerOverlay, appBar, collapsingToolbar, plusIcon, membersRecycler,
          saveButton, scrollContainer, teamDetails, teamManageInfo, teamName, teamNameTitle);
    }
    // id still holds the ID of the required view that failed, and its resource name goes into the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
