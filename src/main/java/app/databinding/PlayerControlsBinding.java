/*
 * Declares the data-binding base for the player controls: it holds the five control views and
 * fields for the item and library variables. Concrete subclasses implement the two setters. The
 * views are passed in through the constructor, not looked up here.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.library.LibraryViewModel;

import app.library.LibraryOptionsListener;

public abstract class PlayerControlsBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton nextButton;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final ImageButton playButton;

  @NonNull
  public final ImageView previousIcon;

  @NonNull
  public final ImageButton previousButton;

  protected LibraryOptionsListener mItem;

  protected LibraryViewModel mLibrary;

  protected PlayerControlsBinding(Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull ImageButton nextButton, @NonNull ImageView nextIcon,
      @NonNull ImageButton playButton, @NonNull ImageView previousIcon,
      @NonNull ImageButton previousButton) {
    // ViewDataBinding keeps the root and uses _localFieldCount to size the set of observable
    // fields the binding can listen to.
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = nextButton;
    this.nextIcon = nextIcon;
    this.playButton = playButton;
    this.previousIcon = previousIcon;
    this.previousButton = previousButton;
  }

  /**
   * Both setters accept null, as their parameter annotations state.
   */
  public abstract void setItem(@Nullable LibraryOptionsListener item);

  public abstract void setLibrary(@Nullable LibraryViewModel library);
}
