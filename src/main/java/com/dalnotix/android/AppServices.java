/*
 * Holds the app's shared service objects in one process-wide instance: startup code stores each
 * one through a setter, and other code reads it through a getter. Each getter returns whatever was
 * last set, or null before that. Only three members compute anything: getApiContext reads through
 * the stored profile, createDownloader goes through the stored factory, and getHistoryTracker
 * caches one tracker per content id. The ready flag changes only when setReady is called.
 */
package com.dalnotix.android;

import android.content.SharedPreferences;

import com.dalnotix.android.analytics.EventLogger;
import com.dalnotix.android.analytics.ReadingSessionTracker;
import com.dalnotix.android.cso.CsoStoreManager;
import com.dalnotix.android.library.BaseDownloadNotifier;
import com.dalnotix.android.library.ContentDownloadService;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.note.NotationSyncer;
import com.dalnotix.android.utils.AlertsManager;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.FileCache;
import com.dalnotix.android.utils.ProgressNotifier;
import com.dalnotix.api.ApiContext;

import core.DownloadNotifierFactory;
import app.drm.BundleRenewalQueue;
import app.prefs.UserPreferences;
import app.prefs.UserProfile;
import api.service.DalnotixApiClient;
import app.sync.CsoSyncManager;

import java.util.concurrent.ExecutorService;

public class AppServices {
    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static AppServices instance;

    private Library library;
    private LibraryManager libraryManager;
    /**
     * Default and active clients have the same type but are stored and replaced independently.
     */
    private DalnotixApiClient defaultProvider;
    private DalnotixApiClient activeProvider;
    private BundleRenewalQueue dataProvider;
    private CsoStoreManager csoStoreManager;
    private CsoSyncManager syncManager;
    private NotationStore notationStore;
    private NotationSyncer noteManager;
    private UserPreferences environment;
    private BitmapLoader settingsStore;
    private UserProfile apiSession;
    private AlertsManager appConfig;
    private FileCache utilityHelper;
    private EventLogger analyticsTracker;
    private DownloadNotifierFactory downloadFactory;
    private ClassLoader classLoader;
    private ExecutorService executor;
    private ProgressNotifier resourceManager;
    private SharedPreferences preferences;
    /**
     * Cache for the tracker of a single content item; it is replaced whenever a different content
     * id is requested.
     */
    private ReadingSessionTracker historyTracker;
    /**
     * A plain flag set from outside through setReady; no method here flips it on its own.
     */
    private boolean ready;
    private android.app.Application application;
    private android.content.Context context;
    private boolean devModeEnabled;

    private AppServices() {
    }

    public static AppServices getInstance() {
        // The first call creates the instance inside a lock on the class; later calls return it
        // without locking.
        if (instance == null) {
            synchronized (AppServices.class) {
                instance = new AppServices();
            }
        }
        return instance;
    }


    /**
     * Returns null instead of throwing while no profile has been set.
     */
    public ApiContext getApiContext() {
        return apiSession != null ? apiSession.getApiContext() : null;
    }

    public LibraryManager getLibraryManager() {
        return libraryManager;
    }

    public Library getLibrary() {
        return library;
    }

    public CsoStoreManager getCsoStoreManager() {
        return csoStoreManager;
    }

    public CsoSyncManager getSyncManager() {
        return syncManager;
    }

    public AlertsManager getAppConfig() {
        return appConfig;
    }

    public BundleRenewalQueue getDataProvider() {
        return dataProvider;
    }

    public DalnotixApiClient getActiveProvider() {
        return activeProvider;
    }

    public UserPreferences getEnvironment() {
        return environment;
    }

    public UserProfile getApiSession() {
        return apiSession;
    }

    public BitmapLoader getSettingsStore() {
        return settingsStore;
    }

    public EventLogger getAnalyticsTracker() {
        return analyticsTracker;
    }

    /**
     * Returns the cached tracker when its bundle history id equals contentId; otherwise it builds
     * a new one with the current analytics logger and discards the old one. For example, "A" then
     * "A" gives the same tracker, "B" replaces it, and "A" again gives a new tracker. contentId
     * must be non-null once a tracker is cached, because equals is called on it.
     */
    public ReadingSessionTracker getHistoryTracker(String contentId) {
        if (historyTracker == null || !contentId.equals(historyTracker.getBundleHistoryId())) {
            historyTracker = new ReadingSessionTracker(contentId, analyticsTracker);
        }
        return historyTracker;
    }

    /**
     * After this, the next getHistoryTracker call creates a fresh tracker even for the same
     * content id.
     */
    public void clearHistoryTracker() {
        historyTracker = null;
    }

    public NotationStore getNotationStore() {
        return notationStore;
    }

    public NotationSyncer getNoteManager() {
        return noteManager;
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ProgressNotifier getResourceManager() {
        return resourceManager;
    }

    /**
     * Returns null until a factory has been set, so callers must handle a missing downloader.
     */
    public BaseDownloadNotifier createDownloader(ContentDownloadService service) {
        return downloadFactory != null ? downloadFactory.createDownloadNotifier(service) : null;
    }

    public DalnotixApiClient getDefaultProvider() {
        return defaultProvider;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The setters only store the reference they are given; no setter validates or rejects null.
     */
    public void setSettingsStore(BitmapLoader settingsStore) {
        this.settingsStore = settingsStore;
    }

    public void setDataProvider(BundleRenewalQueue dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setCsoStoreManager(CsoStoreManager csoStoreManager) {
        this.csoStoreManager = csoStoreManager;
    }

    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }


    public void setAnalyticsTracker(EventLogger analyticsTracker) {
        this.analyticsTracker = analyticsTracker;
    }

    public void setLibrary(Library library) {
        this.library = library;
    }

    public void setLibraryManager(LibraryManager libraryManager) {
        this.libraryManager = libraryManager;
    }

    public void setNotationStore(NotationStore notationStore) {
        this.notationStore = notationStore;
    }

    public void setNoteManager(NotationSyncer noteManager) {
        this.noteManager = noteManager;
    }

    public void setResourceManager(ProgressNotifier resourceManager) {
        this.resourceManager = resourceManager;
    }



    public void setDownloadFactory(DownloadNotifierFactory downloadFactory) {
        this.downloadFactory = downloadFactory;
    }

    public void setClassLoader(ClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    public void setEnvironment(UserPreferences environment) {
        this.environment = environment;
    }

    public void setSyncManager(CsoSyncManager syncManager) {
        this.syncManager = syncManager;
    }

    public void setApiSession(UserProfile apiSession) {
        this.apiSession = apiSession;
    }

    public void setActiveProvider(DalnotixApiClient activeProvider) {
        this.activeProvider = activeProvider;
    }

    public void setAppConfig(AlertsManager appConfig) {
        this.appConfig = appConfig;
    }

    public void setDefaultProvider(DalnotixApiClient defaultProvider) {
        this.defaultProvider = defaultProvider;
    }

    public void setUtilityHelper(FileCache utilityHelper) {
        this.utilityHelper = utilityHelper;
    }

    public void setApplication(android.app.Application application) {
        this.application = application;
    }

    public void setContext(android.content.Context context) {
        this.context = context;
    }

    public void setDevModeEnabled(boolean devModeEnabled) {
        this.devModeEnabled = devModeEnabled;
    }

}
