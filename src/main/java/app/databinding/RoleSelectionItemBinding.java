/*
 * Binds the views of the role selection item layout: a ConstraintLayout root with a divider view,
 * a title text view and a CheckBox, and the root exposed again as layout. inflate builds the
 * layout and passes it to bind. bind finds the three children by ID in order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

public final class RoleSelectionItemBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View dividerBottom;

  @NonNull
  public final AppCompatTextView roleTitle;

  @NonNull
  public final CheckBox selectedItem;

  /**
   * The same object as the root; bind casts rootView into it instead of looking it up.
   */
  @NonNull
  public final ConstraintLayout layout;

  private RoleSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerBottom, @NonNull AppCompatTextView roleTitle,
      @NonNull CheckBox selectedItem, @NonNull ConstraintLayout layout) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.roleTitle = roleTitle;
    this.selectedItem = selectedItem;
    this.layout = layout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RoleSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the item root itself; when attachToParent is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.role_selection_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RoleSelectionItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.divider_bottom;
      // Kept as a plain View, so divider_bottom can be any view class.
      View dividerBottom = androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (dividerBottom == null) {
        break missingId;
      }

      id = R.id.role_title;
      AppCompatTextView roleTitle = (AppCompatTextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (roleTitle == null) {
        break missingId;
      }

      id = R.id.selected_item;
      // The view under selected_item must be a CheckBox or a subclass of it, or the cast throws
      // ClassCastException.
      CheckBox selectedItem = (CheckBox) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (selectedItem == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      return new RoleSelectionItemBinding((ConstraintLayout) rootView, dividerBottom, roleTitle,
          selectedItem, layout);
    }
    // id holds the ID of the failed lookup, so a missing role_title gives a message ending in
    // role_title's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
