/*
 * Describes one list row that shows a header title, built as a TeamMemberHeaderView in code rather
 * than from a layout resource. Callers chain title, id and visibility setters, then add the model
 * to an EpoxyController, and addTo rejects a model whose title was never set. Every setter calls
 * onMutation, and the pre-bind and post-bind hooks use that to catch changes made after the model
 * was added. At bind time the stored title, which may be literal text or a string or plural
 * resource, is resolved with the view's context and pushed to the view. When a previous model is
 * given, the title is pushed again only if it changed.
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
 * Generated file to process the Epoxy annotations and create view models
 */
public class TeamMemberHeaderViewModel_ extends EpoxyModel<TeamMemberHeaderView> implements GeneratedModel<TeamMemberHeaderView>, TeamMemberHeaderViewModelBuilder {

    /**
     * Bit 0 records whether any of the four title setters has run; reset clears it and addTo reads
     * it.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(1);


    /**
     * Holds the title in whichever form it was given (text, string resource, formatted resource or
     * plural) until a Context is available to turn it into text; equals and the diffing bind
     * compare this holder, not the resolved text.
     */
    private StringAttributeData title_StringAttributeData = new StringAttributeData();

    private OnModelBoundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> onModelVisibilityChangedListener_epoxyGeneratedModel;

    /**
     * The model is registered with the controller before the title check, so the check still fires
     * on every add; for example, adding a model built with only id(1L) throws
     * IllegalStateException.
     */
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(0)) {
            throw new IllegalStateException("A value is required for title");
        }
    }

    @Override
    public TeamMemberHeaderView buildView(ViewGroup parent) {
        // The view is created from the parent's context, so no layout inflation takes place.
        TeamMemberHeaderView v = new TeamMemberHeaderView(parent.getContext());
        // Width fills the parent and height wraps the content, giving a full-width header row.
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    protected int getDefaultLayout() {
        // There is no layout resource to return, so any path that asks for one fails at once
        // instead of inflating an unrelated view.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }



    // The listener is not kept; the call only marks the model as changed.
    public TeamMemberHeaderViewModel_ onBind(OnModelBoundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        return this;
    }

    // The listener is not kept; the call only marks the model as changed.
    public TeamMemberHeaderViewModel_ onUnbind(OnModelUnboundListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        return this;
    }

    // The listener is not kept; the call only marks the model as changed.
    public TeamMemberHeaderViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        return this;
    }

    // The listener is not kept; the call only marks the model as changed.
    public TeamMemberHeaderViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<TeamMemberHeaderViewModel_, TeamMemberHeaderView> listener) {
        onMutation();
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ title(CharSequence title) {
        // onMutation comes first in each setter so that a change made after the model was added to
        // a controller is caught by the bind-time checks.
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        title_StringAttributeData.setValue(title);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ title(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // The resource id is kept unresolved and becomes text only in bind or getTitle, once a
        // Context is available.
        title_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ title(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ titleQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(0);
        // quantity picks the plural form and formatArgs fill its placeholders when the text is
        // resolved.
        title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getTitle(Context context) {
        // Resolves the stored title with the given context, the same way bind does.
        return title_StringAttributeData.toString(context);
    }

    public TeamMemberHeaderViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, TeamMemberHeaderView object, int position) {
        // Fails if any setter ran between addTo and this bind, because the controller's diff was
        // computed from the earlier state.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(TeamMemberHeaderView object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public TeamMemberHeaderViewModel_ reset() {
        // Clears the assigned-title bit and swaps in a fresh title holder, so a reused model must
        // have its title set again before addTo passes.
        assignedAttributes_epoxyGeneratedModel.clear();
        title_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public boolean shouldSaveViewState() {
        // Asks Epoxy to save and restore this view's state when the view is recycled.
        return true;
    }

    @Override
    public void unbind(TeamMemberHeaderView object) {
        super.unbind(object);
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, TeamMemberHeaderView view) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, TeamMemberHeaderView view) {
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TeamMemberHeaderViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        TeamMemberHeaderViewModel_ that = (TeamMemberHeaderViewModel_) o;
        // Two models are equal only when the base fields match and the title data is equal; the
        // null branches treat two null holders as equal.
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData)
                : that.title_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // 28629151 is 31^5
        int result = super.hashCode() * 28629151;
        // Adds the title hash to the scaled base hash, so hashCode stays consistent with equals,
        // which compares exactly these two parts.
        return result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "TeamMemberHeaderViewModel_{" +
                "title_StringAttributeData=" + title_StringAttributeData +
                "}" + super.toString();
    }

    public void bind(TeamMemberHeaderView object) {
        super.bind(object);
        // The title is resolved against the view's own context on every full bind.
        object.title(title_StringAttributeData.toString(object.getContext()));
    }

    @Override
    public void bind(TeamMemberHeaderView object, EpoxyModel previousModel) {
        // With no previous model of this type there is nothing to diff against, so it falls back
        // to a full bind.
        if (!(previousModel instanceof TeamMemberHeaderViewModel_)) {
            bind(object);
            return;
        }
        TeamMemberHeaderViewModel_ that = (TeamMemberHeaderViewModel_) previousModel;
        super.bind(object);
        // The title is pushed only when it differs from the previous model's; for example,
        // rebinding a model whose title is still the same literal text skips the title call.
        if (title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData)
                : that.title_StringAttributeData != null) {
            object.title(title_StringAttributeData.toString(object.getContext()));
        }
    }

    @Override
    public TeamMemberHeaderViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returns the full span count, so in a grid of 3 spans the header takes all 3 and sits on
        // its own row.
        return totalSpanCount;
    }

    @Override
    public TeamMemberHeaderViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(long id) {
        // Each id overload forwards to the base model and returns this, so the call can be chained
        // with the title setters.
        super.id(id);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public TeamMemberHeaderViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }
}
