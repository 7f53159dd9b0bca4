/*
 * Binds five image controls of a library options row to a LibraryViewModel and a
 * LibraryOptionsListener. Each setter stores its variable, sets a dirty bit under the lock and
 * requests a rebind; executeBindings later takes and clears the bits, attaching click listeners
 * when the full-rebind bit is set and copying four boolean states from the library when the
 * library or full-rebind bit is set. Every listener is a ClickHandler carrying an id that routes
 * back into onClick, which reads the current item or library at click time and does nothing while
 * it is null.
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
 * Sets the selected and enabled states of the five controls from LibraryViewModel and routes their
 * clicks by ClickHandler id. Dirty bits: 0x1 means library changed, 0x2 means item changed, and
 * 0x4 is set by invalidateAll().
 */
public class DownloadOptionRowBinding extends PlayerControlsBinding implements ClickHandler.ClickListener {

    private final View.OnClickListener removeListener;
    private final View.OnClickListener cancelListener;
    private final View.OnClickListener toggleListener;
    private final View.OnClickListener resetListener;
    private final View.OnClickListener selectListener;
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    private final ConstraintLayout rootLayout;
    /**
     * Starts with every bit set, but the constructor's invalidateAll overwrites it with 0x4 alone.
     */
    private long mDirtyFlags = -1L;

    public DownloadOptionRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // mapBindings gathers six views from the layout: slot 0 is the root ConstraintLayout and
        // slots 1 to 5 go to the superclass constructor.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DownloadOptionRowBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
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
        // These ids pick the onClick branch: 1 favorites filter, 2 language, 3 first button, 4
        // sort, 5 download.
        removeListener = new ClickHandler(this, 4);
        cancelListener = new ClickHandler(this, 5);
        toggleListener = new ClickHandler(this, 2);
        resetListener = new ClickHandler(this, 3);
        selectListener = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void setItem(LibraryOptionsListener item) {
        this.mItem = item;
        // The bit is set under the same lock executeBindings uses to take and clear the flags, so
        // a change during a binding pass stays pending for the next one.
        synchronized (this) {
            // No mask tested in executeBindings includes 0x2, so a new item changes no view; it is
            // used only when a click reads mItem.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLibrary(LibraryViewModel library) {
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
            case 1:
                // Flips the filter from the favorites-only state: isFavoritesOnly() true leads to
                // setFilterEnabled(false).
                LibraryViewModel favoritesLibrary = mLibrary;
                if (favoritesLibrary != null) {
                    favoritesLibrary.setFilterEnabled(!favoritesLibrary.isFavoritesOnly());
                }
                break;

            case 4:
                LibraryOptionsListener sortItem = mItem;
                if (sortItem != null) {
                    sortItem.onSortSelected(callbackArg_0, false);
                }
                break;
            case 5:
                LibraryOptionsListener downloadItem = mItem;
                if (downloadItem != null) {
                    downloadItem.onDownloadSelected(callbackArg_0, false);
                }
                break;
            case 2:
                LibraryOptionsListener languageItem = mItem;
                if (languageItem != null) {
                    languageItem.onLanguageSelected(callbackArg_0, false);
                }
                break;
            case 3:
                LibraryViewModel firstButtonLibrary = mLibrary;
                if (firstButtonLibrary != null) {
                    firstButtonLibrary.onFirstButtonClicked();
                }
                break;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Unknown ids return false; a value of the wrong type fails at the cast.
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
        boolean libraryHasDownloads = false;
        boolean libraryIsOfflineOn = false;
        boolean libraryGetShowFavorites = false;
        LibraryViewModel library = this.mLibrary;
        boolean libraryJavaLangObjectNull = false;

        // Mask 0x5 means library or full rebind. After setLibrary alone the flags are 0x1, so
        // states are read here but listeners are not reattached; after setItem alone they are 0x2
        // and neither block runs. With a null library all four values stay false, so the controls
        // are deselected and nextButton is disabled.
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
            // Resulting routes: previousButton to id 5, previousIcon to 1, nextButton to 2,
            // nextIcon to 3, playButton to 4.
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
            // Any set bit counts as pending, 0x2 included.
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
            // Assigns rather than ORs, dropping pending 0x1 or 0x2 bits; 0x4 alone still passes
            // the 0x5 mask, so the library states are reread anyway.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

}
