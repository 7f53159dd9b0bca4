/*
 * Wraps an already inflated API warning view and exposes its four required children as typed
 * fields. Only bind is offered: it checks the children in order, stops at the first id that is not
 * found, and throws with that id's resource name, so no instance is created with a missing view.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ApiWarningBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final TextView actionText;

  public final ImageView iconImage;

  public final TextView titleText;

  public final ConstraintLayout titleIconContainer;

  /**
   * Private; only bind calls it, once all four lookups have returned views.
   */
  private ApiWarningBinding(ConstraintLayout rootView, TextView actionText,
      ImageView iconImage, TextView titleText,
      ConstraintLayout titleIconContainer) {
    this.rootView = rootView;
    this.actionText = actionText;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.titleIconContainer = titleIconContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The passed view must be a ConstraintLayout for the final cast to succeed; the children are
   * looked up beneath it.
   */
  public static ApiWarningBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    // Breaking out of this block reaches the throw, with id still holding the last id tried.
    missingId: {
      id = R.id.api_warning_action;
      TextView actionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (actionText == null) {
        break missingId;
      }

      id = R.id.api_warning_icon;
      ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.api_warning_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.api_warning_title_icon_container;
      ConstraintLayout titleIconContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (titleIconContainer == null) {
        break missingId;
      }

      // The cast happens only after every lookup succeeds, so a missing child is reported before a
      // wrong root type.
      return new ApiWarningBinding((ConstraintLayout) rootView, actionText, iconImage, titleText,
          titleIconContainer);
    }
    // For example, a missing api_warning_icon stops the lookups before the title is searched, and
    // the message names api_warning_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
