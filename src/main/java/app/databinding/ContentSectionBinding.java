/*
 * Concrete binding that copies a LibraryViewModel's title and visibility values onto the section's
 * views. setItem and invalidateAll raise bits in mDirtyFlags and request a rebind. executeBindings
 * then snapshots and clears the flags under the lock, reads the item once and writes every view. A
 * null item leaves the title null and every visibility at 0, which is View.VISIBLE.
 */
package app.databinding;

import android.view.View;

public class ContentSectionBinding extends CollectionsLinearLayoutBinding {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @androidx.annotation.NonNull
    private final android.widget.LinearLayout rootLayout;

    public ContentSectionBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        // Four slots are mapped: slot 0 is the root LinearLayout, and slots 1 to 3 are the title,
        // list and footer. No id table is supplied, so all four are located through layout tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ContentSectionBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        // Clearing the lookup tags after mapping leaves each view's tag free for other uses.
        this.mTitleView.setTag(null);
        this.mRecyclerView.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.mFooterView.setTag(null);
        setRootTag(root);
        // Starts the first full bind by setting the 0x2 bit.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never trigger rebinds.
        return false;
    }

    @Override
    public void setItem(@androidx.annotation.Nullable com.dalnotix.android.library.LibraryViewModel item) {
        this.item = item;
        synchronized(this) {
            // Bit 0x1 records a new item. The lock keeps this read-modify-write consistent with
            // the clear in executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.item);
        super.requestRebind();
    }
    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        if (com.dalnotix.android.BR.item == variableId) {
            setItem((com.dalnotix.android.library.LibraryViewModel) variable);
            return true;
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and zeroed in one step, so a setter that runs while views are
            // being written sets a fresh bit and gets its own pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dalnotix.android.library.LibraryViewModel item = this.item;
        // item != null
        boolean itemNotNull = false;
        // item.getVisibility()
        int itemVisibility = 0;
        // item.getTitle()
        java.lang.String itemTitle = null;
        // item.getFooterVisibility()
        int itemFooterVisibility = 0;

        // Mask 0x3 covers both a new item and invalidateAll, so either case rereads all three
        // getters. For example, flags 0x1 & 0x3 = 0x1, which is nonzero.
        if ((dirtyFlags & 0x3L) != 0) {
                itemNotNull = (item) != (null);
            if (itemNotNull) {
                    itemVisibility = item.getVisibility();
                    itemTitle = item.getTitle();
                    itemFooterVisibility = item.getFooterVisibility();
            }
        }

        if ((dirtyFlags & 0x3L) != 0) {
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mTitleView, itemTitle);
                // The title, list and root share the item's visibility, while the footer takes its
                // own value.
                this.mTitleView.setVisibility(itemVisibility);
                this.mRecyclerView.setVisibility(itemVisibility);
                this.rootLayout.setVisibility(itemVisibility);
                this.mFooterView.setVisibility(itemFooterVisibility);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment replaces any pending 0x1 bit. This is harmless because 0x2 already
            // forces the full bind.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
