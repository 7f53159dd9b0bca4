/*
 * Shows a branded welcome screen. Its login button opens SSOLoginWebViewActivity, passing on the
 * startedFromDeepLink extra, when a network is available, and shows a network-error dialog when it
 * is not. An InactivityAlertDialog is shown on first creation when the intent carries
 * logout_due_to_timeout, and shown again after recreation if it was open when state was saved. The
 * login button is disabled on click and enabled again whenever the window regains focus. The two
 * public methods that take a View have the signature Android requires for handlers named in a
 * layout's onClick attribute.
 */
package com.dalnotix.android.axis;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.utils.BrowserUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.axis.Brand;

import dialogs.InactivityAlertDialog;

public class WelcomeActivity extends FragmentActivity {
	
	private static final String TAG = WelcomeActivity.class.getSimpleName();
	
	private Button mLoginButton;
    private InactivityAlertDialog alert = null;
    private static final String ALERT_DIALOG_TAG = "adialog";
    /**
     * The saved-state key that records whether the inactivity alert was open.
     */
    private final String INACTIVITY_ALERT_DIALOG_SHOWN = "com.dalnotix.android.axis.INACTIVITY_ALERT_DIALOG_SHOWN";

    @Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The resource boolean decides whether the screen is locked to portrait, using the sensor
        // to choose between upright and upside down.
        final boolean lockPortrait = getResources().getBoolean(R.bool.portrait_only);
        if (lockPortrait) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        setContentView(R.layout.axis_welcome_activity);
        
        final DalnotixApplication dalnotixApplication = DalnotixApplication.get2(this);
        final Brand brand = dalnotixApplication.getAxisManager().getAxis().brand;

        mLoginButton = (Button) this.findViewById(R.id.login_button_login);

        // When no brand is set, the layout's default look is kept.
        if (brand != null) {
            OrgUtils.loadBrandLogo(brand, (ImageView) this.findViewById(R.id.login_splash_logo), this);
            final TextView welcomeTextView = (TextView) this.findViewById(R.id.login_title_message);
            OrgUtils.setWelcomeText(brand, welcomeTextView, this);
            OrgUtils.tintText(brand, welcomeTextView);

            OrgUtils.styleButton(brand, mLoginButton);

            OrgUtils.styleFooter(brand, this.findViewById(R.id.login_footer));
            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }
        
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // If there is a network connection, proceed to the login page.
                if (NetworkUtils.isNetworkAvailable(WelcomeActivity.this)) {
                    // Prevent multiple login clicks
                    mLoginButton.setClickable(false);
                    mLoginButton.setEnabled(false);

                    final Intent intent = new Intent(WelcomeActivity.this,  SSOLoginWebViewActivity.class);
                    intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
                    WelcomeActivity.this.startActivity(intent);
                    // Finishing means back from the login page does not return to this screen.
                    finish();
                }
                // Otherwise, display a network connection error alert.
                else {
                    UiHelper.showSimpleDialog(WelcomeActivity.this, getString(R.string.login_error_signin_failure_alert_title), getString(R.string.login_error_network_failure), false, ALERT_DIALOG_TAG);
                }
            }
        });

        // Show the inactivity alert after a timeout logout or if it was showing before
        alert = new InactivityAlertDialog(this);
        // After recreation only the saved flag counts and the intent extra is ignored, so an alert
        // the user dismissed does not come back after a rotation. On first creation the timeout
        // extra decides.
        if ((savedInstanceState != null && savedInstanceState.getBoolean(INACTIVITY_ALERT_DIALOG_SHOWN, false))
                || (savedInstanceState == null && getIntent().getBooleanExtra("logout_due_to_timeout", false))) {
            alert.showAlert();
        }
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        final Dialog alert = this.alert;
        // The saved flag is false when the dialog was never shown or has already been dismissed.
        final boolean isDialogOpen = alert != null && alert.isShowing();
        outState.putBoolean(INACTIVITY_ALERT_DIALOG_SHOWN, isDialogOpen);
	}

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after the network-error dialog closes or when returning to
        // this screen, undoes the click lock set in the login listener.
        if (hasFocus) {
            mLoginButton.setEnabled(true);
            mLoginButton.setClickable(true);
        }
    }

    public void startOrganizationActivity(final View v) {
        OrgUtils.resetToOrganizationPicker(v, this);
    }

    public void viewPrivacyPolicy(View v) {
        BrowserUtils.openPrivacyPolicy(this);
    }
}
