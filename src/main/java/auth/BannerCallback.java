/*
 * Turns the result of a banner-message load into an optional warning notification. On success it
 * clears the application's session-active flag and shows the banner only when the result allows
 * Android and the device's API level is no higher than the result's target level. The message is
 * resolved against the app's resources before it is sent. On failure it only clears the flag.
 */
package auth;

import android.content.Context;
import android.os.Build;

import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.axis.analytics.CallBackInterface;
import com.dalnotix.android.banner.BannerMessageDetails;

import app.banner.BannerMessageLoader;

class BannerCallback implements CallBackInterface {
    final SessionManager sessionManager;
    final DalnotixApplication application;
    final BannerMessageLoader bannerLoader;
    final Context context;

    BannerCallback(final SessionManager manager,
                   final DalnotixApplication app,
                   final BannerMessageLoader messageLoader,
                   final Context context) {
        this.sessionManager = manager;
        this.application = app;
        this.bannerLoader = messageLoader;
        this.context = context;
    }

    public void showBanner(final BannerMessageDetails result) {
        application.setSessionActive(false);

        final int apiLevel = Build.VERSION.SDK_INT;
        // For example, a target level of 30 shows the banner on API 29 or 30 but not on 31, and a
        // false Android flag suppresses it at any level.
        boolean displayNotification = result.getShouldDisplayAndroid() &&
                (apiLevel <= result.getTargetAPILevel());

        if (displayNotification) {
            String rawWarningMessage = result.getMessage();
            String warningMessage = bannerLoader.resolveMessage(
                    rawWarningMessage, context.getResources(), context.getPackageName()
            );
            application.getWarningNotificationHelper()
                    .sendWarningNotification(warningMessage);
        }
    }

    @Override
    public void onSuccess(final Object state) {
        // The state is cast unchecked, so any result other than BannerMessageDetails throws a
        // ClassCastException here.
        showBanner((BannerMessageDetails) state);
    }

    @Override
    public void onFailure(final String error) {
        application.setSessionActive(false);
    }
}
