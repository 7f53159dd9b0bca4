package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import x6.a_2;
import x6.b_2;

/**
 * View binding for the sign-off form. signOffMessage and tabletDivider may be null, and every
 * other view is required.
 */
public final class SignOffFormBinding implements a_2 {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout signOffFormContainer;

  @NonNull
  public final EditText signOffName;

  /**
   * Null when the layout variant lacks this view, so check before use.
   */
  @Nullable
  public final TextView signOffMessage;

  /**
   * Null when the layout variant lacks this view, so check before use.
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
      // The root is cast before any lookup, so a non-ConstraintLayout root throws
      // ClassCastException instead of the missing-view exception.
      ConstraintLayout signOffFormContainer = (ConstraintLayout) rootView;

      id = R.id.name;
      EditText signOffName = b_2.a(rootView, id);
      if (signOffName == null) {
        break missingId;
      }

      // Optional views, absent in some layout variants
      TextView signOffMessage = b_2.a(rootView, R.id.sign_off_message);

      View tabletDivider = b_2.a(rootView, R.id.tablet_divider);

      // The optional lookups leave id untouched. It is reassigned here before the next required
      // check, so the message always names a required view.
      id = R.id.title;
      TextView titleText = b_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.userName;
      EditText signOffUserName = b_2.a(rootView, id);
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
