/*
 * A non-cancelable dialog collects the old password, a new password and a confirmation of it,
 * checks them as the user edits and moves between fields, and on Save sends a password update
 * request. Three flags, oldPasswordMatches, newPasswordValid and confirmPasswordMatches, are set
 * by the check methods, which the focus listeners, text watchers and the Save handler call; Save
 * submits only when all three are true. While the request is in flight it is registered with the
 * hosting BaseActivity and a progress dialog is shown. On a reply, the new password goes to the
 * SessionManager, and onSessionComplete either shows an error or stores the refreshed ApiContext
 * and closes the dialog.
 */
package com.dalnotix.android;

import static java.net.HttpURLConnection.HTTP_BAD_REQUEST;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import auth.SessionManager;

import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.Password;
import com.dalnotix.axis.UpdatePasswordRequest;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordDialog extends AppCompatDialogFragment implements SessionManager.SessionCompleteListener {

    /**
     * Shown by submitPasswordChange and hidden by dismissProgress; onDismiss sets it to null, so
     * later dismissProgress calls do nothing.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onAttach; it supplies the SessionManager and receives the refreshed ApiContext after
     * a successful session.
     */
    private DalnotixApplication app;
    /**
     * Non-null only from notifySessionUpdate until the end of onSessionComplete.
     */
    private SessionManager sessionController;

    private AppServices session;

    private View dialogView;

    private ApiContext apiContext;
    /**
     * Read once in onCreateDialog; checkOldPassword compares it with a Password built from the
     * typed old password.
     */
    private Password currentPassword;
    private Password hashedNewPassword;
    TextView oldPasswordError;
    TextView confirmPasswordError;

    /**
     * Cached by checkOldPassword and sent as request.oldPassword; Save calls checkOldPassword
     * first, so the cached value is current when the request is built.
     */
    private String oldPassword;
    private String newPassword;
    /**
     * All three flags start false, so Save refuses to submit until each check has passed at least
     * once.
     */
    private boolean newPasswordValid = false;
    private boolean oldPasswordMatches = false;
    private boolean confirmPasswordMatches = false;

    private TextView newPasswordError;
    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;

    /**
     * Any edit of the old password hides its error, but oldPasswordMatches keeps its last value
     * until checkOldPassword runs again.
     */
    private TextWatcher clearErrorWatcher = new TextWatcher() {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            oldPasswordError.setVisibility(View.GONE);
        }
    };

    /**
     * Revalidates on every keystroke, so newPasswordValid and the new password error follow the
     * text as it is typed.
     */
    private TextWatcher newPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            validateNewPassword(s.toString());
        }
    };
    /**
     * Only clears the error when the field becomes empty; a mismatch is reported only on focus
     * loss or Save.
     */
    private TextWatcher confirmPasswordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().equals("")) {
                confirmPasswordError.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        app = DalnotixApplication.get2(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        session = AppServices.getInstance();

        // A null root is passed because the AlertDialog supplies the container for this view.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_change_password, null);
        // Back presses and outside touches do not close the dialog; only Cancel or a successful
        // session update do.
        setCancelable(false);

        oldPasswordField = dialogView.findViewById(R.id.old_password_et);
        newPasswordField = dialogView.findViewById(R.id.new_password_et);
        confirmPasswordField = dialogView.findViewById(R.id.confirm_new_password_et);

        oldPasswordError = dialogView.findViewById(R.id.old_password_validation_tv);
        newPasswordError = dialogView.findViewById(R.id.new_password_validation_tv);
        confirmPasswordError = dialogView.findViewById(R.id.confirm_new_password_validation_tv);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        apiContext = session.getApiContext();
        currentPassword = apiContext.getPassword();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.menu_change_password));
        // The positive button gets a null listener here because AlertDialog's own click handling
        // would dismiss the dialog; the real listener is attached in onShow so that failed checks
        // keep it open.
        builder.setView(dialogView).setPositiveButton(getString(R.string.save), null)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                    }
                });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {

                showKeyboard(oldPasswordField);

                // getButton returns the button only once the dialog has been created and shown,
                // which is why this runs in onShow.
                Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

                // The save button validates all fields before the dialog may submit
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Passing false makes each check act as if its field had lost focus.
                        // updateNewPasswordError(false) only hides the error, so newPasswordValid
                        // keeps the value set by the text watcher.
                        checkOldPassword(false);
                        updateNewPasswordError(false);
                        validateConfirmPassword(false);

                        if( newPasswordValid && oldPasswordMatches && confirmPasswordMatches){
                            submitPasswordChange();
                        }
                        else{
                            Toast.makeText(getActivity(), getString(R.string.invalid_entries), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });

        // On gaining focus checkOldPassword returns early. On losing focus it compares the typed
        // password with the current one.
        oldPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                checkOldPassword(v.hasFocus());
            }
        });

        // Gaining focus revalidates the new password, and losing focus hides its error.
        newPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateNewPasswordError(v.hasFocus());
            }
        });
        // While the field has focus, any non-empty confirmation counts as matching. The real
        // comparison runs when focus leaves.
        confirmPasswordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                validateConfirmPassword(v.hasFocus());
            }
        });

        oldPasswordField.addTextChangedListener(clearErrorWatcher);
        newPasswordField.addTextChangedListener(newPasswordWatcher);
        confirmPasswordField.addTextChangedListener(confirmPasswordWatcher);

        progressDialog.setMessage(getString(R.string.updating_password));

        return dialog;
    }

    /**
     * Hides the new password error when the field loses focus and revalidates the field when it gains focus.
     * @param haveFocus true if the new password EditText has focus.
     */
    private void updateNewPasswordError(boolean haveFocus) {

        // Hiding the error leaves newPasswordValid as the last validation set it.
        if (!haveFocus) {
            newPasswordError.setVisibility(View.GONE);
        } else {
            String newPassword = newPasswordField.getText().toString();
            validateNewPassword(newPassword);
        }
    }

    /**
     * Always refreshes the cached oldPassword, but skips the comparison while the field has focus
     * or is empty, leaving oldPasswordMatches unchanged. A match does not hide the error here;
     * clearErrorWatcher hides it when the text is edited.
     */
    private void checkOldPassword(boolean haveFocus) {
        oldPassword = oldPasswordField.getText().toString();
        if (haveFocus || oldPassword.equals("")) {
            return;
        }

        if (!currentPassword.equals(new Password(oldPassword))) {
            oldPasswordError.setVisibility(View.VISIBLE);
            oldPasswordMatches = false;
        }else
        {
            oldPasswordMatches = true;
        }

    }

    /**
     * Uses the window token of whichever view currently has focus, and does nothing when no view
     * has focus.
     */
    private void hideKeyboard() {
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Reads the new password directly from the field rather than from a cached value; the old
     * password comes from the value cached by checkOldPassword.
     */
    private void submitPasswordChange() {

        progressDialog.show();

        newPassword = newPasswordField.getText().toString();
        hashedNewPassword = new Password(newPassword);

        String userId = apiContext.getAccessTokenContainer().getUserId();
        UpdatePasswordRequest request = new UpdatePasswordRequest();
        request.password = newPassword;
        request.oldPassword = oldPassword;
        // The isHashed flag agrees with the plain strings put in password and oldPassword above.
        request.isHashed = false;  // we always send plain text.

        final Call call = session.getDefaultProvider().getAccountsApiClient().updatePassword(userId, null, request);

        final BaseActivity activity = (BaseActivity)getActivity();
        // The call is registered with the activity before it is enqueued, and both callbacks
        // remove it again.
        activity.addApiCall(call);

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call failedCall, Throwable e) {

                // A failure ends the progress dialog and shows the mapped message on top, while
                // this dialog stays open for another attempt.
                dismissProgress();
                UiHelper.showFragmentDialog(ChangePasswordDialog.this, null, getErrorMessage(e, true), false, "adialog");

                activity.removeApiCall(call);
            }

            @Override
            public void onResponse(Call completedCall, Response response) {
                // The progress dialog stays up here; onSessionComplete dismisses it once the
                // session resumes with the new password.
                notifySessionUpdate();
                activity.removeApiCall(call);
            }
        };

        call.enqueue(callback);
    }

    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A 400 HttpException shows the server's statusMsg. Any other HttpException is mapped by
     * statusCode, where "DefaultPasswordError" gets its own message and any other code gets the
     * contact-administrator text. An IOException gets the network-failure text, and anything else
     * falls through to the contact-administrator default. For example, a 403 with code
     * "DefaultPasswordError" yields axis_set_password_to_default_error.
     */
    String getErrorMessage(Throwable error, boolean isOnline) {

        String errorMessage = getString(R.string.please_contact_it_administrator);

        if(error instanceof HttpException)
        {
            HttpException httpException = (HttpException) error;
            if(httpException.getHttpStatusCode() == HTTP_BAD_REQUEST){
                errorMessage = httpException.getErrorResponse().status.statusMsg;
            }
            else{

                    String errorCode = httpException.getErrorResponse().status.statusCode;
                    switch (errorCode) {

                        case "DefaultPasswordError":
                            errorMessage = getString(R.string.axis_set_password_to_default_error);
                            break;

                        default:
                            errorMessage = getString(R.string.please_contact_it_administrator);
                            break;
                    }
            }
        }
        else if (error instanceof IOException) {
            errorMessage = getString(R.string.login_error_network_failure);
        }

        return errorMessage;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Clearing the reference makes later dismissProgress calls, such as one from
        // onSessionComplete, skip the dialog.
        if ( progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    void notifySessionUpdate(){

            // The listener is added before resumeSession, so the completion callback reaches
            // onSessionComplete. The password is set before the resume, so the resumed session
            // uses it.
            sessionController = app.getSession();

            sessionController.addSessionListener(null, this);
            sessionController.setPassword(newPassword);
            sessionController.resumeSession(app);
    }

    @Override
    public void onSessionComplete() {

        // The outcome is chosen in order: a SessionManager error means a connection failure, a
        // non-null status means a server error, and otherwise the session succeeded. The
        // getActivity checks avoid calling getString or dismissing while the fragment is detached.
        dismissProgress();


        String errorMessage = null;

        if (sessionController.getError() != null) {
            // general connection error.
            if (getActivity() != null) {
                errorMessage = getString(R.string.login_error_network_failure);
            }

        } else if (sessionController.getStatus() != null) {
            // other errors from server
            if (getActivity() != null) {
                errorMessage = getString(R.string.please_contact_it_administrator);
            }
        } else {
            // Success replaces the application's ApiContext with the one from the resumed session
            // before the dialog closes.
            app.setApiContext(sessionController.getApiContext());

            if (getActivity() != null) {
                hideKeyboard();
                dismiss();
            }
        }

        if (errorMessage != null){
            UiHelper.showFragmentDialog(ChangePasswordDialog.this, null, errorMessage, false, "adialog");
        }

        // The listener is removed and the field cleared on every outcome, so a later submit
        // registers again.
        sessionController.removeSessionListener(this);
        sessionController = null;
    }


    /**
     * An empty string leaves both newPasswordValid and the error unchanged, so clearing the field
     * keeps the last result.
     */
    void validateNewPassword(String newPassword){

        if(!newPassword.equals("")) {


            if (!Password.isValidPassword(newPassword)) {
                newPasswordValid = false;
                newPasswordError.setText(getString(R.string.new_password_validation));
                newPasswordError.setVisibility(View.VISIBLE);
            } else {
                newPasswordValid = true;
                newPasswordError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty confirmation sets the flag to false without showing an error. For example, with new
     * "abc1", confirm "abc" and haveFocus false, the error is shown and confirmPasswordMatches
     * becomes false.
     */
    public void validateConfirmPassword(boolean haveFocus){

        String confirmPassword = confirmPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();


        if(!confirmPassword.equals("")){
                if (haveFocus || newPassword.equals(confirmPassword)) {
                    confirmPasswordError.setVisibility(View.GONE);
                    confirmPasswordMatches = true;
                }
                else{
                    confirmPasswordError.setText(getString(R.string.confirm_password_validation));
                    confirmPasswordError.setVisibility(View.VISIBLE);
                    confirmPasswordMatches = false;
                }
            }else{
                confirmPasswordMatches = false;
            }

        }

    /**
     * SHOW_IMPLICIT only requests the keyboard, so the system may decline to show it.
     */
    private void showKeyboard(View inputView) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

}
