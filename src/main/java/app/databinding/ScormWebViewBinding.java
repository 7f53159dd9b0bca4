/*
 * Wraps the SCORM web view layout so callers reach its views through fields instead of repeated
 * lookups. The inflate methods build the view tree from the layout resource and may add it to a
 * parent, then pass the root to bind. bind finds the progress bar, toolbar and web view by id and
 * keeps them with the root. The root must be a ConstraintLayout, and each of the three views must
 * be present.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class ScormWebViewBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ProgressBar progressBar;

  public final Toolbar toolbar;

  public final WebView webView;

  private ScormWebViewBinding(ConstraintLayout rootView, ProgressBar progressBar, Toolbar toolbar,
      WebView webView) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.toolbar = toolbar;
    this.webView = webView;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ScormWebViewBinding bind(View view) {
    // Holds the id of the latest lookup, so after a break the exception names the first view that
    // was missing, checked in the order progress bar, toolbar, web view.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(view, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(view, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(view, id);
      if (webView == null) {
        break missingId;
      }

      return new ScormWebViewBinding((ConstraintLayout) view, progressBar, toolbar, webView);
    }
    // getResourceName turns the numeric id into its readable "package:type/name" form for the
    // message.
    String missingId = view.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  public static ScormWebViewBinding inflate(LayoutInflater inflater) {
    // With a null parent and attachToParent false, the parent is never touched.
    return inflate(inflater, null, false);
  }

  public static ScormWebViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflation never attaches here, so the returned view is the layout root rather than the
    // parent. A given parent still supplies layout params. Attaching is done separately below, and
    // a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_scorm_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
