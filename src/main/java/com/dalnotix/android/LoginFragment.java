/*
 * Collects a username and password, checks them locally and hands them to the base class's
 * mAuthSession to start the password sign-in. The fragment is registered as session and consent
 * listener only between onResume and onPause. checkAuthSessionTarget answers true only for LOGIN
 * sessions. A consent request stores the ApiContext on the application and opens the consent
 * screen under request 10. onActivityResult then either resumes the session or frees the form.
 */
package com.dalnotix.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import auth.SessionManager;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.axis.Brand;

/**
 * The password page of LoginActivity: the user signs in to the chosen organisation with a
 * username and password through the application's SessionManager. Success goes on through
 * LoginActivity.onLoginSuccess; a consent form still to fill opens PrivacySettingActivity.
 */
public class LoginFragment extends LoginSessionFragment implements SessionManager.ConsentFormListener {
    /**
     * Both fields are null until onViewCreated binds them; attemptLogin reads them.
     */
    private EditText mUsernameView;
    private EditText mPasswordView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Brand styling runs only when the axis has a brand; otherwise logo, fields, button and
     * progress bar keep the layout's defaults.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        mUsernameView = view.findViewById(R.id.login_username);
        mPasswordView = view.findViewById(R.id.login_password);
        Button loginButton = view.findViewById(R.id.login_button);
        loginButton.setOnClickListener(v -> attemptLogin());
        view.findViewById(R.id.login_forgot_password).setOnClickListener(v -> getLoginActivity().showSecurityPage(null));

        Brand brand = DalnotixApplication.get(requireContext()).getAxisManager().getAxis().brand;
        if (brand != null) {
            OrgUtils.loadBrandLogo(brand, (ImageView) view.findViewById(R.id.login_splash_logo), view.getContext());
            OrgUtils.styleEditText(brand, mUsernameView);
            OrgUtils.styleEditText(brand, mPasswordView);
            OrgUtils.styleButton(brand, loginButton);
            OrgUtils.tintProgressBar(brand, (ProgressBar) view.findViewById(R.id.login_progressbar_login));
        }
    }

    /**
     * Paired with onPause, which removes both listeners, so the fragment is registered with the
     * session only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAuthSession.addSessionListener(null, this);
        mAuthSession.addConsentListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mAuthSession.removeSessionListener(this);
        mAuthSession.removeConsentListener(this);
    }

    /** An empty field is marked on the form and nothing is sent. */
    private void attemptLogin() {
        // Only the username is trimmed: "  bob " is sent as "bob", while spaces in a password are
        // kept.
        String username = mUsernameView.getText().toString().trim();
        String password = mPasswordView.getText().toString();
        // The username is checked first, so with both fields empty only the username field shows
        // an error.
        if (username.isEmpty()) {
            mUsernameView.setError(getString(R.string.login_error_username_required));
            return;
        }
        if (password.isEmpty()) {
            mPasswordView.setError(getString(R.string.login_error_password_required));
            return;
        }
        // Comes after the field checks, so errors still show; a tap while a session runs starts no
        // second login.
        if (mAuthSession.isRunning()) {
            return;
        }
        setInProgress(true);
        mAuthSession.setUsername(username);
        mAuthSession.setPassword(password);
        // The site's password login (loginWithSite): it also keeps the username and fetches the security questions.
        mAuthSession.startSsoLogin(requireContext().getApplicationContext());
    }

    /**
     * Passes the login button, its label, the in-progress wrapper and the progress bar to the base
     * helper. It is called with false on completion and when consent is declined.
     */
    private void setInProgress(boolean inProgress) {
        setInProgressWrapperViewEnabled(inProgress, getString(R.string.login_button), R.id.login_button,
                R.id.login_wrapper_login_in_progress, R.id.login_progressbar_login);
    }

    @Override
    protected boolean checkAuthSessionTarget() {
        return mAuthSession.getLastSessionType() == SessionManager.SessionType.LOGIN;
    }

    @Override
    protected void updateUiOnSessionComplete(boolean success) {
        // Progress is cleared on both outcomes; only success goes on to onLoginSuccess.
        setInProgress(false);
        if (success) {
            getLoginActivity().onLoginSuccess();
        }
    }

    @Override
    public void onConsentFormNeeded(final ApiContext apiContext) {
        // The intent carries only the launch mode, so the ApiContext is kept on the application
        // before the consent screen starts.
        DalnotixApplication.get(requireContext()).setStoredApiContext(apiContext);
        Intent intent = new Intent(requireContext(), PrivacySettingActivity.class);
        intent.putExtra("launch_mode", LoginEntryPoint.LOGIN);
        // Request code 10 is the value onActivityResult matches.
        startActivityForResult(intent, 10);
    }

    /** The consent screen answers request 10: with consent the login runs again, else the form is free again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 10) {
            return;
        }
        // All three must hold: RESULT_OK, non-null data and consent_successful true. A cancelled
        // screen with null data goes to the else branch.
        if (resultCode == android.app.Activity.RESULT_OK && data != null && data.getBooleanExtra("consent_successful", false)) {
            // The progress state from attemptLogin is left on here.
            mAuthSession.resumeSession(requireContext().getApplicationContext());
        } else {
            setInProgress(false);
        }
    }
}
