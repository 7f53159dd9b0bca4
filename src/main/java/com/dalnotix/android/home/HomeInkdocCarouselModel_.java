/*
 * Wraps HomeInkdocCarouselModel as an Epoxy model holding an optional InkdocCarouselController and
 * four optional lifecycle listeners, with each setter returning this concrete type for chaining.
 * The controller and listener setters call onMutation before writing, and handlePreBind and
 * handlePostBind check around each bind that the model is unchanged since it was added. Bind,
 * unbind and visibility callbacks go to whichever listeners are set. equals and hashCode consider
 * only whether each listener and the controller is present, not their identity.
 */
package com.dalnotix.android.home;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.dalnotix.android.axis.R;

public class HomeInkdocCarouselModel_ extends HomeInkdocCarouselModel
    implements GeneratedModel<HomeInkdocCarouselModel.HomeInkdocHolder>, HomeInkdocCarouselModelBuilder {
  /**
   * Each listener is null until its setter runs and is set back to null by reset; callbacks skip a
   * null listener.
   */
  private OnModelBoundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // addWithDebugValidation is handed the same controller right after the base addTo has run.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof HomeInkdocCarouselModel_)) {
      return false;
    }
    // The base comparison runs first, so differing base state returns false before this class's
    // fields are checked.
    if (!super.equals(o)) {
      return false;
    }
    HomeInkdocCarouselModel_ that = (HomeInkdocCarouselModel_) o;
    // Fields here are compared by whether they are null, not by identity, so replacing one
    // non-null controller with another leaves the model equal and Epoxy's diffing sees no change
    // from that swap alone.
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
    if ((controller == null) != (that.controller == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Follows equals: each set field adds 1 and each unset one adds 0, folded with 31. Example:
    // base hash h with no listeners but a controller gives h*31, times 31 three more times, then
    // *31+1.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (controller == null ? 0 : 1);
    return result;
  }

  @Override
  public String toString() {
    // Prints the controller only, then the base model's string after the closing brace.
    return "HomeInkdocCarouselModel_{" +
        "controller=" + controller +
        "}" + super.toString();
  }

  @Override
  public HomeInkdocCarouselModel_ controller(
      HomeInkdocCarouselModel.InkdocCarouselController controller) {
    // onMutation is called before the write so the base model can compare the change with its
    // added state.
    onMutation();
    this.controller = controller;
    return this;
  }

  @Override
  protected HomeInkdocCarouselModel.HomeInkdocHolder createNewHolder() {
    // A new holder is created each time Epoxy builds a view for this model.
    return new HomeInkdocCarouselModel.HomeInkdocHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // Applies unless layout(int) has chosen a different resource.
    return R.layout.home_inkdoc_model;
  }

  @Override
  @SuppressWarnings({"unchecked", "UnnecessaryParentheses"})
  public void handlePostBind(final HomeInkdocCarouselModel.HomeInkdocHolder object, int position) {
    // Calling the listener before validating means a change made inside the listener is reported
    // by the check below.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  @SuppressWarnings({"unchecked", "UnnecessaryParentheses"})
  public void handlePreBind(EpoxyViewHolder holder, HomeInkdocCarouselModel.HomeInkdocHolder object, final int position) {
    // Checks only that the model is unchanged since it was added; holder and object go unused.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public HomeInkdocCarouselModel_ hide() {
    // Returns this so the chain keeps the HomeInkdocCarouselModel_ type.
    super.hide();
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ onBind(
      OnModelBoundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ onUnbind(
      OnModelUnboundListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ reset() {
    // Local fields are cleared before the base reset, so the whole model returns to its starting
    // state.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.controller = null;
    super.reset();
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public void unbind(HomeInkdocCarouselModel.HomeInkdocHolder object) {
    // Base unbind finishes with the holder before the listener is told.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  /**
   * Returns null until a controller has been set, and again after reset.
   */
  public HomeInkdocCarouselModel.InkdocCarouselController controller() {
    return this.controller;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, HomeInkdocCarouselModel.HomeInkdocHolder object) {
    // Arguments are reordered for the listener, model and holder first, and it runs before the
    // base handler.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      HomeInkdocCarouselModel.HomeInkdocHolder object) {
    // The state listener is called ahead of the base handler with the same state value.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeInkdocCarouselModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeInkdocCarouselModel_, HomeInkdocCarouselModel.HomeInkdocHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public HomeInkdocCarouselModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }
}
