/*
 * Acts as the process-wide service hub. onCreate builds the Crashlytics and Firebase Analytics
 * clients, the file helper, two SQLite event stores with their loggers, the API clients and the
 * Axis site, and then calls loadUserProfile. loadUserProfile loads or creates the on-disk user
 * profile, builds the library, object stores, syncers and notification sources that depend on it,
 * and publishes them to AppServices. A failed library, object-store or notation-store open returns
 * early, so initialize can load again later. Logout and resetWithContext stop the running
 * services, null the profile-dependent objects and load a fresh profile through
 * resetForNewProfile. Static helpers keep the profile root, the profile directory name and the
 * endpoint tag in the "Preferences" file so the next launch can find them.
 */
package com.dalnotix.android;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.preference.PreferenceManager;

import core.DownloadNotifierFactory;
import app.library.ContentUpdateScheduler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dalnotix.android.analytics.ContextEventLogger;
import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.analytics.EventSyncReceiver;
import com.dalnotix.android.analytics.SqliteEventStore;
import com.dalnotix.android.axis.AxisAppUpdateManager;
import com.dalnotix.android.axis.AxisManager;
import com.dalnotix.android.axis.ConnectivityManagerNetworkMonitor;
import com.dalnotix.android.axis.NetworkMonitor;
import com.dalnotix.android.axis.PushTokenManager;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.SetUpNoticeState;
import com.dalnotix.android.axis.alerts.repository.AlertsRepository;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.android.axis.notifications.CourseAssignedLocalNotificationsSharedPreferenceDataSource;
import com.dalnotix.android.axis.notifications.GenerateLocalNotification;
import com.dalnotix.android.axis.notifications.LocalNotificationsManager;
import com.dalnotix.android.axis.notifications.LocalNotificationsSharedPreferenceDataSource;
import com.dalnotix.android.axis.notifications.WarningNotificationHelper;
import com.dalnotix.android.axis.review.AxisReviewManager;
import com.dalnotix.android.axis.review.AxisReviewSettings;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.BaseDownloadNotifier;
import com.dalnotix.android.library.BundleDownloadTask;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.DefaultDownloadNotifier;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.note.NotationSyncer;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.AlertsManager;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.DeviceUtils;
import com.dalnotix.android.utils.FeatureFlags;
import com.dalnotix.android.utils.FileCache;
import com.dalnotix.android.utils.LanguageNames;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.PackageInfoUtils;
import com.dalnotix.android.utils.ProgressNotifier;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiContextStore;
import com.dalnotix.api.Endpoint;
import com.dalnotix.axis.Axis;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Site;
import com.dalnotix.commons.FileHelper;
import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.AnalyticsContext;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Event;
import com.dalnotix.s9object.EventInfo;

import api.service.DalnotixApiClient;
import app.ask.PlatformDataProvider;
import auth.SessionManager;
import app.coaching.StepsPreferences;
import app.drm.BundleLockManager;
import app.drm.BundleRenewalQueue;
import kotlin.Pair;
import graph.GraphNode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.prefs.UserPreferences;
import app.prefs.UserProfile;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import app.sync.CsoSyncManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Application subclass that owns process-wide services and also acts as the app's ApiContextStore,
 * EventLogger and DownloadNotifierFactory. Everything tied to the user profile is rebuilt by
 * loadUserProfile, and isOperational() reports true only once that rebuild has finished.
 */
public class DalnotixApplication extends Application implements ApiContextStore, EventLogger, DownloadNotifierFactory {
	/**
	 * Name of the private shared-preferences file read through getPreferences. It holds the three
	 * keys below and is also passed to DeviceUtils for the device identifier.
	 */
	protected static final String PREFERENCE_LOCATION = "Preferences";
	private static final String CURRENT_PROFILE_DIR_NAME = "CurrentProfileDirName";
	private static final String CURRENT_PROFILE = "CurrentProfile";
	private static final String ENDPOINT_TAG = "EndpointTag";

	private static final String TAG = DalnotixApplication.class.getName();

	/**
	 * Static, so isAppStarted can be read without an application instance. onCreate sets it to
	 * true.
	 */
	private static boolean appStarted = false;
	// Whether the Analytics userKey has been saved
	private  static boolean userKeySaved = false;

	/**
	 * The AppServices singleton. loadUserProfile registers the objects it builds here, so other
	 * code that reads AppServices sees the previous load's objects until the end of the next
	 * successful load.
	 */
	private AppServices dependencies;

	private DevModeSettings devModeSettings;

	/**
	 * Default API client, also registered as the default provider. Whether it has an access token
	 * decides isReady, resumeSync, orientation logging and the one-time content update step in
	 * onCreate.
	 */
	private DalnotixApiClient accountManager;
	private AnalyticsContext analyticsContext;
	/**
	 * Batched pipeline: events go to events.db and are synced at
	 * EventSyncReceiver.DEFAULT_SYNC_INTERVAL_MILLIS. The realTime trio below uses
	 * real_time_events.db with interval 0 and an explicit sync after every write.
	 */
	private SqliteEventStore eventDatabase;
	private ContextEventLogger eventLogger;
	private EventSyncReceiver eventSync;
	private SqliteEventStore realTimeEventDatabase;
	private ContextEventLogger realTimeEventLogger;
	private EventSyncReceiver realTimeSync;
	private FileHelper fileManager;
	private AxisManager axisManager;
	private AxisAppUpdateManager axisAppUpdateManager;
	private AxisReviewManager axisReviewManager;
	private LibraryManager libraryManager;
	private CsoStoreManager csoStoreManager;
	private Library library;
	private NotationStore notationStore;
	private NotationSyncer notationManager;
	private BundleRenewalQueue contentSyncManager;
	/**
	 * Built in loadUserProfile and registered as the AppServices resource manager by onCreate and
	 * initialize. It stays null if a load returns before reaching it.
	 */
	private ProgressNotifier timeProvider;
	private AlertsManager alertsStore;
	private NavigationManager navigationManager;
	private SessionManager session;

	/**
	 * While this is true, logout returns at once. It is set at the end of LogoutTask.performLogout
	 * and cleared only by clearLoggingOut.
	 */
	protected boolean loggingOut;

	/**
	 * Set by resetForNewProfile, and also when no profile could be loaded or created. The next
	 * loadUserProfile consumes it, and it deletes stored profile data only if a profile root or
	 * directory name was saved.
	 */
	private boolean needsProfileReset;

	/**
	 * Ids of partially downloaded bundles, preserved across a profile reset. Their content
	 * directories are deleted during the reset unless content is retained on logout.
	 */
	private List pendingDeletions;

	private boolean operational;

    /**
     * Set only through setStoredApiContext and returned by getCurrentApiContext. It is separate
     * from the profile's ApiContext, which getApiContext returns.
     */
    private ApiContext apiContext;
	private BundleLockManager contentRefresher;
	/**
	 * Captured in onCreate and registered with AppServices on each load. The search thread factory
	 * reads it back from AppServices.
	 */
	private ClassLoader classLoader;
	private BitmapLoader cacheTrimmer;
	/**
	 * Single-thread executor whose thread is named SearchThread. It is registered with AppServices
	 * as the executor on each profile load.
	 */
	private ExecutorService searchExecutor;
	private ConnectivityManagerNetworkMonitor networkMonitor;
	/**
	 * Replaced on every createDownloadNotifier call.
	 */
	BaseDownloadNotifier contentDownloadNotifier;
	PushTokenManager pushTokenManager;
	@Nullable private PlatformDataProvider appRatingManager;
	private int configVersion;
	@Nullable private UserProfile userProfile;
	@Nullable private UserPreferences userProfileStore;

	/**
	 * Starts true. LogoutTask sets it to true again once logout finishes.
	 */
	private boolean sessionActive = true;

	private FirebaseCrashlytics crashlytics;
	private FirebaseAnalytics firebaseAnalytics;
	private FirebaseRemoteConfig remoteConfig;

	private ApplicationObserver applicationObserver;
	private ActivityLifecycleCallbacks activityLifecycleCallbacks;

	private LocalNotificationsManager localNotificationsManager;
	protected LocalNotificationsSharedPreferenceDataSource localNotificationsDataSource;
	protected CourseAssignedLocalNotificationsSharedPreferenceDataSource courseAssignedNotificationsDataSource;
	GenerateLocalNotification generateLocalNotification;
	WarningNotificationHelper warningNotificationHelper;
	protected StepsPreferences pendingNoticeStore;
	/**
	 * Single-thread executor behind fileManager. The cast holds because
	 * Executors.newSingleThreadExecutor returns an ExecutorService.
	 */
	private Executor executor;
	/**
	 * First locale of the configuration at startup. applyPreferredLocale reapplies it.
	 */
	private Locale locale;

	/**
	 * Final and created with the application. resumeSync schedules it when signed in and cancels
	 * it otherwise.
	 */
	private final ContentUpdateScheduler updateScheduler = new ContentUpdateScheduler();

	/** Gets the last-loaded profile directory name */
	static String getCurrentProfileDirName(Context context) {
		// Null when no name was saved or the key was removed. loadUserProfile then either derives
		// the name from the profile root or creates a new profile.
		return getPreferences(context).getString(CURRENT_PROFILE_DIR_NAME, null);
	}

	/** Gets the last-loaded profile root */
	static String getCurrentProfile(Context context) {
		// Non-null only until a profile loads, because loadUserProfile removes the key once it has
		// one.
		return getPreferences(context).getString(CURRENT_PROFILE, null);
	}

	public static boolean isAppStarted() {
		return appStarted;
	}

	public static boolean isUserKeySaved() {
		return userKeySaved;
	}

	/**
	 * Loads the developer mode settings file, returning defaults if it cannot be read.
	 */
	public static DevModeSettings loadDevModeSettings(Context context) {
		InputStream inputStream;
		final String filename = "devmode.json";
		AssetManager assetManager = context.getAssets();
		try {
			// Any IOException, including a missing devmode.json, goes to the catch, which returns
			// settings with enabled false.
			inputStream = assetManager.open(filename);
			final Reader reader = new InputStreamReader(inputStream);
			Gson serializer = new Gson();
			DevModeSettings settings = serializer.fromJson(reader, DevModeSettings.class);
			if (settings != null) {
				Log.i(TAG, "Diagnostics mode enabled: " + settings.enabled);
			}
			return settings;
		} catch (IOException e) {
			// If the file is missing, return the default settings
			return new DevModeSettings();
		}
	}

	/**
	 * Loads the version.json file, returning defaults if it cannot be read.
	 */
	public static VersionInfo loadVersionInfo(Context context) {
		InputStream inputStream;
		final String filename = "version.json";
		AssetManager assetManager = context.getAssets();
		try {
			inputStream = assetManager.open(filename);
			final Reader reader = new InputStreamReader(inputStream);
			Gson serializer = new Gson();
			VersionInfo versionInfo = serializer.fromJson(reader, VersionInfo.class);
			// If Gson yields null, a fresh VersionInfo supplies "unknown" for every field.
			return versionInfo != null ? versionInfo : new VersionInfo();
		} catch (IOException e) {
			// If the file is missing, return the default settings
			return new VersionInfo();
		}
	}

	static DalnotixApiClient accountManagerOf(DalnotixApplication application) {
		// Static accessor for the API client. LogoutTask uses it to check for an access token.
		return application.accountManager;
	}

	/**
	 * Writes the org features only once. If the key is already present, later features from the
	 * ApiContext are not stored. The synchronous commit throws on failure, and loadUserProfile
	 * catches that and abandons the load.
	 */
	private void storeOrgFeatures(ApiContext apiContext) {
			OrgFeatures features = apiContext.getOrgFeatures();
			SharedPreferences preferences = getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", Context.MODE_PRIVATE);
			// The check is on key presence only. A stored value keeps newer features from being
			// written until the key is removed.
			final boolean hasFeatures = preferences.contains("com.dalnotix.android.axis.ORG_FEATURES_KEY");
			if (features != null && !hasFeatures) {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("com.dalnotix.android.axis.ORG_FEATURES_KEY", new Gson().toJson(features));
				if (!editor.commit()) {
					throw new IllegalStateException("Unable to store OrgFeatures in shared preferences.");
				}
			}
	}

	/**
	 * Deletes the coaching cache directory.
	 */
	private void deleteCoachingCache() {
		// Runs at the start of every loadUserProfile, so this cache never survives a profile load.
		File cacheFolder = new File(getCacheDir(), "coachingAndFeedback");
		if (cacheFolder.exists()) {
			try {
				FileUtils.deleteRecursively(cacheFolder);
			} catch (IOException e) {
				// The failure is only logged, so the profile load goes on.
				LogUtils.logError(TAG, e.getMessage() != null ? e.getMessage() : "Unable to delete directory");
			}
		}
	}

	private NotificationChannel createChannel(@NonNull CharSequence channelName,
											  @Nullable String description,
											  @NonNull String id,
											  boolean isDefault) {
		// Worked example: the download channel passes true and gets LOW, and the notices channel
		// gets DEFAULT. The local and warning channels are then raised to HIGH whatever the flag.
		int importance = isDefault ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT;
		// Ensure warning and local notifications appear in the notification tray
		if (id.equals("Axis_local_notification_channel") || id.equals("Axis_warning_notification_channel")) {
			importance = NotificationManager.IMPORTANCE_HIGH;
		}
		NotificationChannel notificationChannel = new NotificationChannel(id, channelName, importance);

		// No channel created here shows a launcher badge.
		notificationChannel.setShowBadge(false);
		if (description != null) {
			notificationChannel.setDescription(description);
		}
		return notificationChannel;
	}

	public static void setAppStarted(boolean appStarted) {
		DalnotixApplication.appStarted = appStarted;
	}

	/** Stores (or clears) the endpoint tag in use */
	static void setEndpointTag(Context context, String tag) {
		// Uses apply, so the write is asynchronous. A null tag removes the key, and
		// loadUserProfile then falls back to RELEASE_ENDPOINT.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (tag == null) {
			editor.remove(ENDPOINT_TAG);
		} else {
			editor.putString(ENDPOINT_TAG, tag);
		}
		editor.apply();
	}

	/** Gets the last saved endpoint tag */
	static String getEndpointTag(Context context) {
		return getPreferences(context).getString(ENDPOINT_TAG, null);
	}

	/**
	 * The cast succeeds only when the application context is this class; otherwise it throws
	 * ClassCastException.
	 */
	public static DalnotixApplication get2(Context context) {
		return (DalnotixApplication) context.getApplicationContext();
	}

	/** The forms of get2 that callers use. */
	public static DalnotixApplication get(Context context) {
		return get2(context);
	}

	public static DalnotixApplication from(Context context) {
		return get2(context);
	}

	public static DalnotixApplication fromContext(Context context) {
		return get2(context);
	}

	public static DalnotixApplication getInstance(Context context) {
		return get2(context);
	}

	/** The application's event logger, for views that only hold a context. */
	public static EventLogger getEventLogger(Context context) {
		return get2(context);
	}

	/**
	 * Whether the signed-in user lets the app log analytics. With no profile loaded yet the
	 * preference's default, true, applies.
	 */
	public static boolean isAnalyticsEnabled() {
		UserProfile profile = AppServices.getInstance().getApiSession();
		return profile == null || profile.getPreferencesStore().getAnalyticsEnabled();
	}

	public static void setUserKeySaved(boolean userKeySaved) {
		DalnotixApplication.userKeySaved = userKeySaved;
	}

	static void setCurrentProfileDirName(final Context context, final String profile) {
		// Written after UserProfile.create so the next launch reloads the same directory. A null
		// value removes the key.
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (profile == null) {
			editor.remove(CURRENT_PROFILE_DIR_NAME);
		} else {
			editor.putString(CURRENT_PROFILE_DIR_NAME, profile);
		}
		editor.apply();
	}

	static void setCurrentProfile(Context context, String profile) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		if (profile == null) {
			editor.remove(CURRENT_PROFILE);
		} else {
			editor.putString(CURRENT_PROFILE, profile);
		}
		editor.apply();
	}

	/** Gets the shared preferences (if any) */
	static SharedPreferences getPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(PREFERENCE_LOCATION, 0);
	}

	private boolean canLoadProfile(String currentProfile, boolean retry) {
		// With retry, as in the startup load, the saved directory must exist on disk; otherwise
		// any non-null name is enough. Example: at startup, a saved name whose directory is gone
		// gives false, and a new profile is created.
		return retry ? UserProfile.profileExists(this, currentProfile)
			: currentProfile != null;
	}

	/**
	 * Back-fills TOC manifest files for downloaded bundles that lack one.
	 */
	private void backfillTocManifests() {
		File rootDirectory = userProfile.getContentDir();
		File[] bundleRoots = rootDirectory.listFiles();
		String[] releaseIds = rootDirectory.list();
		// Each entry's name in the content directory is used as the release id to look up the
		// bundle whose data fills the missing manifest.
		for(int index = 0; index < bundleRoots.length; ++index) {
			File manifestTarget = new File(bundleRoots[index], "tocManifest.json");
			if(!manifestTarget.exists()) {
				Bundle bundle = library.getBundle(releaseIds[index]);
				try {
					// Write a manifest from the library's bundle data
					FileWriter fileWriter = new FileWriter(manifestTarget);
					BundleDownloadTask.BundleInfo bundleInfo = new BundleDownloadTask.BundleInfo(bundle.title, bundle.bundleHistoryId, bundle.revision, bundle.thumbnailId, bundle.trackBuildNumber, bundle.author);
					fileWriter.write(new GsonBuilder().serializeNulls().create().toJson(bundleInfo));
					fileWriter.close();
				} catch (IOException error) {
					// Delete the bundle content
					fileManager.delete(bundleRoots[index]);
					error.printStackTrace();
				}
			}
		}
	}

	/*
	 Getters for Data layer managers
	 */
	public LocalNotificationsManager getLocalNotificationsManager() {
		return localNotificationsManager;
	}

	public LocalNotificationsSharedPreferenceDataSource getLocalNotificationsDataSource() {
		return localNotificationsDataSource;
	}

	public NetworkMonitor getNetworkMonitor() {
		return networkMonitor;
	}

	public SessionManager getSession() {
		// Requires onCreate and a profile that has an ApiContext. The session is built lazily, and
		// clearSession drops it so the next call binds to the current profile.
		if (userProfile == null || userProfile.getApiContext() == null) {
			throw new AssertionError("Must be called after onCreate() and loadUserProfile()");
		}
		if (session == null) {
			session = new SessionManager(userProfile.getApiContext());
		}
		return session;
	}

	public PlatformDataProvider getAppRatingManager() {
		return appRatingManager;
	}

	public PushTokenManager getPushTokenManager() {
		return pushTokenManager;
	}

	public int getConfigVersion() {
		return configVersion;
	}

	/**
	 * Builds a context for the given language code. For example, "fr" gives resources resolved for
	 * French.
	 */
	public Resources getLocalizedResources(String code) {
		Configuration conf = getBaseContext().getResources().getConfiguration();
		conf.setLocale(new Locale(code));

		Context localizedContext = createConfigurationContext(conf);
		return localizedContext.getResources();
	}

	public boolean isRetainContentOnLogout() {
		// False when no Axis is loaded or the Axis has no site. axisManager must already exist,
		// which onCreate ensures.
		Site site = axisManager.getAxis() != null ? axisManager.getAxis().site : null;
		return site != null && site.retainContentOnLogout;
	}

	public UserPreferences getUserProfileStore() {
		return userProfileStore;
	}

	public String getSiteSlug() {
		// Null-safe at every step, so this returns null before onCreate or when no site is
		// configured.
		Axis axis = axisManager != null ? axisManager.getAxis() : null;
		Site site = axis != null ? axis.site : null;
		return site != null ? site.slug : null;
	}

	public ApiContext getCurrentApiContext() { return apiContext; }

	public WarningNotificationHelper getWarningNotificationHelper() {
		// Built lazily. LogoutTask cancels warnings only if this helper was created.
		if (warningNotificationHelper == null) {
			NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			warningNotificationHelper = new WarningNotificationHelper(this, manager);
		}
		return warningNotificationHelper;
	}

	@SuppressWarnings("SimplifiableIfStatement") // code readability
	public boolean isReady() {
		// True only after a completed profile load, and only while the API client holds an access
		// token.
		if (!isOperational() || getAccountManager() == null) return false;
		return getAccountManager().hasAccessToken();
	}

	public void shutdownServices() {
		// Only notationManager is null-checked. The other services are expected to have been built
		// by an earlier loadUserProfile.
		if (notationManager != null) {
			notationManager.stop();
		}
		contentRefresher.stop();
		contentSyncManager.cancel();
		stopService(new Intent(this, ContentDownloadService.class));
		libraryManager.abortUpdate();
		DalnotixApiClient.clearConnectionPool();
		accountManager.clearImageCaches();
	}

	public void loadUserProfile(ApiContext context, boolean retry) {
		// The old profile is dropped before anything else, so getApiContext returns null for the
		// rest of the load.
		if (userProfile != null) {
			Log.v(TAG, "App has a non-null user profile; the profile will be nullified and recreated as a result");
			userProfile = null;
		}

		// Cleared first, so every early return or exception below leaves isOperational false.
		operational = false;

		String screenSize = DeviceUtils.getScreenSizeClass(this);
		String deviceId = DeviceUtils.getOrCreateIdentifier(getPreferences(this));

		String currentProfile = getCurrentProfile(this);
		String currentProfileDirName = getCurrentProfileDirName(this);

		// If we previously stored a profile endpoint to use, create it first
		String endpointTag = getEndpointTag(this);
		Endpoint endpoint = null;
		if (endpointTag != null) {
			// An unknown tag gives null, which the check below replaces with the release endpoint.
			endpoint = Endpoint.getEndpoint(endpointTag);
		}
		if (endpoint == null) {
			// Default to production endpoint if previous endpoint is not found.
			endpoint = Endpoint.RELEASE_ENDPOINT;
		}

		// Destroy the previous profile-related data-structures
		boolean forceProfileReset = (currentProfile != null || currentProfileDirName != null) && needsProfileReset;
		if (forceProfileReset) {
			needsProfileReset = false;
			if (currentProfile != null) {
				File currentProfileRoot = new File(currentProfile);
				try {
					fileManager.delete(currentProfileRoot);
					fileManager.flush();
				} catch (Exception e){
					// The failure is ignored, and currentProfile is still nulled so the load
					// continues from a clean state.
					Log.v(TAG, "Failed to reset by deleting user profile root, but ignoring the error", e);
				}
				currentProfile = null;
			}
			if (currentProfileDirName != null) {
				try {
					File currentProfileDir = UserProfile.getProfileDir(this, currentProfileDirName);
					this.fileManager.delete(currentProfileDir);

					// Delete partially downloaded content unless we retain content on logout.
					if (!isRetainContentOnLogout()) {
						File contentRoot = UserProfile.getBundlesDir(this);
						for (Object contentNameObject : pendingDeletions) {
							String contentName = (String)contentNameObject;
							File content = new File(contentRoot, contentName);
							if (content.exists()) {
								this.fileManager.delete(content);
							}
						}
						// Reset the list in preparation for future content resets.
						pendingDeletions.clear();
					}

					// Delete the external profile directory
					File externalContentDir = UserProfile.getExternalProfileDir(this, currentProfileDirName);
					if (externalContentDir != null) {
						this.fileManager.delete(externalContentDir);
					}

					this.fileManager.flush();
				} catch (Exception e) {
					Log.v(TAG, "Failed to reset by deleting user profile external root, but ignoring the error", e);
				}
				// With both values now null, canLoadProfile returns false and a new profile is
				// created below.
				currentProfileDirName = null;
			}
		}

		if (currentProfile != null && currentProfileDirName == null) {
			// Example: a saved root "/x/profiles/abc" gives the directory name "abc".
			currentProfileDirName = new File(currentProfile).getName();
			LogUtils.logDebug(TAG, "profileDirName from profileRoot: " + currentProfileDirName);
		}

		deleteCoachingCache();

		// Try to load the user profile up to three times, pausing briefly between attempts.
		if (canLoadProfile(currentProfileDirName, retry)) {
			boolean done = false;
			int tries = 1 ;
			Exception finalException = null;

			// Up to three attempts with a 200 ms sleep between them. Example: fail, fail, succeed
			// takes two sleeps and records the second failure to Crashlytics; three failures throw
			// out of loadUserProfile.
			while (!done && tries <= 3) {
				try {
					this.userProfile = new UserProfile(this, currentProfileDirName, screenSize, deviceId, endpoint, false);
					if (finalException != null) {
						crashlytics.recordException(finalException);
					}
					done = true;
				}
				catch (Exception e) {
					// the constructor throws IOException undeclared
					if (!(e instanceof IOException)) throw e;
					Log.w(TAG, "Cannot read user profile, try #" + tries, e);
					finalException = e ;
					if (3 == tries) {
						IllegalStateException ise = new IllegalStateException("Cannot read user profile directory.", e);
						crashlytics.recordException(ise);
						throw ise;
					} else {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e1) {
							Log.w(TAG,  "Interrupted while loading user profile.", e1);
						}
						tries = tries + 1;
					}
				}
			}
		}

		// Reached only when canLoadProfile returned false, because the loop above either sets the
		// profile or throws.
		if (userProfile == null) {
			try {
				this.userProfile = UserProfile.create(this, screenSize, deviceId, endpoint, false);
				setCurrentProfileDirName(this, this.userProfile.getUserProfileId());
			}
			catch (Exception e) {
				// create throws IOException undeclared
				if (!(e instanceof IOException)) throw e;
				// Creation failure is recorded, and the null profile below ends the load.
				crashlytics.recordException(e);
				LogUtils.logErrorWithThrowable(TAG, "Cannot create or save user profile", e);
			}
		}
		// Once a profile is loaded, the stored profile root is no longer needed.
		if (userProfile != null && currentProfile != null) {
			currentProfile = null;
			setCurrentProfile(this, null);
		}

		if (this.userProfile == null) {
			// Leaves isOperational false. The flag forces a data reset on the next load if a name
			// or root has been saved by then.
			this.needsProfileReset = true;
			return;
		}
		try {
			// Save the user profile
			if (context != null) {
				// A null context, as from onCreate or initialize, keeps the ApiContext already
				// stored in the profile.
				userProfile.setApiContext(context);
			}
			userProfile.sync();
		}
		catch (Exception e) {
			// sync throws IOException undeclared
			if (!(e instanceof IOException)) throw e;
			// A sync failure is recorded and logged, and the load continues with the in-memory
			// profile.
			crashlytics.recordException(e);
			LogUtils.logErrorWithThrowable(TAG, "Cannot sync user profile", e);
		}

		Axis axis = axisManager.getAxis();

		// Copies the Axis site loaded in onCreate into the profile's ApiContext.
		if (axis.site != null) {
			getApiContext().setSite(axisManager.getAxis().site);
		}

		this.contentRefresher = new BundleLockManager(this.accountManager);

		FileCache fileCache = new FileCache(this.userProfile.getImageAssetsDir());
		this.cacheTrimmer = new BitmapLoader(this, this.accountManager, fileCache);

		// Both receivers are rebuilt on every load with the current API client. The batched one
		// uses the default interval and the real-time one uses 0.
		eventSync = new EventSyncReceiver(eventDatabase, accountManager, this);
		realTimeSync = new EventSyncReceiver(realTimeEventDatabase, accountManager, this);

		this.userProfile.getPreferencesStore().setCachingEnabled(false);
		eventSync.setEnabled(true, EventSyncReceiver.DEFAULT_SYNC_INTERVAL_MILLIS);
		realTimeSync.setEnabled(true, 0L);
		this.library = new Library();
		// On a LibraryException the load returns with isOperational false, and nothing below is
		// built or registered.
		try {
			library.initialize(this.userProfile);
		} catch (Exception e) {
			// initialize throws LibraryException undeclared
			if (!(e instanceof LibraryException)) throw e;
			return;
		}

		// Only the startup load from onCreate passes retry true, so the manifest back-fill and the
		// org-feature write run only then.
		if (retry) {
			Site site = axisManager.getAxis().site;
			if (site != null && site.retainContentOnLogout) {
				this.backfillTocManifests();
			}
			try {
				storeOrgFeatures(userProfile.getApiContext());
			} catch (IllegalStateException ise) {
				crashlytics.recordException(ise);
				return;
			}
		}

		csoStoreManager = new CsoStoreManager();
		try {
			// Opens the object store over the profile's object graph. A CsoStoreManagerException
			// ends the load.
			csoStoreManager.open(userProfile.getObjectGraph());
		} catch (Exception e) {
			// open throws CsoStoreManagerException undeclared
			if (!(e instanceof CsoStoreManager.CsoStoreManagerException)) throw e;
			return;
		}

		notationStore = new NotationStore();

		try {
			// The notation store shares that object graph. Its failure also ends the load before
			// anything is registered.
			notationStore.initialize(userProfile.getObjectGraph());
		} catch (NotationStore.NotationStoreException e) {
			return;
		}

		timeProvider = new ProgressNotifier();
		alertsStore = new AlertsManager();

		notationManager = new NotationSyncer(notationStore, this, (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE), accountManager);
		CsoSyncManager csoSyncManager = new CsoSyncManager(accountManager, csoStoreManager);

		// Gets both the internal and external bundle directories. start receives the user's
		// library title sort key.
		libraryManager = new LibraryManager(this.accountManager, this.library, this.userProfile.getContentDir(), this.userProfile.getExternalBundlesDir(), this.fileManager);
		libraryManager.start(this, this.userProfile.getPreferencesStore().getLibraryTitleSortKey());

		this.contentSyncManager = new BundleRenewalQueue(this.accountManager, this.library, this.libraryManager);

		navigationManager = new NavigationManager();

		LogUtils.logDebug(TAG, "User profile is at: " + currentProfile);

		// Set before the notification sources and AppServices registrations below, which do not
		// clear it again.
		this.operational = true;
		AlertsRepository alertsRepository = new AlertsRepository(accountManager, alertsStore, getUserProfileStore(), library, dependencies);
		localNotificationsDataSource = new LocalNotificationsSharedPreferenceDataSource(getApplicationContext());
		courseAssignedNotificationsDataSource = new CourseAssignedLocalNotificationsSharedPreferenceDataSource(getApplicationContext());
		pendingNoticeStore = new StepsPreferences(getApplicationContext());
		localNotificationsManager = new LocalNotificationsManager(alertsRepository, this);

		// Don't log an AppActivated event if we just did a full reset
		if (!forceProfileReset) {
			logEvent(new EventInfo.AppActivated());
		}
		// Publishes this load's objects. Until here, AppServices still returns the ones from the
		// previous load.
		dependencies.setLibrary(library);
		dependencies.setLibraryManager(libraryManager);
		dependencies.setApiSession(userProfile);
		dependencies.setSyncManager(csoSyncManager);
		dependencies.setUtilityHelper(fileCache);
		dependencies.setSettingsStore(cacheTrimmer);
		dependencies.setApplication(this);
		dependencies.setAnalyticsTracker(this);
		dependencies.setDownloadFactory(this);
		dependencies.setCsoStoreManager(csoStoreManager);
		dependencies.setNotationStore(notationStore);
		dependencies.setNoteManager(notationManager);
		dependencies.setExecutor(searchExecutor);
		dependencies.setClassLoader(classLoader);
		dependencies.setDataProvider(contentSyncManager);
		dependencies.setEnvironment(userProfileStore);
		// devModeSettings must have been loaded in onCreate before the first profile load.
		dependencies.setDevModeEnabled(this.devModeSettings.enabled);
		dependencies.setAppConfig(alertsStore);
		dependencies.setPreferences(PreferenceManager.getDefaultSharedPreferences(this));
	}


	/**
	* Logs the event to Firebase based on named events.
	*
	* @param eventType - Type of event to construct
	 * @param event -  lookup key of the event
	 * @param params - parameters for the event
	*/
	public void logAnalyticsEvent(EventTypes eventType, String event, String...params) {

		//get data source
		AnalyticsDataSource analyticsDataSource = AnalyticsDataSource.Companion.getInstance(getAssets());

		//  Log event based on different event type
		switch (eventType) {
			// These three types resolve to a bare event name and ignore params. Example:
			// ORIENTATION_CHANGED as APP_EVENT logs the name only. Every other type goes through
			// the params lookup.
			case APP_EVENT:
			case NAVIGATION_EVENT:
			case CONVERSION_EVENT:
				logFirebaseEvent( analyticsDataSource.getFirebaseAnalyticsEvent(eventType, event) );
				break;
			default:
				logFirebaseEventWithParams(analyticsDataSource.getFirebaseAnalyticsEventWithParams(eventType, event,
						(params != null)?params:null));
		}

	}

	/**
	 * Sends event parameter to Firebase
	 */
	public void logFirebaseEvent(@Nullable String firebaseAnalyticsEvent) {

		// A lookup that found no event gives null and logs nothing.
		if (null != firebaseAnalyticsEvent) {
			firebaseAnalytics.logEvent(firebaseAnalyticsEvent, null);
		}
	}

	/**
	 *  Sends an event to Firebase: the first in the pair is the event name
	 *  and the second its parameters.
	 */
	public void logFirebaseEventWithParams(@Nullable Pair pairEventParams ) {
		// The raw Pair is cast: its first element must be the String event name and its second an
		// android.os.Bundle.
		if (null != pairEventParams) {
			firebaseAnalytics.logEvent((String) pairEventParams.getFirst(),
					(android.os.Bundle) pairEventParams.getSecond());
		}
	}

	public boolean isSessionActive() {
		return sessionActive;
	}

	/*
	 * Overrides
	 */
	@Override
	public BaseDownloadNotifier createDownloadNotifier(ContentDownloadService service) {
		// Each call builds a new notifier and adds it as a global listener on the current
		// libraryManager, so a profile load must have completed first.
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		contentDownloadNotifier = new DefaultDownloadNotifier(service, notificationManager, this.getResources(), libraryManager, cacheTrimmer, library);
		this.libraryManager.addGlobalListener((DefaultDownloadNotifier) contentDownloadNotifier);
		return contentDownloadNotifier;
	}

	/**
	 * Resumes pending library downloads.
	 */
	public void refreshLibrary(Context activity) {
		if (this.libraryManager != null) {
			libraryManager.resumePending(activity);
		}
	}

	/**
	 * Opens the bundle with the given id in the library manager.
	 *
	 * @param contentId
	 */
	public void syncLibrary(String contentId) {
		libraryManager.openBundle(contentId, null);
	}

	public void resumeSync() {
		// Signed in: schedules the update check, starts the lock manager and re-enables both event
		// syncs. Otherwise only the scheduled update check is cancelled.
		if (userProfile != null && accountManager.hasAccessToken()) {
			scheduleContentUpdateCheck();
			contentRefresher.start();

			// Restart the event queue
			eventSync.setEnabled(true, EventSyncReceiver.DEFAULT_SYNC_INTERVAL_MILLIS);
			realTimeSync.setEnabled(true, 0L);
		} else {
			updateScheduler.cancel(this);
		}
	}

	public Intent getNavigationIntent(Context context, String contentId, String resourceId, String longitude)
			throws NavigationManager.NavigationException, LibraryException {
		return navigationManager.createExhibitIntent(contentId, resourceId, longitude, libraryManager, context);
	}

	void clearNoticesState(){
		// Clears the saved notice list, then resets the saved notice state to -1.
		getSharedPreferences("pref_key_notices_list", Context.MODE_PRIVATE).edit().clear().apply();
		final int dummyStartValue = -1;
		new SetUpNoticeState(this).updateNoticesSavedState(dummyStartValue);
	}

    /**
     * Creates four channels. Android updates the name of an existing channel but keeps its
     * importance, so later importance changes do not reach existing installs.
     */
    public void createNotificationChannels() {
		NotificationManager notificationManager = getSystemService(NotificationManager.class);

		List<NotificationChannel> channels = new ArrayList<>();
		channels.add(createChannel(getString(R.string.download_channel_name),
				null,
				"Dalnotix_download_channel",
				true));
		channels.add(createChannel(getString(R.string.axis_notices_header),
				null,
				"Axis_notices_channel",
				false));
		channels.add(createChannel(getString(R.string.axis_local_notifications_channel_name),
				null,
				"Axis_local_notification_channel",
				false));
		channels.add(createChannel(getString(R.string.warning_notification_title),
				null,
				"Axis_warning_notification_channel",
				false));

		notificationManager.createNotificationChannels(channels);
	}

	void resetAudioAndFeedbackPrefs(){
		// Uses the UserPreferences built in onCreate, so it is available before any profile load.
		UserPreferences store = getUserProfileStore();
		store.clearPreferences();
		getSharedPreferences("pref_key_requested_audio_permission", MODE_PRIVATE).edit()
				.putBoolean("requested_audio_permission", false).apply();

		getSharedPreferences("pref_key_feedback_tip", MODE_PRIVATE).edit().putBoolean("feedback tutorial", false).apply();
	}


	public Intent getLibraryIntent(Context context, String resourceId, String contentId) throws LibraryException {
		return navigationManager.createNavigationIntent(resourceId, contentId, libraryManager, context);
	}

	/** Applies the locale captured at startup to a configuration context */
	public void applyPreferredLocale() {
		Configuration conf = getBaseContext().getResources().getConfiguration();
		conf.setLocale(locale);
		createConfigurationContext(conf);
	}

	@Override
	public ApiContext getApiContext() {
		// Null while no profile is loaded, for example during resetForNewProfile before the reload
		// finishes.
		return userProfile != null ? userProfile.getApiContext() : null;
	}

	/**
	 * The partial-download ids must be captured while the library still exists, because it is
	 * nulled just below. The flag makes loadUserProfile delete the old profile data.
	 */
	public void resetForNewProfile(ApiContext context) {
		// Preserve the partial downloads we'd like to delete
		this.pendingDeletions = this.library.getPartiallyDownloadedIds();
		this.needsProfileReset = true;

		// Destroy our objects that depend on the user profile
		this.userProfile = null;
		this.libraryManager = null;
		this.library = null;
		this.csoStoreManager = null;
		this.notationStore = null;
		this.notationManager = null;
		this.contentSyncManager = null;
		this.contentRefresher = null;
		this.cacheTrimmer = null;
		this.alertsStore = null;

		// Uses retry false: a saved directory name is enough to try loading. Once the reset has
		// cleared the saved names, a new profile is created.
		loadUserProfile(context, false);
	}

	public void scheduleContentUpdateCheck() {
		// Days between checks, from a string preference that defaults to "5". A stored "7"
		// schedules every 7 days, and a non-numeric value throws NumberFormatException.
		int days = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(DalnotixApplication.this)
				.getString("pref_key_content_update_auto_check_frequency", String.valueOf(5)));
		updateScheduler.schedule(this, days);
	}

	public void logout(boolean delete, BaseActivity currentActivity, Runnable callback) {
		if (loggingOut) return;
		AlertDialog lockDialog = null;
		// The non-cancelable lock dialog is shown only if the activity is at least RESUMED.
		// Otherwise LogoutTask gets a null dialog.
		if (currentActivity != null && currentActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
			View dialogView = View.inflate(currentActivity, R.layout.logout_dialog, null);
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(currentActivity);
			dialogBuilder.setView(dialogView);
			dialogBuilder.setCancelable(false);
			lockDialog = dialogBuilder.create();
			lockDialog.show();
		}

		SharedPreferences sp = getSharedPreferences("LibrarySearchPref",0);
		sp.edit().clear()
				.apply();

		// Needs a loaded profile and libraryManager. The rest of logout runs in LogoutTask after
		// every download has been cancelled.
		userProfile.getPreferencesStore().setLoggedIn(false);
		OrgFeatureOverrides.Companion.clearOverridesOnLogout(DalnotixApplication.this);
		LogoutTask logoutTask = new LogoutTask(this, lockDialog, callback, currentActivity, delete);
		libraryManager.cancelAllDownloadsThen(this, logoutTask);
	}

	@Override
	public boolean isOperational() {
		return operational;
	}

	public void clearSession() {
		this.session = null;
	}

	public boolean isDevModeEnabled() {
		return devModeSettings == null ? false : this.devModeSettings.enabled;
	}

	public void clearLoggingOut() {
		loggingOut = false;
	}

	@Override
	public void logEvent(EventInfo.Loggable event) {
		// A fresh empty context lets the overload below fill in the user and site ids.
		logEvent(event, new Event.Context());
	}

	public AnalyticsContext getAnalyticsContext() {
		return analyticsContext;
	}

	public DalnotixApiClient getAccountManager() {
		return accountManager;
	}

	public void setConfigVersion(int configVersion) {
		this.configVersion = configVersion;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);
		// Logs the orientation event only when signed in.
		if(accountManager != null && accountManager.hasAccessToken()) {
			logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.ORIENTATION_CHANGED.getLookupKey());
		}
	}

	/**
	 * Order matters. Crashlytics, fileManager, devModeSettings, the event stores and loggers, the
	 * executors and axisManager must all exist before loadUserProfile, which reads or registers
	 * each of them.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		com.dalnotix.android.ask.api.AskDalnotixApiService.Companion.useBaseUrlSetting(this);

		this.crashlytics = FirebaseCrashlytics.getInstance();
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		android.content.res.Configuration config = getResources().getConfiguration();
			// Captured once. Later configuration changes do not update this field.
			locale = config.getLocales().get(0);


		this.userProfileStore = new UserPreferences(this);

		// When the flag is off, userKeySaved keeps its false default.
		if (FeatureFlags.isUserKeyAnalyticsEnabled()) {
			SharedPreferences sharedPreferences = getSharedPreferences("UserKeyAnalytics",
					Context.MODE_PRIVATE);
			AnalyticsUtils analyticsUtils = new AnalyticsUtils();

			setUserKeySaved(analyticsUtils.isUserIdSaved(sharedPreferences));
		}

		this.remoteConfig = FirebaseRemoteConfig.getInstance();
		// Applies Remote Config settings built with no changes, so the library defaults hold.
		remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());

		//populate service variables
		dependencies = AppServices.getInstance();
		createNotificationChannels();

		DalnotixApplication.setAppStarted(true);

		// Crash reports are keyed by the stored device identifier, created on first call.
		this.crashlytics.setUserId(DeviceUtils.getOrCreateIdentifier(getPreferences(this)));

		LogUtils.logVerbose(TAG, "Service created, data dir: "
				+ getFilesDir());

		File trash = new File(getCacheDir(), "trash");
		this.executor = Executors.newSingleThreadExecutor();
		// File deletions and flushes from FileHelper share this one background thread.
		fileManager = new FileHelper((ExecutorService)this.executor);
		networkMonitor = new ConnectivityManagerNetworkMonitor(this);

		VersionInfo versionInfo = loadVersionInfo(this);
		this.devModeSettings = loadDevModeSettings(this);

		File eventsDbFile = new File(getFilesDir(), "events.db");
		File realTimeEventsDbFile = new File(getFilesDir(), "real_time_events.db");

		eventDatabase = new SqliteEventStore(eventsDbFile);
		realTimeEventDatabase = new SqliteEventStore(realTimeEventsDbFile);
		eventDatabase.open();
		realTimeEventDatabase.open();

		boolean isFirstLaunch = DeviceUtils.isIdentifierMissing(getPreferences(this));

		analyticsContext = new AnalyticsContext();
		analyticsContext.agent = "dalnotix-android";
		analyticsContext.appIdentifier = this.getPackageName();
		analyticsContext.appVersion = PackageInfoUtils.getVersionName(this);
		analyticsContext.deviceType = DeviceUtils.getScreenSizeClass(this);
		analyticsContext.deviceId = DeviceUtils.getOrCreateIdentifier(getPreferences(this));
		analyticsContext.sourceRevision = versionInfo.commit;
		analyticsContext.systemVersion = Build.VERSION.RELEASE;
		analyticsContext.manufacturer = Build.MANUFACTURER;
		analyticsContext.hardwareCodename = Build.BOARD;
		analyticsContext.brand = Build.BRAND;
		analyticsContext.model = Build.MODEL;
		analyticsContext.device = Build.DEVICE;
		analyticsContext.displayMetrics = this.getResources().getDisplayMetrics().toString();

		// Two separate client instances: this one is the default provider, and a new one becomes
		// the active provider.
		accountManager = new DalnotixApiClient(this, analyticsContext);
		dependencies.setDefaultProvider(accountManager);
		dependencies.setActiveProvider(new DalnotixApiClient(this, analyticsContext));

		eventLogger = new ContextEventLogger(eventDatabase, this);
		realTimeEventLogger = new ContextEventLogger(realTimeEventDatabase, this);

		if (isFirstLaunch) {
			Log.v(TAG, "First launch");
			logEvent(new EventInfo.FirstLaunch());
		}

		this.classLoader = this.getClassLoader();
		// The thread reads the class loader from AppServices when it is created. That happens on
		// the first submitted task, after loadUserProfile has registered the loader.
		searchExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setName("SearchThread");
				t.setContextClassLoader(AppServices.getInstance().getClassLoader());
				return t;
			}
		});

		dependencies.setContext(this);

		/* Setup Axis++ Site */
		axisManager = new AxisManager();
		// Must come before loadUserProfile, which reads getAxis and the site's retain-content
		// flag.
		axisManager.loadFromFile(this);

		loadUserProfile(null, true);
		// Runs after the profile load, so the client is reset against the loaded profile.
		this.accountManager.resetServices(this);

		// Null here if the startup load returned before building it.
		dependencies.setResourceManager(timeProvider);

		SharedPreferences preferences = getSharedPreferences("feature", Context.MODE_PRIVATE);
		// One-time content update configuration
		if (accountManager.hasAccessToken()) {
			boolean isFeatureUpdate = preferences.getBoolean("content_update", false);
			if (!isFeatureUpdate) {
				LanguageNames.applyContentUpdateSettings(this);
				preferences.edit().putBoolean("content_update", true).apply();
			}
		} else {
			preferences.edit().putBoolean("content_update", true).apply();
		}

		if (isDevModeEnabled()) {
			// Developer mode turns on WebView remote debugging for the whole process.
			WebView.setWebContentsDebuggingEnabled(true);
		}

		// init push token manager
		pushTokenManager = new PushTokenManager(accountManager.getStableAppId());

		// Init the App Update Manager
		axisAppUpdateManager = new AxisAppUpdateManager(this);
		axisReviewManager = new AxisReviewManager(getApplicationContext(),
				new AxisReviewSettings(getSharedPreferences("review", Context.MODE_PRIVATE)));
        appRatingManager = new PlatformDataProvider(getApplicationContext());

		// Register for Activity lifecycle to track the Activity State
		activityLifecycleCallbacks = new ActivityLifecycleTracker(this);
		// Activity and process lifecycle tracking are registered last, after every service they
		// might reach exists. onTerminate unregisters both.
		this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

		// Register for ProcessLifecycle to track the app foreground/background change
		applicationObserver = new ApplicationObserver(this);
		ProcessLifecycleOwner.get().getLifecycle().addObserver(applicationObserver);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Clears the bitmap loader's in-memory data. The loader is built by loadUserProfile.
		this.cacheTrimmer.clearMemory();
	}

	@Override
	public void onTerminate() {
		// Android calls onTerminate only in emulated processes, so these steps do not run on
		// devices.
		eventDatabase.close();
		// Unregister from ProcessLifecycle,
		ProcessLifecycleOwner.get().getLifecycle().removeObserver(applicationObserver);
		this.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
		super.onTerminate();
		Log.v(TAG, "Terminated");
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Background, moderate and complete levels clear the cache. For example, UI_HIDDEN (20)
		// and the running levels do nothing, while COMPLETE (80) clears it.
		if (level >= TRIM_MEMORY_BACKGROUND) {
			cacheTrimmer.clearMemory();
		}
	}

	public AxisAppUpdateManager getAppUpdateManager() {
		return axisAppUpdateManager;
	}

	public void setStoredApiContext(ApiContext context) {
		apiContext = context;
	}

	public AxisManager getAxisManager() {
		return axisManager;
	}

	public void setAnalyticsUserId(String userKey) {
		// Marks the key as saved and passes it to Firebase Analytics as the user id.
		setUserKeySaved(true);
		firebaseAnalytics.setUserId(userKey);
	}

	public AxisReviewManager getAxisReviewManager(){
		return axisReviewManager;
	}

	public BundleRenewalQueue getContentUpdateManager() {
		return contentSyncManager;
	}

	public void switchEndpoint(final Endpoint endpoint) {
		// Updates the loaded profile, resets the API clients and saves the tag so the next
		// launch's loadUserProfile uses the same endpoint.
		userProfile.updateEndpoint(endpoint, false);
		accountManager.resetServices(this);
		setEndpointTag(this, endpoint.tag);
	}

	@Override
	public void setApiContext(ApiContext context) {
		/*
		 * empty out the library catalog if we're switching user. this has to happen
		 * before the user profile receives the new context.
		 */
		String currentUserKey = userProfile.getApiContext().getUserKey();
		String newUserKey = context.getUserKey();
		// Example: a null current key, as before the first sign-in, keeps the indexes; key "a"
		// replaced by "b" clears them.
		if (currentUserKey != null && !currentUserKey.equals(newUserKey)) {
			library.clearIndexes();
		}
		userProfile.setApiContext(context);
		try {
			userProfile.sync();
		}
		catch (Exception e) {
			// sync throws IOException undeclared
			if (!(e instanceof IOException)) throw e;
			// A write failure is recorded and logged, and the new context stays in memory.
			crashlytics.recordException(e);
			LogUtils.logErrorWithThrowable(TAG, "Failed to write user profile", e);
		}

		// Restarts sync, scheduling and the event queues for the new context.
		resumeSync();
	}

	/**
	 * Called when a signed-in user enters MainActivity: makes sure the profile's services are up
	 * and registered, loading the profile again if the last load did not finish.
	 */
	public void initialize() {
		if (!isOperational()) {
			loadUserProfile(null, false);
		}
		// Registers again after a possible reload, so AppServices holds the current
		// ProgressNotifier.
		dependencies.setResourceManager(timeProvider);
	}

	public StepsPreferences getPendingNoticeStore() {
		return pendingNoticeStore;
	}

	public void resetWithContext(ApiContext newContext) {
		// Stops services first because resetForNewProfile nulls the objects that shutdownServices
		// stops.
		shutdownServices();
		resetForNewProfile(newContext);
	}

	public BundleLockManager getContentRefresher() {
		return contentRefresher;
	}

	public void setSessionActive(boolean sessionActive) {
		this.sessionActive = sessionActive;
	}

	public ContentUpdateScheduler getUpdateScheduler() {
		return updateScheduler;
	}

	public CourseAssignedLocalNotificationsSharedPreferenceDataSource getCourseAssignedNotificationsDataSource() {
		return courseAssignedNotificationsDataSource;
	}

	public FirebaseRemoteConfig getRemoteConfig() {
		return remoteConfig;
	}
	public GenerateLocalNotification getGenerateLocalNotification() {
		// Built lazily. LogoutTask cancels local notifications only if this was created.
		if (generateLocalNotification == null) {
			NotificationManager manager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
			generateLocalNotification = new GenerateLocalNotification(this, manager);
		}
		return generateLocalNotification;
	}

	/**
	 * In addition to the context values, this also attempts to fill in account and site
	 * data from the user profile if it's available.
	 */
	@Override
	public void logEvent(EventInfo.Loggable event, Event.Context context) {
		// With no profile loaded, the user counts as having declined tracking.
		boolean preferenceValue = userProfile != null ? userProfile.getPreferencesStore().getAnalyticsEnabled() : false;

		OrgFeatures orgFeatures = OrgFeaturesLiveData.Companion.get(this).getValueFromPreferences();
		// Consent gating applies only when the org enables this feature. Then, with consent off,
		// events that EventInfo.canUntrack accepts are dropped.
		if (orgFeatures != null &&
				orgFeatures.isFeatureEnabled("enableTrackingConsentMobile")) {
			if (!preferenceValue && EventInfo.canUntrack(event)) {
				LogUtils.logDebug(TAG, getResources().getString(R.string.user_declined_event_tracking) + event.toString());
				return;
			}
		}

		// Only fills fields the caller left null, so ids supplied by the caller are kept.
		if (context != null && context.userId == null && userProfile != null) {
			ApiContext apiContext = userProfile.getApiContext();
			if (apiContext != null) {
				Account account = apiContext.getAccount();
				if (account != null) {
					context.userId = account.s9id;
				}
			}
		}

		if (context != null && context.siteId == null && userProfile != null) {
			ApiContext apiContext = userProfile.getApiContext();
			if (apiContext != null) {
				String siteId = apiContext.getSiteId();
				if (siteId != null) {
					context.siteId = siteId;
				}
			}
		}

		// Real-time events are written and synced at once. All others wait for the batched sync.
		if (EventInfo.isRealTimeEvent(event)) {
			realTimeEventLogger.logEvent(event, context);
			realTimeSync.sync(true);
		} else {
			eventLogger.logEvent(event, context);
		}
	}

	/**
	 * Developer mode settings loaded from devmode.json
	 */
	public static class DevModeSettings {
		/**
		 * False by default, which is also the value when devmode.json is missing.
		 */
		public boolean enabled;
	}

	/**
	 * Gson uses this class's no-argument constructor, so any field missing from version.json keeps
	 * "unknown". onCreate reads only commit.
	 */
	public static class VersionInfo {
		public String tag = "unknown";
		public String commit = "unknown";
		public String jobName = "unknown";
		public String jobNumber = "unknown";
		public String buildNumber = "unknown";
		public String buildTag = "unknown";
	}

}
