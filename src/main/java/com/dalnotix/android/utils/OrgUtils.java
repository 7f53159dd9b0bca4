/*
 * Reads organization feature flags stored as OrgFeatures JSON in shared preferences and applies an
 * organization Brand's colors, logo and welcome text to views. Both flag readers parse the JSON
 * with Gson on every call and remove the stored value when anything in parsing or checking throws,
 * so later calls return false until the key is stored again. Auto update and auto download are
 * also gated by the mobile live view flag and by Wi-Fi state. showAndLaunch chains a ViewSwitcher
 * animation, a listener and a delayed Runnable to start the next screen.
 */
package com.dalnotix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.axis.OrganizationActivity;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.OrgFeatures;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import coil.Coil;
import coil.request.CachePolicy;
import coil.request.ImageRequest;

public abstract class OrgUtils {

  public static boolean isAutoUpdateEnabled(Context context) {
    return isFeatureOrWifiEnabled(context, "enableContentAutoUpdate", "enableContentAutoUpdateWifi");
  }

  /**
   * False at once when mobile live view is on; otherwise true when the plain flag is set, or when
   * the Wi-Fi flag is set and Wi-Fi is connected, since && binds tighter than ||. Example: plain
   * flag off, Wi-Fi flag on, on cellular gives false.
   */
  private static boolean isFeatureOrWifiEnabled(
      Context context, String featureKey, String wifiFeatureKey) {

    // mobile live view turns off auto download and auto update
    if (isMobileLiveViewEnabled(context)) {
      return false;
    }
    SharedPreferences prefs =
        context.getSharedPreferences(
            "com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
    // A missing key yields null, so the method returns false without parsing.
    String json = prefs.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", null);
    boolean enabled = false;
    if (json != null) {
      Gson serializer = new Gson();
      Type type = new TypeToken<OrgFeatures>() {}.getType();
      // An exception from parsing or from the flag checks lands in the catch below.
      try {
        OrgFeatures organizationFeatures = (OrgFeatures) serializer.fromJson(json, type);
        if (organizationFeatures != null) {
          if (organizationFeatures.isFeatureEnabled(featureKey)
              || organizationFeatures.isFeatureEnabled(wifiFeatureKey)
                  && NetworkUtils.isWifiConnected(context)) {
            enabled = true;
          }
        }
      } catch (Exception e) {
        // clear Organization Features on Exception to reset the Organization Features
        prefs.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
        enabled = false;
      }
    }

    return enabled;
  }

  public static boolean isAutoDownloadEnabled(Context context) {
    return isFeatureOrWifiEnabled(
        context, "enableContentAutoDownload", "enableContentAutoDownloadWifi");
  }

  /**
   * Same stored JSON, but checks one flag with no live view or Wi-Fi gate; a null context returns
   * false.
   */
  private static boolean isOrgFeatureEnabled(Context context, String featureName) {
    if (context == null) return false;
    SharedPreferences prefs =
        context.getSharedPreferences(
            "com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
    String json = prefs.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", null);
    boolean enabled = false;
    if (json != null) {
      Gson serializer = new Gson();
      Type type = new TypeToken<OrgFeatures>() {}.getType();
      try {
        OrgFeatures organizationFeatures = (OrgFeatures) serializer.fromJson(json, type);
        if (organizationFeatures != null) {
          if (organizationFeatures.isFeatureEnabled(featureName)) {
            enabled = true;
          }
        }
      } catch (Exception e) {
        // clear Organization Features on Exception to reset the Organization Features
        prefs.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
        enabled = false;
      }
    }

    return enabled;
  }

  public static boolean isInkdocFeedbackEnabled(Context context) {
    return isOrgFeatureEnabled(context, "enableInkdocFeedback");
  }

  public static boolean isAxisPushEnabled(Context context) {
    return isOrgFeatureEnabled(context, "enableAxisPushNotifications");
  }

  public static boolean isCollectionFilterEnabled(Context context) {
    return isOrgFeatureEnabled(context, "enableCollectionAndFilterImprovements");
  }

  /**
   * Reads the flags through OrgFeaturesLiveData instead of parsing the preference here; a null
   * context or missing features count as disabled.
   */
  private static boolean isMobileLiveViewEnabled(Context context) {
    if (context == null) return false;
    OrgFeatures organizationFeatures =
        OrgFeaturesLiveData.Companion.get(context).getValueFromPreferences();
    return organizationFeatures != null
        && organizationFeatures.isFeatureEnabled("enableMobileLiveView");
  }

  public static boolean isAssignmentReasonsEnabled(Context context) {
    return isOrgFeatureEnabled(context, "enableAssignmentReasons");
  }

  public static boolean isRemoteTrainerSignoffEnabled(Context context) {
    return isOrgFeatureEnabled(context, "enableRemoteTrainerSignoff");
  }

  public static void loadBrandLogo(Brand brand, ImageView logoView, Context context) {
    // Returns silently when there is no view, brand or logo URL, so a brand without a logo is
    // allowed.
    if (logoView == null || brand == null || TextUtils.isEmpty(brand.logoUrl)) return;

    // The dimension pixel values are truncated when cast to int.
    int maxHeight =
        (int) logoView.getResources().getDimension(R.dimen.login_logo_height);
    int maxWidth =
        (int) logoView.getResources().getDimension(R.dimen.login_logo_width);

    // Coil loads into the view with the memory cache enabled, bounded to the login logo size and
    // crossfading; the request is built on the application context.
    ImageRequest imageRequest =
        new ImageRequest.Builder(logoView.getContext().getApplicationContext())
            .data(brand.logoUrl)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .size(maxWidth, maxHeight)
            .crossfade(true)
            .target(logoView)
            .build();

    Coil.imageLoader(context.getApplicationContext()).enqueue(imageRequest);
  }

  public static void setWelcomeText(
      Brand brand, TextView welcomeTextView, Context context) {
    // A whitespace-only name trims to empty and gets the welcome string that takes no name.
    String appName = brand.appName.trim();
    if (TextUtils.isEmpty(appName))
      welcomeTextView.setText(
          context.getResources().getString(R.string.axis_welcome_for_empty_app_name));
    else
      welcomeTextView.setText(context.getResources().getString(R.string.axis_welcome, appName));
  }

  /**
   * Clears every focusable EditText reachable from the view's root, then opens the organization
   * picker, suggesting the current site's slug only when both site and slug are set, and finishes
   * the activity.
   */
  public static void resetToOrganizationPicker(View view, FragmentActivity activity) {
    // clear all edit texts
    for (View v : view.getRootView().getFocusables(View.FOCUS_BACKWARD)) {
      if (v instanceof EditText) {
        ((EditText) v).getText().clear();
      }
    }

    DalnotixApplication application = DalnotixApplication.get(activity);
    Intent intent = new Intent(activity, OrganizationActivity.class);
    if (application.getAxisManager().getAxis().site != null
        && application.getAxisManager().getAxis().site.slug != null) {
      intent.putExtra(
          "suggested_organization",
          application.getAxisManager().getAxis().site.slug);
    }
    activity.startActivity(intent);
    activity.finish();
  }

  /**
   * Starts the next screen two seconds after the switcher's in-animation ends; the switcher is
   * kept only to post that delayed work.
   */
  static class SwitcherAnimationListener implements Animation.AnimationListener {
    final ViewSwitcher switcher;
    final Intent intent;
    final FragmentActivity activity;

    SwitcherAnimationListener(ViewSwitcher switcher, Intent intent, FragmentActivity activity) {
      this.switcher = switcher;
      this.intent = intent;
      this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation) {
      // The 2000 ms delay counts from the end of the animation, not from showNext.
      switcher.postDelayed(new DelayedLaunchRunnable(this), 2000);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    static class DelayedLaunchRunnable implements Runnable {

      final SwitcherAnimationListener listener;

      DelayedLaunchRunnable(SwitcherAnimationListener listener) {
        this.listener = listener;
      }

      @Override
      public void run() {
        // A null intent still finishes the activity without starting anything.
        if (listener.intent != null) listener.activity.startActivity(listener.intent);
        listener.activity.finish();
      }
    }
  }

  /**
   * The listener is attached before showNext because showNext starts the in-animation;
   * getInAnimation must be non-null.
   */
  public static void showAndLaunch(
      ViewSwitcher switcher, final FragmentActivity activity, Intent intent) {
    UiHelper.hideKeyboard(activity, switcher);
    SwitcherAnimationListener listener = new SwitcherAnimationListener(switcher, intent, activity);

    switcher.getInAnimation().setAnimationListener(listener);
    switcher.showNext();
  }

  public static void applyTitleColorToBox(Brand brand, TextView textView) {
    // The text gets the solid title color, and the background, when present, is multiplied by a
    // translucent variant from ColorUtils.withAlpha with 30.
    int transparentTitleColor = ColorUtils.withAlpha(brand.titleColorInt, 30);
    if (textView.getBackground() != null) {
      textView
          .getBackground()
          .setColorFilter(transparentTitleColor, PorterDuff.Mode.MULTIPLY);
    }
    textView.setTextColor(brand.titleColorInt);
  }

  public static void styleEditText(Brand brand, EditText editText) {
    editText.setTextColor(brand.titleColorInt);
    // The hint uses the title color with alpha argument 50; text and background use the full
    // color.
    editText.setHintTextColor(ColorUtils.withAlpha(brand.titleColorInt, 50));
    editText
        .getBackground()
        .setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
  }

  /**
   * The footer must contain all three ids, or a null view makes the styling calls throw.
   */
  public static void styleFooter(Brand brand, View footer) {
    TextView changeOrgMessage = footer.findViewById(R.id.change_org_message);
    applyTitleColorToBox(brand, changeOrgMessage);

    TextView privacyPolicyLink = footer.findViewById(R.id.privacy_policy_link);
    applyTitleColorToBox(brand, privacyPolicyLink);

    TextView privacyPolicySeparator =
        footer.findViewById(R.id.footer_separator);
    privacyPolicySeparator.setTextColor(brand.titleColorInt);
  }

  public static void tintImage(Brand brand, ImageView image) {
    image.setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
  }

  public static void tintText(Brand brand, TextView text) {
    text.setTextColor(brand.titleColorInt);
  }

  /**
   * SRC_IN replaces the spinner's colors with the background color while keeping its shape.
   */
  public static void tintProgressBar(Brand brand, ProgressBar progressBar) {
    progressBar
        .getIndeterminateDrawable()
        .setColorFilter(brand.backgroundColorInt, PorterDuff.Mode.SRC_IN);
  }

  /**
   * Colors are swapped relative to text views: the background is tinted with the title color and
   * the text drawn in the background color.
   */
  public static void styleButton(Brand brand, Button button) {
    button.getBackground().setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
    button.setTextColor(brand.backgroundColorInt);
  }

  /**
   * The toolbar needs a navigation icon, otherwise getNavigationIcon returns null and the tint
   * throws.
   */
  public static void styleToolbar(Brand brand, Toolbar toolbar) {
    applyToolbarColors(brand, toolbar);
    toolbar.getNavigationIcon().setColorFilter(brand.titleColorInt, PorterDuff.Mode.MULTIPLY);
  }

  public static void applyToolbarColors(Brand brand, Toolbar toolbar) {
    toolbar.setBackgroundColor(brand.backgroundColorInt);
    toolbar.setTitleTextColor(brand.titleColorInt);
  }
}
