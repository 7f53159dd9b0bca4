/*
 * Holds the values for one ManagerDetailView row in an Epoxy list and pushes them into that view.
 * Fluent setters record each assigned attribute as a bit in a nine-bit set. addTo refuses the
 * model unless the six attributes at bits 2 to 7 have been set; the two progress values and the
 * click listener are optional. bind writes every value into the view, while the two-argument bind
 * compares against the previously bound model and writes only what differs; handlePostBind then
 * ends with useProps. unbind drops the click listener and calls cleanUp, and equals and hashCode
 * cover the values but only the presence of each listener.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.j0;
import com.airbnb.epoxy.m0;
import com.airbnb.epoxy.n;
import com.airbnb.epoxy.o0;
import com.airbnb.epoxy.p0;
import com.airbnb.epoxy.q0;
import com.airbnb.epoxy.r0;
import com.airbnb.epoxy.s;
import com.airbnb.epoxy.u;
import com.airbnb.epoxy.v;
import com.airbnb.epoxy.x0;

import java.util.BitSet;

/**
 * Every setter returns this same instance so calls can be chained. The view is always created in
 * code by buildView and never inflated from a layout resource.
 */
public class ManagerDetailViewModel_ extends s<ManagerDetailView>
    implements v<ManagerDetailView>, ManagerDetailViewModelBuilder {

  /**
   * Called from handlePostBind before the second state check. Only its presence, not which
   * callback it is, counts in equals and hashCode.
   */
  private j0<ManagerDetailViewModel_, ManagerDetailView> onModelBoundListener_epoxyGeneratedModel;

  /**
   * Called from unbind after super.unbind and before the view's click listener is cleared; reset
   * sets it back to null.
   */
  private o0<ManagerDetailViewModel_, ManagerDetailView> onModelUnboundListener_epoxyGeneratedModel;

  /**
   * Handed the new visibility state before the superclass handler runs.
   */
  private q0<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;

  /**
   * Handed the visible percentages and pixel sizes before the superclass handler runs.
   */
  private p0<ManagerDetailViewModel_, ManagerDetailView> onModelVisibilityChangedListener_epoxyGeneratedModel;

  /**
   * One bit per attribute: 0 progressValue, 1 progressMax, 2 completionStatus, 3 name, 4 username,
   * 5 version, 6 stepProgressText, 7 completed, 8 listener. Only bits 2 to 7 are checked, and only
   * in addTo; reset clears all nine.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(9);

  /**
   * Starts at 0 from the constructor and from reset. Bit 0 records an explicit call even when the
   * value passed is 0, but nothing reads that bit.
   */
  private int progressValue_Int;

  private int progressMax_Int;

  /**
   * Stays null until completionStatus is called. That setter rejects null before setting bit 2, so
   * a model that passed addTo always carries a non-null value here.
   */
  private AssignmentCompletionStatus completionStatus_AssignmentCompletionStatus;

  /**
   * Each text attribute has its own r0 holder that is never null: every field starts with a new
   * instance and reset replaces it with another, so the null branches in equals, hashCode and the
   * diffing bind are not taken.
   */
  private r0 name_StringAttributeData = new r0();

  private r0 username_StringAttributeData = new r0();

  private r0 version_StringAttributeData = new r0();

  private r0 stepProgressText_StringAttributeData = new r0();

  private r0 completed_StringAttributeData = new r0();

  /**
   * Null means the view gets no click handler; bind passes the field to setListener even when it
   * is null.
   */
  private View.OnClickListener listener_OnClickListener = null;

  public ManagerDetailViewModel_() {
    super();
    // Both progress values start at 0, the same values reset restores.
    this.progressValue_Int = 0;
    this.progressMax_Int = 0;
  }

  @Override
  public void addTo(n modelCollector) {
    super.addTo(modelCollector);
    addWithDebugValidation(modelCollector);
    // These checks run only after the model has already been passed to the collector, so a missing
    // value surfaces as an IllegalStateException from this call. The order decides which message
    // appears: a model missing both name and version reports name, because stepProgressText and
    // name are checked first.
    if (!assignedAttributes_epoxyGeneratedModel.get(6)) {
      throw new IllegalStateException("A value is required for stepProgressText");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for name");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for completionStatus");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(7)) {
      throw new IllegalStateException("A value is required for completed");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for version");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for username");
    }
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always spans the whole row: with 3 spans this returns 3, so the item never shares a line
    // with another.
    return totalSpanCount;
  }

  @Override
  protected int getDefaultLayout() {
    // The view only ever comes from buildView, so asking for a layout resource throws instead of
    // returning an id.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public void handlePreBind(final u holder, final ManagerDetailView object,
      final int position) {
    // Runs before any value reaches the view; the position is passed along with the message used
    // if the model was edited after being added.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public void handlePostBind(final ManagerDetailView object, int position) {
    // The bound callback runs before the second check, so that check also covers edits made from
    // inside the callback.
    if (onModelBoundListener_epoxyGeneratedModel != null) {
      onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
    }
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // useProps is the last step, after the bound callback and the state check have both run.
    object.useProps();
  }

  @Override
  public ManagerDetailViewModel_ spanSizeOverride(
      @Nullable s.c_2 spanSizeOverride) {
    // Delegates and returns this typed as ManagerDetailViewModel_, so chaining keeps the concrete
    // type.
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ layout(int layoutRes) {
    // Same rule as getDefaultLayout: a resource id is never accepted.
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  /**
   * Add a stateful int that will be passed to {@link ManagerDetailView#progressValue(int)}
   */
  public ManagerDetailViewModel_ progressValue(int progressValue) {
    // Bit 0 is never checked in addTo, so leaving progressValue unset keeps the default 0 without
    // error.
    assignedAttributes_epoxyGeneratedModel.set(0);
    onMutation();
    this.progressValue_Int = progressValue;
    return this;
  }

  /**
   * @return value set with {@link #progressValue(int)} or its default value
   */
  public int progressValue() {
    // Returns 0 when never set or after reset.
    return progressValue_Int;
  }

  /**
   * Add a stateful int that will be passed to {@link ManagerDetailView#progressMax(int)}
   */
  public ManagerDetailViewModel_ progressMax(int progressMax) {
    // Bit 1 is likewise optional; an unset progressMax binds as 0.
    assignedAttributes_epoxyGeneratedModel.set(1);
    onMutation();
    this.progressMax_Int = progressMax;
    return this;
  }

  /**
   * @return value set with {@link #progressMax(int)} or its default value
   */
  public int progressMax() {
    return progressMax_Int;
  }

  /**
   * Add a stateful parameter that will be passed to {@link ManagerDetailView#completionStatus(AssignmentCompletionStatus)}
   */
  public ManagerDetailViewModel_ completionStatus(
      AssignmentCompletionStatus completionStatus) {
    // Null is rejected before bit 2 is set, so a failed call leaves completionStatus reported as
    // missing by addTo.
    if (completionStatus == null) {
      throw new IllegalArgumentException("completionStatus cannot be null");
    }
    assignedAttributes_epoxyGeneratedModel.set(2);
    onMutation();
    this.completionStatus_AssignmentCompletionStatus = completionStatus;
    return this;
  }

  /**
   * @return value set with {@link #completionStatus(AssignmentCompletionStatus)} or its default value
   */
  public AssignmentCompletionStatus completionStatus() {
    // Returns null when completionStatus has never been set or after reset.
    return completionStatus_AssignmentCompletionStatus;
  }

  /**
   * Add a stateful parameter that will be assigned to {@link ManagerDetailView#name}
   */
  public ManagerDetailViewModel_ name(CharSequence name) {
    // Unlike completionStatus, onMutation runs and bit 3 is set before the null check, so a
    // rejected null still leaves bit 3 set while the holder keeps whatever it held before.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    // Stored through e; getName and both bind methods read it back through f with a Context.
    this.name_StringAttributeData.e(name);
    return this;
  }

  /**
   * Takes a string resource id instead of text and passes it to the holder's b. Every name variant
   * sets bit 3, so any one of them satisfies addTo.
   */
  public ManagerDetailViewModel_ name(@StringRes int name_StringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.name_StringAttributeData.b(name_StringRes);
    return this;
  }

  public ManagerDetailViewModel_ nameQuantityRes(@PluralsRes int pluralQuantityRes, int pluralCount, Object... pluralsFormatArgs)  {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.name_StringAttributeData.c(pluralQuantityRes, pluralCount, pluralsFormatArgs);
    return this;
  }

  /**
   * Passes the resource id with its format arguments to d; neither is checked for null here.
   */
  public ManagerDetailViewModel_ name(@StringRes int name_StringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.name_StringAttributeData.d(name_StringRes, formatArgs);
    return this;
  }

  /**
   * @return value set with {@link #name(CharSequence)} or its default value
   */
  public CharSequence getName(Context context) {
    // Reads through f with the caller's Context, the same way bind reads it with the view's own
    // context.
    return name_StringAttributeData.f(context);
  }

  /**
   * Add a stateful parameter that will be assigned to {@link ManagerDetailView#username}
   */
  public ManagerDetailViewModel_ username(CharSequence username) {
    // Same pattern as name, on bit 4; username is the last attribute addTo checks.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (username == null) {
      throw new IllegalArgumentException("username cannot be null");
    }
    this.username_StringAttributeData.e(username);
    return this;
  }

  public ManagerDetailViewModel_ username(@StringRes int username_StringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.username_StringAttributeData.b(username_StringRes);
    return this;
  }

  /**
   * Plural form for username, handed to c like the name variant.
   */
  public ManagerDetailViewModel_ usernameQuantityRes(@PluralsRes int pluralQuantityRes, int pluralCount, Object... pluralsFormatArgs)  {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.username_StringAttributeData.c(pluralQuantityRes, pluralCount, pluralsFormatArgs);
    return this;
  }

  public ManagerDetailViewModel_ username(@StringRes int username_StringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    this.username_StringAttributeData.d(username_StringRes, formatArgs);
    return this;
  }

  /**
   * @return value set with {@link #username(CharSequence)} or its default value
   */
  public CharSequence getUsername(Context context) {
    return username_StringAttributeData.f(context);
  }

  /**
   * Add a stateful parameter that will be assigned to {@link ManagerDetailView#version}
   */
  public ManagerDetailViewModel_ version(CharSequence version) {
    // Same pattern as name, on bit 5, checked fifth in addTo.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (version == null) {
      throw new IllegalArgumentException("version cannot be null");
    }
    this.version_StringAttributeData.e(version);
    return this;
  }

  public ManagerDetailViewModel_ version(@StringRes int version_StringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.version_StringAttributeData.b(version_StringRes);
    return this;
  }

  public ManagerDetailViewModel_ versionQuantityRes(@PluralsRes int pluralQuantityRes, int pluralCount, Object... pluralsFormatArgs)  {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.version_StringAttributeData.c(pluralQuantityRes, pluralCount, pluralsFormatArgs);
    return this;
  }

  public ManagerDetailViewModel_ version(@StringRes int version_StringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    this.version_StringAttributeData.d(version_StringRes, formatArgs);
    return this;
  }

  /**
   * @return value set with {@link #version(CharSequence)} or its default value
   */
  public CharSequence getVersion(Context context) {
    return version_StringAttributeData.f(context);
  }

  /**
   * Add a stateful parameter that will be assigned to {@link ManagerDetailView#stepProgressText}
   */
  public ManagerDetailViewModel_ stepProgressText(CharSequence stepProgressText) {
    // Bit 6; this is the first attribute addTo checks, so its message appears before that of any
    // other missing attribute.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    if (stepProgressText == null) {
      throw new IllegalArgumentException("stepProgressText cannot be null");
    }
    this.stepProgressText_StringAttributeData.e(stepProgressText);
    return this;
  }

  public ManagerDetailViewModel_ stepProgressText(@StringRes int stepProgressText_StringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.stepProgressText_StringAttributeData.b(stepProgressText_StringRes);
    return this;
  }

  public ManagerDetailViewModel_ stepProgressTextQuantityRes(@PluralsRes int pluralQuantityRes, int pluralCount, Object... pluralsFormatArgs)  {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.stepProgressText_StringAttributeData.c(pluralQuantityRes, pluralCount, pluralsFormatArgs);
    return this;
  }

  public ManagerDetailViewModel_ stepProgressText(@StringRes int stepProgressText_StringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    this.stepProgressText_StringAttributeData.d(stepProgressText_StringRes, formatArgs);
    return this;
  }

  /**
   * @return value set with {@link #stepProgressText(CharSequence)} or its default value
   */
  public CharSequence getStepProgressText(Context context) {
    return stepProgressText_StringAttributeData.f(context);
  }

  /**
   * Add a stateful parameter that will be assigned to {@link ManagerDetailView#completed}
   */
  public ManagerDetailViewModel_ completed(CharSequence completed) {
    // Bit 7, checked fourth in addTo, after stepProgressText, name and completionStatus.
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    if (completed == null) {
      throw new IllegalArgumentException("completed cannot be null");
    }
    this.completed_StringAttributeData.e(completed);
    return this;
  }

  public ManagerDetailViewModel_ completed(@StringRes int completed_StringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    this.completed_StringAttributeData.b(completed_StringRes);
    return this;
  }

  public ManagerDetailViewModel_ completedQuantityRes(@PluralsRes int pluralQuantityRes, int pluralCount, Object... pluralsFormatArgs)  {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    this.completed_StringAttributeData.c(pluralQuantityRes, pluralCount, pluralsFormatArgs);
    return this;
  }

  public ManagerDetailViewModel_ completed(@StringRes int completed_StringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(7);
    this.completed_StringAttributeData.d(completed_StringRes, formatArgs);
    return this;
  }

  /**
   * @return value set with {@link #completed(CharSequence)} or its default value
   */
  public CharSequence getCompleted(Context context) {
    return completed_StringAttributeData.f(context);
  }

  /**
   * Wraps the model click listener into a {@link View.OnClickListener} that will be passed to
   * {@link ManagerDetailView#setListener(View.OnClickListener)}
   */
  public ManagerDetailViewModel_ listener(@Nullable m0<ManagerDetailViewModel_, ManagerDetailView> listener) {
    // Bit 8 is set for null too, and addTo never checks it. Null clears the field; any other
    // listener is wrapped in x0, which is stored as the View.OnClickListener.
    assignedAttributes_epoxyGeneratedModel.set(8);
    onMutation();
    if (listener == null) {
      this.listener_OnClickListener = null;
    } else {
      this.listener_OnClickListener = new x0<>(listener);
    }
    return this;
  }

  /**
   * Add a stateful parameter that will be passed to {@link ManagerDetailView#setListener(View.OnClickListener)}
   */
  public ManagerDetailViewModel_ listener(@Nullable View.OnClickListener listener) {
    // Writes the same field as the m0 overload, so whichever of the two is called last wins.
    assignedAttributes_epoxyGeneratedModel.set(8);
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  /**
   * @return value set with {@link #listener(View.OnClickListener)} or its default value
   */
  @Nullable
  public View.OnClickListener listener() {
    // Returns the x0 wrapper, not the m0 passed in, when the listener came from the m0 overload.
    return listener_OnClickListener;
  }

  @Override
  public ManagerDetailViewModel_ onBind(
      j0<ManagerDetailViewModel_, ManagerDetailView> listener) {
    // Registering a callback counts as a mutation. Since equals compares callbacks only by
    // presence, adding or removing one changes equality, while replacing one with another does
    // not.
    onMutation();
    this.onModelBoundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public ManagerDetailViewModel_ onUnbind(
      o0<ManagerDetailViewModel_, ManagerDetailView> listener) {
    onMutation();
    this.onModelUnboundListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public ManagerDetailViewModel_ onVisibilityStateChanged(
      q0<ManagerDetailViewModel_, ManagerDetailView> listener) {
    onMutation();
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, final ManagerDetailView object) {
    if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
      // Passes this model, the view and the new state to the callback's a, then lets the
      // superclass handle the change.
      onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, visibilityState);
    }
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public ManagerDetailViewModel_ onVisibilityChanged(
      p0<ManagerDetailViewModel_, ManagerDetailView> listener) {
    onMutation();
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
    return this;
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, final ManagerDetailView object) {
    if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
      // The callback gets both percentages and both pixel sizes in the same order as this method
      // received them, before the superclass sees them.
      onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
    }
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  @Override
  public ManagerDetailViewModel_ id(long id) {
    // The id overloads, show and hide all delegate unchanged and only narrow the return type for
    // chaining.
    super.id(id);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ id(CharSequence key, long secondaryKey) {
    super.id(key, secondaryKey);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public ManagerDetailViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public ManagerDetailViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public ManagerDetailViewModel_ reset(
      ) {
    // Clears every callback, all nine assignment bits and every value, restoring the constructor's
    // state. Afterwards addTo fails until the six required attributes are set again.
    this.onModelBoundListener_epoxyGeneratedModel = null;
    this.onModelUnboundListener_epoxyGeneratedModel = null;
    this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
    this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
    this.assignedAttributes_epoxyGeneratedModel.clear();
    this.progressValue_Int = 0;
    this.progressMax_Int = 0;
    this.completionStatus_AssignmentCompletionStatus = null;
    // New holders are created rather than cleared, which keeps the five text fields non-null.
    this.name_StringAttributeData = new r0();
    this.username_StringAttributeData = new r0();
    this.version_StringAttributeData = new r0();
    this.stepProgressText_StringAttributeData = new r0();
    this.completed_StringAttributeData = new r0();
    this.listener_OnClickListener = null;
    // super.reset runs only after this class's fields have been restored.
    super.reset();
    return this;
  }

  @Override
  public void bind(ManagerDetailView object) {
    // super.bind runs first. Text attributes are read through f with the view's own context and
    // assigned directly to the view's fields; the other attributes go through the view's methods.
    super.bind(object);
    object.stepProgressText = stepProgressText_StringAttributeData.f(object.getContext());
    object.progressMax(progressMax_Int);
    object.name = name_StringAttributeData.f(object.getContext());
    // setListener also receives null when no listener was set, replacing whatever handler the view
    // held before.
    object.setListener(listener_OnClickListener);
    object.completionStatus(completionStatus_AssignmentCompletionStatus);
    object.completed = completed_StringAttributeData.f(object.getContext());
    object.progressValue(progressValue_Int);
    object.version = version_StringAttributeData.f(object.getContext());
    object.username = username_StringAttributeData.f(object.getContext());
  }

  @Override
  public void bind(ManagerDetailView object, s previousModel) {
    // A previous model of another type gives nothing to compare against, so every value is written
    // in full.
    if (!(previousModel instanceof ManagerDetailViewModel_)) {
      bind(object);
      return;
    }
    ManagerDetailViewModel_ that = (ManagerDetailViewModel_) previousModel;
    super.bind(object);
    // Each attribute is written only when it differs from the previous model. For example, if only
    // progressValue moved from 3 to 4, just progressValue(4) is called and every text field is
    // left as it was.
    if ((stepProgressText_StringAttributeData != null ? !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData) : that.stepProgressText_StringAttributeData != null)) {
      object.stepProgressText = stepProgressText_StringAttributeData.f(object.getContext());
    }
    if (progressMax_Int != that.progressMax_Int) {
      object.progressMax(progressMax_Int);
    }
    if ((name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null)) {
      object.name = name_StringAttributeData.f(object.getContext());
    }
    // Only a change between null and non-null reaches the view here; replacing one non-null
    // listener with another leaves the view holding the previous model's listener.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if ((completionStatus_AssignmentCompletionStatus != null ? !completionStatus_AssignmentCompletionStatus.equals(that.completionStatus_AssignmentCompletionStatus) : that.completionStatus_AssignmentCompletionStatus != null)) {
      object.completionStatus(completionStatus_AssignmentCompletionStatus);
    }
    if ((completed_StringAttributeData != null ? !completed_StringAttributeData.equals(that.completed_StringAttributeData) : that.completed_StringAttributeData != null)) {
      object.completed = completed_StringAttributeData.f(object.getContext());
    }
    if (progressValue_Int != that.progressValue_Int) {
      object.progressValue(progressValue_Int);
    }
    if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
      object.version = version_StringAttributeData.f(object.getContext());
    }
    if ((username_StringAttributeData != null ? !username_StringAttributeData.equals(that.username_StringAttributeData) : that.username_StringAttributeData != null)) {
      object.username = username_StringAttributeData.f(object.getContext());
    }
  }

  @Override
  public void unbind(ManagerDetailView object) {
    // super.unbind runs first, then the unbound callback, then the view drops its click listener
    // and cleanUp runs.
    super.unbind(object);
    if (onModelUnboundListener_epoxyGeneratedModel != null) {
      onModelUnboundListener_epoxyGeneratedModel.a(this, object);
    }
    object.setListener(null);object.cleanUp();
  }

  @Override
  public String toString() {
    // Lists the attribute values and the click listener, but not the four callbacks or the
    // assignment bits, followed by the superclass's string.
    return "ManagerDetailViewModel_{" +
        "progressValue_Int=" + progressValue_Int +
        ", progressMax_Int=" + progressMax_Int +
        ", completionStatus_AssignmentCompletionStatus=" + completionStatus_AssignmentCompletionStatus +
        ", name_StringAttributeData=" + name_StringAttributeData +
        ", username_StringAttributeData=" + username_StringAttributeData +
        ", version_StringAttributeData=" + version_StringAttributeData +
        ", stepProgressText_StringAttributeData=" + stepProgressText_StringAttributeData +
        ", completed_StringAttributeData=" + completed_StringAttributeData +
        ", listener_OnClickListener=" + listener_OnClickListener +
        "}" + super.toString();
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  protected ManagerDetailView buildView(ViewGroup parent) {
    // Built in code from the parent's context, filling the parent's width and wrapping the height
    // of its content.
    ManagerDetailView v = new ManagerDetailView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ManagerDetailViewModel_)) {
      return false;
    }
    // Superclass state is compared first. Then each callback is compared only by presence, the two
    // ints by value, completionStatus and the five text holders with their own equals, and the
    // click listener by presence.
    if (!super.equals(o)) {
      return false;
    }
    ManagerDetailViewModel_ that = (ManagerDetailViewModel_) o;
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
    if (progressValue_Int != that.progressValue_Int) {
      return false;
    }
    if (progressMax_Int != that.progressMax_Int) {
      return false;
    }
    if (completionStatus_AssignmentCompletionStatus != null ? !completionStatus_AssignmentCompletionStatus.equals(that.completionStatus_AssignmentCompletionStatus) : that.completionStatus_AssignmentCompletionStatus != null) {
      return false;
    }
    if (name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null) {
      return false;
    }
    if (username_StringAttributeData != null ? !username_StringAttributeData.equals(that.username_StringAttributeData) : that.username_StringAttributeData != null) {
      return false;
    }
    if (version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null) {
      return false;
    }
    if (stepProgressText_StringAttributeData != null ? !stepProgressText_StringAttributeData.equals(that.stepProgressText_StringAttributeData) : that.stepProgressText_StringAttributeData != null) {
      return false;
    }
    if (completed_StringAttributeData != null ? !completed_StringAttributeData.equals(that.completed_StringAttributeData) : that.completed_StringAttributeData != null) {
      return false;
    }
    // As in the diffing bind, two different non-null click listeners count as equal.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Mixes the same fields as equals with the multiplier 31, and each callback and the click
    // listener adds 1 when present. From a superclass hash of 0 with only the bound callback set,
    // the first four steps give 1, 31, 961 and 29791; overflow wraps silently in int arithmetic.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    // The ints go in unchanged, so a progressValue of 5 adds 5 after the multiply.
    result = 31 * result + progressValue_Int;
    result = 31 * result + progressMax_Int;
    result = 31 * result + (completionStatus_AssignmentCompletionStatus != null ? completionStatus_AssignmentCompletionStatus.hashCode() : 0);
    result = 31 * result + (name_StringAttributeData != null ? name_StringAttributeData.hashCode() : 0);
    result = 31 * result + (username_StringAttributeData != null ? username_StringAttributeData.hashCode() : 0);
    result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
    result = 31 * result + (stepProgressText_StringAttributeData != null ? stepProgressText_StringAttributeData.hashCode() : 0);
    result = 31 * result + (completed_StringAttributeData != null ? completed_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }
}
