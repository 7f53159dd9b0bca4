/*
 * Binds a section header: a divider and a header text inside a ConstraintLayout root. bind finds
 * the two children and throws a NullPointerException naming the first missing id.
 * CourseDetailsStepsListBinding uses it on its included header layout.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

public final class SectionHeaderBinding implements ViewBinding {
    @NonNull
    public final View divider;
    @NonNull
    public final TextView header;
    /**
     * Same object as rootView: the root cast to ConstraintLayout.
     */
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    private final ConstraintLayout rootView;

    private SectionHeaderBinding(@NonNull ConstraintLayout rootView,
                                 @NonNull View divider, @NonNull TextView header, @NonNull ConstraintLayout rootLayout) {
        this.rootView = rootView;
        this.divider = divider;
        this.header = header;
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static SectionHeaderBinding bind(@NonNull View rootView) {
        int id;
        missingId:
        {
            // The lookup searches only below this header's root, so a divider elsewhere in an
            // enclosing layout is not picked up here.
            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            // The cast comes after both lookups, so a root of another type fails with
            // ClassCastException rather than a missing-id error.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            return new SectionHeaderBinding((ConstraintLayout) rootView, divider, header,
                    rootLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
