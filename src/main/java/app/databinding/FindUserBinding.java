/*
 * Binds a user search screen: a search banner with a text filter and a cancel icon, a result text,
 * a no-result message, a progress loader and a divider line, all inside a container. inflate
 * creates the view from its layout and passes it to bind. bind resolves eight required children in
 * a fixed order and hands them to the private constructor. The first id not found ends bind with a
 * NullPointerException naming it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds references to the views of the fragment_find_user layout.
 * The root is the actual layout that this binds.
 */
public final class FindUserBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * findUserContainer is looked up by id as a child, so it is a different view from the root
   * returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout findUserContainer;

  @NonNull
  public final TextView findUserNoResultFound;

  @NonNull
  public final ProgressBar findUserProgressLoader;

  @NonNull
  public final TextView findUserResult;

  /**
   * Typed as plain View, so any view type placed at this id is accepted.
   */
  @NonNull
  public final View lineDivider;

  @NonNull
  public final LinearLayout searchBanner;

  @NonNull
  public final ImageView searchUserCancel;

  /**
   * Typed as EditText, so callers can read the filter text or attach listeners without casting.
   */
  @NonNull
  public final EditText searchUserFilter;

  private FindUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout findUserContainer,
      @NonNull TextView findUserNoResultFound, @NonNull ProgressBar findUserProgressLoader,
      @NonNull TextView findUserResult, @NonNull View lineDivider,
      @NonNull LinearLayout searchBanner, @NonNull ImageView searchUserCancel,
      @NonNull EditText searchUserFilter) {
    this.rootView = rootView;
    this.findUserContainer = findUserContainer;
    this.findUserNoResultFound = findUserNoResultFound;
    this.findUserProgressLoader = findUserProgressLoader;
    this.findUserResult = findUserResult;
    this.lineDivider = lineDivider;
    this.searchBanner = searchBanner;
    this.searchUserCancel = searchUserCancel;
    this.searchUserFilter = searchUserFilter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FindUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the view by hand when attachToParent is true. That case needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_find_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FindUserBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its id.
    int id;
    // The order of lookups decides which id is reported when several views are missing: only the
    // first failure is named.
    missingId: {
      id = R.id.find_user_container;
      ConstraintLayout findUserContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (findUserContainer == null) {
        break missingId;
      }

      id = R.id.find_user_no_result_found;
      TextView findUserNoResultFound = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (findUserNoResultFound == null) {
        break missingId;
      }

      id = R.id.find_user_progress_loader;
      ProgressBar findUserProgressLoader = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (findUserProgressLoader == null) {
        break missingId;
      }

      id = R.id.find_user_result;
      TextView findUserResult = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (findUserResult == null) {
        break missingId;
      }

      id = R.id.line_divider;
      // No cast is made for line_divider, so only its absence can fail here. Every other lookup in
      // this block can also throw ClassCastException when the view at that id has another type.
      View lineDivider = ViewBindings.findChildViewById(rootView, id);
      if (lineDivider == null) {
        break missingId;
      }

      id = R.id.search_banner;
      LinearLayout searchBanner = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchBanner == null) {
        break missingId;
      }

      id = R.id.search_user_cancel;
      ImageView searchUserCancel = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchUserCancel == null) {
        break missingId;
      }

      id = R.id.search_user_filter;
      EditText searchUserFilter = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchUserFilter == null) {
        break missingId;
      }

      return new FindUserBinding((ConstraintLayout) rootView, findUserContainer,
          findUserNoResultFound, findUserProgressLoader, findUserResult, lineDivider, searchBanner,
          searchUserCancel, searchUserFilter);
    }
    // id is still set to the lookup that broke out of the block, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
