/*
 * Concrete binding for the suggestion layout: it maps a root LinearLayout and one TextView, and
 * sets the TextView's text from the collectionMode flag. The setter and invalidateAll mark bits in
 * dirtyFlags under the object lock and request a rebind. executeBindings later takes and clears
 * those bits and, if either of the low two is set, picks one of two string resources and applies
 * it.
 */
package app.databinding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnotix.android.axis.R;

public class InkdocSuggestionBindingImpl extends InkdocSuggestionBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  private final LinearLayout rootLayout;

  // bit 0x1: collectionMode changed, bit 0x2: full rebind requested
  private long dirtyFlags = -1L;
  public InkdocSuggestionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two view slots: index 0 is the root LinearLayout and index 1 the suggestion TextView, as
    // read by the next constructor.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private InkdocSuggestionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (TextView) bindings[1]
        );
    // Clears the tags the mapping step relied on.
    this.suggestionText.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Marks a full rebind so the first pass sets the text even if setCollectionMode is never
    // called.
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object _imesBoundValue, int _nuIdx) {

    // The local field count is 0, so no observable fields exist and there is nothing to react to.
    return false;
  }

  @Override
  public void setCollectionMode(boolean CollectionMode) {
    this.collectionMode = CollectionMode;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(com.dalnotix.android.BR.collectionMode);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {
    if (com.dalnotix.android.BR.collectionMode == variableId) {
      // The variable must be a non-null Boolean; otherwise the cast or the unboxing throws.
      setCollectionMode((Boolean) variable);
      return true;
    }
    return false;
  }
  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears the flags under the lock, so a setter that runs during this pass marks a
    // fresh bit for the next pass instead of having it cleared unread.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean collectionMode = this.collectionMode;

    java.lang.String textViewAndroidStringInkdocCollectionSuggestionsTextViewAndroidStringInkdocSuggestionsTextView = null;

    if ((dirtyFlags & 0x3L) != 0) {
        dirtyFlags |= collectionMode ? 0x8L : 0x4L;

        // Example: setCollectionMode(true) leaves dirtyFlags at 0x1, 0x1 & 0x3 is nonzero, and the
        // text becomes the inkdoc_collection_suggestions string; false gives inkdoc_suggestions.
        textViewAndroidStringInkdocCollectionSuggestionsTextViewAndroidStringInkdocSuggestionsTextView = ((collectionMode) ? (suggestionText.getResources().getString(R.string.inkdoc_collection_suggestions)) : (suggestionText.getResources().getString(R.string.inkdoc_suggestions)));
    }
    if ((dirtyFlags & 0x3L) != 0) {

      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.suggestionText, textViewAndroidStringInkdocCollectionSuggestionsTextViewAndroidStringInkdocSuggestionsTextView);
    }
  }
}
