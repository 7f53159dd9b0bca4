/*
 * Backs one full-width list row that shows a role text and a role count on a
 * RoleHeaderWithCountView created in code rather than inflated from a layout. Setters keep each
 * text in a StringAttributeData and mark a bit in assignedAttributes_epoxyGeneratedModel, and
 * addTo refuses the model unless both bits are set. At bind time the stored values are resolved
 * against the view's Context and pushed into the view; when a previous model of the same class is
 * supplied, only the texts that differ are pushed. Pre- and post-bind checks catch changes made to
 * the model after it was added.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;

import java.util.BitSet;

public class RoleHeaderWithCountViewModel_ extends EpoxyModel<com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> implements GeneratedModel<com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView>, RoleHeaderWithCountViewModelBuilder {
  /**
   * Bit 0 records that roleCount was given and bit 1 that roleText was given; reset clears both.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(2);
  /**
   * Holds roleCount as a resource id, a formatted resource, a plural resource or literal text
   * until a Context is available to turn it into a string.
   */
  private StringAttributeData roleCount_StringAttributeData = new StringAttributeData();
  private StringAttributeData roleText_StringAttributeData = new StringAttributeData();
  private OnModelBoundListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, com.dalnotix.android.axis.learning.ui.RoleHeaderWithCountView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The required-attribute checks run after super.addTo and addWithDebugValidation; setting only
    // roleText, for example, leaves bit 0 clear and addTo throws IllegalStateException with the
    // roleCount message.
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
      throw new IllegalStateException("A value is required for roleCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
      throw new IllegalStateException("A value is required for roleText");
    }
  }

  @Override
  public RoleHeaderWithCountView buildView(ViewGroup parent) {
    // Built from the parent's Context with no layout resource, which is why layout and
    // getDefaultLayout throw; width fills the parent and height wraps the content.
    RoleHeaderWithCountView v = new RoleHeaderWithCountView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  /**
   * Resolves whichever roleCount form was stored into text using the given context's resources.
   */
  public CharSequence getRoleCount(Context context) {
    return roleCount_StringAttributeData.toString(context);
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(@StringRes int stringRes) {
    // onMutation runs before anything changes so the base class can object to edits made after the
    // model was added; setting bit 0 then satisfies the roleCount check in addTo.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.roleCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.roleCount_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCount(CharSequence roleCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    // Only null is refused; an empty CharSequence is accepted as a value.
    if (roleCount == null) {
      throw new IllegalArgumentException("roleCount cannot be null");
    }
    this.roleCount_StringAttributeData.setValue(roleCount);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleCountQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    // The quantity and formatArgs are kept as given; the plural entry is picked only when the text
    // is resolved against a Context.
    this.roleCount_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  public CharSequence getRoleText(Context context) {
    return roleText_StringAttributeData.toString(context);
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(@StringRes int stringRes) {
    onMutation();
    // All four roleText setters set bit 1, so any of them satisfies the roleText check in addTo.
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.roleText_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.roleText_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleText(CharSequence roleText) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    if (roleText == null) {
      throw new IllegalArgumentException("roleText cannot be null");
    }
    this.roleText_StringAttributeData.setValue(roleText);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ roleTextQuantityRes(@PluralsRes int stringRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.roleText_StringAttributeData.setValue(stringRes, quantity, formatArgs);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ onBind(OnModelBoundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelBoundListener_) {
    onMutation();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ onUnbind(OnModelUnboundListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelUnboundListener_) {
    onMutation();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelVisibilityStateChangedListener_) {
    onMutation();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<RoleHeaderWithCountViewModel_, RoleHeaderWithCountView> onModelVisibilityChangedListener_) {
    onMutation();
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, RoleHeaderWithCountView object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, RoleHeaderWithCountView object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public RoleHeaderWithCountViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(@Nullable CharSequence key) {
    // The base id call does the work; this override only narrows the return type so chaining keeps
    // the concrete model type.
    super.id(key);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(@Nullable CharSequence key, @android.support.annotation.NonNull CharSequence... keys) {
    super.id(key, keys);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ layout(@LayoutRes int layoutRes) {
    // Any layout id is rejected because the view is always constructed in buildView.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  protected int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  public RoleHeaderWithCountViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public RoleHeaderWithCountViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final RoleHeaderWithCountView view,
      final int position) {
    // Compares the model's current state with what was recorded when it was added to the
    // controller, so a setter called in between fails here with this message.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final RoleHeaderWithCountView view, final int position) {
    // Runs after bind, so bind code or a listener that alters the model during binding is caught.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public boolean equals(Object o) {
    // Beyond the base comparison, only the two text attributes decide equality.
    if (o == this) return true;
    if (!(o instanceof RoleHeaderWithCountViewModel_)) return false;
    if (!super.equals(o)) return false;
    RoleHeaderWithCountViewModel_ that = (RoleHeaderWithCountViewModel_) o;
    if (roleCount_StringAttributeData != null ? !roleCount_StringAttributeData.equals(that.roleCount_StringAttributeData) : that.roleCount_StringAttributeData != null) {
      return false;
    }
    if (roleText_StringAttributeData != null ? !roleText_StringAttributeData.equals(that.roleText_StringAttributeData) : that.roleText_StringAttributeData != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Each listener adds only 1 or 0 for present or absent, not its identity, so replacing one
    // listener with another leaves the hash unchanged; the two texts add their own hashes.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (roleCount_StringAttributeData != null ? roleCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (roleText_StringAttributeData != null ? roleText_StringAttributeData.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "RoleHeaderWithCountViewModel_{" +
        "roleCount_StringAttributeData=" + roleCount_StringAttributeData +
        ", roleText_StringAttributeData=" + roleText_StringAttributeData +
        "}" + super.toString();
  }

  @Override
  public void unbind(RoleHeaderWithCountView object) {
    super.unbind(object);
  }

  @Override
  public void bind(RoleHeaderWithCountView object) {
    // Both texts are resolved against the view's own Context, so resource ids and plural forms
    // follow the view's configuration; roleCount is pushed before roleText.
    super.bind(object);
    object.roleCount(roleCount_StringAttributeData.toString(object.getContext()));
    object.roleText(roleText_StringAttributeData.toString(object.getContext()));
  }

  @Override
  public void bind(RoleHeaderWithCountView object, EpoxyModel previousModel) {
    // With no previous model of this class there is nothing to compare, so every attribute is
    // bound.
    if (!(previousModel instanceof RoleHeaderWithCountViewModel_)) {
      bind(object);
      return;
    }
    RoleHeaderWithCountViewModel_ that = (RoleHeaderWithCountViewModel_) previousModel;
    super.bind(object);
    // Only a text whose StringAttributeData differs from the previous model is pushed; if roleText
    // is unchanged and roleCount went from one literal to another, only roleCount is called on the
    // view.
    if (roleCount_StringAttributeData != null ? !roleCount_StringAttributeData.equals(that.roleCount_StringAttributeData) : that.roleCount_StringAttributeData != null) {
      object.roleCount(roleCount_StringAttributeData.toString(object.getContext()));
    }
    if (roleText_StringAttributeData != null ? !roleText_StringAttributeData.equals(that.roleText_StringAttributeData) : that.roleText_StringAttributeData != null) {
      object.roleText(roleText_StringAttributeData.toString(object.getContext()));
    }
  }

  @Override
  public RoleHeaderWithCountViewModel_ reset() {
    // Fresh StringAttributeData objects replace the old ones and both bits are cleared, so both
    // texts must be given again before addTo succeeds.
    assignedAttributes_epoxyGeneratedModel.clear();
    roleCount_StringAttributeData = new StringAttributeData();
    roleText_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always takes the whole row: in a grid of 3 columns this returns 3 for any position or item
    // count.
    return totalSpanCount;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Returning true asks the adapter to save and restore the view's state for this model.
    return true;
  }
}
