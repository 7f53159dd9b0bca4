/*
 * Hosts the bottom-navigation shell shown after login: it inflates the navigation graph, picks the
 * start tab from stored org feature data and builds the activity-scoped view models whose LiveData
 * drive tab visibility, the notices badge, review prompts and activity routing. Incoming intents
 * from creation, onNewIntent and child activity results are sorted into tab switches, filter
 * states and launches of course, manager, book or search screens. Deep links from local
 * notifications wait on navigationReady, which the destination-changed listener sets; until then
 * pendingLocalNotification holds them and setupNavigationReselect retries. defaultTab, selectedTab
 * and selectTabOnResume decide which tab is shown after results, resumes and recreation.
 */
package com.dalnotix.android;

import android.Manifest;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dalnotix.android.axis.AssignCourseActivity;
import com.dalnotix.android.axis.ConnectionStateMonitor;
import com.dalnotix.android.axis.CourseDetailActivity;
import com.dalnotix.android.axis.DalnotixRepository;
import com.dalnotix.android.axis.ManagerActivity;
import com.dalnotix.android.axis.PermissionUtils;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.SetUpNoticeState;
import com.dalnotix.android.axis.alerts.ActivityNavigationDestination;
import com.dalnotix.android.axis.alerts.ActivitySelected;
import com.dalnotix.android.axis.alerts.AlertsFeature;
import com.dalnotix.android.axis.alerts.NoticesFeature;
import com.dalnotix.android.axis.alerts.NotificationsFeature;
import com.dalnotix.android.axis.alerts.Update;
import com.dalnotix.android.axis.alerts.viewmodel.AlertsViewModel;
import com.dalnotix.android.axis.alerts.viewmodel.NetworkConnectivityViewModel;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.AnalyticsUtils;
import com.dalnotix.android.axis.analytics.AppEvents;
import com.dalnotix.android.axis.analytics.CallBackInterface;
import com.dalnotix.android.axis.analytics.ConversionEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.axis.analytics.LibraryEvents;
import com.dalnotix.android.axis.analytics.ManageTeamsEvents;
import com.dalnotix.android.axis.analytics.MyCoursesEvents;
import com.dalnotix.android.axis.analytics.NavigationEvents;
import com.dalnotix.android.axis.analytics.NoticesEvents;
import com.dalnotix.android.axis.analytics.TeamCoursesEvents;
import com.dalnotix.android.axis.learning.LearningEnabled;
import com.dalnotix.android.axis.learning.OrgFeaturesLiveData;
import com.dalnotix.android.axis.learning.SwitchTeamController;
import com.dalnotix.android.axis.learning.TeamManagerFilterState;
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsSingleStepData;
import com.dalnotix.android.axis.learning.coachingAndFeedback.CoachingApprovalsStepsData;
import com.dalnotix.android.axis.learning.repository.FieldReportingRepository;
import com.dalnotix.android.axis.learning.repository.LearningRepository;
import com.dalnotix.android.axis.learning.ui.ManageTeamActivity;
import com.dalnotix.android.axis.learning.ui.ReportingCourseData;
import com.dalnotix.android.axis.learning.ui.SwitchTeamFragment;
import com.dalnotix.android.axis.learning.ui.TeamCourseAssignee;
import com.dalnotix.android.axis.learning.utils.AlertTypeWithTeam;
import com.dalnotix.android.axis.learning.utils.DraftTeamMember;
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModel;
import com.dalnotix.android.axis.learning.viewmodel.FieldReportingViewModelProviderFactory;
import com.dalnotix.android.axis.learning.viewmodel.LearningViewModel;
import com.dalnotix.android.axis.learning.viewmodel.SwitchTeamViewModel;
import com.dalnotix.android.axis.learning.viewmodel.TeamCourseViewModelProviderFactory;
import com.dalnotix.android.axis.learning.viewmodel.TeamCoursesViewModel;
import com.dalnotix.android.axis.learning.viewmodel.UserProfileViewModel;
import com.dalnotix.android.axis.learning.viewmodel.UserProfileViewModelProviderFactory;
import com.dalnotix.android.axis.notices.ui.NoticesHelper;
import com.dalnotix.android.axis.serviceLocator.ServiceLocator;
import com.dalnotix.android.forms.JotFormViewModel;
import com.dalnotix.android.home.FeaturedContentFragmentArgs;
import com.dalnotix.android.home.HomeRepository;
import com.dalnotix.android.home.HomeViewModel;
import com.dalnotix.android.home.HomeViewModelFactory;
import com.dalnotix.android.home.firestoreDatabase.OrgFeatureData;
import com.dalnotix.android.languagePreference.LanguagePreferenceActivity;
import com.dalnotix.android.library.ContentUpdateCheckService;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.utils.EventObserver;
import com.dalnotix.android.utils.FeatureChecks;
import com.dalnotix.android.utils.IntentExtras;
import com.dalnotix.android.utils.LanguageNames;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.OneShotValue;
import com.dalnotix.android.utils.ProgressNotifier;
import com.dalnotix.android.utils.ResultCallback;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.utils.SingleClickListener;
import com.dalnotix.android.widget.BrandedLauncherAppWidgetProvider;
import com.dalnotix.api.CourseAssignment;
import com.dalnotix.api.FeaturedContentNavData;
import com.dalnotix.api.Team;
import com.dalnotix.axis.Brand;
import com.dalnotix.axis.OrgFeatures;
import com.dalnotix.axis.Site;
import com.dalnotix.s9object.LanguagePreferenceData;

import app.language.LanguagePreferenceFetcher;
import app.prefs.PreferencesStore;
import app.firebase.FirebaseManager;
import app.sync.CsoSyncManager;
import app.sync.ScopeType;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.Pair;

public class MainActivity extends LoggedInActivity implements
        AlertDialogFragment.OnAlertDialogClickListener,
        LibraryManager.LibraryUpdateListener,
        LanguageFilterDialog.LanguageDialogListener, SwitchTeamController.OnTeamSelectedListener, SwitchTeamFragment.OnTeamSwitchedListener, ProgressNotifier.ProgressListener, NoticesHelper {

    /**
     * Log tag passed to LogUtils, including from the static review-result logger, which has no
     * instance to read it from.
     */
    protected static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and outlives recreation; onCreate sets it from
     * stored OrgFeatureData (library or home), onHomeSettingsChanged can move it to library, and
     * onResume compares selectedTab against it.
     */
    protected static int defaultTab = TabIds.homeTabId;

    // set when a local notification arrives before navigation is ready
    private boolean pendingLocalNotification = false;

    /**
     * Reset in onResume so clicks blocked by the guard are accepted again after returning to this
     * screen.
     */
    private final SingleClickListener.ClickGuard clickGuard = new SingleClickListener.ClickGuard();

    /**
     * Set by showWelcomeToast or restored from saved state. When true, onCreate does not register
     * the library listener and onLibraryUpdateFinished does not show the welcome toast again.
     */
    private boolean showWelcome = false;

    /**
     * Keeps the corrupted-book dialog to one showing per intent; saved across recreation and
     * cleared in onNewIntent so a new intent can show it again.
     */
    private boolean bookCorrupted = false;
    public Toolbar mainToolbar;
    /**
     * Image view inside the toolbar, looked up by findToolbar and hidden on notice screens.
     */
    private View mainImageTab = null;
    private PreferencesStore preferencesStore;


    /**
     * Used by onLibraryUpdated to schedule a global sync for siteId.
     */
    private CsoSyncManager syncManager;
    /**
     * Assigned at the end of onCreate from the API context; onCreate also declares a local of the
     * same name that is used only for the Crashlytics key.
     */
    private String siteId;

    /**
     * Id of the current navigation destination, updated on every destination change and written to
     * the saved-state bundle.
     */
    int selectedTab = defaultTab;
    /**
     * Set when the library result arrives before the activity is STARTED; onResume consumes it and
     * clears it.
     */
    private boolean selectTabOnResume;
    protected BottomNavigationView bottomNavigation;
    /**
     * Kept so the dismiss icon can cancel the dialog and onSaveInstanceState can tell whether it
     * is on screen.
     */
    private AlertDialog assignmentDialog;
    private AlertsViewModel alertsViewModel;
    private UserProfileViewModel userProfileViewModel;
    LearningViewModel learningViewModel;
    private TeamCoursesViewModel teamCoursesViewModel;
    HomeViewModel homeViewModel;
    FieldReportingViewModel fieldReportingViewModel;
    private SwitchTeamViewModel switchTeamViewModel;
    private Gson gson;
    private ActivityTypeResolver activityTypeResolver;
    protected DalnotixApplication dalnotixApplication;
    private ConnectionStateMonitor connectionStateMonitor;
    private ConstraintLayout noInternetBanner;
    private FirebaseCrashlytics crashlytics;
    private NavController navController;
    /**
     * Becomes true on the first destination change; until then local-notification deep links are
     * deferred through pendingLocalNotification.
     */
    private boolean navigationReady;
    private NetworkConnectivityViewModel networkConnectivityViewModel;
    private AnalyticsDataSource analyticsDataSource;
    private SetUpNoticeState setUpNoticeState;
    private OrgFeaturesLiveData orgFeaturesLiveData;


    /**
     * Persists the chosen languages as JSON, then applies them to the library list only when the
     * current destination's label is the library label and the shown fragment is added. The dialog
     * is dismissed in every case.
     */
    @Override
    public void onLanguagesSelected(androidx.appcompat.app.AppCompatDialogFragment languageDialog, Set selectedLanguage) {
        String languageDataString = gson.toJson(selectedLanguage);
        preferencesStore.setFilterLanguageArray(languageDataString);

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // Replaces the navController field with the host's controller, or null when no host
        // fragment is found.
        navController = navHostFragment != null ? navHostFragment.getNavController() : null;
        // Apply the language filter to the library fragment if it is shown
        if (navHostFragment != null) {
            List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();
            if (fragments.size() > 0) {
                // The first child of the nav host's child manager is taken as the fragment being
                // shown.
                Fragment fragmentToShow = fragments.get(0);
                CharSequence destinationLabel;
                if (navController.getCurrentBackStackEntry() != null) {
                    destinationLabel = navController.getCurrentBackStackEntry().getDestination().getLabel();
                } else {
                    destinationLabel = null;
                }
                // Matching on the destination label identifies the library screen before the cast;
                // isAdded skips a fragment that is detached.
                if (destinationLabel != null && destinationLabel.equals(getResources().getString(R.string.library_fragment_label)) && fragmentToShow.isAdded()) {
                    ((LibraryFragment) fragmentToShow).applyLibraryOptions(selectedLanguage);
                }
            }
        }
        languageDialog.dismiss();
    }

    @Override
    public void onLanguageSelectionCancelled(androidx.appcompat.app.AppCompatDialogFragment languageDialog) {
        languageDialog.dismiss();
    }

    //Firebase Analytics Manage team screen
    public void logManageTeamsScreen() {
        dalnotixApplication.logFirebaseEventWithParams(analyticsDataSource.getFirebaseAnalyticsEventWithParams(EventTypes.MANAGE_TEAMS_EVENTS, ManageTeamsEvents.SCREEN_NAME.getLookupKey()));
    }

    //Firebase Analytics for Team Course Screen
    public void logTeamCoursesScreen() {
        dalnotixApplication.logFirebaseEventWithParams(analyticsDataSource.getFirebaseAnalyticsEventWithParams(EventTypes.TEAM_COURSES_EVENT, TeamCoursesEvents.SCREEN_NAME.getLookupKey()));
    }

    public void selectLibraryTab() {
        bottomNavigation.setSelectedItemId(TabIds.libraryTabId);
    }

    public void selectMyCoursesTab() {
        bottomNavigation.setSelectedItemId(TabIds.trainingTabId);
        learningViewModel.storeCurrentTab("MY_COURSES_TAB");
    }

    public void selectTab(final int tabId){
        bottomNavigation.setSelectedItemId(tabId);
    }

    /**
     * The review manager decides asynchronously whether to show the store review; the future's
     * completion is only logged.
     */
    void promptAppReview(ConversionEvents event) {
        DalnotixApplication instance = ((DalnotixApplication) getApplication());
        CompletableFuture<Boolean> task =
                instance.getAxisReviewManager().promptReviewAsync(this, event);
        // Passing the UI thread executor runs the logging callback on the main thread for both
        // success and exceptional completion.
        task.whenCompleteAsync(
                (result, exception) -> MainActivity.logAppReviewResult(result, exception),
                this.getUiThreadExecutor());
    }

    /**
     * A non-null exception is logged as an error; otherwise the Boolean result is logged, which
     * the message reports as whether the review timestamp was updated.
     */
    private static void logAppReviewResult(Boolean result, Throwable exception) {
        if (exception != null) {
            LogUtils.logErrorWithThrowable(MainActivity.TAG, "App Review Exception", exception);
        } else {
            LogUtils.logDebug(MainActivity.TAG, "App Review Completed, timestampUpdated = " + result);
        }
    }

    private void refreshUnreadNotices() {
        setUpNoticeState.updateUnreadNoticesState();
    }

    /**
     * A null value carries no features, so only a non-null update triggers a refetch of team and
     * personal notifications.
     */
    private void onOrgFeaturesChanged(OrgFeatures orgFeatures) {
        if (orgFeatures != null) {
            fetchAllNotifications();
        }
    }

    /**
     * Receives the read count from the read-state event and adds the resource manager's progress
     * when notices are enabled. Example: 3 read and progress 2 with notices enabled gives a badge
     * of 5; with notices disabled it shows 3. Returns null to satisfy the Kotlin Unit signature
     * that EventObserver expects.
     */
    private Unit updateNoticesBadge(Integer it) {
        int previcouslyDisplayed = alertsViewModel.getNoticesFeatureState().getValue() instanceof NoticesFeature.Enabled ? AppServices.getInstance().getResourceManager().getProgress() : 0;
        setNoticesBadge(previcouslyDisplayed + it);
        return null;
    }

    private void setInitialTeam(String teamId) {
        teamCoursesViewModel.setInitialTeamId(teamId);
    }

    /**
     * Propagates connectivity to the four view models that hold it. When connected the offline
     * banner is hidden; when disconnected it is shown only if the current destination is an update
     * screen, with -1 standing in when there is no destination, and otherwise it is left as it
     * was.
     */
    private void onInternetConnectionChanged(Boolean isConnected) {
        learningViewModel.setInternetConnection(isConnected);
        alertsViewModel.setInternetConnection(isConnected);
        homeViewModel.setInternetConnection(isConnected);
        userProfileViewModel.setInternetConnection(isConnected);
        if (isConnected) {
            noInternetBanner.setVisibility(View.GONE);
        } else {
            int currentTab = navController.getCurrentDestination() != null ? navController.getCurrentDestination().getId() : -1;
            if (activityTypeResolver.isUpdateScreen(currentTab)) {
                noInternetBanner.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adapter that lets the EventObserver callback, which must return Unit, call the routing
     * method.
     */
    private Unit handleActivitySelected(ActivitySelected activitySelected) {
        routeActivitySelection(activitySelected);
        return null;
    }

    /**
     * Adapter for the pin-widget event; requestPinWidget is marked as needing API 26.
     */
    private Unit onPinWidgetRequested(Unit unit) {
        requestPinWidget();
        return null;
    }

    /**
     * The candidate starts at the current default and can only change to library, so this observer
     * moves the default to library and does not move it back. Example: default is home and
     * shouldDefaultToLibrary is true, so defaultTab becomes library, the graph is re-set with that
     * start destination and the library tab is selected. If the default is already library nothing
     * happens.
     */
    private void onHomeSettingsChanged(NavGraph navGraph, Pair homeSettings) {
        int destination = defaultTab;
        if (((OrgFeatureData) homeSettings.getFirst()).getShouldDefaultToLibrary()) {
            destination = TabIds.libraryTabId;
        }
        if (destination != defaultTab) {
            defaultTab = destination;
            navGraph.setStartDestination(defaultTab);
            navController.setGraph(navGraph);
            bottomNavigation.setSelectedItemId(defaultTab);
        }
    }

    /**
     * Runs on every destination change: it marks navigation as ready, records the destination as
     * selectedTab, rebuilds the toolbar and offline banner for it and shows the bottom bar. The
     * branches then log the tab's analytics event or hide the bottom bar; the notices list, the
     * notice detail and any destination not listed hide it.
     */
    private void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
        navigationReady = true;

        selectedTab = destination.getId();

        int tabId = selectedTab;
        // Clearing first stops menus from earlier destinations from piling up; the notice detail
        // branch inflates its download menu after this.
        mainToolbar.getMenu().clear();
        updateToolbarForTab(tabId);
        updateOfflineBanner(tabId);
        bottomNavigation.setVisibility(View.VISIBLE);

        if (tabId == TabIds.libraryTabId) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.LIBRARY_TAB.getLookupKey());
        } else if (tabId == TabIds.trainingTabId) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.TRAINING_TAB.getLookupKey());
        } else if (tabId == TabIds.alertsTabId) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.UPDATES_TAB.getLookupKey());
        } else if (tabId == TabIds.profileTabId) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.PROFILE_TAB.getLookupKey());
        } else if (tabId == R.id.noticesListFragment) {
            logAnalyticsNoticesEvents(NoticesEvents.SCREEN_NAME.getLookupKey());
            bottomNavigation.setVisibility(View.GONE);
        } else if (tabId == R.id.NoticeDetail) {
            // The notice detail screen is the only destination here that gets a toolbar menu,
            // inflated after the clear above.
            mainToolbar.inflateMenu(R.menu.notices_download);
            bottomNavigation.setVisibility(View.GONE);
        } else if (tabId == TabIds.homeTabId) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.NAVIGATION_EVENT, NavigationEvents.HOME_TAB.getLookupKey());
        } else {
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * The training tab is hidden for any state other than LearningEnabled.Enabled.
     */
    private void updateLearningTab(LearningEnabled isEnabled) {
        boolean enabled = isEnabled instanceof LearningEnabled.Enabled;
        bottomNavigation.getMenu().findItem(TabIds.trainingTabId).setVisible(enabled);
    }

    /**
     * The alerts tab is hidden for any state other than AlertsFeature.Enabled.
     */
    private void updateAlertsTab(AlertsFeature featureState) {
        boolean enabled = featureState instanceof AlertsFeature.Enabled;
        bottomNavigation.getMenu().findItem(TabIds.alertsTabId).setVisible(enabled);
    }

    /**
     * Uses the last read-state value through peekValue, or 0 when there is none, and adds the
     * resource manager's progress only when notices are enabled. Example: 4 read and progress 1
     * gives 5 when enabled and 4 when not.
     */
    private void updateNoticesBadgeForFeature(NoticesFeature notificationsFeature) {

        OneShotValue<Integer> readState = alertsViewModel.getReadState().getValue();
        int previouslyRead = (readState != null) ? readState.peekValue() : 0;
        int unread = notificationsFeature instanceof NoticesFeature.Enabled ?
                previouslyRead + AppServices.getInstance().getResourceManager().getProgress() : previouslyRead;

        setNoticesBadge(unread);
    }

    private Unit onCompletedCourseRating(Unit level) {
        promptAppReview(ConversionEvents.MY_COURSE_COMPLETED_STORE_RATING);
        return null;
    }

    /**
     * Observed so the notifications feature LiveData has an active observer; the value is ignored.
     */
    private static void onNotificationsFeature(NotificationsFeature notificationsFeature) {
        // The notifications feature state is not acted on here.
    }


    /**
     * Does nothing until onCreate has created alertsViewModel; otherwise requests both team and
     * personal notifications.
     */
    public void fetchAllNotifications() {
        if (alertsViewModel != null) {
            alertsViewModel.fetchAllTeamNotification();
            alertsViewModel.fetchAllMyNotification();
        }
    }

    /**
     * Starts the content update check and clears the app-started flag that onLibraryUpdateFinished
     * checks, so a later library update does not start another check unless the flag is set again.
     */
    private void startContentUpdate() {
        ContentUpdateCheckService.startContentUpdateCheck(this, true);
        DalnotixApplication.setAppStarted(false);
    }

    private void handleLocalNotificationIntent(Intent intent) {
        // Check if the intent is a local notification intent
        if (intent.hasExtra("com.dalnotix.android.axis.notifications.LOCAL_NOTIFICATION_INTENT")) {
            // Clear the notification counts in the data sources.
            dalnotixApplication.getLocalNotificationsDataSource().clearNotificationsCount();
            // The course-assigned count and pending notices are cleared together with the local
            // count so every source agrees the notification was handled.
            dalnotixApplication.getCourseAssignedNotificationsDataSource().clearNotificationsCount();
            dalnotixApplication.getPendingNoticeStore().clearPending();

            // Handle the deep link now, or once navigation is ready
            if (this.navigationReady) {
                // Navigation is ready, so the deep link is handled now and any deferred request is
                // dropped.
                handleDeepLink(intent);
                pendingLocalNotification = false;
            } else {
                // Deferred: setupNavigationReselect calls this method again with getIntent, which
                // clears the counts a second time and handles the link if navigation is ready by
                // then.
                pendingLocalNotification = true;
            }
        }
    }


    /**
     * Reselecting a tab only matters for the library fragment, found through the fragment
     * container and identified by its tag, which scrolls back to the top when no filter is set.
     */
    private void onTabReselected(MenuItem item) {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (current != null && "library_tab".equals(current.getTag())) {
            // The library fragment is identified by its tag.
            ((LibraryFragment) current).scrollToTopIfNoFilter();
        }
    }

    /**
     * Notice screens show the toolbar with a white background, hide the image tab and tint the
     * overflow icon white; every other destination hides the toolbar.
     */
    private void updateToolbarForTab(int destinationId) {
        if (activityTypeResolver.isNoticeScreen(destinationId)) {
            mainToolbar.setVisibility(View.VISIBLE);
            mainImageTab.setVisibility(View.GONE);
            mainToolbar.setBackground(this.getDrawable(R.color.white));
            setOverflowMenuButtonColor(Color.WHITE);
        } else {
            mainToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * The banner shows only on update screens when the monitor holds false; a null value, before
     * any connectivity report, counts as online.
     */
    private void updateOfflineBanner(int destinationId) {
        if (activityTypeResolver.isUpdateScreen(destinationId) && connectionStateMonitor.getValue() != null
                && !connectionStateMonitor.getValue()) {
            noInternetBanner.setVisibility(View.VISIBLE);
        } else {
            noInternetBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Handles only intents carrying a search_query extra. The library id is looked up by name with
     * 0 as the default; the library tab is selected if it is not already, then the query is
     * forwarded to the search results activity.
     */
    private void handleSearchQueryIntent(@Nullable Intent maybeIntentWithQuery) {
        if (maybeIntentWithQuery == null || !maybeIntentWithQuery.hasExtra("search_query")) {
            return;
        }
        // Check if "Library" tab should be selected.
        Integer libraryId = TabIds.getTabIdsByName().getOrDefault("library_tab", 0);
        if (bottomNavigation != null && libraryId != null && bottomNavigation.getSelectedItemId() != libraryId.intValue()) {
            bottomNavigation.setSelectedItemId(TabIds.libraryTabId);
        }
        Intent intent = new Intent(this, MyLibrarySearchResultActivity.class);
        intent.putExtra("search_query", maybeIntentWithQuery.getStringExtra("search_query"));
        startActivity(intent);
    }

    /**
     * Cancels the success dialog and then lets the learning view model decide whether to show the
     * app review.
     */
    private void onDismissAssignmentDialog(View view) {
        assignmentDialog.cancel();
        // Shows the app review after dismissing the dialog
        learningViewModel.showAppReviewAfterCourseAssignment();
    }

    private void startMyCourseActivityForResult(Intent courseDetailIntent) {
        // The request code routes the result to the course-detail branch of onActivityResult.
        startActivityForResult(courseDetailIntent, CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE);
    }

    private void startManagerActivityForResult(Intent managerActivity) {
        // The request code routes the result to the manager branch of onActivityResult, which
        // reopens the teams tab.
        startActivityForResult(managerActivity, ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE);
    }

    /**
     * Clears the pin request first so the home screen stops offering it. With a site slug a
     * branded preview is attached to the options; without one, options are null and the launcher
     * uses its default preview. No success callback is passed.
     */
    @RequiresApi(api = 26)
    private void requestPinWidget() {
        homeViewModel.setRequestPinWidget(false);
        if (dalnotixApplication.getAxisManager() != null && dalnotixApplication.getAxisManager().getAxis() != null) {
            Bundle options = new Bundle();
            Site site = dalnotixApplication.getAxisManager().getAxis().site;
            if (site != null && site.slug != null) {
                RemoteViews preview = BrandedLauncherAppWidgetProvider.Companion.createPreview(dalnotixApplication, site.slug);
                options.putParcelable(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW, preview);
            } else {
                options = null;
            }
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(dalnotixApplication);
            ComponentName widgetProvider = new ComponentName(this, BrandedLauncherAppWidgetProvider.class);
            appWidgetManager.requestPinAppWidget(widgetProvider, options, null);
        }
    }

    /**
     * Looks up the tab id by name, defaulting to 0 for unknown names. If the name is null or the
     * tab is already selected it returns early, still storing the training filters when the target
     * is the training tab; that early return also keeps a null name away from the string switch,
     * which would throw. Example: already on training with filter TEAMS_TAB only stores the
     * filter. An unknown name gets id 0 and matches no case.
     */
    private void navigateToTab(String tabName, String filter, String filterByState) {
        Map<String, Integer> nameToId = TabIds.getTabIdsByName();
        Integer destinationId = nameToId.getOrDefault(tabName, 0);
        Integer targetTrainingId = TabIds.getTabIdsByName().getOrDefault("training_tab", 0);

        // Only switch tabs if currently on a different tab.
        if (tabName == null || destinationId == null || bottomNavigation.getSelectedItemId() == destinationId.intValue()) {
            if (tabName != null && destinationId != null && destinationId.equals(targetTrainingId)) {
                storeTabAndFilter(filter, filterByState);
            }
            return;
        }

        switch (tabName) {
            case "library_tab":
                bottomNavigation.setSelectedItemId(TabIds.libraryTabId);
                break;
            case "training_tab":
                // Filters are stored before the tab is selected so the training screen reads them
                // when it opens.
                storeTabAndFilter(filter, filterByState);
                bottomNavigation.setSelectedItemId(TabIds.trainingTabId);
                break;
            case "profile_tab":
                bottomNavigation.setSelectedItemId(TabIds.profileTabId);
                break;
            case "home_tab":
                bottomNavigation.setSelectedItemId(TabIds.homeTabId);
                break;
            case "alerts_tab":
                bottomNavigation.setSelectedItemId(TabIds.alertsTabId);
                break;
        }
    }


    /**
     * The badge sits on the alerts tab and is hidden at zero. A two-character limit makes larger
     * counts show in BadgeDrawable's overflow form. The bar gets 8 pixels of top padding while the
     * badge shows, so it has room above the icon.
     */
    private void setNoticesBadge(int unread) {
        if (bottomNavigation != null) {
            BadgeDrawable badgeDrawable = bottomNavigation.getOrCreateBadge(TabIds.alertsTabId);
            badgeDrawable.setMaxCharacterCount(2);
            badgeDrawable.setVisible(unread > 0);
            badgeDrawable.setNumber(unread);

            int paddingTop = unread > 0 ? 8 : 0;
            bottomNavigation.setPadding(0, paddingTop, 0, 0);
        }
    }

    /**
     * Selects the teams sub tab of the training tab and applies the manager filter from the intent.
     */
    private void openTeamManagerTab(Intent intent) {
        // Refreshes notifications, opens the teams sub tab of the training tab and applies the
        // manager filter from the intent extra, which may be null.
        fetchAllNotifications();
        bottomNavigation.setSelectedItemId(TabIds.trainingTabId);
        learningViewModel.storeCurrentTab("TEAMS_TAB");
        String filterState = intent.getStringExtra("com.dalnotix.android.axis.TEAM_MANAGER_TAB_DESTINATION");
        learningViewModel.updateManagerFilterState(filterState);
    }

    /**
     * The dialog is not cancelable, so the cancel icon in the custom view is the way out; its
     * handler uses the stored assignmentDialog field.
     */
    private void showAssignmentSuccessDialog() {
        // Manually inflate a custom view since we want to be able to interact with some of the
        // views inside of it.
        View customView = getLayoutInflater().inflate(R.layout.custom_alert_successful_assignment, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        builder.setCancelable(false);
        ImageView dismiss = customView.findViewById(R.id.cancel);
        assignmentDialog = builder.create();
        dismiss.setOnClickListener(this::onDismissAssignmentDialog);
        assignmentDialog.show();
    }


    /**
     * Reacts to the loginType extra: signup shows a welcome toast; login refreshes any placed
     * branded widgets and asks the home screen to offer pinning when the launcher supports it. Any
     * non-null login type marks the welcome as shown.
     */
    private void showWelcomeToast() {
        String loginType = getIntent().getStringExtra("loginType");
        if (loginType != null) {
            if (loginType.equals("signup")) {
                Toast.makeText(this, R.string.library_welcome_after_axis_login_flow, Toast.LENGTH_SHORT).show();
            } else if (loginType.equals("login")) {
                PackageManager pm = getPackageManager();
                if (pm.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)) {
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(dalnotixApplication);
                    ComponentName componentName = new ComponentName(dalnotixApplication, BrandedLauncherAppWidgetProvider.class);
                    // Placed widgets of the branded provider; an empty array means there is
                    // nothing to refresh.
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
                    if (appWidgetIds.length > 0) {
                        // Updates existing widgets with the branded layout
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.layout.branded_launcher_app_preview);
                    }
                    // Pinning is offered only when the launcher reports support for pin requests.
                    boolean canPinWidget = appWidgetManager.isRequestPinAppWidgetSupported();
                    if (canPinWidget) {
                        // Show pin widget in Home page.
                        homeViewModel.setRequestPinWidget(true);
                    }
                }
            }
            showWelcome = true;
        }
    }

    /**
     * Store filter type and status to be used by the training tab
     */
    private void storeTabAndFilter(String filter, String filterByState) {
        if (filter != null) {
            learningViewModel.storeCurrentTab(filter);
        }
        learningViewModel.updateManagerFilterState(filterByState);
    }

    private void openTeamsTab() {
        fetchAllNotifications();
        bottomNavigation.setSelectedItemId(TabIds.trainingTabId);
        learningViewModel.storeCurrentTab("TEAMS_TAB");
    }

    /**
     * Builds the intent that starts this activity as a new task after sign up or login.
     */
    public static Intent createLoginIntent(@NonNull Context context, String signUpOrLogin) {
        DalnotixApplication.get2(context).initialize();
        LanguageNames.applyContentUpdateSettings(context);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("loginType", signUpOrLogin);

        return intent;
    }


    /**
     * Opens the table of contents of the given book, or tells the user that it is unavailable.
     */
    private void openBook(String bundleHistoryId) {

        boolean bookAvailable = mLibrary != null && mLibrary.getBundle(bundleHistoryId) != null;

        if (!bookAvailable) {
            // Display Book cannot be opened.
            Toast.makeText(this, getResources().getString(R.string.unavailable_book), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, TocActivity.class);
            // Clear any previous TocActivitys that have been launched
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
            // Request code 11113 is matched in onActivityResult, which logs the library screen and
            // may offer an app review.
            startActivityForResult(intent, 11113);
        }
    }



    /**
     * All Indirect sign off requests will be handled here
     */
    private void handleDeepLink(Intent intent) {
        if (dalnotixApplication.getAccountManager().hasAccessToken() && intent != null) {
            if (intent.hasExtra("com.dalnotix.android.axis.SIGN_OFF_REQUEST")) {
                openTeamManagerTab(intent);
                Update alertLink = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.SIGN_OFF_REQUEST", Update.class);
                Intent managerActivity = new Intent(this, ManagerActivity.class);
                managerActivity.putExtra("com.dalnotix.android.axis.ALERT_DATA", alertLink);
                startManagerActivityForResult(managerActivity);
            } else if (intent.hasExtra("com.dalnotix.android.axis.UGC_SIGN_OFF_REQUEST")) {
                openTeamManagerTab(intent);
                // Go to a specific course in the trainee list.
                Intent managerActivity = new Intent(this, ManagerActivity.class);
                CoachingApprovalsStepsData courseDataForUGC = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.UGC_SIGN_OFF_REQUEST", CoachingApprovalsStepsData.class);
                CoachingApprovalsSingleStepData steps = null;
                if (courseDataForUGC != null) {
                    // The course id comes from the first step; without one no reporting data or
                    // step data is attached.
                    String courseId = courseDataForUGC.getStepsData().get(0).getAssignedCourseId();
                    if (courseId != null) {
                        ReportingCourseData reportingCourseData = new ReportingCourseData(courseId, null);
                        managerActivity.putExtra("REPORTING_COURSE_DATA", reportingCourseData);
                        // Single-step sign-off data is built only when there is exactly one step.
                        if (courseDataForUGC.getStepsData().size() == 1 && courseDataForUGC.getStepsData().get(0) != null) {
                            steps = new CoachingApprovalsSingleStepData(courseDataForUGC.getUserId(), courseDataForUGC.getLearnerName(), courseDataForUGC.getStepsData().get(0));
                        }
                        if (steps != null) {
                            managerActivity.putExtra("COACHING_AND_FEEDBACK_SIGN_OFF_STEP_DATA", steps);
                        }
                    }
                }
                startManagerActivityForResult(managerActivity);
            } else if (intent.hasExtra("com.dalnotix.android.axis.COURSE_ASSIGNED_NOTIFICATION")) {
                // The training tab and its sub tab are selected before the course detail screen
                // opens over them.
                navigateToTab(intent.getStringExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION"), intent.getStringExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION"), null);
                String courseId = intent.getStringExtra("com.dalnotix.android.axis.COURSE_ASSIGNED_NOTIFICATION");
                Intent courseDetailIntent = new Intent(this, CourseDetailActivity.class);
                courseDetailIntent.putExtra("SELECTED_COURSE_ID", courseId);
                startMyCourseActivityForResult(courseDetailIntent);
            } else if (intent.hasExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE")) {
                openTeamManagerTab(intent);
                TeamCourseAssignee courseAssignee = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE", TeamCourseAssignee.class);
                Intent managerActivity = new Intent(this, ManagerActivity.class);
                managerActivity.putExtra("com.dalnotix.android.axis.REMOTE_SIGN_OFF_NOTIFICATION", courseAssignee);
                // The update attached to a team course link is forwarded only when the intent
                // carries it.
                if (intent.hasExtra("com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE_ID")) {
                    Update alertLink = IntentExtras.getExtra(intent, "com.dalnotix.android.axis.NAVIGATE_TO_TEAM_COURSE_ID", Update.class);
                    managerActivity.putExtra("com.dalnotix.android.axis.REMOTE_SIGN_OFF_UPDATE", alertLink);
                }
                startManagerActivityForResult(managerActivity);
            } else if (intent.hasExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION")) {
                // Only tab, sub tab and manager filter are applied here; no child screen is
                // started.
                navigateToTab(intent.getStringExtra("com.dalnotix.android.axis.TRAINING_TAB_DESTINATION"), intent.getStringExtra("com.dalnotix.android.axis.VIEW_PAGER_DESTINATION"), intent.getStringExtra("com.dalnotix.android.axis.TEAM_MANAGER_TAB_DESTINATION"));
            }
        }
    }

    /**
     * Maps the selected activity's destination type to a book, tab or child screen. Each case
     * casts getDetail to the type it expects (book id string, CourseAssignment, Update). Types not
     * listed are ignored.
     */
    private void routeActivitySelection(@NonNull ActivitySelected selected) {
        ActivityNavigationDestination destination = selected.getDestinationType();
        switch (destination) {
            case BOOK:
                openBook((String) selected.getDetail());
                break;
            case LIBRARY:
                navigateToTab("library_tab", null, null);
                break;
            case ASSIGNED_COURSE:
                Intent intent = new Intent(this, CourseDetailActivity.class);
                CourseAssignment course = (CourseAssignment) selected.getDetail();
                intent.putExtra("SELECTED_ASSIGNED_COURSE", course);
                // Training and the My Courses sub tab are selected first so the course detail
                // screen returns to them.
                bottomNavigation.setSelectedItemId(TabIds.trainingTabId);
                learningViewModel.storeCurrentTab("MY_COURSES_TAB");
                ActivityCompat.startActivityForResult(this, intent, CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE, null);
                break;
            case MY_COURSES:
                navigateToTab("training_tab", "MY_COURSES_TAB", null);
                break;
            case TEAM_COURSES:
                NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.fragment_container);
                if (navHostFragment != null) {

                    try {
                        // Clears the alerts tab's saved back stack and pops back to it before
                        // switching tabs; navigation exceptions are swallowed so the tab switch
                        // still happens.
                        navHostFragment.getNavController().clearBackStack(R.id.alerts_tab);
                        navHostFragment.getNavController().popBackStack(R.id.alerts_tab, false);

                    }catch (Exception ex){
                        // Navigation errors are ignored here.
                    }
                }
                // The resolver turns the selected detail into the manager filter state for the
                // teams sub tab.
                navigateToTab("training_tab", "TEAMS_TAB", activityTypeResolver.typeForActivity(selected.getDetail()));
                break;
            case SIGN_OFF_REQUEST:
                // Set the sub tab filter state manually
                String completed = new TeamManagerFilterState.Approvals().getType();
                learningViewModel.updateManagerFilterState(completed);

                Update alert = (Update) selected.getDetail();
                Intent managerActivity = new Intent(this, ManagerActivity.class);
                managerActivity.putExtra("com.dalnotix.android.axis.ALERT_DATA", alert);
                startManagerActivityForResult(managerActivity);
                break;
            default:
                break;
        }
    }

    /**
     * Handles only the push notice action; it logs the push event and, when an objectId is present
     * and featured content is enabled in the stored org features, navigates to the featured
     * content screen with that id.
     */
    private void handlePushNoticeIntent(@NonNull Intent intent) {
        if ("com.dalnotix.android.axis.PUSH_NOTICE_DETAIL".equals(intent.getAction())) {
            dalnotixApplication.logAnalyticsEvent(EventTypes.APP_EVENT, AppEvents.PUSH_NOTIFICATION.getLookupKey());
            String objectId = intent.getStringExtra("objectId");
            if (objectId != null && FeatureChecks.isFeaturedContentEnabled(orgFeaturesLiveData.getValueFromPreferences())) {

                FeaturedContentNavData featuredContentNavData = new FeaturedContentNavData(objectId, null);
                FeaturedContentFragmentArgs featuredContentFragmentArgs = new FeaturedContentFragmentArgs(featuredContentNavData);

                navController.navigate(R.id.featured_content_fragment, featuredContentFragmentArgs.toBundle());
            }
        }
    }

    /**
     * Each extra is removed and the intent re-set once acted on, so a later read of getIntent,
     * such as after recreation, does not repeat the review prompt or the dialog. The dialog also
     * waits while bookCorrupted is set.
     */
    private void handleReviewAndCorruptIntent(Intent intent) {
        if (intent.getBooleanExtra("com.dalnotix.android.axis.MAYBE_OFFER_APP_REVIEW", false)) {
            intent.removeExtra("com.dalnotix.android.axis.MAYBE_OFFER_APP_REVIEW");
            setIntent(intent);
            promptAppReview(ConversionEvents.EXIT_INKDOC_STORE_RATING);
        }
        // Show the alert dialog prompting the user to reload the book
        if (!bookCorrupted && intent.getBooleanExtra("book_corrupt", false)) {
            AlertDialogFragment dialog = new AlertDialogFragment.AlertDialogFragmentBuilder(this)
                    .setTitle(R.string.oops)
                    .setMessage(R.string.error_loading_toc_message)
                    .setPositiveButtonText(android.R.string.ok)
                    .setCancelable(false)
                    .build();
            dialog.show(getSupportFragmentManager(), "adialog");
            bookCorrupted = true;

            intent.removeExtra("book_corrupt");
            setIntent(intent);
        }
    }

    /**
     * Acts only on login intents. With the language preference feature enabled and a known account
     * id, a missing saved preference opens the preference screen marked as coming from login;
     * fetch errors are ignored. Otherwise the notification permission may be requested.
     */
    private void handleLoginIntent(Intent intent, OrgFeatures orgFeatures) {
        if (intent.getStringExtra("loginType") != null) {
            String s9ID = mDalnotixContext.getApiContext() != null && mDalnotixContext.getApiContext().getAccount() != null ? mDalnotixContext.getApiContext().getAccount().s9id : null;
            if (orgFeatures != null && orgFeatures.isFeatureEnabled("enableLanguagePreference") && s9ID != null) {
                LanguagePreferenceFetcher.INSTANCE.fetch(mDalnotixContext.getDefaultProvider().getApiService(), s9ID, new ResultCallback<LanguagePreferenceData>() {
                    @Override
                    public void onSuccess(LanguagePreferenceData languagePreferenceData) {
                        if (languagePreferenceData == null) {
                            Intent selectPreferenceIntent = new Intent(MainActivity.this, LanguagePreferenceActivity.class);
                            selectPreferenceIntent.putExtra("navigationFromLogin", true);
                            startActivity(selectPreferenceIntent);
                        }
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            } else {
                // Registered during onCreate, which meets the rule that registerForActivityResult
                // runs before the activity reaches STARTED.
                ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        MainActivity::onPermissionResult
                );

                // Asks for the notification permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    // Requests only when the system reports no rationale to show and the
                    // permission is not yet granted; when a rationale is due, no request is made.
                    boolean shouldAskForNotificationPermissions = !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS);
                    // If the user has already granted the notifications permission we don't have to ask again
                    if (shouldAskForNotificationPermissions && !new PermissionUtils(this).postNotificationsPermissionGranted()) {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                }
            }
        }
    }

    /**
     * The permission result is not acted on.
     */
    private static void onPermissionResult(Boolean isGranted) {

    }

    /**
     * Besides the reselect listener, this is the retry point for a local notification deferred
     * because navigation was not ready.
     */
    public void setupNavigationReselect() {
        bottomNavigation.setOnNavigationItemReselectedListener(item -> MainActivity.this.onTabReselected(item));
        if (pendingLocalNotification) {
            handleLocalNotificationIntent(getIntent());
        }
    }

    @Override
    public void logAnalyticsNoticesEvents(String screenName, String... category) {
        dalnotixApplication.logFirebaseEventWithParams(analyticsDataSource.getFirebaseAnalyticsEventWithParams(EventTypes.NOTICES_EVENTS, screenName, category));
    }

    /**
     * Dispatches by request code: 1 is the library, then course detail, manager, course
     * assignment, team management, and the book codes 21022 and 11113. Only the manager and
     * assignment branches log the team courses screen on every result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // if coming back from Library
        if ((requestCode == 1) && (resultCode == RESULT_OK)) {
            if (data != null && data.getBooleanExtra("checkForUpdate", false)) {
                ContentUpdateCheckService.startContentUpdateCheck(this, true);
            }
            // Selecting a tab needs a started activity; otherwise onResume handles it through
            // selectTabOnResume, where it selects defaultTab.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                bottomNavigation.setSelectedItemId(TabIds.libraryTabId);
            } else {
                selectTabOnResume = true;
            }
        } else if (requestCode == CourseDetailActivity.COURSE_DETAIL_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK && data != null) {

                // Each extra triggers its own update, so a result can both mark a completed course
                // viewed and refresh both course lists.
                if (data.hasExtra("COMPLETED_COURSE_SELECTED")) {
                    learningViewModel.setCompletedCourseViewed(true);
                }

                if (data.hasExtra("REFRESH_COURSES")) {

                    learningViewModel.completedCoursesRefresh();
                    learningViewModel.activeCoursesRefresh();
                }
            }

            dalnotixApplication.logAnalyticsEvent(EventTypes.MY_COURSES_EVENTS, MyCoursesEvents.SCREEN_NAME.getLookupKey());

        } else if (requestCode == ManagerActivity.MANAGER_DETAIL_ACTIVITY_CODE) {
            // The teams tab is reopened and the screen logged for every manager result, including
            // cancelled ones.
            openTeamsTab();
            if (resultCode == RESULT_OK && data != null) {
                if (data.hasExtra("OFFER_IN_APP_REVIEW")) {
                    promptAppReview(ConversionEvents.TRAINEE_DETAIL_STORE_RATING);
                }
                if (data.hasExtra("REFRESH_ACTIVE_TEAM_COURSES")) {
                    teamCoursesViewModel.activeCoursesRefresh();
                }
                if (data.hasExtra("REFRESH_COMPLETED_TEAM_COURSES")) {
                    teamCoursesViewModel.completedCoursesRefresh();
                }
                // Approvals are refreshed only when the alerts view model exists.
                if (data.hasExtra("com.dalnotix.android.axis.REFRESH_APPROVALS_DATA")) {
                    if (alertsViewModel != null) {
                        alertsViewModel.fetchCriticalNotification();
                        learningViewModel.getPendingApprovals();
                    }
                }
            }
            logTeamCoursesScreen();
        } else if (requestCode == AssignCourseActivity.ASSIGN_COURSE_ACTIVITY_CODE) {

            if (resultCode == RESULT_OK) {
                showAssignmentSuccessDialog();
                learningViewModel.activeCoursesRefresh();
                teamCoursesViewModel.activeCoursesRefresh();
            }
            logTeamCoursesScreen();
        } else if (requestCode == ManageTeamActivity.MANAGE_TEAM_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // Applies the edited team, then looks up the logged-in user's role in the draft
                // member list. Example: members A as member and B as manager with B logged in give
                // manager, so both team course lists refresh; a member role or no match leaves
                // them as they are.
                if (data != null && data.hasExtra("modifiedTeamDetails")) {
                    String loggedUserId = data.getStringExtra("currentUserId");
                    AlertTypeWithTeam alertTypeWithTeam = IntentExtras.getExtra(data, "modifiedTeamDetails", AlertTypeWithTeam.class);
                    teamCoursesViewModel.handleTeamUpdate(alertTypeWithTeam);
                    List<DraftTeamMember> draftTeamMember = alertTypeWithTeam.getTeamWithMembers().getDraftMemberList();
                    String roleType = null;
                    for (int i = 0; i < draftTeamMember.size(); i++) {
                        if (draftTeamMember.get(i).getUserId().equals(loggedUserId)) {
                            roleType = draftTeamMember.get(i).getRole();
                            break;
                        }
                    }
                    if (roleType != null && !roleType.equals("member")) {
                        teamCoursesViewModel.activeCoursesRefresh();
                        teamCoursesViewModel.completedCoursesRefresh();
                    }
                }
                return;
            }

        } else if ((requestCode == 21022) || (requestCode == 11113)) {
            // The library screen event is logged only when the library tab is selected on return
            // from a book.
            Integer libraryId = TabIds.getTabIdsByName().getOrDefault("library_tab", 0);
            if (libraryId != null && bottomNavigation.getSelectedItemId() == libraryId.intValue()) {
                dalnotixApplication.logAnalyticsEvent(EventTypes.LIBRARY_EVENT, LibraryEvents.SCREEN_NAME.getLookupKey());
            }
            // Returning from a book that may offer an app review
            if (requestCode == 11113
                    && resultCode == RESULT_OK
                    && data != null
                    && data.getBooleanExtra("com.dalnotix.android.axis.MAYBE_OFFER_APP_REVIEW", false)) {
                promptAppReview(ConversionEvents.EXIT_INKDOC_STORE_RATING);
            }
        }
    }


    /**
     * Initialization and restoration of activity state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        LogUtils.logDebug(TAG, "MainActivity.onCreate");
        super.onCreate(savedInstanceState);

        // lock to portrait when the portrait_only resource is set
        final Resources res = getResources();
        final boolean isPortraitOnly = res.getBoolean(R.bool.portrait_only);
        // Portrait is forced when the resource asks for it, except when sensor landscape was
        // already requested.
        if (isPortraitOnly && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        crashlytics = FirebaseCrashlytics.getInstance();
        dalnotixApplication = DalnotixApplication.get2(this);

        activityTypeResolver = new ActivityTypeResolver();
        analyticsDataSource = AnalyticsDataSource.Companion.getInstance(this.getAssets());

        syncManager = mDalnotixContext.getSyncManager();
        AppServices appServices = AppServices.getInstance();
        orgFeaturesLiveData = OrgFeaturesLiveData.Companion.get(getApplicationContext());
        // Launch intents are handled only on first creation, so recreation does not repeat login
        // prompts, searches or deep links.
        if (savedInstanceState == null) {
            // Handle the launching intent
            Intent intent = getIntent();

            OrgFeatures currentFeatures = orgFeaturesLiveData.getValueFromPreferences();

            handleLoginIntent(intent, currentFeatures);
            handleSearchQueryIntent(intent);
            handleLocalNotificationIntent(intent);

        }
        setUpNoticeState = new SetUpNoticeState(this);
        // Notice bookkeeping starts only when saved notices exist; the unread check calls back
        // into refreshUnreadNotices.
        int noticesSaved = setUpNoticeState.noticesSaved();
        if (noticesSaved != 0) {
            setUpNoticeState.createNoticesSharedPreferences();
            setUpNoticeState.checkForUnreadNotices(this::refreshUnreadNotices);
        }

        // One empty bundle is shared by the team course and field reporting factories.
        Bundle viewModelArgs = new Bundle();
        FirebaseManager firebaseManager = FirebaseManager.Companion.get(getApplicationContext());

        networkConnectivityViewModel = new ViewModelProvider(this,
                NetworkConnectivityViewModel.Companion.getFactory()).get(NetworkConnectivityViewModel.class);
        HomeViewModelFactory factory = new HomeViewModelFactory(
                (HomeRepository) ServiceLocator.Companion.instance(this).getRepository(DalnotixRepository.Type.HOME),
                orgFeaturesLiveData,
                OrgFeatureLiveData.Companion.getInstance(getApplicationContext()),
                firebaseManager,
                appServices.getLibraryManager(),
                syncManager,
                appServices.getCsoStoreManager(),
                getApplication());
        homeViewModel = new ViewModelProvider(this, factory)
                .get(HomeViewModel.class);
        learningViewModel = new ViewModelProvider(this, LearningViewModel.Companion.getFactory()).get(LearningViewModel.class);
        alertsViewModel = new ViewModelProvider(this, AlertsViewModel.Companion.getFactory()).get(AlertsViewModel.class);
        // Created only so an instance exists in this activity's ViewModelStore; the result is not
        // kept.
        new ViewModelProvider(this, JotFormViewModel.Companion.getFactory()).get(JotFormViewModel.class);

        TeamCourseViewModelProviderFactory teamCourseFactory = new TeamCourseViewModelProviderFactory(
                (LearningRepository) ServiceLocator.Companion.instance(this).getRepository(DalnotixRepository.Type.LEARNING),
                this, viewModelArgs);
        teamCoursesViewModel = new ViewModelProvider(this, teamCourseFactory).get(TeamCoursesViewModel.class);
        switchTeamViewModel = new ViewModelProvider(this).get(SwitchTeamViewModel.class);
        UserProfileViewModelProviderFactory userProfileViewModelProviderFactory = new UserProfileViewModelProviderFactory(dalnotixApplication.getAxisManager(),
                mDalnotixContext.getDefaultProvider(),
                OrgFeaturesLiveData.Companion.get(getApplication()));
        userProfileViewModel = new ViewModelProvider(this, userProfileViewModelProviderFactory).get(UserProfileViewModel.class);
        alertsViewModel.getOrgFeaturesLiveData().observe(this, it -> this.onOrgFeaturesChanged(it));
        homeViewModel.getOfferPinnedWidgetEvent().observe(this, new EventObserver<>(this::onPinWidgetRequested));

        FieldReportingViewModelProviderFactory fieldReportingViewModelProviderFactory = new FieldReportingViewModelProviderFactory(
                (FieldReportingRepository) ServiceLocator.Companion.instance(this).getRepository(DalnotixRepository.Type.FIELD_REPORTING),
                this, orgFeaturesLiveData, viewModelArgs);
        fieldReportingViewModel = new ViewModelProvider(this, fieldReportingViewModelProviderFactory).get(FieldReportingViewModel.class);

        gson = new Gson();
        preferencesStore = AppServices.getInstance().getApiSession().getPreferencesStore();
        // Log custom values to Crashlytics
        crashlytics.setCustomKey("book_name", "");
        crashlytics.setCustomKey("bundle_history_id", "");
        crashlytics.setCustomKey("bundle_id", "");
        crashlytics.setCustomKey("chapter_id", "");
        crashlytics.setCustomKey("exhibit_id", "");


        // The site id defaults to empty and any exception while reading it is logged and also
        // leaves it empty.
        String siteId = "";
        try {
            if (AppServices.getInstance().getApiContext() != null && AppServices.getInstance().getApiContext().getSiteId() != null) {

                String siteIdIntro = AppServices.getInstance().getApiContext().getSiteId();

                if (siteIdIntro != null) {
                    siteId = siteIdIntro;
                }
            }
        } catch (Exception ex) {
            LogUtils.logErrorWithThrowable(TAG, null, ex);
            siteId = "";
        }

        // Retrieving the s9id from the stored org features
        SharedPreferences sharedPref = getSharedPreferences("com.dalnotix.android.axis.ORG_FEATURES_FILE_KEY", MODE_PRIVATE);
        String s9id;
        if (sharedPref != null && sharedPref.contains("com.dalnotix.android.axis.ORG_FEATURES_KEY")) {
            String gsonString = sharedPref.getString("com.dalnotix.android.axis.ORG_FEATURES_KEY", null);
            OrgFeatures orgFeatures = new Gson().fromJson(gsonString, OrgFeatures.class);
            s9id = orgFeatures.getS9id();
        } else {
            s9id = "";
        }
        crashlytics.setCustomKey("organization_id", siteId);
        crashlytics.setCustomKey("site_id", s9id != null ? s9id : "");
        ValueRegistry.register("CURRENT_BOOK_BUNDLE_HISTORY_ID ", null);

        final Intent intent = getIntent();
        // Cancels the system notification whose id is the hashCode of the bundle history id extra.
        if (intent != null && intent.getBooleanExtra("intentFromNotification", false)) {

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            String bundleHistoryId = intent.getStringExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY");
            int notificationId = bundleHistoryId.hashCode();
            notificationManager.cancel(notificationId);
        }
        // Restored only from saved state; a fresh start leaves showWelcome false.
        showWelcome = (savedInstanceState != null && savedInstanceState.getBoolean("show_welcome", false));
        if (savedInstanceState != null) {
            // The restored tab is overwritten with defaultTab once the graph is set below.
            selectedTab = savedInstanceState.getInt("bottom_tab_selected", defaultTab);
            if (savedInstanceState.getBoolean("show_alert_dialog", false)) {
                showAssignmentSuccessDialog();
            }
        }

        AnalyticsUtils analyticsUtils = new AnalyticsUtils();
        SharedPreferences userKey = getSharedPreferences("UserKeyAnalytics", Context.MODE_PRIVATE);
        Site site = null;
        if (dalnotixApplication.getApiContext() != null) {
            site = dalnotixApplication.getApiContext().getSite();
        }
        // An analytics user id is created only once per device store and only with a site slug; on
        // success it is set on the application and the cached data source is dropped.
        if (!analyticsUtils.isUserIdSaved(userKey) && site != null) {
            if (site.slug != null) {
                CallBackInterface<String> callBack = new CallBackInterface<String>() {
                    @Override
                    public void onSuccess(String userId) {
                        if (userId != null) {
                            dalnotixApplication.setAnalyticsUserId(userId);
                            AnalyticsDataSource.Companion.destroyAnalyticsDataSouce();
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        LogUtils.logDebug(TAG, message + " in MainActivity OnCreate");
                    }
                };

                analyticsUtils.createUserId(this, site.slug, callBack);
            }
        }

        setContentView(R.layout.activity_main_axis);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);

        // Throws when the layout has no nav host fragment, since nothing below works without the
        // controller.
        navController = Objects.requireNonNull(navHostFragment).getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.main_navigation_graph);
        bottomNavigation = findViewById(R.id.navigation);
        Pair storedOrgFeatures = new OrgFeatureStore(this).loadOrgFeatures();
        OrgFeatureData orgFeatureData = (OrgFeatureData) storedOrgFeatures.getFirst();
        // The start tab comes from stored org feature data: library when it asks to default to
        // library, home otherwise.
        if (orgFeatureData.getShouldDefaultToLibrary()) {
            defaultTab = TabIds.libraryTabId;
        } else {
            defaultTab = TabIds.homeTabId;
        }
        graph.setStartDestination(defaultTab);
        navController.setGraph(graph);
        OrgFeatureLiveData liveData = OrgFeatureLiveData.Companion.getInstance(getApplicationContext());
        // Later home-settings updates can move the start destination after the graph is set.
        liveData.observe(this, it -> this.onHomeSettingsChanged(graph, (Pair) it));
        selectedTab = defaultTab;

        findToolbar();
        connectionStateMonitor = new ConnectionStateMonitor(this);
        noInternetBanner = findViewById(R.id.no_internet_banner);
        // Both the bottom bar and the toolbar follow the controller, so tab taps navigate and
        // destination changes reach onDestinationChanged.
        NavigationUI.setupWithNavController(bottomNavigation, navController);
        NavigationUI.setupWithNavController(mainToolbar, navController);
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> this.onDestinationChanged(controller, destination, arguments));
        learningViewModel.getLearningEnabled().observe(this, it -> this.updateLearningTab(it));

        if (savedInstanceState == null) {
            handlePushNoticeIntent(getIntent());
        }
        setupNavigationReselect();

        // Observes on the status of updates tab
        alertsViewModel.getAlertsFeatureState().observe(this, it -> this.updateAlertsTab(it));

        // Observes on the status of notices
        alertsViewModel.getNoticesFeatureState().observe(this, it -> this.updateNoticesBadgeForFeature(it));
        learningViewModel.getHandleCompletedCourseInteraction().observe(this, new EventObserver<>(this::onCompletedCourseRating));

        alertsViewModel.getNotificationsFeatureState().observe(this, it -> MainActivity.onNotificationsFeature(it));

        alertsViewModel.getReadState().observe(this, new EventObserver<>(this::updateNoticesBadge));
        // The library listener is added only when no welcome was shown yet, and is removed in
        // onDestroy or after the first finished update.
        if (!showWelcome) {
            // Listen for library updates
            if (mLibraryManager != null) {
                mLibraryManager.addLibraryListener(this); // must remove in onDestroy
            }
        }

        // Restore the book-corrupted alert state
        if (savedInstanceState != null) {
            // Restored before the review and corrupt handling below so a dialog already shown is
            // not shown again after recreation.
            bookCorrupted = savedInstanceState.getBoolean("show_book_corrupted", false);
        }

        handleReviewAndCorruptIntent(getIntent());
        this.siteId = mDalnotixContext.getApiContext() != null ? mDalnotixContext.getApiContext().getSiteId() : null;
        //store team id in main Activity for switching teams
        learningViewModel.getStoredTeamId().observe(this, it -> this.setInitialTeam(it));
        connectionStateMonitor.observe(this, value -> this.onInternetConnectionChanged(value));
        alertsViewModel.getActivitySelectionEvent().observe(this, new EventObserver<>(this::handleActivitySelected));
    }


    @Override
    protected void onDestroy() {
        if (mLibraryManager != null) {
            mLibraryManager.removeLibraryListener(this);
        }

        super.onDestroy();
    }


    /**
     * UI work is posted through runOnUiThread so it runs on the main thread whichever thread calls
     * back. Removing the listener makes this a single delivery; the welcome toast shows for login
     * intents only while showWelcome is false.
     */
    @Override
    public void onLibraryUpdateFinished() {
        if (DalnotixApplication.isAppStarted()) {

            this.runOnUiThread(this::startContentUpdate);
        }
        if (mLibraryManager != null) {
            mLibraryManager.removeLibraryListener(this);
        }
        if ((getIntent().getStringExtra("loginType") != null) && (!showWelcome)) {

            this.runOnUiThread(this::showWelcomeToast);

        }
    }

    @Override
    public void onLibraryUpdated() {
        // Each library update schedules a global sync for the site id captured in onCreate.
        syncManager.scheduleSync(siteId, ScopeType.GLOBAL);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent reads, including the deferred
        // local-notification retry, see the new one; clearing bookCorrupted lets this intent show
        // its own dialog.
        setIntent(intent);
        bookCorrupted = false;
        handleReviewAndCorruptIntent(intent);
        handleSearchQueryIntent(intent);
        // Handle notifications while the main activity is being used.
        handleLocalNotificationIntent(intent);
        handlePushNoticeIntent(intent);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Paired with the add in onResume, so onProgress updates the badge only while the activity
        // is resumed.
        AppServices.getInstance().getResourceManager().removeListener(this);
    }

    /**
     * clear book specific variables
     */
    @Override
    public void onResume() {
        super.onResume();
        // Clear book specific variables
        crashlytics.setCustomKey("book_name", "");
        crashlytics.setCustomKey("bundle_history_id", "");
        crashlytics.setCustomKey("bundle_id", "");
        crashlytics.setCustomKey("chapter_id", "");
        crashlytics.setCustomKey("exhibit_id", "");
        // Cleared again on each resume because a book screen opened from here may have set these
        // values.
        ValueRegistry.register("CURRENT_BOOK_BUNDLE_HISTORY_ID ", null);

        clickGuard.reset(); // allow guarded clicks again

        Brand brand = null;
        if (dalnotixApplication.getAxisManager().getAxis() != null) {
            brand = dalnotixApplication.getAxisManager().getAxis().brand;
        }
        // A zero title color counts as no brand color, so the overflow icon keeps its current
        // tint.
        if (brand != null && brand.titleColorInt != 0) {
            setOverflowMenuButtonColor(brand.titleColorInt);
        }
        // Consumes the deferred selection from the library result, switching to the default tab
        // only if another tab is shown.
        if (selectTabOnResume) {
            if (selectedTab != defaultTab) {
                bottomNavigation.setSelectedItemId(defaultTab);
            }
            selectTabOnResume = false;
        }
        AppServices.getInstance().getResourceManager().addListener(this);
        setUpNoticeState.updateUnreadNoticesState();

    }


    /**
     * Each key written here is read back in onCreate; the flags are written only when true and
     * default to false there.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (bookCorrupted) {
            outState.putBoolean("show_book_corrupted", true);
        }

        if (showWelcome) {
            outState.putBoolean("show_welcome", true);
        }
        // Re-show the assignment success dialog after recreation
        if (assignmentDialog != null && assignmentDialog.isShowing()) {
            outState.putBoolean("show_alert_dialog", true);
        }
        outState.putInt("bottom_tab_selected", selectedTab);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void setActionDownloadVisibility(boolean isCurrentlyDownloaded) {
        // The download item's visibility changes only while the open item is hidden.
        if (!mainToolbar.getMenu().findItem(R.id.item_open).isVisible()) {
            mainToolbar.getMenu().findItem(R.id.item_download).setVisible(!isCurrentlyDownloaded);
        }
    }

    @Override
    public void setDownloadButtonVisibility(boolean visible) {
        // Inflates the notice download menu and then shows exactly one of its download and open
        // items.
        mainToolbar.inflateMenu(R.menu.notices_download);
        mainToolbar.getMenu().findItem(R.id.item_download).setVisible(visible);
        mainToolbar.getMenu().findItem(R.id.item_open).setVisible(!visible);
    }

    @Nullable
    @Override
    public Toolbar getDetailToolbar() {
        return mainToolbar;
    }

    @Override
    public boolean isTablet() {
        return ScreenLayoutUtils.isTabletLayout(this);
    }

    /**
     * Returns early when the layout has no toolbar, leaving mainImageTab null.
     */
    public void findToolbar() {
        mainToolbar = findViewById(R.id.main_toolbar);
        if (mainToolbar == null) return;
        mainImageTab = mainToolbar.findViewById(R.id.main_image_tab);
    }

    @Override
    public void teamHighlighted(@NonNull Team team) {
        // The highlighted team is cached as a pending choice and the team member list is reset for
        // it.
        switchTeamViewModel.cachePendingTeamSelection(team);
        learningViewModel.resetTeamMembers();
    }

    @Override
    public void updateToolBar(@NonNull Drawable drawable, @Nullable String title) {
        mainToolbar.setNavigationIcon(drawable);
        if (title != null) {
            mainToolbar.setTitle(title);
        }
    }

    /**
     * Hands the selected team to the learning view model.
     */
    @Override
    public void teamSelected(String teamId) {
        // The team id is passed to the learning view model, which handles the switch.
        learningViewModel.handleTeamSwitch(teamId);
    }

    /**
     * Combines the progress reported by the resource manager with the last read count, as
     * updateNoticesBadge does. Example: 2 read and progress 6 show 8 when notices are enabled and
     * 2 when not. Nothing happens before alertsViewModel exists.
     */
    @Override
    public void onProgress(int obtainedProgress) {
        if (alertsViewModel != null) {
            OneShotValue<Integer> previouslyReadEvent = alertsViewModel.getReadState().getValue();
            int previouslyRead = previouslyReadEvent != null ? previouslyReadEvent.peekValue() : 0;
            int progress = alertsViewModel.getNoticesFeatureState().getValue() instanceof NoticesFeature.Enabled ?
                    previouslyRead + obtainedProgress : previouslyRead;
            setNoticesBadge(progress);
        }
    }

}
