/*
 * Data-binding row for an urgent notice. The constructor maps four view slots, the setters record
 * which inputs changed in a bit mask, and executeBindings reads and clears that mask to update
 * only what changed. Texts come from the bound item, and a tap on the row goes to whichever
 * listener is set when the tap happens. invalidateAll, run from the constructor, schedules the
 * first pass, which installs the click handler.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;

/**
 * Binds a NoticeUpdateItem to the urgent_notice_list_item row: the notice title, its relative
 * time, and a tap on the row handed to the NoticeClickListener.
 */
public class UrgentNoticeListItemBindingImpl extends UrgentNoticeListItemBinding implements ClickHandler.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @NonNull
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Only the divider is looked up by id here; mapBindings fills the other three of the four
        // slots requested in the constructor without an entry in this map.
        sViewsWithIds.put(R.id.divider, 3);
    }

    @NonNull
    private final View rowLayout;
    @NonNull
    private final TextView titleView;
    /**
     * Created once in the constructor and attached to the row only on a full rebind, since it
     * never changes.
     */
    private final View.OnClickListener clickListener;
    /** Bit 1 is a new item, bit 2 a new listener, bit 4 a full rebind. */
    private long mDirtyFlags = -1L;

    public UrgentNoticeListItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private UrgentNoticeListItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 (divider) and slot 2 (relative time) go to the superclass, while slots 0 and 1
        // stay here as the row and title.
        super(bindingComponent, root, 0, (View) bindings[3], (TextView) bindings[2]);
        this.rowLayout = (View) bindings[0];
        this.rowLayout.setTag(null);
        this.titleView = (TextView) bindings[1];
        this.titleView.setTag(null);
        this.relativeTime.setTag(null);
        setRootTag(root);
        this.clickListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void setItem(@Nullable NoticeUpdateItem item) {
        this.item = item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        requestRebind();
    }

    @Override
    public void setListener(@Nullable NoticeClickListener listener) {
        this.listener = listener;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Reads the listener field at tap time, so a listener set after the last rebind still
        // receives the tap; the current item, possibly null, is passed through.
        NoticeClickListener listener = this.listener;
        if (listener != null) {
            listener.onClick(item);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        NoticeUpdateItem item = this.item;
        // Mask 0x5 is the new-item bit or the full-rebind bit. After setItem only bit 1 is set, so
        // both texts refresh but the click listener is not reattached. A null item clears both
        // texts.
        if ((dirtyFlags & 0x5L) != 0) {
            titleView.setText(item != null ? item.getNotice().getTitle() : null);
            relativeTime.setText(item != null ? item.getRelativeTime() : null);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            rowLayout.setOnClickListener(clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning rather than OR-ing replaces the initial -1. The first pass after
            // construction therefore sees only the full-rebind bit, which still satisfies both
            // masks, so both branches run.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
}
