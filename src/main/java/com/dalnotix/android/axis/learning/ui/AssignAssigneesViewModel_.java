/*
 * Describes one row of an Epoxy list that builds an AssignAssigneesView in code and passes it five
 * text attributes, two flags and a checked-change listener. Each setter calls onMutation, and the
 * five text setters also mark a bit in a bit set; addTo throws unless name, email, role, initials
 * and avatarColor have all been set. bind copies every value into the view. The two-argument bind
 * compares against the previous model and writes only the values that differ; handlePostBind then
 * calls useProps once all values are in place. equals and hashCode cover the same values so the
 * controller can diff models, and reset restores the defaults.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelCheckedChangeListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.StringAttributeData;
import com.airbnb.epoxy.WrappedEpoxyModelCheckedChangeListener;

import java.util.BitSet;

public class AssignAssigneesViewModel_ extends EpoxyModel<AssignAssigneesView> implements GeneratedModel<AssignAssigneesView>, AssignAssigneesViewModelBuilder {

  private OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  /**
   * Records which required text attributes have been given a value: bit 2 is name, 3 is email, 4
   * is role, 5 is initials and 6 is avatarColor, and only these bits are read. Every overload of a
   * text attribute sets the same bit, so a literal, a string resource or a plurals resource all
   * count as set. highlighted, checkedState and the listener have no bit and are optional.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(8);

  @Override
  public void addTo(EpoxyController modelCollector) {
    super.addTo(modelCollector);
    // The required-attribute checks run after the model has been added, so a missing value throws
    // while the controller is building its models. The bits are tested in the order role,
    // initials, name, avatarColor, email; with nothing set, the message names role.
    addWithDebugValidation(modelCollector);
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for role");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for initials");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for name");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(6)) {
      throw new IllegalStateException("A value is required for avatarColor");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for email");
    }
  }

  @Override
  protected int getDefaultLayout() {
    // The view comes from buildView rather than from a layout resource, so asking for a layout is
    // an error; layout(int) below throws for the same reason.
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  @Override
  public AssignAssigneesViewModel_ onChangeListener(OnModelCheckedChangeListener<AssignAssigneesViewModel_, AssignAssigneesView> onChangeListener) {
    // onMutation runs first in every setter so that Epoxy can catch a change made after the model
    // was added to a controller.
    onMutation();
    // This overload and the CompoundButton overload below write the same field, so whichever is
    // called last decides the listener; null clears it.
    if (onChangeListener == null) {
      this.onChangeListener_OnCheckedChangeListener = null;
    } else {
      // Adapts the model-aware listener to a plain checked-change listener for the view
      this.onChangeListener_OnCheckedChangeListener = new WrappedEpoxyModelCheckedChangeListener(onChangeListener);
    }
    return this;
  }

  /**
   * Holds a literal CharSequence, a string resource with optional format arguments, or a plurals
   * resource with a quantity, and resolves it to text only when toString(Context) is called.
   */
  private StringAttributeData name_StringAttributeData = new StringAttributeData();

  @Override
  public AssignAssigneesViewModel_ name(CharSequence name) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    // A null literal is rejected with IllegalArgumentException; the int overloads take a resource
    // id and have no null case.
    if (name == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    name_StringAttributeData.setValue(name);
    return this;
  }

  /**
   * Resolves the stored value against the given Context, so a resource-backed name is looked up in
   * that context's resources rather than fixed when the setter is called.
   */
  public CharSequence getName(Context context) {
    return name_StringAttributeData.toString(context);
  }

  private StringAttributeData email_StringAttributeData = new StringAttributeData();

  @Override
  public AssignAssigneesViewModel_ email(CharSequence email) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (email == null) {
      throw new IllegalArgumentException("email cannot be null");
    }
    email_StringAttributeData.setValue(email);
    return this;
  }

  public CharSequence getEmail(Context context) {
    return email_StringAttributeData.toString(context);
  }

  private StringAttributeData role_StringAttributeData = new StringAttributeData();

  @Override
  public AssignAssigneesViewModel_ role(CharSequence role) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (role == null) {
      throw new IllegalArgumentException("role cannot be null");
    }
    role_StringAttributeData.setValue(role);
    return this;
  }

  public CharSequence getRole(Context context) {
    return role_StringAttributeData.toString(context);
  }

  private StringAttributeData initials_StringAttributeData = new StringAttributeData();

  @Override
  public AssignAssigneesViewModel_ initials(CharSequence initials) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (initials == null) {
      throw new IllegalArgumentException("initials cannot be null");
    }
    initials_StringAttributeData.setValue(initials);
    return this;
  }

  public CharSequence getInitials(Context context) {
    return initials_StringAttributeData.toString(context);
  }

  private StringAttributeData avatarColor_StringAttributeData = new StringAttributeData();

  @Override
  public AssignAssigneesViewModel_ avatarColor(CharSequence avatarColor) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    if (avatarColor == null) {
      throw new IllegalArgumentException("avatarColor cannot be null");
    }
    avatarColor_StringAttributeData.setValue(avatarColor);
    return this;
  }

  public CharSequence getAvatarColor(Context context) {
    return avatarColor_StringAttributeData.toString(context);
  }

  /**
   * Defaults to false and is restored to false by reset; addTo does not require it.
   */
  private boolean highlighted_Boolean = false;

  @Override
  public AssignAssigneesViewModel_ highlighted(boolean highlighted) {
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  /**
   * Defaults to false; it is pushed to the view with setCheckedState on a full bind, and on a
   * diffing bind only when it differs from the previous model.
   */
  private boolean checkedState_Boolean = false;

  @Override
  public AssignAssigneesViewModel_ checkedState(boolean checkedState) {
    onMutation();
    this.checkedState_Boolean = checkedState;
    return this;
  }

  public boolean checkedState() {
    return checkedState_Boolean;
  }

  /**
   * Shared by both onChangeListener overloads and by the model-aware wrapper; it is compared only
   * by presence in equals, hashCode and the diffing bind.
   */
  private CompoundButton.OnCheckedChangeListener onChangeListener_OnCheckedChangeListener = null;

  @Override
  public AssignAssigneesViewModel_ onChangeListener(CompoundButton.OnCheckedChangeListener onChangeListener) {
    onMutation();
    this.onChangeListener_OnCheckedChangeListener = onChangeListener;
    return this;
  }

  public CompoundButton.OnCheckedChangeListener onChangeListener() {
    return onChangeListener_OnCheckedChangeListener;
  }

  @Override
  public AssignAssigneesViewModel_ name(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ name(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ nameQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    name_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ email(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ email(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ emailQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    email_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ role(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ role(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ roleQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    role_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ initials(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ initials(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ initialsQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    initials_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ avatarColor(@StringRes int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ avatarColor(@StringRes int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ avatarColorQuantityRes(@PluralsRes int pluralRes, int quantity, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(6);
    avatarColor_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onBind(OnModelBoundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelBoundListener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onUnbind(OnModelUnboundListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelUnboundListener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityStateChangedListener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AssignAssigneesViewModel_, AssignAssigneesView> onModelVisibilityChangedListener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  public AssignAssigneesViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public AssignAssigneesViewModel_ reset() {
    // Clearing the bits means addTo again demands all five text attributes after a reset. The text
    // holders are replaced with fresh, empty StringAttributeData instances.
    assignedAttributes_epoxyGeneratedModel.clear();
    checkedState_Boolean = false;
    highlighted_Boolean = false;
    name_StringAttributeData = new StringAttributeData();
    email_StringAttributeData = new StringAttributeData();
    role_StringAttributeData = new StringAttributeData();
    initials_StringAttributeData = new StringAttributeData();
    avatarColor_StringAttributeData = new StringAttributeData();
    onChangeListener_OnCheckedChangeListener = null;
    super.reset();
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, AssignAssigneesView view) {
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, AssignAssigneesView view) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  public void handlePreBind(EpoxyViewHolder holder, AssignAssigneesView object, int position) {
    // Throws with this message if the model's state differs from what it was when added; the
    // position is included to identify the row.
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  public void handlePostBind(AssignAssigneesView object, int position) {
    // A second check catches changes made during bind itself. useProps is called only after every
    // value has been written by either bind path, so the view receives the full set at once.
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    // Always spans the whole grid row; with a total of 3 spans, this returns 3.
    return totalSpanCount;
  }

  @Override
  public void bind(AssignAssigneesView object) {
    super.bind(object);
    // Text values are resolved with the view's own context, so resource-backed values follow that
    // view's configuration.
    object.setHighlighted(highlighted_Boolean);
    object.role = role_StringAttributeData.toString(object.getContext());
    object.initials = initials_StringAttributeData.toString(object.getContext());
    object.name = name_StringAttributeData.toString(object.getContext());
    object.setCheckedState(checkedState_Boolean);
    object.avatarColor = avatarColor_StringAttributeData.toString(object.getContext());
    object.email = email_StringAttributeData.toString(object.getContext());
    object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
  }

  @Override
  public void bind(AssignAssigneesView object, EpoxyModel previousModel) {
    // A previous model of another type, or null (instanceof is false for null), gets a full bind,
    // since there is nothing comparable to diff against.
    if (!(previousModel instanceof AssignAssigneesViewModel_)) {
      bind(object);
      return;
    }
    AssignAssigneesViewModel_ that = (AssignAssigneesViewModel_) previousModel;
    // super.bind is called here because this path does not go through bind(object).
    super.bind(object);
    boolean oldValue = this.highlighted_Boolean;
    if (oldValue != that.highlighted_Boolean) {
      object.setHighlighted(this.highlighted_Boolean);
    }
    // StringAttributeData equality decides whether the view field is rewritten. If the previous
    // and current role hold the same literal, object.role is left as it is and the text is not
    // resolved again.
    if (this.role_StringAttributeData != null ? !this.role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null) {
      object.role = this.role_StringAttributeData.toString(object.getContext());
    }
    if (this.initials_StringAttributeData != null ? !this.initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null) {
      object.initials = this.initials_StringAttributeData.toString(object.getContext());
    }
    if (this.name_StringAttributeData != null ? !this.name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null) {
      object.name = this.name_StringAttributeData.toString(object.getContext());
    }
    boolean oldValue1 = this.checkedState_Boolean;
    if (oldValue1 != that.checkedState_Boolean) {
      object.setCheckedState(this.checkedState_Boolean);
    }
    if (this.avatarColor_StringAttributeData != null ? !this.avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null) {
      object.avatarColor = this.avatarColor_StringAttributeData.toString(object.getContext());
    }
    if (this.email_StringAttributeData != null ? !this.email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null) {
      object.email = this.email_StringAttributeData.toString(object.getContext());
    }
    // Only a change between having and not having a listener is pushed to the view, which matches
    // the presence-only comparison in equals.
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
    }
  }

  @Override
  public AssignAssigneesViewModel_ id(long id) {
    // Each id overload delegates to EpoxyModel and returns this type so chaining keeps the
    // model-specific setters.
    super.id(id);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(CharSequence key, long secondaryKey) {
    super.id(key, secondaryKey);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(@Nullable Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ id(long key1, long key2) {
    super.id(key1, key2);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AssignAssigneesViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public AssignAssigneesView buildView(ViewGroup parent) {
    // The view is built with the parent's context, takes the full width and wraps its height;
    // MarginLayoutParams let margins be applied to the row later.
    AssignAssigneesView v = new AssignAssigneesView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  public void unbind(AssignAssigneesView object) {
    super.unbind(object);
    // Removes the listener when the view is unbound, so a recycled view does not keep calling the
    // handler that came from this model.
    object.setOnChangeListener(null);
  }

  @Override
  public boolean equals(Object o) {
    // Two models are equal when both flags, all five text attributes and the presence of a
    // listener match. Which listener each one holds is not compared.
    if (o == this) return true;
    if (!(o instanceof AssignAssigneesViewModel_)) return false;
    if (!super.equals(o)) return false;
    AssignAssigneesViewModel_ that = (AssignAssigneesViewModel_) o;
    if (checkedState_Boolean != that.checkedState_Boolean) {
      return false;
    }
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if (name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null) {
      return false;
    }
    if (email_StringAttributeData != null ? !email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null) {
      return false;
    }
    if (role_StringAttributeData != null ? !role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null) {
      return false;
    }
    if (initials_StringAttributeData != null ? !initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null) {
      return false;
    }
    if (avatarColor_StringAttributeData != null ? !avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null) {
      return false;
    }
    if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Folds each value into the hash with factor 31. Booleans and listener presence add 1 or 0, so
    // if checkedState is true and the running value is r, the result becomes 31*r+1.
    int result = super.hashCode();
    result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
    result = 31 * result + (checkedState_Boolean ? 1 : 0);
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (name_StringAttributeData != null ? name_StringAttributeData.hashCode() : 0);
    result = 31 * result + (email_StringAttributeData != null ? email_StringAttributeData.hashCode() : 0);
    result = 31 * result + (role_StringAttributeData != null ? role_StringAttributeData.hashCode() : 0);
    result = 31 * result + (initials_StringAttributeData != null ? initials_StringAttributeData.hashCode() : 0);
    result = 31 * result + (avatarColor_StringAttributeData != null ? avatarColor_StringAttributeData.hashCode() : 0);
    result = 31 * result + (onChangeListener_OnCheckedChangeListener != null ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // The base model's own toString is appended after the closing brace.
    return "AssignAssigneesViewModel_{" +
        "checkedState_Boolean=" + checkedState_Boolean +
        ", highlighted_Boolean=" + highlighted_Boolean +
        ", name_StringAttributeData=" + name_StringAttributeData +
        ", email_StringAttributeData=" + email_StringAttributeData +
        ", role_StringAttributeData=" + role_StringAttributeData +
        ", initials_StringAttributeData=" + initials_StringAttributeData +
        ", avatarColor_StringAttributeData=" + avatarColor_StringAttributeData +
        ", onChangeListener_OnCheckedChangeListener=" + onChangeListener_OnCheckedChangeListener +
        "}" + super.toString();
  }
}
