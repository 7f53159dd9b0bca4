/*
 * Declares the base holder for a row of three image buttons. It keeps the buttons passed in by a
 * subclass constructor and two nullable variables, a header action listener and a library view
 * model. Each subclass must implement both setters to store the value and schedule a rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.library.LibraryHeaderActionListener;

import com.dalnotix.android.library.LibraryViewModel;

public abstract class ActionButtonsBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton firstButton;

  @NonNull
  public final ImageButton secondButton;

  @NonNull
  public final ImageButton thirdButton;

  /**
   * Both variables stay null until their setters run, so readers must check for null.
   */
  protected LibraryHeaderActionListener viewModel;

  protected LibraryViewModel libraryViewModel;

  protected ActionButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton firstButton, ImageButton secondButton, ImageButton thirdButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.thirdButton = thirdButton;
  }

  public abstract void setViewModel(@Nullable LibraryHeaderActionListener viewModel);

  public abstract void setLibraryViewModel(@Nullable LibraryViewModel libraryViewModel);
}
