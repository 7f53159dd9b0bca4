/*
 * Describes one team-member row for an Epoxy list. Callers chain setters for padding, background
 * color, dividers and two text values, then add the model to a controller, which builds a
 * TeamMemberView and binds the stored values onto it. Every setter calls onMutation before
 * writing. Bits 3 and 4 of a BitSet record whether teamMemberName and userName were given, and
 * addTo requires both. The two-argument bind compares this model with the one previously bound to
 * the same view and writes only the values that differ. equals and hashCode cover all five values.
 */
package com.dalnotix.android.axis.learning.ui;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;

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
 * Generated file. Do not modify!
 */
public class TeamMemberViewModel_ extends EpoxyModel<TeamMemberView>
        implements GeneratedModel<TeamMemberView>, TeamMemberViewModelBuilder {
    private OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * Only bits 3 (teamMemberName) and 4 (userName) are set or read in this class; reset clears
     * them all.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(5);
    /**
     * These defaults equal the values reset restores, so a reset model binds false, 0 and 0 unless
     * they are set again.
     */
    private boolean showDividers_Boolean = false;
    private int backgroundColor_Int = 0;
    private int padding_Int = 0;
    /**
     * Holds either plain text or a string or plurals resource with arguments; it becomes text only
     * when resolved against a Context.
     */
    @NonNull
    private StringAttributeData teamMemberName_StringAttributeData = new StringAttributeData();
    @NonNull
    private StringAttributeData userName_StringAttributeData = new StringAttributeData();

    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        // userName is checked before teamMemberName, so a model missing both fails with the
        // userName message.
        if (!assignedAttributes_epoxyGeneratedModel.get(4)) {
            throw new IllegalStateException("A value is required for userName");
        }
        if (!assignedAttributes_epoxyGeneratedModel.get(3)) {
            throw new IllegalStateException("A value is required for teamMemberName");
        }
    }

    @Override
    public TeamMemberView buildView(ViewGroup parent) {
        // The view is built in code from the parent's context rather than inflated, at full width
        // and content height.
        TeamMemberView v = new TeamMemberView(parent.getContext());
        v.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return v;
    }

    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final TeamMemberView object,
            final int position) {
        // Runs before bind; the base class throws with this message if the model's state changed
        // after addTo.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final TeamMemberView object, int position) {
        // useProps runs only after bind has written every value, so it sees padding, color,
        // dividers and both names together.
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
        object.useProps();
    }

    @Override
    public TeamMemberViewModel_ padding(int padding) {
        // onMutation runs before the field is written so the base model can react to a change made
        // after the model was added; every setter below follows the same order.
        onMutation();
        this.padding_Int = padding;
        return this;
    }

    public int padding() {
        return padding_Int;
    }

    @Override
    public TeamMemberViewModel_ backgroundColor(int backgroundColor) {
        onMutation();
        this.backgroundColor_Int = backgroundColor;
        return this;
    }

    public int backgroundColor() {
        return backgroundColor_Int;
    }

    @Override
    public TeamMemberViewModel_ showDividers(boolean showDividers) {
        onMutation();
        this.showDividers_Boolean = showDividers;
        return this;
    }

    public boolean showDividers() {
        return showDividers_Boolean;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(CharSequence teamMemberName) {
        onMutation();
        // Marks teamMemberName as supplied for the addTo check; each teamMemberName overload sets
        // bit 3.
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        if (teamMemberName == null) {
            throw new IllegalArgumentException("teamMemberName cannot be null");
        }
        this.teamMemberName_StringAttributeData.setValue(teamMemberName);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(@StringRes int stringRes) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        // Only the resource id is stored; the text is looked up later, when bind or
        // getTeamMemberName supplies a Context.
        this.teamMemberName_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberName(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        this.teamMemberName_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public TeamMemberViewModel_ teamMemberNameQuantityRes(@PluralsRes int pluralRes, int quantity,
            Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        // The quantity picks the plural form when resolved: the same pluralRes with quantity 1 and
        // with quantity 5 can give different text.
        this.teamMemberName_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getTeamMemberName(Context context) {
        // Resolves whichever form was stored, text or resource, with the given Context.
        return teamMemberName_StringAttributeData.toString(context);
    }

    @Override
    public TeamMemberViewModel_ userName(CharSequence userName) {
        onMutation();
        // Marks userName as supplied; each userName overload sets bit 4, which addTo checks first.
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        if (userName == null) {
            throw new IllegalArgumentException("userName cannot be null");
        }
        this.userName_StringAttributeData.setValue(userName);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userName(@StringRes int stringRes) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.userName_StringAttributeData.setValue(stringRes);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userName(@StringRes int stringRes, Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.userName_StringAttributeData.setValue(stringRes, formatArgs);
        return this;
    }

    @Override
    public TeamMemberViewModel_ userNameQuantityRes(@PluralsRes int pluralRes, int quantity,
            Object... formatArgs) {
        onMutation();
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.userName_StringAttributeData.setValue(pluralRes, quantity, formatArgs);
        return this;
    }

    public CharSequence getUserName(Context context) {
        return userName_StringAttributeData.toString(context);
    }

    @Override
    public TeamMemberViewModel_ onBind(
            OnModelBoundListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        return this;
    }

    @Override
    public TeamMemberViewModel_ onUnbind(
            OnModelUnboundListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        return this;
    }

    @Override
    public TeamMemberViewModel_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        return this;
    }

    @Override
    public TeamMemberViewModel_ onVisibilityChanged(
            OnModelVisibilityChangedListener<TeamMemberViewModel_, TeamMemberView> listener) {
        onMutation();
        return this;
    }

    @Override
    public TeamMemberViewModel_ reset() {
        // With the bits cleared, addTo fails again until both names are set anew.
        this.assignedAttributes_epoxyGeneratedModel.clear();
        this.showDividers_Boolean = false;
        this.backgroundColor_Int = 0;
        this.padding_Int = 0;
        // The text holders are replaced with new empty ones, matching the field initializers.
        this.teamMemberName_StringAttributeData = new StringAttributeData();
        this.userName_StringAttributeData = new StringAttributeData();
        super.reset();
        return this;
    }

    @Override
    public void bind(final TeamMemberView object) {
        super.bind(object);
        object.padding(padding_Int);
        object.backgroundColor(backgroundColor_Int);
        object.showDividers(showDividers_Boolean);
        // Both names are assigned directly to fields of the view and resolved with the view's own
        // context.
        object.userName = userName_StringAttributeData.toString(object.getContext());
        object.teamMemberName = teamMemberName_StringAttributeData.toString(object.getContext());
    }

    @Override
    @SuppressWarnings({
            "unchecked",  "EqualsWhichDoesntCheckParameterClass"
    })
    public void bind(final TeamMemberView object, EpoxyModel previousModel) {
        // When the previous model is of another class, there is nothing to compare, so every value
        // is written as in bind(object).
        if (!(previousModel instanceof TeamMemberViewModel_)) {
            bind(object);
            return;
        }
        TeamMemberViewModel_ that = (TeamMemberViewModel_) previousModel;
        super.bind(object);
        // Each value is pushed only when it differs from the previous model. For example, padding
        // 16 before and 16 now skips the call, while a background change from 0 to another color
        // calls backgroundColor.
        if (padding_Int != that.padding_Int) {
            object.padding(padding_Int);
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            object.backgroundColor(backgroundColor_Int);
        }
        if (showDividers_Boolean != that.showDividers_Boolean) {
            object.showDividers(showDividers_Boolean);
        }
        // The stored values are compared, so the text is resolved again only when the stored value
        // changed.
        if (userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null) {
            object.userName = userName_StringAttributeData.toString(object.getContext());
        }
        if (teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null) {
            object.teamMemberName = teamMemberName_StringAttributeData.toString(object.getContext());
        }
    }

    @Override
    public void unbind(TeamMemberView object) {
        super.unbind(object);
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState,
            TeamMemberView view) {
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, TeamMemberView view) {
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
    }

    @Override
    public TeamMemberViewModel_ show() {
        super.show();
        return this;
    }

    @Override
    public TeamMemberViewModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public TeamMemberViewModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public TeamMemberViewModel_ spanSizeOverride(
            @androidx.annotation.Nullable EpoxyModel.SpanSizeOverrideCallback spanSizeOverride) {
        super.spanSizeOverride(spanSizeOverride);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(@androidx.annotation.Nullable CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(@androidx.annotation.Nullable CharSequence key,
            @androidx.annotation.Nullable CharSequence... otherKeys) {
        super.id(key, otherKeys);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(@androidx.annotation.Nullable CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public TeamMemberViewModel_ id(@androidx.annotation.Nullable Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    protected int getViewType() {
        // Overridden so the view type is not taken from a layout, because getDefaultLayout throws
        // for this model.
        return 0;
    }

    @Override
    public int getSpanSize(int totalSpanCount, int position, int itemCount) {
        // Each row takes every span. In a 3-span grid this returns 3, so a member row fills its
        // own line.
        return totalSpanCount;
    }

    @Override
    public boolean shouldSaveViewState() {
        // Asks Epoxy to save and restore this view's state when it is recycled.
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TeamMemberViewModel_)) {
            return false;
        }
        // Base-class fields such as the id must match before the five values here are compared.
        if (!super.equals(o)) {
            return false;
        }
        TeamMemberViewModel_ that = (TeamMemberViewModel_) o;
        if (showDividers_Boolean != that.showDividers_Boolean) {
            return false;
        }
        if (backgroundColor_Int != that.backgroundColor_Int) {
            return false;
        }
        if (padding_Int != that.padding_Int) {
            return false;
        }
        if (teamMemberName_StringAttributeData != null ? !teamMemberName_StringAttributeData.equals(that.teamMemberName_StringAttributeData) : that.teamMemberName_StringAttributeData != null) {
            return false;
        }
        if (userName_StringAttributeData != null ? !userName_StringAttributeData.equals(that.userName_StringAttributeData) : that.userName_StringAttributeData != null) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "TeamMemberViewModel_{" +
                "showDividers_Boolean=" + showDividers_Boolean +
                ", backgroundColor_Int=" + backgroundColor_Int +
                ", padding_Int=" + padding_Int +
                ", teamMemberName_StringAttributeData=" + teamMemberName_StringAttributeData +
                ", userName_StringAttributeData=" + userName_StringAttributeData +
                "}" + super.toString();
    }

    @Override
    public int hashCode() {
        // Folds in the same five values that equals compares, on top of the base hash, so equal
        // models hash alike.
        int result = super.hashCode();
        // 31^5
        result = 28629151 * result + (showDividers_Boolean ? 1 : 0);
        result = 31 * result + backgroundColor_Int;
        result = 31 * result + padding_Int;
        result = 31 * result + (teamMemberName_StringAttributeData != null ? teamMemberName_StringAttributeData.hashCode() : 0);
        result = 31 * result + (userName_StringAttributeData != null ? userName_StringAttributeData.hashCode() : 0);
        return result;
    }

    @Override
    public TeamMemberViewModel_ layout(@LayoutRes int layoutRes) {
        // Views for this model are always created in buildView, so a layout resource cannot be
        // set.
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    protected int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }
}
