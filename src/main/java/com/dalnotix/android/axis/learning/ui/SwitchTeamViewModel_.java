/*
 * Holds the values for one SwitchTeamView row in an Epoxy list and applies them to the view when
 * the list binds it. Chained setters store each value after calling onMutation, and the teamTitle
 * and teamCount setters also set bits 3 and 4 in the assigned-attributes BitSet, which addTo
 * checks so that a model missing either text is rejected when it is added to a controller. The
 * view is built in code at full width and wrap-content height, and both layout-resource paths
 * throw. bind writes every value to the view, the two-argument bind writes only the values that
 * differ from the previous model, and unbind detaches the listener and calls cleanUp. equals and
 * hashCode cover the same fields, so Epoxy's diffing can tell when a row needs to be rebound.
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

/**
 * Epoxy model for SwitchTeamView.
 */
public class SwitchTeamViewModel_ extends EpoxyModel<SwitchTeamView> implements GeneratedModel<SwitchTeamView>, SwitchTeamViewModelBuilder {

    /**
     * Bit 3 records that teamTitle was given and bit 4 that teamCount was given; any teamTitle or
     * teamCount setter sets its bit, reset clears both, and addTo reads them.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);
    
    private boolean isSelected_Boolean = false;
    private int backgroundColor_Int = 0;
    private int padding_Int = 0;
    /**
     * Stores either plain text or a string or plural resource with its arguments, and is only
     * turned into text when a Context is supplied, in bind or in the getters below.
     */
    private StringAttributeData teamTitle_StringAttributeData = new StringAttributeData();
    private StringAttributeData teamCount_StringAttributeData = new StringAttributeData();
    /**
     * Only whether this is null matters to equals, hashCode and the two-argument bind; which
     * listener object it holds does not.
     */
    private View.OnClickListener listener_OnClickListener = null;
    private OnModelBoundListener onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controllerEpoxy) {
        super.addTo(controllerEpoxy);
        addWithDebugValidation(controllerEpoxy);

        
        // The required checks run after the model has been added, so a missing text throws from
        // addTo itself. For example, a model given only teamTitle("A") fails with "A value is
        // required for teamCount"; if neither is given, the teamCount message comes first.
        if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for teamCount");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for teamTitle");
        }
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SwitchTeamViewModel_)) return false;
        // Base-class state must match before the row's own fields are compared.
        if (!super.equals(o)) return false;

        SwitchTeamViewModel_ that = (SwitchTeamViewModel_) o;

        if (isSelected_Boolean != that.isSelected_Boolean) return false;
        if (backgroundColor_Int != that.backgroundColor_Int) return false;
        if (padding_Int != that.padding_Int) return false;
        if ((teamTitle_StringAttributeData != null) ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null) return false;
        if ((teamCount_StringAttributeData != null) ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null) return false;
        // Two models with different non-null listeners still compare equal here, so replacing one
        // click handler with another does not on its own mark the row as changed.
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) return false;

        return true;
    }

    @Override
    protected int getDefaultLayout() {
        // Views come only from buildView, so the layout-resource path is closed.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }
    
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Returning the whole span count makes the row fill a complete grid line, for example 3 of
        // 3 spans.
        return totalSpanCount;
    }
    
    public CharSequence getTeamCount(Context context) {
        // Resolves the stored value against the given Context on each call, so a resource-backed
        // count is looked up again every time.
        return teamCount_StringAttributeData.toString(context);
    }
    
    public CharSequence getTeamTitle(Context context) {
        return teamTitle_StringAttributeData.toString(context);
    }
    
    @Override
    protected int getViewType() {
        return 0;
    }
    
    @Override
    public int hashCode() {
        int result = super.hashCode();
        // 28629151 == 31^5
        result = 28629151 * result + (isSelected_Boolean ? 1 : 0);
        result = 31 * result + backgroundColor_Int;
        result = 31 * result + padding_Int;
        result = 31 * result + (teamTitle_StringAttributeData != null ? teamTitle_StringAttributeData.hashCode() : 0);
        result = 31 * result + (teamCount_StringAttributeData != null ? teamCount_StringAttributeData.hashCode() : 0);
        // The listener adds only 1 or 0 to the hash, which matches equals' null-only comparison.
        result = 31 * result + (listener_OnClickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public SwitchTeamViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public boolean shouldSaveViewState() {
        // Returning true asks Epoxy to save and restore this view's state as rows are recycled.
        return true;
    }
    
    @Override
    public String toString() {
        return "SwitchTeamViewModel_{"
            + "isSelected_Boolean=" + isSelected_Boolean
            + ", backgroundColor_Int=" + backgroundColor_Int
            + ", padding_Int=" + padding_Int
            + ", teamTitle_StringAttributeData=" + teamTitle_StringAttributeData
            + ", teamCount_StringAttributeData=" + teamCount_StringAttributeData
            + ", listener_OnClickListener=" + listener_OnClickListener
            + "}" + super.toString();
    }
    
    @Override
    public SwitchTeamViewModel_ backgroundColor(int backgroundColor) {
        // Each setter calls onMutation before changing anything, so Epoxy can reject a change made
        // after the model was added to a controller.
        onMutation();
        this.backgroundColor_Int = backgroundColor;
        return this;
    }

    @Override
    public SwitchTeamView buildView(ViewGroup parent) {
        // The view is created from the parent's Context and given MATCH_PARENT width and
        // WRAP_CONTENT height.
        SwitchTeamView v = new SwitchTeamView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }
    
    @Override
    public void handlePostBind(SwitchTeamView object, int position) {
        // useProps runs only after every value from bind has been applied and the model has been
        // confirmed unchanged during the bind.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        
        object.useProps();
        
    }
    
    @Override
    public void handlePreBind(EpoxyViewHolder holder, SwitchTeamView object, int position) {
        // Fails the bind if any setter ran between addTo and now.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
         
    }
    
    @Override
    public SwitchTeamViewModel_ hide() {
        super.hide();
        return this;
    }
    
    @Override
    public SwitchTeamViewModel_ isSelected(boolean isSelected) {
        onMutation();
        this.isSelected_Boolean = isSelected;
        return this;
    }
    
    @Override
    public SwitchTeamViewModel_ onBind(OnModelBoundListener listener) {
        onMutation();
        return this;
    }

    @Override
    public SwitchTeamViewModel_ onUnbind(OnModelUnboundListener listener) {
        onMutation();
        return this;
    }

    @Override
    public SwitchTeamViewModel_ padding(int padding) {
        onMutation();
        this.padding_Int = padding;
        return this;
    }
    
    @Override
    public SwitchTeamViewModel_ reset() {
        // Clearing the bits makes teamTitle and teamCount required again before the next addTo.
        assignedAttributes_epoxyGeneratedModel.clear();
        isSelected_Boolean = false;
        backgroundColor_Int = 0;
        padding_Int = 0;
        teamTitle_StringAttributeData = new StringAttributeData();
        teamCount_StringAttributeData = new StringAttributeData();
        listener_OnClickListener = null;
        // Local fields return to their defaults first, then the base class resets its own state.
        super.reset();
        return this;
    }
    
    @Override
    public SwitchTeamViewModel_ teamCountQuantityRes(int pluralRes, int quantity, Object... arguments) {
        onMutation();
        // Setting bit 4 here means a count supplied as a plural resource satisfies addTo in the
        // same way as plain text.
        assignedAttributes_epoxyGeneratedModel.set(4);
        teamCount_StringAttributeData.setValue(pluralRes, quantity, arguments);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ teamTitleQuantityRes(int pluralRes, int quantity, Object... arguments) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        teamTitle_StringAttributeData.setValue(pluralRes, quantity, arguments);
        return this;
    }

    
    @Override
    public void unbind(SwitchTeamView object) {
        super.unbind(object);
        // The listener is detached before cleanUp, so a recycled view keeps no click handler from
        // this model.
        object.setListener(null);
        object.cleanUp();
    }
    
    @Override
    public void bind(SwitchTeamView object) {
        super.bind(object);
        object.padding(padding_Int);
        object.backgroundColor(backgroundColor_Int);
        object.isSelected(isSelected_Boolean);
        // Texts are written straight to the view's fields and resolved with the view's own
        // Context; useProps later consumes them in handlePostBind.
        object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
        object.setListener(listener_OnClickListener);
        object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
    }

    @Override
    public SwitchTeamViewModel_ listener(OnModelClickListener value) {
        onMutation();
        if (value == null) {
            this.listener_OnClickListener = null;
        } else {
            // The model-aware handler is adapted into a plain View.OnClickListener, and passing
            // null clears any listener.
            this.listener_OnClickListener = new WrappedEpoxyModelClickListener(value);
        }
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int offsetTop, int offsetBottom, SwitchTeamView object) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, offsetTop, offsetBottom, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, SwitchTeamView object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public SwitchTeamViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public SwitchTeamViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    public int backgroundColor() {
        return backgroundColor_Int;
    }

    public boolean isSelected() {
        return isSelected_Boolean;
    }

    @Override
    public SwitchTeamViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener listener) {
        onMutation();
        return this;
    }

    @Override
    public SwitchTeamViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener listener) {
        onMutation();
        return this;
    }

    public int padding() {
        return padding_Int;
    }

    @Override
    public SwitchTeamViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ teamCount(CharSequence teamCount) {
        onMutation();
        // The bit is set before the null check, so teamCount(null) throws but leaves teamCount
        // marked as assigned with its earlier value still in place.
        assignedAttributes_epoxyGeneratedModel.set(4);
        
        if (teamCount == null) { throw new IllegalArgumentException("teamCount cannot be null"); }
        teamCount_StringAttributeData.setValue(teamCount);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ teamTitle(CharSequence teamTitle) {
        onMutation();
        // As with teamCount, the bit is set before the null check runs.
        assignedAttributes_epoxyGeneratedModel.set(3);
        
        if (teamTitle == null) { throw new IllegalArgumentException("teamTitle cannot be null"); }
        teamTitle_StringAttributeData.setValue(teamTitle);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ listener(View.OnClickListener listener) {
        onMutation();
        this.listener_OnClickListener = listener;
        return this;
    }

    public View.OnClickListener listener() {
        return listener_OnClickListener;
    }

    @Override
    public SwitchTeamViewModel_ teamCount(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        teamCount_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ teamTitle(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        teamTitle_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public void bind(SwitchTeamView object, EpoxyModel previousModel) {
        // A previous model of another type, or null, fails instanceof and falls back to a full
        // bind.
        if (!(previousModel instanceof SwitchTeamViewModel_)) {
            bind(object);
            return;
        }
        SwitchTeamViewModel_ that = (SwitchTeamViewModel_) previousModel;
        super.bind(object);
        // Each value is pushed only when it differs from the previous model; for example, padding
        // 8 against 8 is skipped, while 8 against 16 calls padding(8).
        if (padding_Int != that.padding_Int) {
            object.padding(padding_Int);
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            object.backgroundColor(backgroundColor_Int);
        }
        if (isSelected_Boolean != that.isSelected_Boolean) {
            object.isSelected(isSelected_Boolean);
        }
        if ((teamCount_StringAttributeData != null) ? !teamCount_StringAttributeData.equals(that.teamCount_StringAttributeData) : that.teamCount_StringAttributeData != null) {
            object.teamCount = teamCount_StringAttributeData.toString(object.getContext());
        }
        // The listener is re-set only when one model has a listener and the other does not, which
        // mirrors equals.
        if ((listener_OnClickListener == null) != (that.listener_OnClickListener == null)) {
            object.setListener(listener_OnClickListener);
        }
        if ((teamTitle_StringAttributeData != null) ? !teamTitle_StringAttributeData.equals(that.teamTitle_StringAttributeData) : that.teamTitle_StringAttributeData != null) {
            object.teamTitle = teamTitle_StringAttributeData.toString(object.getContext());
        }
    }

    @Override
    public SwitchTeamViewModel_ teamCount(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        teamCount_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ teamTitle(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        teamTitle_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(CharSequence key1, CharSequence... key2s) {
        super.id(key1, key2s);
        return this;
    }

    @Override
    public SwitchTeamViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

}
