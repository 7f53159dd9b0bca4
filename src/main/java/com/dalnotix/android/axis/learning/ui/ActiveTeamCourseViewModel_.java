/*
 * Describes one ActiveTeamCourseView row for an Epoxy list. Callers set its properties through
 * chained setters and add it to an EpoxyController; Epoxy later builds the view in code, binds the
 * stored values onto it, and unbinds it when the view is recycled. Every setter calls onMutation
 * first, and handlePreBind and handlePostBind compare the model with the state recorded at addTo,
 * so properties must not change once the model is added. Title and member count are required and
 * are tracked in a bit set. equals and hashCode cover the same properties, so Epoxy's diffing can
 * tell which rows changed, and the two-argument bind then pushes only the properties that differ.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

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

public class ActiveTeamCourseViewModel_ extends EpoxyModel<ActiveTeamCourseView>
    implements GeneratedModel<ActiveTeamCourseView>, ActiveTeamCourseViewModelBuilder {
  /**
   * Records which required text properties were set: bit 2 for title, bit 3 for member count.
   * addTo reads these bits and reset clears them.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);

  private OnModelBoundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelBoundListener_epoxyGeneratedModel;

  private OnModelUnboundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelUnboundListener_epoxyGeneratedModel;

  private OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  private OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * Cover color and completion text are optional, default to 0, and are passed to the view as raw
   * ints.
   */
  private int coverColor_Int = 0;

  private int completionText_Int = 0;

  /**
   * Holds the title either as plain text or as a resource id with arguments; it becomes a
   * CharSequence only at bind, using the view's context.
   */
  private StringAttributeData title_StringAttributeData = new StringAttributeData();

  private StringAttributeData memberCount_StringAttributeData = new StringAttributeData();

  /**
   * Click listener applied to the view on bind; null means no listener, and unbind always sets the
   * view's listener back to null.
   */
  private View.OnClickListener listener_OnClickListener = null;

  @Override
  protected int getDefaultLayout() {
    // The view is created in code by buildView, so there is no layout resource and calling this
    // throws.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's current state so that handlePreBind and handlePostBind can later detect
    // changes.
    addWithDebugValidation(controller);

    // Member count is checked before title, so a model missing both fails with the memberCount
    // message. Either check throws after the model has already been handed to the controller.
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for memberCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for title");
    }
  }

  public ActiveTeamCourseViewModel_ coverColor(int coverColor) {
    // onMutation runs before the field is written, which lets Epoxy reject a change made after the
    // model was added before any value is overwritten.
    onMutation();
    this.coverColor_Int = coverColor;
    return this;
  }

  public int coverColor() {
    return coverColor_Int;
  }

  public ActiveTeamCourseViewModel_ completionText(int completionText) {
    onMutation();
    this.completionText_Int = completionText;
    return this;
  }

  public int completionText() {
    return completionText_Int;
  }

  public ActiveTeamCourseViewModel_ title(CharSequence title) {
    onMutation();
    // Every title overload sets bit 2. A null CharSequence is rejected with
    // IllegalArgumentException.
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    title_StringAttributeData.setValue(title);
    return this;
  }

  /**
   * Resolves the stored title to text with the given context, which a resource-based title needs.
   * For example, a plural resource set with count 3 is formatted here with quantity 3.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  public ActiveTeamCourseViewModel_ title(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    title_StringAttributeData.setValue(stringRes);
    return this;
  }

  public ActiveTeamCourseViewModel_ title(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    title_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * Stores the plural resource, count and format args. The quantity string is picked only when
   * resolved: count chooses the plural form and formatArgs fill its placeholders.
   */
  public ActiveTeamCourseViewModel_ titleQuantityRes(
      @PluralsRes int pluralRes, int count, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    title_StringAttributeData.setValue(pluralRes, count, formatArgs);
    return this;
  }

  /**
   * Follows the same rules as title but is tracked under bit 3: null text throws, and any
   * memberCount overload marks member count as set.
   */
  public ActiveTeamCourseViewModel_ memberCount(CharSequence memberCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (memberCount == null) {
      throw new IllegalArgumentException("memberCount cannot be null");
    }
    memberCount_StringAttributeData.setValue(memberCount);
    return this;
  }

  public CharSequence getMemberCount(Context context) {
    return memberCount_StringAttributeData.toString(context);
  }

  public ActiveTeamCourseViewModel_ memberCount(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    memberCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  public ActiveTeamCourseViewModel_ memberCount(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    memberCount_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public ActiveTeamCourseViewModel_ memberCountQuantityRes(@PluralsRes int pluralRes, int count,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    memberCount_StringAttributeData.setValue(pluralRes, count, formatArgs);
    return this;
  }

  /**
   * Wraps the model-aware listener so the view always receives a plain View.OnClickListener.
   * Passing null clears any listener.
   */
  public ActiveTeamCourseViewModel_ listener(
      final OnModelClickListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
    onMutation();
    if (listener == null) {
      this.listener_OnClickListener = null;
    } else {
      this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  public ActiveTeamCourseViewModel_ listener(View.OnClickListener listener) {
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  // Only records a mutation; the listener itself is not kept.
  public ActiveTeamCourseViewModel_ onBind(
      OnModelBoundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ActiveTeamCourseViewModel_ onUnbind(
      OnModelUnboundListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ActiveTeamCourseViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
    onMutation();
    return this;
  }

  // Only records a mutation; the listener itself is not kept.
  @Override
  public ActiveTeamCourseViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<ActiveTeamCourseViewModel_, ActiveTeamCourseView> listener) {
    onMutation();
    return this;
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final ActiveTeamCourseView object,
      final int position) {
    // Fails with this message if the model's state differs from what addWithDebugValidation
    // recorded, which means a setter ran after addTo.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ActiveTeamCourseView object, int position) {
    // The check runs again after binding, so a change made during the bind call is also reported.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // useProps is called only after bind has assigned every property.
    object.useProps();
  }

  @Override
  public void unbind(ActiveTeamCourseView object) {
    super.unbind(object);
    // Clears the click listener before cleanUp so a recycled view does not keep calling this
    // model's handler.
    object.setListener(null);
    object.cleanUp();
  }

  @Override
  public void bind(ActiveTeamCourseView object) {
    super.bind(object);
    // Writes each stored property onto the view. The two text properties are resolved with the
    // view's context and assigned straight to its public fields.
    object.completionText(completionText_Int);
    object.coverColor(coverColor_Int);
    object.memberCount = memberCount_StringAttributeData.toString(object.getContext());
    object.setListener(listener_OnClickListener);
    object.title = title_StringAttributeData.toString(object.getContext());
  }

  @Override
  public void bind(ActiveTeamCourseView object, EpoxyModel previousModel) {
    // A previous model of another class gives nothing to compare against, so the whole model is
    // bound.
    if (!(previousModel instanceof ActiveTeamCourseViewModel_)) {
      bind(object);
      return;
    }
    ActiveTeamCourseViewModel_ that = (ActiveTeamCourseViewModel_) previousModel;
    super.bind(object);
    // Each property is pushed only if it differs from the previous model. For example, if only
    // coverColor changed from 0 to a color, only coverColor is called and neither text is resolved
    // again.
    if (completionText_Int != that.completionText_Int) {
      object.completionText(completionText_Int);
    }
    if (coverColor_Int != that.coverColor_Int) {
      object.coverColor(coverColor_Int);
    }
    if (memberCount_StringAttributeData != null ? !memberCount_StringAttributeData.equals(that.memberCount_StringAttributeData) : that.memberCount_StringAttributeData != null) {
      object.memberCount = memberCount_StringAttributeData.toString(object.getContext());
    }
    // The click listener is reset only when one model has a listener and the other has none; two
    // different non-null listeners count as unchanged here.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, ActiveTeamCourseView object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, ActiveTeamCourseView object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ActiveTeamCourseView buildView(ViewGroup parent) {
    // Width fills the parent and height wraps the content; MarginLayoutParams lets margins be
    // applied to the item.
    ActiveTeamCourseView v = new ActiveTeamCourseView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @SuppressWarnings({"unchecked", "MismatchedReadAndWriteOfArray"})
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always takes the full span count, so in a grid the item fills a whole row; with 3 spans it
    // returns 3.
    return totalSpanCount;
  }

  @Override
  public ActiveTeamCourseViewModel_ reset() {
    onModelBoundListener_epoxyGeneratedModel = null;
    onModelUnboundListener_epoxyGeneratedModel = null;
    onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    assignedAttributes_epoxyGeneratedModel.clear();
    coverColor_Int = 0;
    completionText_Int = 0;
    title_StringAttributeData = new StringAttributeData();
    memberCount_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  /**
   * Each id overload forwards to EpoxyModel and returns this class, so chained calls keep the
   * concrete type.
   */
  @Override
  public ActiveTeamCourseViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ id(Number... otherIds) {
    super.id(otherIds);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ id(long id, long otherId) {
    super.id(id, otherId);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ layout(@LayoutRes int res) {
    // Layout resources are rejected for the same reason as in getDefaultLayout: the view is built
    // in code.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public ActiveTeamCourseViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public ActiveTeamCourseViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ActiveTeamCourseViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    ActiveTeamCourseViewModel_ that = (ActiveTeamCourseViewModel_) o;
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
    if (coverColor_Int != that.coverColor_Int) {
      return false;
    }
    if (completionText_Int != that.completionText_Int) {
      return false;
    }
    if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null) {
      return false;
    }
    if (memberCount_StringAttributeData != null ? !memberCount_StringAttributeData.equals(that.memberCount_StringAttributeData) : that.memberCount_StringAttributeData != null) {
      return false;
    }
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mixes in the same values equals checks, multiplying by 31 at each step. Each listener adds 1
    // when present and 0 when absent, so equal models always get the same hash.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + coverColor_Int;
    result = 31 * result + completionText_Int;
    result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (memberCount_StringAttributeData != null ? memberCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Lists this model's properties, then appends the base model's string.
    return "ActiveTeamCourseViewModel_{" +
        "coverColor_Int=" + coverColor_Int +
        ", completionText_Int=" + completionText_Int +
        ", title_StringAttributeData=" + title_StringAttributeData +
        ", memberCount_StringAttributeData=" + memberCount_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }
}
