/*
 * Binds the manager activity layout, whose ConstraintLayout root holds a toolbar with its title
 * and container, a submit text view, a fragment host, a progress bar and an included offline
 * layout. The one-argument inflate forwards to the three-argument form with no parent. Both
 * inflate methods end in bind, which looks up the seven children in a fixed order and wraps the
 * included layout in its own binding. It returns a complete binding or throws, naming the first
 * missing id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityManagerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonSubmit;

  @NonNull
  public final Toolbar managerToolbar;

  @NonNull
  public final FragmentContainerView navManagerHostFragment;

  @NonNull
  public final NoInternetBinding noInternetManager;

  @NonNull
  public final ProgressBar teamCoursesProgressBar;

  @NonNull
  public final ConstraintLayout toolbarContainer;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityManagerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonSubmit, @NonNull Toolbar managerToolbar,
      @NonNull FragmentContainerView navManagerHostFragment,
      @NonNull NoInternetBinding noInternetManager, @NonNull ProgressBar teamCoursesProgressBar,
      @NonNull ConstraintLayout toolbarContainer, @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.buttonSubmit = buttonSubmit;
    this.managerToolbar = managerToolbar;
    this.navManagerHostFragment = navManagerHostFragment;
    this.noInternetManager = noInternetManager;
    this.teamCoursesProgressBar = teamCoursesProgressBar;
    this.toolbarContainer = toolbarContainer;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here, so the parent only shapes layout parameters. When attachToParent
    // is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManagerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so breaking out of this block leaves it naming the view that
    // was not found. A later lookup is never tried once an earlier one fails.
    missingId: {
      id = R.id.button_submit;
      TextView buttonSubmit = ViewBindings.findChildViewById(rootView, id);
      if (buttonSubmit == null) {
        break missingId;
      }

      id = R.id.manager_toolbar;
      Toolbar managerToolbar = ViewBindings.findChildViewById(rootView, id);
      if (managerToolbar == null) {
        break missingId;
      }

      id = R.id.nav_manager_host_fragment;
      FragmentContainerView navManagerHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navManagerHostFragment == null) {
        break missingId;
      }

      id = R.id.no_internet_manager;
      // The offline banner is an included layout, so it is found as a plain View and then handed
      // to NoInternetBinding.bind to get a typed binding for its contents.
      View noInternetManager = ViewBindings.findChildViewById(rootView, id);
      if (noInternetManager == null) {
        break missingId;
      }
      NoInternetBinding noInternetManagerBinding = NoInternetBinding.bind(noInternetManager);

      id = R.id.teamCoursesProgressBar;
      ProgressBar teamCoursesProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (teamCoursesProgressBar == null) {
        break missingId;
      }

      id = R.id.toolbar_container;
      ConstraintLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // All seven lookups must succeed to reach here. The root is cast to ConstraintLayout, so a
      // root of any other type fails with ClassCastException at this point.
      return new ActivityManagerBinding((ConstraintLayout) rootView, buttonSubmit, managerToolbar,
          navManagerHostFragment, noInternetManagerBinding, teamCoursesProgressBar, toolbarContainer,
          toolbarTitle);
    }
    // getResourceName turns the numeric id back into its resource name. For example, a layout
    // lacking toolbar_title produces a message ending in id/toolbar_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
