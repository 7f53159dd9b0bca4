/*
 * Abstract data binding for a suggestion layout with one TextView and a single boolean variable,
 * collectionMode, which the implementing subclass turns into the text shown.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;

public abstract class InkdocSuggestionBinding extends ViewDataBinding {
  @NonNull
  public final TextView suggestionText;

  /**
   * Protected so the implementing subclass can store the value from setCollectionMode and read it
   * during binding.
   */
  protected boolean collectionMode;

  protected InkdocSuggestionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView suggestionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.suggestionText = suggestionText;
  }

  public abstract void setCollectionMode(boolean collectionMode);

  @NonNull
  public static InkdocSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Delegates with a null component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static InkdocSuggestionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the inkdoc_suggestion layout through the data binding library; the cast holds only
    // if the binding built for that layout extends this class.
    return (InkdocSuggestionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.inkdoc_suggestion, root, attachToRoot, component);
  }
}
