/*
 * Binds the role-switch screen: a ConstraintLayout root with a top divider, the member's name, a
 * role list and a save button. inflate builds the layout and then calls bind. bind looks up the
 * four children in a fixed order and returns a holder of direct view references. None of the four
 * is optional; the first one not found ends binding with a NullPointerException naming its ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SwitchRoleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Held as a plain View, so any view type under divider_top is accepted without a cast.
   */
  @NonNull
  public final View dividerTop;

  @NonNull
  public final TextView memberName;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final RecyclerView switchRoleList;

  private SwitchRoleBinding(@NonNull ConstraintLayout rootView, @NonNull View dividerTop,
      @NonNull TextView memberName, @NonNull Button saveButton,
      @NonNull RecyclerView switchRoleList) {
    this.rootView = rootView;
    this.dividerTop = dividerTop;
    this.memberName = memberName;
    this.saveButton = saveButton;
    this.switchRoleList = switchRoleList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SwitchRoleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only layout params here; the view is added to it afterwards, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_switch_role, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SwitchRoleBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    // Lookups run in the order below, and the first miss breaks out of the block with id still
    // set. For example, if save_button and switch_role_list were both absent, the message would
    // name save_button.
    missingId: {
      id = R.id.divider_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);
      if (dividerTop == null) {
        break missingId;
      }

      id = R.id.member_name;
      TextView memberName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (memberName == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.switch_role_list;
      RecyclerView switchRoleList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (switchRoleList == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout and stored as rootView, which getRoot returns.
      return new SwitchRoleBinding((ConstraintLayout) rootView, dividerTop, memberName, saveButton,
          switchRoleList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
