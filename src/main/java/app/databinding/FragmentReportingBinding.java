/*
 * Binds the reporting fragment layout: a ConstraintLayout root holding two included layouts, a
 * LinearLayout used as the progress indicator, an inner container and a ComposeView. inflate
 * always ends in bind. bind looks the children up in a fixed order and wraps each included layout
 * in its own binding class. It either returns a full binding or throws, naming the first required
 * id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnotix.android.axis.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentReportingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CreateTeamBinding createTeamsLayout;

  @NonNull
  public final NoInternetBinding deviceOfflineBanner;

  @NonNull
  public final ConstraintLayout fragmentReportingContainer;

  @NonNull
  public final LinearLayout progressBar;

  @NonNull
  public final ConstraintLayout reportingContainer;

  @NonNull
  public final ComposeView reportingTeams;

  private FragmentReportingBinding(@NonNull ConstraintLayout rootView,
      @NonNull CreateTeamBinding createTeamsLayout,
      @NonNull NoInternetBinding deviceOfflineBanner,
      @NonNull ConstraintLayout fragmentReportingContainer, @NonNull LinearLayout progressBar,
      @NonNull ConstraintLayout reportingContainer, @NonNull ComposeView reportingTeams) {
    this.rootView = rootView;
    this.createTeamsLayout = createTeamsLayout;
    this.deviceOfflineBanner = deviceOfflineBanner;
    this.fragmentReportingContainer = fragmentReportingContainer;
    this.progressBar = progressBar;
    this.reportingContainer = reportingContainer;
    this.reportingTeams = reportingTeams;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentReportingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument inflate exists here. With attachToParent true, parent must be
    // non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_reporting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentReportingBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id first, so a break out of this labeled block leaves id pointing at
    // the missing view for the message built after it.
    missingId: {
      id = R.id.create_teams_layout;
      // create_teams_layout and device_offline_banner are included layouts. They are found as
      // plain Views and then wrapped by their own binding classes, so a failure inside those bind
      // calls surfaces before the later lookups here run.
      View createTeamsLayout = ViewBindings.findChildViewById(rootView, id);
      if (createTeamsLayout == null) {
        break missingId;
      }
      CreateTeamBinding createTeamsLayoutBinding = CreateTeamBinding.bind(createTeamsLayout);

      id = R.id.device_offline_banner;
      View deviceOfflineBanner = ViewBindings.findChildViewById(rootView, id);
      if (deviceOfflineBanner == null) {
        break missingId;
      }
      NoInternetBinding deviceOfflineBannerBinding = NoInternetBinding.bind(deviceOfflineBanner);

      // The container field is the root itself rather than a looked-up child. It has no id to
      // report, can never be missing, and refers to the same object as rootView.
      ConstraintLayout fragmentReportingContainer = (ConstraintLayout) rootView;

      id = R.id.progressBar;
      // Typed as LinearLayout although named progressBar. If the view with this id is of another
      // type, the assignment fails with ClassCastException.
      LinearLayout progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.reporting_container;
      ConstraintLayout reportingContainer = ViewBindings.findChildViewById(rootView, id);
      if (reportingContainer == null) {
        break missingId;
      }

      id = R.id.reporting_teams;
      ComposeView reportingTeams = ViewBindings.findChildViewById(rootView, id);
      if (reportingTeams == null) {
        break missingId;
      }

      return new FragmentReportingBinding((ConstraintLayout) rootView, createTeamsLayoutBinding,
          deviceOfflineBannerBinding, fragmentReportingContainer, progressBar, reportingContainer,
          reportingTeams);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
