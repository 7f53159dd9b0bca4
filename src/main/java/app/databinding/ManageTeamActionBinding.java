/*
 * Inflates the member action sheet and resolves its three action views in the constructor, so the
 * fields are ready as soon as inflate returns.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.axis.R;

/**
 * Binds manage_team_action: the member sheet's three actions (manage role, reset password, remove).
 */
public final class ManageTeamActionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView manage;

  @NonNull
  public final TextView remove;

  @NonNull
  public final TextView resetPassword;

  /**
   * The root may be any View type; the three lookups search its subtree by id.
   */
  private ManageTeamActionBinding(@NonNull View rootView) {
    this.rootView = rootView;
    this.manage = rootView.findViewById(R.id.manage);
    this.remove = rootView.findViewById(R.id.remove);
    this.resetPassword = rootView.findViewById(R.id.reset_password);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageTeamActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. The view is added afterwards only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.manage_team_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new ManageTeamActionBinding(root);
  }
}
