/*
 * Binds the team screen: a toolbar, a team list and an offline notice inside a ConstraintLayout
 * root. inflate builds the layout and then calls bind. bind finds the three children in a fixed
 * order and wraps the notice in NoInternetBinding, so its text view is reachable through
 * noInternet. Any missing child ends binding with a NullPointerException naming the first absent
 * ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ShowTeamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Wraps the included offline notice; its text view is reached as noInternet.offlineText.
   */
  @NonNull
  public final NoInternetBinding noInternet;

  @NonNull
  public final EpoxyRecyclerView recyclerTeam;

  @NonNull
  public final Toolbar toolbar;

  private ShowTeamBinding(@NonNull ConstraintLayout rootView, @NonNull NoInternetBinding noInternet,
      @NonNull EpoxyRecyclerView recyclerTeam, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.noInternet = noInternet;
    this.recyclerTeam = recyclerTeam;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowTeamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. attachToParent true requires a non-null parent,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.fragment_show_team, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowTeamBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      id = R.id.no_internet_show_team;
      View noInternet = ViewBindings.findChildViewById(rootView, id);
      if (noInternet == null) {
        break missingId;
      }
      // If the notice has no offline_text view, this call throws with that ID in the message, and
      // the list and toolbar are never looked up.
      NoInternetBinding binding_noInternet = NoInternetBinding.bind(noInternet);

      id = R.id.recycler_view_team;
      EpoxyRecyclerView recyclerTeam = (EpoxyRecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerTeam == null) {
        break missingId;
      }

      id = R.id.show_team_toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all three lookups and the nested bind have succeeded. The root is cast
      // to ConstraintLayout.
      return new ShowTeamBinding((ConstraintLayout) rootView, binding_noInternet, recyclerTeam,
          toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
