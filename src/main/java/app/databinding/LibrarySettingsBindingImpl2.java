/*
 * Connects the library settings header views to a library item and a header action listener. It
 * pushes item state into the switch, header text, header margin and the included action-button
 * binding. Setters record what changed as bits in dirtyFlags and request a rebind. executeBindings
 * later snapshots and clears those bits, updates only the views whose inputs changed, then runs
 * the included binding's pending work. The constructor maps the inflated tree into six slots and
 * calls invalidateAll, so the first pass binds everything.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.adapters.DimensionBindingAdapter;

import com.dalnotix.android.view.LibrarySwitch;

@SuppressWarnings("unchecked")
public class LibrarySettingsBindingImpl2 extends LibrarySettingsBinding2   {

    /**
     * Slot 0, the root, includes library_configuration_options, whose binding goes into slot 3 of
     * the six-slot array.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * The two barriers have no binding expression, so mapBindings finds them by ID and stores them
     * in slots 4 and 5.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(
            0,
            new String[] {"library_configuration_options"},
            new int[] {3},
            new int[] {com.dalnotix.android.axis.R.layout.library_configuration_options});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.barrier, 4);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.barrier2, 5);
    }

    public LibrarySettingsBindingImpl2(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an array of six entries, which the private
        // constructor below casts into fields.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private LibrarySettingsBindingImpl2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: the included configurationOptions binding,
        // with local ID 0. Slots 0 to 2 hold the container, the header text and the switch.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[4]
            , (androidx.constraintlayout.widget.Barrier) bindings[5]
            , (com.dalnotix.android.view.LibrarySwitch) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (app.databinding.ActionButtonsBinding) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Clears the tags that mapBindings used to locate these views.
        this.librarySwitch.setTag(null);
        this.headerText.setTag(null);
        // Registers the included binding as contained in this one.
        setContainedBinding(configurationOptions);
        this.headerContainer.setTag(null);
        // Tags the root with this binding so the binding can be retrieved from the view later.
        setRootTag(root);
        // Sets the full-invalidate bit before the first pass, replacing the all-ones starting
        // value of dirtyFlags.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Own flags are read under the lock; the child is asked outside it, so pending work in the
        // child also counts.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (configurationOptions.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is the bit that both masks in executeBindings include (0xa and 0xc), so every
            // bound view is refreshed on the next pass.
            dirtyFlags = 0x8L;
        }
        // The child is invalidated too, so its views also rebind when executeBindingsOn runs it.
        configurationOptions.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the included binding, is observed; any other ID reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeConfigurationOptions((app.databinding.ActionButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeConfigurationOptions(app.databinding.ActionButtonsBinding ConfigurationOptions, int fieldId) {
        // field id 0 means that every property of the included binding changed
        if (fieldId == 0) {
            synchronized(this) {
                    // Sets bit 0x1, which neither 0xa nor 0xc in executeBindings tests. On its own
                    // it leaves this binding's views as they are.
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLibraryItem(@Nullable com.dalnotix.android.library.LibraryViewModel LibraryItem) {
        this.libraryItem = LibraryItem;
        synchronized(this) {
            // 0x2 matches mask 0xa, so the next pass rebinds the switch, header text and margin
            // and the child's library view model, but not the child's listener.
            dirtyFlags |= 0x2L;
        }
        // Notifies under BR.library, the same ID that setVariable routes to this setter.
        notifyPropertyChanged(com.dalnotix.android.BR.library);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable app.library.LibraryHeaderActionListener ViewModel) {
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x4 matches only mask 0xc, so the next pass re-sends just the listener to the
            // included binding.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any other variable ID returns false and leaves both fields untouched.
        if (com.dalnotix.android.BR.library == variableId) {
            setLibraryItem((com.dalnotix.android.library.LibraryViewModel) variable);
        } else if (com.dalnotix.android.BR.viewModel == variableId) {
            setViewModel((app.library.LibraryHeaderActionListener) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a setter that runs during this pass
        // marks a fresh pass rather than being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.dalnotix.android.library.LibraryViewModel libraryItem = this.libraryItem;
        app.library.LibraryHeaderActionListener viewModel = this.viewModel;
        java.lang.String headerTextAndroidStringInkdocLabelWithCountLibraryItemGetTitleCount = null;
        int libraryItemTitleCount = 0;
        boolean libraryItemIsTwoPane = false;
        float libraryItemIsTwoPaneViewConstraintLayoutAndroidDimenLibraryTabletSettingsHeaderMarginViewConstraintLayoutAndroidDimenLibrarySettingsHeaderMarginEndSwitchLibraryItemIsTwoPane = 0f;

        if ((dirtyFlags & 0xaL) != 0) {



                // With a null item the defaults stay: isTwoPane is false and the count is 0. The
                // header then shows the label formatted with 0, and the container takes
                // library_settings_header_margin_end.
                if (libraryItem != null) {
                    // read libraryItem.isTwoPane
                    libraryItemIsTwoPane = libraryItem.isTwoPane();
                    // read libraryItem.getTitleCount()
                    libraryItemTitleCount = libraryItem.getTitleCount();
                }
            if((dirtyFlags & 0xaL) != 0) {
                if(libraryItemIsTwoPane) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // read libraryItem.isTwoPane ? @dimen/library_tablet_settings_header_margin : @dimen/library_settings_header_margin_end
                libraryItemIsTwoPaneViewConstraintLayoutAndroidDimenLibraryTabletSettingsHeaderMarginViewConstraintLayoutAndroidDimenLibrarySettingsHeaderMarginEndSwitchLibraryItemIsTwoPane = ((libraryItemIsTwoPane) ? (this.headerContainer.getResources().getDimension(com.dalnotix.android.axis.R.dimen.library_tablet_settings_header_margin)) : (this.headerContainer.getResources().getDimension(com.dalnotix.android.axis.R.dimen.library_settings_header_margin_end)));
                // read @string/inkdoc_label_with_count
                headerTextAndroidStringInkdocLabelWithCountLibraryItemGetTitleCount = this.headerText.getResources().getString(com.dalnotix.android.axis.R.string.inkdoc_label_with_count, libraryItemTitleCount);
        }

        if ((dirtyFlags & 0xaL) != 0) {

            // The switch receives the item even when it is null.
            LibrarySwitch.bindSwitch(this.librarySwitch, libraryItem);
            TextViewBindingAdapter.setText(this.headerText, headerTextAndroidStringInkdocLabelWithCountLibraryItemGetTitleCount);
            // The item also goes to the included binding, which applies it when executeBindingsOn
            // runs below.
            this.configurationOptions.setLibraryViewModel(libraryItem);
            DimensionBindingAdapter.setMarginEnd(this.headerContainer, libraryItemIsTwoPaneViewConstraintLayoutAndroidDimenLibraryTabletSettingsHeaderMarginViewConstraintLayoutAndroidDimenLibrarySettingsHeaderMarginEndSwitchLibraryItemIsTwoPane);
        }
        // Trace: after setViewModel alone the flags are 0x4. 0x4 & 0xa is 0, so the block above is
        // skipped, while 0x4 & 0xc is 4, so this one runs.
        if ((dirtyFlags & 0xcL) != 0) {

            this.configurationOptions.setViewModel(viewModel);
        }
        // Runs last and on every pass, so the child applies the values just set on it in the same
        // pass.
        ViewDataBinding.executeBindingsOn(this.configurationOptions);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): configurationOptions
        flag 1 (0x2L): libraryItem
        flag 2 (0x4L): viewModel
        flag 3 (0x8L): null
        flag 4 (0x10L): libraryItem.isTwoPane ? @dimen/library_tablet_settings_header_margin : @dimen/library_settings_header_margin_end
        flag 5 (0x20L): libraryItem.isTwoPane ? @dimen/library_tablet_settings_header_margin : @dimen/library_settings_header_margin_end
    flag mapping end*/
}
