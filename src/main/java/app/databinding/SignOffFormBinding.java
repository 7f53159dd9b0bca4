/*
 * Binds a sign-off form: a ConstraintLayout root with a title, two EditText fields and two views
 * that some layout variants leave out. There is no inflate method, so callers pass an already
 * inflated view to bind. Required lookups break out and throw, naming the missing id. The two
 * optional lookups are stored as null when absent.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SignOffFormBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout signOffFormContainer;

  @NonNull
  public final EditText signOffName;

  /**
   * Null when the bound layout has no sign_off_message, so callers must check before use.
   */
  @Nullable
  public final TextView signOffMessage;

  /**
   * Null when the bound layout has no tablet_divider.
   */
  @Nullable
  public final View tabletDivider;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final EditText signOffUserName;

  private SignOffFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout signOffFormContainer, @NonNull EditText signOffName,
      @Nullable TextView signOffMessage, @Nullable View tabletDivider, @NonNull TextView titleText,
      @NonNull EditText signOffUserName) {
    this.rootView = rootView;
    this.signOffFormContainer = signOffFormContainer;
    this.signOffName = signOffName;
    this.signOffMessage = signOffMessage;
    this.tabletDivider = tabletDivider;
    this.titleText = titleText;
    this.signOffUserName = signOffUserName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignOffFormBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself, so it has no id and cannot be missing.
      ConstraintLayout signOffFormContainer = (ConstraintLayout) rootView;

      id = R.id.name;
      EditText signOffName = ViewBindings.findChildViewById(rootView, id);
      if (signOffName == null) {
        break missingId;
      }

      // Optional views, absent in some layout variants
      TextView signOffMessage = ViewBindings.findChildViewById(rootView, R.id.sign_off_message);

      View tabletDivider = ViewBindings.findChildViewById(rootView, R.id.tablet_divider);

      // Optional lookups leave id untouched. If this lookup fails, the message names title and not
      // an optional view.
      id = R.id.title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText signOffUserName = ViewBindings.findChildViewById(rootView, id);
      if (signOffUserName == null) {
        break missingId;
      }

      return new SignOffFormBinding((ConstraintLayout) rootView, signOffFormContainer, signOffName,
          signOffMessage, tabletDivider, titleText, signOffUserName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
