/*
 * Binds a three-option sort menu to a LibrarySort, which sets the checked state, and a
 * LibraryListener, which receives clicks. Setters mark bits in mDirtyFlags and request a rebind.
 * executeBindings reads and clears the flags, installs the three click listeners on a full bind,
 * and refreshes each option's checked state whenever the sort or everything changed. onClick
 * switches on the numbers given to the options' ClickHandler objects and reads the current model
 * at click time, so replacing the model needs no rebind.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.view.View;

public class LibrarySortMenuBinding extends LibrarySortViewBinding implements callback.ClickHandler.ClickListener {

    @androidx.annotation.Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @androidx.annotation.NonNull
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // The header is found by its id and placed in slot 4. Slots 0 to 3 are located by tag, so
        // only those four get their tags cleared below.
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.sort_menu_header, 4);
    }
    // listeners
    @androidx.annotation.NonNull
    private final android.view.View.OnClickListener mLastOpenedClickListener;
    @androidx.annotation.NonNull
    private final android.view.View.OnClickListener mTitleClickListener;
    @androidx.annotation.NonNull
    private final android.view.View.OnClickListener mDateAddedClickListener;

    public LibrarySortMenuBinding(@androidx.annotation.Nullable androidx.databinding.DataBindingComponent bindingComponent, @androidx.annotation.NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private LibrarySortMenuBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[1]
            , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[2]
            , (com.dalnotix.android.view.HighlightedCheckedTextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            );
        this.root.setTag(null);
        this.sortOptionOne.setTag(null);
        this.sortOptionTwo.setTag(null);
        this.sortOptionThree.setTag(null);
        setRootTag(root);
        // listeners
        mLastOpenedClickListener = new callback.ClickHandler(this, 3);
        // The numbers passed to ClickHandler are the cases onClick switches on: 1 for title, 2 for
        // date added, 3 for last opened.
        mTitleClickListener = new callback.ClickHandler(this, 1);
        mDateAddedClickListener = new callback.ClickHandler(this, 2);
        // Sets only the 0x4 bit, which drives both listener installation and the first
        // checked-state pass.
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setSort(@androidx.annotation.Nullable com.dalnotix.android.library.LibrarySort sort) {
        this.mSort = sort;
        synchronized(this) {
            // 0x2 marks a sort change. It falls within the 0x6 mask, so checked states refresh
            // without reinstalling listeners.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.sort);
        super.requestRebind();
    }
    @Override
    public void setModel(@androidx.annotation.Nullable com.dalnotix.android.library.LibraryListener model) {
        this.mModel = model;
        synchronized(this) {
            // 0x1 marks a model change. No mask in executeBindings tests it, because the model is
            // read on click rather than bound to a view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.model);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, android.view.View view) {
        // Each case reads mModel at click time and does nothing when it is null. For example, a
        // tap on option one with a model set calls onLibraryChanged with TITLE.
        switch(sourceId) {
            case 1: {
                com.dalnotix.android.library.LibraryListener model = this.mModel;
                // model != null
                boolean modelNotNull = false;

                modelNotNull = (model) != (null);
                if (modelNotNull) {
                    model.onLibraryChanged(com.dalnotix.android.library.Library.SortField2.TITLE);
                }
                break;
            }
            case 2: {
                com.dalnotix.android.library.LibraryListener model = this.mModel;
                // model != null
                boolean modelNotNull = false;

                modelNotNull = (model) != (null);
                if (modelNotNull) {
                    model.onLibraryChanged(com.dalnotix.android.library.Library.SortField2.DATE_ADDED);
                }
                break;
            }
            case 3: {
                com.dalnotix.android.library.LibraryListener model = this.mModel;
                // model != null
                boolean modelNotNull = false;

                modelNotNull = (model) != (null);
                if (modelNotNull) {
                    model.onLibraryChanged(com.dalnotix.android.library.Library.SortField2.LAST_OPENED);
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
        if (com.dalnotix.android.BR.sort == variableId) {
            setSort((com.dalnotix.android.library.LibrarySort) variable);
        } else if (com.dalnotix.android.BR.model == variableId) {
            setModel((com.dalnotix.android.library.LibraryListener) variable);
        } else {
            return false;
        }
        // Only the sort and model variable ids are accepted; any other id returns false without
        // touching state.
        return true;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.dalnotix.android.library.LibrarySort sort = this.mSort;
        // sort != null
        boolean sortNotNull = false;
        // sort.getSortKey()
        com.dalnotix.android.library.Library.SortField2 sortKey = null;

        // Mask 0x6 joins a sort change and a full rebind. For example, after setSort, flags 0x2 &
        // 0x6 = 0x2, so sortKey is recomputed, while a model-only change of 0x1 skips it.
        if ((dirtyFlags & 0x6L) != 0) {
                sortNotNull = (sort) != (null);
            if (sortNotNull) {
                    sortKey = sort.getSortKey();
            }
        }

        // Listeners are set only on a full rebind, since the ClickHandler objects are final and
        // never change.
        if ((dirtyFlags & 0x4L) != 0) {
                this.sortOptionOne.setOnClickListener(mTitleClickListener);
                this.sortOptionTwo.setOnClickListener(mDateAddedClickListener);
                this.sortOptionThree.setOnClickListener(mLastOpenedClickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {
                // A null sort leaves sortKey null, and that null is passed to each option as is.
                com.dalnotix.android.utils.ViewBindingUtils.setSortOptionChecked(this.sortOptionOne, sortKey);
                com.dalnotix.android.utils.ViewBindingUtils.setSortOptionChecked(this.sortOptionTwo, sortKey);
                com.dalnotix.android.utils.ViewBindingUtils.setSortOptionChecked(this.sortOptionThree, sortKey);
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
            // Assignment rather than OR discards pending 0x1 and 0x2 bits. 0x4 already covers the
            // work 0x2 would do.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
