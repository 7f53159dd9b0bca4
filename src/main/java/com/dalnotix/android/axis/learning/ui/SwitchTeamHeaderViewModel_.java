/*
 * Backs a full-width list row holding a SwitchTeamHeaderView that takes no properties, so the
 * model carries only an id, visibility, span settings and listener setters. With no attributes,
 * addTo needs nothing set, equals and bind add nothing beyond the base class, and what the row
 * shows depends only on the view. After each bind the model is first checked for changes since it
 * was added, and then the view's useProps is called.
 */
package com.dalnotix.android.axis.learning.ui;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public class SwitchTeamHeaderViewModel_ extends EpoxyModel<SwitchTeamHeaderView> implements GeneratedModel<SwitchTeamHeaderView>, SwitchTeamHeaderViewModelBuilder {
  private OnModelBoundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // No required-attribute checks follow, because the model has no attributes to require.
    addWithDebugValidation(controller);
  }

  @Override
  public SwitchTeamHeaderView buildView(ViewGroup parent) {
    // Built from the parent's Context with no layout resource; width fills the parent and height
    // wraps the content.
    SwitchTeamHeaderView v = new SwitchTeamHeaderView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onBind(OnModelBoundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelBoundListener_) {
    onMutation();
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onUnbind(OnModelUnboundListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelUnboundListener_) {
    onMutation();
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityStateChangedListener_) {
    onMutation();
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<SwitchTeamHeaderViewModel_, SwitchTeamHeaderView> onModelVisibilityChangedListener_) {
    onMutation();
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, SwitchTeamHeaderView object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, SwitchTeamHeaderView object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public SwitchTeamHeaderViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(@Nullable CharSequence key) {
    // The base id call does the work; this override only narrows the return type so chaining keeps
    // the concrete model type.
    super.id(key);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(@Nullable CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(@Nullable CharSequence key, @android.support.annotation.NonNull CharSequence... keys) {
    super.id(key, keys);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ layout(@LayoutRes int layoutRes) {
    // Any layout id is rejected because the view is always constructed in buildView;
    // getDefaultLayout throws for the same reason.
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
  public SwitchTeamHeaderViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public SwitchTeamHeaderViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final SwitchTeamHeaderView view,
      final int position) {
    // Fails with this message if the model's state differs from what was recorded when it was
    // added to the controller.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final SwitchTeamHeaderView view, final int position) {
    // The state check runs first and useProps last, so the view is called only after the model has
    // passed validation, and this happens on every bind.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    view.useProps();
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // With no attributes, two instances are equal whenever the base comparison agrees.
    if (!(o instanceof SwitchTeamHeaderViewModel_)) return false;
    if (!super.equals(o)) return false;
    SwitchTeamHeaderViewModel_ that = (SwitchTeamHeaderViewModel_) o;
    return true;
  }

  @Override
  public int hashCode() {
    // Each listener adds only 1 or 0 for present or absent, not its identity.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The braces stay empty because the model has no attributes to print.
    return "SwitchTeamHeaderViewModel_{"
        + "}"
        + super.toString();
  }

  @Override
  public void unbind(SwitchTeamHeaderView object) {
    super.unbind(object);
  }

  @Override
  public void bind(SwitchTeamHeaderView object) {
    super.bind(object);
  }

  @Override
  public void bind(SwitchTeamHeaderView object, EpoxyModel previousModel) {
    // A previous model of another class leads to a full bind, and the same-class path makes the
    // same base call, so both paths bind alike.
    if (!(previousModel instanceof SwitchTeamHeaderViewModel_)) {
      bind(object);
      return;
    }
    super.bind(object);
  }

  @Override
  public SwitchTeamHeaderViewModel_ reset() {
    // Nothing beyond the base state needs clearing.
    super.reset();
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always takes the whole row: in a grid of 4 columns this returns 4 for any position or item
    // count.
    return totalSpanCount;
  }

  @Override
  public boolean shouldSaveViewState() {
    // Returning true asks the adapter to save and restore the view's state for this model.
    return true;
  }
}
