/*
 * Base binding type for the update_notice_list_item layout: a title, a date and two dividers, plus
 * a NoticeUpdateItem slot and a NoticeClickListener slot that subclasses fill through the abstract
 * setters. The inflate methods build the view tree and cast the binding registered for that layout
 * to this type.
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

public abstract class UpdateNoticeListItemBinding extends ViewDataBinding {

  @NonNull
  public final TextView mDateView;

  @NonNull
  public final View mBottomDivider;

  @NonNull
  public final TextView mTitleView;

  @NonNull
  public final View mTopDivider;

  /**
   * Holds no value until a subclass assigns it; both variable fields start null.
   */
  protected NoticeUpdateItem mNoticeItem;

  protected NoticeClickListener mClickListener;

  /**
   * Views arrive in top divider, title, date, bottom divider order, which differs from the order
   * of the field declarations.
   */
  protected UpdateNoticeListItemBinding(Object bindingComponent, View root, int localFieldCount,
      View mTopDivider, TextView mTitleView, TextView mDateView, View mBottomDivider) {
    super(bindingComponent, root, localFieldCount);
    this.mTopDivider = mTopDivider;
    this.mTitleView = mTitleView;
    this.mDateView = mDateView;
    this.mBottomDivider = mBottomDivider;
  }

  public abstract void setNoticeItem(@Nullable NoticeUpdateItem noticeItem);

  public abstract void setClickListener(@Nullable NoticeClickListener clickListener);

  @NonNull
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null binding component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static UpdateNoticeListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (UpdateNoticeListItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.update_notice_list_item,
        root, attachToRoot, component);
  }
}
