/*
 * Binds a download settings panel to an observed LibraryOptions object and a LibraryViewModel.
 * Changes to the options object, and calls to setLibraryOptions, set dirty bits. executeBindings
 * then reads only the properties those bits cover and updates the downloaded-only switch, the
 * language summary text and the visibility of a language row. Switch toggles and clicks on the
 * second option icon go through numbered handlers to onCheckedChanged and onClick. These forward
 * them to the view model when it is non-null; the view model is never read while drawing.
 */
package app.databinding;

import com.dalnotix.android.axis.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import app.callback.CheckedChangeHandler;
import callback.ClickHandler;

import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.library.LibraryViewModel;
import com.dalnotix.android.utils.ViewBindingUtils;

import java.util.Set;

public class DownloadSettingsBindingImpl extends TabletSettingsBinding
        implements CheckedChangeHandler.CheckedChangeListener, ClickHandler.ClickListener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids of views located by id rather than by tag, each given a fixed slot from 5 to 12 in the
     * 13-slot array that mapBindings fills.
     */
    private static final SparseIntArray sViewsWithIds;

    /**
     * Bit 0x1 marks a new options object and 0x2 a new view model. Bits 0x4, 0x8 and 0x10 mark
     * single option properties (field ids 1, 8 and 16). Bit 0x20 marks a full rebind, including
     * listeners.
     */
    private long dirtyFlags;
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private final View.OnClickListener clickListener;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.language_image, 5);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.language_text_block, 6);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.language_text, 7);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.download_tablet_settings_view, 8);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.downloaded_image, 9);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.downloaded_text_block, 10);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.downloaded_text, 11);
        sViewsWithIds.put(com.dalnotix.android.axis.R.id.downloaded_summary, 12);
    }

    public DownloadSettingsBindingImpl(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DownloadSettingsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-field slot, slot 0, which holds the options object.
        super(bindingComponent, root, 1
            , (Switch) bindings[4]
            , (LinearLayout) bindings[8]
            , (ImageView) bindings[9]
            , (TextView) bindings[12]
            , (TextView) bindings[11]
            , (LinearLayout) bindings[10]
            , (ImageView) bindings[3]
            , (ImageView) bindings[5]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[1]
            , (LinearLayout) bindings[0]
            );
        this.dirtyFlags = -1L;
        this.toggleSwitch.setTag(null);
        this.optionIconTwo.setTag(null);
        this.optionTitleTwo.setTag(null);
        this.optionRowFour.setTag(null);
        this.optionRowFive.setTag(null);
        setRootTag(root);
        // listeners
        this.checkedChangeListener = new CheckedChangeHandler(this, 2);
        this.clickListener = new ClickHandler(this, 1);
        // Overwrites the -1 with 0x20, which every mask in executeBindings includes, so the first
        // pass reads all properties and attaches the listeners.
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
                dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; any other slot returns false, so no rebind is
        // requested.
        switch (localFieldId) {
            case 0 :
                return onLibraryOptionsChanged((LibraryOptions) object, fieldId);
        }
        return false;
    }
    private boolean onLibraryOptionsChanged(LibraryOptions LibraryOptions, int fieldId) {
        // fieldId 0 means the whole object reported a change, so it is treated like a new object:
        // bit 0x1 is in every mask.
        if (fieldId == 0) {
            synchronized(this) {
                this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 1) {
            synchronized(this) {
                this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized(this) {
                this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 16) {
            synchronized(this) {
                this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setLibraryOptions(@Nullable LibraryOptions LibraryOptions) {
        // updateRegistration stops observing the previous options object and starts observing this
        // one, so its later changes reach slot 0 of onFieldChange.
        updateRegistration(0, LibraryOptions);
        this.mLibraryOptions = LibraryOptions;
        synchronized(this) {
            this.dirtyFlags |= 0x1L;
        }
        
        notifyPropertyChanged(com.dalnotix.android.BR.libraryOptions);
        super.requestRebind();
    }
    @Override
    public void setUser(@Nullable LibraryViewModel User) {

        this.mUser = User;
        synchronized(this) {
            // No mask in executeBindings contains 0x2, so a new view model redraws nothing; the
            // handlers read it at event time.
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(com.dalnotix.android.BR.library);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (com.dalnotix.android.BR.libraryOptions == variableId) {
            setLibraryOptions((LibraryOptions) variable);
        } else if (com.dalnotix.android.BR.library == variableId) {
            setUser((LibraryViewModel) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        Set languageList = null;
        Set languageChoices = null;
        boolean show = false;
        // libraryOptions
        LibraryOptions libraryOptions = this.mLibraryOptions;

        // 0x3d is every bit except 0x2. Example: a change on field id 8 sets 0x8, which matches
        // 0x29 only. So only languageList is read and the summary text updated; the switch and
        // language row are left alone.
        if ((dirtyFlags & 0x3dL) != 0) {
            if ((dirtyFlags & 0x25L) != 0) {
                    // With null options, languageChoices and languageList stay null and show stays
                    // false, and those defaults are still passed to the views.
                    if (libraryOptions != null) {
                        // read libraryOptions.languageChoices
                        languageChoices = libraryOptions.getAvailableLanguages();
                    }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                    if (libraryOptions != null) {
                        // read libraryOptions.languageList
                        languageList = libraryOptions.getLanguagePreferences();
                    }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                    if (libraryOptions != null) {
                        // read libraryOptions.showDownloaded
                        show = libraryOptions.getShowDownloaded();
                    }
            }
        }
        if ((dirtyFlags & 0x31L) != 0) {

            ViewBindingUtils.setSwitchState(this.toggleSwitch, show);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // The null inverse listener means binding does not write the switch state back into
            // the options; user changes go only through onCheckedChanged.
            CompoundButtonBindingAdapter.setListeners(this.toggleSwitch, this.checkedChangeListener, null);
            this.optionIconTwo.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x29L) != 0) {

            ViewBindingUtils.setLanguageSummary(this.optionTitleTwo, languageList);
        }
        if ((dirtyFlags & 0x25L) != 0) {

            ViewBindingUtils.setVisibleIfMultiLanguage(this.optionRowFour, languageChoices);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // user != null
        boolean userJavaLangObjectNull = false;
        // user
        LibraryViewModel user = this.mUser;

        // sourceId is not checked because only one click handler, number 1, is registered.
        userJavaLangObjectNull = (user) != (null);
        if (userJavaLangObjectNull) {


            user.requestRefresh();
        }
    }
    @Override
    public final void onCheckedChanged(int sourceId, CompoundButton callbackArg_0, boolean callbackArg_1) {
        // user != null
        boolean userJavaLangObjectNull = false;
        // user
        LibraryViewModel user = this.mUser;

        // The new checked state goes to setDownloadedOnly; with no view model the switch still
        // changes on screen but nothing is told.
        userJavaLangObjectNull = (user) != (null);
        if (userJavaLangObjectNull) {



            user.setDownloadedOnly(callbackArg_1);
        }
    }
}
