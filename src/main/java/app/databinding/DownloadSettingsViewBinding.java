/*
 * Abstract binding for the download settings layout, exposing five option views and declaring
 * setters for a LanguageSelectionListener and LibraryOptions that a concrete subclass implements.
 * Both inflate overloads lead to inflateInternal with the download_settings_view layout and cast
 * the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.view.HighlightedCheckedTextView;
import app.library.LanguageSelectionListener;

public abstract class DownloadSettingsViewBinding extends ViewDataBinding {
  /**
   * Protected so the concrete subclass's setters can store the variables they receive.
   */
  protected LanguageSelectionListener viewModel;

  protected LibraryOptions libraryOptions;

  public final TextView optionOne;

  public final ConstraintLayout optionContainer;

  public final HighlightedCheckedTextView optionTwo;

  public final HighlightedCheckedTextView optionThree;

  public final TextView optionFour;

  protected DownloadSettingsViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView optionOne,
      ConstraintLayout optionContainer, HighlightedCheckedTextView optionTwo,
      HighlightedCheckedTextView optionThree, TextView optionFour) {
    super(_bindingComponent, _root, _localFieldCount);
    this.optionOne = optionOne;
    this.optionContainer = optionContainer;
    this.optionTwo = optionTwo;
    this.optionThree = optionThree;
    this.optionFour = optionFour;
  }

  public abstract void setViewModel(LanguageSelectionListener viewModel);

  public abstract void setLibraryOptions(LibraryOptions libraryOptions);

  public static DownloadSettingsViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Delegates with a null binding component.
    return inflate(inflater, parent, attachToParent, null);
  }

  public static DownloadSettingsViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent, Object component) {
    // The cast succeeds only if the layout maps to a subclass of this type; otherwise it throws
    // ClassCastException.
    return ((DownloadSettingsViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.download_settings_view, parent, attachToParent, component));
  }

}
