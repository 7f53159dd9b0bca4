/*
 * Gives typed access to the box shown after a sign-off request is sent: an icon, title and message
 * texts, and a close button with a close icon. inflate delegates to inflateWithParent with no
 * parent, which inflates detached and calls bind. bind looks up the five children in order and
 * throws with the resource name of the first one missing, so an instance always has every field
 * set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignOffRequestSentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView icon;

  /**
   * Filled from the remote_sign_off_popup_close_button id.
   */
  public final Button closeButton;

  public final ImageView closeIcon;

  public final TextView messageText;

  public final TextView titleText;

  /**
   * Private; only bind calls it. The two ImageViews and two TextViews must be passed in the order
   * of the assignments below.
   */
  private SignOffRequestSentBinding(ConstraintLayout rootView, ImageView icon,
      Button closeButton, ImageView closeIcon, TextView messageText,
      TextView titleText) {
    this.rootView = rootView;
    this.icon = icon;
    this.closeButton = closeButton;
    this.closeIcon = closeIcon;
    this.messageText = messageText;
    this.titleText = titleText;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SignOffRequestSentBinding inflate(LayoutInflater inflater) {
    // With a null parent no parent layout params are built for the root, and nothing is attached.
    return inflateWithParent(inflater, null, false);
  }

  public static SignOffRequestSentBinding inflateWithParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the new root; the parent, if any, only supplies layout
    // params here.
    View root = inflater.inflate(R.layout.sign_off_request_sent_box, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static SignOffRequestSentBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    // Breaking out of this block reaches the throw with id still set to the id that was not found.
    missingId: {
      id = R.id.icon;
      ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.remote_sign_off_popup_close_button;
      Button closeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.remote_sign_off_popup_close_icon;
      ImageView closeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.sign_off_request_box_message;
      TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.sign_off_request_box_title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; the cast runs only after all five lookups succeed.
      return new SignOffRequestSentBinding((ConstraintLayout) rootView, icon, closeButton,
          closeIcon, messageText, titleText);
    }
    // For example, a missing sign_off_request_box_title is checked last, so the four other
    // children were already found when the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
