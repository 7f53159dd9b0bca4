/*
 * Gives typed access to the team-member search layout, whose only looked-up child is a ComposeView
 * with ID search_members; inflate builds R.layout.fragment_team_members_search, and bind checks
 * that child and reuses the cast root for both rootLayout and the public rootView.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * View binding for the {@code fragment_team_members_search} layout, which hosts the team member
 * search in a {@link ComposeView}.
 */
@SuppressWarnings("unused")
public final class FragmentTeamMembersSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ComposeView searchMembers;

  private FragmentTeamMembersSearchBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout rootView, @NonNull ComposeView searchMembers) {
    this.rootLayout = rootLayout;
    this.rootView = rootView;
    this.searchMembers = searchMembers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentTeamMembersSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Without attaching, the parent only supplies layout parameters. A true attachToParent needs a
    // non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_team_members_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTeamMembersSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Cast first, so a root of another type fails with ClassCastException before search_members
      // is searched.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.search_members;
      ComposeView searchMembers = ViewBindings.findChildViewById(rootView, id);
      if (searchMembers == null) {
        break missingId;
      }

      return new FragmentTeamMembersSearchBinding((ConstraintLayout) rootView, rootView_,
          searchMembers);
    }
    // Here id can only be search_members, the single required lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
