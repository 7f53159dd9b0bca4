/*
 * Holds typed references to the four views of one sign-off step row. inflate builds the row from
 * its layout and hands it to bind. bind finds the check mark, step initial, step name and trainer
 * image in that order, and throws a NullPointerException naming the first id it cannot find.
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

public final class CourseSignoffStepsListBinding implements ViewBinding {
    @NonNull
    public final ImageView checkMark;
    @NonNull
    public final TextView stepInitial;
    @NonNull
    public final TextView stepName;
    @NonNull
    public final ImageView trainerInitialImage;
    @NonNull
    private final ConstraintLayout rootView;

    private CourseSignoffStepsListBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ImageView checkMark, @NonNull TextView stepInitial, @NonNull TextView stepName,
                                          @NonNull ImageView trainerInitialImage) {
        this.rootView = rootView;
        this.checkMark = checkMark;
        this.stepInitial = stepInitial;
        this.stepName = stepName;
        this.trainerInitialImage = trainerInitialImage;
    }

    @NonNull
    public static CourseSignoffStepsListBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup writes id before searching, so on a break id names the missing view; for
        // example, a row without step_name throws after check_mark and step_initial were found.
        missingId:
        {
            id = R.id.check_mark;
            ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
            if (checkMark == null) {
                break missingId;
            }

            id = R.id.step_initial;
            TextView stepInitial = ViewBindings.findChildViewById(rootView, id);
            if (stepInitial == null) {
                break missingId;
            }

            id = R.id.step_name;
            TextView stepName = ViewBindings.findChildViewById(rootView, id);
            if (stepName == null) {
                break missingId;
            }

            id = R.id.trainer_Initial_image;
            ImageView trainerInitialImage = ViewBindings.findChildViewById(rootView, id);
            if (trainerInitialImage == null) {
                break missingId;
            }

            // The root is cast only here, after the children are found, so a root of the wrong
            // type fails with ClassCastException rather than a missing-id error.
            return new CourseSignoffStepsListBinding((ConstraintLayout) rootView, checkMark,
                    stepInitial, stepName, trainerInitialImage);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static CourseSignoffStepsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only for layout parameters here; adding the row to it is left to the
        // attachToParent step below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.course_signoff_steps_list, parent, false);
        if (attachToParent) {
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
