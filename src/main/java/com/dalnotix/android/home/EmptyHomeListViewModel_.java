/*
 * Wraps an EmptyHomeListView as an Epoxy list item: callers set an image and a required empty
 * message through chained setters, then add the model to an EpoxyController. buildView creates the
 * view in code rather than from a layout resource. On bind the message is resolved against the
 * view's context and written to the view along with the image, and after any bound listener has
 * run the view's useProps is called. equals and hashCode cover the image, the message and only
 * whether each listener is set, so Epoxy's diffing decides on a rebind from those values alone.
 */
package com.dalnotix.android.home;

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

public class EmptyHomeListViewModel_ extends EpoxyModel<EmptyHomeListView> implements GeneratedModel<EmptyHomeListView>, EmptyHomeListViewModelBuilder {
    /**
     * Each of the four optional callbacks is null until set and is cleared by reset. Only whether
     * a callback is set, not which one it is, takes part in equals and hashCode.
     */
    private OnModelBoundListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Records which attributes were set: bit 0 for the image and bit 1 for the empty message. Only
     * bit 1 is required, and addTo checks it.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(2);
    /**
     * Stays 0 until image is called with a value, and returns to 0 on reset.
     */
    private int image_Int = 0;
    /**
     * Holds the message unresolved, as text, a string resource with format arguments or a plural
     * resource with a quantity. It becomes text only at bind time, once a Context is available.
     */
    private StringAttributeData emptyMessage_StringAttributeData = new StringAttributeData();

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        // Adding the model without calling any emptyMessage setter throws IllegalStateException.
        // The image has no such check and may be left at 0.
        if (!assignedAttributes_epoxyGeneratedModel.get(1)) {
            throw new IllegalStateException("A value is required for emptyMessage");
        }
    }

    @Override
    public EmptyHomeListViewModel_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A set listener adds 1 and an unset one adds 0. Replacing one non-null listener with
        // another therefore leaves the hash unchanged and does not by itself force a rebind.
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + image_Int;
        result = 31 * result + (emptyMessage_StringAttributeData != null ? emptyMessage_StringAttributeData.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EmptyHomeListViewModel_)) return false;
        if (!super.equals(o)) return false;
        EmptyHomeListViewModel_ that = (EmptyHomeListViewModel_) o;
        // Two listeners match when both are null or both are set, mirroring hashCode.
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
        if (image_Int != that.image_Int) {
            return false;
        }
        if (emptyMessage_StringAttributeData != null ? !emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "EmptyHomeListViewModel_{" +
                "image_Int=" + image_Int +
                ", emptyMessage_StringAttributeData=" + emptyMessage_StringAttributeData +
                "}" + super.toString();
    }

    @Override
    public void bind(EmptyHomeListView object) {
        super.bind(object);
        // The message is resolved with the view's own context and written straight to the view's
        // field, while the image goes through the view's setter.
        object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
        object.setImage(image_Int);
    }

    @Override
    public void bind(EmptyHomeListView object, EpoxyModel previousModel) {
        // With no earlier model of this type there is nothing to compare against, so every
        // attribute is bound in full.
        if (!(previousModel instanceof EmptyHomeListViewModel_)) {
            bind(object);
            return;
        }
        EmptyHomeListViewModel_ that = (EmptyHomeListViewModel_) previousModel;
        super.bind(object);
        // Only attributes that differ from the previous model are pushed. For example, if only the
        // image changed from 1 to 2, setImage(2) runs and the message field keeps its old value.
        if (emptyMessage_StringAttributeData != null ? !emptyMessage_StringAttributeData.equals(that.emptyMessage_StringAttributeData) : that.emptyMessage_StringAttributeData != null) {
            object.emptyMessage = emptyMessage_StringAttributeData.toString(object.getContext());
        }
        if (image_Int != that.image_Int) {
            object.setImage(image_Int);
        }
    }

    @Override
    public void unbind(EmptyHomeListView object) {
        super.unbind(object);
        // The unbind listener runs after the base class has unbound the view.
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    protected int getDefaultLayout() {
        // The view always comes from buildView in code, so no layout resource exists; this method
        // and layout(int) both throw.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    public EmptyHomeListViewModel_ layout(int layoutRes) {
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    /**
     * Called with no argument, image returns the stored value; the one-argument overload sets it.
     */
    public int image() {
        return image_Int;
    }

    /**
     * Needs a Context because the stored message may be a resource id, which can only become text
     * through resources.
     */
    public CharSequence getEmptyMessage(Context context) {
        return emptyMessage_StringAttributeData.toString(context);
    }

    @Override
    public EmptyHomeListViewModel_ image(int image_Int) {
        // Setting bit 0 marks the image as assigned. onMutation lets Epoxy reject a change made
        // after the model has been added to a controller.
        assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.image_Int = image_Int;
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ emptyMessage(int stringRes) {
        onMutation();
        // Every emptyMessage overload sets bit 1, which satisfies the check in addTo.
        assignedAttributes_epoxyGeneratedModel.set(1);
        emptyMessage_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ emptyMessage(int stringRes, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        emptyMessage_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ emptyMessage(CharSequence emptyMessage_CharSequence) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        // Null text is rejected with IllegalArgumentException rather than stored.
        if (emptyMessage_CharSequence == null) {
            throw new IllegalArgumentException("emptyMessage cannot be null");
        }
        emptyMessage_StringAttributeData.setValue(emptyMessage_CharSequence);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ emptyMessageQuantityRes(int pluralRes, int quantity, Object... formatArgs) {
        onMutation();
        assignedAttributes_epoxyGeneratedModel.set(1);
        // The quantity and format arguments are stored with the plural resource, so the matching
        // plural form is chosen when the text is resolved.
        emptyMessage_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ onBind(OnModelBoundListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelBoundListener) {
        // Setting a listener counts as a mutation, so, like an attribute, it must be done before
        // the model is added.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = onModelBoundListener;
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ onUnbind(OnModelUnboundListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelUnboundListener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = onModelUnboundListener;
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelVisibilityStateChangedListener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = onModelVisibilityStateChangedListener;
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ onVisibilityChanged(OnModelVisibilityChangedListener<EmptyHomeListViewModel_, EmptyHomeListView> onModelVisibilityChangedListener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = onModelVisibilityChangedListener;
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(long id) {
        // The id overloads delegate to EpoxyModel and only narrow the return type, so chained
        // calls keep the concrete model type.
        super.id(id);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ reset() {
        // Returns every field to its starting value, including a fresh message holder, before the
        // base class resets its own state.
        onModelBoundListener_epoxyGeneratedModel = null;
        onModelUnboundListener_epoxyGeneratedModel = null;
        onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        assignedAttributes_epoxyGeneratedModel.clear();
        image_Int = 0;
        emptyMessage_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ show() {
        // show, show(boolean) and hide delegate to the base class and return this for chaining.
        super.show();
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EmptyHomeListViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public EmptyHomeListView buildView(ViewGroup parent) {
        EmptyHomeListView v = new EmptyHomeListView(parent.getContext());
        // The view fills the parent's width and wraps its content's height. Margin layout params
        // let margins be applied to it.
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, final EmptyHomeListView object,
            final int position) {
        // Throws if the model was changed after it was added to the controller and before this
        // bind.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EmptyHomeListView object, int position) {
        // The bound listener runs first. A second check then catches changes made during bind,
        // including by that listener, and only after that is useProps called on the view.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        object.useProps();
    }

    @Override
    protected int getViewType() {
        return 0;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EmptyHomeListView view) {
        // The model's listener hears about the visibility change before the base class handles the
        // same event.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EmptyHomeListView view) {
        // The model's state listener is notified first, then the base class handles the visibility
        // state.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public boolean shouldSaveViewState() {
        // Opting in makes Epoxy save the view's state when it is unbound and restore it on the
        // next bind.
        return true;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // The item always spans the whole row: in a grid of 3 spans this returns 3, whatever the
        // position or item count.
        return totalSpanCount;
    }
}
