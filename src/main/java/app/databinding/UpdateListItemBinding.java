/*
 * Declares the data binding for a list row with a root view, a primary text and a secondary text.
 * No bound variables or setters are declared here. Both inflate variants create the row through
 * the data binding library, which returns a concrete subclass of this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.dalnotix.android.axis.R;

/**
 * Data binding for the update_list_item layout. This stores a reference to the different views
 *   within the layout.
 */
public abstract class UpdateListItemBinding extends ViewDataBinding {
  /**
   * Typed as plain View, so it exposes no layout-specific methods without a cast.
   */
  @NonNull
  public final View itemRoot;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  protected UpdateListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View itemRoot, TextView primaryText, TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemRoot = itemRoot;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public static UpdateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The result of this call is not used; no component is passed on.
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null component, so this form never passes a binding component to the
    // library.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static UpdateListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates update_list_item and returns its binding. The cast throws
    // ClassCastException if that binding is not of this type.
    return (UpdateListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.update_list_item, root,
        attachToRoot, component);
  }
}
