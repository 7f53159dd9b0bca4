/*
 * Binds a ConstraintLayout root holding one ComposeView found by ID, and exposes the root a second
 * time as contentLayout. inflate builds the layout and defers to bind, which throws with the
 * resource name when search_teams is absent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

public final class ReportingTeamsSearchBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as the root; bind fills it by casting rootView, not by an ID lookup.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ComposeView searchTeams;

  private ReportingTeamsSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout, @NonNull ComposeView searchTeams) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.searchTeams = searchTeams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportingTeamsSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_reporting_teams_search, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportingTeamsSearchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No break can happen at this step; a root of the wrong class throws ClassCastException here
      // before the lookup runs.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.search_teams;
      // The single ID lookup, so any missing-view error from bind names search_teams.
      ComposeView searchTeams = (ComposeView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (searchTeams == null) {
        break missingId;
      }

      return new ReportingTeamsSearchBinding((ConstraintLayout) rootView, contentLayout,
          searchTeams);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
