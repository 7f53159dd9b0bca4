/*
 * Base activity that shows one exhibit of a content bundle: it finds the exhibit's s9ml file from
 * the intent and builds intents for other exhibits, choosing the activity class from the file's
 * root tag. It also hosts two popups, display settings and in-book search, shown under their
 * toolbar buttons. Search results come back through navigateToResult, which opens the target
 * exhibit with the highlight term and passes the home-button state on through
 * applyHomeButtonState. Bookmarks are read and written through a CSO store and pushed through the
 * session, with a sync observer added in onResume and removed in onPause. onCreate may schedule a
 * delayed search-index update check, which onDestroy cancels before starting the check directly.
 */
package com.dalnotix.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.core.text.TextUtilsCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.ContentUpdateCheckService;
import com.dalnotix.android.library.Library;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.BrowserUtils;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.android.utils.SearchIndexUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.android.view.InBookSearchView;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Cso;
import com.dalnotix.s9object.Title;

import toc.ChapterData;
import toc.ChapterData.ChapterItem;
import app.sync.CsoStore;
import app.sync.CsoSyncManager;
import app.sync.CsoType;
import app.drm.BundleLockManager;
import app.drm.BundleRenewalQueue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * All exhibit host activities must extend this class!
 */
public abstract class ExhibitHostActivity extends AbstractExhibitActivity implements ContentBundle.ContentBundleListener,
     BundleLockManager.LimitListener, BundleRenewalQueue.RenewObserver, DisplaySettingsView.OnSettingChangeListener,
     InBookSearchView.SearchNavigateListener, AlertDialogFragment.OnAlertDialogClickListener {
   //region Member variables
   private static final String logTag = "t";
   /**
    * Created while the activity is constructed, so it posts to that thread's looper; onCreate uses
    * it only to delay the index update check.
    */
   private final Handler handler = new Handler();

   /**
    * The bookmark store instance, used to check if this exhibit is bookmarked
    */
   private CsoStore bookmarkStore;

   /**
    * Height of the action bar, in pixels.
    */
   private int actionBarSize;

   /**
    * The current highlight term
    */
   protected String highlightingTerm;
   /**
    * Read from the intent in loadExhibitFromIntent; defaults to false when the extra is absent.
    */
   protected boolean usesHighlightingTokens;
   /*
   Tells the exhibit to highlight the search terms in bold.
   */
   protected boolean boldHighlight;

   /**
    * The type of exhibit being displayed
    */
   protected String exhibitType;

   /**
    * The current chapter title
    */
   protected String chapterTitle;

   /**
    * Controls the home button: 3 returns to MainActivity, 1 opens the parent activity and
    * finishes, any other value just finishes. setHomeButtonIcon picks the icon from it. Read from
    * the intent in onCreate, default 0.
    */
   protected int homeButtonState;
   /**
    * Views looked up lazily with findViewById; while a popup is showing, its anchor stays
    * disabled, and the dismiss listener enables it again.
    */
   private View contentAnchor, searchAnchor, displaySettingsAnchor;
   /**
    * Created on first use and kept for the activity's lifetime, so later calls reuse the same
    * popup and content view.
    */
   private PopupWindow displaySettingsPopup;
   private PopupWindow inBookSearchPopup;
   private InBookSearchView inBookSearchView;
   /**
    * Built once by showOverflowPopup and then reused.
    */
   private PopupMenu overflowMenu;

   /*
   Whether the chapter was loaded from the intent.
    */
   private boolean chapterLoaded;

   /**
    * The full path to the s9ml file for the current exhibit.
    */
   private File s9mlFile;
   /**
    * Directory chapterDir/exhibitId, which holds s9mlFile.
    */
   private File exhibitDirectory;
   /**
    * The bundle's book data, set in loadExhibitFromIntent; navigateToResult uses it to map a
    * chapter id to a ChapterItem.
    */
   private ChapterData exhibitIndex;

   /**
    * Kept so onDestroy can remove the pending delayed check before it runs.
    */
   private Runnable updateCheckRunnable;

   /**
    * Non-null only between onResume and onPause, matching the register and remove calls on the
    * session.
    */
   private CsoSyncManager.SyncObserver bookmarkObserver;
   //endregion Member variables

   //region Static member variables
   static final Map<String, Class<?>> exhibitActivityClasses;

   static {
      // Maps an s9ml root tag name to the activity class that shows it. The one entry here also
      // serves as createExhibitIntent's default when no tag could be read.
      Map<String, Class<?>> classes = new HashMap<>();
      classes.put("reading", WebReaderActivity.class);

      // Wrapped as unmodifiable, so a later put through this field throws instead of changing
      // routing at runtime.
      exhibitActivityClasses = Collections.unmodifiableMap(classes);
   }
   //endregion Static member variables

   //region Update check
   private void startUpdateCheck(Bundle book) {
      // Asks the service to check the index for this bundle at the given revision; onCreate runs
      // this after a delay, and onDestroy calls the service directly.
      ContentUpdateCheckService.startIndexUpdateCheck(this, bundleHistoryId, book.revision);
   }
   //endregion Update check

   @Override
   public void onSettingChanged(String name, Object oldValue, Object newValue) {
   }

   //region Display settings UI
   private void enableDisplaySettingsAnchor() {
      displaySettingsAnchor.setEnabled(true);
   }

   /**
    * Posting defers the enable until the current event has been handled, instead of running it
    * inside the dismiss callback.
    */
   private void onDisplaySettingsDismissed() {
      if (displaySettingsAnchor != null) {
         // re-enable the anchor from the message queue
         displaySettingsAnchor.post(this::enableDisplaySettingsAnchor);
      }
   }

   /**
    * On the first call, inflates the settings view and builds the popup. Later calls reuse it and
    * only refresh which settings are visible.
    */
   private void showDisplaySettings() {
      DisplaySettingsView dsv;

      if (displaySettingsPopup == null) {
         dsv = (DisplaySettingsView) getLayoutInflater().inflate(R.layout.display_settings_view,
               null);
         final Library library = mLibrary;
         Title title = library.getTitle(bundleHistoryId);
         if (title != null) {
            // A title language of "ar", for example, gives a right-to-left layout for the settings
            // view; a title of null leaves the default direction.
            dsv.setLayoutDirection(
               TextUtilsCompat.getLayoutDirectionFromLocale(new Locale(title.language)));
         }
         displaySettingsPopup = new PopupWindow(getApplicationContext(), null, 0,
               R.style.DisplaySettingsPopup);
         displaySettingsPopup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
         displaySettingsPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
         displaySettingsPopup.setOutsideTouchable(true);
         displaySettingsPopup.setFocusable(true);
         displaySettingsPopup.setContentView(dsv);
         // The dismiss listener enables the anchor again, undoing the disable done when the popup
         // is shown below.
         displaySettingsPopup.setOnDismissListener(this::onDisplaySettingsDismissed);
         dsv.setOnChangeListener(this);
      } else {
         dsv = (DisplaySettingsView) displaySettingsPopup.getContentView();
      }

      dsv.updateSettingVisibility();

      if (displaySettingsAnchor != null) {
         // Converts 8 dp to pixels, e.g. 16 px at density 2.0; the negative y offset pulls the
         // popup up by that much so it overlaps the bottom of the anchor.
         int yOffset = Math.round(
               TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                     getResources().getDisplayMetrics()));

         displaySettingsPopup.showAsDropDown(displaySettingsAnchor, 0, -yOffset);

         // Disabled so tapping the button again cannot reopen an already showing popup; re-enabled
         // on dismiss.
         displaySettingsAnchor.setEnabled(false);
      } else {
         // With no toolbar anchor, the popup is centered over the activity's content view instead.
         if (contentAnchor == null) {
            contentAnchor = findViewById(android.R.id.content);
         }
         displaySettingsPopup.showAtLocation(contentAnchor, Gravity.CENTER, 0, 0);
      }
   }
   //endregion Display settings UI

   //region InBook search UI and update handling

   /**
    * Whether the given activity can be used to show the exhibit described by the exhibitFile.
    *
    * @param exhibitFile  The s9ml file describing the exhibit data.
    * @param stringBuffer A stringBuffer used to store an error message if the exhibit is unable to
    *                     be used to show the exhibit.
    * @param resources    An instance of {@link Resources}.
    * @return true if the ExhibitHostActivity subclass can be used to show the exhibit, false
    * otherwise.
    */
   public static boolean exhibitIsSupported(File exhibitFile, StringBuilder stringBuffer,
         Resources resources) {
      // Accepts every file. createExhibitIntent finds this method by name through reflection on
      // the target class, so a class can declare its own static method with this signature to
      // reject a file and put the reason into stringBuffer.
      return true;
   }

   /**
    * Builds the launch intent for the exhibit described by metaIndex. It reads the root tag of
    * chapterDir/exhibitId/exhibitId.s9ml, maps it to an activity class and asks that class whether
    * it can show the file. Throws ExhibitContentException when the file can't be parsed, and
    * ExhibitNotSupportedException when the tag is unmapped or rejected.
    */
   public static Intent createExhibitIntent(ContentBundle bundle, ChapterItem metaIndex, Context context)
         throws ExhibitContentException, ExhibitNotSupportedException {
      String exhibitType = null;
      File chapterDir = bundle.fileIn(metaIndex.chapterId);
      File exhibitDir = new File(chapterDir, metaIndex.exhibitId);
      // The file is named after its directory, e.g. exhibit "fig2" in chapter dir "ch1" gives
      // ch1/fig2/fig2.s9ml.
      File s9ml = new File(exhibitDir, exhibitDir.getName() + ".s9ml");
      try {
         // A missing file is not an error here: exhibitType stays null and the default class is
         // used.
         if (s9ml.exists()) {
            exhibitType = Parser.getRootTagName(s9ml);
         }
      } catch (IOException | XmlPullParserException ex) {
         // The message names the exhibit as label, number and title, in the form "Figure 3:
         // Title".
         String errorMsg = MarkupFormatter.format("%s %s: %s", metaIndex.label, metaIndex.number,
               metaIndex.getTitle(context));

         throw new ExhibitContentException(ex, errorMsg, metaIndex);
      }
      // The default target when no root tag was read; replaced below whenever a tag was found.
      Class<?> exhibitClass = exhibitActivityClasses.get(("reading"));
      if (exhibitType != null) {
         // An unmapped tag gives null here, which is treated as unsupported.
         exhibitClass = exhibitActivityClasses.get(exhibitType);
         boolean isSupported = (exhibitClass != null);
         try {
            if (isSupported) {
               /*
               Let's see if this class can actually show the exhibit data that we have. If not,
               then we can show an error message and abort exhibit launch.
                */
               final Method exhibitIsSupportedMethod = exhibitClass.getMethod(
                     "exhibitIsSupported", File.class, StringBuilder.class, Resources.class);
               final StringBuilder errorMessage = new StringBuilder();

               // The receiver is null because exhibitIsSupported is static.
               isSupported = (boolean) exhibitIsSupportedMethod.invoke(
                     null, s9ml, errorMessage, context.getResources());

               if (!isSupported) {
                  throw new ExhibitNotSupportedException(errorMessage.toString());
               }
            }
         } catch (ExhibitNotSupportedException e) {
            throw e;
         } catch (Exception ex) {
            String errorMsg = "Error determining if exhibit is supported";
            Log.w(logTag, errorMsg, ex);
            isSupported = false;
         }
         if (!isSupported) {
            // Uses the localized type name when one exists, otherwise the raw tag.
            String typeString = getExhibitTypeName(context, exhibitType);
            String errorMessage = context.getString(R.string.exhibit_type_not_supported, typeString);

            throw new ExhibitNotSupportedException(errorMessage);
         }
      }
      Intent exhibitIntent = new Intent();
      exhibitIntent.setClass(context, exhibitClass);

      // onCreate checks for the chapterId extra; loadExhibitFromIntent reads chapterTitle and
      // exhibitType.
      exhibitIntent.putExtra("bundleHistoryId", bundle.getIdentifier());
      exhibitIntent.putExtra("chapterId", metaIndex.chapterId);
      exhibitIntent.putExtra("exhibitId", metaIndex.exhibitId);
      exhibitIntent.putExtra("chapterTitle", metaIndex.getTitle(context));

      // Left out when the root tag couldn't be read, so loadExhibitFromIntent then sees a null
      // exhibitType.
      if (exhibitType != null) {
         exhibitIntent.putExtra("exhibitType", exhibitType);
      }

      return exhibitIntent;
   }

   /**
    * Records a Firebase chapter event for the search button, looked up through the analytics data
    * source from assets.
    */
   public static void logSearchEvent(Context context) {
      DalnotixApplication app = DalnotixApplication.get2(context);
      AnalyticsDataSource analyticsDataSource = AnalyticsDataSource.Companion.getInstance(context.getAssets());
      app.logFirebaseEventWithParams(
            analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                  EventTypes.CHAPTER_EVENT, ChapterEvents.SEARCH_BUTTON.getLookupKey()));
   }

   /**
    * Restores the disabled state of the Search menu button. Called when the in-book search
    * popup is dismissed.
    */
   private void enableSearchAnchor() {
      searchAnchor.setEnabled(true);
   }

   /**
    * Clears the search view's state on every dismiss, then enables the anchor again after the
    * current event.
    */
   private void onInBookSearchDismissed() {
      inBookSearchView.resetSearch();

      if (searchAnchor != null) {
         // re-enable the anchor from the message queue
         searchAnchor.post(this::enableSearchAnchor);
      }
   }

   /**
    * Shows the in-book search UI.
    */
   public void showInBookSearch(String searchTerm) {
      // load up the search view
      if (inBookSearchPopup == null) {
         inBookSearchView =
               (InBookSearchView) getLayoutInflater().inflate(R.layout.in_book_search_view, null);

         // Assign a LuceneExecutor to the search view
         inBookSearchView.setLuceneExecutor(
               AppServices.getInstance().getExecutor());

         // Allow click and keyboard events to be handled by the InBookSearchView
         inBookSearchView.setFocusable(true);
         inBookSearchView.setFocusableInTouchMode(true);

         // popup hosting the search view, no wider than the window
         inBookSearchPopup = new PopupWindow(this, null, 0, R.style.InBookSearchPopup);

         // Preferred width is the content width plus left and right padding, e.g. 400 + 16 + 16 =
         // 432 px.
         final int preferredPopupWidth = getResources().getDimensionPixelSize(
               R.dimen.in_book_search_popup_width) + getResources().getDimensionPixelSize(
               R.dimen.in_book_search_popup_padding_left) + getResources().getDimensionPixelSize(
               R.dimen.in_book_search_popup_padding_right);
         final int windowWidth = DisplayUtils.getWindowSize(this).x;
         // Clamped to the window width, so with the 432 px example a 360 px wide window gives a
         // 360 px popup.
         final int actualPopupWidth = (windowWidth < preferredPopupWidth) ? windowWidth
               : preferredPopupWidth;

         inBookSearchPopup.setWidth(actualPopupWidth);
         inBookSearchPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
         inBookSearchPopup.setOutsideTouchable(true);
         inBookSearchPopup.setFocusable(true);
         // INPUT_METHOD_NEEDED lets the soft keyboard open for the query field while the popup is
         // shown.
         inBookSearchPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
         inBookSearchPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
         inBookSearchPopup.setContentView(inBookSearchView);
         inBookSearchPopup.setOnDismissListener(this::onInBookSearchDismissed);

         inBookSearchView.setOnSearchNavigateListener(this);
      }

      if (searchAnchor != null) {
         int yOffset = Math.round(
               TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                     getResources().getDisplayMetrics()));

         // show the search view
         inBookSearchPopup.showAsDropDown(searchAnchor, 0, -yOffset);
         searchAnchor.setEnabled(false);
      } else {
         // First use without a cached anchor: the button is looked up now and cached for later
         // calls.
         searchAnchor = findViewById(R.id.in_book_search_button);

         int yOffset = Math.round(
               TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                     getResources().getDisplayMetrics()));

         // position menu beneath Search menu item
         if (searchAnchor != null) {
            inBookSearchPopup.showAsDropDown(searchAnchor, 0, -yOffset);
         }

         if (contentAnchor == null) {
            contentAnchor = findViewById(android.R.id.content);
         }
         inBookSearchPopup.showAtLocation(contentAnchor, Gravity.CENTER, 0, 0);
      }

      // hand off focus to the search view
      inBookSearchView.requestFocus();

      // configure the search view with the highlighting term, if necessary
      inBookSearchView.bindToContent(getContentBundle(), getExhibitId());
      // When opened from the menu, searchTerm is null and the query field keeps its text.
      if (searchTerm != null) {
         inBookSearchView.setQueryText(searchTerm);
      }
   }

   /**
    * Called with a chosen search hit. Looks up the ChapterItem for chapterID, builds its intent
    * with the highlight term and the carried-over home state, dismisses the popup and starts the
    * exhibit. A failed lookup is logged and reported to Crashlytics, and nothing is launched.
    * Content and support errors are shown to the user in a simple dialog instead.
    */
   @Override
   public void navigateToResult(String bundleHistoryId, String searchTerm, String chapterID,
         String highlightTerm, boolean highlight) {

      ChapterItem item = null;
      try {
         item = exhibitIndex.findExhibit(chapterID);
      } catch (ContentException e) {
         /*
         Failed to get chapter item for id. This should never happen, but if it does, we
         bail out without launching the exhibit.
          */
         Log.w(logTag, null, e);
         FirebaseCrashlytics.getInstance().recordException(e);
         return;
      }
      try {
         Intent intent = createExhibitIntent(contentBundle, item, this);

         applyHomeButtonState(intent);
         intent.putExtra("highlightingTerm", highlightTerm);
         intent.putExtra("usesHighlightingTokens", highlight);

         // The popup is dismissed before the next exhibit starts, so it does not stay attached to
         // this activity's window.
         inBookSearchPopup.dismiss();
         NavigationManager.startActivityWithStack(this, intent, homeButtonState, true, getBundleHistoryId());

      } catch (ExhibitContentException e) {
         // in case of this error, notify user of it
         final String title = getString(R.string.content_error_alert_title);
         final String errorString = e.getTitle();
         final String message = getString(R.string.content_error_alert_message, errorString, item.exhibitId,
               e.getLocalizedMessage());
         UiHelper.showSimpleDialog(this, title, message, false, logTag);
      } catch (ExhibitNotSupportedException e) {
         // in case of this error, notify user of it
         final String title = getString(R.string.stub_exhibit_not_supported_exhibit_type_alert_title);
         final String message = e.getLocalizedMessage();
         UiHelper.showSimpleDialog(this, title, message, false, logTag);
      }
   }
   //endregion int-book search UI and update handling

   public void logBookmarkSync() {
      // Runs through bookmarkObserver whenever a bookmark sync for this bundle completes, and logs
      // whether this exhibit is bookmarked.
      Log.v(logTag, "Bookmark sync, bookmark for this exhibit: " + isBookmarked());
   }

   /**
    * States 2 and 3 both become 3 in the new intent, so the opened screen's home button returns to
    * MainActivity. For any other state, no extra is written and the new screen's onCreate defaults
    * to 0. For example, state 2 here gives 3 there, while state 1 here gives 0 there, which just
    * finishes.
    */
   protected void applyHomeButtonState(Intent exhibitIntent) {
      // determine the home button state for the exhibit being opened
      switch (homeButtonState) {
         case 2:
         case 3:
            exhibitIntent.putExtra("homeButtonState", 3);
            break;

         default:
            // leave home button state as is
            break;
      }
   }

   /**
    * Needs contentBundle and the chapterId and exhibitId fields to be set already; onCreate calls
    * this only when contentBundle is non-null.
    */
   private void loadExhibitFromIntent(Intent intent) {
      highlightingTerm = intent.getStringExtra("highlightingTerm");
      usesHighlightingTokens = intent.getBooleanExtra("usesHighlightingTokens", false);
      exhibitType = intent.getStringExtra("exhibitType");
      chapterTitle = intent.getStringExtra("chapterTitle");
      String exhibitFileName;
      File chapterDir;
      ChapterData bookIndex;

      bookIndex = contentBundle.getBookData();
      exhibitIndex = bookIndex;

      chapterDir = contentBundle.fileIn(chapterId);
      // Rebuilds the same chapterDir/exhibitId/exhibitId.s9ml path that createExhibitIntent uses,
      // but from the activity's fields.
      exhibitDirectory = new File(chapterDir, exhibitId);

      exhibitFileName = exhibitDirectory.getName() + ".s9ml";
      s9mlFile = new File(exhibitDirectory, exhibitFileName);
      logExhibitView(exhibitType);
   }

   /**
    * Switches this activity to another exhibit: opens the bundle, builds its intent and loads it
    * in place. Any exception from createExhibitIntent is passed on before the current state
    * changes.
    */
   protected void loadExhibit(ChapterItem metaIndex, Context context)
         throws ExhibitContentException, ExhibitNotSupportedException {
      contentBundle = mLibraryManager.openBundle(bundleHistoryId, this);
      Intent intent = createExhibitIntent(contentBundle, metaIndex, context);

      // Replacing the activity's intent means later getIntent calls see the new exhibit's extras.
      setIntent(intent);
      loadExhibitFromIntent(intent);
   }

   /**
    * Falls back to the raw type when there is no string resource, e.g. "molecule" gives its
    * localized name while an unlisted "quiz" gives "quiz".
    */
   public static String getExhibitTypeName(Context context, String exhibitType) {
      Integer exhibitTypeStringRes = getExhibitTypeStringRes(exhibitType);

      if (exhibitTypeStringRes != null) {
         return context.getString(exhibitTypeStringRes);
      }
      return exhibitType;
   }

   /**
    * Returns null for any type not listed below.
    */
   public static Integer getExhibitTypeStringRes(String exhibitType) {
      Integer stringResId = null;
      switch (exhibitType) {
         case "audiofigure":
            stringResId = R.string.exhibit_type_audio_figure;
            break;
         case "assessment":
            stringResId = R.string.exhibit_type_assessment;
            break;
         case "guidedtour":
            stringResId = R.string.exhibit_type_guided_tour;
            break;
         case "hotspotfigure":
            stringResId = R.string.exhibit_type_hotspot_figure;
            break;
         case "imagefigure":
            stringResId = R.string.exhibit_type_image_figure;
            break;
         case "layeredfigure":
            stringResId = R.string.exhibit_type_layered_figure;
            break;
         case "molecule":
            stringResId = R.string.exhibit_type_molecule;
            break;
         case "multifigure":
            stringResId = R.string.exhibit_type_multi_figure;
            break;
         case "plotfigure":
            stringResId = R.string.exhibit_type_plot_figure;
            break;
         case "reading":
            stringResId = R.string.exhibit_type_reader;
            break;
         case "sliderfigure":
            stringResId = R.string.exhibit_type_slider_figure;
            break;
         case "videofigure":
            stringResId = R.string.exhibit_type_video_figure;
            break;
         case "webfigure":
            stringResId = R.string.exhibit_type_web_figure;
            break;
      }
      return stringResId;
   }

   /**
    * Whether no exhibit activity is registered for the given raw exhibit type.
    */
   public static boolean isExhibitTypeUnknown(String rawExhibitType) {
      // Converts the raw type to its s9ml name first; a type with no s9ml name, or one with no
      // registered class, counts as unknown.
      String legacyRawExhibitType = Outline.getS9mlExhibitType(rawExhibitType);
      return legacyRawExhibitType == null || exhibitActivityClasses.get(legacyRawExhibitType) == null;
   }

   /**
    * Does nothing when there is no exhibit id. Bookmarking always creates a new active record.
    * Unbookmarking deactivates the first stored record and zeroes its createdAt, and returns
    * without a push when none exists. The changed record is queued for a merge into the store,
    * then a bookmark push is queued on the session.
    */
   protected void setBookmarked(boolean bookmarked) {
      String exhibitId = getExhibitId();
      if (exhibitId == null) {
         return;
      }
      Cso bookmark;

      if (!bookmarked) {
         List<Cso> existingBookmarks = bookmarkStore.getObjects(getContentBundle().getIdentifier(), exhibitId);
         if (existingBookmarks.size() == 0) {
            return;
         }
         bookmark = existingBookmarks.get(0);
         bookmark.createdAt = 0;
      } else {
         bookmark = new Cso();
         bookmark.csoType = CsoType.BOOKMARK.typeName;
         bookmark.env = CsoType.BOOKMARK.scope.value;
         bookmark.rootId = getContentBundle().getIdentifier();
         bookmark.objectId = getExhibitId();
      }
      // Seconds since the epoch as a fraction, e.g. 1500 ms gives 1.5.
      bookmark.clientUpdateDate = new Date().getTime() / 1000.0;
      bookmark.active = bookmarked;

      bookmarkStore.enqueueMerge(Collections.singletonList(bookmark));
      session.enqueuePush(CsoType.BOOKMARK);
   }

   protected boolean isChapterLoaded() {
      return chapterLoaded;
   }

   protected void setActionBarIcon(int id) {
      Drawable icon = getDrawable(id);
      // MULTIPLY with white keeps the icon's own colors.
      icon.setColorFilter(getColor(R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
      getSupportActionBar().setHomeAsUpIndicator(icon);
   }

   /**
    * Must run after chapterTitle is set; onCreate calls it once the intent extra has been read.
    */
   protected void setupActionBar() {
      final ActionBar ab = getSupportActionBar();

      TypedValue tv = new TypedValue();
      // The action bar height attribute is converted to pixels; if the theme doesn't resolve it,
      // actionBarSize stays 0.
      if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
         this.actionBarSize = TypedValue.complexToDimensionPixelSize(tv.data,
               getResources().getDisplayMetrics());
      }

      // The chapter title may contain HTML markup, so it is rendered as styled text.
      ab.setTitle(HtmlUtils.fromHtml(chapterTitle));
      ab.setDisplayHomeAsUpEnabled(true);
   }

   /**
    * States 0 and 1 keep the default up indicator; 3 and 4 have their own icons, and every other
    * value, including 2, uses the search icon.
    */
   public void setHomeButtonIcon() {

      switch (homeButtonState) {
         case 0:
         case 1: {
            break;
         }
         case 3: {
            setActionBarIcon(R.drawable.ic_library);
            break;
         }
         case 4: {
            setActionBarIcon(R.drawable.ic_about_notices);
            break;
         }
         default: {
            setActionBarIcon(R.drawable.ic_about_search);
            break;
         }
      }
   }

   /**
    * Returns the action bar height in pixels measured in setupActionBar, or 0 if it was never
    * resolved.
    */
   public int getCurrentPage() {
      return actionBarSize;
   }

   @Override
   public void onDismiss() {
      inBookSearchPopup.dismiss();
   }

   @Override
   protected void onCreate(android.os.Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      bookmarkStore = csoStoreManager.getStoreFor(CsoType.BOOKMARK);
      Intent intent = getIntent();
      Bundle bookData;

      // Defaults to 0 when the caller didn't set a state, which makes the home button simply
      // finish.
      homeButtonState = intent.getIntExtra("homeButtonState", 0);
      boldHighlight = intent.getBooleanExtra("Bold_Highlight", false);
      chapterTitle = intent.getStringExtra("chapterTitle");

      setupActionBar();

      // An exhibit is loaded only if the intent names a chapter and a content bundle is already
      // open.
      if (!intent.hasExtra("chapterId") || contentBundle == null) {
         // contents of intent won't be accepted
         chapterLoaded = false;
      } else {
         chapterLoaded = true;
         loadExhibitFromIntent(intent);
      }

      bookData = getBundle();
      if (bookData != null && contentBundle != null) {
         // If the bundle's search index is behind its revision, the update check runs 8000 ms (8
         // s) later instead of during startup.
         if (!SearchIndexUtils.isIndexCurrent(contentBundle.getDirectory(),
               bookData.revision)) {
            updateCheckRunnable = () -> startUpdateCheck(bookData);
            handler.postDelayed(updateCheckRunnable, 8000);
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getMenuInflater();
      inflater.inflate(R.menu.shared_feedback, menu);
      return true;
   }

   /**
    * Any pending delayed check is cancelled first, because it holds this activity as its context.
    * The check is then started directly with the application context whenever a bundle is open, so
    * it doesn't depend on the destroyed activity.
    */
   @Override
   protected void onDestroy() {
      Bundle book = getBundle();
      if (book != null) {
         if (updateCheckRunnable != null) {
            handler.removeCallbacks(updateCheckRunnable);
            updateCheckRunnable = null;
         }

         ContentUpdateCheckService.startIndexUpdateCheck(
               getApplicationContext(), bundleHistoryId, book.revision);
      }

      super.onDestroy();
   }

   /**
    * Responds to options menu item selections.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Home follows homeButtonState. The display settings and search buttons cache their anchor
      // view before opening their popup. Notebook opens NotebookActivity with request code 1 and
      // the carried-over home state. Help opens the support page and then returns super's result.
      int itemId = item.getItemId();
      if (itemId == android.R.id.home) {
         if (homeButtonState == 3) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes the activities above an existing MainActivity instead of stacking
            // a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_enter,
                  R.anim.activity_close_exit);
         } else if (homeButtonState == 1) {
            Intent launchIntent = getParentActivityIntent();
            // The parent screen receives the bundle id under this key so it can show the same
            // book.
            launchIntent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());

            startActivity(launchIntent);
            finish();
         } else {
            finish();
         }
         return true;
      }
      if (itemId == R.id.action_help) {
         BrowserUtils.openSupportPage(this);
      } else if (itemId == R.id.display_settings_button) {
         if (displaySettingsAnchor == null) {
            displaySettingsAnchor = findViewById(R.id.display_settings_button);
         }

         showDisplaySettings();
         return true;
      } else if (itemId == R.id.in_book_search_button) {
         if (searchAnchor == null) {
            searchAnchor = findViewById(R.id.in_book_search_button);
         }

         logSearchEvent(this);
         // Opened with no preset term, so the query field keeps its text.
         showInBookSearch(null);

         return true;
      } else if (itemId == R.id.notebook_button) {
         // open activity
         Intent intent = new Intent(this, NotebookActivity.class);

         // apply HomeButtonState onto notebook's intent
         applyHomeButtonState(intent);

         intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", bundleHistoryId);
         startActivityForResult(intent, 1);

         AnalyticsDataSource analyticsDataSource = AnalyticsDataSource.Companion.getInstance(getAssets());
         app.logFirebaseEventWithParams(
               analyticsDataSource.getFirebaseAnalyticsEventWithParams(
                     EventTypes.CHAPTER_EVENT,
                     ChapterEvents.NOTEBOOK_BUTTON.getLookupKey()));
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      super.onPause();

      // Paired with the registration in onResume, so no observer is left registered while the
      // activity is in the background.
      session.removeObserver(bookmarkObserver);
      bookmarkObserver = null;

      // save the current inbook search state before getting out of the way
      if (inBookSearchPopup != null && inBookSearchPopup.isShowing()) {
         inBookSearchView.saveSearchState();
      }
   }

   /**
    * Handler for in-line notification (AlertDialogFragment) about unrecoverable error
    * at book or (TOC) chapter level
    */
   @Override
   public void onPositiveClick(DialogInterface dialog, int button, String tag) {
      // An alert that handleAlert consumes stops here; anything else returns the user to this
      // bundle's table of contents.
      if (handleAlert(dialog, tag)) {
         return;
      }

      dialog.dismiss();

      // start the Table Of Contents activity
      if (getBundleHistoryId() == null) {
         final Exception ex = new Exception(
               "TocActivity cannot be opened with a null bundle history id");
         FirebaseCrashlytics.getInstance().recordException(ex);
         return;
      }
      Intent intent = new Intent(this, TocActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("com.dalnotix.android.BUNDLE_HISTORY_ID_KEY", getBundleHistoryId());

      androidx.core.app.NavUtils.shouldUpRecreateTask(ExhibitHostActivity.this, intent);
      startActivity(intent);
   }

   @Override
   protected void onResume() {
      super.onResume();

      // A new observer on each resume, registered for bookmark syncs of this bundle only.
      bookmarkObserver = this::logBookmarkSync;
      session.addObserver(bundleHistoryId, CsoType.BOOKMARK, bookmarkObserver);
   }

   /**
    * Built once and anchored to the first view passed in. Later calls reuse that anchor and ignore
    * anchor.
    */
   public void showOverflowPopup(View anchor) {
      if (overflowMenu == null) {
         overflowMenu = new PopupMenu(this, anchor);
         overflowMenu.getMenuInflater().inflate(R.menu.shared_feedback, overflowMenu.getMenu());
         // Menu items go through onOptionsItemSelected, so they act the same as the action bar
         // items.
         overflowMenu.setOnMenuItemClickListener(this::onOptionsItemSelected);
      }
      overflowMenu.show();
   }

   /**
    * Only the first stored record for the bundle and exhibit counts; no record, or no exhibit id,
    * means not bookmarked.
    */
   protected boolean isBookmarked() {
      String exhibitId = getExhibitId();

      if (exhibitId == null) {
         return false;
      }

      List<Cso> bookmarks = bookmarkStore.getObjects(getContentBundle().getIdentifier(), exhibitId);
      if (bookmarks.size() == 0) {
         return false;
      }
      Cso bookmark = bookmarks.get(0);
      return bookmark.active;
   }

   protected ChapterData getExhibitIndex() {
      return exhibitIndex;
   }

   /**
    * Opens the URL with any app that handles ACTION_VIEW; when none exists, only a debug line is
    * logged and the user sees nothing.
    */
   @Override
   public void openUrl(String url) {
      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
      try {
         startActivity(i);
      } catch (ActivityNotFoundException e) {
         LogUtils.logDebug(logTag, "No Intent available to handle action");
      }
   }
}
