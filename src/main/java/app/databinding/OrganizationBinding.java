/*
 * Holds the views of the organization screen layout, whose root is a ScrollView. The inflate
 * methods build the layout and pass it to bind, which looks up twelve children by ID in a fixed
 * order, takes the root itself as organizationScroll, and returns a binding only when every lookup
 * succeeds. A missing child stops the lookups and throws a NullPointerException carrying that
 * child's resource name.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dalnotix.android.axis.R;

public final class OrganizationBinding implements androidx.viewbinding.ViewBinding {
  /**
   * The same object as organizationScroll; getRoot returns it.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView aboutLink;

  @NonNull
  public final ProgressBar axisGetStartedProgress;

  @NonNull
  public final AppCompatImageView clearGetStarted;

  @NonNull
  public final LinearLayout companyCodeFooter;

  @NonNull
  public final TextView footerSeparator;

  @NonNull
  public final Button getStartedButton;

  @NonNull
  public final LinearLayout loginLogoContainer;

  /**
   * Not looked up by ID: bind assigns the root ScrollView here, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final ScrollView organizationScroll;

  @NonNull
  public final ImageView loginSplashLogo;

  @NonNull
  public final TextView loginTitleMessage;

  @NonNull
  public final EditText organizationSlug;

  @NonNull
  public final TextView privacyPolicyLink;

  @NonNull
  public final TextView switchEndpoint;

  private OrganizationBinding(@NonNull ScrollView rootView, @NonNull TextView aboutLink,
      @NonNull ProgressBar axisGetStartedProgress, @NonNull AppCompatImageView clearGetStarted,
      @NonNull LinearLayout companyCodeFooter, @NonNull TextView footerSeparator,
      @NonNull Button getStartedButton, @NonNull LinearLayout loginLogoContainer,
      @NonNull ScrollView organizationScroll, @NonNull ImageView loginSplashLogo,
      @NonNull TextView loginTitleMessage, @NonNull EditText organizationSlug,
      @NonNull TextView privacyPolicyLink, @NonNull TextView switchEndpoint) {
    this.rootView = rootView;
    this.aboutLink = aboutLink;
    this.axisGetStartedProgress = axisGetStartedProgress;
    this.clearGetStarted = clearGetStarted;
    this.companyCodeFooter = companyCodeFooter;
    this.footerSeparator = footerSeparator;
    this.getStartedButton = getStartedButton;
    this.loginLogoContainer = loginLogoContainer;
    this.organizationScroll = organizationScroll;
    this.loginSplashLogo = loginSplashLogo;
    this.loginTitleMessage = loginTitleMessage;
    this.organizationSlug = organizationSlug;
    this.privacyPolicyLink = privacyPolicyLink;
    this.switchEndpoint = switchEndpoint;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static OrganizationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrganizationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the root gets its layout params; attaching happens through addView
    // next, so the inflated root, not the parent, goes to bind.
    View root = inflater.inflate(R.layout.activity_organization, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrganizationBinding bind(@NonNull View rootView) {
    // Holds the ID of the lookup in progress; after a break it names the child that was not found.
    int id;
    // Any break out of this block skips the constructor and falls through to the throw below.
    missingId: {
      // The field name and the ID differ here (aboutLink, about_dalnotix_link). A rename of the ID
      // has to be matched in this lookup.
      id = R.id.about_dalnotix_link;
      TextView aboutLink = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (aboutLink == null) {
        break missingId;
      }

      id = R.id.axis_get_started_progress;
      ProgressBar axisGetStartedProgress = (ProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (axisGetStartedProgress == null) {
        break missingId;
      }

      id = R.id.clear_get_started;
      // A view of a different class under this ID throws ClassCastException here instead of taking
      // the missing-view path.
      AppCompatImageView clearGetStarted = (AppCompatImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (clearGetStarted == null) {
        break missingId;
      }

      id = R.id.company_code_footer;
      LinearLayout companyCodeFooter = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (companyCodeFooter == null) {
        break missingId;
      }

      id = R.id.footer_separator;
      TextView footerSeparator = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (footerSeparator == null) {
        break missingId;
      }

      id = R.id.get_started_button;
      Button getStartedButton = (Button) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (getStartedButton == null) {
        break missingId;
      }

      id = R.id.login_logo_container;
      LinearLayout loginLogoContainer = (LinearLayout) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loginLogoContainer == null) {
        break missingId;
      }

      // The root is used as it is, with no lookup and no change to id, so this step cannot break
      // out; a root that is not a ScrollView fails the cast with ClassCastException.
      ScrollView organizationScroll = (ScrollView) rootView;

      // Lookups run in source order, so if both login_splash_logo and switch_endpoint are absent,
      // the error names login_splash_logo.
      id = R.id.login_splash_logo;
      ImageView loginSplashLogo = (ImageView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loginSplashLogo == null) {
        break missingId;
      }

      id = R.id.login_title_message;
      TextView loginTitleMessage = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (loginTitleMessage == null) {
        break missingId;
      }

      id = R.id.organization_slug;
      // Cast to EditText, so the view under organization_slug must be an EditText or a subclass of
      // it.
      EditText organizationSlug = (EditText) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (organizationSlug == null) {
        break missingId;
      }

      id = R.id.privacy_policy_link;
      TextView privacyPolicyLink = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.switch_endpoint;
      TextView switchEndpoint = (TextView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, id);
      if (switchEndpoint == null) {
        break missingId;
      }

      // rootView goes in twice, once as the root and once as organizationScroll.
      return new OrganizationBinding((ScrollView) rootView, aboutLink, axisGetStartedProgress,
          clearGetStarted, companyCodeFooter, footerSeparator, getStartedButton, loginLogoContainer,
          organizationScroll, loginSplashLogo, loginTitleMessage, organizationSlug, privacyPolicyLink,
          switchEndpoint);
    }
    // Reached only through a break; getResourceName turns the stored ID into its package:type/name
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
