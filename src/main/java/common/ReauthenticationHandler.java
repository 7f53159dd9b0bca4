package common;

import android.content.Context;

import com.dalnotix.android.AppServices;

/**
 * Hands an authentication error that a background job met on to the app's auth-error observers,
 * the screens that then ask the user to sign in again.
 */
public class ReauthenticationHandler {
    public void handle(Context context) {
        AppServices.getInstance().getDefaultProvider().notifyInvalidAccessToken();
    }
}
