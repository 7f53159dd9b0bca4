/*
 * Holds one assignee row's attributes, checks them when the row is added to an EpoxyController,
 * and writes them into an AssignAssigneesEditView that it builds in code. Each text setter sets a
 * bit in assignedAttributes_epoxyGeneratedModel and stores its value unresolved in a
 * StringAttributeData, and addTo refuses the model unless all five bits are set. At bind time each
 * value is resolved with the view's context and assigned to the view, then handlePostBind calls
 * useProps. equals and hashCode cover the same six attributes, and bind(view, previousModel)
 * rewrites only the ones that differ from the previous model.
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

/**
 * Epoxy model that binds its attributes to an {@link AssignAssigneesEditView}.
 */
public class AssignAssigneesEditViewModel_ extends EpoxyModel<AssignAssigneesEditView> implements GeneratedModel<AssignAssigneesEditView>, AssignAssigneesEditViewModelBuilder {
  private OnModelBoundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Each bit is set by one attribute's setters: 1 name, 2 email, 3 role, 4 initials, 5
   * avatarColor. Bit 0 is never set because highlighted is optional. Only addTo reads this set and
   * only reset clears it.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);

  private boolean highlighted_Boolean = false;
  /**
   * Each text attribute keeps a StringAttributeData rather than a string, so a resource id, its
   * format arguments or a plural quantity can be stored now and resolved later with a Context.
   * These fields are only replaced in reset and are never set to null.
   */
  private StringAttributeData name_StringAttributeData = new StringAttributeData();
  private StringAttributeData email_StringAttributeData = new StringAttributeData();
  private StringAttributeData role_StringAttributeData = new StringAttributeData();
  private StringAttributeData initials_StringAttributeData = new StringAttributeData();
  private StringAttributeData avatarColor_StringAttributeData = new StringAttributeData();

  /**
   * The view has no layout resource because buildView creates it in code, so the default layout
   * path must not be used.
   */
  @Override
  protected int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  /**
   * Runs the base add and debug validation first, then requires every text attribute. The checks
   * run in the order role, initials, name, avatarColor, email, so the first missing one is
   * reported: with only name and email set, the call throws "A value is required for role".
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for role");
        }   if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for initials");
        }   if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
      throw new IllegalStateException("A value is required for name");
        }   if (!assignedAttributes_epoxyGeneratedModel.get(5)) {
      throw new IllegalStateException("A value is required for avatarColor");
        }   if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for email");
        }   }

  /**
   * Rejects any layout override for the same reason getDefaultLayout throws.
   */
  @Override
  public AssignAssigneesEditViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  /**
   * Unlike the text setters, this sets no bit, so addTo never demands it. onMutation still runs
   * first so the base class can detect edits made after the model was added.
   */
  public AssignAssigneesEditViewModel_ highlighted(boolean highlighted) {
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  /**
   * Each getter resolves the stored value with the caller's context, so a resource-backed value
   * yields the text for that context's resources and configuration.
   */
  public CharSequence getName(Context context) {
    return name_StringAttributeData.toString(context);
  }

  public CharSequence getEmail(Context context) {
    return email_StringAttributeData.toString(context);
  }

  public CharSequence getRole(Context context) {
    return role_StringAttributeData.toString(context);
  }

  public CharSequence getInitials(Context context) {
    return initials_StringAttributeData.toString(context);
  }

  public CharSequence getAvatarColor(Context context) {
    return avatarColor_StringAttributeData.toString(context);
  }

  /**
   * Creates the view in code with the parent's context. Width matches the parent and height wraps
   * the content, and MarginLayoutParams leave room for margins.
   */
  @Override
  public AssignAssigneesEditView buildView(ViewGroup parent) {
    AssignAssigneesEditView view = new AssignAssigneesEditView(parent.getContext());
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  /**
   * Fails if any attribute was changed between adding the model and binding it, and reports the
   * adapter position.
   */
  @Override
  public void handlePreBind(final EpoxyViewHolder holder, final AssignAssigneesEditView view, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  /**
   * Repeats the check after bind, then calls useProps only once all attributes have been assigned,
   * so the view gets the complete set of values at once.
   */
  @Override
  public void handlePostBind(final AssignAssigneesEditView view, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    view.useProps();
  }

  @Override
  public void unbind(AssignAssigneesEditView view) {
    super.unbind(view);
  }

  /**
   * Clears every assigned bit and swaps in new StringAttributeData instances instead of editing
   * the old ones, so no earlier value survives. After this, addTo fails again until all five text
   * attributes are set anew.
   */
  @Override
  public AssignAssigneesEditViewModel_ reset() {
    assignedAttributes_epoxyGeneratedModel.clear();
    highlighted_Boolean = false;
    name_StringAttributeData = new StringAttributeData();
    email_StringAttributeData = new StringAttributeData();
    role_StringAttributeData = new StringAttributeData();
    initials_StringAttributeData = new StringAttributeData();
    avatarColor_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState,
      AssignAssigneesEditView view) {
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AssignAssigneesEditView view) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  /**
   * Takes the whole row in a grid: with a totalSpanCount of 3 it returns 3, so the item spans
   * every column.
   */
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  /**
   * The id overloads delegate to the base class and return this typed as the model, so chained
   * calls keep access to this class's setters.
   */
  public AssignAssigneesEditViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  public AssignAssigneesEditViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  public AssignAssigneesEditViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  public AssignAssigneesEditViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  public AssignAssigneesEditViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  public AssignAssigneesEditViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  /**
   * show and hide keep the same typed return so they can be chained.
   */
  public AssignAssigneesEditViewModel_ show() {
    super.show();
    return this;
  }

  public AssignAssigneesEditViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  public AssignAssigneesEditViewModel_ hide() {
    super.hide();
    return this;
  }

  public AssignAssigneesEditViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  /**
   * Full bind, used when there is no comparable previous model. highlighted goes through the
   * view's setter, while the five text values are resolved with the view's own context and written
   * straight into its fields.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void bind(AssignAssigneesEditView view) {
    super.bind(view);
    view.setHighlighted(highlighted_Boolean);
    view.role = role_StringAttributeData.toString(view.getContext());
    view.initials = initials_StringAttributeData.toString(view.getContext());
    view.name = name_StringAttributeData.toString(view.getContext());
    view.avatarColor = avatarColor_StringAttributeData.toString(view.getContext());
    view.email = email_StringAttributeData.toString(view.getContext());
  }

  /**
   * Partial bind, used when a row is rebound with a new model. If the previous model is another
   * class, it falls back to the full bind; otherwise each attribute is compared with the old
   * model's value and only changed ones are written. For example, if only email differs, only
   * view.email is reassigned, and the other fields keep what the earlier bind wrote.
   */
  @Override
  @SuppressWarnings({ "unchecked", "checkstyle:MethodLength" })
  public void bind(AssignAssigneesEditView view, EpoxyModel previousModel) {
    if (!(previousModel instanceof AssignAssigneesEditViewModel_)) {
      bind(view);
      return;
    }
    AssignAssigneesEditViewModel_ that = (AssignAssigneesEditViewModel_) previousModel;
    super.bind(view);
    if (highlighted_Boolean != that.highlighted_Boolean) {
      view.setHighlighted(highlighted_Boolean);
    }
    // The null branches would only apply to a null field, and the fields as assigned in this class
    // are never null, so each test reduces to a StringAttributeData equality check.
    if ((role_StringAttributeData != null ? !role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null)) {
      view.role = role_StringAttributeData.toString(view.getContext());
    }
    if ((initials_StringAttributeData != null ? !initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null)) {
      view.initials = initials_StringAttributeData.toString(view.getContext());
    }
    if ((name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null)) {
      view.name = name_StringAttributeData.toString(view.getContext());
    }
    if ((avatarColor_StringAttributeData != null ? !avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null)) {
      view.avatarColor = avatarColor_StringAttributeData.toString(view.getContext());
    }
    if ((email_StringAttributeData != null ? !email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null)) {
      view.email = email_StringAttributeData.toString(view.getContext());
    }
  }

  /**
   * Lists the six attributes, then appends the base model's own string.
   */
  @Override
  public String toString() {
    return "AssignAssigneesEditViewModel_{"
        + "highlighted_Boolean=" + highlighted_Boolean
        + ", name_StringAttributeData=" + name_StringAttributeData
        + ", email_StringAttributeData=" + email_StringAttributeData
        + ", role_StringAttributeData=" + role_StringAttributeData
        + ", initials_StringAttributeData=" + initials_StringAttributeData
        + ", avatarColor_StringAttributeData=" + avatarColor_StringAttributeData
        + "}" + super.toString();
  }

  /**
   * Must stay consistent with equals, which compares the same six attributes.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Slots of the four listeners, which never contribute a value
    result = 31 * 31 * 31 * 31 * result;
    // Worked example: if super.hashCode() is 1, the line above gives 31^4 = 923521, and
    // highlighted true then makes 923521 * 31 + 1 = 28629152. Later steps may overflow, and int
    // arithmetic simply wraps.
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (name_StringAttributeData != null ? name_StringAttributeData.hashCode() : 0);
    result = 31 * result + (email_StringAttributeData != null ? email_StringAttributeData.hashCode() : 0);
    result = 31 * result + (role_StringAttributeData != null ? role_StringAttributeData.hashCode() : 0);
    result = 31 * result + (initials_StringAttributeData != null ? initials_StringAttributeData.hashCode() : 0);
    result = 31 * result + (avatarColor_StringAttributeData != null ? avatarColor_StringAttributeData.hashCode() : 0);
    return result;
  }

  /**
   * Two models are equal only if the base class agrees and all six attributes match. bind(view,
   * previousModel) uses the same per-attribute comparisons to decide what to rewrite.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AssignAssigneesEditViewModel_)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    AssignAssigneesEditViewModel_ that = (AssignAssigneesEditViewModel_) o;
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if ((name_StringAttributeData != null ? !name_StringAttributeData.equals(that.name_StringAttributeData) : that.name_StringAttributeData != null)) {
      return false;
    }
    if ((email_StringAttributeData != null ? !email_StringAttributeData.equals(that.email_StringAttributeData) : that.email_StringAttributeData != null)) {
      return false;
    }
    if ((role_StringAttributeData != null ? !role_StringAttributeData.equals(that.role_StringAttributeData) : that.role_StringAttributeData != null)) {
      return false;
    }
    if ((initials_StringAttributeData != null ? !initials_StringAttributeData.equals(that.initials_StringAttributeData) : that.initials_StringAttributeData != null)) {
      return false;
    }
    if ((avatarColor_StringAttributeData != null ? !avatarColor_StringAttributeData.equals(that.avatarColor_StringAttributeData) : that.avatarColor_StringAttributeData != null)) {
      return false;
    }
    return true;
  }

  /**
   * Every text setter follows the same steps: call onMutation, mark the attribute's bit, then
   * store the value. The int form stores a string resource id, which is resolved only at bind or
   * getter time.
   */
  @Override
  public AssignAssigneesEditViewModel_ name(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    name_StringAttributeData.setValue(stringRes);
    return this;
  }

  /**
   * formatArgs are kept with the resource id and applied when the string is resolved.
   */
  @Override
  public AssignAssigneesEditViewModel_ name(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    name_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * Literal text must not be null, or IllegalArgumentException is thrown. The int overloads have
   * no such check.
   */
  @Override
  public AssignAssigneesEditViewModel_ name(CharSequence text) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    if (text == null) {
      throw new IllegalArgumentException("name cannot be null");
    }
    name_StringAttributeData.setValue(text);
    return this;
  }

  /**
   * quantity selects the plural form of pluralRes, so 1 and 5 can give different strings, and
   * formatArgs fill its placeholders.
   */
  @Override
  public AssignAssigneesEditViewModel_ nameQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(1);
    name_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * The email setters use bit 2 and otherwise mirror the name setters.
   */
  @Override
  public AssignAssigneesEditViewModel_ email(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    email_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ email(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    email_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ email(CharSequence text) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (text == null) {
      throw new IllegalArgumentException("email cannot be null");
    }
    email_StringAttributeData.setValue(text);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ emailQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    email_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * The role setters use bit 3, which addTo checks first.
   */
  @Override
  public AssignAssigneesEditViewModel_ role(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    role_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ role(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    role_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ role(CharSequence text) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (text == null) {
      throw new IllegalArgumentException("role cannot be null");
    }
    role_StringAttributeData.setValue(text);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ roleQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    role_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * The initials setters use bit 4.
   */
  @Override
  public AssignAssigneesEditViewModel_ initials(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    initials_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ initials(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    initials_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ initials(CharSequence text) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (text == null) {
      throw new IllegalArgumentException("initials cannot be null");
    }
    initials_StringAttributeData.setValue(text);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ initialsQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    initials_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * avatarColor uses bit 5 and is stored as text like the others, so a resource id here names a
   * string resource, not a color resource.
   */
  @Override
  public AssignAssigneesEditViewModel_ avatarColor(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    avatarColor_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ avatarColor(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    avatarColor_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ avatarColor(CharSequence text) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    if (text == null) {
      throw new IllegalArgumentException("avatarColor cannot be null");
    }
    avatarColor_StringAttributeData.setValue(text);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ avatarColorQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(5);
    avatarColor_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ onBind(
      OnModelBoundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ onUnbind(
      OnModelUnboundListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener) {
    onMutation();
    return this;
  }

  @Override
  public AssignAssigneesEditViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<AssignAssigneesEditViewModel_, AssignAssigneesEditView> listener) {
    onMutation();
    return this;
  }

}
