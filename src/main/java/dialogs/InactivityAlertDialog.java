package dialogs;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.dalnotix.android.axis.R;

/**
 * The notice that the sign-in screens (LoginActivity, WelcomeActivity) show after the app signed
 * the user out for inactivity.
 */
public class InactivityAlertDialog extends AlertDialog {
    public InactivityAlertDialog(Context context) {
        super(context);
        setTitle(R.string.inactivity_alert_title);
        setMessage(context.getString(R.string.inactivity_alert_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> dismiss());
    }

    public void showAlert() {
        show();
    }
}
