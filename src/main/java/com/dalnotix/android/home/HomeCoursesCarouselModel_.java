/*
 * Wraps HomeCoursesCarouselModel as an Epoxy model that carries an optional
 * CourseCarouselController and four optional lifecycle listeners, with every setter returning this
 * concrete type so calls can be chained. The controller and listener setters call onMutation
 * before writing, and handlePreBind and handlePostBind check around each bind that the model has
 * not changed since it was added. Bind, unbind and visibility callbacks are passed on to whichever
 * listeners are set. equals and hashCode look only at whether each listener and the controller is
 * set, not at which object it is.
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

public class HomeCoursesCarouselModel_ extends HomeCoursesCarouselModel
    implements GeneratedModel<HomeCoursesCarouselModel.HomeCourseHolder>, HomeCoursesCarouselModelBuilder {
  /**
   * Each listener stays null until its setter is called and goes back to null on reset; a null
   * listener is skipped when its callback fires.
   */
  private OnModelBoundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> onModelVisibilityChangedListener_epoxyGeneratedModel;

  @Override
  public void addTo(EpoxyController controller) {
    // The base addTo runs before addWithDebugValidation, and both receive the same controller.
    super.addTo(controller);
    addWithDebugValidation(controller);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof HomeCoursesCarouselModel_)) {
      return false;
    }
    // Base model state is compared first, so a mismatch there returns false before any field of
    // this class is looked at.
    if (!super.equals(o)) {
      return false;
    }
    HomeCoursesCarouselModel_ that = (HomeCoursesCarouselModel_) o;
    // Listeners and the controller are compared by null-ness only, so two models holding different
    // non-null controllers are still equal if the rest matches, and Epoxy's diffing will not treat
    // swapping one controller for another as a change.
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
    // Matches equals by folding in 1 for each set field and 0 for each unset one. Example: base
    // hash h, only the bound listener and controller set gives h*31+1, then three more
    // multiplications by 31 with 0 added, then *31+1 for the controller.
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
    // Only the controller is printed; listeners are left out, and the base model's string follows
    // the closing brace.
    return "HomeCoursesCarouselModel_{" +
        "controller=" + controller +
        "}" + super.toString();
  }

  @Override
  public HomeCoursesCarouselModel_ controller(
      HomeCoursesCarouselModel.CourseCarouselController controller) {
    // onMutation runs before the field is written, so the base model can check the change against
    // its added state.
    onMutation();
    this.controller = controller;
    return this;
  }

  @Override
  protected HomeCoursesCarouselModel.HomeCourseHolder createNewHolder() {
    // Returns a fresh holder on each call, one for each new view Epoxy creates for this model.
    return new HomeCoursesCarouselModel.HomeCourseHolder();
  }

  @Override
  protected int getDefaultLayout() {
    // Used as the layout unless layout(int) has set another one.
    return R.layout.home_courses_model;
  }

  @Override
  @SuppressWarnings({"unchecked", "UnnecessaryParentheses"})
  public void handlePostBind(final HomeCoursesCarouselModel.HomeCourseHolder object, int position) {
    // The bound listener runs before the check, so a listener that changes the model during bind
    // is caught by the validation that follows.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
  }

  @Override
  @SuppressWarnings({"unchecked", "UnnecessaryParentheses"})
  public void handlePreBind(EpoxyViewHolder holder, HomeCoursesCarouselModel.HomeCourseHolder object, final int position) {
    // Only checks that nothing changed between adding and binding; the holder and object are not
    // used here.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public HomeCoursesCarouselModel_ hide() {
    // Overridden only so the chain keeps the HomeCoursesCarouselModel_ type.
    super.hide();
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ onBind(
      OnModelBoundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener) {
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ onUnbind(
      OnModelUnboundListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ reset() {
    // Clears this class's fields before super.reset clears the base state, leaving the model as if
    // freshly created.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.controller = null;
    super.reset();
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ layout(int layoutRes) {
    super.layout(layoutRes);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ show() {
    super.show();
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public void unbind(HomeCoursesCarouselModel.HomeCourseHolder object) {
    // The base unbind runs first, so the listener is called after the base model has finished with
    // the holder.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  /**
   * Plain getter; returns null until controller(...) has been called or after reset.
   */
  public HomeCoursesCarouselModel.CourseCarouselController controller() {
    return this.controller;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, HomeCoursesCarouselModel.HomeCourseHolder object) {
    // The listener receives the model and holder first, then the same sizes, before the base
    // handler runs.
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      HomeCoursesCarouselModel.HomeCourseHolder object) {
    // The listener is told of the new visibility state before the base handler sees it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public HomeCoursesCarouselModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<HomeCoursesCarouselModel_, HomeCoursesCarouselModel.HomeCourseHolder> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  /**
   * Each id overload forwards to the base id method and returns this, so the id can be set
   * mid-chain.
   */
  @Override
  public HomeCoursesCarouselModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ id(CharSequence key1, CharSequence... key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public HomeCoursesCarouselModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }
}
