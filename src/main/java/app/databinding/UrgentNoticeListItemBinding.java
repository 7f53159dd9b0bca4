/*
 * Abstract data-binding base for the urgent notice list row. It exposes the divider and
 * relative-time text and declares setters for the item and click listener, which subclasses
 * implement. The static inflate methods inflate urgent_notice_list_item through
 * ViewDataBinding.inflateInternal and return the result as this type.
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
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;

public abstract class UrgentNoticeListItemBinding extends ViewDataBinding {
  @NonNull
  public final View divider;

  @NonNull
  public final TextView relativeTime;

  /**
   * Protected so the concrete subclass that implements the setters can store and read these
   * values.
   */
  protected NoticeUpdateItem item;

  protected NoticeClickListener listener;

  protected UrgentNoticeListItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View divider, TextView relativeTime) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.relativeTime = relativeTime;
  }

  public abstract void setListener(@Nullable NoticeClickListener listener);

  public abstract void setItem(@Nullable NoticeUpdateItem item);

  @NonNull
  public static UrgentNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Its result is discarded; the call then delegates with a null component.
    DataBindingUtil.getDefaultComponent();
    return inflate(inflater, parent, attachToParent, null);
  }

  @NonNull
  public static UrgentNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // inflateInternal inflates, attaches when attachToParent is true and picks the binding object;
    // the cast assumes that object is of this type.
    return (UrgentNoticeListItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.urgent_notice_list_item, parent, attachToParent, component);
  }
}
