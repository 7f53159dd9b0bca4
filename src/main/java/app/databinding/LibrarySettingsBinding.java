/*
 * Abstract data-binding base for a library settings layout. It holds the count label, the included
 * PlayerControlsBinding and the root ConstraintLayout, and declares setters for two bound
 * variables. The static inflate methods inflate R.layout.new_library_settings through
 * ViewDataBinding.inflateInternal and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.library.LibraryOptionsListener;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryViewModel;

public abstract class LibrarySettingsBinding extends ViewDataBinding {
    public final TextView countLabel;
    /**
     * Binding of an included layout. Subclasses pass the library and settings values on to it
     * rather than binding its views themselves.
     */
    public final PlayerControlsBinding configOptions;
    public final ConstraintLayout root;
    /**
     * Set by setSettings in subclasses and read when bindings execute.
     */
    protected LibraryOptionsListener settings;
    protected LibraryViewModel library;

    protected LibrarySettingsBinding(Object bindingComponent, View view, int localFieldCount, TextView textView, PlayerControlsBinding playerControlsBinding, ConstraintLayout constraintLayout) {
        super(bindingComponent, view, localFieldCount);
        this.countLabel = textView;
        this.configOptions = playerControlsBinding;
        this.root = constraintLayout;
    }

    public abstract void setSettings(LibraryOptionsListener libraryState);
    public abstract void setLibrary(LibraryViewModel libraryViewModel);

    public static LibrarySettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // The cast succeeds only if the data-binding mapper creates a subclass of this type for
        // that layout; otherwise it throws a ClassCastException.
        return (LibrarySettingsBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.new_library_settings, viewGroup, attachToParent, bindingComponent);
    }

    public static LibrarySettingsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        DataBindingUtil.getDefaultComponent();
        // Delegates with a null binding component.
        return inflate(layoutInflater, viewGroup, attachToParent, null);
    }
}
