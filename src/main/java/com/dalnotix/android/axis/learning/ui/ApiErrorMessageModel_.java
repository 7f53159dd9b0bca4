/*
 * Describes a single ApiErrorMessage row for an Epoxy list, a view with no configurable
 * properties. Epoxy builds the view in code at full width and wrapped height, and both bind
 * methods only run the base model's binding, since there is nothing else to push. The listener
 * setters still call onMutation, and handlePreBind and handlePostBind check that the model was not
 * changed after addTo. The model also asks Epoxy to save and restore the view's state across
 * recycling.
 */
package com.dalnotix.android.axis.learning.ui;

import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

public class ApiErrorMessageModel_ extends EpoxyModel<ApiErrorMessage>
    implements GeneratedModel<ApiErrorMessage>, ApiErrorMessageModelBuilder {
  private OnModelBoundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<ApiErrorMessageModel_, ApiErrorMessage> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<ApiErrorMessageModel_, ApiErrorMessage> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  protected int getDefaultLayout() {
    // The view is created in code by buildView, so there is no layout resource and this throws.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at add time. No properties are required, so nothing is checked
    // afterwards.
    addWithDebugValidation(controller);
  }

  // Only records a mutation; the listener itself is not kept.
  public ApiErrorMessageModel_ onBind(
      OnModelBoundListener<ApiErrorMessageModel_, ApiErrorMessage> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ApiErrorMessageModel_ onUnbind(
      OnModelUnboundListener<ApiErrorMessageModel_, ApiErrorMessage> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ApiErrorMessageModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ApiErrorMessageModel_, ApiErrorMessage> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ApiErrorMessageModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ApiErrorMessageModel_, ApiErrorMessage> listener) {
    onMutation();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ApiErrorMessage object,
      final int position) {
    // Fails with this message if the state recorded at addTo has changed by the time the view is
    // bound.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ApiErrorMessage object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  public void unbind(ApiErrorMessage object) {
    super.unbind(object);
  }

  @Override
  public void bind(ApiErrorMessage object) {
    super.bind(object);
  }

  @Override
  public void bind(ApiErrorMessage object, EpoxyModel previousModel) {
    // With no properties to compare, binding against a previous model does the same work as a full
    // bind, whatever the previous model's class.
    if (!(previousModel instanceof ApiErrorMessageModel_)) {
      bind(object);
      return;
    }
    super.bind(object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ApiErrorMessage object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, ApiErrorMessage object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ApiErrorMessage buildView(ViewGroup parent) {
    ApiErrorMessage v = new ApiErrorMessage(parent.getContext());
    // Width fills the parent and height wraps the content.
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always takes the full span count, so the item spans a whole grid row; with 2 spans it
    // returns 2.
    return totalSpanCount;
  }

  @Override
  public ApiErrorMessageModel_ reset() {
    // Clears the listener fields before the base model resets its own state.
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    super.reset();
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(Number... otherIds) {
    super.id(otherIds);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(long id, long otherId) {
    super.id(id, otherId);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ layout(int res) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public ApiErrorMessageModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ApiErrorMessageModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ApiErrorMessageModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public ApiErrorMessageModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ApiErrorMessageModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ApiErrorMessageModel_ that = (ApiErrorMessageModel_) o;
    if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the base hash and mixes in 1 or 0 for each listener field, multiplying by 31
    // each step, to match equals.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ApiErrorMessageModel_{"
        + "}" + super.toString();
  }

  @Override
  public boolean shouldSaveViewState() {
    return true;
  }
}
