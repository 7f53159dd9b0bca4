/*
 * Runs the sign-in screen as a ViewPager2 whose page count follows loginState: the login page
 * alone, or login plus the forgot-password account check. setLoginState changes the state and
 * tells the adapter, and page moves through back navigation stay inside the current count. When
 * login succeeds, flags on the access token choose the next screen: set password, security
 * questions, ending a deep-link flow, or the main screen. Rotation keeps the state, the current
 * page and whether the inactivity alert was showing.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnotix.android.axis.AnswerSecurityQuestionsActivity;
import com.dalnotix.android.axis.ForgotPasswordUsernameVerificationFragment;
import com.dalnotix.android.axis.LoginAfterPasswordResetActivity;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.SecurityQuestionsActivity;
import com.dalnotix.android.axis.SetPasswordActivity;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.utils.BrowserUtils;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.axis.Brand;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.EventInfo;

import dialogs.InactivityAlertDialog;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements ForgotPasswordUsernameVerificationFragment.Delegate {

    private final String inactivityAlertDialogKey =
            "com.dalnotix.android.INACTIVITY_ALERT_DIALOG_SHOWN";
    private DalnotixApplication application;

    /**
     * Used by both the back-press callback and the toolbar home item. On the first page it closes
     * the activity; otherwise it slides back one page, for example from 1 to 0.
     */
    protected void goBack() {
        int currentIndex = viewPager.getCurrentItem();
        if (currentIndex == 0) {
            finish();
        }
        else {
            viewPager.setCurrentItem(currentIndex - 1, true);
        }
    }

    private class LoginPagerAdapter extends FragmentStateAdapter {
        public LoginPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Position 0 is the login form and position 1 is the account check. getItemCount never
            // goes above 2, so the final branch is only a fallback.
            if (position==0){
                return new LoginFragment();
            }
            else if (position == 1) {
                return new ForgotPasswordUsernameVerificationFragment();
            } else {
                return new LoginFragment();
            }
        }

        @Override
        public int getItemCount() {
            // The count decides which pages exist. FORGOT_PASSWORD_VERIFY_ACCOUNT gives 2 pages,
            // LOGIN and FORGOT_PASSWORD_SUCCESS give 1, and any other value gives an empty pager.
            int state = getLoginState(LoginActivity.this);

            if (state == LOGIN) {
                return 1;
            } else if (state == FORGOT_PASSWORD_VERIFY_ACCOUNT) {
                return 2;
            } else if (state == FORGOT_PASSWORD_SUCCESS) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public void startSetPasswordActivity() {
        Intent intent = new Intent(this, SetPasswordActivity.class);
        // The deep-link flag and the password reset token from the current access token go to the
        // next screen. finish removes the login screen from the back stack.
        intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
        intent.putExtra("token", application.getApiContext().getAccessTokenContainer().passwordResetToken);
        startActivity(intent);
        finish();
    }

    public void startSecurityQuestionsActivity() {
        Intent intent = new Intent(this, SecurityQuestionsActivity.class);
        intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
        startActivity(intent);
        finish();
    }

    /** Starts the MainActivity screen. */
    public void startMainActivity(String event) {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity, so back from the main screen does not return to login.
        startActivity(MainActivity.createLoginIntent(this, event));
        finishAffinity();
    }

    // Forgot password.

    /**
     * Called when the user's security questions have been fetched for a password reset.
     *
     * @param username the user's username
     * @param securityQuestions the user's security questions
     */
    @Override
    public void onResetPasswordSecurityQuestionsFetched(String username, ArrayList<java.util.Map<String, String>> securityQuestions) {
        final Intent intent = new Intent(this, AnswerSecurityQuestionsActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("securityQuestions", securityQuestions);
        startActivity(intent);

        // After the next screen starts, the pager drops back to the login page alone, so the
        // account-check page is gone when the user returns.
        setLoginState(FORGOT_PASSWORD_SUCCESS);
    }

    /** Called when the password reset email has been sent. */
    @Override
    public void onResetPasswordByEmailSent() {
        final Intent intent = new Intent(this, LoginAfterPasswordResetActivity.class);
        startActivity(intent);

        setLoginState(FORGOT_PASSWORD_SUCCESS);
    }

    /**
     * These values are saved in the Bundle under "loginState", so their meaning must stay stable
     * across a restore.
     */
    static final int LOGIN = 0;
    static final int FORGOT_PASSWORD_SUCCESS = 1;
    static final int FORGOT_PASSWORD_VERIFY_ACCOUNT = 2;

    static int getLoginState(LoginActivity activity) {
        return activity.loginState;
    }

    /**
     * Read by the adapter through getLoginState. Change it only through setLoginState so the pager
     * stays in step.
     */
    private int loginState = LOGIN;

    private void setLoginState(int loginState) {
        this.loginState = loginState;
        // notifyDataSetChanged makes the pager ask getItemCount again, adding or removing the
        // second page.
        adapter.notifyDataSetChanged();
    }

    private ViewPager2 viewPager;

    /**
     * Set on the first success event and never cleared here, so later success events on this
     * instance are ignored.
     */
    private boolean loginInProgress;

    private InactivityAlertDialog inactivityAlert = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        this.application = DalnotixApplication.get(this);

        final Brand brand = application.getAxisManager().getAxis().brand;
        if (brand != null) {
            // A colour of 0 is taken as "no brand background", and the default window background
            // is kept.
            if(brand.backgroundColorInt !=0) {
                final View decor = getWindow().getDecorView();
                decor.setBackgroundColor(brand.backgroundColorInt);
            }
        }

        viewPager = findViewById(R.id.login_view_pager);
        // The adapter must exist before any setLoginState call, because that call notifies it.
        adapter =  new LoginPagerAdapter(this);
        viewPager.setAdapter(adapter);

        Intent intent = getIntent();
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.hide();
        }

        // Replace hardware back button functionality
        OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);

        inactivityAlert = new InactivityAlertDialog(this);

        boolean loginDueToTimeout = false;
        // A saved state takes priority over the intent extra. After a rotation the alert reappears
        // only if it was still open, and a stale timeout extra does not show it again after it was
        // dismissed.
        if (savedInstanceState != null) {
            // Restore whether the inactivity alert was showing
            loginDueToTimeout = savedInstanceState.getBoolean(inactivityAlertDialogKey, false);
        }
        else {
            // Only check the intent if not restoring instance state
            loginDueToTimeout = intent.getBooleanExtra("logout_due_to_timeout", false);
        }

        if (loginDueToTimeout) {
            inactivityAlert.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keep the newest intent for later getIntent() calls.
        super.onNewIntent(intent);
        // onLoginSuccess and the start methods later read "startedFromDeepLink" from this intent.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            goBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState){
        // Restore login state
        super.onRestoreInstanceState(savedInstanceState);
        // The state is restored first so the page count already includes page 1. Setting the
        // current item before that would leave it clamped to the single login page.
        setLoginState(savedInstanceState.getInt("loginState"));
        viewPager.setCurrentItem(savedInstanceState.getInt("viewPagerIndex"), true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save login state
        outState.putInt("loginState", loginState);
        outState.putInt("viewPagerIndex", viewPager.getCurrentItem());
        outState.putBoolean(inactivityAlertDialogKey,
            (inactivityAlert != null && inactivityAlert.isShowing())
        );
    }

    /** Returns {@code false} so auth errors are not observed on this screen. */
    @Override
    public boolean shouldObserveAuthError() {
        return false;
    }

    /** Returns to the organization picker. */
    public void startOrganizationActivity(final View v) {
        OrgUtils.resetToOrganizationPicker(v, this);
    }

    public void viewPrivacyPolicy(final View v) {
        BrowserUtils.openPrivacyPolicy(this);
    }

    public void showSecurityPage(String newScreen){
        // The state is set first so the second page exists before the pager moves to index 1.
        setLoginState(FORGOT_PASSWORD_VERIFY_ACCOUNT);
        viewPager.setCurrentItem(1, true);
    }

    public void onLoginSuccess() {
        // If the login is already in progress ignore the success event
        if (loginInProgress) {
            return;
        }

        // The token's flags are read once here to choose the next screen.
        AccessToken accessToken = application.getApiContext().getAccessTokenContainer();

        loginInProgress = true;

        // The logging-out flag is cleared before the login event is logged and the analytics user
        // is created.
        application.clearLoggingOut();
        application.logEvent(new EventInfo.AppLogin());
        new AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this);

        // The checks are ordered: a required password reset comes before security questions, and
        // both come before a deep-link return or the main screen.
        final boolean startedFromDeepLink = getIntent().getBooleanExtra("startedFromDeepLink", false);

        // Start the next screen after a successful login.
        if (accessToken.passwordResetNeeded)
            startSetPasswordActivity();
        else if (accessToken.securityQuestionsNeeded)
            startSecurityQuestionsActivity();
        else if (startedFromDeepLink)
            // Handle the deep link.
            finish();
        else {
            // Set up the alarm manager before opening the main screen.
            if (application.isReady()){
                application.getLocalNotificationsManager().initiateAlarmManager();
            }
            startMainActivity("login");
        }
    }

    /**
     * Assigned in onCreate. setLoginState depends on it.
     */
    private LoginPagerAdapter adapter;
}
