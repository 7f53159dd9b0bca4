/*
 * Binds the same five image controls to a LibraryViewModel and a LibraryOptionsListener with the
 * same click ids, listener wiring and state mapping as DownloadOptionRowBinding; only field order
 * and the braces around switch cases differ. Setters store a variable, set a dirty bit under the
 * lock and request a rebind. executeBindings takes and clears the bits, attaching listeners on the
 * full-rebind bit and copying four library states on the library or full-rebind bit. Clicks come
 * back through onClick by ClickHandler id and read the current variable at click time, doing
 * nothing while it is null.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import com.dalnotix.android.library.LibraryViewModel;
import app.library.LibraryOptionsListener;
import com.dalnotix.android.BR;

/**
 * Same layout logic as DownloadOptionRowBinding. Bit 0x1 tracks library, 0x2 tracks item, and 0x4
 * is the full rebind bit set by invalidateAll().
 */
public class DownloadOptionRowSwappedBinding extends PlayerControlsBinding implements ClickHandler.ClickListener {

    private final View.OnClickListener cancelListener;
    private final View.OnClickListener removeListener;
    private final View.OnClickListener toggleListener;
    private final View.OnClickListener resetListener;
    private final View.OnClickListener selectListener;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    private final ConstraintLayout rootLayout;
    /**
     * The initial all-ones value never reaches a binding pass, because the constructor's
     * invalidateAll replaces it with 0x4.
     */
    private long mDirtyFlags = -1L;

    public DownloadOptionRowSwappedBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Six views are mapped: slot 0 is the root ConstraintLayout, slots 1 to 5 are passed to
        // the superclass constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DownloadOptionRowSwappedBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ImageButton) bindings[5], (ImageView) bindings[1], (ImageButton) bindings[2], (ImageView) bindings[3],
                (ImageButton) bindings[4]);
        this.previousButton.setTag(null);
        this.previousIcon.setTag(null);
        this.nextButton.setTag(null);
        this.nextIcon.setTag(null);
        this.playButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Ids chosen here select the onClick case: 5 download, 4 sort, 2 language, 3 first button,
        // 1 favorites filter.
        cancelListener = new ClickHandler(this, 5);
        removeListener = new ClickHandler(this, 4);
        toggleListener = new ClickHandler(this, 2);
        resetListener = new ClickHandler(this, 3);
        selectListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void setItem(LibraryOptionsListener item) {
        this.mItem = item;
        // Setting the bit under the lock that executeBindings holds while taking the flags keeps a
        // change made mid-pass pending for the following pass.
        synchronized (this) {
            // executeBindings never tests a mask containing 0x2, so an item change updates no
            // view; the item matters only when onClick reads mItem.
            mDirtyFlags |= 0x2L;
        }

        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLibrary(com.dalnotix.android.library.LibraryViewModel library) {
        this.mLibrary = library;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.library);
        super.requestRebind();
    }

    // Dispatches a click by the id its ClickHandler was created with.
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        switch (sourceId) {
            case 1: {
                // The new filter value is the inverse of the favorites-only state, e.g.
                // isFavoritesOnly() false calls setFilterEnabled(true).
                com.dalnotix.android.library.LibraryViewModel favoritesLibrary = mLibrary;
                if (favoritesLibrary != null) {
                    favoritesLibrary.setFilterEnabled(!favoritesLibrary.isFavoritesOnly());
                }
                break;
            }
            case 4: {
                LibraryOptionsListener sortItem = mItem;
                if (sortItem != null) {
                    sortItem.onSortSelected(callbackArg_0, false);
                }
                break;
            }
            case 5: {
                LibraryOptionsListener downloadItem = mItem;
                if (downloadItem != null) {
                    downloadItem.onDownloadSelected(callbackArg_0, false);
                }
                break;
            }
            case 2: {
                LibraryOptionsListener languageItem = mItem;
                if (languageItem != null) {
                    languageItem.onLanguageSelected(callbackArg_0, false);
                }
                break;
            }
            case 3: {
                com.dalnotix.android.library.LibraryViewModel firstButtonLibrary = mLibrary;
                if (firstButtonLibrary != null) {
                    firstButtonLibrary.onFirstButtonClicked();
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for ids other than viewModel and library; a mismatched value type throws
        // at the cast.
        if (BR.viewModel == variableId) {
            setItem((LibraryOptionsListener) variable);
        } else if (BR.library == variableId) {
            setLibrary((LibraryViewModel) variable);
        } else {
            return false;
        }
        return true;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean libraryGetOnlyDownloaded = false;
        boolean libraryGetShowFavorites = false;
        boolean libraryIsOfflineOn = false;
        boolean libraryHasDownloads = false;
        LibraryViewModel library = this.mLibrary;
        boolean libraryJavaLangObjectNull = false;

        // Mask 0x5 covers library and full rebind. Example: flags 0x1 from setLibrary read the
        // states but skip listener wiring; flags 0x2 from setItem run neither block. A null
        // library leaves all four values false, clearing selection and disabling nextButton.
        if ((dirtyFlags & 0x5L) != 0) {
            libraryJavaLangObjectNull = (library) != (null);
            if (libraryJavaLangObjectNull) {
                libraryGetOnlyDownloaded = library.isDownloadedOnly();
                libraryGetShowFavorites = library.isFavoritesOnly();
                libraryIsOfflineOn = library.isLibraryOffline();
                libraryHasDownloads = library.isFilterEnabled();
            }
        }
        // Listeners are attached only on the first full rebind.
        if ((dirtyFlags & 0x4L) != 0) {
            // Routes: previousButton to id 5, previousIcon to 1, nextButton to 2, nextIcon to 3,
            // playButton to 4.
            this.previousButton.setOnClickListener(this.cancelListener);
            this.previousIcon.setOnClickListener(this.selectListener);
            this.nextButton.setOnClickListener(this.toggleListener);
            this.nextIcon.setOnClickListener(this.resetListener);
            this.playButton.setOnClickListener(this.removeListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            this.previousButton.setSelected(libraryGetOnlyDownloaded);
            this.previousIcon.setSelected(libraryGetShowFavorites);
            this.nextButton.setEnabled(libraryHasDownloads);
            this.nextIcon.setSelected(libraryIsOfflineOn);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending whenever any bit is set, including 0x2 that a pass does nothing for.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites the flags, so pending 0x1 or 0x2 bits are lost; since 0x4 passes the 0x5
            // mask, the library states are read again regardless.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
