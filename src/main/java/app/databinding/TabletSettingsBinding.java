/*
 * Declares the data-binding holder for the tablet settings layout: a toggle switch and five option
 * rows, the first two with an icon, a title and a subtitle. Unlike the view-binding classes
 * alongside it, it is abstract and extends ViewDataBinding. A concrete subclass therefore supplies
 * setLibraryOptions and setUser, and the views are handed in through the constructor. inflate and
 * inflateInternal both go through ViewDataBinding.inflateInternal with the tablet_settings_view
 * layout and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.library.LibraryOptions;
import com.dalnotix.android.library.LibraryViewModel;

public abstract class TabletSettingsBinding extends ViewDataBinding {
  @NonNull
  public final Switch toggleSwitch;

  @NonNull
  public final LinearLayout optionRowOne;

  @NonNull
  public final ImageView optionIconOne;

  @NonNull
  public final TextView optionTitleOne;

  @NonNull
  public final TextView optionSubtitleOne;

  @NonNull
  public final LinearLayout optionRowTwo;

  @NonNull
  public final ImageView optionIconTwo;

  @NonNull
  public final ImageView optionIconThree;

  @NonNull
  public final TextView optionTitleTwo;

  @NonNull
  public final TextView optionSubtitleTwo;

  @NonNull
  public final LinearLayout optionRowThree;

  @NonNull
  public final LinearLayout optionRowFour;

  @NonNull
  public final LinearLayout optionRowFive;

  /**
   * Protected so that the subclass implementing the setters can reach these values; no code in
   * this class assigns them.
   */
  protected LibraryOptions mLibraryOptions;

  protected LibraryViewModel mUser;

  /**
   * _bindingComponent, _root and _localFieldCount go straight to ViewDataBinding. The remaining
   * arguments become the public view fields, in the order given.
   */
  protected TabletSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Switch toggleSwitch, LinearLayout optionRowOne, ImageView optionIconOne,
      TextView optionTitleOne, TextView optionSubtitleOne, LinearLayout optionRowTwo,
      ImageView optionIconTwo, ImageView optionIconThree, TextView optionTitleTwo,
      TextView optionSubtitleTwo, LinearLayout optionRowThree, LinearLayout optionRowFour,
      LinearLayout optionRowFive) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toggleSwitch = toggleSwitch;
    this.optionRowOne = optionRowOne;
    this.optionIconOne = optionIconOne;
    this.optionTitleOne = optionTitleOne;
    this.optionSubtitleOne = optionSubtitleOne;
    this.optionRowTwo = optionRowTwo;
    this.optionIconTwo = optionIconTwo;
    this.optionIconThree = optionIconThree;
    this.optionTitleTwo = optionTitleTwo;
    this.optionSubtitleTwo = optionSubtitleTwo;
    this.optionRowThree = optionRowThree;
    this.optionRowFour = optionRowFour;
    this.optionRowFive = optionRowFive;
  }

  /**
   * Abstract: the concrete subclass defines what happens with the options, and the annotation
   * allows null.
   */
  public abstract void setLibraryOptions(@Nullable LibraryOptions libraryOptions);

  public abstract void setUser(@Nullable LibraryViewModel user);

  @NonNull
  public static TabletSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // DataBindingUtil.getDefaultComponent() runs before inflation. inflate then always passes a null component.
    DataBindingUtil.getDefaultComponent();
    return inflateInternal(inflater, root, attachToRoot, null);
  }

  @NonNull
  public static TabletSettingsBinding inflateInternal(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // component may be null, as inflate passes. The cast throws ClassCastException if the binding
    // produced for this layout is not a TabletSettingsBinding.
    return (TabletSettingsBinding) ViewDataBinding.inflateInternal(inflater,
        R.layout.tablet_settings_view, root, attachToRoot, component);
  }
}
