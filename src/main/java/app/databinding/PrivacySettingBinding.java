/*
 * Gives typed access to the views of the privacy setting activity layout, including a toolbar, a
 * WebView, accept and reject buttons, status texts, and two included layouts that are wrapped in
 * their own bindings. inflate delegates to inflateWithParent with no parent, which inflates
 * detached and then calls bind. bind looks up all eleven children in a fixed order and throws with
 * the resource name of the first one that is missing, so a binding is only returned when every
 * field is filled.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PrivacySettingBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final MaterialButton acceptButton;

  public final MaterialButton rejectButton;

  public final TextView currentSettingText;

  /**
   * A nested binding for the included no-internet banner, so its children are reached through this
   * object.
   */
  public final NoInternetBinding noInternetBanner;

  /**
   * A nested binding built from the retry_alert child using the warning dialog layout's binding.
   */
  public final WarningDialogBinding retryAlert;

  public final ConstraintLayout statusBarContainer;

  public final TextView statusText;

  public final TextView statusTextNotAvailable;

  public final TextView statusTextRejected;

  public final Toolbar toolbar;

  public final WebView webView;

  /**
   * Private; only bind calls it. Most parameters share types (five TextViews, two
   * MaterialButtons), so the order must match the assignments below exactly.
   */
  private PrivacySettingBinding(ConstraintLayout rootView,
      MaterialButton acceptButton, MaterialButton rejectButton,
      TextView currentSettingText, NoInternetBinding noInternetBanner,
      WarningDialogBinding retryAlert, ConstraintLayout statusBarContainer,
      TextView statusText, TextView statusTextNotAvailable,
      TextView statusTextRejected, Toolbar toolbar, WebView webView) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.rejectButton = rejectButton;
    this.currentSettingText = currentSettingText;
    this.noInternetBanner = noInternetBanner;
    this.retryAlert = retryAlert;
    this.statusBarContainer = statusBarContainer;
    this.statusText = statusText;
    this.statusTextNotAvailable = statusTextNotAvailable;
    this.statusTextRejected = statusTextRejected;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PrivacySettingBinding inflate(LayoutInflater inflater) {
    // With a null parent no parent layout params are generated for the root, and since
    // attachToParent is false nothing is attached.
    return inflateWithParent(inflater, null, false);
  }

  public static PrivacySettingBinding inflateWithParent(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent, when given, is used only to build layout params here; attaching happens
    // separately below.
    View root = inflater.inflate(R.layout.activity_privacy_setting, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null or this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  public static PrivacySettingBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    // Breaking out of this block reaches the throw at the end, with id holding the lookup that
    // failed.
    missingId: {
      id = R.id.button_accept;
      MaterialButton acceptButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.button_reject;
      MaterialButton rejectButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.current_setting_text;
      TextView currentSettingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (currentSettingText == null) {
        break missingId;
      }

      id = R.id.no_internet_banner;
      View noInternetBanner = ViewBindings.findChildViewById(rootView, id);
      if (noInternetBanner == null) {
        break missingId;
      }
      // The nested bind checks the banner's own children and can throw its own missing-view error
      // before any later lookup here runs.
      NoInternetBinding binding_noInternetBanner = NoInternetBinding.bind(noInternetBanner);

      id = R.id.retry_alert;
      View retryAlert = ViewBindings.findChildViewById(rootView, id);
      if (retryAlert == null) {
        break missingId;
      }
      // The same applies here: a missing child inside the retry alert fails in
      // WarningDialogBinding.bind, not at this level.
      WarningDialogBinding binding_retryAlert = WarningDialogBinding.bind(retryAlert);

      id = R.id.status_bar_container;
      ConstraintLayout statusBarContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (statusBarContainer == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.status_text_not_available;
      TextView statusTextNotAvailable = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusTextNotAvailable == null) {
        break missingId;
      }

      id = R.id.status_text_rejected;
      TextView statusTextRejected = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (statusTextRejected == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.web_view;
      WebView webView = (WebView) ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout and runs only after every child has been found.
      return new PrivacySettingBinding((ConstraintLayout) rootView, acceptButton, rejectButton,
          currentSettingText, binding_noInternetBanner, binding_retryAlert, statusBarContainer,
          statusText, statusTextNotAvailable, statusTextRejected, toolbar, webView);
    }
    // For example, if only web_view is missing, the ten earlier lookups succeed and the message
    // names web_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
