/*
 * A data-binding class for a library item that shows a count label and contains the included
 * configuration options layout. Two variables, a settings listener and a library view model, each
 * set a dirty bit and request a rebind. executeBindings then pushes only the changed values into
 * the label and the included binding. Pending work and invalidation also reach into the included
 * binding, so both are refreshed together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import app.library.LibraryOptionsListener;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryViewModel;

public class ItemLibraryBinding extends LibrarySettingsBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewIdMap = null;
    static {
        // The three slots match the binding array. setIncludes on slot 0 records that the root
        // contains the new_library_configuration_options layout, whose binding is placed in slot
        // 2.
        includes = new ViewDataBinding.IncludedLayouts(3);
        includes.setIncludes(0, new String[]{"new_library_configuration_options"}, new int[]{2}, new int[]{R.layout.new_library_configuration_options});
    }

    public ItemLibraryBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewIdMap));
    }
    private ItemLibraryBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (PlayerControlsBinding) bindings[2]
            , (ConstraintLayout) bindings[0]
            );
        this.countLabel.setTag(null);
        setContainedBinding(configOptions);
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    // bit 0x1: included layout, 0x2: settings, 0x4: library, 0x8: invalidate all
    private long dirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets only the invalidate-all bit, which both masks in executeBindings test. The
            // included binding is invalidated too, so its own values are recomputed on the next
            // pass.
            dirtyFlags = 0x8L;
        }
        configOptions.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, because executeBindings
        // runs it through executeBindingsOn.
        if (configOptions.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        switch (localFieldId) {
            case 0 :
                return onChangeInclude((PlayerControlsBinding) variable, variableId);
        }
        return false;
    }
    private boolean onChangeInclude(PlayerControlsBinding Include, int fieldId) {
        // Only fieldId 0 sets bit 0x1 and reports the change as handled. Any other field id is
        // ignored and returns false.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Passing an object of the wrong type for either id fails the cast with
        // ClassCastException. Unknown ids return false, so the caller knows the variable was not
        // accepted.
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
    public void setSettings(@Nullable LibraryOptionsListener settings) {
        this.settings = settings;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLibrary(@Nullable LibraryViewModel library) {
        this.library = library;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.library);
        super.requestRebind();
    }

    @Override
	protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared in one locked step, so changes made while this pass
            // runs are kept for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        LibraryOptionsListener settings = this.settings;
        LibraryViewModel library = this.library;
        String countLabelText = null;
        // 0xc covers the library bit and the invalidate-all bit. For example, after setLibrary
        // with a library whose getTitleCount() is 5, the label string is formatted with 5; a null
        // library formats it with 0.
        if ((dirtyFlags & 0xcL) != 0) {
            int booksSize = 0;
            if (library != null) {
                booksSize = library.getTitleCount();
            }
            countLabelText = countLabel.getResources().getString(R.string.inkdoc_label_with_count, booksSize);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.countLabel, countLabelText);
            configOptions.setLibrary(library);
        }
        // 0xa covers the settings bit and the invalidate-all bit, so a library change alone does
        // not push settings into the included binding.
        if ((dirtyFlags & 0xaL) != 0) {
            configOptions.setItem(settings);
        }
        // Runs on every pass, even when only bit 0x1 is set, so changes inside the included
        // binding are applied.
        ViewDataBinding.executeBindingsOn(configOptions);
    }
}
