/*
 * Collects a username and runs a background task that asks the accounts API for the user's reset
 * type in the current site's organization. For "questionReset", the task fetches the security
 * questions and renames each map's "question" entry to "key". For any other type, it requests a
 * reset email. Back on the main thread, onPostExecute shows at most one error dialog, or hands the
 * result to the login activity through its reset callbacks. The continue button and the Done key
 * start the task, and the parent class's progress wrapper is shown while it runs.
 */
package com.dalnotix.android.axis;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginSessionFragment;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.PasswordResetEmailRequest;
import com.dalnotix.axis.Site;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import api.service.AuthApi;

/**
 * Forgot password fragment for Axis users.
 * The user enters their username; depending on the reset type of their organization
 * they get security questions or a reset email.
 */
public class ForgotPasswordUsernameVerificationFragment extends LoginSessionFragment {
    /**
     * These are the two success outcomes. onPostExecute calls methods with the same names on
     * getLoginActivity().
     */
    public interface Delegate {
        void onResetPasswordByEmailSent();

        void onResetPasswordSecurityQuestionsFetched(String username, ArrayList<Map<String, String>> securityQuestions);
    }

    private EditText mUsernameView;

    private Button mContinueButton;
    private ImageButton mClearButton;

    private DalnotixApplication mApplication;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The application is kept from attach time so that both the view setup and the background
        // task can reach its managers.
        mApplication = DalnotixApplication.get(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.axis_forgot_password_username_verification_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        mUsernameView = view.findViewById(R.id.axis_forgot_password_username_verification_username_text);
        mContinueButton = view.findViewById(R.id.continue_button);
        mClearButton = view.findViewById(R.id.clear_username);

        mUsernameView.requestFocus();
        mUsernameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.toString().isEmpty()) {
                    toggleSubmitButton(false);
                } else {
                    toggleSubmitButton(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clear-button visibility is driven here, while onTextChanged drives the submit
                // button. The two listeners split the work.
                if (editable.length() > 0) {
                    mClearButton.setVisibility(View.VISIBLE);
                } else {
                    mClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        mUsernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled = false;
                // Any Done action starts the reset with the current trimmed text and consumes the
                // event.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    continuePasswordReset();
                    handled = true;
                }
                return handled;
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUsernameView.setText("");
            }
        });

        // ui overrides
        Brand brand = mApplication.getAxisManager().getAxis().brand;
        if (brand != null) {
            ImageView logoView = view.findViewById(R.id.login_splash_logo);
            OrgUtils.loadBrandLogo(brand, logoView, view.getContext());

            TextView forgotYourPasswordTitle = view.findViewById(R.id.forgot_password_username_verification_title);
            OrgUtils.tintText(brand, forgotYourPasswordTitle);
            OrgUtils.styleEditText(brand, mUsernameView);
            OrgUtils.tintImage(brand, mClearButton);
            OrgUtils.styleButton(brand, mContinueButton);
            OrgUtils.tintProgressBar(brand, (ProgressBar) view.findViewById(R.id.login_progressbar_login));

            TextView forgotYourPasswordMessage = view.findViewById(R.id.forgot_username_contact_message);
            OrgUtils.tintText(brand, forgotYourPasswordMessage);

            view.setBackgroundColor(brand.backgroundColorInt);
        }
        // The submit button starts disabled until the user types a username.
        toggleSubmitButton(false);

        mContinueButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                continuePasswordReset();
            }
        });

    }

    public void toggleSubmitButton(boolean isSetInputBox) {
        if (isSetInputBox) {
            mContinueButton.setEnabled(true);
            mContinueButton.setClickable(true);
        } else {
            mContinueButton.setEnabled(false);
            mContinueButton.setClickable(false);
        }
    }

    /**
     * The progress state is shown before the task starts. A new task is built on every attempt,
     * because an AsyncTask instance can be executed only once.
     */
    private void continuePasswordReset() {
        setInProgressBar(true);
        DoPasswordResetAsyncTask asyncTask = new DoPasswordResetAsyncTask(mUsernameView.getText().toString().trim());
        asyncTask.execute();
    }

    /**
     * Hands the parent's wrapper helper the label to restore, plus the ids of the button, the
     * progress wrapper and the spinner.
     */
    private void setInProgressBar(boolean progressBarRunning) {
        setInProgressWrapperViewEnabled(progressBarRunning, getString(R.string.axis_security_questions_next),
                R.id.continue_button, R.id.login_wrapper_login_in_progress, R.id.login_progressbar_login);
    }

    /**
     * Results and errors are written to fields in doInBackground and read in onPostExecute on the
     * main thread. This works because each task instance is used for one attempt only.
     */
    private class DoPasswordResetAsyncTask extends AsyncTask<Void, Void, String> {
        private String mUsername;
        private ArrayList<Map<String, String>> mSecurityQuestions;

        /**
         * There is one error field per network call, so onPostExecute can choose which message to
         * show.
         */
        private IOException mResetTypeApiError;
        private IOException mSecurityQuestionsApiError;
        private IOException mEmailApiError;

        DoPasswordResetAsyncTask(final String username) {
            mUsername = username;
        }

        private String doMultipassReset(final Site site) {

            // Cancellation is checked before each network step, so a cancelled task returns null
            // without making further calls.
            if (isCancelled()) {
                return null;
            }

            final AuthApi apiProvider = mApplication.getAccountManager().getAccountsApiClient();

            // look up the reset type and exit if this fails
            final String resetType;
            try {
                final Response<Map<String, String>> getVerificationTypeResponse = apiProvider
                        .getResetType(site.organizationId, mUsername).execute().body();
                // If the map has no "resetType" entry, this is null. TextUtils.equals(null,
                // "questionReset") is false, so a null type takes the email branch.
                resetType = getVerificationTypeResponse.result.get("resetType");
            } catch (IOException e) {
                mResetTypeApiError = e;
                return null;
            }

            if (isCancelled()) {
                return null;
            }

            if (TextUtils.equals(resetType, "questionReset")) {
                // get security questions and save them
                try {
                    Response<ArrayList<Map<String, String>>> sendPasswordLookupResponse = apiProvider.getSecurityQuestionAnswers(
                            site.organizationId, mUsername)
                            .execute().body();

                    // The security question API has "question" as the response keyword and we expect "key".
                    for (Map<String, String> question : sendPasswordLookupResponse.result) {
                        // remove returns the old value, so {"question": "X"} becomes {"key": "X"}.
                        // ForgotPasswordQuestionFragment reads the "key" entry.
                        String questionText = question.remove("question");
                        question.put("key", questionText);
                    }

                    // The list is only assigned after every entry has been renamed. On an
                    // IOException it stays null, and onPostExecute shows the no-questions dialog.
                    mSecurityQuestions = sendPasswordLookupResponse.result;
                } catch (IOException e) {
                    mSecurityQuestionsApiError = e;
                }
            } else {
                // Send reset email
                try {
                    final PasswordResetEmailRequest resetRequest = getPasswordResetEmailRequest(site);
                    // The response is not inspected. Only a thrown IOException is recorded as an
                    // email failure.
                    apiProvider.requestPasswordReset(resetRequest).execute();
                } catch (IOException e) {

                    mEmailApiError = e;
                }
            }

            // The type is returned even when the follow-up call failed, so onPostExecute can tell
            // which path ran.
            return resetType;
        }

        private PasswordResetEmailRequest getPasswordResetEmailRequest(Site site) {
            PasswordResetEmailRequest request = new PasswordResetEmailRequest();
            request.siteId = site.s9id;
            request.organizationId = site.organizationId;
            request.username = mUsername;
            return request;
        }

        @Override
        protected String doInBackground(final Void... v) {
            // The site comes from the application's API context, and supplies the organization id
            // and site id used for every call.
            final Site clientSite = mApplication.getApiContext().getSite();

            return doMultipassReset(clientSite);
        }

        /**
         * Error precedence: a type lookup failure first, then a question failure (only on the
         * question path), then an email failure; otherwise hand off. Only one dialog is shown.
         * Nothing is shown when the user has left the page while the task ran.
         */
        @Override
        protected void onPostExecute(final String resetType) {
            if (!isAdded()) {
                return;
            }
            // The progress state is cleared before any dialog or hand-off, so the continue button
            // is usable again.
            setInProgressBar(false);
            if (mResetTypeApiError != null) {
                // An HttpException means the server rejected the username lookup, and the dialog
                // names the user. Any other IOException is reported as no network connection.
                if (mResetTypeApiError instanceof HttpException) {
                    UiHelper.showFragmentDialog(ForgotPasswordUsernameVerificationFragment.this,
                            getString(R.string.login_error_signin_failure_alert_title),
                            getString(R.string.login_error_forgot_password_username_lookup_error, mUsername),
                            false,
                            null);
                } else {
                    UiHelper.showFragmentDialog(ForgotPasswordUsernameVerificationFragment.this,
                            getString(R.string.no_network_connection),
                            getString(R.string.no_internet_connection),
                            false,
                            null);
                }
            } else if (TextUtils.equals(resetType, "questionReset")
                    && (mSecurityQuestionsApiError != null || mSecurityQuestions == null)) {
                UiHelper.showFragmentDialog(ForgotPasswordUsernameVerificationFragment.this,
                        getString(R.string.login_error_signin_failure_alert_title),
                        getString(R.string.axis_no_security_questions_found),
                        false,
                        null);
            } else if (mEmailApiError != null) {
                UiHelper.showFragmentDialog(ForgotPasswordUsernameVerificationFragment.this,
                        getString(R.string.login_error_signin_failure_alert_title),
                        getString(R.string.login_error_forgot_password_email_send_error),
                        false,
                        null);
            } else {
                // No error was recorded, so the path taken depends only on the returned reset
                // type.
                if (TextUtils.equals(resetType, "questionReset")) {
                    getLoginActivity().onResetPasswordSecurityQuestionsFetched(mUsername, mSecurityQuestions);
                } else {
                    getLoginActivity().onResetPasswordByEmailSent();
                }
            }
        }
    }

    /**
     * Left empty, so this page does nothing when the parent's session completes.
     */
    @Override
    protected void updateUiOnSessionComplete(boolean b) {

    }

    @Override
    protected boolean checkAuthSessionTarget() {
        return false;
    }

}
