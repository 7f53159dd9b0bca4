/*
 * Collects the views of the included sign-off request layout: the steps list and its scroll
 * container, a nested initials form binding, the acknowledgement text, divider, remote sign-off
 * view and submit button. bind checks each child in a fixed order and stops at the first missing
 * one, so the exception reports only the first absent id even when several are absent. The nested
 * form is bound as soon as its root is found, before the remaining children are checked.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

/**
 * View binding for the trainer sign-off request: steps, initials form, acknowledgement and submit button. There is no inflate method: the parent binds its included view.
 */
public final class SignOffRequestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView acknowledgeText;

  @NonNull
  public final View divider;

  /**
   * This is the binding of the included initials layout, not a view, so its own children are
   * reached through it.
   */
  @NonNull
  public final SignOffFormBinding initials;

  @NonNull
  public final View remoteSignOffView;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final RecyclerView stepsList;

  @NonNull
  public final DisableableButton submitButton;

  private SignOffRequestBinding(@NonNull ConstraintLayout rootView, @NonNull TextView acknowledgeText, @NonNull View divider, @NonNull SignOffFormBinding initials, @NonNull View remoteSignOffView, @NonNull NestedScrollView scrollContainer, @NonNull RecyclerView stepsList, @NonNull DisableableButton submitButton) {
    this.rootView = rootView;
    this.acknowledgeText = acknowledgeText;
    this.divider = divider;
    this.initials = initials;
    this.remoteSignOffView = remoteSignOffView;
    this.scrollContainer = scrollContainer;
    this.stepsList = stepsList;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignOffRequestBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, and when a lookup returns null the break carries that
    // id to the error below.
    missingId: {
      id = R.id.acknowledge_text;
      TextView acknowledgeText = ViewBindings.findChildViewById(rootView, id);
      if (acknowledgeText == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.initials;
      View initials = ViewBindings.findChildViewById(rootView, id);
      if (initials == null) {
        break missingId;
      }
      // SignOffFormBinding.bind runs before the later lookups, so any exception it throws for its
      // own children surfaces before remote_sign_off_view and the rest are checked.
      SignOffFormBinding binding_initials = SignOffFormBinding.bind(initials);

      id = R.id.remote_sign_off_view;
      View remoteSignOffView = ViewBindings.findChildViewById(rootView, id);
      if (remoteSignOffView == null) {
        break missingId;
      }

      id = R.id.scroll_container;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.steps_list;
      RecyclerView stepsList = ViewBindings.findChildViewById(rootView, id);
      if (stepsList == null) {
        break missingId;
      }

      id = R.id.submit_button;
      DisableableButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // This is reached only when all seven lookups succeeded, and the root cast needs the view
      // passed to bind to be a ConstraintLayout.
      return new SignOffRequestBinding((ConstraintLayout) rootView, acknowledgeText, divider, binding_initials, remoteSignOffView, scrollContainer, stepsList, submitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
