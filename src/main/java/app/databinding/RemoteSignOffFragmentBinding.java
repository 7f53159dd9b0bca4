/*
 * Binds the remote sign-off screen: a ConstraintLayout root with a progress bar, a
 * DisableableButton and an included step title layout. inflate builds the tree from
 * fragment_remote_sign_off and passes it to bind. bind looks the three children up in order and
 * wraps the included layout with StepItemBinding.bind. It either returns the full binding or
 * throws, naming the first missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.ui.DisableableButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RemoteSignOffFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final DisableableButton signOffButton;

  @NonNull
  public final StepItemBinding stepTitle;

  private RemoteSignOffFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull DisableableButton signOffButton,
      @NonNull StepItemBinding stepTitle) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.signOffButton = signOffButton;
    this.stepTitle = stepTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RemoteSignOffFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout name differs from the class name. With attachToParent true, parent must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.fragment_remote_sign_off, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoteSignOffFragmentBinding bind(@NonNull View rootView) {
    int id;
    // id holds the id of each lookup before it runs, so a break leaves it naming the view that was
    // not found.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.signOffButton;
      DisableableButton signOffButton = ViewBindings.findChildViewById(rootView, id);
      if (signOffButton == null) {
        break missingId;
      }

      id = R.id.step_title_part;
      // step_title_part is an included layout, bound with StepItemBinding.bind. That call throws
      // its own exception if description, duration, stepsCount or task_icon is absent below it.
      View stepTitle = ViewBindings.findChildViewById(rootView, id);
      if (stepTitle == null) {
        break missingId;
      }
      StepItemBinding stepTitleBinding = StepItemBinding.bind(stepTitle);

      return new RemoteSignOffFragmentBinding((ConstraintLayout) rootView, progressBar,
          signOffButton, stepTitleBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
