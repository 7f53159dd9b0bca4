/*
 * Holds the views of the notification settings screen: a LinearLayout root with a
 * FragmentContainerView and a Toolbar. The inflate methods create the layout and hand it to bind,
 * which finds both children by ID and throws a NullPointerException naming the first one it cannot
 * find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentContainerView;

import com.dalnotix.android.axis.R;

public final class NotificationSettingsBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView notificationSettingsFragment;

  @NonNull
  public final Toolbar toolbar;

  private NotificationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull FragmentContainerView notificationSettingsFragment, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.notificationSettingsFragment = notificationSettingsFragment;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, nothing is attached and no parent layout params are applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards, so bind always receives the
    // inflated LinearLayout; a true attachToParent needs a non-null parent, or addView throws.
    View root = inflater.inflate(R.layout.activity_notification_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.notification_settings_fragment;
      FragmentContainerView notificationSettingsFragment = (FragmentContainerView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (notificationSettingsFragment == null) {
        break missingId;
      }

      // Checked only after the fragment container is found, so a layout missing both views reports
      // notification_settings_fragment.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new NotificationSettingsBinding((LinearLayout) rootView, notificationSettingsFragment,
          toolbar);
    }
    // Reached only through a break; id then holds the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
