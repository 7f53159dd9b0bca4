/*
 * Declares the data-binding base for the library settings header. It holds typed fields for two
 * barriers, the switch, the header text, the included action-button binding and the header
 * container, plus the two bound variables libraryItem and viewModel. Subclasses implement the
 * setters and turn variable changes into view updates. inflate creates the concrete binding for
 * R.layout.library_settings through ViewDataBinding.inflateInternal.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.view.LibrarySwitch;

/**
 * Abstract, so the variable setters and the rebinding logic live in a subclass that fills these
 * fields from the inflated view tree.
 */
@SuppressWarnings("unused")
public abstract class LibrarySettingsBinding2 extends ViewDataBinding {
  @NonNull
  public final Barrier firstBarrier;

  @NonNull
  public final Barrier secondBarrier;

  @NonNull
  public final LibrarySwitch librarySwitch;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final ActionButtonsBinding configurationOptions;

  @NonNull
  public final ConstraintLayout headerContainer;

  /**
   * Written by the subclass's setLibraryItem and read when bindings execute; null until set.
   */
  protected com.dalnotix.android.library.LibraryViewModel libraryItem;

  /**
   * Written by the subclass's setViewModel and read when bindings execute; null until set.
   */
  protected app.library.LibraryHeaderActionListener viewModel;

  protected LibrarySettingsBinding2(Object _bindingComponent, View _root,
      int _localFieldCount, Barrier firstBarrier, Barrier secondBarrier,
      LibrarySwitch librarySwitch, TextView headerText, ActionButtonsBinding configurationOptions,
      ConstraintLayout headerContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstBarrier = firstBarrier;
    this.secondBarrier = secondBarrier;
    this.librarySwitch = librarySwitch;
    this.headerText = headerText;
    this.configurationOptions = configurationOptions;
    this.headerContainer = headerContainer;
  }

  public abstract void setLibraryItem(@Nullable com.dalnotix.android.library.LibraryViewModel libraryItem);

  public abstract void setViewModel(@Nullable app.library.LibraryHeaderActionListener viewModel);

  @NonNull
  public static LibrarySettingsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The default component's result is discarded; the overload below receives null as the
    // component.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, parent, attachToParent, null);
  }

  @NonNull
  public static LibrarySettingsBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates the layout and returns its generated binding, attached to parent
    // only when attachToParent is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.library_settings, parent, attachToParent, component);
  }
}
