/*
 * Describes one full-width row of the course-assignment edit list to Epoxy: callers chain setters
 * for highlight, square color, title and version, add the model to an EpoxyController, and Epoxy
 * later builds an AssignCourseEditView in code, binds the values onto it and calls useProps once
 * they are all set. A BitSet records which required text attributes were given, and addTo rejects
 * the model if title or version is missing. Every setter calls onMutation first, and equals and
 * hashCode cover all four values, so the bind checks can detect a model changed after it was
 * added, and a rebind against a previous model pushes only the values that differ.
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

public class AssignCourseEditViewModel_ extends EpoxyModel<AssignCourseEditView> implements GeneratedModel<AssignCourseEditView>, AssignCourseEditViewModelBuilder {
  private OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Bit 2 marks that a title was set and bit 3 that a version was set; reset clears both, so each
   * reuse must supply them again before addTo.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(4);
  private int squareColor_Int = 0;
  private boolean highlighted_Boolean = false;
  /**
   * Title and version hold either literal text or a string resource with optional format arguments
   * or quantity, and become text only at bind time, resolved with the view's Context.
   */
  private StringAttributeData title_StringAttributeData = new StringAttributeData();
  private StringAttributeData version_StringAttributeData = new StringAttributeData();

  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    // Records the model's state at the moment it is added, which the pre- and post-bind checks
    // compare against to catch later changes.
    addWithDebugValidation(controller);
    // Title and version have no default, so adding the model without either one fails here, while
    // highlighted and squareColor fall back to false and 0.
    if (!assignedAttributes_epoxyGeneratedModel.get(2)) {
      throw new IllegalStateException("A value is required for title");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for version");
    }
  }

  @Override
  public void handlePreBind(final EpoxyViewHolder holder,
      final AssignCourseEditView object, final int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public AssignCourseEditView buildView(ViewGroup parent) {
    // The view is built in code rather than inflated, which is why the layout-resource methods
    // below throw; its width fills the parent and its height wraps the content.
    AssignCourseEditView v = new AssignCourseEditView(parent.getContext());
    v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return v;
  }

  @Override
  public void handlePostBind(final AssignCourseEditView object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    // Runs after every setter in bind has run, so the view can apply all its properties together
    // once instead of after each one.
    object.useProps();
  }

  @Override
  public void bind(AssignCourseEditView object) {
    super.bind(object);
    object.setHighlighted(highlighted_Boolean);
    object.squareColor(squareColor_Int);
    // Title and version are assigned as public fields rather than through setters, with any
    // resource-backed text resolved using the view's own Context.
    object.title = title_StringAttributeData.toString(object.getContext());
    object.version = version_StringAttributeData.toString(object.getContext());
  }

  @Override
  public void bind(AssignCourseEditView object, EpoxyModel<?> previousModel) {
    // Any other kind of previous model, such as a recycled view last used by a different row type,
    // gets a full bind.
    if (!(previousModel instanceof AssignCourseEditViewModel_)) {
      bind(object);
      return;
    }
    AssignCourseEditViewModel_ that = (AssignCourseEditViewModel_) previousModel;
    super.bind(object);
    // Only values that differ are pushed: if the previous model had highlighted false with the
    // same color, title and version, only setHighlighted runs, and useProps still follows in
    // handlePostBind.
    if (highlighted_Boolean != that.highlighted_Boolean) {
      object.setHighlighted(highlighted_Boolean);
    }
    if (squareColor_Int != that.squareColor_Int) {
      object.squareColor(squareColor_Int);
    }
    // Uses the same StringAttributeData equality test as equals, so the decision to reassign text
    // matches the diffing decision.
    if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
      object.title = title_StringAttributeData.toString(object.getContext());
    }
    if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
      object.version = version_StringAttributeData.toString(object.getContext());
    }
  }

  @Override
  public void unbind(AssignCourseEditView object) {
    super.unbind(object);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, AssignCourseEditView object) {
    super.onVisibilityStateChanged(visibilityState, object);
  }

  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, AssignCourseEditView object) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
  }

  public AssignCourseEditViewModel_ highlighted(boolean highlighted) {
    // onMutation comes before the write so that a model already added to a controller is checked
    // before its state changes.
    onMutation();
    this.highlighted_Boolean = highlighted;
    return this;
  }

  public boolean highlighted() {
    return highlighted_Boolean;
  }

  public AssignCourseEditViewModel_ squareColor(int squareColor) {
    onMutation();
    this.squareColor_Int = squareColor;
    return this;
  }

  public int squareColor() {
    return squareColor_Int;
  }

  public AssignCourseEditViewModel_ title(CharSequence title) {
    onMutation();
    // The assigned bit is set before the null check; only this CharSequence overload rejects null,
    // while the resource overloads accept any id and leave the lookup to bind time.
    assignedAttributes_epoxyGeneratedModel.set(2);
    if (title == null) {
      throw new IllegalArgumentException("title cannot be null");
    }
    this.title_StringAttributeData.setValue(title);
    return this;
  }

  public AssignCourseEditViewModel_ title(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignCourseEditViewModel_ title(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * Chooses the plural form that matches quantity and formats it with formatArgs; for example,
   * with English rules, quantity 3 selects the other form.
   */
  public AssignCourseEditViewModel_ titleQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(2);
    this.title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  /**
   * Resolves the text with the caller's Context, the same way bind does with the view's Context.
   */
  public CharSequence getTitle(Context context) {
    return title_StringAttributeData.toString(context);
  }

  public AssignCourseEditViewModel_ version(CharSequence version) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (version == null) {
      throw new IllegalArgumentException("version cannot be null");
    }
    this.version_StringAttributeData.setValue(version);
    return this;
  }

  public AssignCourseEditViewModel_ version(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(stringRes);
    return this;
  }

  public AssignCourseEditViewModel_ version(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  public AssignCourseEditViewModel_ versionQuantityRes(int pluralRes, int quantity,
      Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    this.version_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
    return this;
  }

  public CharSequence getVersion(Context context) {
    return version_StringAttributeData.toString(context);
  }

  public AssignCourseEditViewModel_ onBind(
      OnModelBoundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    return this;
  }

  public AssignCourseEditViewModel_ onUnbind(
      OnModelUnboundListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    return this;
  }

  public AssignCourseEditViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    return this;
  }

  public AssignCourseEditViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<AssignCourseEditViewModel_, AssignCourseEditView> listener) {
    onMutation();
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ reset() {
    // Returns the model to its unset state: the defaults are restored, fresh text holders are
    // created, and the required bits are cleared so that addTo demands title and version again.
    assignedAttributes_epoxyGeneratedModel.clear();
    squareColor_Int = 0;
    highlighted_Boolean = false;
    title_StringAttributeData = new StringAttributeData();
    version_StringAttributeData = new StringAttributeData();
    super.reset();
    return this;
  }

  @Override
  public int getSpanSize(int spanCount, int position, int itemCount) {
    // Returning the whole span count makes the row fill a complete line in a grid; for example, it
    // takes 3 of 3 columns.
    return spanCount;
  }

  @Override
  protected int getViewType() {
    // Zero lets Epoxy derive the view type from the model class, since there is no layout resource
    // to key on.
    return 0;
  }

  @Override
  protected int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  @Override
  public AssignCourseEditViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ show() {
    super.show();
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback) {
    super.spanSizeOverride(spanSizeCallback);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence key, CharSequence... otherKeys) {
    super.id(key, otherKeys);
    return this;
  }

  @Override
  public AssignCourseEditViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }

  @Override
  public String toString() {
    // Lists the four bound values and then appends the base model's own description.
    return "AssignCourseEditViewModel_{"
        + "squareColor_Int=" + squareColor_Int
        + ", highlighted_Boolean=" + highlighted_Boolean
        + ", title_StringAttributeData=" + title_StringAttributeData
        + ", version_StringAttributeData=" + version_StringAttributeData
        + "}"
        + super.toString();
  }

  public AssignCourseEditViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof AssignCourseEditViewModel_)) {
      return false;
    }
    // The base comparison runs first, so models with different ids are unequal even when all four
    // values match.
    if (!super.equals(o)) {
      return false;
    }
    AssignCourseEditViewModel_ that = (AssignCourseEditViewModel_) o;

    if (squareColor_Int != that.squareColor_Int) {
      return false;
    }
    if (highlighted_Boolean != that.highlighted_Boolean) {
      return false;
    }
    if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
      return false;
    }
    if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // 28629151 == 31^5
    int result = super.hashCode() * 28629151;
    // With a base hash h, squareColor 2 and highlighted true, the running value is h scaled plus
    // 2, then 31 times that plus 1, and then the title and version hashes are folded in the same
    // way; int overflow simply wraps.
    result = result + squareColor_Int;
    result = 31 * result + (highlighted_Boolean ? 1 : 0);
    result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
    return result;
  }
}
