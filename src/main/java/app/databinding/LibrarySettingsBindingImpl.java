/*
 * Concrete binding for the library settings layout. It shows the library's title count in the
 * label and passes both bound variables down to the included PlayerControlsBinding. Setters set
 * bits in mDirtyFlags and request a rebind. executeBindings then takes and clears the bits,
 * updates the label and the included binding as needed, and always runs the included binding's own
 * pending work. invalidateAll and hasPendingBindings both also act on the included binding, so it
 * is refreshed along with this one.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.library.LibraryOptionsListener;

import com.dalnotix.android.library.LibraryViewModel;

public class LibrarySettingsBindingImpl extends LibrarySettingsBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 the included binding reported a change, 2 settings replaced, 4 library replaced, 8
     * full invalidation.
     */
    private long mDirtyFlags;

    static {
        // Sized for the three binding slots that mapBindings fills below.
        ViewDataBinding.IncludedLayouts includes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes = includes;
        // Declares that the view tagged "new_library_configuration_options" inside slot 0 is an
        // included layout whose binding goes into slot 2.
        includes.setIncludes(0, new String[]{"new_library_configuration_options"}, new int[]{2}, new int[]{com.dalnotix.android.axis.R.layout.new_library_configuration_options});
        sViewsWithIds = null;
    }

    public LibrarySettingsBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 3, sIncludes, sViewsWithIds));
    }

    private LibrarySettingsBindingImpl(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // Slot 1 is the count label, slot 2 the included binding and slot 0 the root; the 1 is the
        // number of observable field slots.
        super(bindingComponent, view, 1, (TextView) bindings[1], (PlayerControlsBinding) bindings[2], (ConstraintLayout) bindings[0]);
        this.mDirtyFlags = -1L;
        this.countLabel.setTag(null);
        // Registers the included binding as a child so that it follows this binding's lifecycle
        // owner and rebind scheduling.
        setContainedBinding(this.configOptions);
        this.root.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is handled; events for any other slot return false and cause no rebind.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeConfigOptions((PlayerControlsBinding) object, fieldId);
    }

    @Override
    public void setSettings(LibraryOptionsListener libraryState) {
        this.settings = libraryState;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        // Notifies under BR.viewModel, the same id that setVariable sends to setSettings.
        notifyPropertyChanged(com.dalnotix.android.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLibrary(LibraryViewModel libraryViewModel) {
        this.library = libraryViewModel;
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.library);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (com.dalnotix.android.BR.viewModel == variableId) {
            setSettings((LibraryOptionsListener) variable);
        } else if (com.dalnotix.android.BR.library == variableId) {
            setLibrary((LibraryViewModel) variable);
        } else {
            return false;
        }
        return true;
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                // Work is pending if this binding has any dirty bit or if the included binding has
                // pending bindings of its own.
                return true;
            }
        }
        return this.configOptions.hasPendingBindings();
    }

    private boolean onChangeConfigOptions(PlayerControlsBinding playerControlsBinding, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        int inkdocCount;
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        LibraryOptionsListener libraryState = this.settings;
        LibraryViewModel libraryViewModel = this.library;
        // 10 is bits 2 and 8 (settings replaced or full invalidation); 12 is bits 4 and 8 (library
        // replaced or full invalidation).
        long settingsDirty = dirtyFlags & 10;
        long libraryDirty = dirtyFlags & 12;
        String countText = null;
        // A null library, or a pass where the library is not dirty, gives a count of 0.
        if (libraryDirty != 0 && libraryViewModel != null) {
            inkdocCount = libraryViewModel.getTitleCount();
        } else {
            inkdocCount = 0;
        }
        if (libraryDirty != 0) {
            // The count is formatted into a string resource; for example, a library reporting 5
            // titles formats that resource with the argument 5.
            countText = this.countLabel.getResources().getString(com.dalnotix.android.axis.R.string.inkdoc_label_with_count, Integer.valueOf(inkdocCount));
        }
        if (libraryDirty != 0) {
            TextViewBindingAdapter.setText(this.countLabel, countText);
            // The included binding receives the library, possibly null, in the same pass that
            // updates the label.
            this.configOptions.setLibrary(libraryViewModel);
        }
        if (settingsDirty != 0) {
            this.configOptions.setItem(libraryState);
        }
        // Runs on every pass, even when none of this binding's bits were set, so pending changes
        // in the included binding are applied too.
        ViewDataBinding.executeBindingsOn(this.configOptions);
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 8 alone passes both masks in executeBindings, so every view is refreshed.
            this.mDirtyFlags = 8L;
        }
        // The included binding is invalidated as well; otherwise its views would keep stale values
        // after a full refresh of this one.
        this.configOptions.invalidateAll();
        requestRebind();
    }
}
