/*
 * Describes one full-width list row backed by an AssignCourseView: fluent setters record
 * highlighted state, square colour, checked state, a title, a version and a checked-change
 * listener, and bind copies them onto the view. Every setter calls onMutation first, so a model
 * altered after being added to a controller is caught by the checks that run before and after
 * bind. Title and version must be set before addTo, tracked by bits 3 and 4 of a BitSet. The
 * diffing bind, equals and hashCode all compare the listener only by whether it is null.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;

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

public class AssignCourseViewModel_ extends EpoxyModel<AssignCourseView> implements GeneratedModel<AssignCourseView>, AssignCourseViewModelBuilder {

    private OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Records which required attributes have been given a value; only bit 3 (title) and bit 4
     * (version) are set and checked, and reset clears every bit.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(6);

    private int squareColor_Int = 0;
    private boolean checkedState_Boolean = false;
    private boolean highlighted_Boolean = false;
    private StringAttributeData title_StringAttributeData = new StringAttributeData();
    private StringAttributeData version_StringAttributeData = new StringAttributeData();
    private CompoundButton.OnCheckedChangeListener onChangeListener_OnCheckedChangeListener = null;

    /**
     * Adds the model to the controller first, then throws IllegalStateException if no title setter
     * or no version setter was called; title is checked before version, so the message names title
     * when both are missing.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for title");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for version");
        }
    }

    /**
     * Creates the view in code rather than inflating a layout resource, with margin-capable params
     * that match the parent's width and wrap the content's height.
     */
    @Override
    public AssignCourseView buildView(ViewGroup parent) {
        AssignCourseView v = new AssignCourseView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    /**
     * Runs before each bind and fails if any setter ran after the model was added; the onMutation
     * call in every setter is what makes such a change detectable.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final AssignCourseView object, final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * Full bind that pushes every attribute; title and version are resolved against the view's
     * Context here, so resource-backed values become text only at bind time.
     */
    @Override
    public void bind(AssignCourseView object) {
        super.bind(object);
        object.setHighlighted(highlighted_Boolean);
        object.squareColor(squareColor_Int);
        object.setCheckedState(checkedState_Boolean);
        object.title = title_StringAttributeData.toString(object.getContext());
        object.version = version_StringAttributeData.toString(object.getContext());
        object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
    }

    /**
     * Partial rebind used when the view last showed another model: a model of a different class
     * gets a full bind, otherwise only attributes that differ are pushed. Example: if only
     * squareColor changed, only squareColor is called and the title text is not resolved again.
     */
    @Override
    public void bind(AssignCourseView object, EpoxyModel previousModel) {
        if (!(previousModel instanceof AssignCourseViewModel_)) {
            bind(object);
            return;
        }
        AssignCourseViewModel_ that = (AssignCourseViewModel_) previousModel;
        super.bind(object);
        if (highlighted_Boolean != that.highlighted_Boolean) {
            object.setHighlighted(highlighted_Boolean);
        }
        if (squareColor_Int != that.squareColor_Int) {
            object.squareColor(squareColor_Int);
        }
        if (checkedState_Boolean != that.checkedState_Boolean) {
            object.setCheckedState(checkedState_Boolean);
        }
        if ((title_StringAttributeData != null ? !title_StringAttributeData.equals(that.title_StringAttributeData) : that.title_StringAttributeData != null)) {
            object.title = title_StringAttributeData.toString(object.getContext());
        }
        if ((version_StringAttributeData != null ? !version_StringAttributeData.equals(that.version_StringAttributeData) : that.version_StringAttributeData != null)) {
            object.version = version_StringAttributeData.toString(object.getContext());
        }
        // The listener is reapplied only when it switches between null and non-null, consistent
        // with equals, which also compares it by presence alone.
        if ((onChangeListener_OnCheckedChangeListener == null) != (that.onChangeListener_OnCheckedChangeListener == null)) {
            object.setOnChangeListener(onChangeListener_OnCheckedChangeListener);
        }
    }

    /**
     * Checks again that bind itself did not mutate the model, then calls useProps once every
     * property has been assigned, whichever bind path ran.
     */
    @Override
    public void handlePostBind(final AssignCourseView object, int position) {
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        object.useProps();
    }

    /**
     * Detaches the listener so a recycled view holds no callback from this model after it is
     * unbound.
     */
    @Override
    public void unbind(AssignCourseView object) {
        super.unbind(object);
        object.setOnChangeListener(null);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, final AssignCourseView object) {
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, final AssignCourseView object) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    public boolean checkedState() {
        return checkedState_Boolean;
    }

    @Override
    public AssignCourseViewModel_ checkedState(boolean checkedState) {
        onMutation();
        this.checkedState_Boolean = checkedState;
        return this;
    }

    public boolean highlighted() {
        return highlighted_Boolean;
    }

    @Override
    public AssignCourseViewModel_ highlighted(boolean highlighted) {
        onMutation();
        this.highlighted_Boolean = highlighted;
        return this;
    }

    public int squareColor() {
        return squareColor_Int;
    }

    @Override
    public AssignCourseViewModel_ squareColor(int squareColor) {
        onMutation();
        this.squareColor_Int = squareColor;
        return this;
    }

    /**
     * Each title overload marks bit 3 and stores either plain text or a string, plural or
     * formatted resource in the same StringAttributeData, so the last call wins.
     */
    @Override
    public AssignCourseViewModel_ title(CharSequence title) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        if (title == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        this.title_StringAttributeData.setValue(title);
        return this;
    }

    @Override
    public AssignCourseViewModel_ title(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.setValue(stringRes);
        return this;
    }

    /**
     * Keeps the plural resource, quantity and format arguments; the actual text is chosen only
     * when the value is resolved with a Context.
     */
    @Override
    public AssignCourseViewModel_ titleQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public AssignCourseViewModel_ title(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    /**
     * Resolves the stored title with the given Context, which resource-based titles need in order
     * to be read.
     */
    public CharSequence getTitle(Context context) {
        return this.title_StringAttributeData.toString(context);
    }

    /**
     * Version overloads work like the title ones but mark bit 4.
     */
    @Override
    public AssignCourseViewModel_ version(CharSequence version) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        if (version == null) {
            throw new IllegalArgumentException("version cannot be null");
        }
        this.version_StringAttributeData.setValue(version);
        return this;
    }

    @Override
    public AssignCourseViewModel_ version(int stringRes) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        this.version_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public AssignCourseViewModel_ versionQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        this.version_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public AssignCourseViewModel_ version(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(4);
        this.version_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    public CharSequence getVersion(Context context) {
        return this.version_StringAttributeData.toString(context);
    }

    public CompoundButton.OnCheckedChangeListener onChangeListener() {
        return onChangeListener_OnCheckedChangeListener;
    }

    @Override
    public AssignCourseViewModel_ onChangeListener(CompoundButton.OnCheckedChangeListener onChangeListener) {
        onMutation();
        this.onChangeListener_OnCheckedChangeListener = onChangeListener;
        return this;
    }

    /**
     * Wraps a model-aware callback in WrappedEpoxyModelCheckedChangeListener so it fits the plain
     * OnCheckedChangeListener slot; a null callback clears the slot.
     */
    @Override
    public AssignCourseViewModel_ onChangeListener(final OnModelCheckedChangeListener<AssignCourseViewModel_, AssignCourseView> callback) {
        onMutation();
        if (callback == null) {
            this.onChangeListener_OnCheckedChangeListener = null;
        } else {
            this.onChangeListener_OnCheckedChangeListener = new WrappedEpoxyModelCheckedChangeListener<>(callback);
        }
        return this;
    }

    @Override
    public AssignCourseViewModel_ onBind(OnModelBoundListener<AssignCourseViewModel_, AssignCourseView> listener) {
        onMutation();
        return this;
    }

    @Override
    public AssignCourseViewModel_ onUnbind(OnModelUnboundListener<AssignCourseViewModel_, AssignCourseView> listener) {
        onMutation();
        return this;
    }

    @Override
    public AssignCourseViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<AssignCourseViewModel_, AssignCourseView> listener) {
        onMutation();
        return this;
    }

    @Override
    public AssignCourseViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<AssignCourseViewModel_, AssignCourseView> listener) {
        onMutation();
        return this;
    }

    /**
     * Restores every attribute to its initial value and clears the required-attribute bits, so
     * title and version must be set again before the next addTo; fresh StringAttributeData objects
     * replace the old ones.
     */
    @Override
    public AssignCourseViewModel_ reset() {
        assignedAttributes_epoxyGeneratedModel.clear();
        squareColor_Int = 0;
        checkedState_Boolean = false;
        highlighted_Boolean = false;
        title_StringAttributeData = new StringAttributeData();
        version_StringAttributeData = new StringAttributeData();
        onChangeListener_OnCheckedChangeListener = null;
        super.reset();
        return this;
    }

    @Override
    public AssignCourseViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public AssignCourseViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public AssignCourseViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public AssignCourseViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    /**
     * The view is built in code, so asking for a layout resource throws here and in
     * getDefaultLayout, and getViewType returns 0 instead of a layout id.
     */
    @Override
    public AssignCourseViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    protected int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    /**
     * Always takes the full span count. Example: in a 3-column grid this row spans all 3 columns.
     */
    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        return totalSpanCount;
    }

    /**
     * Compares the base class state and then each attribute; the listener counts only by presence,
     * so rebuilding the model with a fresh listener instance does not mark it as changed.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AssignCourseViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        AssignCourseViewModel_ that = (AssignCourseViewModel_) o;
        if (squareColor_Int != that.squareColor_Int) {
            return false;
        }
        if (checkedState_Boolean != that.checkedState_Boolean) {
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
        return (onChangeListener_OnCheckedChangeListener == null) == (that.onChangeListener_OnCheckedChangeListener == null);
    }

    /**
     * Mirrors equals: booleans add 1 or 0 and the listener adds 1 only when present, so models
     * that are equal always hash the same.
     */
    @Override
    public int hashCode() {
        // 28629151 is 31^5
        int result = super.hashCode() * 28629151 + squareColor_Int;
        result = 31 * result + (checkedState_Boolean ? 1 : 0);
        result = 31 * result + (highlighted_Boolean ? 1 : 0);
        result = 31 * result + (title_StringAttributeData != null ? title_StringAttributeData.hashCode() : 0);
        result = 31 * result + (version_StringAttributeData != null ? version_StringAttributeData.hashCode() : 0);
        result = 31 * result + (onChangeListener_OnCheckedChangeListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AssignCourseViewModel_{" +
            "squareColor_Int=" + squareColor_Int +
            ", checkedState_Boolean=" + checkedState_Boolean +
            ", highlighted_Boolean=" + highlighted_Boolean +
            ", title_StringAttributeData=" + title_StringAttributeData +
            ", version_StringAttributeData=" + version_StringAttributeData +
            ", onChangeListener_OnCheckedChangeListener=" + onChangeListener_OnCheckedChangeListener +
            "}" + super.toString();
    }

    /**
     * Each id overload delegates to the base class and returns this class's type, so a chain of
     * calls keeps access to the fluent setters.
     */
    @Override
    public AssignCourseViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public AssignCourseViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public AssignCourseViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public AssignCourseViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public AssignCourseViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public AssignCourseViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

}
