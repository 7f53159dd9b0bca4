/*
 * Declares the data binding for a sort options panel: a title, three checked text options, and two
 * bound variables, a listener model and a sort value. The static inflate methods create the layout
 * through the data binding library. That library returns an instance of a concrete subclass that
 * implements setModel and setSort. This abstract class only fixes the view fields, the variable
 * fields and those setter signatures.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryListener;
import com.dalnotix.android.library.LibrarySort;
import com.dalnotix.android.view.HighlightedCheckedTextView;

/**
 * Data binding for the library_sort_view layout. This stores a reference to the different views
 *   within the layout.
 */
public abstract class LibrarySortViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final HighlightedCheckedTextView sortOptionOne;

  @NonNull
  public final HighlightedCheckedTextView sortOptionTwo;

  @NonNull
  public final HighlightedCheckedTextView sortOptionThree;

  @NonNull
  public final TextView sortTitle;

  /**
   * Protected fields for subclasses. Nothing in this class reads or writes mModel or mSort.
   */
  protected LibraryListener mModel;

  protected LibrarySort mSort;

  protected LibrarySortViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, HighlightedCheckedTextView sortOptionOne,
      HighlightedCheckedTextView sortOptionTwo, HighlightedCheckedTextView sortOptionThree,
      TextView sortTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.sortOptionOne = sortOptionOne;
    this.sortOptionTwo = sortOptionTwo;
    this.sortOptionThree = sortOptionThree;
    this.sortTitle = sortTitle;
  }

  /**
   * Abstract; the body comes from the subclass that inflate returns. The annotation allows null.
   */
  public abstract void setModel(@Nullable LibraryListener model);

  public abstract void setSort(@Nullable LibrarySort sort);

  @NonNull
  public static LibrarySortViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The result of this call is not used; no component is passed on.
    DataBindingUtil.getDefaultComponent();
    // Delegates with a null component, so the three-argument form always inflates without a
    // binding component.
    return inflate(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static LibrarySortViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates library_sort_view and returns the binding object made for it. The
    // cast fixes the static type and would throw ClassCastException if that object were not of
    // this type.
    return (LibrarySortViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.library_sort_view, root,
        attachToRoot, component);
  }
}
