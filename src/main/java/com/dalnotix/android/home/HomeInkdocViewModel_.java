/*
 * Holds the values for one HomeInkdocView row and pushes them onto the view: downloaded and
 * favorite flags, a title, a thumbnail id, a favorite-click pair and two click listeners. Each
 * setter records its attribute in a bit set and calls onMutation, and addTo refuses the model
 * unless thumbnailId, title and favoriteClicked were given. A full bind copies every value, while
 * the bind that gets the previous model copies only the values that differ from it. Listeners and
 * the pair count in equals, hashCode and that partial bind only by whether they are null. Bind and
 * visibility events go to optional listeners before the view's useProps or the base class.
 */
package com.dalnotix.android.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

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

import kotlin.o;

public class HomeInkdocViewModel_ extends s<HomeInkdocView> implements v<HomeInkdocView>, HomeInkdocViewModelBuilder {
    private j0<HomeInkdocViewModel_, HomeInkdocView> onModelBoundListener_epoxyGeneratedModel;
    private o0<HomeInkdocViewModel_, HomeInkdocView> onModelUnboundListener_epoxyGeneratedModel;
    private p0<HomeInkdocViewModel_, HomeInkdocView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    private q0<HomeInkdocViewModel_, HomeInkdocView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    /**
     * One bit per attribute: 0 itemDownloaded, 1 favoriteItem, 2 favoriteClicked, 3 title, 4
     * thumbnailId, 5 recentInkdocClickListener, 6 downloadInkdocClickListener. Setters only set
     * bits, and only reset clears them, so a bit means the setter has been called at least once,
     * not that the value differs from its default.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(7);
    private boolean itemDownloaded_Boolean = false;
    private boolean favoriteItem_Boolean = false;
    private o<String, ? extends HomeInkdocInterface> favoriteClicked_Pair;
    /**
     * Title and thumbnail id are kept in r0 holders rather than as plain strings, so they can come
     * from literal text or from a string resource with format arguments and are turned into a
     * CharSequence only when a Context is supplied through f.
     */
    private r0 title_StringAttributeData = new r0();
    private r0 thumbnailId_StringAttributeData = new r0();
    private View.OnClickListener recentInkdocClickListener_OnClickListener = null;
    private View.OnClickListener downloadInkdocClickListener_OnClickListener = null;

    @Override
    public void addTo(n modelCollector) {
        // The base addTo and the debug validation run before the required-attribute checks, so
        // they still run for a model that is then rejected here.
        super.addTo(modelCollector);
        addWithDebugValidation(modelCollector);
        // Checked in the order thumbnailId, title, favoriteClicked, and only the first missing one
        // is reported; a model with only title set fails with the thumbnailId message. Bits 0, 1,
        // 5 and 6 are optional and never checked.
        if (!this.assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for thumbnailId");
        } else if (!this.assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for title");
        } else if (!this.assignedAttributes_epoxyGeneratedModel.get(2)) {
            throw new IllegalStateException("A value is required for favoriteClicked");
        }
    }

    @Override
    public HomeInkdocViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ id(CharSequence key1, long id) {
        super.id(key1, id);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ id(CharSequence key, CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ layout(int layoutRes) {
        // The view is always built in code by buildView, so a layout resource cannot be used, and
        // asking for one fails at once.
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public HomeInkdocViewModel_ itemDownloaded(boolean itemDownloaded) {
        // Setting the same value again still sets the bit and calls onMutation; nothing compares
        // the new value with the old.
        this.assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.itemDownloaded_Boolean = itemDownloaded;
        return this;
    }

    public boolean itemDownloaded() {
        return this.itemDownloaded_Boolean;
    }

    @Override
    public HomeInkdocViewModel_ recentInkdocClickListener(View.OnClickListener recentInkdocClickListener) {
        this.assignedAttributes_epoxyGeneratedModel.set(5);
        onMutation();
        this.recentInkdocClickListener_OnClickListener = recentInkdocClickListener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ recentInkdocClickListener(m0<HomeInkdocViewModel_, HomeInkdocView> recentInkdocClickListener) {
        // Both overloads set bit 5, even when null is passed. A non-null m0 listener is wrapped in
        // an x0 so it can be stored in the same View.OnClickListener field as the plain overload,
        // while null just clears the field.
        this.assignedAttributes_epoxyGeneratedModel.set(5);
        onMutation();
        if (recentInkdocClickListener == null) {
            this.recentInkdocClickListener_OnClickListener = null;
        } else {
            this.recentInkdocClickListener_OnClickListener = new x0<>(recentInkdocClickListener);
        }
        return this;
    }

    public View.OnClickListener recentInkdocClickListener() {
        return this.recentInkdocClickListener_OnClickListener;
    }

    @Override
    public HomeInkdocViewModel_ thumbnailId(CharSequence thumbnailId_CharSequence) {
        // Unlike favoriteClicked, onMutation and the bit come before the null check here.
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        if (thumbnailId_CharSequence == null) {
            throw new IllegalArgumentException("thumbnailId cannot be null");
        }
        this.thumbnailId_StringAttributeData.e(thumbnailId_CharSequence);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ thumbnailIdQuantityRes(int stringRes, int quantity, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.thumbnailId_StringAttributeData.c(stringRes, quantity, formatArgs);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ thumbnailId(int stringRes) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.thumbnailId_StringAttributeData.b(stringRes);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ thumbnailId(int stringRes, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.thumbnailId_StringAttributeData.d(stringRes, formatArgs);
        return this;
    }

    /**
     * Resolves the stored value against the given Context on each call, so a resource-based id can
     * give different text for different contexts.
     */
    public CharSequence getThumbnailId(Context context) {
        return this.thumbnailId_StringAttributeData.f(context);
    }

    @Override
    public HomeInkdocViewModel_ favoriteItem(boolean favoriteItem) {
        // Optional flag that defaults to false, so a row where this setter is never called binds
        // as not favorite.
        this.assignedAttributes_epoxyGeneratedModel.set(1);
        onMutation();
        this.favoriteItem_Boolean = favoriteItem;
        return this;
    }

    public boolean favoriteItem() {
        return this.favoriteItem_Boolean;
    }

    @Override
    public HomeInkdocViewModel_ title(CharSequence title_CharSequence) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        if (title_CharSequence == null) {
            throw new IllegalArgumentException("title cannot be null");
        }
        this.title_StringAttributeData.e(title_CharSequence);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ titleQuantityRes(int stringRes, int quantity, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.c(stringRes, quantity, formatArgs);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ title(int stringRes) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.b(stringRes);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ title(int stringRes, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        this.title_StringAttributeData.d(stringRes, formatArgs);
        return this;
    }

    public CharSequence getTitle(Context context) {
        return this.title_StringAttributeData.f(context);
    }

    @Override
    public HomeInkdocViewModel_ favoriteClicked(o<String, ? extends HomeInkdocInterface> favoriteClicked) {
        // The null check runs before the bit is set, so a rejected null leaves bit 2 clear and
        // addTo will still report favoriteClicked as missing.
        if (favoriteClicked == null) {
            throw new IllegalArgumentException("favoriteClicked cannot be null");
        }
        this.assignedAttributes_epoxyGeneratedModel.set(2);
        onMutation();
        this.favoriteClicked_Pair = favoriteClicked;
        return this;
    }

    public o<String, ? extends HomeInkdocInterface> favoriteClicked() {
        return this.favoriteClicked_Pair;
    }

    @Override
    public HomeInkdocViewModel_ downloadInkdocClickListener(View.OnClickListener downloadInkdocClickListener) {
        // Same pattern as recentInkdocClickListener: the bit is set on every call, and a null
        // listener is stored as it is.
        this.assignedAttributes_epoxyGeneratedModel.set(6);
        onMutation();
        this.downloadInkdocClickListener_OnClickListener = downloadInkdocClickListener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ downloadInkdocClickListener(m0<HomeInkdocViewModel_, HomeInkdocView> downloadInkdocClickListener) {
        this.assignedAttributes_epoxyGeneratedModel.set(6);
        onMutation();
        if (downloadInkdocClickListener == null) {
            this.downloadInkdocClickListener_OnClickListener = null;
        } else {
            this.downloadInkdocClickListener_OnClickListener = new x0<>(downloadInkdocClickListener);
        }
        return this;
    }

    public View.OnClickListener downloadInkdocClickListener() {
        return this.downloadInkdocClickListener_OnClickListener;
    }

    @Override
    public HomeInkdocViewModel_ onBind(j0<HomeInkdocViewModel_, HomeInkdocView> listener) {
        // Each of these four listeners is optional. They are called from unbind, handlePostBind
        // and the visibility callbacks, and equals and hashCode only see whether each one is set.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ onUnbind(o0<HomeInkdocViewModel_, HomeInkdocView> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ onVisibilityStateChanged(q0<HomeInkdocViewModel_, HomeInkdocView> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ onVisibilityChanged(p0<HomeInkdocViewModel_, HomeInkdocView> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public HomeInkdocViewModel_ spanSizeOverride(s.c_2 spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public void unbind(HomeInkdocView object) {
        // The unbound listener runs after the base unbind, and both click listeners are then
        // cleared on the view, so a recycled view no longer calls into this model's handlers.
        super.unbind(object);
        if (this.onModelUnboundListener_epoxyGeneratedModel != null) {
            this.onModelUnboundListener_epoxyGeneratedModel.a(this, object);
        }
        object.setRecentInkdocClickListener(null);
        object.setDownloadInkdocClickListener(null);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HomeInkdocViewModel_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        HomeInkdocViewModel_ that = (HomeInkdocViewModel_) o;
        // Listeners and favoriteClicked are compared only by null-ness. Two models that differ
        // only in which non-null click listener they hold are equal, while a model with a listener
        // and one without are not.
        if ((this.onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((this.onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if (this.itemDownloaded_Boolean != that.itemDownloaded_Boolean) {
            return false;
        }
        if (this.favoriteItem_Boolean != that.favoriteItem_Boolean) {
            return false;
        }
        if ((this.favoriteClicked_Pair == null) != (that.favoriteClicked_Pair == null)) {
            return false;
        }
        // Title and thumbnail id are compared through their r0 holders, so unlike the listeners
        // their contents matter.
        if (this.title_StringAttributeData == null ? that.title_StringAttributeData != null : !this.title_StringAttributeData.equals(that.title_StringAttributeData)) {
            return false;
        }
        if (this.thumbnailId_StringAttributeData == null ? that.thumbnailId_StringAttributeData != null : !this.thumbnailId_StringAttributeData.equals(that.thumbnailId_StringAttributeData)) {
            return false;
        }
        if ((this.recentInkdocClickListener_OnClickListener == null) != (that.recentInkdocClickListener_OnClickListener == null)) {
            return false;
        }
        return (this.downloadInkdocClickListener_OnClickListener == null) == (that.downloadInkdocClickListener_OnClickListener == null);
    }

    @Override
    public int hashCode() {
        // Folds the same fields, in the same order as equals, into a base-31 hash. Null-compared
        // fields add 1 if set and 0 if not, and the flags add 1 if true, so models that equals
        // treats as the same give the same hash.
        int _result = ((((((((((((((super.hashCode() * 31) + (this.onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0)) * 31) + (this.itemDownloaded_Boolean ? 1 : 0)) * 31) + (this.favoriteItem_Boolean ? 1 : 0)) * 31) + (this.favoriteClicked_Pair != null ? 1 : 0)) * 31;
        int result = (_result + (this.title_StringAttributeData != null ? this.title_StringAttributeData.hashCode() : 0)) * 31;
        result = (result + (this.thumbnailId_StringAttributeData != null ? this.thumbnailId_StringAttributeData.hashCode() : 0)) * 31;
        result = (result + (this.recentInkdocClickListener_OnClickListener != null ? 1 : 0)) * 31;
        // The last term is added without a further multiply by 31; a set download listener adds 1
        // to the running result, a null one adds 0.
        if (this.downloadInkdocClickListener_OnClickListener == null) {
            return result + 0;
        }
        return result + 1;
    }

    @Override
    public String toString() {
        // The four model listeners are left out; listeners and the pair are printed through their
        // own toString.
        return "HomeInkdocViewModel_{" +
                "itemDownloaded_Boolean=" + itemDownloaded_Boolean +
                ", favoriteItem_Boolean=" + favoriteItem_Boolean +
                ", favoriteClicked_Pair=" + favoriteClicked_Pair +
                ", title_StringAttributeData=" + title_StringAttributeData +
                ", thumbnailId_StringAttributeData=" + thumbnailId_StringAttributeData +
                ", recentInkdocClickListener_OnClickListener=" + recentInkdocClickListener_OnClickListener +
                ", downloadInkdocClickListener_OnClickListener=" + downloadInkdocClickListener_OnClickListener +
                "}" + super.toString();
    }

    @Override
    protected HomeInkdocView buildView(ViewGroup parent) {
        // The view uses the parent's context, and -2 is ViewGroup.LayoutParams.WRAP_CONTENT for
        // both width and height.
        HomeInkdocView v = new HomeInkdocView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(-2, -2));
        return v;
    }

    @Override
    public void bind(HomeInkdocView object) {
        // The text values are resolved against the view's own context at bind time and written
        // straight to its public title and thumbnailId fields; handlePostBind calls useProps on
        // the view after this.
        super.bind(object);
        object.itemDownloaded(this.itemDownloaded_Boolean);
        object.setRecentInkdocClickListener(this.recentInkdocClickListener_OnClickListener);
        object.thumbnailId = this.thumbnailId_StringAttributeData.f(object.getContext());
        object.setFavoriteItem(this.favoriteItem_Boolean);
        object.title = this.title_StringAttributeData.f(object.getContext());
        object.favoriteClicked(this.favoriteClicked_Pair);
        object.setDownloadInkdocClickListener(this.downloadInkdocClickListener_OnClickListener);
    }

    @Override
    public void bind(HomeInkdocView object, s otherModel) {
        if (otherModel instanceof HomeInkdocViewModel_) {
            HomeInkdocViewModel_ that = (HomeInkdocViewModel_) otherModel;
            super.bind(object);
            if (this.itemDownloaded_Boolean != that.itemDownloaded_Boolean) {
                object.itemDownloaded(this.itemDownloaded_Boolean);
            }
            if ((this.recentInkdocClickListener_OnClickListener == null) != (that.recentInkdocClickListener_OnClickListener == null)) {
                object.setRecentInkdocClickListener(this.recentInkdocClickListener_OnClickListener);
            }
            if (this.thumbnailId_StringAttributeData == null ? that.thumbnailId_StringAttributeData != null : !this.thumbnailId_StringAttributeData.equals(that.thumbnailId_StringAttributeData)) {
                // Resolved again against the view's context only when the r0 holders differ, so an
                // unchanged resource-based title is not read again.
                object.thumbnailId = this.thumbnailId_StringAttributeData.f(object.getContext());
            }
            if (this.favoriteItem_Boolean != that.favoriteItem_Boolean) {
                object.setFavoriteItem(this.favoriteItem_Boolean);
            }
            if (this.title_StringAttributeData == null ? that.title_StringAttributeData != null : !this.title_StringAttributeData.equals(that.title_StringAttributeData)) {
                object.title = this.title_StringAttributeData.f(object.getContext());
            }
            if ((this.favoriteClicked_Pair == null) != (that.favoriteClicked_Pair == null)) {
                object.favoriteClicked(this.favoriteClicked_Pair);
            }
            if ((this.downloadInkdocClickListener_OnClickListener == null) != (that.downloadInkdocClickListener_OnClickListener == null)) {
                object.setDownloadInkdocClickListener(this.downloadInkdocClickListener_OnClickListener);
                return;
            }
            return;
        }
        // The previous model is some other model type, so nothing can be compared and every value
        // is pushed.
        bind(object);
    }

    @Override
    public HomeInkdocViewModel_ reset() {
        // Returns the model to its starting values with fresh r0 holders and a cleared bit set, so
        // addTo once more requires thumbnailId, title and favoriteClicked to be set before the
        // model can be added again.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.assignedAttributes_epoxyGeneratedModel.clear();
        this.itemDownloaded_Boolean = false;
        this.favoriteItem_Boolean = false;
        this.favoriteClicked_Pair = null;
        this.title_StringAttributeData = new r0();
        this.thumbnailId_StringAttributeData = new r0();
        this.recentInkdocClickListener_OnClickListener = null;
        this.downloadInkdocClickListener_OnClickListener = null;
        super.reset();
        return this;
    }

    @Override
    public HomeInkdocViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public HomeInkdocViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public HomeInkdocViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Always fills the whole row. With a grid of 3 spans the result is 3, whatever position or
        // itemCount is passed.
        return totalSpanCount;
    }

    @Override
    protected int getDefaultLayout() {
        // Matches layout: the view is never inflated from a resource, so no default layout exists.
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    @Override
    protected int getViewType() {
        // Always reports view type 0 for this model class.
        return 0;
    }

    @Override
    public void handlePreBind(u holder, HomeInkdocView object, int position) {
        // Runs before the values are copied to the view, and its message names this step;
        // handlePostBind repeats the check with a message naming the bind call, so a mismatch can
        // be traced to one step.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(HomeInkdocView object, int position) {
        if (this.onModelBoundListener_epoxyGeneratedModel != null) {
            // The bound listener runs before the post-bind check and before useProps, so it sees
            // the view with its new values set but before useProps runs, and a change it makes to
            // the model is caught by the check that follows.
            this.onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        object.useProps();
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, HomeInkdocView object) {
        if (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // The optional listener is called before the base class handles the change.
            this.onModelVisibilityChangedListener_epoxyGeneratedModel.a(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, HomeInkdocView object) {
        if (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // Same order as onVisibilityChanged: the optional listener gets the new visibility
            // state first, then the base class.
            this.onModelVisibilityStateChangedListener_epoxyGeneratedModel.a(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }
}
