/*
 * Holds the views of the switch-team screen: an included no-internet layout, the teams list, a
 * save button and a toolbar. inflate creates the layout, optionally attaches it, and calls bind.
 * bind finds each view by id in order and wraps the no-internet include in its own binding. It
 * throws a NullPointerException naming the first id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;

public final class SwitchTeamBinding implements ViewBinding {
  /**
   * The root, cast from the view given to bind; no public field exposes it, only getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final NoInternetBinding noInternetSwitch;

  @NonNull
  public final EpoxyRecyclerView teamsRecycler;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final Toolbar switchTeamToolbar;

  private SwitchTeamBinding(@NonNull ConstraintLayout rootView,
      @NonNull NoInternetBinding noInternetSwitch, @NonNull EpoxyRecyclerView teamsRecycler,
      @NonNull Button saveButton, @NonNull Toolbar switchTeamToolbar) {
    this.rootView = rootView;
    this.noInternetSwitch = noInternetSwitch;
    this.teamsRecycler = teamsRecycler;
    this.saveButton = saveButton;
    this.switchTeamToolbar = switchTeamToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; addView attaches it only when attachToParent is true, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_switch_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchTeamBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.no_internet_switch_team;
      // Found as a plain View, then wrapped so callers reach its inner views through
      // noInternetSwitch.
      View noInternetSwitch = ViewBindings.findChildViewById(rootView, id);
      if (noInternetSwitch == null) {
        break missingId;
      }
      NoInternetBinding binding_noInternetSwitch = NoInternetBinding.bind(noInternetSwitch);

      id = R.id.recycler_view_teams;
      EpoxyRecyclerView teamsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (teamsRecycler == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.switch_team_toolbar;
      Toolbar switchTeamToolbar = ViewBindings.findChildViewById(rootView, id);
      if (switchTeamToolbar == null) {
        break missingId;
      }

      // The cast to ConstraintLayout runs only here, so a root of another type fails with
      // ClassCastException after all four lookups succeed.
      return new SwitchTeamBinding((ConstraintLayout) rootView, binding_noInternetSwitch,
          teamsRecycler, saveButton, switchTeamToolbar);
    }
    // id holds the failed lookup, expanded to package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
