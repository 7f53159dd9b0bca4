/*
 * Binds a ConstraintLayout root holding a background view and a TextView, looking both up by ID
 * and throwing a NullPointerException with the resource name of the first one missing.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

public final class PastDueBadgeBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View badgeBackground;

  @NonNull
  public final TextView pastDueBadgeText;

  private PastDueBadgeBinding(@NonNull ConstraintLayout rootView, @NonNull View badgeBackground,
      @NonNull TextView pastDueBadgeText) {
    this.rootView = rootView;
    this.badgeBackground = badgeBackground;
    this.pastDueBadgeText = pastDueBadgeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PastDueBadgeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.badge_background;
      // Kept as a plain View, so any view class under badge_background is accepted without a cast.
      View badgeBackground = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (badgeBackground == null) {
        break missingId;
      }

      // Unlike badge_background, this ID is camelCase in R, the same as the field name.
      id = R.id.pastDueBadgeText;
      TextView pastDueBadgeText = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (pastDueBadgeText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout fails this cast with ClassCastException.
      return new PastDueBadgeBinding((ConstraintLayout) rootView, badgeBackground, pastDueBadgeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
