/*
 * Binds new_language_list_item, a layout whose root is itself the single
 * HighlightedCheckedTextView, so bind does no ID lookups and both fields refer to the same view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.view.HighlightedCheckedTextView;

/**
 * A language list item.
 */
public final class LanguageListItemBinding implements ViewBinding {
  @NonNull private final HighlightedCheckedTextView rootView;

  @NonNull public final HighlightedCheckedTextView languageItem;

  private LanguageListItemBinding(
      @NonNull HighlightedCheckedTextView rootView,
      @NonNull HighlightedCheckedTextView languageItem) {
    this.rootView = rootView;
    this.languageItem = languageItem;
  }

  @Override
  @NonNull
  public HighlightedCheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LanguageListItemBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false makes inflate return the item view itself; it is added to the parent only
    // when attachToParent is true, and then the parent must not be null.
    View root = inflater.inflate(R.layout.new_language_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LanguageListItemBinding bind(@NonNull View rootView) {
    // An explicit check: a null rootView throws a NullPointerException with the message "rootView"
    // before any cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type throws a ClassCastException here.
    HighlightedCheckedTextView languageItem = (HighlightedCheckedTextView) rootView;

    return new LanguageListItemBinding((HighlightedCheckedTextView) rootView, languageItem);
  }
}
