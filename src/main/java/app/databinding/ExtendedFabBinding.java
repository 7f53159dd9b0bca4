/*
 * Binds a layout consisting of a single extended floating action button. getRoot and button both
 * give back that same view, and there is no inflate method, so callers pass an already inflated
 * view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import androidx.viewbinding.ViewBinding;

public final class ExtendedFabBinding implements ViewBinding {
  @NonNull
  private final ExtendedFloatingActionButton rootView;

  @NonNull
  public final ExtendedFloatingActionButton button;

  private ExtendedFabBinding(@NonNull ExtendedFloatingActionButton rootView,
      @NonNull ExtendedFloatingActionButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public ExtendedFloatingActionButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ExtendedFabBinding bind(@NonNull View rootView) {
    // Null is refused explicitly. A non-null root that is not an ExtendedFloatingActionButton
    // fails the cast on the next step instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) rootView;

    return new ExtendedFabBinding((ExtendedFloatingActionButton) rootView, button);
  }
}
