/*
 * Wraps the SSO login layout, whose root is a LinearLayout, and exposes its spinners, spinner
 * containers, title bar and title text as fields. The inflate methods build the tree from the
 * layout resource, may add it to a parent, then call bind. bind looks up six of the views by id
 * and fails with the id of the first one it cannot find. The seventh, container, is not a lookup
 * but the root itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class SsoLoginWebViewBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RelativeLayout loadingWebviewSpinnerContainer;

  /**
   * Points to the same object as the root returned by getRoot.
   */
  public final LinearLayout container;

  public final ProgressBar ssoLoginSpinner;

  public final RelativeLayout ssoLoginSpinnerContainer;

  public final RelativeLayout ssoLoginTitlebar;

  public final TextView ssoTitle;

  public final ProgressBar ssoWebviewSpinner;

  private SsoLoginWebViewBinding(LinearLayout rootView,
      RelativeLayout loadingWebviewSpinnerContainer, LinearLayout container,
      ProgressBar ssoLoginSpinner, RelativeLayout ssoLoginSpinnerContainer,
      RelativeLayout ssoLoginTitlebar, TextView ssoTitle, ProgressBar ssoWebviewSpinner) {
    this.rootView = rootView;
    this.loadingWebviewSpinnerContainer = loadingWebviewSpinnerContainer;
    this.container = container;
    this.ssoLoginSpinner = ssoLoginSpinner;
    this.ssoLoginSpinnerContainer = ssoLoginSpinnerContainer;
    this.ssoLoginTitlebar = ssoLoginTitlebar;
    this.ssoTitle = ssoTitle;
    this.ssoWebviewSpinner = ssoWebviewSpinner;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static SsoLoginWebViewBinding bind(View view) {
    // Tracks the id being looked up, so a break reports the first missing view in the order below.
    // For example, if the title bar and title text are both absent, only the title bar's id is
    // named.
    int id;
    missingId: {
      id = R.id.loading_webview_spinner_container;
      RelativeLayout loadingWebviewSpinnerContainer = ViewBindings.findChildViewById(view, id);
      if (loadingWebviewSpinnerContainer == null) {
        break missingId;
      }

      // Taken as the root itself rather than found by id, so it can never cause the missing-view
      // error. If the root is not a LinearLayout, this cast throws before the later lookups run.
      LinearLayout container = (LinearLayout) view;

      id = R.id.sso_login_spinner;
      ProgressBar ssoLoginSpinner = ViewBindings.findChildViewById(view, id);
      if (ssoLoginSpinner == null) {
        break missingId;
      }

      id = R.id.sso_login_spinner_container;
      RelativeLayout ssoLoginSpinnerContainer = ViewBindings.findChildViewById(view, id);
      if (ssoLoginSpinnerContainer == null) {
        break missingId;
      }

      id = R.id.sso_login_titlebar;
      RelativeLayout ssoLoginTitlebar = ViewBindings.findChildViewById(view, id);
      if (ssoLoginTitlebar == null) {
        break missingId;
      }

      id = R.id.sso_title;
      TextView ssoTitle = ViewBindings.findChildViewById(view, id);
      if (ssoTitle == null) {
        break missingId;
      }

      id = R.id.sso_webview_spinner;
      ProgressBar ssoWebviewSpinner = ViewBindings.findChildViewById(view, id);
      if (ssoWebviewSpinner == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as container, so both fields hold the same view.
      return new SsoLoginWebViewBinding((LinearLayout) view, loadingWebviewSpinnerContainer, container, ssoLoginSpinner, ssoLoginSpinnerContainer, ssoLoginTitlebar, ssoTitle, ssoWebviewSpinner);
    }
    // Reached only through a break. At that point id still holds the lookup that returned null.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static SsoLoginWebViewBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent, so the result is detached and its root gets no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  public static SsoLoginWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Attaching is always left out here so the call returns the layout root itself. That root is
    // what bind needs to do its lookups.
    View root = inflater.inflate(R.layout.sso_login_web_view, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, because the root is added to it
      // before binding.
      parent.addView(root);
    }
    return bind(root);
  }
}
