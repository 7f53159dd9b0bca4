/*
 * Runs login, logout and device-deregistration flows on background threads and records how each
 * one ended, for callers that poll the getters or register listeners. The login and deregistration
 * starters throw if a flow is already running, while logout waits for it to end. Each started flow
 * ends through a ResultReporter, which clears currentSessionType, stores the outcome, tells
 * SessionCompleteListeners and wakes a thread waiting in logout. A completed login gets an access
 * token, fetches the account, saves org features, registers a push token, applies tracking
 * consent, installs the new ApiContext and signs in to Firebase anonymously. That sign-in then
 * starts the feature, banner, workflow and platform-data loads. When the server says user consent
 * is needed, the flow stops early and only ConsentFormListeners are called, with the partly built
 * context.
 */
package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dalnotix.android.ActivityTypeResolver;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.OrgFeatureStore;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.forms.WorkFlowsDataHelper;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NotificationHelperKt;
import com.dalnotix.android.utils.WorkflowUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.api.Password;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.PushTokenResponse;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.AccessToken;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.UserConsent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import api.service.DeviceApi;
import api.service.DalnotixApiClient;
import app.banner.BannerMessageLoader;
import app.prefs.PreferencesStore;
import app.firebase.FirebaseManager;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * A helper class for managing the user's login session.
 * 
 * For the most part, it is safe to call methods of this class on the UI thread. No network
 * calls are made in the context of the UI thread.
 */
public class SessionManager implements ApiContextStore {
    private static final String logTag = "c";
    /**
     * Kind of flow, held in currentSessionType while it runs and in lastSessionType once it has
     * been reported.
     */
    public enum SessionType {
        LOGIN, RESET_PASSWORD, DEREGISTER_ALL, LOGOUT;
    }
    
    /**
     * Called from notifySessionComplete on whatever thread reports the outcome, while the
     * manager's monitor is held; it is not called when a login stops for a consent form.
     */
    public interface SessionCompleteListener {
        public void onSessionComplete();
    }
    
    /**
     * Receives the context that already carries the new access token, so the consent screen can
     * continue the session with it.
     */
    public interface ConsentFormListener {
        public void onConsentFormNeeded(final ApiContext ctx);
    }
    
    /**
     * Ends a flow. Each callback clears currentSessionType so a new flow may start, records the
     * outcome, tells session listeners and then calls notify() to wake a thread blocked in
     * logout's wait loop. All of this happens under the SessionManager monitor, so a listener that
     * reads the getters sees the finished state.
     */
    class ResultReporter {
        SessionType sessionType;
        
        ResultReporter(final SessionType sessionType) {
            this.sessionType = sessionType;
        }
        
        /**
         * Stores the server's error body and its status but leaves lastError as it was, so an HTTP
         * failure shows up through getStatus() and getResponse() rather than getError().
         */
        public void onHttpError(final HttpException error) {
            synchronized(SessionManager.this) {
                currentSessionType = null;
                lastSessionType = sessionType;
                lastResponse = error.getErrorResponse();
                lastStatus = error.getErrorResponse().status;
                notifySessionComplete();
                SessionManager.this.notify();
            }
        }
        
        /**
         * lastResponse and lastStatus are left untouched, so after a reset() they stay null and
         * only getError() describes the failure.
         */
        public void onError(final Exception error) {
            synchronized(SessionManager.this) {
                currentSessionType = null;
                lastSessionType = sessionType;
                lastError = error;
                notifySessionComplete();
                SessionManager.this.notify();
            }
        }
        
        public void onSuccess(final Response response) {
            synchronized(SessionManager.this) {
                lastResponse = response;
                lastSessionType = sessionType;
                currentSessionType = null;
                notifySessionComplete();
                SessionManager.this.notify();
            }
        }
    }
    
    /**
     * Minimal ApiContextStore that holds one context. A flow hands it to its own
     * DalnotixApiClient, so requests can carry a new token before the manager's apiContext is
     * replaced.
     */
    static class ApiContextHolder implements ApiContextStore {
        private ApiContext apiContext;
        
        @Override
        public ApiContext getApiContext() {
            return apiContext;
        }

        @Override
        public void setApiContext(final ApiContext apiContext) {
            this.apiContext = apiContext;
        }
    }
    
    /**
     * Outcome of the last reported flow, cleared by reset() when a flow starts and read through
     * getResponse, getLastSessionType, getError and getStatus.
     */
    private Response lastResponse;
    private SessionType lastSessionType;
    /**
     * Non-null exactly while a flow runs; the starters check it and logout waits on it.
     */
    private SessionType currentSessionType;
    private Exception lastError;
    private Response.Status lastStatus;
    
    /**
     * Working context, replaced by setApiContext when a flow succeeds; storedApiContext keeps the
     * context given to the constructor, for hasUserKeyChanged and isSameAccount.
     */
    private ApiContext apiContext;
    private final ApiContext storedApiContext;
    /**
     * Credentials sent by requestAccessToken; passwordObject is the form placed on the new
     * context, and setPassword keeps the two in step.
     */
    private String username;
    private String password;
    private Password passwordObject;
    
    /**
     * Listeners are stored untyped and cast when called; the notify methods iterate over a copy of
     * the set.
     */
    private final Set sessionListeners;
    private final Set consentListeners;
    
    /**
     * The username falls back from the account's username to its email and then to "", and the
     * password starts as "", so requestAccessToken never sends a null username. For example, an
     * empty username with an email set uses the email.
     */
    public SessionManager(final ApiContext initialApiContext) {
        storedApiContext = initialApiContext;
        apiContext = new ApiContext(initialApiContext);
        sessionListeners = new HashSet();
        consentListeners = new HashSet();
        username = apiContext.getAccount().username;
        if (TextUtils.isEmpty(username)) {
            username = apiContext.getAccount().email;
        }
        if (username == null) {
            username = "";
        }
        setPassword("");
    }
    
    public Response.Status getStatus() {
        return lastStatus;
    }
    
    public Exception getError() {
        return lastError;
    }
    
    public SessionType getLastSessionType() {
        return lastSessionType;
    }
    
    /**
     * Synchronized so it reads currentSessionType under the same monitor that the starters and
     * ResultReporter write it under.
     */
    public synchronized boolean isRunning() {
        return currentSessionType != null;
    }
    
    /**
     * Starts the SSO login process.
     * 
     * @param context a context
     */
    public synchronized void startSsoLogin(final Context context) {
        // The check and the assignment below run under one monitor hold, so two overlapping calls
        // cannot both start a flow.
        if (currentSessionType != null) {
            throw new IllegalStateException("Already running. Current session type: "
                        + currentSessionType);
        }
        
        currentSessionType = SessionType.LOGIN;
        // Clears the previous outcome before the worker can report a new one.
        reset();
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                ApiContextStore store = createStore();
                DalnotixApiClient client = buildSessionApi(context, store);
                // Stored org features are dropped before logging in, so only features written by
                // completeLogin for this login remain.
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
                sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
                DalnotixApplication application = DalnotixApplication.get(context);
                Site site = application.getAxisManager().getAxis().site;
                // Without a configured site there is nothing to log in to, so the flow ends at
                // once as a LOGIN error with a localized message.
                if (site == null) {
                    ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
                    reporter.onError(new Exception(context.getResources().getString(R.string.sso_unexpected_error)));
                    return null;
                }
                application.getLocalNotificationsDataSource().removeUnreadNotificationsData();
                try {
                    // selectSite asks the server for the site by slug; when AxisManager accepts
                    // it, the site is read again and set on the current context, so loginWithSite
                    // uses the refreshed site.
                    if (selectSite(site.slug, client, context)) {
                        site = DalnotixApplication.get(context).getAxisManager().getAxis().site;
                        getApiContext().setSite(site);
                    }
                } catch (HttpException e) {
                    ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
                    reporter.onError(e);
                    return null;
                } catch (IOException e) {
                    ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
                    reporter.onError(e);
                    return null;
                }
                // loginWithSite is synchronized, so this worker holds the manager's monitor for
                // the whole network sequence, and other synchronized calls wait until it ends.
                loginWithSite(site, context);
                return null;
            }
            
        }.execute();
    }
    
    /**
     * Starts the password login process.
     * 
     * @param context a context
     */
    public synchronized void resumeSession(final Context context) {
        // Same overlap guard as startSsoLogin, but the worker logs in with the stored username and
        // password against the current site, without looking up the site again.
        if (currentSessionType != null) {
            throw new IllegalStateException("Already running. Current session type: "
                            +  currentSessionType);
        }
        
        currentSessionType = SessionType.LOGIN;
        reset();
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg) {
                loginWithPassword(context);
                return null;
            }
            
        }.execute();
    }
    
    /**
     * Performs the login on the worker thread. It builds a new context from the token reply,
     * password object and username, then takes one of three outcomes: a consent form, a full
     * login, or security questions and no full login.
     */
    synchronized void loginWithSite(final Site site, final Context context) {
        final ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
        final ApiContext ctx = getApiContext();
        ApiContextStore store = createStore();
        final DalnotixApiClient client = buildSessionApi(context, store);
        
        try {
            // The reply carries the AccessToken, and its flags choose the branch below.
            Response response = requestAccessToken(client, ctx, site);
            AccessToken token = (AccessToken) response.result;
            ApiContext storedCtx = new ApiContext(ctx);
            storedCtx.setAccessTokenContainer(token);
            storedCtx.setPassword(passwordObject);
            storedCtx.getAccount().username = username;
                        
            // Updates the holder behind the client, so fetchAccount and the later calls send the
            // new token.
            store.setApiContext(storedCtx);
            
            // Consent stops the flow without a ResultReporter. currentSessionType is cleared and
            // waiters are woken directly, lastSessionType and lastResponse stay null after reset,
            // session listeners are not told, and apiContext is not replaced.
            if (token.userConsentNeeded && !token.securityQuestionsNeeded) {
                currentSessionType = null;
                notify();
                notifyConsentFormNeeded(storedCtx);
                return;
            }
            
            // A full login (account, org features, push token, consent) runs only when neither a
            // password reset nor security questions are pending.
            if (!token.passwordResetNeeded && !token.securityQuestionsNeeded) {
                Response accountResponse = fetchAccount(client, storedCtx);
                storedCtx.setAccount((Account) accountResponse.result);
                completeLogin(site, context, client, storedCtx);
            }
            
            // Questions are requested in the device locale's language and country, for example
            // "en" and "US".
            if (token.securityQuestionsNeeded) {
                Locale locale = Locale.getDefault();
                Response response2 = (Response) client.getAccountsApiClient().getSecurityQuestions(locale.getLanguage(), 
                        locale.getCountry()).execute().body();
                storedCtx.setSecurityQuestions((ArrayList) response2.result);
            }
            // The new context is installed and success reported even when a password reset or
            // security questions are still pending; the token reply is the response stored for
            // callers.
            setApiContext(storedCtx);
            signInAnonymously(context);
            reporter.onSuccess(response);
        } catch (HttpException httpEx) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
            reporter.onHttpError(httpEx);
        } catch (Exception ex) {
            SharedPreferences sharedPreferences =  context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
            reporter.onError(ex);
        }
    }
    
    /**
     * For example, a stored key "a" against a current "b" gives true, while a null or empty stored
     * key gives false whatever the current key is.
     */
    public boolean hasUserKeyChanged() {
        String storedUserKey = storedApiContext.getUserKey();
        String userKey = this.apiContext.getUserKey();

        if (storedUserKey != null && !storedUserKey.isEmpty()) {
            return !storedUserKey.equals(userKey);
        }

        return false;
    }

    /**
     * Runs after the anonymous Firebase sign-in succeeds. It starts the org-feature lookup,
     * pending approvals, the banner load from the remote config collection, the workflow update
     * for the current site slug and the platform-data load.
     */
    private void onSignedIn(final Context context, final FirebaseManager firebaseManager, final AuthResult authResult) {
        final OrgFeatureStore orgFeatureStore = new OrgFeatureStore(context);
        new ActivityTypeResolver().ensureSignedInThenFetch(firebaseManager, new LoginCallback(this, orgFeatureStore));

        final DalnotixApplication application = DalnotixApplication.get(context);
        application.getLocalNotificationsManager().getPendingApprovals();

        final CollectionReference configCollection = firebaseManager.getRemoteConfigCollection();
        BannerMessageLoader messageSource = new BannerMessageLoader();
        messageSource.loadBannerMessage(configCollection, new BannerCallback(this, application, messageSource, context));
        WorkflowUtils.updateWorkflowsFromFirestore(firebaseManager, application.getSiteSlug(), new WorkFlowsDataHelper(application));
        NotificationHelperKt.loadPlatformData(firebaseManager, application.getAppRatingManager());
    }

    /**
     * The message is the fixed prefix followed by the exception's localized message, logged at
     * warning level.
     */
    private static void logSignInFailure(final Exception exception) {
        String error = "Failed to signInAnonymously ";

        error += exception.getLocalizedMessage();

        Log.w(logTag, error);
    }

    /**
     * Iterating over a copy lets a listener add or remove listeners during its callback without
     * breaking the loop, and each listener's exception is logged so the others still run.
     */
    synchronized void notifyConsentFormNeeded(final ApiContext ctx) {
        Iterator it = new HashSet(consentListeners).iterator();
        while (it.hasNext()) {
            try {
                ((ConsentFormListener) it.next()).onConsentFormNeeded(ctx);
            } catch (Exception e) {
                Log.w(logTag, "Error notifying observers onConsentFormNeeded", e);
            }
        }
    }
    
    /**
     * Uses the same copy-and-catch loop as notifyConsentFormNeeded; it is reached from
     * ResultReporter with the monitor already held.
     */
    synchronized void notifySessionComplete() {
        Iterator it = new HashSet(sessionListeners).iterator();
        while (it.hasNext()) {
            try {
                ((SessionCompleteListener) it.next()).onSessionComplete();
            } catch (Exception e) {
                Log.w(logTag, "Error notifying observers onSessionComplete", e);
            }
        }
    }
    
    /**
     * The sign-in is asynchronous, so the flow reports success before onSignedIn runs, and a
     * failed sign-in is only logged.
     */
    private void signInAnonymously(final Context context) {
        final FirebaseManager firebaseManager =
                FirebaseManager.Companion.getInstance(context.getApplicationContext());
        firebaseManager.getFirebaseAuth().signInAnonymously()
                .addOnSuccessListener(authResult -> onSignedIn(context, firebaseManager, authResult))
                .addOnFailureListener(exception -> logSignInFailure(exception));
    }
    
    /**
     * Seeds a new holder with the current context, so a flow can give its client a new token
     * without touching apiContext.
     */
    private ApiContextStore createStore() {
        ApiContextStore store = new ApiContextHolder();
        store.setApiContext(getApiContext());
        return store;
    }
    
    /**
     * Each flow gets a new client whose services read their context from the given store.
     */
    private DalnotixApiClient buildSessionApi(final Context ctx,
                final ApiContextStore store) {
        final DalnotixApplication app = DalnotixApplication.get(ctx);
        final DalnotixApiClient client = new DalnotixApiClient(ctx, app.getAnalyticsContext());
        client.resetServices(store);
        return client;
    }

    /**
     * Runs on the login worker thread because Tasks.await blocks until Firebase returns the
     * messaging token. With the feature flag off, nothing is sent or changed. Failures are logged
     * and the stored push token is removed, but they do not fail the login.
     */
    private void registerPushToken(Context context, OrgFeatures featureSet, final DalnotixApiClient client) {
        Context appContext = context.getApplicationContext();
        PushTokenManager tokenManager = ((DalnotixApplication)appContext).getPushTokenManager();

        if (!featureSet.isFeatureEnabled("enableAxisPushNotifications")) {
            return;
        }

        try {
            String notificationToken = (String) Tasks.await(FirebaseMessaging.getInstance().getToken());
            // The server registers the token together with the client's stable app id, and the
            // token it returns is the one stored locally.
            CreateDeviceRequest request = new CreateDeviceRequest(notificationToken, client.getStableAppId());
            NodeResponse response = (NodeResponse) client.getPushApi().registerDevice(request).execute().body();
            tokenManager.storePushNotificationToken(((PushTokenResponse) response.result).getToken(), appContext);
        } catch (ExecutionException | InterruptedException e) {
            // Re-set the thread's interrupt flag
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            LogUtils.logDebug(logTag, "Unable to get registration token.");
            tokenManager.removePushNotificationToken(appContext);
        } catch (IOException e) {
            LogUtils.logDebug(logTag, "Unable to register push notification token.");
            tokenManager.removePushNotificationToken(appContext);
        }
    }
    
    /**
     * Password login. A null site makes requestAccessToken throw a NullPointerException, which the
     * final catch reports as an error.
     */
    private synchronized void loginWithPassword(final Context context) {
        final ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
        final ApiContext ctx = getApiContext();
        final ApiContextStore store = createStore();
        final DalnotixApiClient client = buildSessionApi(context, store);
        
        Site site = DalnotixApplication.get(context).getAxisManager().getAxis().site;
        
        try {
            final Response responseW = requestAccessToken(client, ctx, site);
            final ApiContext storedCtx = new ApiContext(ctx);
            storedCtx.setAccessTokenContainer((AccessToken) responseW.result);
            storedCtx.setPassword(passwordObject);
            
            store.setApiContext(storedCtx);
            // Consent ends the flow exactly as in loginWithSite, without a ResultReporter and
            // without session listeners.
            if (((AccessToken) responseW.result).userConsentNeeded && !((AccessToken) responseW.result).securityQuestionsNeeded) {
                currentSessionType = null;
                notify();
                notifyConsentFormNeeded(storedCtx);
                return;
            }
            
            // Here the full login depends only on consent: it runs whenever consent is not needed,
            // even with a password reset or security questions pending. When both consent and
            // questions are needed, it is skipped and the flow still reports success.
            if (!((AccessToken) responseW.result).userConsentNeeded) {
                final Response accountResponse = fetchAccount(client, storedCtx);
                storedCtx.setAccount((Account) accountResponse.result);
                completeLogin(site, context, client, storedCtx);
            }
            
            setApiContext(storedCtx);
            signInAnonymously(context);
            reporter.onSuccess(responseW);
        } catch (HttpException httpEx) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
            reporter.onHttpError(httpEx);
        } catch (IOException ex) {
            reporter.onError(ex);
        } catch (Exception ex) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
            reporter.onError(ex);
        }
    }
    
    /**
     * Token login. The given token is put on a copy of the current context and placed in the
     * client's store, so every request in this flow sends it.
     */
    private synchronized void loginWithAccessToken(final AccessToken token, final Context context) {
        final ResultReporter reporter = new ResultReporter(SessionType.LOGIN);
        final ApiContext ctx = new ApiContext(getApiContext());
        ctx.setAccessTokenContainer(token);
        ApiContextStore store = createStore();
        store.setApiContext(ctx);
        
        final DalnotixApiClient client = buildSessionApi(context, store);
        
        Site site = DalnotixApplication.get(context).getAxisManager().getAxis().site;
        
        try {
            // The reply body is discarded; the call matters only for whether it throws, for
            // example the 401 handled below.
            client.getAccountsApiClient().getAccessToken(token.getAccessToken()).execute().body();
            if (selectSite(site.slug, client, context)) {
                site = DalnotixApplication.get(context).getAxisManager().getAxis().site;
                ctx.setSite(site);
            }
            // The account reply, not a token reply, becomes the reported response for this kind of
            // login.
            final Response accountResponse = fetchAccount(client, ctx);
            ctx.setAccount((Account) accountResponse.result);
            completeLogin(site, context, client, ctx);
            setApiContext(ctx);
            signInAnonymously(context);
            reporter.onSuccess(accountResponse);
        } catch (HttpException httpEx) {
            // A 401 whose status code is MissingConsent is not treated as a failure: the token is
            // marked as needing consent and consent listeners get the context, with no org-feature
            // cleanup and no session listeners. A 401 with any other status code takes the
            // ordinary HTTP-error path.
            if (httpEx.getHttpStatusCode() == 401 && httpEx.getErrorResponse().status != null &&
                        "MissingConsent".equals(httpEx.getErrorResponse().status.statusCode)) {
                currentSessionType = null;
                notify();
                ctx.getAccessTokenContainer().userConsentNeeded = true;
                notifyConsentFormNeeded(ctx);
            } else {
                SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
                sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
                reporter.onHttpError(httpEx);
            }
        } catch (Exception ex) {
            SharedPreferences sharedPreferences =
                        context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("com.dalnotix.android.axis.ORG_FEATURES_KEY").apply();
            reporter.onError(ex);
        }
    }
    
    /**
     * Returns true only when the server lists at least one site for the slug and AxisManager
     * accepts the first one; an empty slug returns false without a request, and request failures
     * propagate as IOException.
     */
    private boolean selectSite(final String slug, final DalnotixApiClient client, final Context context)
                throws IOException {
        if (TextUtils.isEmpty(slug)) {
            return false;
        }
        
        final Response responseW = (Response) client.getApiService().getSitesWithConsentForm(slug).execute().body();
        
        if (responseW != null && responseW.result != null &&
                    ((Site[]) responseW.result).length > 0) {
            final Site site = ((Site[]) responseW.result)[0];
            return DalnotixApplication.get(context).getAxisManager().setSite(context, site, new Brand(site.brandInfo));
        }
        
        return false;
    }
    
    /**
     * The order matters: features are fetched first because registerPushToken reads a flag from
     * them. They are then saved as JSON with a synchronous commit, and tracking consent is applied
     * last. A failed commit throws, and the caller's catch reports an error and removes the
     * features.
     */
    private void completeLogin(final Site site, final Context context, final DalnotixApiClient client, final ApiContext storedCtx) throws Exception {
        OrgFeatures featureSet = fetchOrgFeatures(site, storedCtx, client);
        registerPushToken(context, featureSet, client);
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor =
                sharedPreferences.edit();
        final com.google.gson.Gson gson = new com.google.gson.Gson();
        editor.putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", gson.toJson(featureSet));
        // commit() writes synchronously and returns false on failure, which lets the login fail
        // here instead of going on with unsaved features.
        if (!editor.commit()) {
            throw new Exception("Unable to write OrgFeatures");
        }
        applyTrackingConsent(client, site, featureSet);
    }
    
    /**
     * The error is logged and recorded in Crashlytics, then rethrown, so a failed feature fetch
     * fails the whole login.
     */
    private OrgFeatures fetchOrgFeatures(final Site site,
                final ApiContext storedCtx, final DalnotixApiClient client)
                throws IOException {
        try {
            final Response responseW = (Response) client.getApiService().getOrgFeatures(site.organizationId).execute().body();
            return (OrgFeatures) responseW.result;
        } catch (IOException err) {
            LogUtils.logDebugWithThrowable(logTag, "Unable to fetch OrgFeatures for " + site.organizationId,
                err);
            FirebaseCrashlytics.getInstance().recordException(err);
            throw err;
        }
    }
    
    /**
     * Leaves the analytics setting unchanged when there is no site or consent form, and also when
     * the reply is unsuccessful or has no result.
     */
    private void applyTrackingConsent(final DalnotixApiClient client, final Site site, final OrgFeatures featureSet) {
        PreferencesStore preferencesStore = AppServices.getInstance().getApiSession().getPreferencesStore();
        if (site == null || site.consentForm == null) {
            return;
        }
        
        client.getAccountsApiClient().getUserConsent(site.slug,
                site.consentFormId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable err) {
                preferencesStore.setAnalyticsEnabled(false);
            }

            @Override
            public void onResponse(Call call, retrofit2.Response responseW) {
                if (responseW.isSuccessful() && responseW.body() != null &&
                            ((Response) responseW.body()).result != null) {
                    Response response = (Response) responseW.body();
                    
                    boolean trackingConsented = ((UserConsent) response.result).getTrackingConsent();
                    // With the tracking-consent feature on, the user's choice is used, for example
                    // false turns analytics off; with it off, analytics is turned on whatever the
                    // user chose.
                    if (featureSet.isFeatureEnabled("enableTrackingConsentMobile")) {
                        preferencesStore.setAnalyticsEnabled(trackingConsented);
                    } else {
                        preferencesStore.setAnalyticsEnabled(true);
                    }
                }
            }
            
        });
    }
    
    /**
     * The device fields come from ctx, the credentials from this manager's username and password
     * fields, and the site and organization ids from the site, which must not be null.
     */
    private Response requestAccessToken(final DalnotixApiClient client,
                final ApiContext ctx, final Site site) throws IOException {
        final AccessToken.CreateParam params = new AccessToken.CreateParam();
        params.deviceId = ctx.getDeviceId();
        params.deviceType = ctx.getDeviceType();
        params.username = username;
        params.password = password;
        params.siteId = site.s9id;
        params.organizationId = site.organizationId;
        return (Response) client.getAccountsApiClient().createAccessToken(params).execute().body();
    }
    
    /**
     * Reads the user id from ctx's access-token container, so ctx must already carry the token.
     */
    private Response fetchAccount(final DalnotixApiClient client,
                final ApiContext ctx) throws IOException {
        return (Response) client.getApiService().getAccount(
                    ctx.getAccessTokenContainer().getUserId()).execute().body();
    }
    
    /**
     * Same overlap guard as the other login starters; the worker runs loginWithAccessToken with
     * the given token.
     */
    public synchronized void loginWithToken(final Context context, final AccessToken token) {
        if (currentSessionType != null) {
            throw new IllegalStateException("Already running. Current session type: "
                            + currentSessionType);
        }
        
        currentSessionType = SessionType.LOGIN;
        reset();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                loginWithAccessToken(token, context);
                return null;
            }
            
        }.execute();
    }
    
    /**
     * wait() releases the monitor while blocked, and the notify() from ResultReporter or from the
     * consent branches wakes it. If the thread is interrupted, it returns without logging out.
     */
    public synchronized void logout(final boolean keepPushToken, final Context context) {
        while (isRunning()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
        
        // reset() is not called here, so any outcome field that the logout reporter does not write
        // keeps its value from the previous flow.
        currentSessionType = SessionType.LOGOUT;
        
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The device's push token is removed from the server unless the caller keeps it;
                // failure to remove it is only logged and logout continues.
                if (!keepPushToken) {
                    DalnotixApplication application = (DalnotixApplication)context.getApplicationContext();
                    String currentToken = application.getPushTokenManager().getToken(context);
                    if (currentToken != null) {
                        DeviceApi deviceApi = AppServices.getInstance().getDefaultProvider().getPushApi();
                        try {
                            deviceApi.unregisterDevice(currentToken).execute();
                        } catch (IOException e) {
                            LogUtils.logDebug(logTag, "Could not deregister token.");
                        }
                    }
                }

                // The client uses this manager as its store, so the current context's access token
                // is the one deleted.
                final DalnotixApiClient client = buildSessionApi(context, SessionManager.this);

                final ResultReporter reporter = new ResultReporter(SessionType.LOGOUT);
                // The token is deleted on the server, but apiContext itself is not cleared here.
                final String accessToken = getApiContext()
                        .getAccessTokenContainer().getAccessToken();
                try {
                    final Response response = (Response) client.getAccountsApiClient().deleteAccessToken(accessToken).execute().body();
                    reporter.onSuccess(response);
                } catch (HttpException httpEx) {
                    reporter.onHttpError(httpEx);
                } catch (IOException ex) {
                    reporter.onError(ex);
                }
                return null;
            }

        }.execute();
    }
    
    /**
     * For example, a stored id "a" against a current "a" gives true and against "b" gives false,
     * while a null or empty stored id gives true.
     */
    public boolean isSameAccount() {
        String storedAccountId = storedApiContext.getAccount().s9id;
        String accountId = this.apiContext.getAccount().s9id;

        if (storedAccountId == null || storedAccountId.isEmpty()) {
            // no stored account to compare against
            return true;
        }
        
        return storedAccountId.equals(accountId);
    }
    
    /**
     * The password argument is placed in the access-token slot of a context built from the current
     * one, and the request runs through a holder with that context. apiContext changes only when a
     * callback installs that context after calling its reset().
     */
    public synchronized void deregisterAll(final String password, final String userId,
                final Context context) {
        if (currentSessionType != null) {
            throw new IllegalStateException("Already running. Current session type: "
                            +  currentSessionType);
        }
        
        currentSessionType = SessionType.DEREGISTER_ALL;
        reset();
        final ApiContextHolder holder = new ApiContextHolder();
        final ApiContext sourceCtx = getApiContext();
        final ApiContext altCtx = new ApiContext(sourceCtx);
        altCtx.getAccessTokenContainer().setAccessToken(password);
        holder.setApiContext(altCtx);
        final ResultReporter reporter = new ResultReporter(SessionType.DEREGISTER_ALL);
        final DalnotixApiClient client = buildSessionApi(context, holder);
        
        // The request is enqueued rather than run on an AsyncTask, so this method returns at once
        // and the callbacks end the flow.
        client.getApiService().deregisterAllDevices(userId).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, Throwable err) {
                // Either outcome resets the context that carried the password and installs it as
                // the manager's context before reporting.
                altCtx.reset();
                setApiContext(altCtx);
                if (err instanceof HttpException) {
                    HttpException httpEx = (HttpException) err;
                    reporter.onHttpError(httpEx);
                } else {
                    reporter.onError((Exception) err);
                }
            }

            @Override
            public void onResponse(Call call, retrofit2.Response responseW) {
                // Retrofit also calls onResponse for non-2xx replies, whose body() is null, so
                // such a reply is reported through onSuccess with a null response.
                altCtx.reset();
                setApiContext(altCtx);
                reporter.onSuccess((Response) responseW.body());       
            }
            
        });
    }
    
    /**
     * Clears only the outcome fields; currentSessionType is left as it is, so a running flow stays
     * running.
     */
    public synchronized void reset() {
        lastResponse = null;
        lastError = null;
        lastStatus = null;
        lastSessionType = null;
    }
    
    /**
     * The initializer runs under the monitor before the listener is added, and ResultReporter
     * needs that monitor too, so no completion can arrive between the initializer and the
     * registration.
     */
    public synchronized void addSessionListener(Runnable initializer,
                final SessionCompleteListener listener) {
        if (initializer != null) {
            initializer.run();
        }
        sessionListeners.add(listener);
    }
    
    public synchronized void addConsentListener(final ConsentFormListener listener) {
        consentListeners.add(listener);
    }
    
    public synchronized void removeConsentListener(final ConsentFormListener listener) {
        consentListeners.remove(listener);
    }
    
    public synchronized void removeSessionListener(final SessionCompleteListener listener) {
        sessionListeners.remove(listener);
    }
    
    public SessionType getSessionType() {
        return this.currentSessionType;
    }
    
    public Response getResponse() {
        return this.lastResponse;
    }

    /**
     * Sets the raw string for the token request and the Password object for the new context
     * together, so they stay in step.
     */
    public void setPassword(final String password) {
        this.password = password;
        this.passwordObject = new Password(password);
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    @Override    
    public ApiContext getApiContext() {
        return apiContext;
    }
    
    /**
     * Replaces only the working context; storedApiContext keeps the constructor's context for the
     * comparison methods.
     */
    @Override
    public void setApiContext(final ApiContext context) {
        this.apiContext = context;
    }
}
