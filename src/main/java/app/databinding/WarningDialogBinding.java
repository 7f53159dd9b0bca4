/*
 * Binds a warning dialog's views: a ConstraintLayout root with a title and two material buttons,
 * cancel and retry. There is only a bind method, so callers supply a view that is already
 * inflated. All three children are required; the first one missing ends binding with a
 * NullPointerException naming its ID.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.dalnotix.android.axis.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WarningDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final TextView warningTitle;

  private WarningDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton cancelButton, @NonNull MaterialButton retryButton,
      @NonNull TextView warningTitle) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.retryButton = retryButton;
    this.warningTitle = warningTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningDialogBinding bind(@NonNull View rootView) {
    // id holds the view ID being looked up, for the error message.
    int id;
    missingId: {
      // The order of the lookups decides the error: if both buttons were absent, the message would
      // name button_cancel, because it is checked first.
      id = R.id.button_cancel;
      MaterialButton cancelButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.button_retry;
      MaterialButton retryButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.warning_title;
      TextView warningTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (warningTitle == null) {
        break missingId;
      }

      // Reached only when all three views were found. The root is cast to ConstraintLayout.
      return new WarningDialogBinding((ConstraintLayout) rootView, cancelButton, retryButton,
          warningTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
