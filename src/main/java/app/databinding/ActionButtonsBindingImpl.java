/*
 * Binds three image buttons to a library view model and a header action listener. Each setter
 * stores its variable, sets a dirty bit and requests a rebind. executeBindings later takes the
 * bits and redraws only what they cover: button visibility and the first button's icon follow the
 * library model. Clicks go through numbered ClickHandler instances back to onClick, which reads
 * the current variables at click time. A null variable leaves its views at default values and
 * makes its clicks do nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickHandler;
import app.library.LibraryHeaderActionListener;

import com.dalnotix.android.BR;

import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.utils.ViewBindingUtils;

public class ActionButtonsBindingImpl extends ActionButtonsBinding implements ClickHandler.ClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;

    /**
     * Bit 0x1 marks libraryViewModel changed and 0x2 viewModel changed. Bit 0x4 marks a full
     * rebind that also attaches the click listeners.
     */
    private long dirtyFlags;
    private final View.OnClickListener button1Listener;
    private final View.OnClickListener button2Listener;
    private final View.OnClickListener button3Listener;

    @NonNull
    private final ConstraintLayout rootLayout;

    public ActionButtonsBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ActionButtonsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // mapBindings returns four views: index 0 is the root layout, 1 the first button, 3 the
        // second and 2 the third, hence the argument order.
        super(bindingComponent, root, 0
            , (ImageButton) bindings[1]
            , (ImageButton) bindings[3]
            , (ImageButton) bindings[2]
            );
        this.dirtyFlags = -1L;
        this.firstButton.setTag(null);
        this.secondButton.setTag(null);
        this.thirdButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // setRootTag links the root view to this binding so the binding can be found from the view
        // later.
        setRootTag(root);
        // listeners
        this.button3Listener = new ClickHandler(this, 3);
        this.button1Listener = new ClickHandler(this, 1);
        this.button2Listener = new ClickHandler(this, 2);
        // Replaces the -1 set above with 0x4, so the first pass refreshes the buttons and attaches
        // the listeners.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count passed up is 0, so nothing is observed and no field change
        // triggers a rebind.
        return false;
    }

    @Override
    public void setViewModel(@Nullable LibraryHeaderActionListener ViewModel) {

        this.viewModel = ViewModel;
        synchronized(this) {
            // Only marks the bit: the listener is read at click time, so no view is redrawn for
            // it.
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }
    @Override
    public void setLibraryViewModel(@Nullable LibraryViewModel LibraryViewModel) {

        this.libraryViewModel = LibraryViewModel;
        synchronized(this) {
            this.dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.library);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((LibraryHeaderActionListener) variable);
        } else if (BR.library == variableId) {
            setLibraryViewModel((LibraryViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared together under the lock, so a setter that runs during this
        // pass leaves its bit for the next one.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean twoPane = false;
        // libraryViewModel
        LibraryViewModel libraryViewModel = this.libraryViewModel;
        boolean libraryOffline = false;

        // Mask 0x5 is the library bit plus the full-rebind bit. Example: after only
        // setLibraryViewModel, flags are 0x1, so this branch runs and the 0x4 branch below is
        // skipped.
        if ((dirtyFlags & 0x5L) != 0) {
                // With a null library model both booleans stay false, and false is what the views
                // receive.
                if (libraryViewModel != null) {
                    // read libraryViewModel.twoPane
                    twoPane = libraryViewModel.isTwoPane();
                    // read libraryViewModel.libraryOffline
                    libraryOffline = libraryViewModel.isLibraryOffline();
                }
        }
        if ((dirtyFlags & 0x5L) != 0) {

            ViewBindingUtils.setVisibleIf(this.firstButton, twoPane);
            ViewBindingUtils.setViewModeIcon(this.firstButton, libraryOffline);
            ViewBindingUtils.setVisibleIf(this.thirdButton, twoPane);
        }
        if ((dirtyFlags & 0x4L) != 0) {

            this.firstButton.setOnClickListener(this.button1Listener);
            // The second button gets handler 3 (settings) and the third gets handler 2 (sort),
            // matching the cases in onClick.
            this.secondButton.setOnClickListener(this.button3Listener);
            this.thirdButton.setOnClickListener(this.button2Listener);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // libraryViewModel
        LibraryViewModel libraryViewModel = this.libraryViewModel;
        // libraryViewModel != null
        boolean libraryViewModelJavaLangObjectNull = false;
        // viewModel
        LibraryHeaderActionListener viewModel = this.viewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;




        // sourceId is the number the clicked handler was created with; each case checks its
        // variable for null and otherwise drops the click.
        switch(sourceId) {
            case 3: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.onSettingsRequested(callbackArg_0, false);
                }
                break;
            }
            case 1: {
                libraryViewModelJavaLangObjectNull = (libraryViewModel) != (null);
                if (libraryViewModelJavaLangObjectNull) {



                    libraryViewModel.onFirstButtonClicked();
                }
                break;
            }
            case 2: {
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.onSortRequested(callbackArg_0, false);
                }
                break;
            }
        }
    }
}
