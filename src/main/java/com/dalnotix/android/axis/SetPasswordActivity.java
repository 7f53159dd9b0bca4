/*
 * Collects a new password twice, checks it, and sends it through the accounts API's updatePassword
 * call with a user id and an optional token taken from the intent. The submit button is enabled
 * only while the two fields match and the first has at least six characters. The
 * IS_FORGOT_PASSWORD extra picks what happens on success: the forgot-password path shows the
 * success view and opens LoginActivity, while the other path signs in with the new password
 * through the application's SessionManager, and onSessionComplete then routes to security
 * questions, the main screen or an error dialog. A consent request from the session opens
 * PrivacySettingActivity, and its result either resumes the sign-in or recreates the screen.
 * Session and consent listeners are attached in onResume and detached in onPause, so callbacks
 * arrive only while the screen is in front.
 */
package com.dalnotix.android.axis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.activity.OnBackPressedCallback;

import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.LoginEntryPoint;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.PrivacySettingActivity;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.utils.LanguageNames;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.Site;
import com.dalnotix.axis.UpdatePasswordRequest;

import javax.net.ssl.HttpsURLConnection;

import auth.SessionManager;
import retrofit2.Call;
import retrofit2.Callback;

public class SetPasswordActivity extends BaseActivity implements SessionManager.SessionCompleteListener, SessionManager.ConsentFormListener {
    /**
     * Intent extra keys. When USER_ID is missing the user id comes from the access token
     * container, and when TOKEN is missing null is sent as the token.
     */
    public static final String IS_FORGOT_PASSWORD = "isForgotPassword";
    public static final String USER_ID = "userId";
    public static final String TOKEN = "token";
    private static final String TAG = SetPasswordActivity.class.getSimpleName();
    /**
     * Set to true only in onCreate, from the IS_FORGOT_PASSWORD extra. It decides which completion
     * path setPasswordMultipass takes and whether back closes the screen.
     */
    protected boolean mForgotPasswordFlow = false;

    private ProgressBar mProgressBar;

    /**
     * Both fields are read by validate on every edit. The second field's text is the value sent to
     * the server and later used for the sign-in.
     */
    EditText mFirstPasswordView;

    EditText mSecondPasswordView;

    private Button mSubmitButton;

    private ViewSwitcher mSuccessViewSwitcher;

    /**
     * The application-wide session, taken in onCreate. It reports back through onSessionComplete
     * and onConsentFormNeeded.
     */
    private SessionManager mAuthSession;
    private Site mSite;

    private DalnotixApplication mApplication;

    /**
     * Used when the password is set outside the forgot-password flow. The call is tracked with
     * addApiCall until it ends. When Retrofit delivers a response, the new password and the
     * account's username are loaded into the session, and resumeSession starts a sign-in whose
     * outcome arrives in onSessionComplete or onConsentFormNeeded.
     */
    private void doFirstTimeLoginApiCall(final Call<Response> apiCall) {
        addApiCall(apiCall);

        apiCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(final Call<Response> call, final retrofit2.Response<Response> response) {
                // Log in with the new password
                final SessionManager authSession = mAuthSession;
                authSession.setPassword(mSecondPasswordView.getText().toString());
                authSession.setUsername(mApplication.getApiContext().getAccount().username);
                authSession.resumeSession(SetPasswordActivity.this);

                removeApiCall(apiCall);
            }

            @Override
            public void onFailure(final Call<Response> call, final Throwable error) {
                // Transport-level failures end here; getErrorMessageForApiError maps them to the
                // network-failure text.
                onSetPasswordError(error);
                removeApiCall(apiCall);
            }
        });
    }

    /**
     * Used in the forgot-password flow. No session is resumed here: success shows the checkmark
     * and opens LoginActivity, so the user signs in again with the new password.
     */
    private void doForgotPasswordApiCall(final Call<Response> apiCall) {
        addApiCall(apiCall);

        apiCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(final Call<Response> call, final retrofit2.Response<Response> response) {
                final Intent loginActivityIntent = new Intent(SetPasswordActivity.this, LoginActivity.class);
                OrgUtils.showAndLaunch(mSuccessViewSwitcher, SetPasswordActivity.this, loginActivityIntent);
                removeApiCall(apiCall);
            }

            @Override
            public void onFailure(final Call<Response> call, final Throwable error) {
                onSetPasswordError(error);
                removeApiCall(apiCall);
            }
        });
    }

    /**
     * Anything that is not an HttpException gives the network-failure text. HTTP 400 shows the
     * server's statusMsg as is. Other statuses are mapped by statusCode. For example, a 401
     * carrying "ExpiredPasswordResetToken" gives the token-expired text, while an unknown code
     * gives the generic login error.
     */
    private String getErrorMessageForApiError(final Throwable error) {
        if (!HttpException.class.isInstance(error)) {
            return getString(R.string.login_error_network_failure);
        }
        final HttpException httpException = (HttpException) error;
        if (httpException.getHttpStatusCode() == HttpsURLConnection.HTTP_BAD_REQUEST) {
            return httpException.getErrorResponse().status.statusMsg;
        }

        switch(httpException.getErrorResponse().status.statusCode) {
            case "AccessTokenExpired":
            case "ExpiredPasswordResetToken":
                return getString(R.string.axis_password_token_expired_error);
            default:
                return getString(R.string.login_error);
        }
    }

    /**
     * A USER_ID extra, when present, takes precedence over the signed-in token's user. The intent
     * may carry no extras at all.
     */
    private String getUserId(final ApiContext apiContext) {
        final Bundle intentExtras = getIntent().getExtras();
        String userId = intentExtras != null ? intentExtras.getString(USER_ID) : null;

        // not coming from a Deeplink, so get userId from accessTokenContainer
        if (userId == null) {
            userId = apiContext.getAccessTokenContainer().getUserId();
        }

        return userId;
    }

    private void initiateSetPassword() {
        // The second field is read because validate has already required it to equal the first.
        // When isMigrated is false no request is sent and the button is left as it is.
        final String password = mSecondPasswordView.getText().toString();

        // Only migrated sites set the password here
        if (mSite.isMigrated) {
            // The progress state is set before the request is queued, so the disabled button
            // cannot start a second request while one is running.
            setInProgressBar(true);
            setPasswordMultipass(password);
        }
    }

    private void onSetPasswordError(final Throwable error) {
        // Leaves the progress state so the user can edit the fields and submit again.
        setInProgressBar(false);
        final String failureMessage = getErrorMessageForApiError(error);
        UiHelper.showSimpleDialog(this, null , failureMessage, false, null);
    }

    private void setInProgressBar(final boolean inProgress) {
        // While in progress the button text is blanked and the button disabled, so only the
        // spinner shows. Otherwise the spinner is hidden and the submit label and enabled state
        // are restored.
        if (inProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
            mSubmitButton.setText("");
            enableSubmitButton(false);
        } else {
            mProgressBar.clearAnimation();
            mProgressBar.setVisibility(View.GONE);
            mSubmitButton.setText(getString(R.string.axis_set_password_submit));
            enableSubmitButton(true);
        }
    }

    private void setPasswordMultipass(final String password) {
        final String userId = getUserId(mApplication.getApiContext());
        final Bundle intentExtras = getIntent().getExtras();
        // Read separately from USER_ID because it has no fallback.
        final String token = intentExtras != null ? intentExtras.getString(TOKEN) : null;

        final UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
        updatePasswordRequest.password = password;
        updatePasswordRequest.isHashed = false;

        // The request is built once here and handed to exactly one of the two completion paths
        // below.
        final Call<Response> apiClient = mDalnotixContext.getDefaultProvider().getAccountsApiClient().updatePassword(userId, token, updatePasswordRequest);

        if (mForgotPasswordFlow) {
            doForgotPasswordApiCall(apiClient);
        } else {
            doFirstTimeLoginApiCall(apiClient);
        }
    }

    /**
     * Both flags are set together, so a disabled button also ignores clicks.
     */
    public void enableSubmitButton(final boolean enable) {
        mSubmitButton.setEnabled(enable);
        mSubmitButton.setClickable(enable);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10 is the request code used in onConsentFormNeeded, so only the consent screen's result
        // is handled here.
        if (requestCode == 10) {
            // The ternary reads data only when the result is RESULT_OK. Any other result, or a
            // missing or false consent_successful extra, goes to recreate.
            if (resultCode == Activity.RESULT_OK ? data.getBooleanExtra("consent_successful", false) : false) {
                // Consent given, log in with the new password
                final SessionManager authSession = mAuthSession;
                // onActivityResult runs before onResume, and onPause removed this listener while
                // the consent screen was in front. It is added again here so resumeSession's
                // outcome reaches onSessionComplete.
                authSession.addSessionListener(null, this);
                authSession.setPassword(mSecondPasswordView.getText().toString());
                authSession.setUsername(mApplication.getApiContext().getAccount().username);
                authSession.resumeSession(SetPasswordActivity.this);
            } else {
                // Recreating the activity resets the fields and the progress state, so the user
                // starts over.
                recreate();
            }
        }
    }

    @Override
    public void onConsentFormNeeded(final ApiContext apiContext) {
        // Keeps the pending ApiContext on the application, then opens the privacy screen in LOGIN
        // mode. Its answer returns to onActivityResult under request code 10.
        DalnotixApplication.get2(this).setStoredApiContext(apiContext);
        final Intent intent = new Intent(this, PrivacySettingActivity.class);
        intent.putExtra("launch_mode", LoginEntryPoint.LOGIN);
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_axis_set_password);

        final Bundle intentExtras = getIntent().getExtras();
        if (intentExtras != null && intentExtras.getBoolean(IS_FORGOT_PASSWORD)) {
            mForgotPasswordFlow = true;
        }
        mApplication = DalnotixApplication.get2(this);
        mSite = mApplication.getApiContext().getSite();
        mAuthSession = mApplication.getSession();

        mSuccessViewSwitcher = (ViewSwitcher) this.findViewById(R.id.success_checkmark_switcher);
        mProgressBar = (ProgressBar) this.findViewById(R.id.login_progressbar_login);

        mSubmitButton = (Button) this.findViewById(R.id.submit_button);
        // The click checks the fields again, even though the button is only enabled after the text
        // watcher has found them valid.
        mSubmitButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        UiHelper.hideKeyboard(SetPasswordActivity.this, view);
                        if (validate(mFirstPasswordView, mSecondPasswordView)) {
                            initiateSetPassword();
                        }
                    }
                });
        // Starts disabled; setUpEditText's watcher enables it once the input passes validate.
        enableSubmitButton(false);

        mFirstPasswordView = (EditText) findViewById(R.id.axis_set_password_first_password);
        final ImageButton clearFirstPasswordButton = (ImageButton) findViewById(R.id.clear_first_password);
        setUpEditText(mFirstPasswordView, clearFirstPasswordButton);

        mSecondPasswordView = (EditText) findViewById(R.id.axis_set_password_second_password);
        final ImageButton clearSecondPasswordButton = (ImageButton) findViewById(R.id.clear_second_password);
        setUpEditText(mSecondPasswordView, clearSecondPasswordButton);
        // The keyboard's Done action submits the same way the button does. The listener returns
        // false when the input is invalid, so the IME handles the action as usual.
        mSecondPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int id, final KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    if (validate(mFirstPasswordView, mSecondPasswordView)) {
                        initiateSetPassword();
                        return true;
                    }
                }
                return false;
            }
        });

        // finally update styles according to brand
        final Brand brand = mApplication.getAxisManager().getAxis().brand;
        if (brand != null) {
            OrgUtils.loadBrandLogo(brand, (ImageView) this.findViewById(R.id.login_splash_logo), this);
            OrgUtils.tintText(brand, (TextView) this.findViewById(R.id.axis_set_password_title));

            OrgUtils.styleEditText(brand, mFirstPasswordView);
            OrgUtils.tintImage(brand, clearFirstPasswordButton);

            OrgUtils.styleEditText(brand, mSecondPasswordView);
            OrgUtils.tintImage(brand, clearSecondPasswordButton);

            OrgUtils.styleButton(brand, mSubmitButton);

            OrgUtils.tintProgressBar(brand, mProgressBar);

            OrgUtils.tintImage(brand, this.<ImageView>findViewById(R.id.checkmark_done));

            getWindow().getDecorView().setBackgroundColor(brand.backgroundColorInt);
        }

        // Back only leaves the screen in the forgot password flow
        final OnBackPressedCallback callback = new OnBackPressedCallback(true /* enabled by default */) {
            @Override
            public void handleOnBackPressed() {
                if (mForgotPasswordFlow) {
                    finish();
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onPause() {
        // Detached here so the shared session does not call into this activity while it is paused
        // or after it is destroyed.
        mAuthSession.removeSessionListener(this);
        mAuthSession.removeConsentListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAuthSession.addSessionListener(null, this);
        mAuthSession.addConsentListener(this);
    }

    /**
     * Work is posted with runOnUiThread because views are changed here. A session error gives the
     * network dialog, then a non-null status gives the generic login-error dialog, and only when
     * both are null is the sign-in treated as successful.
     */
    @Override
    public void onSessionComplete() {
        Runnable runOnUiThreadTask = null;
        if (mAuthSession.getError() != null) {
            runOnUiThreadTask = new Runnable() {
                @Override
                public void run() {
                    setInProgressBar(false);
                    UiHelper.showSimpleDialog(SetPasswordActivity.this, null, getString(R.string.login_error_network_failure), false, null);
                }
            };
        } else if (mAuthSession.getStatus() != null) {
            Log.w(TAG, "API error: " + mAuthSession.getStatus());
            runOnUiThreadTask = new Runnable() {
                @Override
                public void run() {
                    setInProgressBar(false);
                    UiHelper.showSimpleDialog(SetPasswordActivity.this, null, getString(R.string.login_error), false, null);
                }
            };
        } else {
            final ApiContext apiContext = mAuthSession.getApiContext();

            // we've got an ApiContext so no password resets needed
            apiContext.getAccessTokenContainer().passwordResetNeeded = false;

            // Installs the new context on the application before its securityQuestionsNeeded flag
            // is read through getApiContext.
            mApplication.setApiContext(mAuthSession.getApiContext());

            if (mApplication.getApiContext().getAccessTokenContainer().securityQuestionsNeeded) {
                final Intent intent = new Intent(this, SecurityQuestionsActivity.class);
                // Passes the deep-link flag on, so the security questions screen sees the same
                // start context.
                intent.putExtra("startedFromDeepLink", getIntent().getBooleanExtra("startedFromDeepLink", false));
                startActivity(intent);
                finish();
            } else {
                LanguageNames.applyContentUpdateSettings(this);

                Intent mainActivityIntent = null;
                // When the screen was started from a deep link, no MainActivity intent is built
                // and null is passed to showAndLaunch.
                if (!getIntent().getBooleanExtra("startedFromDeepLink", false)) {
                    mainActivityIntent = new Intent(this,  MainActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so back from the main screen does
                    // not return to the login screens.
                    mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    mainActivityIntent.putExtra("loginType", "signup");
                }

                final Intent intent = mainActivityIntent;
                runOnUiThreadTask = new Runnable() {
                    @Override
                    public void run() {
                        OrgUtils.showAndLaunch(mSuccessViewSwitcher, SetPasswordActivity.this, intent);
                    }
                };
            }
        }
        // The task stays null only in the security-questions branch, which has already started the
        // next screen and finished.
        if (runOnUiThreadTask!=null)
                runOnUiThread(runOnUiThreadTask);
    }

    /**
     * The clear button empties the field and gives it focus again. Every text change re-runs
     * validate on both fields, so editing either field updates the submit button. The clear button
     * is shown only while the field has text; INVISIBLE keeps its layout space.
     */
    public void setUpEditText(final EditText editText, final ImageButton clearEditText) {
        clearEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editText.setText("");
                editText.requestFocus();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (validate(mFirstPasswordView, mSecondPasswordView)) {
                    enableSubmitButton(true);
                } else {
                    enableSubmitButton(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (s.length() > 0) {
                    clearEditText.setVisibility(View.VISIBLE);
                } else {
                    clearEditText.setVisibility(View.INVISIBLE);
                }

            }
        });
    }

    /**
     * The check is case-sensitive and compares the whole strings. "abc12" fails on length (5
     * characters). "abc123" with "abc123" passes. "abc123" with "abc124" fails.
     */
    boolean validate(final EditText editTextOne, final EditText editTextTwo) {
        final String passwordOne = editTextOne.getText().toString();
        final String passwordTwo = editTextTwo.getText().toString();

        return passwordOne.length() >= 6 && passwordOne.equals(passwordTwo);
    }
}
