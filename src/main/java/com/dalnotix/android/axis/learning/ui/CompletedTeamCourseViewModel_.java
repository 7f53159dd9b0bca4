/*
 * Describes one completed team course row for an Epoxy list. It holds a title, a cover color
 * string and an optional click listener, and checks that both strings were set when it is added to
 * a controller. It copies them onto a CompletedTeamCourseView that it builds in code. Each setter
 * calls onMutation first, records required attributes in a bit set and returns this for chaining.
 * Binding pushes every value, or only the values that differ when a previous model of the same
 * class is given, and the same fields drive equals and hashCode so the list can compare models.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;

import java.util.BitSet;

public class CompletedTeamCourseViewModel_ extends EpoxyModel<CompletedTeamCourseView> implements GeneratedModel<CompletedTeamCourseView>, CompletedTeamCourseViewModelBuilder {
  private OnModelBoundListener onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Bit 0 marks title as assigned and bit 1 marks coverColor; addTo reads these bits and reset
   * clears both.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(3);

  /**
   * Both strings are held unresolved, so a resource id can be turned into text later with the
   * view's Context.
   */
  private StringAttributeData title_StringAttributeData = new StringAttributeData();
  private StringAttributeData coverColor_StringAttributeData = new StringAttributeData();
  /**
   * May stay null; equals and hashCode look only at whether a listener is set, not at which
   * instance it is.
   */
  private View.OnClickListener listener_OnClickListener = null;

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Both required checks run after the model has been handed to the controller. coverColor is
    // tested first, so when both values are missing the message names coverColor.
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
        throw new IllegalStateException("A value is required for coverColor");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
        throw new IllegalStateException("A value is required for title");
    }
  }


  public CompletedTeamCourseViewModel_ title(CharSequence title) {
    onMutation();
    // The bit is set before the null check, so a null argument still leaves title marked as
    // assigned and keeps the old value.
    assignedAttributes_epoxyGeneratedModel.set(0);
    if(title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  /**
   * Takes a string resource id; the text is looked up only when getTitle or bind supplies a
   * Context.
   */
  public CompletedTeamCourseViewModel_ title(int title) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  public CompletedTeamCourseViewModel_ title(int title, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.title_StringAttributeData.setValue(title, formatArgs);
    return this;
  }

  /**
   * Stores a plurals resource id, the count that picks the plural form and the arguments used to
   * format the result.
   */
  public CompletedTeamCourseViewModel_ titleQuantityRes(int title, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.title_StringAttributeData.setValue(title, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves whichever kind of value was stored, so a resource id yields the looked-up text for
   * that Context.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  public CompletedTeamCourseViewModel_ coverColor(CharSequence coverColor) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    if(coverColor == null) {
      throw new IllegalArgumentException("coverColor cannot be null");
    }
    this.coverColor_StringAttributeData.setValue(coverColor);
    return this;
  }

  /**
   * Works like the title overloads but uses bit 1. The color stays a string until bind writes it
   * to the view.
   */
  public CompletedTeamCourseViewModel_ coverColor(int coverColor) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.coverColor_StringAttributeData.setValue(coverColor);
    return this;
  }

  public CompletedTeamCourseViewModel_ coverColor(int coverColor, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.coverColor_StringAttributeData.setValue(coverColor, formatArgs);
    return this;
  }

  public CompletedTeamCourseViewModel_ coverColorQuantityRes(int coverColor,
      int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    this.coverColor_StringAttributeData.setValue(coverColor, quantity, formatArgs);
    return this;
  }

  public CharSequence getCoverColor(Context context) {
    return coverColor_StringAttributeData.toString(context);
  }

  public CompletedTeamCourseViewModel_ listener(View.OnClickListener listener) {
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  /**
   * Wraps the model-aware listener so the view receives a plain View.OnClickListener; a null
   * argument clears the field instead of wrapping.
   */
  public CompletedTeamCourseViewModel_ listener(OnModelClickListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener) {
    onMutation();
    if (listener == null) {
      this.listener_OnClickListener = null;
    } else {
    this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @Override
  public void bind(CompletedTeamCourseView object) {
    super.bind(object);
    // Strings are resolved with the view's own Context and written straight into its fields. The
    // view applies them when handlePostBind calls useProps.
    object.coverColor = coverColor_StringAttributeData.toString(object.getContext());
    object.setListener(listener_OnClickListener);
    object.title = title_StringAttributeData.toString(object.getContext());
  }

  @Override
  @SuppressWarnings({ "unchecked", "EqualsBetweenInconsistentHierarchy" })
  public void bind(CompletedTeamCourseView object, EpoxyModel previousModel) {
    // A missing previous model, or one of another class, gives no baseline to compare against, so
    // every value is bound.
    if (!(previousModel instanceof CompletedTeamCourseViewModel_)) {
      bind(object);
      return;
    }
    CompletedTeamCourseViewModel_ that = (CompletedTeamCourseViewModel_) previousModel;
    super.bind(object);

    // Each string is resolved and written only when its stored data differs from the previous
    // model's, which saves work when a row is rebound with the same content.
    if ((coverColor_StringAttributeData != null ? !coverColor_StringAttributeData.equals(that.coverColor_StringAttributeData) : that.coverColor_StringAttributeData != null)) {
      object.coverColor = coverColor_StringAttributeData.toString(object.getContext());
    }
    // Only a change between set and unset is pushed here, matching equals, which also ignores
    // which listener instance is held.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public CompletedTeamCourseView buildView(ViewGroup parent) {
    CompletedTeamCourseView v = new CompletedTeamCourseView(parent.getContext());
    // The view fills the parent's width and wraps its content height; margin params let the parent
    // apply margins.
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void unbind(CompletedTeamCourseView object) {
    super.unbind(object);
    // Dropping the listener keeps a recycled view from firing this model's click handler; cleanUp
    // then lets the view release its own state.
    object.setListener(null);
    object.cleanUp();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CompletedTeamCourseViewModel_)) return false;
    if (!super.equals(o)) return false;

    CompletedTeamCourseViewModel_ that = (CompletedTeamCourseViewModel_) o;

    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      return false;
    }
    if (coverColor_StringAttributeData != null ? !coverColor_StringAttributeData.equals(that.coverColor_StringAttributeData) : that.coverColor_StringAttributeData != null) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // 28629151 == 31 * 31 * 31 * 31 * 31
    int result = super.hashCode() * 28629151;
    // Worked through with parent hash 0, title hash t, color hash c and a listener set, the result
    // is 31 * (31 * t + c) + 1, that is 961t + 31c + 1. int overflow wraps silently.
    result = result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (coverColor_StringAttributeData != null ? coverColor_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CompletedTeamCourseViewModel_{"
        + "title_StringAttributeData=" + title_StringAttributeData
        + ", coverColor_StringAttributeData=" + coverColor_StringAttributeData
        + ", listener_OnClickListener=" + listener_OnClickListener
        + "}"
        + super.toString();
  }

  @Override
  protected int getDefaultLayout() {
    // The row always comes from buildView, so asking for a layout resource fails instead of
    // returning an id.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  /**
   * Each id overload forwards to the base model and returns this type, so chained calls keep
   * access to the row's own setters.
   */
  @Override
  public CompletedTeamCourseViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ id(Number... _epoxyIdHashes) {
    super.id(_epoxyIdHashes);
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ onBind(
      OnModelBoundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener) {
    onMutation();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ onUnbind(
      OnModelUnboundListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener) {
    onMutation();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener) {
    onMutation();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<CompletedTeamCourseViewModel_, CompletedTeamCourseView> listener) {
    onMutation();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ reset() {
    // Returns the model to an empty state in which no attribute counts as assigned, so addTo fails
    // until title and coverColor are given again.
    assignedAttributes_epoxyGeneratedModel.clear();
    title_StringAttributeData = new StringAttributeData();
    coverColor_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final CompletedTeamCourseView object,
      final int position) {
    // Compares the model with its state when it was added and reports any change made in between,
    // using the given message and position.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final CompletedTeamCourseView object, int position) {
    // The same check after binding catches changes made during bind. useProps runs only if that
    // check returns without throwing.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  public void onVisibilityStateChanged(int visibilityState, CompletedTeamCourseView object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, CompletedTeamCourseView object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public CompletedTeamCourseViewModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always spans every column, so in a grid the row takes a full line.
    return totalSpanCount;
  }

  @Override
  public CompletedTeamCourseViewModel_ layout(int layoutRes) {
    // Throws for any layout id, since the view is built in code.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  /**
   * The visibility toggles delegate to the base model and return this for chaining.
   */
  @Override
  public CompletedTeamCourseViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public CompletedTeamCourseViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }
}
