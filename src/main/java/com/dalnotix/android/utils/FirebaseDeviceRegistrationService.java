/*
 * Handles incoming push messages and push-token refreshes. onMessageReceived stores the
 * application object in a field and passes payloads of type "Notice" to showNotice. showNotice
 * picks the notice type from the title key and updates the unread-notices state when the launcher
 * would open the main activity. It then posts a group summary plus one notification, built through
 * buildNotification and buildPendingIntent. onNewToken registers a new token with the server when
 * an organization is known, the app is ready and push is enabled, then stores or removes the local
 * token depending on the outcome.
 */
package com.dalnotix.android.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import api.service.DalnotixApiClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LauncherActivity;
import com.dalnotix.android.axis.DalnotixRepository;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.SetUpNoticeState;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.android.axis.login.repository.LaunchDestination;
import com.dalnotix.android.axis.login.repository.LauncherRepository;
import com.dalnotix.android.axis.notices.PushNoticeType;
import com.dalnotix.android.axis.serviceLocator.ServiceLocator;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.axis.Axis;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Site;

import java.util.Map;

/**
 * Receives Firebase Cloud Messaging notifications (FCM) and registers the push token with the
 * server.
 */

public class FirebaseDeviceRegistrationService extends FirebaseMessagingService {
    /**
     * The Log Tag.
     */
    private static final String logTag = FirebaseDeviceRegistrationService.class.getSimpleName();
    /**
     * The dalnotix application.
     */
    private DalnotixApplication application;

    /**
     * Creates a notification builder for the given channel, grouped by the thread id.
     */
    private NotificationCompat.Builder buildNotification(
            final String channelID,
            final String threadId,
            final Bundle extras
    ) {
        // The notice and its summary share the channel, icon, colour, group key and extras.
        // GROUP_ALERT_ALL lets both the summary and the child alert, and auto-cancel dismisses a
        // notification when it is tapped.
        return new NotificationCompat.Builder(this, channelID)
                .setSmallIcon(R.drawable.ic_axis_notification_icon)
                .setColor(ContextCompat.getColor(this, R.color.success_800))
                .setGroup(threadId)
                .setExtras(extras)
                .setAutoCancel(true)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL);
    }

    /**
     * Gets the text used for the summary of this group of notices that we attach to the
     * notification.
     *
     * @param type the type of notice
     * @return the summary text
     */
    private String getSummaryText(final PushNoticeType type) {
        // Any type other than NEW gets the urgent text; showNotice only passes NEW or URGENT.
        return PushNoticeType.NEW.equals(type) ?
                getResources().getString(R.string.axis_grouped_new_notices_summary_text) :
                getResources().getString(R.string.axis_grouped_urgent_notices_summary_text);
    }

    /**
     * Gets the text used for the title bar of this notice that we attach to the notification.
     *
     * @param type the type of notice
     * @return the title text
     */
    private String getTitleText(final PushNoticeType type) {
        return PushNoticeType.NEW.equals(type) ?
                getResources().getString(R.string.axis_new_notice_notification_title) :
                getResources().getString(R.string.axis_urgent_notice_notification_title);
    }

    /**
     * Create the {@link PendingIntent} for handling the notification.
     *
     * @param data the notification payload data
     * @return the pending intent
     */
    private PendingIntent buildPendingIntent(final Map<String, String> data) {
        final Intent intent = new Intent(this, LauncherActivity.class);
        // NEW_TASK together with CLEAR_TASK starts the launcher in a fresh task, replacing
        // whatever the app had open. The action and the objectId extra carry the notice's object
        // id to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("com.dalnotix.android.axis.PUSH_NOTICE_DETAIL");
        intent.putExtra("objectId", data.get(Extra.OBJECT_ID));

        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addNextIntentWithParentStack places any parent activities declared for LauncherActivity
        // ahead of it.
        stackBuilder.addNextIntentWithParentStack(intent);

        // The request code is the hash of pushNotificationId, so different notices get distinct
        // pending intents while a repeated id reuses one. FLAG_ONE_SHOT lets it fire once, and
        // FLAG_IMMUTABLE stops the receiver from altering it. The payload must contain
        // pushNotificationId, because hashCode is called on the looked-up value.
        return stackBuilder
                .getPendingIntent(
                        data.get(Extra.PUSH_NOTIFICATION_ID).hashCode(),
                        PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
                );
    }

    /**
     * Handle the notice notification.
     *
     * @param data the notification payload data
     */
    private void showNotice(final Map<String, String> data) {
        // Get the notice type
        final String titleLocKey = data.get(Extra.TITLE_LOC_KEY);
        // Only a title key equal to the NEW or URGENT type string yields a notification. Anything
        // else, including a missing key, returns before any state change or notification.
        final PushNoticeType noticeType;
        if (PushNoticeType.NEW.getType().equals(titleLocKey)) {
            noticeType = PushNoticeType.NEW;
        } else if (PushNoticeType.URGENT.getType().equals(titleLocKey)) {
            noticeType = PushNoticeType.URGENT;
        } else {
            // We don't know what the type is, do not notify the user
            return;
        }

        // Determine the application state
        final LauncherRepository repository =
                (LauncherRepository) ServiceLocator.Companion.instance(this)
                        .getRepository(DalnotixRepository.Type.LAUNCHER);
        final OrgFeatures orgFeatures = OrgFeaturesLiveData
                .Companion
                .get(getApplicationContext())
                .getValueFromPreferences();
        // This reads the application field, which is only assigned in onMessageReceived and
        // onNewToken, so showNotice must be reached through one of them. Only a MAIN_ACTIVITY
        // destination triggers the unread-notice update below.
        final LaunchDestination launchDestination =
                repository.launcherState(application.getAxisManager(), orgFeatures);

        // Create the pending intent
        final PendingIntent pendingIntent = buildPendingIntent(data);

        // Update the "get set up" state
        if (launchDestination.equals(LaunchDestination.MAIN_ACTIVITY)) {
            // If the application is running then mark there are unread notices
            // in the set-up controller
            try {
                // Any exception from the unread-notice check is recorded and swallowed, so the
                // notification is still posted.
                SetUpNoticeState setupNoticeState = new SetUpNoticeState(this);
                setupNoticeState.checkForUnreadNotices(setupNoticeState::updateUnreadNoticesState);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        // Create the notification
        final String titleText = getTitleText(noticeType);
        final String bodyText = data.get(Extra.BODY);
        final String subText = data.get(Extra.SUB_TITLE);
        final Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The extras carry the notice's object id under noticeStylePushNotification and are
        // attached to both the notice and the summary.
        final Bundle extras = new Bundle(1);
        extras.putString("noticeStylePushNotification", data.get(Extra.OBJECT_ID));
        final NotificationCompat.Builder builder =
                buildNotification(
                        "Axis_notices_channel",
                        data.get(Extra.THREAD_ID),
                        extras
                );
        final String summaryText = getSummaryText(noticeType);
        // Collapsed, the notification shows the title and subtitle. Expanded, BigTextStyle shows
        // the full body with the subtitle as its summary line.
        builder.setContentTitle(titleText)
                .setContentText(subText)
                .setSound(sound)
                .setStyle(new NotificationCompat.BigTextStyle().setSummaryText(subText).setBigContentTitle(titleText).bigText(bodyText))
                .setContentIntent(pendingIntent);

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final NotificationCompat.Builder summaryBuilder =
                buildNotification(
                        "Axis_notices_channel",
                        data.get(Extra.THREAD_ID),
                        extras
                );
        // The second builder, marked as group summary, stands for the whole thread group that
        // shares the thread id.
        summaryBuilder.setGroupSummary(true)
                .setStyle(new NotificationCompat.InboxStyle().setSummaryText(summaryText));

        // The summary id is the thread id's hash, so all notices in one thread share a single
        // summary. Each notice's own id is pushNotificationId's hash, so a repeated id overwrites
        // the earlier notice. The summary is posted first, and the payload must include thread-id.
        notificationManager.notify(
                data.get(Extra.THREAD_ID).hashCode(),
                summaryBuilder.build()
        );

        notificationManager.notify(
                data.get(Extra.PUSH_NOTIFICATION_ID).hashCode(),
                builder.build()
        );
    }

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        application = DalnotixApplication.get(getApplicationContext());

        final Map<String, String> data = message.getData();
        // An empty data map or an unknown type posts nothing. Both are only reported to
        // Crashlytics, and an empty map is also logged at debug level.
        if (!data.isEmpty()) {
            final String type = data.get(Extra.NOTIFICATION_TYPE);
            if ("Notice".equals(type)) {
                showNotice(data);
            } else {
                FirebaseCrashlytics.getInstance().recordException(
                        new Exception("Unexpected notification type: " + data.get(Extra.NOTIFICATION_TYPE))
                );
            }
        } else {
            LogUtils.logDebug(logTag, "Missing data payload - cannot send notification!");
            FirebaseCrashlytics.getInstance().recordException(
                    new Exception("Missing data payload - cannot send notification!")
            );
        }
    }

    @Override
    public void onNewToken(final String registrationToken) {
        application = DalnotixApplication.get(getApplicationContext());
        final Axis axis = DalnotixApplication.get(application).getAxisManager().getAxis();
        final Site site = axis != null ?
                DalnotixApplication.get(application).getAxisManager().getAxis().site
                : null;
        // organizationId is null when there is no axis or site, and then the token is neither
        // registered nor stored.
        final String organizationId = site != null ? site.organizationId : null;
        // Registration also needs the application to report ready and push to be enabled according
        // to OrgUtils. Otherwise nothing is done with the token.
        if (organizationId != null &&
                application.isReady() &&
                OrgUtils.isAxisPushEnabled(this)) {
            final PushTokenManager pushTokenManager = application.getPushTokenManager();
            try {
                final DalnotixApiClient apiClient =
                        AppServices.getInstance().getDefaultProvider();
                final CreateDeviceRequest createDevice =
                        new CreateDeviceRequest(
                                registrationToken,
                                apiClient.getStableAppId()
                        );
                // The registration request is executed within this method. The token is stored
                // locally only if that and the lookups before it complete without throwing.
                final NodeResponse response = (NodeResponse) apiClient
                        .getPushApi()
                        .registerDevice(createDevice)
                        .execute()
                        .body();
                pushTokenManager.storePushNotificationToken(registrationToken, application);
            } catch (final Exception e) {
                // Any exception from the client lookup, the request or the storing removes the
                // locally stored token and records a new generic exception to Crashlytics.
                LogUtils.logDebug(logTag, "Unable to register push notification token.");
                pushTokenManager.removePushNotificationToken(application);
                FirebaseCrashlytics
                        .getInstance()
                        .recordException(
                                new Exception("Unable to register push notification token.")
                        );
            }
        }
    }

    /**
     * These are the key names read from the FCM data map. NOTIFICATION_TYPE selects the handler,
     * and the other keys feed showNotice and buildPendingIntent.
     */
    private static class Extra {
        /**
         * The notification type key.
         */
        public static final String NOTIFICATION_TYPE = "type";

        /**
         * The object id key.
         */
        public static final String OBJECT_ID = "objectId";

        /**
         * The titleLocKey key.
         */
        public static final String TITLE_LOC_KEY = "title-loc-key";

        /**
         * The threadId key.
         */
        public static final String THREAD_ID = "thread-id";

        /**
         * The subtitle key.
         */
        public static final String SUB_TITLE = "subtitle";

        /**
         * The body key.
         */
        public static final String BODY = "body";

        /**
         * The Push Notification ID key.
         */
        public static final String PUSH_NOTIFICATION_ID = "pushNotificationId";
    }
}
