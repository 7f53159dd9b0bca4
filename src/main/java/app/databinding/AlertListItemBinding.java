/*
 * A data-binding class for an alert list row that wires three child views into its superclass and
 * offers no bindable variables. The constructor has mapBindings fill a four-slot array, passes
 * slots 1 to 3 to the superclass and keeps slot 0 as the root. setVariable accepts nothing, and
 * executeBindings only clears the dirty flag, so a rebind never changes any view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;

public class AlertListItemBinding extends ListItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps each child view id to its slot in the array that mapBindings fills. Slot 0 is read as
     * the root, which is why the array size passed below is 4.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    static {
        viewIdMap.put(R.id.alert_message, 1);
        viewIdMap.put(R.id.alert_item_date, 2);
        viewIdMap.put(R.id.activity_list_item_section_divider, 3);
    }
    @NonNull
    private final ConstraintLayout root;

    public AlertListItemBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewIdMap));
    }
    private AlertListItemBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (View) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        this.root = (ConstraintLayout) bindings[0];
        // The root's plain tag is cleared, then setRootTag associates this binding with the root
        // view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll call narrows it to 0x1. Any
     * non-zero value makes hasPendingBindings report true until executeBindings resets it to 0.
     */
    private long dirtyFlags = -1L;

    @Override
    public void invalidateAll() {
        synchronized(this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int variableId) {
        return false;
    }

    @Override
	protected void executeBindings() {
        synchronized(this) {
            dirtyFlags = 0;
        }
    }
}
