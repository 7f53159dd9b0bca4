/*
 * Describes one full-width row for a team picker in an Epoxy list and pushes its values into a
 * TeamSelectorView it builds in code. Builder-style setters record padding, background color, an
 * empty-list flag, title and count text, and a click listener, and each returns the same model for
 * chaining. addTo rejects the model unless both title and count were set, and bind copies the
 * stored values onto the view before handlePostBind calls useProps. The two-argument bind touches
 * only the values that differ from the previous model, and unbind detaches the listener.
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

public class TeamSelectorViewModel_ extends EpoxyModel<TeamSelectorView>
    implements GeneratedModel<TeamSelectorView>, TeamSelectorViewModelBuilder {
  private OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> onModelBoundListener_epoxyGeneratedModel;
  private OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> onModelUnboundListener_epoxyGeneratedModel;
  private OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
  private OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> onModelVisibilityChangedListener_epoxyGeneratedModel;
  /**
   * Records which required texts were set: bit 3 for teamTitle and bit 4 for teamCount; addTo
   * reads them and reset clears them.
   */
  private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);

  private boolean maybeDisplayEmptyList_Boolean = false;

  private int backgroundColor_Int = 0;

  private int padding_Int = 0;

  /**
   * Holds a plain CharSequence or a string, format or plural resource; the text is only resolved
   * against the view's Context at bind time.
   */
  private StringAttributeData teamTitle_StringAttributeData = new StringAttributeData();

  private StringAttributeData teamCount_StringAttributeData = new StringAttributeData();

  private View.OnClickListener listener_OnClickListener = null;

  /**
   * The base addTo runs before the checks, so a missing count throws first, then a missing title.
   */
  @Override
  public void addTo(EpoxyController controller) {
    super.addTo(controller);
    addWithDebugValidation(controller);
    if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
      throw new IllegalStateException("A value is required for teamCount");
    }
    if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
      throw new IllegalStateException("A value is required for teamTitle");
    }
  }

  /**
   * Listeners are compared only by whether one is set, so swapping one non-null listener for
   * another leaves two models equal and triggers no rebind.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof TeamSelectorViewModel_)) return false;
    if (!super.equals(o)) return false;
    TeamSelectorViewModel_ that = (TeamSelectorViewModel_) o;
    if (maybeDisplayEmptyList_Boolean != that.maybeDisplayEmptyList_Boolean) return false;
    if (backgroundColor_Int != that.backgroundColor_Int) return false;
    if (padding_Int != that.padding_Int) return false;
    if (teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null) return false;
    if (teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null) return false;
    return (listener_OnClickListener == null) == (that.listener_OnClickListener == null);
  }

  /**
   * This model has no layout resource; the view is created in buildView instead.
   */
  @Override
  protected int getDefaultLayout() {
    throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
  }

  /**
   * Always fills the whole row: with a 3-column grid this returns 3, whatever the position.
   */
  @Override
  public int getSpanSize(int totalSpanCount, int position, int itemCount) {
    return totalSpanCount;
  }

  /**
   * Resolves the stored count text with the caller's Context, so resource-based values need a
   * valid Context here.
   */
  public CharSequence getTeamCount(Context context) {
    return teamCount_StringAttributeData.toString(context);
  }

  public CharSequence getTeamTitle(Context context) {
    return teamTitle_StringAttributeData.toString(context);
  }

  @Override
  protected int getViewType() {
    return 0;
  }

  /**
   * Mirrors equals: the listener adds only 1 or 0, so hashes stay consistent with the null-only
   * listener comparison.
   */
  @Override
  public int hashCode() {
    int result = super.hashCode() * 28629151 + (maybeDisplayEmptyList_Boolean ? 1 : 0);
    result = 31 * result + backgroundColor_Int;
    result = 31 * result + padding_Int;
    result = 31 * result + (teamTitle_StringAttributeData != null ? teamTitle_StringAttributeData.hashCode() : 0);
    result = 31 * result + (teamCount_StringAttributeData != null ? teamCount_StringAttributeData.hashCode() : 0);
    result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
    return result;
  }

  /**
   * Rejected because the view is built in code, matching getDefaultLayout.
   */
  @Override
  public TeamSelectorViewModel_ layout(int layoutRes) {
    throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
  }

  @Override
  public boolean shouldSaveViewState() {
    return true;
  }

  @Override
  public String toString() {
    return "TeamSelectorViewModel_{"
        + "maybeDisplayEmptyList_Boolean=" + maybeDisplayEmptyList_Boolean
        + ", backgroundColor_Int=" + backgroundColor_Int
        + ", padding_Int=" + padding_Int
        + ", teamTitle_StringAttributeData=" + teamTitle_StringAttributeData
        + ", teamCount_StringAttributeData=" + teamCount_StringAttributeData
        + ", listener_OnClickListener=" + listener_OnClickListener
        + "}"
        + super.toString();
  }

  /**
   * onMutation lets the base model detect a change made after the model was added to a controller;
   * every setter below calls it before storing its value.
   */
  @Override
  public TeamSelectorViewModel_ backgroundColor(int backgroundColor) {
    onMutation();
    this.backgroundColor_Int = backgroundColor;
    return this;
  }

  /**
   * Width fills the parent and height wraps content, so the row spans the list width and takes the
   * height the view needs.
   */
  @Override
  public TeamSelectorView buildView(ViewGroup parent) {
    TeamSelectorView view = new TeamSelectorView(parent.getContext());
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return view;
  }

  /**
   * Runs after bind has assigned every value, so useProps sees the complete set at once rather
   * than one value at a time.
   */
  @Override
  public void handlePostBind(TeamSelectorView object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    object.useProps();
  }

  /**
   * Fails if any setter ran between addTo and binding, which keeps the bound view in step with
   * what the controller diffed.
   */
  @Override
  public void handlePreBind(EpoxyViewHolder holder, TeamSelectorView object, int position) {
    validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
  }

  @Override
  public TeamSelectorViewModel_ hide() {
    super.hide();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ maybeDisplayEmptyList(boolean maybeDisplayEmptyList) {
    onMutation();
    this.maybeDisplayEmptyList_Boolean = maybeDisplayEmptyList;
    return this;
  }

  /**
   * Returns this so the call chains like the other setters.
   */
  @Override
  public TeamSelectorViewModel_ onBind(
      OnModelBoundListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    onMutation();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onUnbind(
      OnModelUnboundListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    onMutation();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ padding(int padding) {
    onMutation();
    this.padding_Int = padding;
    return this;
  }

  /**
   * After reset both required bits are cleared, so the model must get title and count again before
   * addTo accepts it.
   */
  @Override
  public TeamSelectorViewModel_ reset() {
    assignedAttributes_epoxyGeneratedModel.clear();
    maybeDisplayEmptyList_Boolean = false;
    backgroundColor_Int = 0;
    padding_Int = 0;
    teamTitle_StringAttributeData = new StringAttributeData();
    teamCount_StringAttributeData = new StringAttributeData();
    listener_OnClickListener = null;
    super.reset();
    return this;
  }

  /**
   * Stores a plural resource and quantity; for example, quantity 1 or 5 picks the matching plural
   * form when bind resolves the text.
   */
  @Override
  public TeamSelectorViewModel_ teamCountQuantityRes(int pluralRes, int quantity, Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(pluralRes, quantity, args);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ teamTitleQuantityRes(int pluralRes, int quantity, Object... args) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(pluralRes, quantity, args);
    return this;
  }

  /**
   * Clearing the listener stops a recycled view from calling back into a model it no longer shows.
   */
  @Override
  public void unbind(TeamSelectorView object) {
    super.unbind(object);
    object.setListener(null);
    object.cleanUp();
  }

  /**
   * teamCount and teamTitle are written straight to view fields rather than through setters;
   * useProps in handlePostBind is what acts on them.
   */
  @Override
  public void bind(TeamSelectorView object) {
    super.bind(object);
    object.padding(padding_Int);
    object.backgroundColor(backgroundColor_Int);
    object.maybeDisplayEmptyList(maybeDisplayEmptyList_Boolean);
    object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
    object.setListener(listener_OnClickListener);
    object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
  }

  /**
   * Wraps the model-aware listener so that it can be stored as a plain View.OnClickListener;
   * passing null removes any listener.
   */
  @Override
  public TeamSelectorViewModel_ listener(OnModelClickListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    onMutation();
    if (listener == null)  {
      this.listener_OnClickListener = null;
    } else {
      this.listener_OnClickListener = new WrappedEpoxyModelClickListener<>(listener);
    }
    return this;
  }

  /**
   * Only forwards to the base implementation.
   */
  @Override
  public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
      int visibleHeight, int visibleWidth, TeamSelectorView view) {
    super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
  }

  @Override
  public void onVisibilityStateChanged(int visibilityState, TeamSelectorView view) {
    super.onVisibilityStateChanged(visibilityState, view);
  }

  @Override
  public TeamSelectorViewModel_ show() {
    super.show();
    return this;
  }

  /**
   * Returns this typed as the subclass so chaining keeps access to this model's own setters.
   */
  @Override
  public TeamSelectorViewModel_ spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
    super.spanSizeOverride(spanSizeOverride);
    return this;
  }

  public int backgroundColor() {
    return backgroundColor_Int;
  }

  public boolean maybeDisplayEmptyList() {
    return maybeDisplayEmptyList_Boolean;
  }

  @Override
  public TeamSelectorViewModel_ onVisibilityChanged(
      OnModelVisibilityChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    onMutation();
    return this;
  }

  @Override
  public TeamSelectorViewModel_ onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<TeamSelectorViewModel_, TeamSelectorView> listener) {
    onMutation();
    return this;
  }

  public int padding() {
    return padding_Int;
  }

  @Override
  public TeamSelectorViewModel_ show(boolean show) {
    super.show(show);
    return this;
  }

  /**
   * Null is rejected with IllegalArgumentException; an empty string is stored as a valid value.
   */
  @Override
  public TeamSelectorViewModel_ teamCount(CharSequence teamCount) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    if (teamCount == null) {
      throw new IllegalArgumentException("teamCount cannot be null");
    }
    this.teamCount_StringAttributeData.setValue(teamCount);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ teamTitle(CharSequence teamTitle) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    if (teamTitle == null) {
      throw new IllegalArgumentException("teamTitle cannot be null");
    }
    this.teamTitle_StringAttributeData.setValue(teamTitle);
    return this;
  }

  /**
   * Stored as given, with no wrapping; a later call to either listener overload replaces it.
   */
  @Override
  public TeamSelectorViewModel_ listener(View.OnClickListener listener) {
    onMutation();
    this.listener_OnClickListener = listener;
    return this;
  }

  public View.OnClickListener listener() {
    return listener_OnClickListener;
  }

  @Override
  public TeamSelectorViewModel_ teamCount(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(stringRes);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ teamTitle(int stringRes) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(stringRes);
    return this;
  }

  /**
   * Falls back to a full bind when the previous model is of another type, since its values cannot
   * be compared.
   */
  @Override
  public void bind(TeamSelectorView object, EpoxyModel previousModel) {
    if (!(previousModel instanceof TeamSelectorViewModel_)) {
      bind(object);
      return;
    }
    TeamSelectorViewModel_ that = (TeamSelectorViewModel_) previousModel;
    super.bind(object);
    // Only changed values are pushed: previous padding 8 with new padding 16 calls padding(16),
    // while 8 and 8 skips the call.
    if (padding_Int != that.padding_Int) {
      object.padding(padding_Int);
    }
    if (backgroundColor_Int != that.backgroundColor_Int) {
      object.backgroundColor(backgroundColor_Int);
    }
    if (maybeDisplayEmptyList_Boolean != that.maybeDisplayEmptyList_Boolean) {
      object.maybeDisplayEmptyList(maybeDisplayEmptyList_Boolean);
    }
    if (teamCount_StringAttributeData != null ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null) {
      object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
    }
    // A new non-null listener that replaces an old non-null one is not reapplied here, because
    // only the null state is compared.
    if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
      object.setListener(listener_OnClickListener);
    }
    if (teamTitle_StringAttributeData != null ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null) {
      object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
    }
  }

  /**
   * Keeps the format arguments alongside the resource id; formatting happens when the text is
   * resolved with a Context.
   */
  @Override
  public TeamSelectorViewModel_ teamCount(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(4);
    teamCount_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ teamTitle(int stringRes, Object... formatArgs) {
    onMutation();
    assignedAttributes_epoxyGeneratedModel.set(3);
    teamTitle_StringAttributeData.setValue(stringRes, formatArgs);
    return this;
  }

  /**
   * The id overloads defer to the base model and only narrow the return type for chaining; the id
   * is what the controller uses to match rows across rebuilds.
   */
  @Override
  public TeamSelectorViewModel_ id(long id) {
    super.id(id);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(Number... ids) {
    super.id(ids);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(long id1, long id2) {
    super.id(id1, id2);
    return this;
  }

  @Override
  public TeamSelectorViewModel_ id(CharSequence key) {
    super.id(key);
    return this;
  }

  /**
   * Combines several string keys into one id through the base model.
   */
  @Override
  public TeamSelectorViewModel_ id(CharSequence key1, CharSequence... keys) {
    super.id(key1, keys);
    return this;
  }

  /**
   * Combines a string key with a number, which lets rows of different kinds share numeric ids
   * without clashing.
   */
  @Override
  public TeamSelectorViewModel_ id(CharSequence key, long id) {
    super.id(key, id);
    return this;
  }
}
