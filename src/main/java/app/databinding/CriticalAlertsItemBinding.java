/*
 * Inflates the alert row layout and holds its root and three child views for an adapter to fill;
 * inflate is the only way to build one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

/**
 * View binding of critical_alerts_item: one alert row of the team tab, with its message, date and
 * the unseen-marker circle.
 */
public final class CriticalAlertsItemBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final TextView alertDate;

  @NonNull
  public final View circleIcon;

  private CriticalAlertsItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alertMessage,
      @NonNull TextView alertDate, @NonNull View circleIcon) {
    this.rootView = rootView;
    this.alertMessage = alertMessage;
    this.alertDate = alertDate;
    this.circleIcon = circleIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CriticalAlertsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params from the
    // parent without adding the view. The caller then chooses attachment, and attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.critical_alerts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The casts fix the types: alert_message and alert_date must be TextViews in the layout, while
    // circle_icon may be any View.
    return new CriticalAlertsItemBinding((ConstraintLayout) root,
        (TextView) root.findViewById(R.id.alert_message), (TextView) root.findViewById(R.id.alert_date),
        root.findViewById(R.id.circle_icon));
  }
}
