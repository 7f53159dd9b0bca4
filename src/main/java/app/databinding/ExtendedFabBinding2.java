/*
 * Wraps a view that is itself an extended floating action button, exposing it both as the root and
 * as the button field, and bind is the only way to build one.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

/** For extended floating action buttons (FABs). */
public final class ExtendedFabBinding2 implements androidx.viewbinding.ViewBinding {
  @NonNull
  private final ExtendedFloatingActionButton rootView;

  @NonNull
  public final ExtendedFloatingActionButton button;

  private ExtendedFabBinding2(@NonNull ExtendedFloatingActionButton rootView,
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
  public static ExtendedFabBinding2 bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the button itself, so no child lookup happens; a root of any other class fails
    // this cast with ClassCastException.
    ExtendedFloatingActionButton button = (ExtendedFloatingActionButton) rootView;

    return new ExtendedFabBinding2((ExtendedFloatingActionButton) rootView, button);
  }
}
