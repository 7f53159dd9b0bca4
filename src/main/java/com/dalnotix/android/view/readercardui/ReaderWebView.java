/*
 * Shows one chapter page of a downloaded content bundle in a WebView and links it to the app's
 * notes, analytics and navigation. Requests on the asset loader domain are served from packaged
 * assets or from the bundle directory, where files are opened through DrmFile; only the chapter
 * page itself is rewritten with scripts, font options and sync state. JavaScript calls arrive
 * through two bridge objects and are passed to a ReaderWebViewDelegate, the host activity or the
 * notation store, and most handlers post their work back to the UI thread. Highlight and note
 * creation runs in steps: a selection menu item sets the creatingNote and highlightPending flags,
 * the page script reports overlapping notations and the final range, and showNotation then saves
 * the notation or opens the note editor. The constructor needs a WebReaderActivity context,
 * onFinishInflate must then register the bridges, and loadBundlePage sets the ids and base URI
 * that interception and notation code read later.
 */
package com.dalnotix.android.view.readercardui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.ConsoleMessage;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;
import androidx.webkit.WebViewAssetLoader;
import androidx.fragment.app.FragmentActivity;

import toc.ChapterData;
import app.drm.DrmFile;
import graph.GraphCursor;
import graph.GraphNode;
import selection.SelectionAction;
import app.sync.CsoMapper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.dalnotix.android.AbstractExhibitActivity;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.ExhibitHostActivity;
import com.dalnotix.android.FeedbackActivity;
import com.dalnotix.android.FullscreenImageActivity;
import com.dalnotix.android.DalnotixApplication;
import com.dalnotix.android.LinkActivity;
import com.dalnotix.android.ReaderNotationHost;
import com.dalnotix.android.WebReaderActivity;
import com.dalnotix.android.axis.R;
import com.dalnotix.android.axis.analytics.AnalyticsDataSource;
import com.dalnotix.android.axis.analytics.ChapterEvents;
import com.dalnotix.android.axis.analytics.EventTypes;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.jsbridge.JsBridge;
import com.dalnotix.android.jsbridge.ReaderJsBridge;
import com.dalnotix.android.note.NotationStore;
import com.dalnotix.android.utils.ContentUtils;
import com.dalnotix.android.utils.DisplayUtils;
import com.dalnotix.android.utils.HtmlNodeIndex;
import com.dalnotix.android.utils.HtmlUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.ScreenLayoutUtils;
import com.dalnotix.android.utils.UriUtils;
import com.dalnotix.android.view.DisplaySettingsView;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.FeedbackData;
import com.dalnotix.s9object.Account;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.Notation;
import com.dalnotix.s9object.Title;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public class ReaderWebView extends AutoHeightWebView implements PreviewScrollView.PreviewCondition, SelectionAction, GestureDetector.OnGestureListener
{

    static final String TAG = "ReaderWebView";

    /**
     * Values of the highlightType argument of updateActionMenu; they index highlightMenuOptions,
     * and any other value, such as -1, hides the highlight item.
     */
    private static final int HIGHLIGHT_ADD = 0;
    private static final int HIGHLIGHT_EXTEND = 1;
    private static final int HIGHLIGHT_COMBINE = 2;
    /**
     * Values of the noteType argument of updateActionMenu; they index noteMenuOptions, any other
     * value hides the note item, and any value above NOTE_ADD also hides the highlight item.
     */
    private static final int NOTE_ADD = 0;
    private static final int NOTE_EXTEND = 1;
    private static final int NOTE_COMBINE = 2;

    /**
     * Pauses each audio element in the page that has a non-zero current time or is playing. The
     * script runs asynchronously and its result is ignored; onPause calls this before the WebView
     * itself pauses.
     */
    public void pauseAudio()
    {
        String js = "var audio = document.getElementsByTagName(\"AUDIO\");\n" +
                "for (i = 0; i < audio.length; i++) {\n" +
                "    if (audio[i].currentTime || !audio[i].paused) {\n" +
                "        audio[i].pause();\n" +
                "    }\n" +
                "}";
        evaluateJavascript(js, null);
    }

    /**
     * Callbacks to the screen hosting this view. The bridge handlers and touch code check that a
     * delegate is set before calling, and the bridge handlers post these calls to the UI thread.
     */
    public interface ReaderWebViewDelegate
    {
        public void attachWebView(ReaderWebView webView);
        public boolean onSingleTap(MotionEvent ev, ReaderWebView webView);

        public boolean onFootnoteRequested(String style, String html, Rect rect, ReaderWebView webView);
        public boolean onRemarkRequested(Rect rect, String text, ReaderWebView webView);
        public boolean onDefinitionRequested(Rect rect, String text, ReaderWebView webView);
        public boolean goToPage(int pageNumber);

        /**
         * Used for links whose bridge payload carries a uuid; isJump comes from the same payload.
         */
        public void onLinkActivated(String uuid, String fragment, boolean isJump);
        /**
         * scrollY is already converted to pixels; state is the section id stored by gotoLocation,
         * or null when the scroll was not caused by one.
         */
        public void onScrollRequested(int scrollY, ReaderWebView webView, String state);
        public void onSyncData(List cso);

        public void onSyncLocked(String id);
        public void onSyncUnlocked(String id);

        /**
         * Returns raw sync objects for one chapter; buildHtmlResponse splits them with
         * CsoMapper.partition and embeds them in the page as its initial sync state.
         */
        public List getNotationsFor(String bundleHistoryId, String exhibitId);
    }

    private ReaderWebViewDelegate delegate;
    /**
     * Set the first time onContentChanged reaches a delegate, so attachWebView is sent only once;
     * isPreviewBlocked also returns this flag.
     */
    private boolean delegateAttached;

    /**
     * Once set, every later size change remeasures the content height after a 500 ms delay;
     * nothing in this class clears it.
     */
    private boolean needsHeightUpdate;
    /**
     * Id of the element that scrollToPosition found at the scroll position; scrollRatio below is
     * the fraction of that element's height above the position, and queryPageOffset combines both
     * to rebuild a pixel offset.
     */
    public String scrollTargetId;
    public float scrollRatio;

    protected AppServices appState;
    private String bundleHistoryId;
    protected String exhibitId;
    private String chapterId;
    private boolean isWidgetPage;
    /**
     * Section id that onPageFinished navigates to after every page load; it is not cleared after
     * use.
     */
    private String currentSectionId;

    private Locale locale;

    /**
     * Full URI of the chapter page on the asset domain, set by loadBundlePage; InkdocPathHandler
     * compares each request path against it to decide which response is the page to rewrite.
     */
    Uri baseUri;

    private boolean hyphenate;

    /**
     * Passed to the HTML rewriters; changing it through setUseCustomFont reloads the page so the
     * rewrite runs again.
     */
    private boolean useCustomFont = true;
    /**
     * Stored by setCustomFontOptions and read only when buildHtmlResponse builds the page, so they
     * take effect on the next load.
     */
    private String customFontName;
    private boolean customFontEnabled;

    /**
     * Content height in view pixels from the last measurement; -1 means not yet measured, in which
     * case getScaledContentHeight falls back to the superclass.
     */
    private int scaledContentHeight = -1;

    /**
     * True from ACTION_DOWN until the finger moves more than touchSlop on either axis; on
     * ACTION_UP a still-true value sends the touch to the page.
     */
    private boolean isTap = false;
    private float touchDownX;
    private float touchDownY;
    private int touchSlop;
    /**
     * Pixels per dp, densityDpi / 160; for example 480 dpi gives 3.0, so a touch at x = 300 px
     * reaches JavaScript as 100.
     */
    private float density;

    private ReaderJsBridge notesBridge;
    private GestureDetectorCompat gestureDetector;
    /**
     * Section id set by gotoLocation; the next scroll bridge call hands it to the delegate as
     * state and then clears it, so only that first scroll carries it.
     */
    private String pendingLocationId;
    /**
     * Set to true by gotoNotation; this class never resets it.
     */
    public boolean notationNavigating;

    /**
     * Records whether the last updateActionMenu hid the highlight item because a note option was
     * offered; read through isNoteMenuHidden.
     */
    private boolean noteMenuHidden = false;
    /**
     * Highlight mode last shown on the menu; sendHighlightAnalytics picks its event from this
     * value.
     */
    private int highlightMenuMode = 0;
    /**
     * Together with highlightPending, decides in onNotationSubsumed and showNotation whether
     * overlapping notations are kept for merging, deactivated, or whether the new notation is
     * saved at once.
     */
    private boolean creatingNote;
    private boolean highlightPending;

    /**
     * HTML copied into every notation that buildNotation returns; choosing the highlight or note
     * menu item resets it to null.
     */
    private String currentNoteContents;
    /**
     * Client ids of notations overlapped by the notation being created. The set is raw and is cast
     * to Set<String> when iterated; each flow ends by discarding, redrawing or merging these ids
     * and clearing the set.
     */
    private final Set subsumedNoteIds = new HashSet<>();
    private NotationStore notationStore;
    private AbstractExhibitActivity exhibitActivity;
    protected WebReaderActivity readerActivity;

    /**
     * Maps node ids to offsets read from the chapter's node index, used to order merged notes
     * whose start nodes differ. It stays null unless the host is a WebReaderActivity and stays
     * empty when the index can't be read.
     */
    private Map pageIndex;

    /**
     * Menu titles indexed by the HIGHLIGHT_* and NOTE_* constants; loaded in onFinishInflate, so
     * updateActionMenu needs that to have run.
     */
    private String[] highlightMenuOptions;
    private String[] noteMenuOptions;
    private ActionMode actionMode;
    /**
     * True when the last updateActionMenu call passed -1 for both types; setActionMode repeats
     * that reset on a newly set action mode.
     */
    private boolean pendingMenuReset;
    private String highlightTitle;
    private String noteTitle;
    /**
     * Notation chosen through showNotation or showNotationMenu; the unselect and remove scripts
     * name it.
     */
    private String selectedNotationId;
    /**
     * Fullscreen view handed over by the chrome client while a video or similar element is shown
     * in the host overlay.
     */
    private View customView;
    /**
     * Site slug of the application, passed to UriUtils.isPageUri to recognise links to pages in
     * other bundles.
     */
    protected String deviceId;
    private JsBridge jsBridge;
    private WebChromeClient chromeClient;
    private WebSettings webSettings;

    /**
     * Starts a new notation for this chapter stamped with the bundle's current revision;
     * bundleHistoryId must name a bundle present in the library.
     */
    private Notation createNotation()
    {
        Notation n = new Notation();
        n.bundleHistoryId = bundleHistoryId;
        n.exhibitId = exhibitId;
        Bundle bundle = appState.getLibrary().getBundle(bundleHistoryId);
        n.bundleRevision = bundle.revision;
        return n;
    }

    /**
     * Called by layout inflation; onFinishInflate completes the setup once the view is inflated.
     */
    public ReaderWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWebView();
    }

    /**
     * Runs from the constructor, so the context must already be a WebReaderActivity: it is cast
     * without a check to get the bundle file and id. JavaScript must be enabled for both bridge
     * objects and every evaluateScript call to work.
     */
    private void initWebView() {
        webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);

        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        density = getResources().getDisplayMetrics().densityDpi / 160.0f;
        appState = AppServices.getInstance();

        Context context = getContext();
        // A null context yields a null slug, and page links from other bundles are then checked
        // against null in isPageUri.
        deviceId = context != null ? ((DalnotixApplication) context.getApplicationContext()).getSiteSlug() : null;

        notesBridge = new ReaderJsBridge(this);
        // Page scripts reach the notes callbacks of ReaderJsBridge under this name.
        addJavascriptInterface(notesBridge, "s9NotesAndHighlights");

        gestureDetector = new GestureDetectorCompat(getContext(),
                this);

        java.io.File file = ((WebReaderActivity) getContext()).getBundleFile();
        String bundleHistoryId = ((WebReaderActivity) getContext()).getBundleHistoryId();
        // Two handlers share the asset domain: packaged app assets under /assets/ and the bundle's
        // files under the path from getBundlePath. ReaderWebViewClient routes every request on
        // that domain here.
        assetLoader = new WebViewAssetLoader.Builder()
                .setDomain("appassets.androidplatform.net")
                .addPathHandler("/assets/", new WebViewAssetLoader.AssetsPathHandler(getContext()))
                .addPathHandler(getBundlePath(bundleHistoryId), new InkdocPathHandler(getContext(), file))
                .build();
    }

    /**
     * Builds the URL path prefix for one bundle; with Android's "/" separator, id "abc" gives
     * "/dalnotix-content/bundles/abc/". The trailing separator makes the prefix match only whole
     * path segments.
     */
    private String getBundlePath(String bundleHistoryId) {
        String separator = java.io.File.separator;
        return separator + "dalnotix-content" + separator + "bundles" + separator + bundleHistoryId + separator;
    }

    WebViewAssetLoader assetLoader;

    public final class InkdocPathHandler implements WebViewAssetLoader.PathHandler 
    {
        /**
         * Canonical bundle directory with a trailing slash, the root that every request is
         * resolved against.
         */
        private final java.io.File directory;

        /**
         * Throws IllegalArgumentException when the directory can't be canonicalised or does not
         * lie strictly inside the app's data directory, so a handler is never built for another
         * location.
         */
        public InkdocPathHandler(Context context, java.io.File directory) 
        {
            try {
                this.directory = new java.io.File(getCanonicalDirPath(directory));
                if (!isInsideAppData(context)) {
                    throw new IllegalArgumentException("The given directory \"" + directory +
                            "\" doesn't exist under the app internal storage directory");
                }
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to resolve the canonical path for the given directory: "
                        + directory.getPath(), e);
            }
        }

        /**
         * Compares canonical paths that both end with a slash. For app data "/data/data/x/", the
         * directory "/data/data/x/files/b/" passes, "/data/data/x/" itself fails, and
         * "/data/data/x2/" fails because it doesn't start with "/data/data/x/".
         */
        private boolean isInsideAppData(Context context) throws IOException 
        {
            String dir = getCanonicalDirPath(this.directory);
            String app = getCanonicalDirPath(context.getDataDir());
            if (!dir.startsWith(app)) {
                return false;
            } else if (dir.equals(app)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public WebResourceResponse handle(String url)
        {
            try {
                URI uri = new URI(url);
                String uriPath = uri.getPath();
                String mimeType = getMimeType(url);

                // Resolves the request under the bundle directory; a path that climbs out with
                // ".." comes back null.
                java.io.File file = resolveSafeFile(directory, uriPath);
                if (file == null) {
                    // url is forbidden
                    InputStream inputStream = new ByteArrayInputStream(new byte[0]);
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }

                DrmFile drmFile = new DrmFile(file);
                // A second containment check on the DrmFile's own path; isForbiddenPath also
                // refuses every file when the context is not an AbstractExhibitActivity.
                if (!drmFile.isAvailable() || isForbiddenPath(drmFile, directory)) {
                    InputStream inputStream = new ByteArrayInputStream(new byte[0]);
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }

                // The host activity opens the file, through DrmFile, as a readable stream; a null
                // stream is treated like a missing file.
                InputStream inputStream = ((AbstractExhibitActivity) getContext()).openHtmlStream(drmFile);
                if (inputStream == null) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }
                // Only the chapter page, whose full base URI ends with the requested relative
                // path, is rewritten; images, scripts and styles are streamed unchanged with the
                // MIME type guessed from their extension.
                if (!baseUri.toString().endsWith(url)) {
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }
                try {
                    // Reads the whole page into memory and returns it as text/html with scripts,
                    // fonts and sync state added.
                    return buildHtmlResponse(inputStream);
                } catch (IOException e) {
                    inputStream = new ByteArrayInputStream(new byte[0]);
                    return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                }
            } catch (IOException | URISyntaxException e) {
                Log.e("InkdocStoragePathHandler", "Error opening the requested path: " + url, e);
                return new WebResourceResponse(null, null, null);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();
        if (!(context instanceof Activity)) {
            throw new AssertionError("Must be passed an activity");
        }

        // Page numbers default to shown when the preference was never stored, but only tablet
        // layouts combine it into true.
        boolean pageNumbersEnabled = context.getSharedPreferences("DisplaySettingsPref",
                Context.MODE_PRIVATE).getBoolean("PageNumberSettingKey",
                true);
        boolean showPageNumber = ScreenLayoutUtils.isTabletLayout(getContext())
                && pageNumbersEnabled;
        // The combined page-number flag is what the should_show_page_number bridge returns,
        // although the parameter receiving it is named isTabletLayout.
        registerBridgeMethods((FragmentActivity) context, showPageNumber);
        if (getContext() instanceof AbstractExhibitActivity) {
            exhibitActivity = (AbstractExhibitActivity) getContext();
            if (exhibitActivity instanceof WebReaderActivity) {
                readerActivity = (WebReaderActivity) getContext();
                // pageIndex is created only for a WebReaderActivity host; other hosts leave it
                // null.
                pageIndex = new HashMap();

                try {
                    // A missing index file is logged and reported, leaving pageIndex empty so
                    // merged notes on different nodes sort as if at offset 0.
                    HtmlNodeIndex photoIndex = new HtmlNodeIndex(readerActivity.getContentBundle());
                    if (photoIndex.hasContent(readerActivity.getExhibitChapterId())) {
                        pageIndex.putAll(photoIndex.readNodeIndices(readerActivity.getExhibitChapterId()));
                    }

                } catch (IOException e) {
                    Log.w(TAG, "Exhibit Index file not found", e);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // The store is shared through AppServices; refreshNotation, buildNotation and the
        // subsumed-note handling all read and write it.
        notationStore = appState.getNotationStore();

        highlightMenuOptions = getResources().getStringArray(R.array.highlight_menu_options);
        noteMenuOptions = getResources().getStringArray(R.array.note_menu_options);
        highlightTitle = getResources().getString(R.string.add_highlight);
        noteTitle = getResources().getString(R.string.add_note);
    }

    /**
     * Registers each JavaScript-callable handler on a JsBridge exposed as s9android, then installs
     * a chrome client for console logging and fullscreen custom views. Handlers receive the
     * JavaScript arguments as a List, cast numeric fields to Double, return null except
     * should_show_page_number, and post any view or delegate work back to the UI thread.
     */
    public void registerBridgeMethods(FragmentActivity hostActivity, Boolean isTabletLayout) {

        // Turns off the overscroll glow and bounce.
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        jsBridge = new JsBridge(this);
        // Forwards only the first argument of console.log calls made through the bridge to the
        // verbose log.
        jsBridge.registerBridgedMethod("log", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                if (args.size() > 0) {
                    Log.v(TAG, "console.log() called: " + args.get(0));
                }
                return null;
            }
        });

        // Logs an assessment result from a map with optional cmi and cmi.score maps. Statuses
        // missing from an existing cmi become "unknown" but stay null without cmi; raw, min and
        // max are truncated to Integer while scaled stays a Double, so raw 7.9 is logged as 7.
        jsBridge.registerBridgedMethod("assessment_result", new JsBridge.BridgedMethod()
        {
            @Override
            public Object call(List args)
            {
                if (args.size() > 0) {
                    Object obj = args.get(0);
                    if(obj instanceof Map)
                    {
                        Map map = (Map)obj;
                        // Non-map values for cmi or score are treated as absent instead of failing
                        // the cast.
                        Map cmi = (map.get("cmi") instanceof Map) ? (Map) map.get("cmi") : null;
                        Map score = (cmi != null && cmi.get("score") instanceof Map) ? (Map) cmi.get("score") : null;
                        Title title = exhibitActivity.getBundleTitleInfo();
                        String exhibitId = exhibitActivity.getExhibitId();
                        DalnotixApplication app = DalnotixApplication.get2(getContext());
                        // The bundle is looked up by the title's s9id, which must be in the
                        // library for revision, publication date and commit to be read.
                        Bundle bundle = appState.getLibrary().getBundle(title.s9id);
                        Integer revision = bundle.revision;
                        Double publicationDate = bundle.publicationDate;
                        String assessmentId = (String) map.get("assessmentId");
                        String additionalInfo = (String) map.get("additionalInfo");
                        Map parsedAdditionalInfo = (Map) map.get("parsedAdditionalInfo");

                        String successStatus = null, completionStatus = null, learnerId = null;
                        if(cmi != null) 
                        {
                            successStatus = cmi.get("success_status") != null ? (String) cmi.get("success_status") : "unknown";
                            completionStatus = cmi.get("completion_status") != null ? (String) cmi.get("completion_status") : "unknown";
                            learnerId = (String) cmi.get("learner_id");
                        }

                        Double dblRaw = null, dblMin = null, dblMax = null, scaled = null;
                        if(score != null) 
                        {
                            dblRaw = (Double) score.get("raw");
                            dblMin = (Double) score.get("min");
                            dblMax = (Double) score.get("max");
                            scaled = (Double) score.get("scaled");
                        }

                        // intValue truncates toward zero, so -0.5 becomes 0 and 9.99 becomes 9.
                        Integer raw = dblRaw != null ? dblRaw.intValue(): null;
                        Integer min = dblMin != null ? dblMin.intValue(): null;
                        Integer max = dblMax != null ? dblMax.intValue(): null;

                        app.logEvent(new EventInfo.AssessmentResult(
                                title.s9id,
                                exhibitId,
                                revision,
                                publicationDate,
                                assessmentId,
                                additionalInfo,
                                parsedAdditionalInfo,
                                new EventInfo.Cmi(
                                        successStatus,
                                        completionStatus,
                                        learnerId,
                                        new EventInfo.Score(raw, min, max, scaled)
                                ),
                                title.latestRevision,
                                title.shortName,
                                title.trackName,
                                bundle.commit

                        ));
                    }
                }
                return null;
            }
        });
        // Logs a course completion with the interactive id and the assessment map exactly as the
        // page sent them.
        jsBridge.registerBridgedMethod("course_completion", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                if (args.size() > 0) {
                    Object obj = args.get(0);
                    if(obj instanceof Map)
                    {
                        Map map = (Map)obj;
                        Title title = exhibitActivity.getBundleTitleInfo();
                        String exhibitId = exhibitActivity.getExhibitId();
                        DalnotixApplication app = DalnotixApplication.get2(getContext());
                        Bundle bundle = appState.getLibrary().getBundle(title.s9id);

                        String interactiveId = (String) map.get("interactiveId");
                        Map assessment = (Map) map.get("assessment");

                        app.logEvent(new EventInfo.CourseCompletion(
                                title.s9id,
                                exhibitId,
                                interactiveId,
                                assessment,
                                title.latestRevision,
                                title.shortName,
                                title.trackName,
                                bundle.commit
                        ));
                    }
                }

                return null;
            }
        });
        // Logs a form submission; formId goes through String.valueOf, so a numeric id arrives as
        // "3.0" and a missing id as the text "null".
        jsBridge.registerBridgedMethod("form_submission", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                if (args.size() > 0) 
                {
                    Object obj = args.get(0);
                    if(obj instanceof Map)
                    {
                        Map map = (Map)obj;
                        Title title = exhibitActivity.getBundleTitleInfo();
                        String exhibitId = exhibitActivity.getExhibitId();
                        DalnotixApplication app = DalnotixApplication.get2(getContext());
                        Bundle bundle = appState.getLibrary().getBundle(title.s9id);
                        String formId = String.valueOf(map.get("formId"));
                        String interactiveId = (String) map.get("interactiveId");
                        Map formData = (Map) map.get("formData");

                        app.logEvent(new EventInfo.FormSubmission(
                                title.s9id,
                                exhibitId,
                                interactiveId,
                                formId,
                                formData,
                                title.latestRevision,
                                title.shortName,
                                title.trackName,
                                bundle.commit
                        ));
                    }
                }

                return null;
            }
        });
        // Logs a generic interaction; a numeric value is truncated to Integer, so 2.7 becomes 2,
        // and a missing value stays null.
        jsBridge.registerBridgedMethod("interaction_event", new JsBridge.BridgedMethod()
        {
            @Override
            public Object call(List args)
            {
                if (args.size() > 0)
                {
                    Object obj = args.get(0);
                    if(obj instanceof Map)
                    {
                        Map map = (Map)obj;
                        String action = (String) map.get("action");
                        String category = (String) map.get("category");
                        String interactiveId = (String) map.get("interactiveId");
                        String label = (String) map.get("label");
                        Integer value = (map.get("value") != null) ? ((Double)map.get("value")).intValue() : null;
                        Title title = exhibitActivity.getBundleTitleInfo();
                        String exhibitName = exhibitActivity.getBundleName();
                        String exhibitId = exhibitActivity.getExhibitId();
                        DalnotixApplication app = DalnotixApplication.get2(getContext());

                        app.logEvent(new EventInfo.InteractiveEvent(
                                title.s9id,
                                exhibitId,
                                action,
                                category,
                                interactiveId,
                                label,
                                value,
                                title.latestRevision,
                                title.shortName,
                                title.trackName,
                                exhibitName
                        ));
                    }
                }
                return null;
            }
        });
        // Looks the tapped image up by file name in the chapter's image map. A mapped entry
        // launches an AR view intent for the mapped file; an unmapped image, or a device where no
        // activity handles that intent, opens the full-screen image viewer instead.
        jsBridge.registerBridgedMethod("image_touched", new JsBridge.BridgedMethod() {
            @Override
            public Object call(List args) {
                if (args.size() > 0) {
                    Object obj = args.get(0);
                    if(obj instanceof Map) {
                        Map map = (Map) obj;
                        Uri imageUri = Uri.parse((String) map.get("src"));
                        String imageFileWithExtn = imageUri.getLastPathSegment();
                        String imageFile = null;
                        // The key is the name cut at its first dot, so "photo.v2.png" gives
                        // "photo"; a name without a dot gives null and always opens the image
                        // viewer.
                        if (imageFileWithExtn != null && imageFileWithExtn.indexOf('.') != -1) {
                            imageFile = imageFileWithExtn.substring(0, imageFileWithExtn.indexOf('.'));
                        }
                        if (imageFile == null || (!readerActivity.getExhibitImageMaps().containsKey(exhibitId)) ||
                                readerActivity.getExhibitImageMaps().get(exhibitId) == null ||
                                !((Map) readerActivity.getExhibitImageMaps().get(exhibitId)).containsKey(imageFile)) {
                                openImageActivity(map, hostActivity);
                        } else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String fileName = (String) ((Map) readerActivity.getExhibitImageMaps().get(exhibitId)).get(imageFile);
                                // The mapped file name is passed as a query parameter with AR mode
                                // preferred and vertical placement off, and the intent is limited
                                // to a single package so it fails with ActivityNotFoundException
                                // rather than showing a chooser.
                                Uri intentUri =
                                        Uri.parse("https://arvr.google.com/scene-viewer/1.0").buildUpon()
                                                .appendQueryParameter("file", fileName).appendQueryParameter("mode",
                                                "ar_preferred")
                                        .appendQueryParameter("enable_vertical_placement", "false").build();
                                intent.setData(intentUri);
                                intent.setPackage("com.google.android.googlequicksearchbox");
                                hostActivity.startActivity(intent);
                            } catch(ActivityNotFoundException e) {
                                LogUtils.logDebug("TAG", e.getMessage());
                                openImageActivity(map, hostActivity);
                            }
                        }
                    }
                }
                return null;
            }
        });

        // Routes a tapped link. A uuid goes to the delegate on the UI thread; without a uuid the
        // href decides between a page of this document, a page in another bundle, a maps rewrite,
        // or a plain ACTION_VIEW.
        jsBridge.registerBridgedMethod("link", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                if (args.size() > 0) {
                    Object obj = args.get(0);

                    if(obj instanceof Map)
                    {
                        Map map = (Map)obj;
                        final String bookId = (String) map.get("uuid");
                        final String fragment = (String) map.get("fragment");
                        final boolean isJump = (Boolean) map.get("isJump");

                        // A uuid with no delegate does nothing, because the else branch handles
                        // only a null uuid.
                        if (delegate != null && bookId != null) 
                        {
                            hostActivity.runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run() 
                                {
                                    delegate.onLinkActivated(bookId, fragment, isJump);
                                }
                            });
                        } 
                        else 
                        {
                            if (bookId == null) 
                            {
                                String href = (String) map.get("href");
                                Uri uri = Uri.parse(href);

                                final String scheme = uri.getScheme();
                                String query = uri.getQuery();

                                if (scheme != null) 
                                {
                                    // A query such as "page=12" on the app's own scheme parses to
                                    // page 12; a non-number is logged and dropped. With no
                                    // delegate the link falls through to ACTION_VIEW on the raw
                                    // URI.
                                    if (query != null && scheme.equals("x-dalnotix") && query.startsWith("page=")) 
                                    {
                                        final int pageNumber;
                                        String pageNumberString = query.substring(5);
                                        try 
                                        {
                                            pageNumber = Integer.parseInt(pageNumberString);
                                        } 
                                        catch (NumberFormatException ex) 
                                        {
                                            Log.v(TAG, "Invalid page link used: " + href, ex);
                                            return null;
                                        }
                                        // This url is to a page number of the current document
                                        if (delegate != null) 
                                        {
                                            hostActivity.runOnUiThread(new Runnable() 
                                            {
                                                @Override
                                                public void run() 
                                                {
                                                    delegate.goToPage(pageNumber);
                                                }
                                            });
                                            return null;
                                        }
                                    } 
                                    else if (UriUtils.isPageUri(deviceId, uri))
                                    {
                                        // this url is to a different page of another document
                                        String linkedBookId = uri.getPathSegments().get(2);
                                        boolean bookResult = appState.getLibrary().hasBundle(linkedBookId);

                                        if (bookResult)
                                        {
                                            final Uri linkUri = uri;
                                            hostActivity.runOnUiThread(() -> launchLinkActivity(hostActivity, linkUri));
                                        } 
                                        else if (getContext() != null && !hostActivity.isFinishing()) 
                                        {
                                            String URL_EXCEPTION = getContext().getResources().getString(
                                                    R.string.unavailable_book);
                                            Toast.makeText(hostActivity, URL_EXCEPTION, Toast.LENGTH_LONG).show();
                                        }
                                        return null;
                                    } 
                                    else if (scheme.equals("maps")) 
                                    {
                                        uri = new Uri.Builder().scheme("geo").encodedOpaquePart(
                                                "0,0?" + uri.getEncodedSchemeSpecificPart()).build();
                                    }
                                }

                                // Any failure to start the view intent, including no matching
                                // activity, is logged rather than thrown back into the bridge.
                                try 
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    hostActivity.startActivity(intent);
                                } 
                                catch (Exception ex) 
                                {
                                    LogUtils.logErrorWithThrowable(TAG, "Error launching ACTION_VIEW from reader.js", ex);
                                }
                            }
                        }
                    } 
                    else 
                    {
                        String message = "readerjs link method called with arguments not within a dictionary";
                        LogUtils.logError(TAG, message);
                    }
                }
                return null;
            }

            // Opens the linked page of another bundle in LinkActivity, passing the whole URI as a
            // string extra.
            private void launchLinkActivity(FragmentActivity hostActivity,
                                            Uri uri) 
            {
                Intent intent = new Intent(hostActivity, LinkActivity.class);
                intent.putExtra("com.dalnotix.android.DISPLAY_URL", uri.toString());
                hostActivity.startActivity(intent);
            }
        });

        // Expects a rect map and the selected text; the rect is converted from page coordinates
        // with the display metrics before the delegate shows the definition.
        jsBridge.registerBridgedMethod("definition_should_open", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                final Rect rect;
                final String text;
                Log.v(TAG, "definition_should_open: " + new Gson().toJson(args));
                if (args.size() < 2 || !(args.get(0) instanceof Map) || !(args.get(1) instanceof String)) 
                {
                    LogUtils.logError(TAG, "missing argument or type mismatch");
                    return null;
                }
                rect = JsBridge.getRectFromJsObject(args.get(0), getResources().getDisplayMetrics());
                text = (String) args.get(1);

                if (delegate != null) 
                {
                    post(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            delegate.onDefinitionRequested(rect,
                                    text,
                                    ReaderWebView.this);
                        }
                    });
                }

                return null;
            }
        });
        // Expects a rect map, the remark text and a Boolean telling modern remarks from legacy
        // inline ones; legacy remarks are logged as unsupported and shown through the footnote
        // callback instead.
        jsBridge.registerBridgedMethod("remark_should_open", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                final Rect rect;
                final String text;
                final Boolean isModern;
                Log.v(TAG, "remark_should_open: " + new Gson().toJson(args));
                if (args.size() < 3 || !(args.get(0) instanceof Map) || !(args.get(1) instanceof String) || !(args.get(2) instanceof Boolean)) 
                {
                    LogUtils.logError(TAG, "missing argument or type mismatch");
                    return null;
                }
                rect = JsBridge.getRectFromJsObject(args.get(0), getResources().getDisplayMetrics());
                text = (String) args.get(1);
                isModern = (Boolean) args.get(2);

                if (!isModern) 
                {
                    LogUtils.logError(TAG, "legacy inline remark not supported in Android");
                    if (delegate != null) 
                    {
                        post(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                delegate.onFootnoteRequested("inline remark",
                                        text,
                                        rect,
                                        ReaderWebView.this);
                            }
                        });
                    }
                } 
                else 
                {
                    if (delegate != null) 
                    {
                        post(new Runnable() 
                        {
                            @Override
                            public void run() 
                            {
                                delegate.onRemarkRequested(rect, text,
                                        ReaderWebView.this);
                            }
                        });
                    }
                }

                return null;
            }
        });
        // Expects a rect map, a footnote key and the footnote HTML; the key is read but only the
        // HTML and rect reach the delegate.
        jsBridge.registerBridgedMethod("footnote_should_open", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                final Rect rect;
                final String footnoteHTML;
                final String footnoteKey;
                Log.v(TAG, "footnote_should_open: " + new Gson().toJson(args));
                if (args.size() < 3 || !(args.get(0) instanceof Map) || !(args.get(2) instanceof String)) 
                {
                    LogUtils.logError(TAG, "missing argument or type mismatch");
                    return null;
                }
                rect = JsBridge.getRectFromJsObject(args.get(0), getResources().getDisplayMetrics());
                footnoteKey = args.get(1).toString();
                footnoteHTML = (String) args.get(2);

                if (delegate != null) 
                {
                    post(new Runnable() 
                    {
                        @Override
                        public void run() 
                        {
                            delegate.onFootnoteRequested("old-style footnote",
                                    footnoteHTML,
                                    rect,
                                    ReaderWebView.this);
                        }
                    });
                }

                return null;
            }
        });
        // Converts a dp offset from the page to pixels, so 100 dp at density 3 gives 300 px.
        // Before calling the delegate it clears the activity's current chapter and hands over
        // pendingLocationId, which is then cleared so later scrolls carry no state.
        jsBridge.registerBridgedMethod("scroll", new JsBridge.BridgedMethod()
        {
            @Override
            public Object call(List args)
            {
                final int pxOffset;

                Log.v(TAG, "scroll: " + new Gson().toJson(args));

                if (args.size() < 1 || !(args.get(0) instanceof Number))
                {
                    LogUtils.logError(TAG, "missing argument or type mismatch");
                    return null;
                }

                pxOffset = (int) DisplayUtils.dpToPx(((Number) args.get(0)).intValue(),
                        getResources().getDisplayMetrics());

                if (delegate != null)
                {
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if(null != exhibitActivity) {
                                exhibitActivity.setCurrentChapter(null);
                            }
                            delegate.onScrollRequested(pxOffset, ReaderWebView.this, pendingLocationId);
                            pendingLocationId = null;
                        }
                    });
                }

                return null;
            }
        });
        // Records whether the page is a widget page; onShowPress reads this to claim touches from
        // the enclosing scroll view.
        jsBridge.registerBridgedMethod("is_widget", new JsBridge.BridgedMethod() 
        {
            @Override
            public Object call(List args) 
            {
                Boolean isWidget;

                Log.v(TAG, "is_widget: " + new Gson().toJson(args));
                if (args.size() < 1 || !(args.get(0) instanceof Boolean)) 
                {
                    LogUtils.logError(TAG, "missing argument or type mismatch");
                    return null;
                }

                isWidget = (Boolean) args.get(0);
                isWidgetPage = isWidget;

                return null;
            }
        });

        // Returns the page-number flag captured when the bridges were registered; it does not
        // follow later changes to the preference.
        jsBridge.registerBridgedMethod("should_show_page_number", new JsBridge.BridgedMethod() {
            @Override
            public Object call(List args) {
                return isTabletLayout;
            }
        });

        // Both sync entries parse the same payload shape; the global one keeps the whole argument
        // list and maps it without an exhibit id.
        jsBridge.registerBridgedMethod("sync", new SyncHandler("sync", false));
        jsBridge.registerBridgedMethod("sync_global", new SyncHandler("sync", true));

        // Lock and unlock share one handler class and differ only in which delegate callback they
        // post.
        jsBridge.registerBridgedMethod("sync_lock", new SyncLockHandler("sync_lock", true));
        jsBridge.registerBridgedMethod("sync_unlock", new SyncLockHandler("sync_unlock", false));

        // Page scripts reach every handler registered above through this name, so registration has
        // to come first.
        addJavascriptInterface(jsBridge, "s9android");

        Context context = getContext();
        if (context != null) 
        {
            // Passes the network state at setup to the page's navigator.onLine; nothing here
            // updates it afterwards.
            setNetworkAvailable(NetworkUtils.isNetworkAvailable(context));
        }

        chromeClient = new WebChromeClient()
        {
            private CustomViewCallback customViewCallback;

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) 
            {
                // Mirrors page console messages into the verbose log with the line number, then
                // keeps the default handling.
                Log.v(TAG, "from javascript: " + cm.message() + ", at line: " + cm.lineNumber());

                return super.onConsoleMessage(cm);
            }

            @Override
            public void onHideCustomView()
            {
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    readerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }

                // Hide the custom view.
                ReaderNotationHost readerHost = (ReaderNotationHost) exhibitActivity;
                FrameLayout layout = readerHost.getOverlayLayout();
                layout.removeView(customView);
                layout.setVisibility(GONE);

                customView = null;

                // Chromium's own callback is not notified
                if (customViewCallback != null && !customViewCallback.getClass().getName()
                        .contains(".chromium.")) 
                {
                    customViewCallback.onCustomViewHidden();
                }
            }

            @Override
            public void onShowCustomView(View v,
                                         CustomViewCallback cb) 
            {
                if (getResources().getBoolean(R.bool.portrait_only)) {
                    readerActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                }

                ReaderNotationHost readerHost = (ReaderNotationHost) exhibitActivity;
                FrameLayout layout = readerHost.getOverlayLayout();
                customView = v;
                layout.setVisibility(VISIBLE);
                layout.addView(v);
                customViewCallback = cb;
                readerHost.onSelectionAction(ReaderWebView.this);
            }
        };
        setWebChromeClient(chromeClient);
    }

    /**
     * Converts view pixels to dp before asking the page whether a widget sits at that point; 600
     * px at density 3 is sent as "200.0".
     */
    public void checkWidget(float x,
                            float y) 
    {
        String sX = Float.toString(x / density);
        String sY = Float.toString(y / density);

        String[] args = new String[] { sX, sY };

        jsBridge.callReaderjs("check_widget", args, null);
    }

    public void finishActionMode() 
    {
        if (actionMode != null) 
        {
            actionMode.finish();
        }
    }

    public boolean hasActionMode() 
    {
        return actionMode != null;
    }

    /**
     * A menu reset asked for while no action mode existed is applied to the new mode straight
     * away.
     */
    public void setActionMode(ActionMode mode)
    {
        actionMode = mode;

        if (pendingMenuReset)
        {
            updateActionMenu(-1, -1);
        }
    }

    /**
     * These run functions that the chapter's reader script defines; their results are ignored.
     */
    private void runSearchText() 
    {
        evaluateScript("doSearchText()");
    }

    private void runSelectText() 
    {
        evaluateScript("doSelectText()");
    }

    private void runDoHighlight() 
    {
        evaluateScript("doHighlight()");
    }

    private void sendFeedbackData()
    {
        evaluateScript("sendFeedbackData()");
    }

    @Override
    public void onContentChanged() 
    {
        ReaderWebViewDelegate delegate = this.delegate;

        if (delegate == null) 
        {
            return;
        }

        if (!delegateAttached) 
        {
            delegate.attachWebView(this);
        }

        delegateAttached = true;
    }

    @Override
    public WebViewClient createWebViewClient()
    {
        return new ReaderWebViewClient();
    }

    @Override
    public void perform()
    {
        if (chromeClient != null)
        {
            chromeClient.onHideCustomView();
        }
    }

    /**
     * Reads every notation stored for this chapter and sends them to the page in one loadExisting
     * call with a JSON array; nothing is sent when there are none.
     */
    private void loadExistingNotations()
    {
        GraphCursor cursor = notationStore.queryNotations(bundleHistoryId, exhibitId);
        List notes = toNoteInfoList(cursor);
        cursor.close();

        if (notes.size() > 0) {
            String json = new Gson().toJson(notes);
            evaluateScript("loadExisting(" + json + ")");
        }
    }

    /**
     * Reads every cursor row as a graph node; rows that don't convert to a Notation are skipped.
     */
    private List toNoteInfoList(GraphCursor graphCursor) 
    {
        List list = new ArrayList();
        int c = graphCursor.getCount();

        for (int i = 0; i < c; i++) 
        {
            GraphNode node = (GraphNode) graphCursor.readAs(i, GraphNode.class);
            Notation nota = (Notation) node.toObject(Notation.class);

            if (nota != null) {
                list.add(toNoteInfo(nota));
            }
        }

        return list;
    }

    /**
     * Indices travel to the page as strings, so startIndex 12 becomes "12"; buildNotation parses
     * them back with Integer.parseInt.
     */
    private NoteInfo toNoteInfo(Notation nota) 
    {
        NoteInfo.Location start = new NoteInfo.Location(nota.startNodeId,
                Integer.toString(nota.startIndex));
        NoteInfo.Location end = new NoteInfo.Location(nota.endNodeId,
                Integer.toString(nota.endIndex));
        NoteInfo info = new NoteInfo(nota.clientId, nota.text, start, end, nota.isNote());

        return info;

    }

    /**
     * Called when the page reports that a notation is overlapped by the one being made. During
     * note creation every id is kept so its text can be merged; during a highlight only notes with
     * contents are kept and plain highlights are deactivated at once; with neither flow active the
     * notation is deactivated.
     */
    public void onNotationSubsumed(String clientId)
    {
        LogUtils.logDebug(TAG, clientId);

        if (creatingNote)
        {
            subsumedNoteIds.add(clientId);
        }
        else if (highlightPending)
        {
            Notation nota = notationStore.getNotation(clientId);

            if (nota != null)
            {
                // notes with contents are kept until the highlight is saved
                if (nota.contents != null)
                {
                    subsumedNoteIds.add(nota.clientId);
                }
                else
                {
                    notationStore.markInactive(clientId);
                }
            }
        }
        else
        {
            notationStore.markInactive(clientId);
        }
    }

    /**
     * Deactivates every kept notation in the store, then empties the set.
     */
    public void discardSubsumedNotes() 
    {
        if (subsumedNoteIds.size() > 0) 
        {
            for (String clientId : (Set<String>) subsumedNoteIds) 
            {
                notationStore.markInactive(clientId);
            }
        }
        subsumedNoteIds.clear();
    }

    /**
     * Redraws each kept notation from its stored state, so active ones return and inactive ones
     * are removed from the page, then empties the set.
     */
    public void reapplyNotations() 
    {
        if (subsumedNoteIds.size() > 0) 
        {
            for (String clientId : (Set<String>) subsumedNoteIds) 
            {
                refreshNotation(clientId);
            }
        }

        subsumedNoteIds.clear();
    }

    /**
     * The full-screen viewer gets the image source, caption and bundle id, and starts without a
     * transition animation.
     */
    void openImageActivity(Map map, FragmentActivity hostActivity) 
    {
        Intent intent = new Intent(hostActivity, FullscreenImageActivity.class);
        intent.putExtra("src", (String) map.get("src"));
        intent.putExtra("caption", (String) map.get("caption"));
        intent.putExtra("bundleHistoryId", exhibitActivity.getBundleHistoryId());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        hostActivity.startActivity(intent);
    }

    @Override
    public boolean isPreviewBlocked() 
    {
        return delegateAttached;
    }

    @Override
    protected void onDetachedFromWindow() 
    {
        loadUrl("about:blank");

        super.onDetachedFromWindow();
    }

    public void evaluateScript(String script) 
    {
        evaluateJavascript(script, null);
    }

    /**
     * Shows search only while the host reports an active selection. It is called from
     * updateActionMenu after the null check, so actionMode is set here.
     */
    private void updateSearchMenu(Menu menu) 
    {
        MenuItem searchMenuItem = menu.findItem(R.id.menu_search);
        if (searchMenuItem != null
                && exhibitActivity instanceof ReaderNotationHost
                && ((ReaderNotationHost) exhibitActivity).isSelectionActive()) 
        {
            showMenuItem(searchMenuItem);
        } 
        else 
        {
            hideMenuItem(searchMenuItem);
        }
        actionMode.invalidate();
    }

    public void invalidateActionMode() 
    {
        if (actionMode != null) 
        {
            actionMode.invalidateContentRect();
        }
    }

    /**
     * Sets the note and highlight items from the modes the page reports for the current selection.
     * For example, (HIGHLIGHT_EXTEND, NOTE_ADD) shows the second highlight title and the first
     * note title, while any noteType above NOTE_ADD hides the highlight item whatever
     * highlightType is.
     */
    public void updateActionMenu(int highlightType,
                                 int noteType) 
    {
        // Computed before the null check so that a reset requested with no action mode is replayed
        // by setActionMode.
        pendingMenuReset = (highlightType == -1) && (noteType == -1);

        if (actionMode == null) 
        {
            return;
        }

        Menu menu = actionMode.getMenu();

        MenuItem extendHighlightMenuItem = menu.findItem(R.id.menu_add_highlight);
        MenuItem extendNoteMenuItem = menu.findItem(R.id.menu_add_note);
        MenuItem feedbackMenuItem = menu.findItem(R.id.menu_feedBack);

        if (extendNoteMenuItem != null) 
        {
            showMenuItem(extendNoteMenuItem);

            switch (noteType) 
            {
                case NOTE_ADD:
                    extendNoteMenuItem.setTitle(noteMenuOptions[0]);
                    break;
                case NOTE_EXTEND:
                    extendNoteMenuItem.setTitle(noteMenuOptions[1]);
                    break;
                case NOTE_COMBINE:
                    extendNoteMenuItem.setTitle(noteMenuOptions[2]);
                    break;
                default:
                    extendNoteMenuItem.setVisible(false);
                    break;
            }

            // The visible title is kept so getNoteTitle can return the wording last offered.
            if (extendNoteMenuItem.isVisible()) 
            {
                noteTitle = extendNoteMenuItem.getTitle().toString();
            }

        }

        // noteMenuHidden is updated only while the highlight item exists.
        if (extendHighlightMenuItem != null) 
        {
            if (noteType > 0) 
            {
                // the highlight option is hidden while a note option is offered
                noteMenuHidden = true;
                hideMenuItem(extendHighlightMenuItem);
            } 
            else 
            {
                noteMenuHidden = false;
                showMenuItem(extendHighlightMenuItem);
                switch (highlightType) 
                {
                    case HIGHLIGHT_ADD:
                        extendHighlightMenuItem.setTitle(highlightMenuOptions[0]);
                        highlightMenuMode = HIGHLIGHT_ADD;
                        break;
                    case HIGHLIGHT_EXTEND:
                        extendHighlightMenuItem.setTitle(highlightMenuOptions[1]);
                        highlightMenuMode = HIGHLIGHT_EXTEND;
                        break;
                    case HIGHLIGHT_COMBINE:
                        extendHighlightMenuItem.setTitle(highlightMenuOptions[2]);
                        highlightMenuMode = HIGHLIGHT_COMBINE;
                        break;
                    default:
                        extendHighlightMenuItem.setVisible(false);
                        break;
                }

                if (extendHighlightMenuItem.isVisible()) 
                {
                    // The visible title is kept so getHighLightTitle can return the wording last
                    // offered.
                    highlightTitle = extendHighlightMenuItem.getTitle().toString();
                }
            }
        }

        // Feedback is hidden when neither item is visible; nothing here shows it again, so that
        // stays until the menu is rebuilt.
        if (extendHighlightMenuItem != null && extendNoteMenuItem != null) 
        {
            boolean isGone =
                    !extendHighlightMenuItem.isVisible() && !extendNoteMenuItem.isVisible();
            if (isGone) 
            {
                feedbackMenuItem.setVisible(false);
            }
        }
        updateSearchMenu(menu);
    }

    public boolean isNoteMenuHidden()
    {
        return noteMenuHidden;
    }

    /**
     * Changes visibility only when it differs, avoiding a redundant menu update.
     */
    public void hideMenuItem(MenuItem item) 
    {
        if (item.isVisible()) 
        {
            item.setVisible(false);
        }
    }

    public void showMenuItem(MenuItem item) 
    {
        if (!item.isVisible()) 
        {
            item.setVisible(true);
        }
    }

    /**
     * Each branch sets the note flags before running its script, because the page's callbacks
     * (onNotationSubsumed, showNotation, setClipboardText) read them. Highlight keeps earlier kept
     * ids and note clears them; an unknown item returns false so the default handling applies.
     */
    public boolean onActionItemClicked(ActionMode mode,
                                       MenuItem item) 
    {
        int itemId = item.getItemId();

        if (itemId == R.id.menu_add_highlight) 
        {
            currentNoteContents = null;
            creatingNote = false;
            highlightPending = true;
            runDoHighlight();
            mode.finish();
            sendHighlightAnalytics();
            return true;
        }

        if (itemId == R.id.menu_add_note) 
        {
            currentNoteContents = null;
            creatingNote = true;
            highlightPending = false;
            subsumedNoteIds.clear();
            runDoHighlight();
            mode.finish();
            sendAddNoteAnalytics();
            return true;
        }

        if (itemId == R.id.menu_copy_text) 
        {
            creatingNote = false;
            highlightPending = false;
            subsumedNoteIds.clear();
            runSelectText();
            mode.finish();
            return true;
        }

        if (itemId == R.id.menu_search) 
        {
            creatingNote = false;
            highlightPending = false;
            subsumedNoteIds.clear();
            runSearchText();
            mode.finish();
            ExhibitHostActivity.logSearchEvent(getContext());
            return true;
        }

        if (itemId == R.id.menu_feedBack) 
        {
            sendFeedbackData();
            mode.finish();
            return true;
        }

        return false;
    }

    /**
     * Chooses the analytics event from the highlight mode last shown on the menu; any other value
     * logs nothing.
     */
    private void sendHighlightAnalytics() 
    {
        switch (highlightMenuMode) 
        {
            case HIGHLIGHT_ADD:
                DalnotixApplication.get2(getContext()).logFirebaseEventWithParams(
                        AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                                .getFirebaseAnalyticsEventWithParams(
                                        EventTypes.CHAPTER_EVENT,
                                        ChapterEvents.HIGHLIGHT.getLookupKey())
                );
                break;
            case HIGHLIGHT_EXTEND:
                DalnotixApplication.get2(getContext()).logFirebaseEventWithParams(
                        AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                                .getFirebaseAnalyticsEventWithParams(
                                        EventTypes.CHAPTER_EVENT,
                                        ChapterEvents.EXTEND_HIGHLIGHT.getLookupKey())
                );
                break;
            case HIGHLIGHT_COMBINE:
                DalnotixApplication.get2(getContext()).logFirebaseEventWithParams(
                        AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                                .getFirebaseAnalyticsEventWithParams(
                                        EventTypes.CHAPTER_EVENT,
                                        ChapterEvents.COMBINE_HIGHLIGHT.getLookupKey())
                );
                break;
        }
    }

    public void sendAddNoteAnalytics()
    {
        DalnotixApplication.get2(getContext()).logFirebaseEventWithParams(
                AnalyticsDataSource.Companion.getInstance(getContext().getAssets())
                        .getFirebaseAnalyticsEventWithParams(
                                EventTypes.CHAPTER_EVENT,
                                ChapterEvents.ADD_NOTE.getLookupKey())
        );
    }

    public String getChapterId() 
    {
        return chapterId;
    }

    public String getExhibitId() 
    {
        return exhibitId;
    }

    public String getHighLightTitle()
    {
        return this.highlightTitle;
    }

    public String getNoteTitle()
    {
        return this.noteTitle;
    }

    /**
     * Passes the selection corners from the page together with this view's top on screen, so the
     * host can place its popup in screen coordinates.
     */
    public void reportSelectionRect(int topLeftX, int topLeftY, int bottomRightX,
                                    int bottomRightY) 
    {
        int[] oLoc = new int[] { 0, 0 };

        getLocationOnScreen(oLoc);

        ((ReaderNotationHost) exhibitActivity).setPopupBounds(topLeftX, topLeftY, bottomRightX,
                bottomRightY, oLoc[1]);
    }

    /**
     * Copying ends any highlight flow, so pending state and kept ids are cleared before the text
     * is put on the clipboard.
     */
    public void setClipboardText(String text) 
    {
        highlightPending = false;
        subsumedNoteIds.clear();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Dalnotix text", text);

        clipboard.setPrimaryClip(clip);
    }

    public void updateToolbar() 
    {
        evaluateScript("updateToolbarPosition()");
    }

    /**
     * A missing or inactive notation is removed from the page along with its margin marker. A
     * notation for another chapter or bundle is ignored, and any other is reloaded, with notes
     * getting their margin marker back.
     */
    public void refreshNotation(String clientId)
    {
        Notation nota = notationStore.getNotation(clientId);

        if (nota == null || !nota.active) 
        {
            evaluateScript("removeHighlight(\"" + clientId + "\", false)");
            removeNoteInMargin(clientId);

        } 
        else 
        {
            // exhibitId and bundleHistoryId must be set by loadBundlePage before an active
            // notation can be compared.
            if (!exhibitId.equals(nota.exhibitId) || !bundleHistoryId.equals(nota.bundleHistoryId)) 
            {
                // The notation isn't for this module
                return;
            }

            NoteInfo nInfo = toNoteInfo(nota);
            String json = new Gson().toJson(nInfo);

            evaluateScript("loadNotation(" + json + ")");
            if (nota.isNote()) 
            {
                // refreshing an existing note
                addNoteInMargin(clientId);
            }
        }
    }

    public void markNeedsHeightUpdate()
    {
        needsHeightUpdate = true;
    }

    /**
     * The delay gives the page time to lay out at the new size before it is measured.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (needsHeightUpdate)
        {
            postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    updateContentHeight();
                }
            }, 500);
        }
    }

    /**
     * Measures the page in CSS pixels: the lowest bottom among the top-level ancestors of every
     * element with an id, plus the body's ::after and ::before heights when they differ from the
     * body height, plus its bottom padding. The result is scaled and stored, then layout is
     * requested; for example lowestBottom 1000 at scale 2.0 gives 2000.
     */
    public void updateContentHeight() 
    {
        // Marks the view so later size changes remeasure as well.
        markNeedsHeightUpdate();

        StringBuilder javascriptString = getCumulativeOffsetBuilder();

        javascriptString.append("var s9idElements = document.body.querySelectorAll('[id]');")
                .append("var lowestBottom = 0;" + "var lowestElement;")
                .append("for (var i = 0; i < s9idElements.length; i++) {")
                .append("    var element = s9idElements[i];")
                .append("    var bottom = cumulativeOffset(element) + element.offsetHeight;")
                .append("    var topParent = element.parentNode;")
                .append("    while (topParent != null && topParent != document.body) {")
                .append("        bottom = cumulativeOffset(topParent) + topParent.offsetHeight;")
                .append("        element = topParent;")
                .append("        topParent = topParent.parentNode;")
                .append("    }")
                .append("    if (!isNaN(bottom) && bottom > lowestBottom) {" + "lowestBottom = bottom; " + "lowestElement = element;" + "}")
                .append("}")
                .append("var afterHeight = parseFloat(window.getComputedStyle(document.body, ':after')" + ".getPropertyValue('height'));")
                .append("var beforeHeight = parseFloat(window.getComputedStyle(document.body, ':before')" + ".getPropertyValue('height'));")
                .append("var bodyHeight = parseFloat(window.getComputedStyle(document.body)" + ".getPropertyValue('height'));")
                .append("var padding = parseFloat(window.getComputedStyle(document.body, null)" + ".getPropertyValue('padding-bottom'));")
                .append("if (!isNaN(afterHeight) && afterHeight != bodyHeight) {" + "lowestBottom += afterHeight;" + "}")
                .append("if (!isNaN(beforeHeight) && beforeHeight != bodyHeight) {" + "lowestBottom += beforeHeight;" + "}")
                .append("if (!isNaN(padding)) { lowestBottom += padding;}");

        jsBridge.callJavaScript(javascriptString.toString(), "lowestBottom", new JsBridge.JsCallback() 
        {
            @Override
            public void onComplete(final Object result) 
            {
                post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        // The CSS height is truncated to an int before scaling, so 1000.7 at scale
                        // 1.5 gives 1500.
                        scaledContentHeight = (int) (((Double) result).intValue() * getScale());
                        requestLayout();
                    }
                });
            }
        });
    }

    @Override
    public int getScaledContentHeight() 
    {
        return scaledContentHeight >= 0 ? scaledContentHeight : super.getScaledContentHeight();
    }

    /**
     * Tries the platform table with the lowercased extension, then MIME_TYPES, then falls back to
     * application/octet-stream. A ".woff" file absent from the platform table gets
     * "application/font-woff"; a URL without an extension is logged and gets the fallback.
     */
    public String getMimeType(String url) 
    {
        String mimeType;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (!TextUtils.isEmpty(extension)) 
        {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    extension.toLowerCase(Locale.US));

            if (mimeType == null) 
            {
                mimeType = (String) MIME_TYPES.get(extension);
                if (mimeType == null)
                {
                    Log.w(TAG, "Extension not in any mime type map and should be added: url="
                            + url + ", extension=" + extension);
                }
            }
        } 
        else 
        {
            Log.w(TAG, "No extension found: " + url);
            mimeType = null;
        }

        return (mimeType != null) ? mimeType : "application/octet-stream";
    }

    /**
     * Fallback types for extensions the platform table may lack; the map is static and mutable.
     */
    public static Map MIME_TYPES = new HashMap()
    {
        {
            put("js", "application/javascript");
            put("json", "application/json");
            put("ttf", "application/font-sfnt");
            put("woff", "application/font-woff");
        }
    };

    private class ReaderWebViewClient extends AutoHeightWebViewClient 
    {
        @Override
        public void onPageFinished(WebView view, String url) 
        {
            super.onPageFinished(view, url);
            if (url.startsWith("https://appassets.androidplatform.net") && url.endsWith(".html")) {
                loadExistingNotations();
            }
            if (!(currentSectionId == null)) {
                gotoLocation(currentSectionId);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          WebResourceRequest request)
        {
            String urlAsString = request.getUrl().toString();
            java.net.URI originalUri;
            try {
                originalUri = new URI(urlAsString);
            } catch (URISyntaxException e) {
                return null;
            }

            boolean isInAppAssets = originalUri.getScheme().equals("https")
                    && originalUri.getAuthority().equals("appassets.androidplatform.net");

            if (isInAppAssets) {
                if (getContext() instanceof AbstractExhibitActivity) {
                    return assetLoader.shouldInterceptRequest(request.getUrl());
                } else {
                    throw new AssertionError("Not attached to a valid base activity");
                }
            } else {
                // If the scheme/authority isn't valid, delegate to OS
                return null;
            }
        }

        @Override
        public final void onReceivedError(WebView view,
                                          WebResourceRequest request,
                                          WebResourceError error)
        {
            try 
            {
                if (request.isForMainFrame()) 
                {
                    loadHtml("", getContext().getCacheDir());
                }
            } 
            catch (IOException e) 
            {
                Log.w(TAG, null, e);
                FirebaseCrashlytics.getInstance()
                        .log(TAG + " Warning:  " + e.getLocalizedMessage());
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            boolean originalUrlWrong = true;
            try {
                new URI(uri.toString());
            } catch (URISyntaxException e) {
                return originalUrlWrong;
            }
            originalUrlWrong = "https".equals(uri.getScheme()) && "appassets.androidplatform.net".equals(uri.getAuthority()) ? false : true;
            return originalUrlWrong;
        }

    }

    /**
     * Returns the canonical file for a path under parentFile, or null when it falls outside. With
     * parent "/data/b/", the path "../x" resolves to "/data/x", which lacks that prefix, so null;
     * a path resolving to "/data/b" itself also gives null because it lacks the trailing slash.
     */
    public File resolveSafeFile(java.io.File parentFile,
                                String filePath) throws IOException
    {
        String canonicalParentPath = getCanonicalDirPath(parentFile);
        String canonicalPath = new File(parentFile, filePath).getCanonicalPath();

        if (canonicalPath.startsWith(canonicalParentPath))
            return new File(canonicalPath);
        else // path forbidden
            return null;
    }

    /**
     * Adds a trailing slash so prefix checks match on whole directory names; "/data/b" becomes
     * "/data/b/".
     */
    public String getCanonicalDirPath(java.io.File file) throws IOException 
    {
        String canonicalPath = file.getCanonicalPath();
        if (!canonicalPath.endsWith("/")) 
        {
            canonicalPath = canonicalPath + "/";
        }
        return canonicalPath;
    }

    /**
     * Returns true when the file's own path does not resolve inside the bundle directory, or when
     * the context is not an AbstractExhibitActivity.
     */
    public boolean isForbiddenPath(DrmFile drmFile, java.io.File bundleTempDir) throws IOException {
        Context context = getContext();
        if (context instanceof AbstractExhibitActivity) {
            return resolveSafeFile(bundleTempDir, drmFile.getFile().getPath()) == null;
        } else {
            return true;
        }
    }

    public void setCurrentNoteContents(String html)
    {
        currentNoteContents = html;
    }

    /**
     * Starting a note clears ids kept from an earlier flow so only notations overlapped by this
     * note get merged.
     */
    public void setCreatingNote(boolean b)
    {
        creatingNote = b;

        if (b) 
        {
            subsumedNoteIds.clear();
        }
    }

    public boolean isCreatingNote()
    {
        return creatingNote;
    }

    public void setCurrentSectionId(String currentSectionId)
    {
        this.currentSectionId = currentSectionId;
    }

    /**
     * Blank or whitespace-only selections show an error toast. Otherwise the feedback activity is
     * started for a result with request code 2, carrying the bundle revision, chapter, account id
     * and selection range; the context must be an Activity.
     */
    public void sendFeedback(String text,
                             String start,
                             double startOffset,
                             String end,
                             double endOffset) 
    {
        if (text.trim().isEmpty()) 
        {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(getContext(), getContext().getResources().getString(R.string.feedback_selection_error), duration);
            toast.show();
        } 
        else 
        {
            Account acct = appState.getApiContext().getAccount();
            Bundle bundle = appState.getLibrary().getBundle(bundleHistoryId);
            Intent intent = new Intent(getContext(), FeedbackActivity.class);
            FeedbackData data = new FeedbackData(bundleHistoryId, String.valueOf(bundle.revision), getExhibitId(), "", acct.s9id, text, start, startOffset, end, endOffset);

            intent.putExtra("com.dalnotix.android.FEEDBACK_EXTRA", data);
            ((Activity) getContext()).startActivityForResult(intent, 2);
        }
    }

    /**
     * Maps the slider position to a font scale, applies it in the page, and remeasures the height
     * once the script reports back, since text size changes the content height.
     */
    public void setFontSize(int sliderPosition) 
    {
        double fontSize = DisplaySettingsView.fontScaleFor(sliderPosition);
        String call = "window.fontSizeController.setFontSize(" + fontSize + ");";

        jsBridge.callJavaScript(call, "", new JsBridge.JsCallback() 
        {
            @Override
            public void onComplete(Object result) 
            {
                post(new Runnable() 
                {
                    @Override
                    public void run() 
                    {
                        updateContentHeight();
                    }
                });
            }
        });
    }

    public void setPageNumbers(boolean show) {
        jsBridge.callReaderjs("page_numbers", new Object[] { show }, null);
    }

    /**
     * The id is placed inside double quotes in the script, so it must not contain a quote.
     */
    public void refreshHighlightInfo(String notationId, boolean selected) {
        String call = "updateHighlightInfo(" + "\"" + notationId + "\"" +", " + selected + ")";
        evaluateScript(call);
    }

    /**
     * Divides the pixel position by the scale, then scans elements with ids for the first whose
     * bottom lies below it and restarts the scan inside that element's id children until there are
     * none. The deepest match becomes scrollTargetId and scrollRatio is the share of its height
     * above the position: position 1500 with top 1200 and height 600 gives 0.5.
     */
    public void scrollToPosition(int position) {
        StringBuilder s = getCumulativeOffsetBuilder();
        s.append("var searchQueue = Array.prototype.slice.call(document.body.querySelectorAll('[id]'));\n")
                .append("var targetElement;\n")
                .append("while (searchQueue.length > 0) {\n")
                .append("   var element = searchQueue[0];\n")
                .append("   searchQueue.splice(0, 1);")
                .append("   var bottom = cumulativeOffset(element) + element.offsetHeight;\n")
                .append("   if (bottom > " + position/getScale() +") {")
                .append("      targetElement = element;")
                .append("      var children = element.querySelectorAll('[id]');")
                .append("      if (children.length > 0) {searchQueue = Array.prototype.slice.call(children); continue;}")
                .append("      else {break;}")
                .append("   }")
                .append("}\n");

        jsBridge.callJavaScript(s.toString(), "targetElement.id", new JsBridge.JsCallback() {
            @Override
            public void onComplete(Object result)
            {
                scrollTargetId = (String) result;
                measureElement(scrollTargetId, new OffsetCallback() {
                    @Override
                    void onOffsetMeasured(int contentHeight, int contentOffset) {
                        scrollRatio = (float)(position - contentOffset) / contentHeight;
                    }
                });
            }
        });
    }

    /**
     * Defines a script function that sums offsetTop up the offsetParent chain, giving an element's
     * distance from the document top; callers append their own code that uses it.
     */
    private StringBuilder getCumulativeOffsetBuilder() {
        StringBuilder s = new StringBuilder();
        s.append("var cumulativeOffset = function(element) {")
                .append("    var top = 0;")
                .append("    do {")
                .append("        top += element.offsetTop  || 0;")
                .append("        element = element.offsetParent;")
                .append("    } while(element);")
                .append("    return top;")
                .append("};");

        return s;
    }

    /**
     * Makes two asynchronous calls: the first gets the top offset of the given id, the second gets
     * the offsetHeight of scrollTargetId, so callers pass that same id. Both values are truncated,
     * scaled to view pixels and delivered on the UI thread as height first, then offset.
     */
    private void measureElement(String id, final OffsetCallback callback) {
        final JsBridge.JsCallback topCallback = new JsBridge.JsCallback() {
            @Override
            public void onComplete(final Object topValue) {
                String topParentExp = "document.getElementById('" + scrollTargetId +"').offsetHeight";
                // A call to JavaScript must be done on the user interface thread, so we use
                // the post function as a convenience
                callJavaScript2(null, topParentExp, new JsBridge.JsCallback() {
                    @Override
                    public void onComplete(final Object result) {
                        post(new Runnable() {
                            @Override
                            public void run () {
                                callback.onOffsetMeasured((int)(((Double)result).intValue() * getScale()),
                                        (int)(((Double)topValue).intValue() * getScale()));
                            }
                        });
                    }
                });
            }
        };

        StringBuilder offsetScript = getCumulativeOffsetBuilder();
        String comment = "var resultVal = cumulativeOffset(document.getElementById('" + id + "'));";
        offsetScript.append(comment);
        callJavaScript2(offsetScript.toString(), "resultVal", topCallback);
    }

    /**
     * Builds the video redirect URL on the API endpoint with a fixed version, the access token and
     * the bundle id; returns null when any of the three is missing, and buildHtmlResponse then
     * skips the video rewrite.
     */
    private String getPartialVideoURL() {
        Uri.Builder uriBuilder = new Uri.Builder();

        ApiContext apiContext = appState.getApiContext();
        URI apiEndpoint = apiContext.getEndpoint().apiEndpoint;
        String accessToken = apiContext.getAccessTokenContainer().getAccessToken();
        String bundleHistoryId1 = bundleHistoryId;

        if (apiEndpoint == null || accessToken == null || bundleHistoryId1 == null) {
            return null;
        }

        uriBuilder.scheme(apiEndpoint.getScheme())
                .authority(apiEndpoint.getAuthority())
                .path("/redirectvideos")
                .appendQueryParameter("version", "5")
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("bundleHistoryId", bundleHistoryId1);

        return uriBuilder.build().toString();
    }

    /**
     * Defines a script that rewrites each video source on the app's video scheme to the partial
     * URL plus stream name and encoding. These come from the last two expected path parts: with a
     * host, pathname "/a/b" splits into ["", "a", "b"], giving stream "a" and encoding "b";
     * without a host five parts are expected. Sources with too few parts are left as they are.
     */
    private String getVideoRewriteScript() {
        String androidVideoRewrite = "function decorateVideoSources(document, partialUrl) {" +
                "    var elementsToDecorate = document.querySelectorAll('video > source[src^=\"dalnotix-video:\"]');" +
                "    if (!elementsToDecorate.length) return;" +
                "    var a = document.createElement('a');" +
                "    for (var i = 0;i < elementsToDecorate.length; i++) {" +
                "        var element = elementsToDecorate[i];" +
                "        var src = element.src;" +
                "        a.href = src;" +
                "        var pathComponents = a.pathname.split('/');" +
                "        var numberOfExpectedPathComponents = (a.host.length > 0 ? 3 : 5);" +
                "        if (pathComponents.length < numberOfExpectedPathComponents) {" +
                "            continue;" +
                "        }" +
                "        var streamName = pathComponents[numberOfExpectedPathComponents - 2];" +
                "        var encoding = pathComponents[numberOfExpectedPathComponents - 1];" +
                "        src = partialUrl + '&streamName=' + streamName + '&encoding=' + encoding;" +
                "        element.src = src;" +
                "    }" +
                "}";
        return androidVideoRewrite;
    }

    /**
     * JSON shape of a notation exchanged with the page; Gson writes and reads its public fields by
     * name.
     */
    public static class NoteInfo 
    {
        public String id;
        public String text;
        public Location start;
        public Location end;
        public boolean isNote;

        public NoteInfo(String id, String text, Location start, Location end, boolean isNote)
        {
            this.id = id;
            this.text = text;
            this.start = start;
            this.end = end;
            this.isNote = isNote;
        }

        /**
         * A point in the page: the node id and the character index within it, kept as a string.
         */
        public static class Location 
        {
            public String id;
            public String index;

            public Location(String id, String index) 
            {
                this.id = id;
                this.index = index;
            }
        }
    }

    /**
     * Deselects the notation chosen last; selectedNotationId is null after clearSelection.
     */
    public void unselectHighlight()
    {
        evaluateScript("unSelectHighlight(\"" + selectedNotationId + "\")");
    }

    /** Forgets the highlight selected through its menu, once the note editor has taken it over. */
    public void clearSelection()
    {
        selectedNotationId = null;
    }

    public void removeSelectedHighlight(boolean isNote)
    {
        evaluateScript("removeHighlight(\"" + selectedNotationId + "\", " + isNote + ")");
    }

    public void removeNoteInMargin(String notaId)
    {
        evaluateScript("removeNoteInMarginForNoteId(\"" + notaId + "\")");
    }

    public void addNoteInMargin(String notaId)
    {
        evaluateScript("addNoteInMarginForNoteId(\"" + notaId + "\")");
    }

    /**
     * Parses a NoteInfo from the page and reuses the stored notation with that id, or creates one
     * whose displayDate is epoch seconds (1,500 ms gives 1.5). The indices are parsed back to int,
     * and contents are always replaced with currentNoteContents, even when null.
     */
    public Notation buildNotation(String json)
    {
        NoteInfo noteInfo = (NoteInfo) new Gson().fromJson(json, NoteInfo.class);
        Notation n = notationStore.getNotation(noteInfo.id);
        if (n == null) 
        {
            n = createNotation();
            n.displayDate = (double) Instant.now().toEpochMilli() / 1000.0;
        }

        n.endNodeId = noteInfo.end.id;
        n.startNodeId = noteInfo.start.id;
        n.endIndex = Integer.parseInt(noteInfo.end.index);
        n.startIndex = Integer.parseInt(noteInfo.start.index);
        n.clientId = noteInfo.id;
        n.text = noteInfo.text;
        n.contents = currentNoteContents;

        return n;
    }

    /**
     * Called once the page reports the final range. For a new note, the merged contents of kept
     * notes fill it, the note editor opens and a margin marker is added, leaving saving to the
     * editor. For a highlight, kept notes are redrawn, the highlight is saved and the pending
     * state is reset.
     */
    public void showNotation(String json,
                             float x,
                             float y1,
                             float y2)
    {
        Notation nota = buildNotation(json);
        selectedNotationId = nota.clientId;
        int[] oLoc = new int[] { 0, 0 };

        getLocationOnScreen(oLoc);

        if (creatingNote) 
        {
            nota.contents = getSubsumedNotesContent();
            ((ReaderNotationHost) exhibitActivity).showNotationAt(nota, this, x, y1, y2, oLoc[1], true);
            addNoteInMargin(nota.clientId);

        } 
        else 
        {
            reapplyNotations();
            notationStore.saveNotation(nota);
            highlightPending = false;
            subsumedNoteIds.clear();
        }
    }

    /**
     * Joins the contents of kept notations in document order, each followed by a blank line;
     * nothing to join gives null. Notations on the same start node sort by startIndex, others by
     * pageIndex offset with unknown nodes at 0, so "A" at offset 10 and "B" at 5 give
     * "B\n\nA\n\n".
     */
    private String getSubsumedNotesContent() 
    {
        String content;
        StringBuilder contentBuilder = new StringBuilder();
        List<Notation> contents = new ArrayList();
        Notation n;

        if (subsumedNoteIds.size() > 0) 
        {
            for (String clientId : (Set<String>) subsumedNoteIds) 
            {
                if (clientId != null) 
                {
                    n = notationStore.getNotation(clientId);

                    if (n != null && n.contents != null) 
                    {
                        contents.add(n);
                    }
                }
            }
        }

        Collections.sort(contents, new Comparator<Notation>() 
        {
            @Override
            public int compare(Notation lhs,
                               Notation rhs) 
            {
                return compareByPosition(lhs, rhs);
            }

            public int compareByPosition(Notation lhs,
                                         Notation rhs) 
            {
                if (lhs.startNodeId.equals(rhs.startNodeId)) 
                {
                    return lhs.startIndex - rhs.startIndex;
                } 
                else 
                {
                    return (getNoteOffset(lhs.startNodeId) - getNoteOffset(rhs.startNodeId));
                }
            }
        });

        for (Notation nota : contents) 
        {
            contentBuilder.append(nota.contents);
            contentBuilder.append("\n");
            contentBuilder.append("\n");
        }

        content = contentBuilder.toString();
        if ("".equals(content)) 
        {
            content = null;
        }

        return content;
    }

    /**
     * Nodes missing from the index count as offset 0 and sort before indexed nodes with positive
     * offsets.
     */
    private int getNoteOffset(String nodeId) 
    {
        Integer offset = (Integer) pageIndex.get(nodeId);

        if (offset != null) 
        {
            return offset.intValue();
        }

        return 0;
    }

    @Override
    public void onPause() {
        pauseAudio();
        super.onPause();
    }

    /**
     * Notes open in the editor as existing notes, while plain highlights get the small popup; an
     * id with no stored notation is only remembered as selected.
     */
    public void showNotationMenu(String notationId, float x1, float x2, float y1, float y2) 
    {
        selectedNotationId = notationId;
        int[] oLoc = new int[] { 0, 0 };

        getLocationOnScreen(oLoc);

        Notation nota = notationStore.getNotation(notationId);

        if (nota != null) 
        {
            if (nota.isNote()) 
            {
                ((ReaderNotationHost) exhibitActivity).showNotationAt(nota, this, x1, y1, y2, oLoc[1], false);
            } 
            else 
            {
                ((ReaderNotationHost) exhibitActivity).showNotationPopup(nota, this, x1, x2, y1, y2, oLoc[1]);
            }
        }
    }

    /**
     * Retrieve the location of the current page
     */
    public void queryPageOffset(final PageCallback callback) 
    {
        // Reverses scrollToPosition: the element's top plus its height times scrollRatio, so top
        // 1200, height 600 and ratio 0.5 give 1500.
        measureElement(scrollTargetId, new OffsetCallback() 
        {
            @Override
            void onOffsetMeasured(int contentHeight, int contentOffset) 
            {
                int currOffset = (int)(contentOffset + contentHeight * scrollRatio);
                callback.onPageOffset(currOffset);
            }
        });
    }

    /**
     * Stores the id so the next scroll bridge call reports it, then asks the page to navigate
     * after 500 ms.
     */
    public void gotoLocation(final String sectionId) {
        pendingLocationId = sectionId;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                jsBridge.callReaderjs("goto_location",
                        new String[] { sectionId }, null);
            }
        },500);
    }

    /**
     * After the page reaches the notation, notes are also selected so their marker shows as
     * active; plain highlights are not selected.
     */
    public void gotoNotation(final String notationId) {
        notationNavigating = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                jsBridge.callReaderjs("goto_notation",
                        new String[] { notationId }, new JsBridge.JsCallback() {
                            @Override
                            public void onComplete(Object result) {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Notation notation = notationStore.getNotation(notationId);
                                        if (notation != null && notation.isNote()) {
                                            evaluateScript("selectNotationById(\"" + notationId +"\");");
                                        }
                                    }
                                });
                            }
                        });
            }
        },500);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1,
                           MotionEvent e2,
                           float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (delegate != null) {
            delegate.onSingleTap(e, this);
        }

        if (exhibitActivity instanceof ReaderNotationHost) {
            ((ReaderNotationHost) exhibitActivity).attachWebView(this);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1,
                            MotionEvent e2,
                            float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        if (isWidgetPage) {
            View parent = this;
            while (!(parent instanceof WebReaderScrollView)
                    && parent.getTag(R.id.react_exhibit_parent_view) == null) {

                if (parent.getParent() == null) {
                    return;
                }

                parent = ((View) parent.getParent());
            }

            if (parent instanceof WebReaderScrollView) {
                ((WebReaderScrollView) parent).touchIntercepted = true;
            }
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        ReaderWebViewDelegate delegate = this.delegate;
        return delegate != null && delegate.onSingleTap(e, this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN){

            touchDownX = ev.getX();
            touchDownY = ev.getY();
            isTap = true;

            checkWidget(touchDownX + getScrollX(), touchDownY + getScrollY());
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {

            if (Math.abs(ev.getX() - touchDownX) > touchSlop || Math.abs(ev.getY() - touchDownY) > touchSlop)
            {
                isTap = false;
            }
        }

        if (action == MotionEvent.ACTION_UP){
            if (isTap) {
                String js = "catchTouchEvent(" + (ev.getX() / density) + ", " + (ev.getY() / density) + ");";
                evaluateScript(js);
            }
            isTap = false;
        }

        return super.onTouchEvent(ev);
    }

    // Accessibility events from this view are suppressed.
    @Override
    public void sendAccessibilityEvent(int eventType) {}

    /**
     * Splits sync objects into those tied to an object and root-only ones, sending each group to
     * its own reader script entry point.
     */
    public void syncForms(List cso)
    {
        Log.v(TAG, "Loading form and widgets");

        CsoMapper.Partition partition = CsoMapper.partition(cso);
        jsBridge.callReaderjs("sync", new Object[] { partition.withObject }, null);
        jsBridge.callReaderjs("sync_global", new Object[] { partition.rootOnly }, null);
    }

    /**
     * Reloading runs the page request through interception again, so buildHtmlResponse applies the
     * new setting.
     */
    public void setUseCustomFont(boolean useCustomFont)
    {
        this.useCustomFont = useCustomFont;
        reload();
    }

    public void setCustomFontOptions(String fontName, boolean fontEnabled, boolean hyphenate)
    {
        this.customFontName = fontName;
        this.customFontEnabled = fontEnabled;
        this.hyphenate = hyphenate;
    }

    /**
     * Wraps the HTML with font handling and loads it with the directory URI as both the base URL
     * and the history URL.
     */
    public void loadHtmlStream(InputStream inputStream, java.io.File javaBaseUrl) throws IOException
    {
        byte[] raw = HtmlUtils.buildReaderHtmlWithFonts(inputStream, useCustomFont);
        String html = new String(raw, "UTF-8");

        String baseUrl = javaBaseUrl.toURI().toString();

        loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", baseUrl);
    }

    /**
     * Collects the rewrite options for the chapter page: the video script when a redirect URL
     * exists, font options and scale, highlights only for a reader host, and the delegate's sync
     * state when the bundle and chapter ids are set.
     */
    WebResourceResponse buildHtmlResponse(InputStream inputStream) throws IOException
    {
        String extraScript = null;
        String partialUrl = getPartialVideoURL();
        if (partialUrl != null) {
            // The rewrite runs on DOMContentLoaded so the video source elements exist when it
            // looks for them.
            String script = "document.addEventListener(\"DOMContentLoaded\", function(event) { decorateVideoSources(document, \"" + partialUrl + "\"); });";
            extraScript = getVideoRewriteScript() + "; " + script;
        }

        HtmlUtils.HtmlRewriteOptions options = new HtmlUtils.HtmlRewriteOptions();
        options.useCustomFonts = useCustomFont;
        options.extraScript = extraScript;
        options.searchTerm = customFontName;
        options.boldSearchHighlight = customFontEnabled;
        options.fontSizeMultiplier = DisplaySettingsView.getFontScale(getContext());

        if (exhibitActivity instanceof ReaderNotationHost && hasReaderActivity()) {
            options.highlightsEnabled = true;
        }

        if (delegate != null && bundleHistoryId != null && exhibitId != null) {
            List rawNotations = delegate.getNotationsFor(bundleHistoryId, exhibitId);
            if (rawNotations != null) {
                options.syncState = CsoMapper.partition(rawNotations);
            }
        }

        byte[] raw = HtmlUtils.buildReaderHtml(inputStream, options, locale, hyphenate);
        ByteArrayInputStream stream = new ByteArrayInputStream(raw);

        return new WebResourceResponse("text/html", "UTF-8", stream);
    }

    private boolean hasReaderActivity() {
        return readerActivity != null;
    }

    /**
     * UTF-8 is always supported, so the encoding error branch cannot normally be reached.
     */
    public void loadHtml(String html,
                         java.io.File javaBaseUrl) throws IOException
    {
        ByteArrayInputStream inputStream;

        try 
        {
            inputStream = new ByteArrayInputStream(html.getBytes("UTF-8"));
        } 
        catch (UnsupportedEncodingException e) 
        {
            // This shouldn't happen
            throw new AssertionError(e);
        }

        loadHtmlStream(inputStream, javaBaseUrl);
    }

    /**
     * Wraps the body in a minimal document; a CSS name is appended to the packaged CSS folder on
     * the asset domain, so "card.css" is loaded from that folder and a null name adds no
     * stylesheet.
     */
    public void loadHtmlWithStyle(String body,
                                  String css,
                                  java.io.File baseUrl) throws IOException
    {
        StringBuilder html = new StringBuilder();
        String baseTagUrl = "https://appassets.androidplatform.net/assets/css/";
        html.append("<html><head>");

        if (css != null) 
        {
            html.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"");
            html.append(baseTagUrl);
            html.append(css);
            html.append("\">");
        }

        html.append("</head><body>");
        html.append(body);
        html.append("</body></html>");
        loadHtml(html.toString(), baseUrl);
    }

    public void testJsBridge() 
    {
        jsBridge.callJavaScript("console.log('hello, world')");
    }

    /**
     * The call to really run JavaScript should be on UI-thread (otherwise it isn't guaranteed to
     * work properly).
     * @param preScript - script to be run beforehand; might be null.
     * @param resultExp - script that returns the value to be given.
     * @param callback - callback.
     */
    private void callJavaScript2(String preScript, final String resultExp, final JsBridge.JsCallback callback) 
    {
        // Posting defers the call to the UI thread's queue even when called from that thread.
        post(new Runnable() 
        {
            @Override
            public void run() 
            {
                jsBridge.callJavaScript(preScript, resultExp, callback);
            }
        });
    }


    /**
     * Resolves the chapter's unzip directory and its page URI on the asset domain, then loads it.
     * An IOException stops here with nothing loaded; an XML parse error is only logged, and
     * loading continues with whatever baseUri was set before.
     */
    public void loadBundlePage(ContentBundle contentBundle, ChapterData.ChapterItem chapterItem) {
        try {
            java.io.File unzipPath = contentBundle.fileIn(chapterItem.chapterId);
            baseUri = HtmlUtils.getExhibitContentUri(unzipPath, chapterItem.exhibitId, "appassets.androidplatform.net");
        } catch (IOException e) {
            String message = "Error: "+ e.getLocalizedMessage() + ", possible cause is that Exhibit \"" + chapterItem.getTitle(getContext()) + "\" is not a reader card";
            LogUtils.logError(TAG, message);
            FirebaseCrashlytics.getInstance().log(TAG + " " + message);
            return;
        } catch (XmlPullParserException e) {
            Log.w(TAG, "Exception parsing HTML for exhibitId " + chapterItem.exhibitId, e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The bundle id must be set before loadUrl, because interception and notation code read it
        // while the page loads.
        this.bundleHistoryId = contentBundle.getIdentifier();
        loadUrl(baseUri.toString());
        this.chapterId = chapterItem.chapterId;
        this.exhibitId = chapterItem.exhibitId;
        AppServices.getInstance().getApiSession();
        locale = ContentUtils.getLocale(contentBundle);
    }

    /**
     * Expects a string id and posts the lock or unlock to the delegate; a missing delegate,
     * missing argument or non-string argument is ignored.
     */
    class SyncLockHandler implements JsBridge.BridgedMethod
    {
        private final String bridgeName;
        private final boolean locked;

        SyncLockHandler(String bridgeName, boolean locked)
        {
            this.bridgeName = bridgeName;
            this.locked = locked;
        }

        @Override
        public Object call(List args)
        {
            if (delegate == null)
            {
                return null;
            }

            if (args.size() < 1)
            {
                return null;
            }

            Object argument = args.get(0);
            if (!(argument instanceof String))
            {
                return null;
            }

            final String id = (String) argument;

            post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (locked) 
                    {
                        delegate.onSyncLocked(id);
                    } 
                    else 
                    {
                        delegate.onSyncUnlocked(id);
                    }
                }
            });
            return null;
        }
    }

    /**
     * For a chapter sync the first argument is the list of objects mapped with this chapter's id;
     * for a global sync the whole argument list is mapped without an exhibit id. The mapped list
     * reaches the delegate on the UI thread.
     */
    class SyncHandler implements JsBridge.BridgedMethod 
    {
        private final boolean global;
        private final String bridgeName;

        SyncHandler(String bridgeName,
                    boolean global) 
        {
            this.bridgeName = bridgeName;
            this.global = global;
        }

        @Override
        public Object call(List args) 
        {
            if (delegate == null) 
            {
                return null;
            }

            if (args.size() < 1) 
            {
                return null;
            }

            List rawCso = (global) ? args : (List) args.get(0);
            final List cso = CsoMapper.fromMaps(rawCso, bundleHistoryId, (global) ? null : exhibitId);

            post(new Runnable() 
            {
                @Override
                public void run() 
                {
                    delegate.onSyncData(cso);
                }
            });
            return null;
        }
    }

    public void setReaderWebViewDelegate(ReaderWebViewDelegate delegate)
    {
        this.delegate = delegate;
    }

    /**
     * Receives values already converted to view pixels, height first and offset second.
     */
    private abstract class OffsetCallback 
    {
        abstract void onOffsetMeasured(int contentHeight, int contentOffset);
    }

    /**
     * Receives the pixel offset rebuilt by queryPageOffset.
     */
    public abstract static class PageCallback 
    {
        public abstract void onPageOffset(int pageOffset);
    }
}
