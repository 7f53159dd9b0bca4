/*
 * Serves as the base for login-screen fragments that wait on the application's shared auth session
 * and react when it completes. onAttach accepts only a LoginActivity and takes the session from
 * the application; onDetach drops it. On completion, the subclass first decides whether the result
 * concerns it. Then a request error is checked first and a server status second; each shows a
 * dialog and resets the session. On success the session's API context is pushed to the
 * application, and the subclass's UI update is posted to the UI thread with the outcome. Helpers
 * handle the in-progress button state and right-padding insets.
 */
package com.dalnotix.android;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import auth.SessionManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.Response;

public abstract class LoginSessionFragment extends DalnotixFragment implements SessionManager.SessionCompleteListener {
    private static final String TAG = "f4";
    private static final String ALERT_DIALOG_TAG = "adialog";

    /**
     * Captured on the first inset so repeated insets do not add up. Example: right padding 16 with
     * inset 8 gives 24, and a later inset of 4 gives 20, not 28. The saved padding comes from the
     * first view passed and is applied to later views too.
     */
    private Rect mDefaultTextViewPadding = null;

    protected SessionManager mAuthSession;

    /**
     * Returns true, after showing a dialog and resetting the session, when the session carries a
     * status. Credential codes get a fixed message, device and switch blocks show the server's
     * text inside the generic server message, and unknown codes are logged and then get that same
     * generic message.
     */
    boolean checkAndHandleErrorStatus()
    {
        Response.Status status = mAuthSession.getStatus();
        if (status != null) {
            String title = getString(R.string.login_error_signin_failure_alert_title);
            if (status.statusCode.equals("InvalidEmailAddress") || status.statusCode.equals("InvalidCredentials") || status.statusCode.equals("InvalidForSite")) {
                UiHelper.showFragmentDialog(this, getString(R.string.login_error_invalid_credentials_title), getString(R.string.login_error_invalid_credential), false, ALERT_DIALOG_TAG);
            } else if (status.statusCode.equals("KillSwitch") || status.statusCode.equals("DeviceBanned") || status.statusCode.equals("DeviceLimitExceeded")) {
                UiHelper.showFragmentDialog(this, title, getString(R.string.login_error_server, status.statusMsg), false, ALERT_DIALOG_TAG);
            } else if (status.statusCode.equals("PasswordNotSet")) {
                UiHelper.showFragmentDialog(this, title, getString(R.string.login_error_password_not_set), false, ALERT_DIALOG_TAG);
            } else if (status.statusCode.equals("LoginAttemptExceeded")) {
                // The server's own message is shown as is, with no wrapping text.
                UiHelper.showFragmentDialog(this, title, status.statusMsg, false, ALERT_DIALOG_TAG);
            } else {
                LogUtils.logDebug(TAG, "lastErrorStatus: " + status);
                UiHelper.showFragmentDialog(this, title, getString(R.string.login_error_server, status.statusMsg), false, ALERT_DIALOG_TAG);
            }
            // Resetting clears the status so a later completion does not report it again.
            mAuthSession.reset();
            return true;
        }
        return false;
    }

    boolean checkAndHandleFailure()
    {
        if (mAuthSession.getError() != null) {
            // A request-level error gets a network-failure message through an activity-level
            // dialog, not a fragment dialog.
            UiHelper.showSimpleDialog(getLoginActivity(), getString(R.string.login_error_signin_failure_alert_title), getString(R.string.login_error_network_failure), false, ALERT_DIALOG_TAG);
            mAuthSession.reset();
            return true;
        }
        return false;
    }

    boolean checkAndHandleSessionFailure()
    {
        // The failure check runs first, so a status is examined only when no request error exists.
        return checkAndHandleFailure() || checkAndHandleErrorStatus();
    }

    protected abstract boolean checkAuthSessionTarget();

    protected LoginActivity getLoginActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof LoginActivity) {
            return (LoginActivity) activity;
        }
        return null;
    }

    void handleSessionSuccess()
    {
        updateContext();
    }

    public void insetTextViewPaddingRight(TextView textView, int pxInset) {
        if (mDefaultTextViewPadding == null)
        {
            mDefaultTextViewPadding = new Rect(textView.getPaddingLeft(), textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
        }
        textView.setPadding(mDefaultTextViewPadding.left, mDefaultTextViewPadding.top, mDefaultTextViewPadding.right + pxInset, mDefaultTextViewPadding.bottom);
    }

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof LoginActivity) {
            super.onAttach(activity);
            mAuthSession = DalnotixApplication.from(activity).getSession();
            return;
        }
        // Thrown before super.onAttach, so attaching to any other activity fails immediately.
        throw new IllegalArgumentException("Must only be attached to an instance of " + LoginActivity.class.getCanonicalName());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAuthSession = null;
    }

    @Override
    public void onSessionComplete() {
        Activity activity = getLoginActivity();
        // Callbacks are ignored when the fragment is not added or its host is not a LoginActivity.
        if (activity != null && isAdded()) {
            if (!checkAuthSessionTarget()) {
                return;
            }
            boolean success;
            if (checkAndHandleSessionFailure()) {
                success = false;
            } else {
                success = true;
                // Runs on the calling thread, before the UI update is posted.
                handleSessionSuccess();
            }
            final boolean finalSuccess = success;
            // The result is posted to the UI thread because views may be touched only there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUiOnSessionComplete(finalSuccess);
                }
            });
        }
    }

    /**
     * enabled=true means in progress: the spinner is shown and the button is blanked and disabled,
     * while false restores the label and enables it. If the view does not exist yet, a non-fatal
     * exception is recorded and nothing changes.
     */
    protected void setInProgressWrapperViewEnabled(boolean enabled, String enabledBtnText, int loginBtnId, int wrapperViewId, int progressBarId) {
        View view = getView();
        if (view == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Attempt to access buttons before activity is ready (Bug #35079)"));
            return;
        }
        Button loginButton = (Button) view.findViewById(loginBtnId);
        View wrapperView = view.findViewById(wrapperViewId);
        ProgressBar progressBar = (ProgressBar) view.findViewById(progressBarId);
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            // The wrapper view is optional, unlike the button and progress bar, which are used
            // without null checks.
            if (wrapperView != null)
            {
                wrapperView.setVisibility(View.VISIBLE);
            }
            loginButton.setText("");
            loginButton.setEnabled(false);
        } else {
            progressBar.clearAnimation();
            progressBar.setVisibility(View.GONE);
            if (wrapperView != null)
            {
                wrapperView.setVisibility(View.GONE);
            }
            loginButton.setText(enabledBtnText);
            loginButton.setEnabled(true);
        }
    }

    /**
     * Called on the UI thread with whether the session succeeded.
     */
    protected abstract void updateUiOnSessionComplete(boolean success);

    void updateContext() {
        DalnotixApplication app = DalnotixApplication.from(getActivity());
        // Read before the new API context is pushed; if the user key changed, the content update
        // manager is cancelled.
        boolean userKeyChanged = mAuthSession.hasUserKeyChanged();
        app.setApiContext(mAuthSession.getApiContext());
        if (userKeyChanged) {
            app.getContentUpdateManager().cancel();
        }
    }

}
