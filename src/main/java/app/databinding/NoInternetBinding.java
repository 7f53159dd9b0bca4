/*
 * Binds the offline notice, a ConstraintLayout root with a single text view. There is only a bind
 * method; ShowTeamBinding calls it on the view it finds under no_internet_show_team, so a missing
 * offline_text shows up while the team screen is being bound.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoInternetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView offlineText;

  private NoInternetBinding(@NonNull ConstraintLayout rootView, @NonNull TextView offlineText) {
    this.rootView = rootView;
    this.offlineText = offlineText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoInternetBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      id = R.id.offline_text;
      TextView offlineText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (offlineText == null) {
        break missingId;
      }

      // Casts the root, which throws ClassCastException if the root is not a ConstraintLayout.
      return new NoInternetBinding((ConstraintLayout) rootView, offlineText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
