/*
 * Wraps the included mark-complete layout, whose root must be a ConstraintLayout holding a
 * DisableableButton with id button. bind is the only entry point and throws when that button is
 * missing.
 */
package app.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

/**
 * View binding for the mark-complete button of a course step. There is no inflate method: the parent binds its included view.
 */
public final class MarkCompleteStepButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DisableableButton button;

  private MarkCompleteStepButtonBinding(@NonNull ConstraintLayout rootView, @NonNull DisableableButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MarkCompleteStepButtonBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves the block with id still set to the button id, so the exception below names
    // exactly that resource.
    missingId: {
      id = R.id.button;
      DisableableButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      return new MarkCompleteStepButtonBinding((ConstraintLayout) rootView, button);
    }
    // getResourceName turns the int id into its package-qualified name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
