/*
 * Wraps any view, exposing it both as the root and as contentView; bind accepts a view of any
 * class and does no child lookup.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * For layouts that have a single View.
 */
public final class SingleViewBinding implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View contentView;

  private SingleViewBinding(@NonNull View rootView, @NonNull View contentView) {
    this.rootView = rootView;
    this.contentView = contentView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleViewBinding bind(@NonNull View rootView) {
    // A null root is rejected at once with a NullPointerException named rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Both fields refer to the same object.
    return new SingleViewBinding(rootView, rootView);
  }
}
