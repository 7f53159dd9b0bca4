/*
 * Runs a book's exhibits as one vertical scroll of reader pages, with an action bar (a navigation
 * spinner of exhibit titles), a progress spine, a feedback button and notation popups kept in step
 * with scrolling. onCreate wires the views and listeners, then calls setupExhibit, which resolves
 * the target exhibit and starts an ExhibitLoadTask; that task fills the spinner, asks the scroll
 * view to load pages, sets tocReady and builds tocEntries, and its onPostExecute fills
 * exhibitInfoMap and shows or hides the spine. Scroll callbacks move the action bar by translation
 * and recompute the spine highlight by mapping tocEntries (scroll pixels) onto exhibitInfoMap
 * (spine units) for the chapter named by lastWellsChapterId. onPageSelected switches
 * currentExhibit, saves the read location and flags a spinner update that scrollingEnded carries
 * out. The lifecycle methods register and remove the library, download and network listeners in
 * matching pairs, and pause or resume every loaded web view.
 */
package com.dalnotix.android;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.TextUtilsCompat;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.WebReaderBinding;
import selection.SelectionAction;
import app.library.DownloadListener;
import app.sync.CsoSyncManager;
import app.sync.CsoType;
import app.webreader.WebReaderViewModel;
import app.webreader.WebReaderViewModelFactory;
import app.firebase.FirebaseManager;
import toc.ChapterData;
import graph.ArrayWriter;
import graph.GraphNode;
import reader.ReaderHost;
import settings.QuietMode;
import kotlin.Pair;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.axis.AxisManager;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.analytics.ReadingSessionTracker;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.content.ContentException;
import com.dalnotix.android.library.DownloadState;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.library.LibraryManager;
import com.dalnotix.android.library.ReadLocation;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.note.NotationSyncer;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.OutlineItem;
import com.dalnotix.android.service.NavigationManager;
import com.dalnotix.android.utils.ContentUtils;
import com.dalnotix.android.utils.UriUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.UiHelper;
import com.dalnotix.android.utils.BitmapLoader;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.NoteEditorPopups;
import com.dalnotix.android.utils.OrgUtils;
import com.dalnotix.android.utils.StoreUtils;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.MarkupFormatter;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.view.DynamicSizeSpinner;
import com.dalnotix.android.view.SpineView;
import com.dalnotix.android.view.readercardui.ChapterPreview;
import com.dalnotix.android.view.readercardui.PageLoadingScrollView;
import com.dalnotix.android.view.readercardui.PoptipView;
import com.dalnotix.android.view.readercardui.PreviewScrollView;
import com.dalnotix.android.view.readercardui.PreviewableViewContainer;
import com.dalnotix.android.view.readercardui.ComponentPreview;
import com.dalnotix.android.view.readercardui.ReaderStubView;
import com.dalnotix.android.view.readercardui.ReaderWebView;
import com.dalnotix.android.view.readercardui.SnapBackScrollLayout;
import com.dalnotix.android.view.readercardui.WebReaderScrollView;
import com.dalnotix.api.FeedbackData;
import com.dalnotix.api.Response;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.Notation;
import com.dalnotix.s9object.Title;

import android.graphics.Bitmap;

import store.StoreEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebReaderActivity extends ExhibitHostActivity
		implements ReaderHost, SnapBackScrollLayout.ScrollObserver, ContentBundle.ContentBundleListener,
		PageLoadingScrollView.PageLoadingScrollViewObserver, PreviewScrollView.PreviewingScrollViewObserver,
		View.OnSystemUiVisibilityChangeListener, AlertDialogFragment.OnAlertDialogClickListener,
		TocOutlineFragment.OnOutlineItemListener, BookTitleFragment.OnContinueReadingListener, WebReaderScrollView.LinkSelectedListener,
		NotationStore.NotationListener, DownloadListener, ReaderNotationHost, ExhibitDescriptor
{
	private static final String logTag;

	static
	{
		logTag = "WebReaderActivity";
	}

	/**
	 * Set by showToast and returned by getChapterId; nothing else in this class reads it.
	 */
	protected String currentSectionId;
	protected PoptipView poptip;
	/**
	 * Handler passed in through onSelectionAction; the back callback runs it while the full-screen
	 * video holder is visible.
	 */
	protected SelectionAction backHandler;
	private WebReaderScrollView scrollView;
	protected FrameLayout fullscreenVideoHolder;
	/**
	 * Target state of the last animateChrome request, not the bar's current position; it is
	 * updated before the animation runs and starts as true in onCreate.
	 */
	private boolean chromeVisible;
	/** status from onScrollChanged */
	private boolean scrollingState;
	/**
	 * Full range of the chrome translation: the action bar sits at 0 when shown and at
	 * -actionBarHeight when hidden, and the scroll view and spine use the same value.
	 */
	private int actionBarHeight;
	/**
	 * Threshold scrollingEnded uses: once the bar is hidden by at least this many pixels it is
	 * hidden completely, otherwise it may be shown again.
	 */
	private int halfActionBarHeight;
	private NetworkStateReceiver networkReceiver;
	private DalnotixApplication application;
	protected AlertDialog tipDialog;
	/**
	 * Screen density as a scale factor, densityDpi divided by DENSITY_DEFAULT (160); for example
	 * 480 dpi gives 3.0. Returned by getZoomLevel.
	 */
	private float density;
	private FirebaseCrashlytics crashReporter;
	private ValueAnimator chromeAnimator;
	private View actionBarView;
	private SpineView spineView;
	/**
	 * Chapter whose metrics are currently in exhibitInfoMap. Starting it at "" in onCreate makes
	 * the first updateExhibitInfoMap call rebuild the map for any chapter.
	 */
	private String lastWellsChapterId;
	/**
	 * ExhibitMetrics keyed by the outline part's href and read back with TocEntry.exhibitId in
	 * updateReadingProgress.
	 */
	private Map exhibitInfoMap;
	/**
	 * TocEntry list in scroll-view coordinates, replaced wholesale by each buildTocEntries call.
	 */
	private List tocEntries;
	/**
	 * Set by ExhibitLoadTask from scrollView.isExhibitLoadable; while false, buildTocEntries,
	 * updateReadingProgress and updateExhibitInfoMap return at once and the spine is hidden.
	 */
	private boolean tocReady;
	/** current exhibit in full chapter's TOC */
	private ChapterData.ChapterItem currentExhibit;
	/**
	 * While true, animateChrome does nothing and onScrolled returns before touching progress or
	 * the action bar.
	 */
	private boolean suppressChrome;
	/**
	 * Web view registered through attachWebView; getCurrentReaderWebView prefers it over the
	 * scroll view's current page.
	 */
	private ReaderWebView currentReaderWebView;
	/**
	 * Chapter whose exhibit titles currently fill navAdapter; getTocExhibit indexes into this
	 * chapter's nodes, so spinner positions are only meaningful against it.
	 */
	private String navChapterId;
	/**
	 * True between onPause and onResume; reportScrollMetrics returns early while it is set.
	 */
	private boolean paused;
	/**
	 * Set by onPageSelected and cleared by updatePositionInToc; scrollingEnded runs the spinner
	 * update in the background when it is set, so the spinner is not refreshed mid-scroll.
	 */
	private boolean pendingTocUpdate;
	private PopupMenu overflowPopup;
	private PopupWindow infoPopup;
	private PopupWindow secondaryPopup;
	/**
	 * Passed with conflictHandler to NoteEditorPopups in onResume and onPause.
	 */
	private CollectionsRefreshListener connectivityMonitor;
	private ActionMode actionMode;
	private MenuItem searchMenuItem;
	private WebReaderBinding binding;
	public WebReaderBinding sharedBinding = binding;
	private FormSyncHandler conflictHandler;
	private ExhibitLoadTask exhibitLoadTask;
	/**
	 * Non-null while a marketing-name request is in flight; openStorePage starts no second request
	 * until the callback clears it.
	 */
	private retrofit2.Call stubDownloadCall;
	/**
	 * In-flight feedback-permission request; both callbacks unregister it and set it back to null.
	 */
	protected retrofit2.Call contentUpdateCall;
	private Drawable backgroundDrawable;
	private Spinner navSpinner;
	private ArrayAdapter navAdapter;
	/**
	 * -1 until the spinner's first onItemSelected call, which stores that position instead of
	 * changing the home icon.
	 */
	private int pendingSpinnerPosition = -1;
	/**
	 * Starts false and becomes true only if the store entry response allows feedback; it gates the
	 * feedback button, its tutorial and the feedback item in the highlight menu.
	 */
	protected boolean feedbackAllowed = false;
	/**
	 * Set by the first touch dispatch; onScrolled does not change the feedback button before any
	 * touch, so programmatic scrolls at launch leave it alone.
	 */
	private boolean userTouched = false;
	private ViewGroup rootView;
	/**
	 * View layout direction derived from the title's language; 0 equals View.LAYOUT_DIRECTION_LTR
	 * and stays in effect when no title is found.
	 */
	private int language_direction = 0;
	/**
	 * Replaced by the title's language in onCreate; used to pick localized resources for the
	 * feedback screens and labels.
	 */
	private String stringLanguage = Locale.getDefault().getLanguage();
	private FrameLayout rootFrame;
	private ExtendedFloatingActionButton feedbackButton;
	private QuietMode navigationMode;
	private boolean customFontEnabled;
	/**
	 * True when onCreate received saved state; setupExhibit then restores the saved exhibit and
	 * scroll percent. navigateToOutlineItem clears it so an explicit jump is not overridden by the
	 * restore.
	 */
	private boolean restoredFromState;
	/**
	 * Restore values read in onCreate and applied by setupExhibit; onSaveInstanceState writes
	 * savedExhibitId back when no page is visible.
	 */
	private String savedExhibitId;
	private float savedScrollPercent;
	private WebReaderViewModel viewModel;
	private boolean savedScrolledInPrevious;
	private ProgressBar loadingProgressBar;

	// Download status listener for the course
	private DownloadListener downloadListener = new DownloadListener()
	{
		@Override public void onDownloadQueued(DownloadState status){}
		@Override public void onDownloadProgress(DownloadState status){}
		@Override
		public void onDownloadFinished(DownloadState status)
		{
			// Registered in onStart only while the download is incomplete; it removes itself on
			// the first finish and rebuilds the options menu so the search item reflects the
			// finished content.
			mLibraryManager.removeListener(this);
			invalidateOptionsMenu();
		}
		@Override public void onDownloadFailed(DownloadState status){}
		@Override public void onDownloadCancelled(DownloadState status){}
		@Override public void onUpdateUnpacked(DownloadState status){}
	};

	/**
	 * Registered in onResume and removed in onPause, so update prompts appear only while the
	 * reader is in the foreground.
	 */
	private LibraryManager.ContentUpdateListener libraryUpdateListener = new LibraryManager.ContentUpdateListener()
	{
		@Override
		public boolean onStopContentUpdateCheck()
		{
			return false;
		}

		@Override
		public void onContentUpdateFound(final String bundleId, List ineligibleReasons)
		{
			// Updates for any other bundle, or with auto-update disabled, are ignored.
			if (OrgUtils.isAutoUpdateEnabled(getApplicationContext()) && bundleId.equals(bundleHistoryId))
			{
				Bundle bundle = mLibrary.getBundle(bundleId);
				// A missing bundle or title gives an empty string in the dialog text rather than a
				// null.
				final String updateTitle = (bundle == null || bundle.title == null)?"":bundle.title;

				// Posted with runOnUiThread so the dialog is built on the UI thread whichever
				// thread reports the update.
				runOnUiThread(() -> showUpdateDialog(updateTitle, bundleId));
			}
		}

		private void showUpdateDialog(String updateTitle, String bundleId)
		{
			// Positive button downloads the update; negative only dismisses, leaving the current
			// content open.
			UiHelper.showAlertDialog(WebReaderActivity.this,
					getString(com.dalnotix.android.axis.R.string.content_update_available_title),
					getString(com.dalnotix.android.axis.R.string.content_update_notification_big_text, updateTitle),
					getString(com.dalnotix.android.axis.R.string.chapter_download),
					WebReaderActivity.this.getString(com.dalnotix.android.axis.R.string.content_update_later),
					false,
					(dialog, which) -> {
						downloadUpdate(bundleId, dialog, which);
					},
					(dialog, which) -> dismissAndClose(dialog, which));
		}

		// The activity is added as title listener before the download starts, so onUpdateUnpacked
		// can offer to apply the update once it is unpacked; startBundleDownloadIfIdle leaves an
		// already running download alone.
		private void downloadUpdate(String bundleId, DialogInterface dialog, int which)
		{
			mLibraryManager.addTitleListener(getBundleHistoryId(), WebReaderActivity.this);
			dialog.dismiss();
			mLibraryManager.startBundleDownloadIfIdle(WebReaderActivity.this, bundleId, false);
		}

		private void dismissAndClose(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	};

	/**
	 * Dismisses only a popup that is showing; a null or hidden popup is left as is. Called from
	 * onDestroy.
	 */
	private void dismissInfoPopup()
	{
		if (infoPopup != null && infoPopup.isShowing())
		{
			infoPopup.dismiss();
		}
	}

	/** Set up table of contents when we know content "wells" are ready */
	private void buildTocEntries()
	{
		// Without tocReady the previous tocEntries list is kept unchanged.
		if (!tocReady)
		{
			return;
		}
		PageLoadingScrollAdapter adapter = scrollView.getAdapter();
		// The list is replaced before the adapter check, so with no adapter tocEntries ends up
		// empty rather than stale.
		tocEntries = new ArrayList<TocEntry>();
		if (null == adapter)
		{
			return;
		}
		ViewGroup parent = scrollView.getContentsContainer();
		// Adapter item i is paired with container child i, so the adapter and the container must
		// hold the same pages in the same order.
		for (int paraItr = 0; paraItr < parent.getChildCount(); paraItr++)
		{
			WebReaderScrollView.PageEntry row = (WebReaderScrollView.PageEntry) adapter.getItem(paraItr);
			PreviewableViewContainer child = (PreviewableViewContainer) parent.getChildAt(paraItr);
			TocEntry e = new TocEntry();
			ChapterData.ChapterItem exhibit = row.exhibit;
			e.sectionId = exhibit.chapterId;
			e.exhibitId = exhibit.exhibitId;
			e.top = child.getTop();
			e.bottom = e.top + child.getHeight();
			// Preview cards are cut out of the entry's range. Example: child top 1000, height
			// 2000, upper preview 120, lower preview 80 gives top 1120 and bottom 2920.
			if (child.getUpperPreviewEnabled())
			{
				e.top += child.getUpperPreview().getHeight();
			}
			if (child.getLowerPreviewEnabled())
			{
				e.bottom -= child.getLowerPreview().getHeight();
			}
			tocEntries.add(e);
		}
	}

	/**
	 * Update chrome with the position of the current reading location in the
	 * navigation spinner.
	 */
	private void updatePositionInToc(ChapterData.ChapterItem currentItem)
	{
		LogUtils.logDebug(logTag, "updatePositionInToc");
		pendingTocUpdate = false;
		// Walks every node of the item's chapter to build one title per exhibit and find the
		// current exhibit's index. It is called from background threads (ExhibitLoadTask and the
		// AsyncTask in scrollingEnded), so spinner changes are posted to the UI thread at the end.
		ChapterData.ChapterInfo3 chapter = getExhibitIndex().getChapterInfo(currentItem.chapterId);
		ArrayWriter exhibits = chapter.getNodes();
		String currentExhibitId = currentItem.exhibitId;
		List<Spanned> exhibitTitles = new ArrayList<>();
		// Stays -1 if the current exhibit is not among the chapter's nodes; populateNavigation
		// then selects position 0, the chapter header.
		int selection = -1;
		for (int i = 0; i < exhibits.size(); ++i)
		{
			GraphNode exhibitNode = (GraphNode) exhibits.getElement(i, GraphNode.class);
			ChapterData.ChapterItem exhibit = getExhibitIndex().new ChapterItem(exhibitNode, currentItem.chapterId);

			if (currentExhibitId.equals(exhibit.exhibitId))
			{
				selection = i;
			}
			String exhibitTitle = exhibit.getTitle(this);
			exhibitTitles.add(HtmlUtils.fromHtml(exhibitTitle));
		}

		// Titles are rebuilt only when the chapter changes; the chapter header is then inserted at
		// index 0, which is why spinner positions are exhibit index plus one.
		boolean needTitles = navChapterId == null || !navChapterId.equals(chapter.chapterId);
		if (needTitles)
		{
			navChapterId = chapter.chapterId;
			// Header reads "label number: title", for example label "Chapter", number 3 and title
			// "Motion" give "Chapter 3: Motion", parsed as HTML like the exhibit titles.
			String chapterTitle = MarkupFormatter.format("%s %s: %s", chapter.label, chapter.number, chapter.title);
			exhibitTitles.add(0, HtmlUtils.fromHtml(chapterTitle));
		}

		final int finalSelection = selection;
		// Selection and titles are handed over as final copies because the lambda runs later on
		// the UI thread.
		WebReaderActivity.this.runOnUiThread(() -> populateNavigation(finalSelection, needTitles, exhibitTitles));
	}

	/**
	 * Expands the button with its label; on tablets it is centred with a 40 px bottom margin, on
	 * phones it is aligned to the parent's end.
	 */
	private void layoutFeedbackButton()
	{
		feedbackButton.extend();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedbackButton.getLayoutParams();
		if (ScreenLayoutUtils.isTabletLayout(this))
		{
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			params.removeRule(RelativeLayout.ALIGN_PARENT_END);
			params.setMargins(0, 0, 0, 40); // bottom margin on the tablet
			feedbackButton.setLayoutParams(params);
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		}
	}

	/** Update progress indication spine view. */
	private void updateReadingProgress()
	{
		if (!tocReady)
		{
			return;
		}
		// Top of the readable area in scroll coordinates: scroll offset plus the visible part of
		// the action bar. Example: actionBarHeight 168 and translation -68 add 100 pixels.
		int top = scrollView.getScrollY() + actionBarHeight + (int) actionBarView.getTranslationY();
		int bottom = scrollView.getHeight() + top;
		// bookProgress tracks the spine position of the viewport top and chapterProgress that of
		// its bottom; both stay -1.0 when no entry of lastWellsChapterId has metrics, and that
		// value is passed to the spine as is.
		double bookProgress = -1.0;
		double chapterProgress = -1.0;
		// Entries from other chapters or without metrics are skipped; the first usable entry seeds
		// both values with its spine offset, so progress starts where that exhibit begins in the
		// chapter.
		for (TocEntry exhibit : (List<TocEntry>) tocEntries)
		{
			if (!exhibit.sectionId.equals(lastWellsChapterId))
			{
				continue;
			}
			ExhibitMetrics metrics = (ExhibitMetrics) exhibitInfoMap.get(exhibit.exhibitId);
			if (metrics == null)
			{
				continue;
			}
			if (bookProgress < 0.0)
			{
				bookProgress = metrics.offset;
				chapterProgress = bookProgress;
			}
			// Entries are in scroll order, so the first one starting at or below the viewport
			// bottom ends the walk.
			if (exhibit.top >= bottom)
			{
				break;
			}
			double height;
			// Each branch converts the pixel overlap with the viewport into spine units using
			// metrics.height divided by the entry's pixel height. Example: entry at pixels 0 to
			// 1000 with offset 0 and height 100, viewport 250 to 750, takes the spanning branch:
			// scale 0.1, bookProgress 25, chapterProgress 75.
			if (exhibit.bottom <= top)
			{
				// TOC entry lies entirely above the viewport.
				height = metrics.height;
				bookProgress += height;
			}
			else if (exhibit.bottom <= bottom)
			{
				if (exhibit.top < top)
				{
					// TOC entry top edge is above viewport. Scale entry from top to viewport edge.
					bookProgress += (top - exhibit.top) * metrics.height / (exhibit.bottom - exhibit.top);
				}
				height = metrics.height;
			}
			else
			{
				if (exhibit.top >= top)
				{
					// TOC entry starts inside the viewport and ends below it.
					if (exhibit.top < bottom)
					{
						chapterProgress += (bottom - exhibit.top) * metrics.height / (exhibit.bottom - exhibit.top);
					}
					continue;
				}
				// TOC entry starts above viewport, ends below viewport. Scale entry down to viewport.
				double scale = metrics.height / (exhibit.bottom - exhibit.top);
				bookProgress += (top - exhibit.top) * scale;
				height = (bottom - exhibit.top) * scale;
			}
			// Fully passed or fully visible entries add their whole spine height, so
			// chapterProgress moves past them to the next entry's start.
			chapterProgress += height;
		}
		// The spine receives the highlighted range as start and end in spine units.
		spineView.setHighlight(bookProgress, chapterProgress);
	}

	private void markFeedbackTutorialShown()
	{
		feedbackPrefs().edit().putBoolean("feedback tutorial", true).apply();
	}

	/**
	 * Spine top padding is the visible chrome height, plus, during a scroll, room for a chapter
	 * preview card in view.
	 */
	private void updateSpineOffset()
	{
		int salience = (int) (actionBarHeight + actionBarView.getTranslationY());
		int topPadding = 0;
		int bottomPadding = 0;

		// Preview cards are checked only while the scroll view reports scrolling; otherwise only
		// the chrome height is used.
		if (scrollView.isScrolling())
		{
			ViewGroup parent = scrollView.getContentsContainer();
			int viewTop = scrollView.getScrollY() + actionBarHeight + (int) actionBarView.getTranslationY();
			int viewBottom = scrollView.getScrollY() + scrollView.getHeight();

			// Scan through visible ranges for preview cards.
			for (int paraItr = 0; paraItr < parent.getChildCount(); paraItr++)
			{
				PreviewableViewContainer child = (PreviewableViewContainer) parent.getChildAt(paraItr);

				if (child.getUpperPreviewEnabled())
				{
					View view = child.getUpperPreview();

					if (view instanceof ChapterPreview)
					{
						// A chapter preview in the upper slot ends at child top plus its height.
						// Example: child top 2000, preview 300, viewTop 2100 gives topPadding 200.
						// The break means only the first visible preview card found is used.
						int pvTop = child.getTop() + view.getHeight();

						if (pvTop > viewTop && pvTop < viewBottom)
						{
							// Move spine down by distance of visible ChapterPreview in upper preview view.
							topPadding = pvTop - viewTop;
							break;
						}
					}
				}

				if (child.getLowerPreviewEnabled())
				{
					View view = child.getLowerPreview();

					if (view instanceof ChapterPreview)
					{
						int pvTop = child.getTop() + child.getHeight() - view.getHeight();

						if (pvTop > viewTop && pvTop < viewBottom)
						{
							// Shorten spine by distance of ChapterPreview which is visible in lower preview view.
							bottomPadding = viewBottom - pvTop;
							break;
						}
					}
				}
			}
		}

		spineView.setVerticalPadding(salience + topPadding, bottomPadding);
	}

	/**
	 * Private preferences file that holds only the tutorial-shown flag.
	 */
	private SharedPreferences feedbackPrefs()
	{
		return getApplicationContext().getSharedPreferences("pref_key_feedback_tip", Context.MODE_PRIVATE);
	}

	@Override
	public View getPopupContentView()
	{
		return findViewById(com.dalnotix.android.axis.R.id.web_reader_activity_view_root_view);
	}

	/**
	 * Layout flags only: content is laid out behind the system bars while the bars stay visible.
	 */
	private static int systemUiVisibleFlags()
	{
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
	}

	/**
	 * Adds FULLSCREEN and LOW_PROFILE; onSystemUiVisibilityChange reacts to the FULLSCREEN bit by
	 * hiding the chrome.
	 */
	private static int systemUiHiddenFlags()
	{
		return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}

	/**
	 * Reports true when the LOW_PROFILE bit is set, which systemUiHiddenFlags sets and
	 * systemUiVisibleFlags does not.
	 */
	public boolean isSystemUiVisible()
	{
		return (rootView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) == View.SYSTEM_UI_FLAG_LOW_PROFILE;
	}

	/**
	 * Reload triggered by onRenewed through runOnUiThread; reloadCurrentExhibit does the same for
	 * onUpgraded.
	 */
	private void refreshExhibit()
	{
		setupExhibit(exhibitId);
	}

	private void reloadCurrentExhibit()
	{
		setupExhibit(exhibitId);
	}

	/**
	 * After each layout of the scroll view the TOC positions, spine and metrics are refreshed,
	 * since page heights may have changed.
	 */
	private void onScrollLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
									   int oldBottom)
	{
		buildTocEntries();
		updateReadingProgress();
		reportPendingScrollMetrics();

		View rv = scrollView.getCurrentReaderView();

		// The feedback button is offered on web pages and hidden on stub pages.
		if (rv instanceof ReaderWebView)
		{
			showFeedbackButton();
		}
		else if (rv instanceof ReaderStubView && feedbackButton.getVisibility() == View.VISIBLE)
		{
			feedbackButton.setVisibility(View.GONE);
		}
	}

	// Opens the reader at the start location tagged on the launch button.
	private void startReading(String chapterId, View launchButton)
	{
		// Declared outside the try so the not-supported handler can still open the library intent.
		Intent intent = null;

		try
		{
			// Fallback intent.
			intent = application.getLibraryIntent(getApplicationContext(), (String) launchButton.getTag(), bundleHistoryId);

			// Launch button's tag holds the start location; the extra sectionId puts the new
			// reader at this activity's section.
			Intent navigationIntent = application.getNavigationIntent(getApplicationContext(), (String) launchButton.getTag(),
					null, bundleHistoryId);

			if (chapterId != null && navigationIntent != null)
			{
				navigationIntent.putExtra("sectionId", chapterId);
			}
			// On success this reader is replaced: the new one starts with the same home button
			// state and this one finishes.
			if (navigationIntent != null)
			{
				applyHomeButtonState(navigationIntent);
				startActivity(navigationIntent);
				finish();
			}
			else
			{
				Log.v(logTag, "Unknown reading location");
			}
		}
		catch (AbstractExhibitActivity.ExhibitNotSupportedException e)
		{
			// An unsupported exhibit falls back to the library intent when one was built before
			// the exception.
			LogUtils.logDebugWithThrowable(logTag, null, e);
			if (intent != null)
			{
				startActivity(intent);
			}
		}
		catch (LibraryException | NavigationManager.NavigationException e)
		{
			// Library and navigation failures are only logged; the reader stays open.
			LogUtils.logDebugWithThrowable(logTag, null, e);
		}
	}

	// FrameLayout.OnGlobalLayout callback for full-screen video.
	private void onFullscreenLayout()
	{
		// Hide the chrome while full-screen video is showing.
		if (fullscreenVideoHolder.getVisibility() == View.VISIBLE && chromeVisible)
		{
			animateChrome(false);
		}
	}

	@Override
	public void onContinueReading(ReadLocation readLoc)
	{

	}

	@Override
	public void onReadingReset()
	{
	}

	@Override
	public void onNotationChanged(String notationId)
	{
		// The store may call from another thread, so the refresh is posted to the UI thread and
		// touches only the changed notation in the current web view.
		runOnUiThread(() -> {
			ReaderWebView rv = getCurrentReaderWebView();
			if (rv != null)
			{
				rv.refreshNotation(notationId);
			}
		});
	}

	@Override
	public void onNotationRemoved(String notationId)
	{
	}

	/**
	 * Responds to the feedback button. Launches the feedback screen.
	 */
	private void openFeedback(View view)
	{
		Account account = mDalnotixContext.getApiContext().getAccount();
		Bundle bundle = mDalnotixContext.getLibrary().getBundle(bundleHistoryId);
		// Revision of the bundle being read, sent so feedback can be matched to that content
		// version.
		String resourceRevision = String.valueOf(bundle.revision);

		// The current exhibit id is sent as the spine URL.
		String spineUrl = currentExhibit.getExhibitId();
		String requestType = "";
		String accountID = account.s9id;

		// Only bundle, revision, exhibit and account are filled; the request type is empty and the
		// remaining fields are null.
		FeedbackData feedbackData = new FeedbackData(bundleHistoryId, resourceRevision,
				spineUrl, requestType, accountID, null, null, null, null, null);

		Intent intent = new Intent(this, FeedbackActivity.class);

		intent.putExtra("com.dalnotix.android.FEEDBACK_EXTRA", feedbackData);
		// Direction and language let the feedback screen match the book's language rather than the
		// app's.
		intent.putExtra("com.dalnotix.android.FEEDBACK_DIRECTION", language_direction);
		intent.putExtra("com.dalnotix.android.FEEDBACK_LANGUAGE", stringLanguage);
		// Request code 2 is matched in onActivityResult, which shows the success dialog on
		// RESULT_OK.
		startActivityForResult(intent, 2);

	}

	/**
	 * Called by the organization-data LiveData observer set up at the end of onCreate.
	 */
	private void fetchArData(Pair orgData)
	{
		viewModel.maybeFetchARData(bundleHistoryId, orgData);
	}

	/**
	 * The cast assumes a ReaderWebView; runScript checks the type before posting this.
	 */
	private static void evaluateScript(View rv, String script)
	{
		((ReaderWebView) rv).evaluateScript(script);
	}

	/**
	 * Hands the bundle, content bundle and scroll target to the scroll view, which does the
	 * loading; called by ExhibitLoadTask and navigateToExhibit.
	 */
	void loadExhibitInto(ChapterData.ChapterItem currentItem, PageLoadingScrollView.PageScrollTarget target, String extraSection)
	{
		LogUtils.logDebug(logTag, "loadExhibit");
		scrollView.load(getBundle(), getContentBundle(), currentItem, target, extraSection);
	}

	/**
	 * Clearing restoredFromState makes setupExhibit scroll by pixel offset to the chosen item
	 * instead of reapplying the saved percent.
	 */
	private void navigateToOutlineItem(OutlineItem outlineItem)
	{
		restoredFromState = false;
		setupExhibit(outlineItem.getExhibitId());
	}

	/**
	 * Pauses every loaded page that is a web view; with no adapter nothing has been loaded and
	 * nothing is paused. resumeAllReaders below mirrors it.
	 */
	private void pauseAllReaders()
	{
		if (scrollView.getAdapter() == null)
		{
			return;
		}
		for (int i = 0; i < scrollView.getAdapter().getPageCount(); ++i)
		{
			View rv = scrollView.getReaderViewAt(i);
			if (rv instanceof ReaderWebView)
			{
				((ReaderWebView) rv).onPause();
			}
		}
	}

	private void resumeAllReaders()
	{
		if (scrollView.getAdapter() == null)
		{
			return;
		}
		for (int i = 0; i < scrollView.getAdapter().getPageCount(); ++i)
		{
			View rv = scrollView.getReaderViewAt(i);
			if (rv instanceof ReaderWebView)
			{
				((ReaderWebView) rv).onResume();
			}
		}
	}

	/**
	 * CLEAR_TOP returns to an existing MainActivity and drops activities above it; used by the
	 * update-ready dialog's apply button.
	 */
	private void goToMain(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private static void dismissDialog(DialogInterface dialog, int which)
	{
		dialog.dismiss();
	}

	/**
	 * Fade-in and fade-out listeners both copy the animator's float, 0 to 1, into the spine's
	 * alpha multiplier.
	 */
	private void applyFadeIn(ValueAnimator a)
	{
		spineView.setAlphaMultiplier((Float) a.getAnimatedValue());
	}

	private void applyFadeOut(ValueAnimator a)
	{
		spineView.setAlphaMultiplier((Float) a.getAnimatedValue());
	}

	private static void dismissAlert(AlertDialog dialog, View v)
	{
		dialog.dismiss();
	}

	/**
	 * Requires a loaded chapter; without one the activity finishes. Otherwise it chooses a scroll
	 * target, resolves currentExhibit and starts a new ExhibitLoadTask.
	 */
	void setupExhibit(String targetExhibitId)
	{
		LogUtils.logDebug(logTag, "setupExhibit");
		if (isChapterLoaded())
		{
			setHomeButtonIcon();
			PageLoadingScrollView.PageScrollTarget pst = new PageLoadingScrollView.PageScrollTarget();
			// After recreation the saved exhibit, when present, replaces the requested one, and
			// scrolling goes by saved percent of the page.
			if (restoredFromState)
			{
				if (savedExhibitId != null)
				{
					targetExhibitId = savedExhibitId;
				}
				pst.previousPage = savedScrolledInPrevious;
				pst.percent = savedScrollPercent;
				pst.type = PageLoadingScrollView.ScrollType.SCROLL_PERCENT;
			}
			else
			{
				// Fresh loads scroll by pixel offset: -actionBarHeight while the chrome is shown,
				// 0 when it is hidden.
				pst.type = PageLoadingScrollView.ScrollType.SCROLL_PIXEL_OFFSET;
				if (chromeVisible)
				{
					pst.pixelOffset = -actionBarHeight;
				}
				else
				{
					pst.pixelOffset = 0;
				}

			}

			try
			{
				// A lookup failure is logged and reported to Crashlytics, and currentExhibit
				// becomes null before the task starts.
				currentExhibit = getExhibitIndex().findExhibit(targetExhibitId);
			}
			catch (ContentException e)
			{
				Log.w(logTag, null, e);
				crashReporter.recordException(e);
				currentExhibit = null;
			}
			// A new task is started on each call; the reference is kept so onDestroy can cancel
			// the latest one.
			exhibitLoadTask = new ExhibitLoadTask();
			exhibitLoadTask.execute(pst);
		}
		else
		{
			finish();
		}
	}

	/**
	 * The chrome animator is built with ofInt, so its value is an Integer.
	 */
	private void applyChromeTranslation(ValueAnimator a)
	{
		setChromeTranslation((int) a.getAnimatedValue());
	}

	/**
	 * The spine padding is recomputed with every bar move so the spine stays clear of the visible
	 * bar.
	 */
	private void setChromeTranslation(float y)
	{
		actionBarView.setTranslationY(y);
		updateSpineOffset();
	}

	/**
	 * The argument is true when the page is scrolled to its top (see onScrolled): the button is
	 * extended there and shrunk elsewhere, and nothing happens when it is already in that state.
	 */
	private void updateFeedbackButton(boolean chromeVisible)
	{
		if (chromeVisible && !feedbackButton.isExtended())
		{
			layoutFeedbackButton();
		}
		else if (!chromeVisible && feedbackButton.isExtended())
		{
			hideFeedbackButton();
		}
	}

	/**
	 * The label comes from resources for the title's language; applyPreferredLocale is called
	 * after reading it, as in the other localized dialogs here.
	 */
	private void updateFeedbackLabel()
	{
		Resources resources = application.getLocalizedResources(stringLanguage);
		feedbackButton.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback));
		application.applyPreferredLocale();
	}

	/**
	 * The spinner selection is set before the titles are refilled. onItemSelected fires for this
	 * programmatic selection but navigates only when the chosen exhibit differs from
	 * currentExhibit, so syncing the spinner does not reload the page.
	 */
	private void populateNavigation(int selection, boolean needTitles, List<Spanned> exhibitTitles)
	{
		// Need to increment selection because outline spinner has an extra zeroth item.
		navSpinner.setSelection(selection + 1);
		if (needTitles)
		{
			// Only change the outline list if it changed.
			navAdapter.clear();
			navAdapter.addAll(exhibitTitles);
		}
	}

	/**
	 * Shares a page URI for the current bundle and exhibit through a chooser; a null URI shares
	 * nothing.
	 */
	private void shareContent()
	{
		String pageUri = UriUtils.buildPageUri(getBundleHistoryId(), exhibitId, application);
		if (pageUri != null)
		{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, pageUri);
			intent.setType("text/plain");
			Intent finalIntent = Intent.createChooser(intent, null);

			try
			{
				startActivity(finalIntent);
			}
			catch (ActivityNotFoundException ex)
			{
				// With no app able to receive the share, the failure is only logged.
				LogUtils.logDebug(logTag, "No Intent available to share");
			}
		}

	}

	private boolean hasSeenFeedbackTutorial()
	{
		return feedbackPrefs().getBoolean("feedback tutorial", false);
	}

	/**
	 * Shows the button only when feedback is allowed and it is not yet visible; the label is
	 * refreshed each time it appears.
	 */
	private void showFeedbackButton()
	{
		if (feedbackAllowed && feedbackButton.getVisibility() != View.VISIBLE)
		{
			updateFeedbackLabel();
			feedbackButton.setVisibility(View.VISIBLE);
			// The tip is shown once per install; the preference flag is written right after it is
			// shown.
			if (!hasSeenFeedbackTutorial())
			{
				showFeedbackTipDialog();
				markFeedbackTutorialShown();
			}
		}
	}

	/**
	 * Success dialog with texts from the title's language; it cannot be cancelled, so only Done
	 * closes it.
	 */
	private void showFeedbackSuccessDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(com.dalnotix.android.axis.R.layout.feedback_success, null);
		Resources resources = application.getLocalizedResources(stringLanguage);
		TextView thankYou = (TextView) view.findViewById(com.dalnotix.android.axis.R.id.thankyou);
		TextView description = (TextView) view.findViewById(com.dalnotix.android.axis.R.id.description);
		TextView done = (Button) view.findViewById(com.dalnotix.android.axis.R.id.done);
		thankYou.setText(resources.getString(com.dalnotix.android.axis.R.string.thank_you));
		description.setText(resources.getString(com.dalnotix.android.axis.R.string.feedbackSuccessMessage));
		done.setText(resources.getString(com.dalnotix.android.axis.R.string.done));
		application.applyPreferredLocale();
		builder.setCancelable(false);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		dialog.show();
		view.findViewById(com.dalnotix.android.axis.R.id.done).setOnClickListener(v -> dismissAlert(dialog, v));
	}

	/**
	 * Shrinks the button to its icon aligned to the parent's end; on tablets 40 px margins on the
	 * sides and bottom are applied.
	 */
	private void hideFeedbackButton()
	{
		feedbackButton.shrink();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedbackButton.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		if (ScreenLayoutUtils.isTabletLayout(this))
		{
			params.setMargins(40, 0, 40, 40);
			feedbackButton.setLayoutParams(params);
		}
	}

	/**
	 * Animates the action bar's translation toward 0 (show) or -actionBarHeight (hide);
	 * chromeVisible is updated even when the bar is already there.
	 */
	private void animateChrome(boolean show)
	{
		if (suppressChrome)
		{
			return;
		}

		int toValue;
		if (show)
		{
			toValue = 0;
			chromeVisible = true;
		}
		else
		{
			toValue = -actionBarHeight;
			chromeVisible = false;
		}

		// The animation starts from wherever the bar is, which may be partway after a drag in
		// onScrolled.
		int fromValue = (int) actionBarView.getTranslationY();
		if (fromValue == toValue)
		{
			return;
		}

		// One animator is reused: a running animation is cancelled and retargeted. onScrolled sets
		// it to null when a drag moves the bar, so the next call builds a fresh one.
		if (chromeAnimator != null)
		{
			chromeAnimator.cancel();
			chromeAnimator.setIntValues(fromValue, toValue);
		}
		else
		{
			chromeAnimator = ValueAnimator.ofInt(fromValue, toValue);
			chromeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			chromeAnimator.setDuration(150L);
			chromeAnimator.addUpdateListener(this::applyChromeTranslation);
		}

		chromeAnimator.start();
	}

	/**
	 * Send metrics for the loaded exhibits to the analytics tracker.
	 */
	private void reportPendingScrollMetrics()
	{
		// Interim report; onPause sends the final one with done set to true.
		reportScrollMetrics(false);
	}

	/**
	 * Home button states 2 and 4 switch to the library icon and state 3; in state 3 the back
	 * callback opens MainActivity instead of finishing.
	 */
	private void ensureLibraryIcon()
	{
		if (homeButtonState == 2 || homeButtonState == 4)
		{
			setActionBarIcon(com.dalnotix.android.axis.R.drawable.ic_library);
			homeButtonState = 3;
		}
	}

	/**
	 * Collects the position of each measured web view page and hands the list, with the viewport
	 * height, to the analytics tracker.
	 */
	private void reportScrollMetrics(boolean done)
	{
		if (scrollView.getAdapter() == null)
		{
			return;
		}
		// No reports while paused; onPause therefore sends its final report before setting paused.
		if (paused)
		{
			return;
		}

		List<ReadingSessionTracker.ExhibitPosition> positions = new ArrayList<ReadingSessionTracker.ExhibitPosition>();
		int cnt = scrollView.getAdapter().getPageCount();
		for (int i = 0; i < cnt; ++i)
		{
			View v = scrollView.getReaderViewAt(i);
			if (v instanceof ReaderWebView)
			{
				ReaderWebView rv = (ReaderWebView) v;
				// Only pages that report preview-blocked and a content height above 10 are
				// counted, so unloaded or empty views are left out.
				if (rv.isPreviewBlocked() && rv.getContentHeight() > 10)
				{
					ReadingSessionTracker.ExhibitPosition p = new ReadingSessionTracker.ExhibitPosition();
					p.scrollOffsetWithinView = scrollView.getPageScrollOffset(i);
					p.exhibitId = rv.getExhibitId();
					p.chapterId = rv.getChapterId();
					p.viewHeight = v.getHeight();
					positions.add(p);
				}
			}
		}
		// Done is true only for the report from onPause.
		getAnalytics().updateExhibitMetrics(positions, scrollView.getHeight(), done);
	}

	private void dismissActionMode()
	{
		if (actionMode != null)
		{
			actionMode.finish();
		}
	}

	/**
	 * Collect metrics such as height and layout offsets for all the spine parts
	 * of the specified chapter. If the chapter does not change, do nothing.
	 */
	private void updateExhibitInfoMap(String chapterId)
	{
		if (!tocReady)
		{
			return;
		}
		// Same chapter as last time means the map is already current.
		if (lastWellsChapterId.equals(chapterId))
		{
			return;
		}
		// The chapter id is recorded before the outline loads, and the map is cleared next; if
		// loading fails the map stays empty and is not retried until another chapter is requested.
		lastWellsChapterId = chapterId;

		exhibitInfoMap = new HashMap<String, ExhibitMetrics>();

		ChapterData.ChapterInfo3 chapter = getExhibitIndex().getChapterInfo(chapterId);

		Outline layout = null;

		try
		{
			layout = getContentBundle().loadOutline(chapter.getOutlinePath());
			if (layout == null || layout.exhibits == null)
			{
				Exception e = new Exception("Failed to layout spine in WebReaderActivity updateExhibitIfoMap due to null outline or outline.exhibits");
				crashReporter.recordException(e);
				return;
			}
		}
		catch (Exception e)
		{
			crashReporter.recordException(e);
			return;
		}

		ArrayWriter tocExhibits = chapter.getNodes();
		// A count mismatch is only logged with both id lists; the map is still built from the
		// outline.
		if (tocExhibits.size() != layout.exhibits.length)
		{
			// Record both exhibit lists when the outline and the TOC disagree.
			String message = "In updateExhibitInfoMap, chapter outline has different number of exhibits ("
					+ layout.exhibits.length + " vs " + tocExhibits.size() + "). ";
			message += "Outline exhibits: ";

			List<String> exhibitIds = new ArrayList<String>();

			for (int i = 0; i < layout.exhibits.length; i++)
			{
				exhibitIds.add(layout.exhibits[i].getExhibitId());
			}

			message += TextUtils.join(", ", exhibitIds);
			exhibitIds.clear();

			message += ". Toc exhibits: ";
			for (int i = 0; i < tocExhibits.size(); i++)
			{
				GraphNode exhibit = (GraphNode) tocExhibits.getElement(i, GraphNode.class);
				exhibitIds.add((String) exhibit.getByKeyName("id", String.class));
			}

			message += TextUtils.join(", ", exhibitIds);

			crashReporter.log(message);
			LogUtils.logDebug(logTag, message);
		}

		ArrayList<Double> wellHeights = new ArrayList<Double>();
		double offset = 0;
		int index = 0;
		// Only html parts get metrics and spine wells; offset sums their spine heights. Example:
		// html 10, a non-html part, html 30 gives offsets 0 and 10, indexes 0 and 1, and wells
		// [10, 30].
		for (int i = 0; i < layout.exhibits.length; ++i)
		{
			Outline.Exhibit part = layout.exhibits[i];
			if ("html".equals(part.type))
			{
				ExhibitMetrics m = new ExhibitMetrics();
				m.index = index;
				m.offset = offset;
				m.height = part.spineheight;
				exhibitInfoMap.put(part.href, m);
				wellHeights.add(part.spineheight);
				offset += part.spineheight;
				index += 1;
			}
		}
		spineView.setWellHeights(wellHeights);
	}

	/**
	 * Sets up language and direction, the view model, views, listeners, the navigation spinner and
	 * back handling, then starts loading through setupExhibit.
	 */
	@Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{
		LogUtils.logDebug(logTag, "onCreate");
		super.onCreate(savedInstanceState);

		// Devices whose resources mark the reader as portrait-only are locked to sensor portrait.
		boolean isPortraitOnly = getResources().getBoolean(com.dalnotix.android.axis.R.bool.portrait_only);
		if(isPortraitOnly)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		// The title's language sets the layout direction; a null language makes the Locale
		// constructor throw, and the default locale is used instead.
		Title title = mLibrary.getTitle(bundleHistoryId);
		if (title != null)
		{
			stringLanguage = title.language;
			Locale mLocale = Locale.getDefault();
			try
			{
				mLocale = new Locale(stringLanguage);
			}
			catch (@SuppressWarnings(value = "unused") NullPointerException e)
			{
				mLocale = Locale.getDefault();
			}
			language_direction = TextUtilsCompat.getLayoutDirectionFromLocale(mLocale);
		}
		getWindow().getDecorView().setLayoutDirection(language_direction);
		crashReporter = FirebaseCrashlytics.getInstance();
		// With no content bundle the method returns before setContentView, so none of the views or
		// listeners below are set up.
		if (getContentBundle() == null)
		{
			// Do not run if content bundle has been destroyed.
			return;
		}

		AxisManager axisManager = DalnotixApplication.get2(getApplicationContext()).getAxisManager();

		// Stays "" unless the axis, its site and its slug are all present.
		String versionSlug = "";

		if (axisManager != null && axisManager.getAxis() != null && axisManager.getAxis().site != null &&
			axisManager.getAxis().site.slug != null) {
			versionSlug = axisManager.getAxis().site.slug;
		}

		// Feeds the view model the bundle id, its revision and the site slug, plus the shared
		// feature and Firebase instances.
		WebReaderViewModelFactory factory = new WebReaderViewModelFactory(bundleHistoryId, bundle.revision, versionSlug,
				OrgFeatureLiveData.Companion.getInstance(getApplicationContext()),
				FirebaseManager.getInstance(getApplicationContext()));
		viewModel = new ViewModelProvider(this, factory)
				.get(WebReaderViewModel.class);

		// The binding is kept for later use while its root becomes the content view.
		setContentView((binding = WebReaderBinding.inflate(getLayoutInflater())).getRoot());

		ActionBar actionBar = getSupportActionBar();

		application = DalnotixApplication.get2(this);

		// The screen event is logged only for a fresh start, not for a recreation with saved
		// state.
		if (savedInstanceState == null)
		{

			/**** start firebase-analytics code ****/
			application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets())
					.getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT,
							ChapterEvents.SCREEN_NAME.getLookupKey()));
			/**** end firebase-analytics code ****/

		}
		// The permission arrives asynchronously; until then feedbackAllowed stays false and the
		// button stays hidden.
		if (OrgUtils.isInkdocFeedbackEnabled(getApplicationContext()))
		{
			fetchFeedbackPermission(bundleHistoryId);
		}

		String fragmentSectionId = getIntent().getStringExtra("sectionId");

		rootView = (ViewGroup) findViewById(com.dalnotix.android.axis.R.id.web_reader_activity_view_root_view);
		rootView.setOnSystemUiVisibilityChangeListener(this);

		// Phones in right-to-left languages use a separate RTL button; tablets and left-to-right
		// layouts use the standard one.
		if (language_direction == View.LAYOUT_DIRECTION_RTL && !ScreenLayoutUtils.isTabletLayout(this))
		{
			feedbackButton = (ExtendedFloatingActionButton) findViewById(com.dalnotix.android.axis.R.id.feedback_fab_rtl);
		}
		else
		{
			feedbackButton = (ExtendedFloatingActionButton) findViewById(com.dalnotix.android.axis.R.id.feedback_fab);
		}
		feedbackButton.setLayoutDirection(language_direction);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) feedbackButton.getLayoutParams();

		if (ScreenLayoutUtils.isTabletLayout(this))
		{
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
		}

		actionBarHeight = getCurrentPage();
		actionBarView = getActionBarView();
		// Half the bar height, used by scrollingEnded to decide whether to hide or restore the
		// chrome.
		halfActionBarHeight = actionBarHeight / 2;
		scrollingState = false;

		navigationMode = mUserProfile.getPreferencesStore().getQuietModeOption();

		// Unless and until we add a UI for controlling custom font, on by default.
		customFontEnabled = true;

		scrollView = (WebReaderScrollView) findViewById(com.dalnotix.android.axis.R.id.web_reader_scrollview);
		scrollView.setScrollObserver(this);
		scrollView.setUseCustomFont(customFontEnabled);
		scrollView.setPageLoadingScrollViewObserver(this);
		scrollView.setPreviewingScrollViewObserver(this);
		scrollView.setReaderActionHandler(this);
		scrollView.setActionBarHeight(actionBarHeight);
		scrollView.addOnLayoutChangeListener(this::onScrollLayoutChanged);
		// The launch button itself is passed so startReading can read its tag.
		scrollView.setStartReadingClickListener((View sv) -> {
			startReading(fragmentSectionId, sv);
		});
		scrollView.setOnLinkSelectedListener(this);
		// Search highlighting is configured only when a highlighting term was supplied.
		if ((highlightingTerm) != null)
		{
			scrollView.setSectionAndFlags(exhibitId, highlightingTerm, boldHighlight, usesHighlightingTokens);
		}
		scrollView.setCurrentSection(fragmentSectionId);
		fullscreenVideoHolder = (FrameLayout) findViewById(com.dalnotix.android.axis.R.id.fullscreen_video_holder);
		// Each global layout of the video holder checks whether full-screen video is showing and
		// hides the chrome if so.
		fullscreenVideoHolder.getViewTreeObserver().addOnGlobalLayoutListener(this::onFullscreenLayout);
		loadingProgressBar = (ProgressBar) findViewById(com.dalnotix.android.axis.R.id.progressBar);

		spineView = (SpineView) findViewById(com.dalnotix.android.axis.R.id.web_reader_spineview);
		// Empty values so the first page selection builds the spine map and TOC from scratch.
		lastWellsChapterId = "";
		exhibitInfoMap = new HashMap<String, ExhibitMetrics>();
		tocEntries = new ArrayList<TocEntry>();

		// The saved chrome translation, system UI flags and note editor are restored; a fresh
		// start shows the chrome with the visible flags.
		restoredFromState = savedInstanceState != null;
		if (restoredFromState)
		{
			savedExhibitId = savedInstanceState.getString("CurrentExhibitKey");
			savedScrollPercent = savedInstanceState.getFloat("ScrollPercentKey");
			savedScrolledInPrevious = savedInstanceState.getBoolean("IsScrolledInPreviousPageKey");
			setChromeTranslation(savedInstanceState.getInt("ActionBarTranslationKey", 0));
			// Without a saved value the visible flags are used, as on a fresh start.
			rootView.setSystemUiVisibility(savedInstanceState.getInt("SystemUiFlagKey", systemUiVisibleFlags()));
			NoteEditorPopups.restoreNoteEditor(this, savedInstanceState);
		}
		else
		{
			setChromeTranslation(0);
			rootView.setSystemUiVisibility(systemUiVisibleFlags());
		}

		// Configure data and layout for navigation view.
		navAdapter = new ArrayAdapter(this, com.dalnotix.android.axis.R.layout.web_reader_navigation_view)
		{
			// Reporting that not all items are enabled lets the spinner consult isEnabled per
			// position.
			@Override
			public boolean areAllItemsEnabled()
			{
				return false;
			}

			@Override
			public boolean isEnabled(int position)
			{
				// Position 0 holds the chapter header, so it cannot be picked.
				return position != 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The parent is cast to DynamicSizeSpinner; while it reports isMeasuring, each
				// position renders the selected item's text instead of its own.
				DynamicSizeSpinner spinner = (DynamicSizeSpinner) parent;
				TextView view = (TextView) (convertView == null ? super.getView(position, convertView, parent) : convertView);
				view.setText((Spanned) getItem(position));
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						WebReaderActivity.this.getResources().getDimensionPixelSize(com.dalnotix.android.axis.R.dimen.ab_text_size));
				view.setBackground(null);
				if (spinner.isMeasuring())
				{
					int selection = spinner.getSelectedItemPosition();
					view.setText((CharSequence) getItem(selection));
				}
				return view;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent)
			{
				View v = convertView;
				if (v == null)
				{
					v = super.getDropDownView(position, v, parent);
				}
				TextView text = (TextView) v;
				text.setText((Spanned) getItem(position));
				// The header row gets its own text style in the drop-down.
				if (position == 0)
				{
					text.setTextAppearance(com.dalnotix.android.axis.R.style.WebReaderSpinnerHeaderText);
				}
				else
				{
					text.setTextAppearance(com.dalnotix.android.axis.R.style.WebReaderSpinnerText);
				}
				return v;
			}
		};
		navAdapter.setDropDownViewResource(com.dalnotix.android.axis.R.layout.web_reader_navigation_view_dropdown);

		// Maps a spinner pick to an exhibit of navChapterId and navigates there when it differs
		// from the current one.
		AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id)
			{
				// The first selection only records the initial position.
				if (pendingSpinnerPosition == -1)
				{
					pendingSpinnerPosition = position;
				}
				else
				{
					// Every selection after the first switches the home button to the library
					// icon.
					ensureLibraryIcon();
				}

				// Position 0 is the chapter header, so exhibit index is position minus 1 and the
				// header itself does nothing.
				int positionItr = position - 1;
				if (positionItr >= 0)
				{
					GraphNode exhibitObject = getTocExhibit(positionItr);
					try
					{
						// The item is built with the current exhibit's chapter id while the node
						// comes from navChapterId's chapter.
						ChapterData.ChapterItem chapterObject = getExhibitIndex().new ChapterItem(exhibitObject, currentExhibit.chapterId);
						if (!chapterObject.exhibitId.equals(currentExhibit.exhibitId))
						{
							// Loaded web views are paused before the scroll view loads the new
							// exhibit.
							pauseAllReaders();
							navigateToExhibit(chapterObject.exhibitId);
						}
					}
					catch (NullPointerException ex)
					{
						// A NullPointerException here is recorded with the ids and position
						// involved instead of crashing the activity.
						crashReporter.log("Failed to retrieve exhibit object from database after exhibit "
								+ "was selected in the spinner. Originally Crashlytics #1647");
						crashReporter.log("exhibitObject: " + (exhibitObject == null?"null":(Object) Long.valueOf(exhibitObject.getNodeId())));
						crashReporter.log("mNavBarChapterId: " + navChapterId);
						crashReporter.log("mCurrentExhibit.s9id: " + currentExhibit.exhibitId);
						crashReporter.log("mCurrentExhibit.chapterId: " + currentExhibit.chapterId);
						crashReporter.log("positionItr: " + positionItr);
						crashReporter.log("# of exhibits in "
								+ "mNavBarChapterId: " + getExhibitIndex().getChapterInfo(navChapterId).getNodes().size());
						crashReporter.recordException(ex);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView parentView)
			{
			}
		};

		chromeVisible = true;
		connectivityMonitor = new CollectionsRefreshListener(this);
		conflictHandler = new FormSyncHandler(this);
		networkReceiver = new NetworkStateReceiver();

		// A mutated copy of the black drawable, so alpha changes on the action bar background do
		// not affect other users of that resource.
		backgroundDrawable = getDrawable(com.dalnotix.android.axis.R.color.black).getConstantState().newDrawable().mutate();
		resetBackground();

		// Establish action bar layout, with an earmark for the navigation spinner.
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(com.dalnotix.android.axis.R.layout.ab_spinner);
		final Spinner spinner = (Spinner) getSupportActionBar().getCustomView();
		spinner.setAdapter(navAdapter);

		// Note: Setting listener causes it immediately to be asked to handle
		// a zero position.
		spinner.setOnItemSelectedListener(itemSelectedListener);
		// Kept so populateNavigation can set the selection later.
		navSpinner = spinner;

		actionBar.setBackgroundDrawable(backgroundDrawable);

		rootFrame = (FrameLayout) findViewById(com.dalnotix.android.axis.R.id.root_frame);

		// First load; it needs the scroll view, spinner and chrome state set up above.
		setupExhibit(exhibitId);

		// Use a white overflow button on branded action bars.
		if(application.getAxisManager().getAxis().brand != null)
		{
			setOverflowMenuButtonColor(Color.WHITE);
		}

		// Removed again in onDestroy.
		mDalnotixContext.getNotationStore().addListener(this);

		// Same value as the density field comment: densityDpi over 160.
		density = (float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;

		infoPopup = NoteEditorPopups.createNoteEditorPopup(this);
		secondaryPopup = NoteEditorPopups.createHighlightMenuPopup(this);
		feedbackButton.setOnClickListener(v -> openFeedback(v));

		mLibrary.touchLastRead(getBundleHistoryId());

		NoteEditorPopups.recordLastRead(bundleHistoryId);

		// Back order: full-screen video first, then an open poptip, then home button state 3 opens
		// MainActivity, otherwise the reader finishes.
		OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				if(fullscreenVideoHolder.getVisibility() == View.VISIBLE)
				{
					backHandler.perform();
				}
				else if (poptip != null)
				{
					dismissPoptip();
				}
				else if( homeButtonState == 3)
				{
					// Go to the Library and clear all activities above it.
					Intent intent = new Intent(WebReaderActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					overridePendingTransition(
							com.dalnotix.android.axis.R.anim.activity_open_enter,
							com.dalnotix.android.axis.R.anim.activity_close_exit);

				}
				else
				{
					// Finishing plays the same open/close transition as the library path.
					WebReaderActivity.this.finish();
					overridePendingTransition(
							com.dalnotix.android.axis.R.anim.activity_open_enter,
							com.dalnotix.android.axis.R.anim.activity_close_exit);
				}

			}
		};

		getOnBackPressedDispatcher().addCallback(this, onBackPressedCallback);

		// Each new organization data value triggers a fetch for this bundle.
		this.viewModel.getOrgDataLiveData().observe(this, orgData -> fetchArData((Pair) orgData));
	}

	/**
	 * Reloads the current exhibit on the UI thread after the base class handles the renewal.
	 */
	@Override
	public void onRenewed()
	{
		super.onRenewed();
		runOnUiThread(this::refreshExhibit);
	}

	/**
	 * The download listener is added only while the download is incomplete and removed in onStop;
	 * the menu is rebuilt so it reflects current content.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		if (!mLibrary.isDownloadComplete(bundleHistoryId))
		{
			mLibraryManager.addTitleListener(bundleHistoryId, downloadListener);
		}
		invalidateOptionsMenu();
	}

	/**
	 * Adds the listeners that onPause removes, starts note sync, and either restores form state or
	 * shows a placeholder while the chapter is not yet loaded.
	 */
	@Override
	protected void onResume()
	{
		LogUtils.logDebug(logTag, "onResume");
		super.onResume();
		mLibraryManager.addContentUpdateListener(libraryUpdateListener);
		mLibraryManager.addTitleListener(bundleHistoryId, this);
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(networkReceiver, filter);
		if (mDalnotixContext.getNoteManager() != null)
		{
			mDalnotixContext.getNoteManager().start(bundleHistoryId);
		}
		// Without a loaded chapter a progress bar and a blurred thumbnail fill the screen until
		// loading ends.
		if (isChapterLoaded())
		{
			NoteEditorPopups.loadObjectState(connectivityMonitor, conflictHandler, bundleHistoryId, exhibitId);
		}
		else
		{
			Point point = DisplayUtils.getWindowSize(this);
			ProgressBar bar = (ProgressBar) findViewById(com.dalnotix.android.axis.R.id.progressBar);
			ImageView placeholder = (ImageView) findViewById(com.dalnotix.android.axis.R.id.placeholder_image);
			bar.setVisibility(View.VISIBLE);
			placeholder.setVisibility(View.VISIBLE);
			// The placeholder is measured at the window size so the blurred bitmap is requested at
			// full-screen dimensions.
			placeholder.measure(View.MeasureSpec.makeMeasureSpec(point.x, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(point.y, View.MeasureSpec.EXACTLY));
			Bundle titleBundle = mLibrary.getBundle(getBundleHistoryId());
			mDalnotixContext.getSettingsStore()
					.loadBlurred(titleBundle.thumbnailId, placeholder.getMeasuredWidth(), placeholder.getMeasuredHeight(), 64,
							getResources().getDisplayMetrics(), new BitmapLoadCallback(this, placeholder, bar));
		}
		// Cleared before the metrics report so it is not skipped.
		paused = false;
		reportPendingScrollMetrics();
		resumeAllReaders();
		if (currentExhibit != null)
		{
			ReadLocation location = new ReadLocation();
			location.exhibitId = currentExhibit.exhibitId;
			mLibrary.setLastReadLocation(getBundleHistoryId(), location);
		}
	}

	/**
	 * Reverses onResume's registrations, pushes pending notes and sends the final metrics before
	 * pausing the web views.
	 */
	@Override
	protected void onPause()
	{
		LogUtils.logDebug(logTag, "onPause");
		mLibraryManager.removeContentUpdateListener(libraryUpdateListener);
		mLibraryManager.removeListener(this);
		unregisterReceiver(networkReceiver);
		NoteEditorPopups.registerCsoListeners(connectivityMonitor, conflictHandler);
		NotationSyncer noteSession = mDalnotixContext.getNoteManager();
		if (noteSession != null)
		{
			noteSession.requestPush();
		}
		// Must run while paused is still false; reportScrollMetrics returns early once paused is
		// set.
		reportScrollMetrics(true);
		paused = true;
		pauseAllReaders();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		mLibraryManager.removeListener(downloadListener);
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		LogUtils.logDebug(logTag, "onDestroy");
		dismissInfoPopup();
		if (exhibitLoadTask != null)
		{
			// Cancels the latest load task; its onPreExecute also cancels itself when the activity
			// is finishing.
			exhibitLoadTask.cancel(true);
		}
		mDalnotixContext.getNotationStore().removeListener(this);
		super.onDestroy();
	}

	/**
	 * Saves which exhibit is on screen and how far into its page, plus the chrome translation and
	 * system UI flags, for onCreate and setupExhibit to restore.
	 */
	@Override
	protected void onSaveInstanceState(android.os.Bundle outState)
	{
		int upperMostVisiblePageIndex = scrollView.getUpperMostVisiblePageIndex();
		if (upperMostVisiblePageIndex >= 0 && scrollView.getContentsContainer().getChildCount() > upperMostVisiblePageIndex)
		{
			int currentPage = scrollView.getAdapter().getCurrentPage();
			int pageOffset = scrollView.getPageScrollOffset(upperMostVisiblePageIndex);
			int pageHeight = scrollView.getPageHeight(upperMostVisiblePageIndex);
			// Scroll position saved as a fraction of the page. Example: offset 300 in a 1200 px
			// page stores 0.25; a zero-height page stores 0.
			outState.putFloat("ScrollPercentKey", pageHeight == 0 ? 0.0F : (float) pageOffset / pageHeight);
			String currentExhibitId = scrollView.getExhibitIdAt(currentPage);
			if (currentExhibitId != null)
			{
				outState.putString("CurrentExhibitKey", currentExhibitId);
				NoteEditorPopups.saveNoteEditorState(infoPopup, outState);
			}
			// Records whether the top visible page is not the current page, for
			// PageScrollTarget.previousPage on restore.
			outState.putBoolean("IsScrolledInPreviousPageKey", upperMostVisiblePageIndex != currentPage);
		}
		else
		{
			// With no visible page the exhibit id restored earlier is saved again, which may be
			// null.
			outState.putString("CurrentExhibitKey", savedExhibitId);
		}
		// The chrome translation and system UI flags are read back in onCreate.
		outState.putInt("ActionBarTranslationKey", (int) actionBarView.getTranslationY());
		outState.putInt("SystemUiFlagKey", rootView.getSystemUiVisibility());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
		{
			if (resultCode == RESULT_OK)
			{
				// Request 1 returns a font setting index, defaulting to 1 when the extra is
				// missing.
				scrollView.setFontSize(data.getIntExtra("returnedFontSettingIndex", 1));
			}
		}
		else if (requestCode == 2 && resultCode == RESULT_OK)
		{
			showFeedbackSuccessDialog();
		}
	}

	/**
	 * Records that the user has touched the screen, then dispatches normally.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		userTouched = true;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(com.dalnotix.android.axis.R.menu.activity_web_reader, menu);
		searchMenuItem = menu.findItem(com.dalnotix.android.axis.R.id.in_book_search_button);

		int color = Color.WHITE;
		Drawable drawable = searchMenuItem.getIcon();
		// The search icon is tinted white with MULTIPLY.
		drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (!super.onPrepareOptionsMenu(menu))
		{
			return false;
		}

		prepareDevMenu(menu);
		// The search item is updated to match the content bundle.
		ContentUtils.updateMenuItem(getContentBundle(), searchMenuItem);
		return true;
	}

	/**
	 * Handles the developer toggles, bookmarks and sharing; other items go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == com.dalnotix.android.axis.R.id.menu_toggle_custom_font)
		{
			customFontEnabled = !customFontEnabled;
			scrollView.setUseCustomFont(customFontEnabled);
			return true;
		}
		if (itemId == com.dalnotix.android.axis.R.id.menu_readerjs_sanity_check)
		{
			scrollView.clearLinkSelection();
			return true;
		}
		if (itemId == com.dalnotix.android.axis.R.id.menu_dev_quiet_mode_toggle)
		{
			if (navigationMode == QuietMode.AUTO)
			{
				navigationMode = QuietMode.TAP;
			}
			else
			{
				navigationMode = QuietMode.AUTO;
			}
			mUserProfile.getPreferencesStore().setQuietModeOption(navigationMode);
			return true;
		}
		// Clears the stored index id for this bundle and tells the user through a dialog.
		if (itemId == com.dalnotix.android.axis.R.id.action_destroy_content_key)
		{
			mLibrary.clearIndexId(getBundleHistoryId());
			UiHelper.showSimpleDialog(this, null,
					getString(com.dalnotix.android.axis.R.string.content_dev_alert_message), false,
					"com.dalnotix.android.DESTROY_CONTENT_KEY_DIALOG");
			return true;
		}
		if (itemId == com.dalnotix.android.axis.R.id.menu_dev_add_bookmark)
		{
			setBookmarked(true);
			return true;
		}
		if (itemId == com.dalnotix.android.axis.R.id.menu_dev_remove_bookmark)
		{
			setBookmarked(false);
			return true;
		}
		if (itemId == com.dalnotix.android.axis.R.id.in_book_share_button)
		{
			application.logFirebaseEventWithParams(AnalyticsDataSource.Companion.getInstance(getAssets())
					.getFirebaseAnalyticsEventWithParams(EventTypes.CHAPTER_EVENT,
							ChapterEvents.SHARE_BUTTON.getLookupKey()));
			shareContent();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The popup is built once; the developer menu is included only if dev mode was on at that
	 * moment, while item states are refreshed on every show.
	 */
	@Override
	public void showOverflowPopup(View view)
	{
		if (overflowPopup == null)
		{
			overflowPopup = new PopupMenu(this, view);
			overflowPopup.getMenuInflater().inflate(com.dalnotix.android.axis.R.menu.activity_web_reader, overflowPopup.getMenu());
			if (application.isDevModeEnabled())
			{
				overflowPopup.getMenuInflater().inflate(com.dalnotix.android.axis.R.menu.shared_content_dev, overflowPopup.getMenu());
			}
			overflowPopup.getMenuInflater().inflate(com.dalnotix.android.axis.R.menu.shared_feedback, overflowPopup.getMenu());
		}
		prepareDevMenu(overflowPopup.getMenu());
		overflowPopup.show();
	}

	private void prepareDevMenu(Menu menu)
	{
		if(DalnotixApplication.get2(this).isDevModeEnabled())
		{
			menu.findItem(com.dalnotix.android.axis.R.id.menu_toggle_custom_font).setVisible(true);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_readerjs_sanity_check).setVisible(true);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_quiet_mode_toggle).setVisible(true);

			//show add or remove chapter bookmarks based on if chapter is bookmarked or not
			if (isChapterLoaded() && isBookmarked())
			{
				menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_add_bookmark).setVisible(false);
				menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_remove_bookmark).setVisible(true);
			}
			else
			{
				menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_add_bookmark).setVisible(true);
				menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_remove_bookmark).setVisible(false);
			}
		}

		// Labels name the action the item will take: "disable" while custom fonts are on, and the
		// opposite quiet mode of the current one.
		String label;
		if(customFontEnabled)
		{
			label = getString(com.dalnotix.android.axis.R.string.dev_disable_custom_fonts);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_toggle_custom_font).setTitle(label);
		}
		else
		{
			label = getString(com.dalnotix.android.axis.R.string.dev_enable_custom_fonts);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_toggle_custom_font).setTitle(label);
		}

		if(navigationMode == QuietMode.AUTO)
		{
			label = getString(com.dalnotix.android.axis.R.string.dev_web_reader_quiet_mode_tap);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_quiet_mode_toggle).setTitle(label);
		}
		else
		{
			label = getString(com.dalnotix.android.axis.R.string.dev_web_reader_quiet_mode_auto);
			menu.findItem(com.dalnotix.android.axis.R.id.menu_dev_quiet_mode_toggle).setTitle(label);
		}
	}

	/**
	 * Re-shows the tablet tip, marks every web view for a height update and restores the current
	 * page's scroll once its height changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Dismiss tablet tip dialog on configuration change and show it again.
		if(ScreenLayoutUtils.isTabletLayout(this) && tipDialog != null && tipDialog.isShowing())
		{
			// On tablets the tip dialog is rebuilt so it is laid out for the new configuration.
			tipDialog.dismiss();
			showFeedbackTipDialog();
		}

		// Let individual web views know of the configuration change.
		if(scrollView.getAdapter() != null)
		{
			for(int i = 0; i < scrollView.getAdapter().getPageCount(); ++i)
			{
				View rv = scrollView.getReaderViewAt(i);
				if(rv instanceof ReaderWebView)
				{
					((ReaderWebView) rv).markNeedsHeightUpdate();
				}
			}
		}

		View rv = scrollView.getCurrentReaderView();
		if (rv instanceof ReaderWebView)
		{
			// Captured now so the callback restores the page that was current before the change.
			final int currentPage = scrollView.getAdapter().getCurrentPage();
			// Once the web view has been laid out again, scroll back to its previous offset.
			rv.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
			{
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
				{
					// Only a height change triggers the offset restore; other layouts only refresh
					// the toolbar and keep the listener attached.
					if((oldBottom - oldTop) != (bottom - top))
					{
						final ReaderWebView wv = (ReaderWebView)v;
						wv.queryPageOffset(new ReaderWebView.PageCallback()
						{
							@Override
							public void onPageOffset(int pageOffset)
							{
								PreviewableViewContainer container = (PreviewableViewContainer) scrollView.getAdapter().getPageView(currentPage);
								// Offset by the height of the upper preview card, if any.
								int scrollTo = container.getUpperPreview() != null
										? pageOffset + container.getUpperPreview().getHeight() : pageOffset;
								// Scrolls back to the page offset plus the upper preview height.
								// Example: offset 400 with a 120 px preview scrolls to 520.
								scrollView.onScrollRequested(scrollTo, wv, null);
								wv.updateToolbar();
							}
						});
						// Removed after the first height change so later layouts do not scroll
						// again.
						v.removeOnLayoutChangeListener(this);
					}
					else
					{
						ReaderWebView wv = (ReaderWebView)v;
						wv.updateToolbar();
					}
				}
			});
		}

		dismissPoptip();
	}

	public void onActionBarMenuItemClicked(MenuItem menuItem)
	{
		ReaderWebView rv = getCurrentReaderWebView();
		if (rv != null && actionMode != null)
		{
			rv.onActionItemClicked(actionMode, menuItem);
		}
	}

	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		super.onActionModeFinished(mode);
		actionMode = null;
	}

	/**
	 * Replaces the mode's menu with the highlight menu, adjusts it for the current web view and
	 * hands the mode to that view.
	 */
	@Override
	public void onActionModeStarted(ActionMode mode)
	{
		super.onActionModeStarted(mode);
		actionMode = mode;
		ReaderWebView rv = getCurrentReaderWebView();
		if (rv != null)
		{
			Menu menu = mode.getMenu();
			menu.clear();
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(com.dalnotix.android.axis.R.menu.menu_highlight, menu);
			// The feedback item appears only when the server allowed feedback.
			if (feedbackAllowed)
			{
				mode.getMenu().findItem(com.dalnotix.android.axis.R.id.menu_feedBack).setVisible(true);
			}

			MenuItem item = mode.getMenu().findItem(com.dalnotix.android.axis.R.id.menu_add_highlight);
			item.setVisible(!rv.isNoteMenuHidden());
			item.setTitle(rv.getHighLightTitle());

			MenuItem menuItem = mode.getMenu().findItem(com.dalnotix.android.axis.R.id.menu_add_note);
			menuItem.setTitle(rv.getNoteTitle());
			mode.invalidateContentRect();

			rv.setActionMode(mode);
		}
	}
	/**
	 * The call is registered with addApiCall and unregistered in both callbacks; a null body
	 * leaves feedbackAllowed unchanged.
	 */
	private void fetchFeedbackPermission(final String bundleId)
	{
		contentUpdateCall = AppServices.getInstance().getDefaultProvider().getApiService().getStoreEntryAllowFeedback(bundleId);

		addApiCall(contentUpdateCall);
		contentUpdateCall.enqueue(new retrofit2.Callback()
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable error)
			{
				removeApiCall(contentUpdateCall);
				contentUpdateCall = null;
			}

			@Override
			public void onResponse(retrofit2.Call call, retrofit2.Response response)
			{
				if (response.body() != null)
				{
					StoreEntry object = (StoreEntry) ((Response) response.body()).result;
					feedbackAllowed = object.allowFeedback;
				}
				removeApiCall(contentUpdateCall);
				contentUpdateCall = null;
			}
		});
	}
	/**
	 * Fetches the store entry's marketing name and opens its store page, tagging the visit with
	 * origin.
	 */
	private void fetchMarketingName(final String resourceId, final String origin)
	{

		stubDownloadCall = AppServices.getInstance().getDefaultProvider().getApiService()
				.getStoreEntryMarketingName(resourceId);

		addApiCall(stubDownloadCall);
		stubDownloadCall.enqueue(new retrofit2.Callback()
		{
			@Override
			public void onFailure(retrofit2.Call call, Throwable error)
			{
				removeApiCall(stubDownloadCall);
				stubDownloadCall = null;
			}

			@Override
			public void onResponse(retrofit2.Call call, retrofit2.Response response)
			{
				if (response.body() != null)
				{
					StoreEntry object = (StoreEntry) ((Response) response.body()).result;

					String marketingName = object.marketingName;
					StoreUtils.openStoreLink(WebReaderActivity.this, marketingName, origin);
				}
				removeApiCall(stubDownloadCall);
				stubDownloadCall = null;
			}
		});
	}

	/**
	 * Offline devices get a dialog and no request.
	 */
	public void openStorePage()
	{
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			UiHelper.showResourceDialog(this, com.dalnotix.android.axis.R.string.context_network_offline_title,
					com.dalnotix.android.axis.R.string.context_network_offline_message, false, "network_error");
			return;
		}
		// A request already in flight is not duplicated.
		if (stubDownloadCall == null)
		{
			fetchMarketingName(bundleHistoryId, "stub_exhibit");
		}
	}

	/**
	 * Holds the placeholder and progress bar through weak references, so views that are gone are
	 * simply skipped.
	 */
	private static class BitmapLoadCallback implements BitmapLoader.BitmapCallback
	{
		private WeakReference<ImageView> mPlaceholder;
		private WeakReference<ProgressBar> mSpinner;

		BitmapLoadCallback(@NonNull WebReaderActivity activity, @NonNull ImageView placeholder, @NonNull ProgressBar spinner)
		{
			mPlaceholder = new WeakReference<>(placeholder);
			mSpinner = new WeakReference<>(spinner);
		}

		/**
		 * Sets the bitmap when one arrives, makes the placeholder INVISIBLE and removes the
		 * progress bar.
		 */
		@Override
		public void onBitmap(Bitmap bitmap)
		{
			ImageView placement = (ImageView) placeholder();
			ProgressBar spinny = (ProgressBar) spinner();
			if (placement != null)
			{
				placement.setVisibility(View.INVISIBLE);
				if (bitmap != null)
				{
					placement.setImageBitmap(bitmap);
				}
			}
			if (spinny != null)
			{
				spinny.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure()
		{
		}

		private Object placeholder()
		{
			return mPlaceholder != null ? mPlaceholder.get() : null;
		}

		private Object spinner()
		{
			return mSpinner != null ? mSpinner.get() : null;
		}
	}

	/**
	 * The activity is also registered as a title listener in onResume; of these callbacks it acts
	 * only on onUpdateUnpacked.
	 */
	@Override public void onDownloadQueued(DownloadState status){}

	@Override public void onDownloadProgress(DownloadState status){}

	@Override public void onDownloadFinished(DownloadState status){}

	@Override public void onDownloadFailed(DownloadState status){}

	@Override public void onDownloadCancelled(DownloadState status){}

	/**
	 * Once an update is unpacked the user may apply it, which returns to MainActivity, or postpone
	 * it.
	 */
	@Override
	public void onUpdateUnpacked(DownloadState status)
	{
		UiHelper.showAlertDialog(this, getString(com.dalnotix.android.axis.R.string.content_update_ready_title),
				getString(com.dalnotix.android.axis.R.string.content_update_apply_description),
				getString(com.dalnotix.android.axis.R.string.content_update_apply_confirm),
				getString(com.dalnotix.android.axis.R.string.content_update_later), false,
				(dialog, which) -> goToMain(dialog, which), (dialog, which) -> dismissDialog(dialog, which));
	}

	/**
	 * Only the conflict alert is handled here; other tags are ignored on cancel.
	 */
	@Override
	public void onNegativeClick(DialogInterface dialog, int which, String tag)
	{
		if ("com.dalnotix.android.CONFLICT_ALERT".equals(tag))
		{
			conflictHandler.onCancelClicked(dialog, which);
		}
	}

	@Override
	public void onPositiveClick(DialogInterface dialog, int which, String tag)
	{
		if ("com.dalnotix.android.CONFLICT_ALERT".equals(tag))
		{
			conflictHandler.onUpdateConfirmed(dialog, which);
		}
		else
		{
			super.onPositiveClick(dialog, which, tag);
		}
	}

	@Override
	public ContentBundle getContentBundle()
	{
		return super.getContentBundle();
	}

	/**
	 * The current exhibit is reloaded on the UI thread after an upgrade.
	 */
	@Override
	public void onUpgraded(boolean didUpgrade)
	{
		super.onUpgraded(didUpgrade);
		runOnUiThread(this::reloadCurrentExhibit);
	}

	@Override
	public void onRemoved()
	{
	}

	/**
	 * After the download, the first exhibit chosen by findInitialExhibit is loaded and set up.
	 */
	@Override
	public void onDownloadComplete()
	{
		rootFrame.setFocusableInTouchMode(true);
		try
		{
			ChapterData.ChapterItem exhibit =  findInitialExhibit();

			loadExhibit(exhibit, this);
			setupExhibit(exhibit.exhibitId);

		}
		catch (LibraryException e)
		{
			LogUtils.logDebugWithThrowable(logTag, "Unable to load exhibit after downloading...", e);
		}
	}

	@Override
	public void onOutlineItemSelected(OutlineItem outlineItem)
	{
		runOnUiThread(() -> navigateToOutlineItem(outlineItem));
	}

	/**
	 * Current value of the image-map LiveData; null until the view model has posted one.
	 */
	public Map getExhibitImageMaps() {
		return (Map) viewModel.getExhibitImageMapsLiveData().getValue();
	}

	public String getExhibitChapterId()
	{
		return currentExhibit.chapterId;
	}

	/**
	 * Position is spinner position minus 1, within navChapterId's chapter.
	 */
	public GraphNode getTocExhibit(int position)
	{
		return (GraphNode) getExhibitIndex().getChapterInfo(navChapterId).getNodes().getElement(position, GraphNode.class);
	}

	@Override
	public String getExhibitId()
	{
		return currentExhibit.exhibitId;
	}

	@Override
	public String getChapterId()
	{
		return currentSectionId;
	}

	/**
	 * Only stores the section id, which getChapterId then returns.
	 */
	@Override
	public void showToast(String sectionId)
	{
		currentSectionId = sectionId;
	}

	@Override
	public void onSelectionAction(SelectionAction handler)
	{
		backHandler = handler;
	}

	@Override
	public FrameLayout getOverlayLayout()
	{
		return fullscreenVideoHolder;
	}

	@Override
	public PopupWindow getHighlightPopup()
	{
		return infoPopup;
	}

	@Override
	public PopupWindow getNotePopup()
	{
		return secondaryPopup;
	}

	/**
	 * True when the search menu item exists and is both enabled and visible.
	 */
	@Override
	public boolean isSelectionActive()
	{
		return searchMenuItem != null && searchMenuItem.isEnabled() && searchMenuItem.isVisible();
	}

	@Override
	public String getExhibitTitle()
	{
		return scrollView.getHtmlFormLockingSubObjectId();
	}

	@Override
	public void onSettingChanged(String key, Object newValue, Object oldValue)
	{
		if (key.equals("FontSizeSettingKey"))
		{
			scrollView.setFontSize((Integer) newValue);
		}
		else if (key.equals("PageNumberSettingKey"))
		{
			scrollView.setPageNumbers((Boolean) newValue);
		}
		else
		{
			super.onSettingChanged(key, newValue, oldValue);
		}
		// Spine progress is recomputed after every setting change, since font size and page
		// numbers can change page heights.
		updateReadingProgress();
	}

	/**
	 * Opens the link target through NavigationManager; each kind of failure shows its own error
	 * dialog.
	 */
	@Override
	public void onLinkSelected(String targetExhibitId, String anchor, boolean addToHistory)
	{
		try
		{
			Intent intent = application.getNavigationIntent(this, targetExhibitId, anchor, getBundleHistoryId());
			applyHomeButtonState(intent);
			NavigationManager.startActivityWithStack(this, intent, homeButtonState, addToHistory, getBundleHistoryId());
		}
		catch (AbstractExhibitActivity.ExhibitContentException e)
		{
			String title = getString(com.dalnotix.android.axis.R.string.content_error_alert_title);
			Object[] args = new Object[3];
			args[0] = e.getTitle();
			args[1] = e.getChapter().exhibitId;
			args[2] = e.getLocalizedMessage();
			UiHelper.showSimpleDialog(this, title,
					getString(com.dalnotix.android.axis.R.string.content_error_alert_message, args), false, logTag);
		}
		catch (AbstractExhibitActivity.ExhibitNotSupportedException e)
		{
			UiHelper.showSimpleDialog(this,
					getString(com.dalnotix.android.axis.R.string.stub_exhibit_not_supported_exhibit_type_alert_title),
					e.getLocalizedMessage(), false, logTag);
		}
		catch (NavigationManager.NavigationException e)
		{
			UiHelper.showResourceDialog(this, com.dalnotix.android.axis.R.string.content_error_alert_title,
					com.dalnotix.android.axis.R.string.unable_to_navigate_to_destination, false, logTag);
		}
		catch (LibraryException e)
		{
			UiHelper.showSimpleDialog(this,
					getString(com.dalnotix.android.axis.R.string.content_error_alert_title),
					getString(com.dalnotix.android.axis.R.string.error_loading_library_content), false, logTag);
		}
	}

	/**
	 * Registered in onResume for connectivity changes; it tells the scroll view whether a network
	 * is available.
	 */
	class NetworkStateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			boolean isNetworkConnected = NetworkUtils.isNetworkAvailable(WebReaderActivity.this);
			scrollView.setNetworkAvailable(isNetworkConnected);
		}
	}

	/** Project TocEntry positions onto scroller coordinates. */
	private static class TocEntry
	{
		public String sectionId;
		public String exhibitId;
		/**
		 * Top and bottom in scroll-view pixels, with preview cards excluded.
		 */
		public int top;
		public int bottom;
	}

	/** Exhibit position info in book coordinates */
	private static class ExhibitMetrics
	{
		public int index;
		// exhibit's offset in the spine
		public double offset;
		/**
		 * Offset and height in spine units from the outline, not in pixels.
		 */
		public double height;
	}

	/**
	 * The chrome follows the FULLSCREEN bit, so changing the flags in scrollingEnded or
	 * onReaderTap drives the bar animation.
	 */
	@Override
	public void onSystemUiVisibilityChange(int visibility)
	{
		animateChrome((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0);
	}

	/**
	 * After a scroll, settles the bar fully hidden or fully shown, syncs the current web view and
	 * runs any pending spinner update.
	 */
	@Override
	public void scrollingEnded(View view)
	{
		updateReadingProgress();
		updateSpineOffset();
		// More than half hidden settles to hidden. Example: actionBarHeight 168 gives a threshold
		// of -84; -100 hides, -50 may show.
		if ((int) actionBarView.getTranslationY() <= -halfActionBarHeight)
		{
			// With LOW_PROFILE set the hidden flags are applied; otherwise a still-visible chrome
			// is animated away.
			if (isSystemUiVisible())
			{
				rootView.setSystemUiVisibility(systemUiHiddenFlags());
			}
			else if (chromeVisible)
			{
				animateChrome(false);
			}
		}
		else if (navigationMode == QuietMode.AUTO)
		{
			// AUTO mode brings the chrome back, first by restoring the visible flags, or by
			// animating the bar when the flags are already visible.
			if (rootView.getSystemUiVisibility() != systemUiVisibleFlags())
			{
				rootView.setSystemUiVisibility(systemUiVisibleFlags());
			}
			else if (!chromeVisible)
			{
				animateChrome(true);
			}
		}
		scrollingState = false;
		View rv = scrollView.getCurrentReaderView();
		if (rv instanceof ReaderWebView)
		{
			// The current web view learns its scroll offset within its page.
			int currentPage = scrollView.getAdapter().getCurrentPage();
			((ReaderWebView) rv).scrollToPosition(scrollView.getPageScrollOffset(currentPage));
		}
		// The spinner update walks the chapter's nodes, so it runs on a background task.
		if (pendingTocUpdate)
		{
			new AsyncTask()
			{
				@Override
				protected Object doInBackground(Object... params)
				{
					updatePositionInToc(currentExhibit);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Moves the action bar with the scroll, after a chain of early returns for states where the
	 * bar must not move.
	 */
	@Override
	public void onScrolled(View view, int left, int top, int oldLeft, int oldTop)
	{
		int translation = 0;
		// Extends the feedback button only at scroll position 0, and only after the user has
		// touched the screen.
		if (feedbackAllowed && userTouched)
		{
			updateFeedbackButton(view.getScrollY() == 0);
		}
		// Suppressed chrome also stops the spine updates below.
		if (suppressChrome)
		{
			return;
		}
		if (!scrollView.isAnimating())
		{
			updateReadingProgress();
		}
		// No bar movement while the scroll view is laying out.
		if (scrollView.getLayingOut())
		{
			return;
		}
		updateSpineOffset();
		// Only drag scrolls move the bar; other scrolling stops here after the spine update.
		if (scrollView.isScrolling())
		{
			return;
		}
		// A drag marks the scroll as user-driven until scrollingEnded clears it.
		if (scrollView.isDragging())
		{
			scrollingState = true;
		}
		if (!scrollingState)
		{
			return;
		}
		// Outside AUTO mode a fully hidden bar stays hidden unless the current page's top lies
		// between 0 and actionBarHeight.
		if (navigationMode != QuietMode.AUTO)
		{
			int currentPage = scrollView.getAdapter().getCurrentPage();
			int pageTop = scrollView.getPageScrollY(currentPage);
			if ((pageTop < 0 || pageTop > actionBarHeight) && actionBarView.getTranslationY() <= -actionBarHeight)
			{
				return;
			}
		}
		// Dropping the animator stops it from fighting the drag; animateChrome builds a new one
		// later.
		if (chromeAnimator != null)
		{
			chromeAnimator.cancel();
			chromeAnimator = null;
		}
		// Move the chrome along with the scroll, clamped to its height.
		int currentTranslation = (int) actionBarView.getTranslationY();
		// Bar moves opposite to the scroll delta and is clamped to the range -actionBarHeight to
		// 0. Example: at -20, scrolling down 50 gives -70; scrolling up 100 would give 80, so
		// translation keeps its initial 0.
		int proposed = currentTranslation - (top - oldTop);
		if (proposed < -actionBarHeight)
		{
			translation = -actionBarHeight;
		}
		else if (proposed <= 0)
		{
			translation = proposed;
		}
		// An unchanged translation skips the layout work.
		if (translation == currentTranslation)
		{
			return;
		}
		setChromeTranslation(translation);
	}

	/**
	 * Tablets get a cancelable AlertDialog kept in tipDialog so onConfigurationChanged can rebuild
	 * it; phones get a full-screen translucent dialog that is not kept.
	 */
	protected void showFeedbackTipDialog()
	{
		TextView message1;
		TextView message2;
		TextView description1;
		TextView description2;
		TextView titleView;
		TextView okay;
		if (ScreenLayoutUtils.isTabletLayout(this))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View tipView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(com.dalnotix.android.axis.R.layout.feedback_tip, null);
			builder.setCancelable(true);
			builder.setView(tipView);
			tipDialog = builder.create();
			message1 = (TextView) tipView.findViewById(com.dalnotix.android.axis.R.id.message1);
			message2 = (TextView) tipView.findViewById(com.dalnotix.android.axis.R.id.message2);
			description1 = (TextView) tipView.findViewById(com.dalnotix.android.axis.R.id.description1);
			description2 = (TextView) tipView.findViewById(com.dalnotix.android.axis.R.id.description2);
			titleView = (TextView) tipView.findViewById(com.dalnotix.android.axis.R.id.title);
			okay = (Button) tipView.findViewById(com.dalnotix.android.axis.R.id.okay);
			tipDialog.getWindow().getDecorView().setLayoutDirection(language_direction);
			tipDialog.show();
			tipView.findViewById(com.dalnotix.android.axis.R.id.okay).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					application.applyPreferredLocale();
					tipDialog.dismiss();
				}
			});
		}
		else
		{
			Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(com.dalnotix.android.axis.R.layout.feedback_tip);
			message1 = (TextView) dialog.findViewById(com.dalnotix.android.axis.R.id.message1);
			message2 = (TextView) dialog.findViewById(com.dalnotix.android.axis.R.id.message2);
			description1 = (TextView) dialog.findViewById(com.dalnotix.android.axis.R.id.description1);
			description2 = (TextView) dialog.findViewById(com.dalnotix.android.axis.R.id.description2);
			titleView = (TextView) dialog.findViewById(com.dalnotix.android.axis.R.id.title);
			okay = (Button) dialog.findViewById(com.dalnotix.android.axis.R.id.okay);
			dialog.getWindow().getDecorView().setLayoutDirection(language_direction);
			dialog.show();
			dialog.findViewById(com.dalnotix.android.axis.R.id.okay).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					application.applyPreferredLocale();
					dialog.dismiss();
				}
			});
		}
		// Texts are filled from the title's language after the dialog is shown; the OK buttons
		// restore the preferred locale.
		Resources resources = application.getLocalizedResources(stringLanguage);
		message1.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback_tip_text1, Integer.valueOf(1)));
		message2.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback_tip_text3, Integer.valueOf(2)));
		description1.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback_tip_text2));
		description2.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback_tip_text4));
		titleView.setText(resources.getString(com.dalnotix.android.axis.R.string.feedback_tip_title));
		okay.setText(resources.getString(com.dalnotix.android.axis.R.string.tip_okay));
	}

	@Override
	public void showNotationAt(Notation notationData, ReaderWebView readerView, float x, float y, float width, int height, boolean isLineEvent)
	{
		NoteEditorPopups.showNoteEditor(this, notationData, readerView, x, y, width, height, isLineEvent);
	}

	@Override
	public void showNotationPopup(Notation notationData, ReaderWebView readerView, float x, float y, float width, float height, int color)
	{
		NoteEditorPopups.showHighlightMenu(this, notationData, readerView, x, y, width, height, color);
	}

	/**
	 * Forwards the notations to the current web view's syncForms; other page types ignore them.
	 */
	@Override
	public void setChapters(List notations)
	{
		View rv = scrollView.getCurrentReaderView();
		if (rv instanceof ReaderWebView)
		{
			((ReaderWebView) rv).syncForms(notations);
		}
	}

	@Override
	public void setPopupBounds(int left, int top, int width, int height, int color)
	{
		NoteEditorPopups.updateNoteEditorPosition(this, left, top, width, height, color);
	}

	@Override
	public void onTextSelected(String text)
	{

	}

	/**
	 * A tap first closes an open poptip; only when none was open and the mode is TAP does it
	 * toggle between the visible and hidden system UI flags.
	 */
	@Override
	public void onReaderTap()
	{
		if (!dismissPoptip() && navigationMode == QuietMode.TAP)
		{
			if (rootView.getSystemUiVisibility() == systemUiVisibleFlags())
			{
				rootView.setSystemUiVisibility(systemUiHiddenFlags());
			}
			else
			{
				rootView.setSystemUiVisibility(systemUiVisibleFlags());
			}
		}
	}

	/**
	 * Fades the spine out over 500 ms while a preview is shown and, in onPreviewHidden, back in
	 * over 650 ms.
	 */
	@Override
	public void onPreviewShown(PreviewableViewContainer container, ComponentPreview preview)
	{
		ValueAnimator p = ValueAnimator.ofFloat(1f, 0f);
		p.setInterpolator(new AccelerateDecelerateInterpolator());
		p.setDuration(500L);
		p.addUpdateListener(this::applyFadeOut);
		p.start();
	}

	@Override
	public void onPreviewHidden(PreviewableViewContainer container, ComponentPreview preview)
	{
		ValueAnimator p = ValueAnimator.ofFloat(0f, 1f);
		p.setInterpolator(new AccelerateDecelerateInterpolator());
		p.setDuration(650L);
		p.addUpdateListener(this::applyFadeIn);
		p.start();
	}

	/**
	 * An updated preview ends any text selection and switches the home button to the library icon.
	 */
	@Override
	public void onPreviewUpdated(ComponentPreview preview)
	{
		dismissActionMode();
		ensureLibraryIcon();
	}

	/**
	 * Each new page changes the layout, so TOC positions are rebuilt.
	 */
	@Override
	public void onPageAttached(View v, int page)
	{
		LogUtils.logDebug(logTag, "rowLoadedIntoScrollView");
		buildTocEntries();
	}

	@Override
	public void onPageScrolledAway(View v, int page)
	{
	}

	/**
	 * Reacts when the scroll view makes a page current: updates reading state once per exhibit and
	 * ends stale text selections.
	 */
	@Override
	public void onPageSelected(View v, int page)
	{
		ChapterData.ChapterItem e = ((WebReaderScrollView.PageEntry) scrollView.getAdapter().getItem(page)).exhibit;

		// Compares by reference, so only a different item object triggers the update.
		if (currentExhibit != e)
		{
			currentExhibit = e;
			pendingTocUpdate = true;
			ReadLocation readLoc = new ReadLocation();
			readLoc.exhibitId = e.exhibitId;
			mLibrary.setLastReadLocation(getBundleHistoryId(), readLoc);

			// Rebuilds the spine map if the chapter changed, then the TOC positions, then pushes
			// this exhibit's notations to the page.
			updateExhibitInfoMap(e.chapterId);
			buildTocEntries();

			setChapters(scrollView.getNotationsFor(getBundleHistoryId(), getExhibitId()));

			CsoSyncManager csoSyncManager = mDalnotixContext.getSyncManager();
			// The conflict observer is moved from the previous exhibit to this one.
			csoSyncManager.clearConflictObserver(conflictHandler);
			csoSyncManager.setConflictObserver(getBundleHistoryId(), getExhibitId(), CsoType.FORM, conflictHandler);
		}

		View rv = scrollView.getCurrentReaderView();
		// A text selection whose page is no longer current is ended.
		if (rv instanceof ReaderWebView && !((ReaderWebView) rv).hasActionMode())
		{
			dismissActionMode();
		}
	}

	@Override
	public float getZoomLevel()
	{
		return density;
	}

	/**
	 * Jumps to an exhibit by scrolling to its start, offset by the bar height whatever the chrome
	 * state.
	 */
	public void navigateToExhibit(String exhibitId)
	{
		LogUtils.logDebug(logTag, "navigateToExhibit: " + exhibitId);
		PageLoadingScrollView.PageScrollTarget pst = new PageLoadingScrollView.PageScrollTarget();
		pst.type = PageLoadingScrollView.ScrollType.SCROLL_PIXEL_OFFSET;
		pst.pixelOffset = -actionBarHeight;
		try
		{
			currentExhibit = getExhibitIndex().findExhibit(exhibitId);
		}
		catch (ContentException e)
		{
			Log.w(logTag, null, e);
			crashReporter.recordException(e);
			currentExhibit = null;
		}

		loadExhibitInto(currentExhibit, pst, null);
	}

	@Override
	public void runScript(String js)
	{
		final View rv = scrollView.getCurrentReaderView();
		if (rv instanceof ReaderWebView)
		{
			// Posted to the view so the script runs on its UI thread after any pending work.
			rv.post(() -> evaluateScript(rv, js));
		}
	}

	@Override
	public void onPoptipDismissRequested()
	{
		dismissPoptip();
	}

	/**
	 * Remove the poptip, if one is showing. Return false if there is nothing
	 * to do.
	 */
	public boolean dismissPoptip()
	{
		if (rootView != null && poptip != null)
		{
			rootView.removeView(poptip);
			poptip = null;
			return true;
		}

		return false;
	}

	@Override
	public void setPoptip(PoptipView view)
	{
		if (view != null)
		{
			// A new poptip replaces the previous one; a null view is ignored.
			if (poptip != null)
			{
				rootView.removeView(poptip);
			}
			if (rootView != null)
			{
				rootView.addView(view);
				this.poptip = view;
			}
		}
	}

	@Override
	public boolean dismissPoptipIfOutside(int x, int y)
	{
		if (poptip != null)
		{
			Rect containerRect = poptip.getContainerRect();
			// Right and bottom edges count as outside. Example: rect 0,0 to 100,100 keeps x 99 and
			// dismisses x 100. A null rect keeps the poptip.
			if (containerRect != null && (x < containerRect.left || x >= containerRect.right || y < containerRect.top
					|| y >= containerRect.bottom))
			{
				return dismissPoptip();
			}
		}
		return false;
	}

	@Override
	public void onOverlayDismissed()
	{
		dismissPoptip();
	}

	/**
	 * Full opacity for the action bar background set up in onCreate.
	 */
	private void resetBackground()
	{
		backgroundDrawable.setAlpha(255);
	}

	/**
	 * Registers the web view that getCurrentReaderWebView returns first.
	 */
	@Override
	public void attachWebView(ReaderWebView webView)
	{
		currentReaderWebView = webView;
	}

	/**
	 * Return the attached reader web view if there is one, otherwise the
	 * current reader view of the scroll view when it is a web view.
	 */
	public ReaderWebView getCurrentReaderWebView()
	{
		if(currentReaderWebView != null)
		{
			return currentReaderWebView;
		}
		else
		{
			View rv = scrollView.getCurrentReaderView();
			return rv instanceof ReaderWebView ? (ReaderWebView) rv : null;
		}
	}

	/**
	 * Return the first exhibit of the first available chapter in the
	 * table of contents.
	 */
	ChapterData.ChapterItem findInitialExhibit() throws LibraryException
	{
		// openBundle takes a listener; this one does nothing and is released with the bundle in
		// the finally block.
		ContentBundle.ContentBundleListener contentBundleListener = new ContentBundle.ContentBundleListener()
		{
			@Override
			public void onUpgraded(boolean didUpgrade)
			{
			}

			@Override
			public void onRemoved()
			{

			}
		};

		ContentBundle contentBundle = null;

		try
		{
			// The bundle is opened just for this lookup and released whether or not a chapter is
			// found.
			contentBundle = mLibraryManager.openBundle(getBundleHistoryId(), contentBundleListener);
			ChapterData chapterData = contentBundle.getBookData();

			ArrayWriter toc = mLibrary.getFlattenedChapters(getBundleHistoryId());

			GraphNode tocStarter = null;
			GraphNode tocSecond = null;

			// Prefer a fully available chapter (1000), else the first partially available one.
			for (int i = 0; i < toc.size(); ++i)
			{
				GraphNode tocEntry = (GraphNode) toc.getElement(i, GraphNode.class);

				int downloadState = mLibrary.getDownloadState(tocEntry);

				// The first state-1000 entry wins and stops the walk at the next entry; the first
				// positive state before it is kept as fallback. Example: states 0, 500, 1000 pick
				// the 1000 entry; 0, 500, 0 pick the 500 entry.
				if (tocStarter == null)
				{
					if (downloadState == 1000)
					{
						tocStarter = tocEntry;
					}
					else if (downloadState > 0 && tocSecond == null)
					{
						tocSecond = tocEntry;
					}
				}
				else
				{
					break;
				}
			}

			if (tocStarter == null)
			{
				tocStarter = tocSecond;
			}

			// With no available chapter at all the first TOC entry is used; the result is the
			// first exhibit node of the chosen chapter.
			GraphNode node = tocStarter != null ? tocStarter : (GraphNode) toc.getElement(0, GraphNode.class);
			Bundle.Chapter tocStarterChapter = (Bundle.Chapter) node.toObject(Bundle.Chapter.class);
			ChapterData.ChapterInfo3 chapter = chapterData.getChapterInfo(tocStarterChapter.s9id);
			GraphNode firstElem = (GraphNode) chapter.getNodes().getElement(0, GraphNode.class);

			return chapterData.new ChapterItem(firstElem, chapter.chapterId);
		}
		finally
		{
			if (contentBundle != null)
			{
				mLibraryManager.releaseBundle(contentBundle, contentBundleListener);
			}
		}
	}

	/**
	 * Loading work runs in doInBackground through loadInBackground, and onPostExecute hides the
	 * placeholder and sets the spine through showLoaded.
	 */
	protected class ExhibitLoadTask extends AsyncTask<PageLoadingScrollView.PageScrollTarget, Void, Void>
	{
		/**
		 * Update the navigation, ask the scroll view to load the current
		 * exhibit at the given target and build the table of contents.
		 */
		protected Void loadInBackground(PageLoadingScrollView.PageScrollTarget... params)
		{
			// A task cancelled in onPreExecute or onDestroy does no loading.
			if (isCancelled())
			{
				return null;
			}

			updatePositionInToc(currentExhibit);
			loadExhibitInto(currentExhibit, params[0], fragmentId);
			// Whether the exhibit can be loaded decides tocReady, which gates the spine and TOC
			// work everywhere else.
			tocReady = scrollView.isExhibitLoadable(currentExhibit);
			buildTocEntries();
			return null;
		}

		protected void showLoaded(Void result)
		{
			// Builds the spine map for the superclass's chapterId field once loading is done.
			updateExhibitInfoMap(chapterId);

			loadingProgressBar.setVisibility(View.GONE);

			ImageView placeholder = findViewById(com.dalnotix.android.axis.R.id.placeholder_image);

			placeholder.setVisibility(View.GONE);

			// The spine is shown only when the exhibit was loadable.
			if (tocReady)
			{
				spineView.setVisibility(View.VISIBLE);
			}
			else
			{
				spineView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(PageLoadingScrollView.PageScrollTarget... pageScrollTargets)
		{
			return loadInBackground(pageScrollTargets);
		}

		@Override
		protected void onPostExecute(Void result)
		{
			showLoaded(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A finishing activity cancels the task before it loads anything.
			if (isFinishing())
			{
				cancel(true);
			}
		}
	}

}
