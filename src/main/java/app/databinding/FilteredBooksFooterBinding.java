/*
 * Abstract data binding for a footer layout with a container, an icon, a title and a subtitle,
 * plus two bound variables: a progress flag and a FooterMessageModel. Callers obtain an instance
 * from inflate and push values through the two abstract setters, which a concrete subclass
 * implements to update the views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;

import app.library.FooterMessageModel;

public abstract class FilteredBooksFooterBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout footerLayout;

  @NonNull
  public final ImageView footerIcon;

  @NonNull
  public final TextView footerTitle;

  @NonNull
  public final TextView footerSubtitle;

  /**
   * Protected holder for the progress flag, reachable by the subclass that implements
   * setShowProgress.
   */
  protected boolean showProgress;

  /**
   * Protected holder for the footer model, reachable by the subclass that implements
   * setFooterItem.
   */
  protected FooterMessageModel footerItem;

  protected FilteredBooksFooterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout footerLayout, ImageView footerIcon, TextView footerTitle,
      TextView footerSubtitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.footerLayout = footerLayout;
    this.footerIcon = footerIcon;
    this.footerTitle = footerTitle;
    this.footerSubtitle = footerSubtitle;
  }

  public abstract void setShowProgress(boolean showProgress);

  public abstract void setFooterItem(FooterMessageModel footerItem);

  @NonNull
  public static FilteredBooksFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    androidx.databinding.DataBindingUtil.getDefaultComponent();
    // Delegates with a null component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static FilteredBooksFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the filtered_books_footer layout and returns the binding the
    // library builds for it; the cast holds only if that binding extends this class.
    return (FilteredBooksFooterBinding)ViewDataBinding.inflateInternal(inflater, R.layout.filtered_books_footer, root, attachToRoot, component);
  }
}
