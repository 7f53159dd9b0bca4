/*
 * Abstract data-binding base for a list row layout, exposing a divider and two text views as final
 * fields set by the constructor. Both inflate methods inflate R.layout.activity_list_item through
 * ViewDataBinding.inflateInternal and cast the result to this type. The three-argument form
 * delegates with a null component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;

public abstract class ListItemBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView primaryText;

  @NonNull
  public final TextView secondaryText;

  /**
   * _localFieldCount is passed through to ViewDataBinding and gives the number of observable field
   * slots that a subclass may register.
   */
  protected ListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, TextView primaryText, TextView secondaryText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.primaryText = primaryText;
    this.secondaryText = secondaryText;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, parent, attachToParent, null);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // Throws a ClassCastException if the data-binding mapper returns a binding for this layout
    // that is not a ListItemBinding.
    return (ListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_list_item, parent, attachToParent, component);
  }
}
