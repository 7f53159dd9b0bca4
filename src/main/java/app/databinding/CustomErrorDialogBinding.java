/*
 * Wraps the views of the custom_error_dialog layout so callers reach the cancel button, reload
 * button and title without their own lookups. Both inflate overloads build the view tree and pass
 * its root to bind, which finds the three children by ID and either returns a binding holding them
 * or throws, naming the first ID it could not find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalnotix.android.axis.R;

/**
 * A custom error dialog.
 */
public final class CustomErrorDialogBinding implements ViewBinding {
  @NonNull private final ConstraintLayout rootView;

  @NonNull public final Button cancelButton;

  @NonNull public final Button reloadButton;

  @NonNull public final TextView titleView;

  private CustomErrorDialogBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton,
      @NonNull Button reloadButton,
      @NonNull TextView titleView) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.reloadButton = reloadButton;
    this.titleView = titleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomErrorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and is never
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomErrorDialogBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, and bind
    // needs that root; attaching, when asked for, happens by hand just below.
    View root = inflater.inflate(R.layout.custom_error_dialog, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomErrorDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block while id still holds the ID it tried,
    // so the code after the block can name it; e.g. if cancel is found but reload is not, the
    // message names reload and title is never searched.
    missingId: {
      id = R.id.cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.reload;
      Button reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      return new CustomErrorDialogBinding((ConstraintLayout) rootView, cancelButton, reloadButton,
          titleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
