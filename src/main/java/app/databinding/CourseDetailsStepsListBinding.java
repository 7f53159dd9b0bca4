/*
 * Holds typed references to the views of one course-details step row. inflate builds the row and
 * passes it to bind, which looks up each child by id in a fixed order and wraps the two included
 * layouts in their own bindings. bind stops at the first id it cannot find and throws a
 * NullPointerException naming it. All fields are final, so the binding reflects the view tree as
 * it was at bind time.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class CourseDetailsStepsListBinding implements ViewBinding {
    /**
     * The root view itself cast to ConstraintLayout, so it is the same object getRoot returns.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    public final ConstraintLayout step;
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final View divider;
    /**
     * Binding for the included header layout; its own divider and header text are reached through
     * it, not through this class.
     */
    @NonNull
    public final SectionHeaderBinding header;
    @NonNull
    public final ImageView imageView;
    /**
     * Binding for the included not-completed layout, created by StepTimeBinding.bind from the view
     * with that id.
     */
    @NonNull
    public final StepTimeBinding notCompletedLayout;
    @NonNull
    public final TextView stepDescription;
    @NonNull
    public final TextView stepDescriptionShowMore;
    @NonNull
    public final TextView stepInitial;
    @NonNull
    public final TextView stepTitle;

    /**
     * Private, so bind is the only way to build an instance, and every argument has already been
     * found and checked for null.
     */
    private CourseDetailsStepsListBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
                                          @NonNull View divider, @NonNull SectionHeaderBinding header, @NonNull ImageView imageView,
                                          @NonNull StepTimeBinding notCompletedLayout, @NonNull ConstraintLayout step,
                                          @NonNull TextView stepDescription, @NonNull TextView stepDescriptionShowMore,
                                          @NonNull TextView stepInitial, @NonNull TextView stepTitle) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.divider = divider;
        this.header = header;
        this.imageView = imageView;
        this.notCompletedLayout = notCompletedLayout;
        this.step = step;
        this.stepDescription = stepDescription;
        this.stepDescriptionShowMore = stepDescriptionShowMore;
        this.stepInitial = stepInitial;
        this.stepTitle = stepTitle;
    }

    @NonNull
    public static CourseDetailsStepsListBinding bind(@NonNull View rootView) {
        int id;
        // A failed lookup breaks out of this block with id still holding the id it was searching
        // for, which the code after the block turns into the error message.
        missingId:
        {
            // Casting first means a root that is not a ConstraintLayout fails with
            // ClassCastException before any child lookup.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.header_layout;
            View headerLayout = ViewBindings.findChildViewById(rootView, id);
            if (headerLayout == null) {
                break missingId;
            }
            // An include is found as a plain View and then bound; if the included layout lacks its
            // own children, SectionHeaderBinding.bind throws its own missing-id error from here.
            SectionHeaderBinding header = SectionHeaderBinding.bind(headerLayout);

            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.not_completed_layout;
            View notCompletedLayout = ViewBindings.findChildViewById(rootView, id);
            if (notCompletedLayout == null) {
                break missingId;
            }
            StepTimeBinding binding_notCompletedLayout = StepTimeBinding.bind(notCompletedLayout);

            id = R.id.step;
            ConstraintLayout step = ViewBindings.findChildViewById(rootView, id);
            if (step == null) {
                break missingId;
            }

            id = R.id.step_description;
            TextView stepDescription = ViewBindings.findChildViewById(rootView, id);
            if (stepDescription == null) {
                break missingId;
            }

            id = R.id.step_description_showMore;
            TextView stepDescriptionShowMore = ViewBindings.findChildViewById(rootView, id);
            if (stepDescriptionShowMore == null) {
                break missingId;
            }

            id = R.id.step_initial;
            TextView stepInitial = ViewBindings.findChildViewById(rootView, id);
            if (stepInitial == null) {
                break missingId;
            }

            id = R.id.step_title;
            TextView stepTitle = ViewBindings.findChildViewById(rootView, id);
            if (stepTitle == null) {
                break missingId;
            }

            // Reached only when all nine lookups succeeded.
            return new CourseDetailsStepsListBinding((ConstraintLayout) rootView, rootLayout, divider,
                    header, imageView, binding_notCompletedLayout, step, stepDescription,
                    stepDescriptionShowMore, stepInitial, stepTitle);
        }
        // getResourceName turns the numeric id into its readable resource name, so a layout
        // without step_title reports that name instead of an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CourseDetailsStepsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout parameters, but
        // returns the row itself rather than parent, which is the root bind needs.
        View root = inflater.inflate(R.layout.course_details_steps_list, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null because the row is added to it
            // here.
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
