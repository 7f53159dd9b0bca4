/*
 * Defines the binding type for the library_switch layout: a container, an icon and a title, plus a
 * nullable libraryItem that subclasses apply through setLibraryItem. The static inflate methods
 * create the view tree and return the binding class registered for that layout, cast to this base
 * type.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.view.View;

public abstract class LibrarySwitchBinding extends androidx.databinding.ViewDataBinding {

    // views
    @androidx.annotation.NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mContainer;
    @androidx.annotation.NonNull
    public final android.widget.ImageView mIconView;
    @androidx.annotation.NonNull
    public final android.widget.TextView mTitleView;
    // variables
    @androidx.annotation.Nullable
    protected com.dalnotix.android.library.LibraryViewModel libraryItem;

    /**
     * Views arrive in title, icon, container order, which differs from the order of the field
     * declarations.
     */
    protected LibrarySwitchBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.TextView mTitleView
        , android.widget.ImageView mIconView
        , androidx.constraintlayout.widget.ConstraintLayout mContainer
        ) {
        super(bindingComponent, root, localFieldCount);
        this.mTitleView = mTitleView;
        this.mIconView = mIconView;
        this.mContainer = mContainer;
    }
    @androidx.annotation.NonNull
    public static LibrarySwitchBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot) {
        // The three-argument form delegates with a null binding component.
        androidx.databinding.DataBindingUtil.getDefaultComponent();
        return inflate(inflater, root, attachToRoot, null);
    }
    @androidx.annotation.NonNull
    public static LibrarySwitchBinding inflate(@androidx.annotation.NonNull android.view.LayoutInflater inflater, @androidx.annotation.Nullable android.view.ViewGroup root, boolean attachToRoot, @androidx.annotation.Nullable Object bindingComponent) {
        // The cast holds only if the binding registered for the layout extends this class.
        return (LibrarySwitchBinding)androidx.databinding.ViewDataBinding.inflateInternal(inflater, com.dalnotix.android.axis.R.layout.library_switch, root, attachToRoot, bindingComponent);
    }
    public abstract void setLibraryItem(@androidx.annotation.Nullable com.dalnotix.android.library.LibraryViewModel libraryItem);
}
