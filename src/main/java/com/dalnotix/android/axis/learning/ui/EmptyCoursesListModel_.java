/*
 * Drives an EmptyCoursesList row in an Epoxy list from a single required message. The message may
 * be plain text or a string, formatted or plurals resource, and is resolved with the view's
 * Context at bind time. Setters call onMutation and set the one required bit, which addTo checks.
 * The model keeps bound, unbound and visibility listeners and calls each at its point in the
 * lifecycle. It also asks for its view state to be saved.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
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

public class EmptyCoursesListModel_ extends EpoxyModel<EmptyCoursesList> implements GeneratedModel<EmptyCoursesList>, EmptyCoursesListModelBuilder {
  private OnModelBoundListener onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Only bit 0 is used, and it stands for emptyMessage.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(1);

  private StringAttributeData emptyMessage_StringAttributeData = new StringAttributeData();

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    // Fails at add time if no emptyMessage overload was called since the model was created or last
    // reset.
    if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
        throw new IllegalStateException("A value is required for emptyMessage");
    }
  }


  public EmptyCoursesListModel_ emptyMessage(CharSequence emptyMessage) {
    onMutation();
    // The bit is set before the null check, so a null call leaves the bit set and the old message
    // in place.
    assignedAttributes_epoxyGeneratedModel.set(0);
    if(emptyMessage == null) {
      throw new IllegalArgumentException("emptyMessage cannot be null");
    }
    this.emptyMessage_StringAttributeData.setValue(emptyMessage);
    return this;
  }

  /**
   * The resource id forms store the id and any arguments; the lookup waits until a Context is
   * available.
   */
  public EmptyCoursesListModel_ emptyMessage(int emptyMessage) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.emptyMessage_StringAttributeData.setValue(emptyMessage);
    return this;
  }

  public EmptyCoursesListModel_ emptyMessage(int emptyMessage, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.emptyMessage_StringAttributeData.setValue(emptyMessage, formatArgs);
    return this;
  }

  public EmptyCoursesListModel_ emptyMessageQuantityRes(int emptyMessage, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(0);
    this.emptyMessage_StringAttributeData.setValue(emptyMessage, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves the stored value to text for the given Context.
   */
  public CharSequence getEmptyMessage(Context context) {
    return emptyMessage_StringAttributeData.toString(context);
  }

  @Override
  public void bind(EmptyCoursesList object) {
    super.bind(object);
    // The view field is written directly; the view reads it when handlePostBind calls useProps.
    object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
  }

  @Override
  @SuppressWarnings({ "unchecked", "EqualsBetweenInconsistentHierarchy" })
  public void bind(EmptyCoursesList object, EpoxyModel previousModel) {
    if (!(previousModel instanceof EmptyCoursesListModel_)) {
      bind(object);
      return;
    }
    EmptyCoursesListModel_ that = (EmptyCoursesListModel_) previousModel;
    super.bind(object);

    // With a previous model of this class, the message is resolved and written only when it
    // differs; any other previous model falls back to the full bind.
    if ((emptyMessage_StringAttributeData != null ? !emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null)) {
      object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public EmptyCoursesList buildView(ViewGroup parent) {
    EmptyCoursesList v = new EmptyCoursesList(parent.getContext());
    // The view fills the parent's width and wraps its content height.
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void unbind(EmptyCoursesList object) {
    super.unbind(object);
    // Runs after the base unbind, and only if a listener was registered through onUnbind.
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EmptyCoursesListModel_)) return false;
    if (!super.equals(o)) return false;

    EmptyCoursesListModel_ that = (EmptyCoursesListModel_) o;

    // Beyond what the base model compares, equality rests on the message alone; the four listeners
    // play no part in equality or the hash.
    if (emptyMessage_StringAttributeData != null ? !emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // 28629151 == 31 * 31 * 31 * 31 * 31
    int result = super.hashCode() * 28629151;
    // Worked through with parent hash h and message hash m, the result is h * 28629151 + m,
    // wrapping on int overflow.
    result = result + (emptyMessage_StringAttributeData != null ? emptyMessage_StringAttributeData.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "EmptyCoursesListModel_{"
        + "emptyMessage_StringAttributeData=" + emptyMessage_StringAttributeData
        + "}"
        + super.toString();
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
  public EmptyCoursesListModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ id(CharSequence key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ id(Number... _epoxyIdHashes) {
    super.id(_epoxyIdHashes);
    return this;
  }

  @Override
  public EmptyCoursesListModel_ onBind(
      OnModelBoundListener<EmptyCoursesListModel_, EmptyCoursesList> listener) {
    onMutation();
    // Stored for handlePostBind to call after each bind; passing null removes it.
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EmptyCoursesListModel_ onUnbind(
      OnModelUnboundListener<EmptyCoursesListModel_, EmptyCoursesList> listener) {
    onMutation();
    // Called from unbind once the base class has finished.
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EmptyCoursesListModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EmptyCoursesListModel_, EmptyCoursesList> listener) {
    onMutation();
    // Called before the base handling in onVisibilityStateChanged; onVisibilityChanged below
    // follows the same order.
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EmptyCoursesListModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<EmptyCoursesListModel_, EmptyCoursesList> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public EmptyCoursesListModel_ reset() {
    assignedAttributes_epoxyGeneratedModel.clear();
    // A fresh holder drops the old message. This method leaves the four listener fields as they
    // are.
    emptyMessage_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final EmptyCoursesList object,
      final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final EmptyCoursesList object, int position) {
    // The bound listener runs first and the mutation check follows, so a listener that changes the
    // model is caught by that check. useProps comes last.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  public void onVisibilityStateChanged(int visibilityState, EmptyCoursesList object) {
    // The visibility hooks see each event before the base model handles it.
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, EmptyCoursesList object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public EmptyCoursesListModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always the full span count, so the message row fills a whole grid line.
    return totalSpanCount;
  }

  @Override
  public EmptyCoursesListModel_ layout(int layoutRes) {
    // Throws for any layout id, since the view is built in code.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public EmptyCoursesListModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public EmptyCoursesListModel_ show() {
    super.show();
    return this;
  }

  @Override
  public EmptyCoursesListModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public boolean shouldSaveViewState() {
    return true;
  }
}
