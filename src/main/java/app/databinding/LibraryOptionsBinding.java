/*
 * Data-binding implementation that keeps the option rows of a download-settings layout in step
 * with a LibraryOptions object and sends clicks to a LanguageSelectionListener. The setters and
 * the observer callback onFieldChange record what changed as bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock and updates only the
 * views whose inputs changed. The LibraryOptions object is observed in field slot 0, so property
 * changes on it also mark the binding dirty. Two ClickHandler instances with source ids 1 and 2
 * bring clicks on optionThree and optionTwo back into onClick.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.view.HighlightedCheckedTextView;

import callback.ClickHandler;
import app.library.LanguageSelectionListener;

public class LibraryOptionsBinding extends DownloadSettingsViewBinding implements ClickHandler.ClickListener {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    /**
     * Bit meanings: 1 the options object was replaced or changed as a whole, 2 the listener was
     * replaced, 4 options property 16 changed, 8 full invalidation. Every access is synchronized
     * on this.
     */
    private long mDirtyFlags;

    static {
        sIncludes = null;
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        // The header has an id but no binding tag, so this map is what puts it at index 4 of the
        // bindings array.
        sparseIntArray.put(com.dalnotix.android.axis.R.id.download_menu_header, 4);
    }

    public LibraryOptionsBinding(DataBindingComponent bindingComponent, View view) {
        // Five slots, indices 0 to 4, are filled from the view tree; indices 0 to 3 come from the
        // binding tags in the layout, and index 4 comes from sViewsWithIds.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    private LibraryOptionsBinding(DataBindingComponent bindingComponent, View view, Object[] bindings) {
        // The 1 is the number of observable field slots, matching the single slot 0 used for
        // LibraryOptions.
        super(bindingComponent, view, 1, (TextView) bindings[4], (ConstraintLayout) bindings[0], (HighlightedCheckedTextView) bindings[2], (HighlightedCheckedTextView) bindings[1], (TextView) bindings[3]);
        // All bits start set, but invalidateAll at the end of the constructor replaces them with
        // 8.
        this.mDirtyFlags = -1L;
        this.optionContainer.setTag(null);
        this.optionTwo.setTag(null);
        this.optionThree.setTag(null);
        this.optionFour.setTag(null);
        setRootTag(view);
        // The ids 1 and 2 given here are the sourceId values that onClick switches on.
        this.mCallback1 = new ClickHandler(this, 1);
        this.mCallback2 = new ClickHandler(this, 2);
        invalidateAll();
    }

    // Field id 0 stands for any change of the options, 16 for the one property shown here.
    private boolean onChangeOptions(LibraryOptions libraryOptions, int fieldId) {
        // Returning true tells the framework that a rebind is needed; an unrelated property id
        // returns false and causes no work.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1;
                return true;
            }
        }
        if (fieldId == 16) {
            synchronized (this) {
                this.mDirtyFlags |= 4;
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, registered by setLibraryOptions, is observed; events for any other slot are
        // ignored.
        if (localFieldId != 0) {
            return false;
        }
        return onChangeOptions((LibraryOptions) object, fieldId);
    }

    @Override
    public void setLibraryOptions(LibraryOptions libraryOptions) {
        // Moves the slot-0 observer from the previous options object to the new one before the
        // field is updated, so later property changes on the new object set dirty bits.
        updateRegistration(0, libraryOptions);
        this.libraryOptions = libraryOptions;
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.libraryOptions);
        super.requestRebind();
    }

    @Override
    public void setViewModel(LanguageSelectionListener languageSelectionListener) {
        this.viewModel = languageSelectionListener;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.languageListener);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // Source 1 (optionThree) turns the downloaded-only filter on and source 2 (optionTwo)
        // turns it off. A click with no listener set does nothing.
        if (sourceId == 1) {
            LanguageSelectionListener languageSelectionListener = this.viewModel;
            if (languageSelectionListener != null) {
                languageSelectionListener.setDownloadedOnly(true);
            }
        } else if (sourceId == 2) {
            LanguageSelectionListener languageSelectionListener = this.viewModel;
            if (languageSelectionListener != null) {
                languageSelectionListener.setDownloadedOnly(false);
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown variable ids return false so the caller can tell that this layout has no such
        // variable.
        if (com.dalnotix.android.BR.libraryOptions == variableId) {
            setLibraryOptions((LibraryOptions) variable);
        } else if (com.dalnotix.android.BR.languageListener == variableId) {
            setViewModel((LanguageSelectionListener) variable);
        } else {
            return false;
        }
        return true;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        boolean downloadedOnly;
        boolean notDownloadedOnly = false;
        int optionFourVisibility;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        LibraryOptions libraryOptions = this.libraryOptions;
        // 13 is bits 1, 4 and 8: the options object was replaced, its shown property changed, or a
        // full invalidation occurred. A change of listener alone (bit 2) updates no view, because
        // onClick reads this.viewModel when the click happens.
        long optionsDirty = dirtyFlags & 13;
        if (optionsDirty != 0) {
            // A null options object is treated as "not downloaded only".
            if (libraryOptions != null) {
                downloadedOnly = libraryOptions.getShowDownloaded();
            } else {
                downloadedOnly = false;
            }
            if (optionsDirty != 0) {
                dirtyFlags |= downloadedOnly ? 32L : 16L;
            }
            // 0 is View.VISIBLE and 8 is View.GONE. For example, getShowDownloaded true checks
            // optionThree and disables it, enables an unchecked optionTwo, and shows optionFour. A
            // null or false value checks and disables optionTwo and hides optionFour.
            optionFourVisibility = downloadedOnly ? 0 : 8;
            notDownloadedOnly = !downloadedOnly;
        } else {
            downloadedOnly = false;
            optionFourVisibility = 0;
        }
        if ((13 & dirtyFlags) != 0) {
            this.optionTwo.setChecked(notDownloadedOnly);
            this.optionTwo.setEnabled(downloadedOnly);
            this.optionThree.setChecked(downloadedOnly);
            this.optionThree.setEnabled(notDownloadedOnly);
            this.optionFour.setVisibility(optionFourVisibility);
        }
        // Click listeners are attached only on a full invalidation, which the constructor
        // triggers, because the callbacks themselves never change.
        if ((dirtyFlags & 8) != 0) {
            this.optionTwo.setOnClickListener(this.mCallback2);
            this.optionThree.setOnClickListener(this.mCallback1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 8 instead of combining bits is enough, because bit 8 passes both the 13
            // mask and the listener check in executeBindings, so every view is refreshed.
            this.mDirtyFlags = 8L;
        }
        requestRebind();
    }
}
