/*
 * Data binding for a library switch row: a text view and a star icon inside a container, styled by
 * whether the model is favorites-only. setLibraryItem or setVariable stores a LibraryViewModel,
 * marks bit 2 dirty and requests a rebind. executeBindings later reads isFavoritesOnly to color
 * the text and background and style the icon, and attaches the click listeners when bit 4 is set.
 * Clicks reach onClick through ClickHandler, which turns the model's filter off for the text and
 * on for the icon.
 */
package app.databinding;

import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.ViewBindingAdapter;
import callback.ClickHandler;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.view.LibrarySwitch;

public class LibraryItemBinding extends LibrarySwitchBinding implements ClickHandler.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    private final android.view.View.OnClickListener switchClickListener;
    private final android.view.View.OnClickListener textClickListener;
    /**
     * Pending-change bits: 2 means a new model and 4 a full refresh including listeners; starting
     * at -1 sets every bit, so the first pass does all the work.
     */
    private long mDirtyFlags = -1L;

    public LibraryItemBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root) {
        // mapBindings collects the layout's three views into an array indexed 0 to 2 for the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so field changes never trigger a rebind.
        return false;
    }

    @Override
    public void setLibraryItem(@Nullable LibraryViewModel LibraryItem) {
        this.libraryItem = LibraryItem;
        // The flag is set under the same lock executeBindings uses to read and clear it, so a
        // change made during a pass stays set for the next one.
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.library);
        super.requestRebind();
    }

    // Source id 1 belongs to the text, 2 to the icon.
    @Override
    public final void onClick(int sourceId, android.view.View view) {
        switch (sourceId) {
            case 1: {
                LibraryViewModel libraryItem = this.libraryItem;
                if (libraryItem != null) {
                    libraryItem.setFilterEnabled(false);
                }
                break;
            }
            case 2: {
                LibraryViewModel libItem = this.libraryItem;
                if (libItem != null) {
                    libItem.setFilterEnabled(true);
                }
                break;
            }
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only the library variable is accepted; any other id returns false so the caller knows it
        // was not applied.
        if (com.dalnotix.android.BR.library == variableId) {
            setLibraryItem((LibraryViewModel) variable);
            return true;
        }
        return false;
    }
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // Snapshot and clear under the lock; bits set after this point are kept for the next
            // pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        int colorDrawableInt = 0;
        LibraryViewModel libraryItem = this.libraryItem;
        int textColorInt = 0;
        boolean libraryItemFavoritesOnly = false;

        // 6 covers both a new model (2) and a full refresh (4); for example, after only
        // setLibraryItem the flags are 2, so colors and icon update but listeners are not
        // reattached.
        if ((dirtyFlags & 6L) != 0) {
            // A null model leaves favoritesOnly false, so the row gets the not-favorites colors.
            if (libraryItem != null) {
                libraryItemFavoritesOnly = libraryItem.isFavoritesOnly();
            }

            if ((dirtyFlags & 6L) != 0) {
                if (libraryItemFavoritesOnly) {
                    dirtyFlags |= 80L;
                } else {
                    dirtyFlags |= 40L;
                }
            }

            // Favorites-only gives neutral_900 text on a transparent background; otherwise the
            // text is white on a neutral_900 background.
            textColorInt = libraryItemFavoritesOnly ? getColorFromResource(this.mTitleView, R.color.neutral_900) : getColorFromResource(this.mTitleView, R.color.white);

            colorDrawableInt = libraryItemFavoritesOnly ? getColorFromResource(this.mTitleView, R.color.transparent) : getColorFromResource(this.mTitleView, R.color.neutral_900);
        }

        if ((6L & dirtyFlags) != 0) {
            ViewBindingAdapter
                    .setBackground(this.mTitleView, LibrarySwitch.createColorDrawable(colorDrawableInt));

            this.mTitleView.setTextColor(textColorInt);
            LibrarySwitch.applyStarStyle(this.mIconView, libraryItemFavoritesOnly);
        }

        // Listeners are attached only on a full refresh, such as the one the constructor's
        // invalidateAll requests.
        if ((dirtyFlags & 4L) != 0) {
            this.mTitleView.setOnClickListener(this.textClickListener);
            this.mIconView.setOnClickListener(this.switchClickListener);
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
            // Replaces all pending bits with 4, which the 6 mask in executeBindings also matches,
            // so colors and listeners are both refreshed.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    private LibraryItemBinding(androidx.databinding.DataBindingComponent bindingComponent, @NonNull android.view.View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1]
                , (android.widget.ImageView) bindings[2]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
        this.mTitleView.setTag(null);
        this.mIconView.setTag(null);
        this.mContainer.setTag(null);
        setRootTag(root);
        // listeners
        this.switchClickListener = new ClickHandler(this, 2);
        this.textClickListener = new ClickHandler(this, 1);
        invalidateAll();
    }
}
