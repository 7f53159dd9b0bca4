package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.axis.R;

/**
 * Binds critical_alerts_item: one approval or critical alert row (message, date, unseen dot).
 */
public final class CriticalAlertsItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alertDate;

  @NonNull
  public final TextView alertMessage;

  @NonNull
  public final View circleIcon;

  private CriticalAlertsItemBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alertDate,
      @NonNull TextView alertMessage, @NonNull View circleIcon) {
    this.rootView = rootView;
    this.alertDate = alertDate;
    this.alertMessage = alertMessage;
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
    View root = inflater.inflate(R.layout.critical_alerts_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CriticalAlertsItemBinding bind(@NonNull View rootView) {
    return new CriticalAlertsItemBinding((ConstraintLayout) rootView,
        rootView.findViewById(R.id.alert_date), rootView.findViewById(R.id.alert_message),
        rootView.findViewById(R.id.circle_icon));
  }
}
