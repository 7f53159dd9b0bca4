/*
 * A data-binding class for a library footer row that pushes a FooterMessageModel and a progress
 * flag into four views. Setters and model change callbacks only set dirty bits and request a
 * rebind. executeBindings then takes and clears those bits under the lock, recomputes only the
 * values whose inputs changed, and applies them to the views. Bits in use: 0x1 for a new item or
 * any change to it, 0x2 for showProgress, 0x4 for model field 18, and 0x8 from invalidateAll.
 */
package app.databinding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.utils.ViewBindingUtils;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.library.FooterMessageModel;
import app.library.LibraryFilter;

public class ItemStatusBinding extends FilteredBooksFooterBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    // Bit set of bindings that still need to be evaluated; 0x8 forces a full rebind
    private long mDirtyFlags = -1L;

    public ItemStatusBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the layout's bound views into a four-slot array that the private
        // constructor reads at indices 0 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the only registration, made in setFooterItem, so every observed change
            // arrives here.
            case 0:
                return onItemChanged((FooterMessageModel) object, fieldId);
        }
        return false;
    }

    private boolean onItemChanged(FooterMessageModel item, int fieldId) {
        // Field id 0 means any property of the model may have changed, so it is treated like a new
        // item and sets 0x1.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 18) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }


    @Override
    public void setFooterItem(FooterMessageModel item) {
        // Replaces the object observed in slot 0, so changes on an earlier item stop triggering
        // onFieldChange.
        updateRegistration(0, item);
        this.footerItem = item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.footerItem);
        super.requestRebind();
    }
    @Override
    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.showProgress);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (com.dalnotix.android.BR.footerItem == variableId) {
            setFooterItem((FooterMessageModel) variable);
        } else if (com.dalnotix.android.BR.showProgress == variableId) {
            // The cast unboxes the value, so a null passed for showProgress throws
            // NullPointerException.
            setShowProgress((Boolean) variable);
        } else {
            // Unknown variable ids are rejected without changing any dirty bits.
            return false;
        }
        return true;
    }
    @Override
    protected void executeBindings() {
        // Taking and clearing the bits under the lock means a change that lands during this pass
        // sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FooterMessageModel itemFooterItem = this.footerItem;
        LibraryFilter footerState = null;
        SpannableStringBuilder libraryFooterMessageStringBuilderValue = null;
        boolean showProgress = this.showProgress;

        // The state is read only when 0x1, 0x4 or 0x8 is set; otherwise footerState stays null,
        // but it is also not applied, because the view updates below use the same mask.
        if (((dirtyFlags & 0xfL) != 0)
                && ((dirtyFlags & 0xdL) != 0)) {

                    if (itemFooterItem != null) {
                        // read item.state
                        footerState = itemFooterItem.getState();
                    }
        }
        // Mask 0xb covers 0x1, 0x2 and 0x8. For example, setShowProgress alone gives 0x2: 0x2 &
        // 0xb is nonzero, so the title is rebuilt, while 0x2 & 0xd is zero, so the state views are
        // left unchanged.
        if (((dirtyFlags & 0xbL) != 0)) {

                    if (itemFooterItem != null) {
                        // With a null item the builder value stays null, and the title is set to
                        // empty text.
                        libraryFooterMessageStringBuilderValue = itemFooterItem.buildFooter(getRoot().getContext(), showProgress);
                    }
        }

        if ((dirtyFlags & 0xdL) != 0) {
            ViewBindingUtils.setFooterVisibility(this.footerLayout, footerState);
            ViewBindingUtils.setFilterIcon(this.footerIcon, footerState);
            ViewBindingUtils.setFavoriteVisibility(this.footerSubtitle, footerState);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            TextViewBindingAdapter.setText(this.footerTitle, libraryFooterMessageStringBuilderValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    private ItemStatusBinding(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
        // The 1 is the number of observed fields and matches the single slot used by
        // updateRegistration. Index 3 goes to the title and index 2 to the subtitle, following
        // mapBindings' order rather than the order of the parameters.
        super(bindingComponent, root, 1
            , (LinearLayout) bindings[0], (ImageView) bindings[1], (TextView) bindings[3], (TextView) bindings[2]
            );
        // The tags that mapBindings used to find these views are cleared once the views are held
        // in fields.
        this.footerLayout.setTag(null);
        this.footerIcon.setTag(null);
        this.footerTitle.setTag(null);
        this.footerSubtitle.setTag(null);
        setRootTag(root);
        // Sets 0x8, so the first executeBindings matches both masks and fills every view.
        invalidateAll();
    }
}
