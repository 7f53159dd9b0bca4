/*
 * Binds the views of one assignee list row, a ConstraintLayout holding a colour circle with
 * initials, a checkbox and three text lines. Callers either inflate the row layout and bind it in
 * one step, or pass an already inflated row to bind. bind looks up each child by ID and builds an
 * immutable holder whose public fields point straight at those views. If any required child is
 * absent, binding stops with a NullPointerException that names the missing ID.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AssignAssigneeItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout colorCircle;

  @NonNull
  public final TextView initialsName;

  @NonNull
  public final CheckBox itemCheckbox;

  /**
   * Same object as the one getRoot returns, because bind reuses the root rather than searching for
   * it.
   */
  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView mailItem;

  @NonNull
  public final TextView nameItemTitle;

  @NonNull
  public final TextView roleItem;

  private AssignAssigneeItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout colorCircle, @NonNull TextView initialsName,
      @NonNull CheckBox itemCheckbox, @NonNull ConstraintLayout itemLayout,
      @NonNull TextView mailItem, @NonNull TextView nameItemTitle, @NonNull TextView roleItem) {
    this.rootView = rootView;
    this.colorCircle = colorCircle;
    this.initialsName = initialsName;
    this.itemCheckbox = itemCheckbox;
    this.itemLayout = itemLayout;
    this.mailItem = mailItem;
    this.nameItemTitle = nameItemTitle;
    this.roleItem = roleItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssignAssigneeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToParent false lets the parent supply layout params
    // without adding the view; the view is added below only when asked. When attachToParent is
    // true, parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.assign_assignee_item_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssignAssigneeItemBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    // Each lookup sets id before it searches, and any miss breaks out of this labelled block. The
    // code after the block therefore reports the first missing view in lookup order. Reaching the
    // return means all six child lookups succeeded.
    missingId: {
      id = R.id.assignee_color_circle;
      ConstraintLayout colorCircle = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (colorCircle == null) {
        break missingId;
      }

      id = R.id.assignee_initials_name;
      TextView initialsName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (initialsName == null) {
        break missingId;
      }

      id = R.id.assignee_item_checkbox;
      CheckBox itemCheckbox = (CheckBox) ViewBindings.findChildViewById(rootView, id);
      if (itemCheckbox == null) {
        break missingId;
      }

      // The root itself serves as itemLayout, so it needs no lookup or null check. The cast throws
      // ClassCastException if the row's root is not a ConstraintLayout.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.assignee_mail_item;
      TextView mailItem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mailItem == null) {
        break missingId;
      }

      id = R.id.assignee_name_item_title;
      TextView nameItemTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameItemTitle == null) {
        break missingId;
      }

      id = R.id.assignee_role_item;
      TextView roleItem = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (roleItem == null) {
        break missingId;
      }

      return new AssignAssigneeItemBinding((ConstraintLayout) rootView, colorCircle, initialsName,
          itemCheckbox, itemLayout, mailItem, nameItemTitle, roleItem);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so a missing checkbox
    // gives a name ending in id/assignee_item_checkbox.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
