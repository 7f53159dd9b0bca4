/*
 * Wraps an included panel view that must already be a ConstraintLayout and exposes its create-team
 * button. bind looks the button up by id and fails at once when the layout lacks it.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.OpaqueDisableableButton;

/**
 * View binding for the "create a team" panel shown when the manager has no team. There is no inflate method: the parent binds its included view.
 */
public final class CreateTeamBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final OpaqueDisableableButton createTeamButton;

  private CreateTeamBinding(@NonNull ConstraintLayout rootView, @NonNull OpaqueDisableableButton createTeamButton) {
    this.rootView = rootView;
    this.createTeamButton = createTeamButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreateTeamBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching. A break out of this block therefore leaves id
    // naming the view that was not found, and the code after the block reports it.
    missingId: {
      id = R.id.create_team_button;
      OpaqueDisableableButton createTeamButton = ViewBindings.findChildViewById(rootView, id);
      if (createTeamButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a ConstraintLayout.
      return new CreateTeamBinding((ConstraintLayout) rootView, createTeamButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
