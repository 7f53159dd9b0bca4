/*
 * Binds a link-open row whose ConstraintLayout root holds a DisableableButton and up to two
 * divider lines. There is no inflate method, so callers pass a view that was inflated elsewhere to
 * bind. Only the button is required; each divider comes back null when it is absent.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LinkOpenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Null when the view has no bottom divider; the same holds for dividerTop, so check both before
   * use.
   */
  @Nullable
  public final View dividerBottom;

  @Nullable
  public final View dividerTop;

  /**
   * Same object as getRoot, because bind reuses the root instead of searching for it.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final DisableableButton linkOpenButton;

  private LinkOpenBinding(@NonNull ConstraintLayout rootView, @Nullable View dividerBottom,
      @Nullable View dividerTop, @NonNull ConstraintLayout contentLayout,
      @NonNull DisableableButton linkOpenButton) {
    this.rootView = rootView;
    this.dividerBottom = dividerBottom;
    this.dividerTop = dividerTop;
    this.contentLayout = contentLayout;
    this.linkOpenButton = linkOpenButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkOpenBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      // The divider lines are optional and may be missing from the layout.
      id = R.id.divider_line_bottom;
      View dividerBottom = ViewBindings.findChildViewById(rootView, id);

      id = R.id.divider_line_top;
      View dividerTop = ViewBindings.findChildViewById(rootView, id);

      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.link_open_button;
      // The cast expects a DisableableButton under this ID; a view of another type fails with
      // ClassCastException, not with the missing-ID error.
      DisableableButton linkOpenButton = (DisableableButton) ViewBindings.findChildViewById(rootView, id);
      if (linkOpenButton == null) {
        break missingId;
      }

      return new LinkOpenBinding((ConstraintLayout) rootView, dividerBottom, dividerTop,
          contentLayout, linkOpenButton);
    }
    // Only a missing link_open_button reaches this point, because the divider lookups never break
    // out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
