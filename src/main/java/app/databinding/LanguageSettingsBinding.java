/*
 * Gives typed access to the language settings screen, whose root is a NestedScrollView holding a
 * header, a description and a RecyclerView. inflate creates the layout detached, optionally adds
 * it to the parent, and calls bind. bind checks the three children in order and throws with the
 * missing id's resource name at the first one not found.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class LanguageSettingsBinding implements ViewBinding {
  private final NestedScrollView rootView;

  public final TextView languageDescription;

  public final TextView languageMenuHeader;

  public final RecyclerView languageRecyclerView;

  public final NestedScrollView scrollView;

  /**
   * Private; bind is the only caller, and it passes the same root object as both rootView and
   * scrollView.
   */
  private LanguageSettingsBinding(NestedScrollView rootView,
      TextView languageDescription, TextView languageMenuHeader,
      RecyclerView languageRecyclerView, NestedScrollView scrollView) {
    this.rootView = rootView;
    this.languageDescription = languageDescription;
    this.languageMenuHeader = languageMenuHeader;
    this.languageRecyclerView = languageRecyclerView;
    this.scrollView = scrollView;
  }

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }

  public static LanguageSettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning the new root rather than the parent; the optional attach
    // is done by hand below.
    View root = inflater.inflate(R.layout.language_settings_view, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  public static LanguageSettingsBinding bind(View rootView) {
    // Each missing child view breaks out to report its resource name.
    int id;
    missingId: {
      id = R.id.language_description;
      TextView languageDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (languageDescription == null) {
        break missingId;
      }

      id = R.id.language_menu_header;
      TextView languageMenuHeader = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (languageMenuHeader == null) {
        break missingId;
      }

      id = R.id.language_recycler_view;
      RecyclerView languageRecyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (languageRecyclerView == null) {
        break missingId;
      }

      // The scroll view is the root itself, so it needs no lookup and cannot fail; the cast throws
      // ClassCastException only if the root is some other type.
      NestedScrollView scrollView = (NestedScrollView) rootView;

      return new LanguageSettingsBinding((NestedScrollView) rootView, languageDescription,
          languageMenuHeader, languageRecyclerView, scrollView);
    }
    // For example, a missing language_recycler_view is found only after the two TextViews pass,
    // and the message names language_recycler_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
