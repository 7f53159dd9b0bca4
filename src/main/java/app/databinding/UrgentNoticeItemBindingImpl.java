/*
 * Data binding for a notice list row. It fills two text views and a divider from a
 * NoticeUpdateItem and forwards row clicks to a NoticeClickListener. Setting the item marks bit 1
 * and setting the listener marks bit 2, each followed by a rebind request. executeBindings redraws
 * the texts and divider visibility for bits 1 or 4, and attaches the row click listener for bit 4.
 * The listener is read at click time in onClick, so changing it needs no redraw.
 */
package app.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.alerts.NoticeUpdateItem;
import com.dalnotix.android.axis.alerts.ui.NoticeClickListener;
import com.dalnotix.api.Notice;

public class UrgentNoticeItemBindingImpl extends UpdateNoticeListItemBinding implements ClickHandler.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Maps the section divider by id to slot 4 of the array mapBindings fills, which the
        // private constructor passes on.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_list_item_section_divider, 4);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout noticeLayout;
    private final android.view.View.OnClickListener clickListener;
    /**
     * Pending bits: 1 for a new item, 2 for a new listener, 4 for a full refresh; -1 sets all of
     * them, so the first pass does everything.
     */
    private long mDirtyFlags = -1L;

    public UrgentNoticeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings fills an array of five views; slot 0 is the row layout and slot 4 the
        // divider from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setClickListener(@Nullable NoticeClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized (this) {
            // Bit 2 is not tested in executeBindings; the new listener takes effect on the next
            // click because onClick reads the field then.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.clickListener);
        super.requestRebind();
    }

    @Override
    public void setNoticeItem(@Nullable NoticeUpdateItem NoticeItem) {
        this.mNoticeItem = NoticeItem;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.noticeItem);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dalnotix.android.BR.clickListener == variableId) {
            setClickListener((NoticeClickListener) variable);
        } else if (com.dalnotix.android.BR.noticeItem == variableId) {
            setNoticeItem((NoticeUpdateItem) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public final void onClick(int sourceId, android.view.View view) {
        NoticeClickListener clickListener = mClickListener;
        NoticeUpdateItem noticeItem = mNoticeItem;
        // clickListener.onClick(NoticeItem)
        boolean clickListenerJavaLangObjectNull = false;

        // Only the listener is null-checked; a null item is passed to it as is.
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {

            clickListener.onClick(noticeItem);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        java.lang.String noticeItemRelativeTime = null;
        int noticeItemReadStateVisibility = 0;
        java.lang.String noticeItemNoticeTitle = null;
        NoticeUpdateItem noticeItem = mNoticeItem;
        Notice noticeItemNotice = null;

        // 0x5 matches a new item (1) or a full refresh (4).
        if ((dirtyFlags & 0x5L) != 0) {
            // With a null item, both texts stay null and visibility stays 0, which is
            // View.VISIBLE, so the divider shows.
            if (noticeItem != null) {
                // read NoticeItem.relativeTime
                noticeItemRelativeTime = noticeItem.getRelativeTime();
                // read NoticeItem.readStateVisibility
                noticeItemReadStateVisibility = noticeItem.readStateVisibility();
                // read NoticeItem.Notice
                noticeItemNotice = noticeItem.getNotice();
            }
            // Checked separately because an item may hold a null notice; the title then stays
            // null.
            if ((noticeItemNotice) != (null)) {
                // read Notice.title
                noticeItemNoticeTitle = noticeItemNotice.getTitle();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.mTitleView.setText(noticeItemRelativeTime);
            this.mDateView.setText(noticeItemNoticeTitle);
            this.mBottomDivider.setVisibility(noticeItemReadStateVisibility);
        }
        // Only a full refresh attaches the listener, so it is set through invalidateAll, which the
        // constructor calls.
        if ((dirtyFlags & 0x4L) != 0) {
            this.noticeLayout.setOnClickListener(this.clickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces pending bits with 4, which both the 0x5 and 0x4 checks match.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    private UrgentNoticeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[4]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
                , (android.view.View) bindings[3]
        );
        this.mTitleView.setTag(null);
        this.mDateView.setTag(null);
        this.mBottomDivider.setTag(null);
        this.noticeLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.noticeLayout.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new ClickHandler(this, 1);
        invalidateAll();
    }
}
