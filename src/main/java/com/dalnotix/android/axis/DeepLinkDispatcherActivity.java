/*
 * Routes an incoming deep-link Intent to the right screen: onCreate prepares the loading view and,
 * for links that are not alert links, an analytics event, and onStart hands the Intent to
 * dispatchActivity. The data Uri's host yields the site slug, and its path yields key/value pairs.
 * Alert links open notifications in MainActivity, and library links open the table of contents,
 * downloading title metadata first when the bundle is not stored locally. A site mismatch forces
 * logout and recreate, a missing sign-in leads to login, and a slug that yields no usable site
 * leads to organization selection. Errors end in a dialog that returns to the library and logs a
 * DeepLinkErrored event.
 */
package com.dalnotix.android.axis;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.TaskStackBuilder;

import com.dalnotix.android.AppServices;
import com.dalnotix.android.BaseActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LoginActivity;
import com.dalnotix.android.MainActivity;
import com.dalnotix.android.TocActivity;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.android.axis.learning.TeamManagerFilterState;
import com.dalnotix.android.axis.notifications.LocalNotification;
import com.dalnotix.android.axis.notifications.LocalNotificationType;
import com.dalnotix.android.library.InvalidBundleHistoryIdException;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.ResultCallback;
import com.dalnotix.android.utils.UriUtils;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.EventInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


public class DeepLinkDispatcherActivity extends BaseActivity {

    private static final String TAG = "DeepLinkDispatcherActivity";
    // Keys in the path of Dalnotix Deep Links
    public static final String FROM_NOTICE_DETAIL =  "FromNoticeDetail";
    /**
     * Path keys read by parseUri: b holds the bundle history id, p an optional exhibit id, and c
     * the id passed to getCalenderNotificationData.
     */
    private static final String BUNDLE_HISTORY_URI_KEY = "b";
    private static final String EXHIBIT_URI_KEY = "p";
    public static final String ALERT_URI_KEY = "c";

    /**
     * Any path key outside this set makes parseUri reject the whole link.
     */
    private static final Set<String> VALID_URI_KEYS = new HashSet<>(Arrays.asList(BUNDLE_HISTORY_URI_KEY, EXHIBIT_URI_KEY, ALERT_URI_KEY));

    /**
     * Intent extra set before recreate() so that the rebuilt activity records the mismatch on its
     * event and does not log DeepLinkReceived a second time.
     */
    private static final String SITE_MISMATCH_KEY = "com.dalnotix.android.SITE_MISMATCH_KEY";

    DalnotixApplication mDalnotixApplication;

    /**
     * Created in onCreate only for links that are not alert links; later branches adjust its
     * flags, and it is logged when navigation ends, either directly or wrapped in DeepLinkErrored.
     */
    private EventInfo.DeepLinkOpened mDeepLinkOpenedEvent;
    private LibraryObserver mLibraryObserver;

    private View mLoadingView;
    /**
     * True for alert links; it suppresses updates to mDeepLinkOpenedEvent, which is never created
     * for them.
     */
    private boolean alertNavigationEvent = false;

    /**
     * Waits for the title download started by fetchTitle and retries navigation on success and
     * failure alike; navigateToTocActivity then decides between the table of contents and an error
     * alert.
     */
    class LibraryObserver implements LibraryManager.LibraryUpdateListener {

        private String mBundleHistoryId;
        private String mExhibitId;

        LibraryObserver(String bhid, String exhibitId) {
            mBundleHistoryId = bhid;
            mExhibitId = exhibitId;
        }

        @Override
        public void onLibraryUpdateFinished() {
            // Navigation touches views and starts activities, so it is posted to the UI thread
            // whatever thread the callback runs on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToTocActivity(mBundleHistoryId, mExhibitId);
                }
            });
        }

        @Override
        public void onLibraryUpdateFailed(LibraryManager.LibraryUpdateException exception) {
            // A failed download takes the same path, and the catch in navigateToTocActivity sorts
            // out the result.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    navigateToTocActivity(mBundleHistoryId, mExhibitId);
                }
            });
        }
    }

    /**
     * Dispatch the Intent after reading its data Uri.
     *
     * @param intent The Intent containing the data to be handled.
     */
    private void dispatchActivity(@NonNull Intent intent) {
        // The data Uri from an Intent.
        Uri data = intent.getData();

        // The Dalnotix Site.
        Pair<String, String> site;

        if (data != null) {
            site = getSiteAndReadHost(data);
        } else {
            site = null;
        }

        if (site == null) {
            // The data Uri was invalid because we could not parse the Dalnotix Site.
            showInvalidLinkAlert();
            return;
        }

        // When a key is unknown, parseUri shows the invalid-link alert itself and returns null.
        HashMap<String, String> resources = parseUri(data);

        if (UriUtils.containsFlag(resources)) {
            handleAlertLink(data, site);
        } else {
            handleLibraryLink(data, site);

        }
    }

    /**
     * Splits the host at its first dot, so "acme.example.com" gives ("acme", "example.com"). A
     * missing host, a host with no dot (index -1) and a host starting with a dot (index 0) all
     * give null.
     */
    private Pair<String, String> getSiteAndReadHost(@NonNull Uri data) {
        // The Dalnotix Site name.
        String siteName;
        // The Uri host to be used for opening TitleViewController.
        String readHost;

        // The API Uri host of the form {siteName}.{readHost}.
        String apiHost = data.getHost();
        if (apiHost == null) {
            return null; // The data Uri has no host, so there is no Dalnotix Site to parse.
        }
        // The position of "." in the API Uri host.
        int dotPosition = apiHost.indexOf(".");

        if (dotPosition > 0) {
            siteName = apiHost.substring(0, dotPosition);
        } else {
            return null; // The data Uri was invalid because we could not parse the Dalnotix Site.
        }

        readHost = apiHost.substring(dotPosition + 1);

        return new Pair<>(siteName, readHost);
    }

    /**
     * The checks run in a fixed order. A slug that differs from the current site wins over
     * everything, then an existing access token opens notifications, then a missing current site
     * triggers a lookup by slug, and otherwise the user must log in to the current site.
     */
    private void handleAlertLink(@NonNull Uri data, Pair<String, String> site) {
        Site currentSite = mDalnotixApplication.getAxisManager().getAxis().site;
        String linkSiteSlug = site.first;
        HashMap<String, String> resources = parseUri(data);
        AppServices appService = AppServices.getInstance();

        alertNavigationEvent = true;

        if (currentSite != null && !linkSiteSlug.equals(currentSite.slug)) {
            handleSlugMismatch();
        } else if (appService.getDefaultProvider().hasAccessToken()) {
            // resources is null when a key was rejected, so the id is then null as well. A load
            // error still navigates, passing null, so the user lands on the training tab without a
            // specific target.
            final String calenderNotficationId = (resources != null) ? resources.get(ALERT_URI_KEY) : null;

            mDalnotixApplication.getLocalNotificationsManager().getCalenderNotificationData(calenderNotficationId, new ResultCallback<LocalNotification>() {
                @Override
                public void onSuccess(@Nullable LocalNotification calenderNotification) {
                    navigateToNotifications(calenderNotification);
                }

                @Override
                public void onError(@NonNull String errorMessage) {
                    navigateToNotifications(null);
                }
            });
        } else if (currentSite == null) {
            getSiteAndLogin(linkSiteSlug, site.second);
        } else {
            startLoginActivity(currentSite);
        }
    }

    /**
     * Follows the same order as handleAlertLink, except that opening content also needs org
     * features cached in preferences; without them, even a user with a token falls through to the
     * lookup or login branches.
     */
    private void handleLibraryLink(@NonNull Uri data, Pair<String, String> site) {
        AppServices appService = AppServices.getInstance();
        OrgFeaturesLiveData orgFeatureLiveData = OrgFeaturesLiveData.Companion.get(mDalnotixApplication);
        OrgFeatures orgFeature = orgFeatureLiveData.getValueFromPreferences();

        Site currentSite = mDalnotixApplication.getAxisManager().getAxis().site;

        String linkSiteSlug = site.first;

        if (currentSite != null && !linkSiteSlug.equals(currentSite.slug)) {
            // The SITE in dalnotix://SITE/b/BHID does not match with the current user's SITE.
            mDeepLinkOpenedEvent.siteMismatch = true;
            handleSlugMismatch();
        } else if (appService.getDefaultProvider().hasAccessToken() && orgFeature != null) {
            HashMap<String, String> resources = parseUri(data);

            if (resources == null) {
                // nothing to do, already displaying "invalid link" dialog
                return;
            }

            String bundleHistoryId = resources.get(BUNDLE_HISTORY_URI_KEY);

            if (resources.isEmpty() || TextUtils.isEmpty(bundleHistoryId)) {
                // Without a BHID, there's no way we can show content so launch the Library Activity
                String failureReason = TextUtils.isEmpty(bundleHistoryId) ? "MALFORMED_URL" : null;

                startLibraryActivity(failureReason);
                finish();
                return;
            }

            String exhibitId = resources.get(EXHIBIT_URI_KEY);

            // A bundle missing from the local library is fetched first, and LibraryObserver
            // resumes navigation once the fetch ends.
            if (mLibrary.getBundle(bundleHistoryId) == null) {
                // Download the metadata if the bundle isn't available locally
                // When the download is successful, we forward to the TOC for the given BHuuID.
                fetchTitle(bundleHistoryId, exhibitId);
            } else {
                // Forward the Toc when bundle is available locally
                navigateToTocActivity(bundleHistoryId, exhibitId);
            }
        } else if (currentSite == null) {
            getSiteAndLogin(linkSiteSlug, site.second);
        } else {
            startLoginActivity(currentSite);
        }
    }

    /**
     * Looks up the slug on the server, makes the first returned site current along with its brand,
     * and sends the user to log in to it. An empty result, or setSite returning false, sends the
     * user to organization selection with the slug suggested; a request failure shows the
     * invalid-link alert.
     */
    private void getSiteAndLogin(String linkSiteSlug, @SuppressWarnings("unused") String readHost) {
        retrofit2.Call<Response<Site[]>> siteCall =
                mDalnotixApplication.getAccountManager().getApiService().getSitesWithConsentForm(
                        linkSiteSlug);

        addApiCall(siteCall);

        siteCall.enqueue(new retrofit2.Callback<Response<Site[]>>() {
            @Override
            public void onResponse(
                    retrofit2.Call<Response<Site[]>> call,
                    retrofit2.Response<Response<Site[]>> response) {
                Response<Site[]> responseBody = response.body();
                Site[] sites = responseBody.result;

                if (sites != null && sites.length > 0) {
                    Site linkSite = sites[0];

                    Site site = linkSite;
                    Brand brand = new Brand(site.brandInfo);
                    
                    boolean success = mDalnotixApplication.getAxisManager().setSite(DeepLinkDispatcherActivity.this, site, brand);

                    if (success) {
                        // present the login screen
                        startLoginActivity(site);
                        return;
                    }
                }

                startOrganizationActivity(linkSiteSlug);
            }

            @Override
            public void onFailure(retrofit2.Call<Response<Site[]>> call, Throwable t) {
                showInvalidLinkAlert();
            }
        });
    }

    /**
     * handles when a user logged into Site A tries to view content at Site B
     */
    private void handleSlugMismatch() {
        // Log out, clear the current site and restart the current Activity.

        // passing this value as an extra to pick it up in the log event
        getIntent().putExtra(SITE_MISMATCH_KEY, true);

        // The site is cleared only after logout completes, inside its callback. recreate() then
        // reruns onCreate and onStart on the same Intent, which now carries SITE_MISMATCH_KEY.
        mDalnotixApplication.logout(false, DeepLinkDispatcherActivity.this, () -> {
            mDalnotixApplication.getAxisManager().setSite(DeepLinkDispatcherActivity.this, null, null);

            if (mDalnotixApplication.getApiContext() != null) {
                mDalnotixApplication.getApiContext().setSite(null);
            }

            recreate();
        });
    }

    /**
     * The generic app event is logged on every call. The detailed DeepLinkReceived event needs a
     * data Uri and records the referrer, or null when none is known.
     */
    private void logDeepLinkReceivedEvent() {
        // Log Deep Link Received event.
        mDalnotixApplication.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.DEEP_LINK.getLookupKey());

        // The data Uri.
        Uri data = getIntent().getData();
        // The referrer Uri.
        Uri referrer = androidx.core.app.ActivityCompat.getReferrer(this);
        // The string representation of the referrer Uri.
        String referrerString = (referrer != null) ? referrer.toString() : null;
        if ( data != null ) {
            mDalnotixApplication.logEvent(new EventInfo.DeepLinkReceived(data.toString(), referrerString));
        }
    }

    /**
     * Reads the path as (key, value) pairs starting at the second segment, so the first segment is
     * skipped. For /x/b/123/p/456 the segments are [x, b, 123, p, 456]: i=1 gives b=123 and i=3
     * gives p=456. A trailing key maps to null, and a repeated key keeps its last value. A path of
     * one segment or none gives an empty map.
     */
    private HashMap<String, String> parseUri(Uri data) {
        List<String> pathSegments = data.getPathSegments();
        int pathSegmentCount = data.getPathSegments().size();

        HashMap<String, String> resources = new HashMap<>();

        // alternating pairs of (key, value), where a key is a single char and a value is anything
        for (int i = 1; i < pathSegmentCount; i += 2) {
            String key = pathSegments.get(i);

            if (!VALID_URI_KEYS.contains(key)) {
                showInvalidLinkAlert();
                return null;
            }

            int valueIndex = i + 1;

            if (valueIndex < pathSegmentCount) {
                String value = pathSegments.get(valueIndex);
                resources.put(key, value);
            } else {
                // key without a value
                resources.put(key, null);
            }
        }

        return resources;
    }

    void showInvalidLinkAlert() {
        String title = getString(R.string.invalid_link_error);

        showAlertAndGoToLibrary(title, "MALFORMED_URL");
    }
    
    /**
     * When connected, the reason is BUNDLE_NOT_FOUND with the not-found message; when offline, it
     * is BUNDLE_UNKNOWN with the offline message.
     */
    private void showInvalidBundleHistoryAlert() {
        boolean connected = NetworkUtils.isConnected(this);

        String title = connected
                ? getString(R.string.invalid_bhid_error)
                : getString(R.string.invalid_bhid_offline_error);

        String failureReason = connected
                ? "BUNDLE_NOT_FOUND"
                : "BUNDLE_UNKNOWN";

        showAlertAndGoToLibrary(title, failureReason);
    }
    
    /**
     * The dialog cannot be cancelled, so its single button is the only way out. Pressing it opens
     * the library with the given reason and closes this activity.
     */
    private void showAlertAndGoToLibrary(String title, final String failureReason) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this, R.style.AlertDialogTheme);

        alertDialogBuilder.setMessage(title)
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dismiss_button_title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                startLibraryActivity(failureReason);
                                finish();
                            }
                        });

        AlertDialog invalidLinkAlert = alertDialogBuilder.create();
        invalidLinkAlert.show();
    }

    /**
     * A null reason logs the opened event unchanged. Any other reason wraps the event in
     * DeepLinkErrored, with that reason and the base Uri as the destination. Callers finish this
     * activity themselves.
     */
    private void startLibraryActivity(String failureReason) {
        if ( failureReason == null ) {
            mDalnotixApplication.logEvent(mDeepLinkOpenedEvent);
        } else {
            EventInfo.DeepLinkErrored deepLinkErrored = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
            deepLinkErrored.redirectReason = failureReason;
            deepLinkErrored.redirectDestination = UriUtils.buildBaseUri(mDalnotixApplication);
            mDalnotixApplication.logEvent(deepLinkErrored);
        }

        // clear any previous loggingout state
        mDalnotixApplication.clearLoggingOut();

        // create the user data in firebase
        new AnalyticsUtils().firebaseCreateUserAndLogLoginEvent(this);

        Intent mainIntent = MainActivity.createLoginIntent(this, "login");
        startActivity(mainIntent);
    }

    /**
     * Always opens MainActivity on the training tab. A SIGN_OFF notification adds the teams tab
     * with the approvals filter, then either the team course assignee with getUpdate() as its id,
     * or getUpdate() alone as the sign-off request when it is present. COURSE_ASSIGNED adds the
     * my-courses tab and the assigned course id. A null notification, as on a load error, keeps
     * only the training-tab extras.
     */
    public void navigateToNotifications(@Nullable LocalNotification calenderNotification) {
        Intent intent = new Intent(DeepLinkDispatcherActivity.this, MainActivity.class);
        intent.putExtra("com.dalnotix.android.axis.notifications.LOCAL_NOTIFICATION_INTENT", true);
        intent.putExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION", "training_tab");
        if(null != calenderNotification){
            if(calenderNotification.getNotificationType() == LocalNotificationType.SIGN_OFF){
                intent.putExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION", "TEAMS_TAB");
                intent.putExtra("com.dalnotix.android.axis.TEAM_MANAGER_TAB_DESTINATION", new TeamManagerFilterState.Approvals().getType());
                if(null != calenderNotification.getTeamCourseAssignee()){
                    intent.putExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE", calenderNotification.getTeamCourseAssignee());
                    intent.putExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE_ID", calenderNotification.getUpdate());
                }else{
                    if(null != calenderNotification.getUpdate()) {
                        intent.putExtra("com.dalnotix.android.axis.SIGN_OFF_REQUEST", calenderNotification.getUpdate());
                    }
                }
            }else if(calenderNotification.getNotificationType() == LocalNotificationType.COURSE_ASSIGNED){
                intent.putExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION", "MY_COURSES_TAB");
                if(null != calenderNotification.getAssignedCourseId()) {
                    intent.putExtra("com.dalnotix.android.axis.COURSE_ASSIGNED_NOTIFICATION", calenderNotification.getAssignedCourseId());
                }
            }
        }

        startActivity(intent);
        finish();
    }

    private void startTocActivity(String bundleHistoryId, String exhibitId) {
        Intent mainActivityIntent = new Intent(DeepLinkDispatcherActivity.this, TocActivity.class);
        mainActivityIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
        mainActivityIntent.putExtra("exhibitId", exhibitId);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The stack puts MainActivity under TocActivity, so leaving the table of contents returns
        // to the main screen.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(DeepLinkDispatcherActivity.this);
        taskStackBuilder.addNextIntent(new Intent(DeepLinkDispatcherActivity.this, MainActivity.class))
                        .addNextIntent(mainActivityIntent);
        taskStackBuilder.startActivities();

        // Logged only after the activities are launched, carrying whatever flags the earlier steps
        // set.
        mDalnotixApplication.logEvent(mDeepLinkOpenedEvent);
        finish();
    }

    /**
     * An invalid bundle history id hides the loading view and shows the bundle alert instead of
     * navigating. Any other LibraryException still opens the table of contents, and every other
     * exception is rethrown to the caller.
     */
    public void navigateToTocActivity(String bundleHistoryId, String exhibitId) {

        try {
            mDalnotixApplication.syncLibrary(bundleHistoryId);
            startTocActivity(bundleHistoryId, exhibitId);
        } catch (Exception e) {
            // openBundle rethrows its LibraryExceptions without declaring them.
            if (e instanceof InvalidBundleHistoryIdException) {
                mLoadingView.setVisibility(View.GONE);
                showInvalidBundleHistoryAlert();
            } else if (e instanceof LibraryException) {
                startTocActivity(bundleHistoryId, exhibitId);
            } else {
                throw e;
            }
        }
    }

    /**
     * The observer is kept in mLibraryObserver so that onStop can unregister it, and it is added
     * before requestTitle is called.
     */
    private void fetchTitle(@NonNull String bhid, String exhibitId) {
        mLibraryObserver = new LibraryObserver(bhid, exhibitId);
        mLibraryManager.addLibraryListener(mLibraryObserver);

        mLibraryManager.requestTitle(bhid);
    }

    /**
     * Marks the event as not logged in, except for alert links. Sites with an identity provider
     * start at WelcomeActivity and all others at LoginActivity; this activity is not finished
     * here.
     */
    void startLoginActivity(Site site) {
        if( !alertNavigationEvent ) {
            mDeepLinkOpenedEvent.loggedIn = false;
        }
        if (site.identityProviderId == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("startedFromDeepLink", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("startedFromDeepLink", true);
            startActivity(intent);
        }
    }

    void startOrganizationActivity(String siteSlug) {
        Intent intent = new Intent(this, OrganizationActivity.class);
        // The new-task and clear-task flags clear the existing task, so back does not return to
        // this activity or to earlier screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("suggested_organization", siteSlug);
        startActivity(intent);

        // Log error only if it's not triggered by Alert Links
        if ( !alertNavigationEvent ) {
            // Records SITE_NOT_FOUND, with the API root as the redirect destination.
            EventInfo.DeepLinkErrored deepLinkErrored = new EventInfo.DeepLinkErrored(mDeepLinkOpenedEvent);
            deepLinkErrored.redirectReason = "SITE_NOT_FOUND";
            deepLinkErrored.redirectDestination = UriUtils.buildApiRootUri(mDalnotixApplication);
            mDalnotixApplication.logEvent(deepLinkErrored);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks orientation when the resources for this configuration request portrait only.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        mDalnotixApplication = DalnotixApplication.get2(this);

        Uri data = getIntent().getData();

        // Alert links get the loading view with the renewal progress text and no event. Other
        // links get a DeepLinkOpened event that starts as logged in and downloaded; loggedIn is
        // cleared later if login turns out to be needed. Without data, no layout is set, and
        // dispatchActivity shows the invalid-link alert.
        if(data != null && UriUtils.containsFlag(parseUri(data))) {
            alertNavigationEvent = true;
            setContentView(R.layout.activity_deep_link_dispatcher);
            mLoadingView = findViewById(R.id.library_loading_view);
            ((TextView) mLoadingView.findViewById(R.id.loading_text)).setText(getResources().getString(R.string.bundle_key_renewal_modal_progress_dialog_title));
        }else if (data != null) {

            mDeepLinkOpenedEvent = new EventInfo.DeepLinkOpened();
            mDeepLinkOpenedEvent.linkUrl = data.toString();
            mDeepLinkOpenedEvent.loggedIn = true;
            mDeepLinkOpenedEvent.siteMismatch = getIntent().getBooleanExtra(SITE_MISMATCH_KEY, false);
            mDeepLinkOpenedEvent.contentDownloaded = true;

            setContentView(R.layout.activity_deep_link_dispatcher);
            mLoadingView = findViewById(R.id.library_loading_view);

            if (!mDeepLinkOpenedEvent.siteMismatch) {//logged only if there is no site mismatch
                logDeepLinkReceivedEvent();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Dispatch runs on every start, including the one after recreate() in handleSlugMismatch.
        dispatchActivity(getIntent());
    }

    @Override
    protected void onStop() {
        // Unregistering on stop keeps a late library update from navigating once the activity is
        // hidden, and nulling the field makes a second stop a no-op.
        if (mLibraryObserver != null) {
            mLibraryManager.removeLibraryListener(mLibraryObserver);
            mLibraryObserver = null;
        }
        super.onStop();
    }

}
