/*
 * Declares the shared surface of the collections_linear_layout binding: three non-null views, a
 * nullable LibraryViewModel slot, and static inflate entry points. Inflation goes through
 * ViewDataBinding.inflateInternal, which returns whatever binding class is registered for that
 * layout. Callers therefore get a concrete subclass and push data in through setItem.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.view.View;

/**
 * Base for layouts bound to the LibraryViewModel. Subclasses implement setItem and apply the item to the
 * views.
 */
public abstract class CollectionsLinearLayoutBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final android.widget.TextView mFooterView;
    @androidx.annotation.NonNull
    public final androidx.recyclerview.widget.RecyclerView mRecyclerView;
    @androidx.annotation.NonNull
    public final android.widget.TextView mTitleView;
    // variables
    @androidx.annotation.Nullable
    protected com.dalnotix.android.library.LibraryViewModel item;

    /**
     * Views arrive in title, list, footer order and are stored as given. The superclass receives
     * the binding component, the root view and the count of observed local fields.
     */
    protected CollectionsLinearLayoutBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView mTitleView
        , androidx.recyclerview.widget.RecyclerView mRecyclerView
        , android.widget.TextView mFooterView
        ) {
        super(bindingComponent, root, localFieldCount);
        this.mTitleView = mTitleView;
        this.mRecyclerView = mRecyclerView;
        this.mFooterView = mFooterView;
    }
    @androidx.annotation.NonNull
    public static CollectionsLinearLayoutBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // This overload passes a null binding component to the four-argument form.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @androidx.annotation.NonNull
    public static CollectionsLinearLayoutBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object bindingComponent) {
        // The cast assumes the binding registered for this layout extends this class. root and
        // attachToRoot are passed through with the inflater.
        return (CollectionsLinearLayoutBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dalnotix.android.axis.R.layout.collections_linear_layout, root, attachToRoot, bindingComponent);
    }
    public abstract void setItem(@androidx.annotation.Nullable com.dalnotix.android.library.LibraryViewModel item);
}
