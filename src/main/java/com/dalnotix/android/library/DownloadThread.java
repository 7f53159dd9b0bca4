/*
 * Runs content downloads on a background HandlerThread: each enqueued DownloadTask is posted to
 * the thread's Handler and handled by one of two retrying pipelines, chosen by the task's type. A
 * task advances through numbered states: it fetches metadata from the API, downloads the archive
 * into a temp dir, unzips it into an unpack dir and moves the files into the content store. Each
 * pass enters a fall-through switch at the task's current state, so a retry resumes at the stage
 * it reached. Stages record failures on the task instead of throwing, and checkCancelled after
 * each stage turns a recorded error into a DownloadTaskException that drives the retry loop with
 * growing delays. Progress, completion, failure, removal and idleness are reported through
 * DownloadCallback, while the cancelled flag tells the owner whether this worker is free.
 */
package com.dalnotix.android.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.os.StatFs;
import android.util.Log;

import api.service.DalnotixApiClient;
import api.service.LibrarySearchApi;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.api.HttpException;
import com.dalnotix.android.content.ContentBundle;
import com.dalnotix.android.utils.ContentUtils;
import com.dalnotix.android.utils.ExternalStorageUtils;
import com.dalnotix.android.utils.HtmlNodeIndex;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.android.utils.NetworkUtils;
import com.dalnotix.android.utils.SearchIndexUtils;
import com.dalnotix.api.ApiContext;
import com.dalnotix.api.ApiUtils;
import com.dalnotix.api.Response;
import com.dalnotix.axis.Site;
import com.dalnotix.commons.FileDownloadRequest;
import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.EventInfo;
import com.dalnotix.s9object.SearchIndexInfo;
import com.dalnotix.s9object.Title;

import retrofit2.Call;
import app.prefs.UserProfile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * enqueue blocks until onLooperPrepared has created the handler, so start() must be called on the
 * thread before the first enqueue or the caller waits on the lock.
 */
public class DownloadThread extends HandlerThread {
    private static final String LOG_TAG = "g";
    private Context context;
    private ConnectivityManager connectivityManager;
    /**
     * Written on the looper thread in onLooperPrepared and read by callers of enqueue on other
     * threads, hence volatile.
     */
    private volatile Handler handler;
    private DalnotixApiClient contentProvider;
    private UserProfile storageLocations;
    private LibraryManager libraryManager;
    private AppServices appComponents;
    /**
     * Set only through setMaxTries, so it is at least 1; both retry loops compare the attempt
     * count against it.
     */
    private int maxTries;
    private boolean cancelled;
    /**
     * Monitor used only to hand the handler from onLooperPrepared to a waiting enqueue.
     */
    private Object lock = new Object();
    private int instanceNumber;
    /**
     * External cache dir, looked up lazily on the first task that awaits unpack and reused for
     * later tasks on this thread.
     */
    private File externalDir = null;
    private ApiContext apiContext;
    private FirebaseCrashlytics crashlytics;

    DownloadThread(Context context, DalnotixApiClient contentProvider, UserProfile storageLocations, LibraryManager libraryManager, int instanceNumber, ConnectivityManager connectivityManager, int maxTries, ApiContext apiContext) {
        super("ContentDownloader-" + instanceNumber, Process.THREAD_PRIORITY_BACKGROUND);
        this.context = context;
        this.contentProvider = contentProvider;
        this.storageLocations = storageLocations;
        this.libraryManager = libraryManager;
        // The service takes a cancelled worker as a free slot, so a new worker starts free.
        this.cancelled = true;
        this.instanceNumber = instanceNumber;
        this.connectivityManager = connectivityManager;
        this.apiContext = apiContext;
        this.crashlytics = FirebaseCrashlytics.getInstance();
        // Goes through the setter so that a maxTries below 1 makes the constructor throw.
        setMaxTries(maxTries);
    }

    /**
     * True only when index info is present and its status is exactly "running"; a missing info
     * counts as not running.
     */
    private boolean isIndexRunning(SearchIndexDownloadTask task) {
        SearchIndexInfo indexInfo = task.getSearchIndexInfo();
        return (indexInfo != null && "running".equals(indexInfo.status));
    }

    /**
     * Turns an already downloaded bundle archive into an unpack dir: it validates the inputs,
     * moves the task to state 500, checks free space, unzips and, for ToC tasks, writes the
     * manifest. Each failure is stored on the task and returns early, leaving the caller's
     * checkCancelled to raise it.
     */
    private void downloadBundle(DownloadTask task) {
        BundlePart bundlePart = task.getBundlePart();
        if (bundlePart == null) {
            task.setError(new DownloadError(300, new IllegalStateException("Missing bundlePart")));
            return;
        }

        File downloadFile = task.getDownloadFile();
        String downloadPath = (downloadFile == null ? "" : downloadFile.getAbsolutePath());
        if (downloadFile == null || !downloadFile.exists()) {
            task.setError(new DownloadError(300, new IllegalStateException("Missing download file: " + downloadPath)));
            return;
        }

        task.updateState(500);
        notifyProgressListener(task);
        // The space check is made against the uncompressed size on the temp dir's filesystem; with
        // 1000 free blocks of 4096 bytes, 4,096,000 bytes are available and a part needing more
        // fails with error 10 before any unzipping.
        StatFs stat = new StatFs(task.getTempDir().getAbsolutePath());
        long availableSpace = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
        if (availableSpace < bundlePart.uncompressedSize) {
            task.setError(new DownloadError(10));
            return;
        }

        unzip(task, downloadFile);
        if (task.isToc()) {
            // Save ToC manifest data to file
            File manifestFile = new File(task.getUnpackDir(), "tocManifest.json");
            // The cached manifest for this bundle history id is evicted before the new
            // tocManifest.json is written from the task's extra payload; a failed write is only
            // logged by writeManifest and does not fail the task here.
            libraryManager.getLibrary().evictManifest(task.bundleHistoryId);
            writeManifest(manifestFile, task);
        }
    }

    /**
     * Extracts every entry of the archive into the task's unpack dir, reporting byte progress as
     * it goes. Cancellation is checked between entries and between buffer reads, so a cancelled
     * task stops mid-file without any error being set.
     */
    private void unzip(DownloadTask task, File downloadFile) {
        File unpackDir;
        try {
            unpackDir = task.createUnpackDir();
        } catch (IOException e) {
            task.setError(new DownloadError(300, e));
            return;
        }

        ZipInputStream s;
        try {
            s = new ZipInputStream(new BufferedInputStream(new FileInputStream(downloadFile)));
        } catch (FileNotFoundException e) {
            task.setErrorFromException(300, e);
            return;
        }

        try {
            String ftsUnpackPath = unpackDir.getAbsolutePath() + File.separatorChar + "fts";
            String glossaryUnpackPath = unpackDir.getAbsolutePath() + File.separatorChar + "glossary";
            String suggestionUnpackPath = unpackDir.getAbsolutePath() + File.separatorChar + "suggestion";
            // 4 × 64 × 1024 = 262,144 bytes per read.
            final int UNZIP_BUFFER_SIZE = 4 * 64 * 1024;
            // A read error from getNextEntry fails the task through the catch below.
            ZipEntry ze = s.getNextEntry();
            // Uncompressed byte count summed over all entries so far, not per entry, so progress
            // keeps rising across files.
            int total = 0;
            while (ze != null && !task.isCancelled()) {
                String filename = ze.getName();
                File outputFile = new File(unpackDir, filename);
                // An entry name that resolves outside the unpack dir, for example one with ".."
                // segments, fails the task with error 300 before anything is written for it.
                if (!outputFile.getCanonicalPath().startsWith(unpackDir.getCanonicalPath())) {
                    task.setErrorFromException(300, new SecurityException("Unexpected zipped file path for zipped filename: " + filename));
                    return;
                }
                File outputDir = outputFile.getParentFile();
                String outputPath = outputDir.getAbsolutePath();
                // Fires only for an entry whose parent is directly fts, glossary or suggestion
                // under the original unpack dir. For example "fts/seg_1" moves the base to
                // unpack/lucene and is written as unpack/lucene/fts/seg_1; a later "glossary/a"
                // then resolves to unpack/lucene/glossary, which no longer matches the original
                // paths, so the base is moved only once.
                if (task.isIndex() && (outputPath.equals(ftsUnpackPath) || outputPath.equals(glossaryUnpackPath) || outputPath.equals(suggestionUnpackPath))) {
                    // Index parts go below the lucene dir, which also becomes the base for later entries
                    unpackDir = new File(unpackDir.getAbsoluteFile(), "lucene");
                    if (!unpackDir.exists()) {
                        if (!unpackDir.mkdirs()) {
                            task.setErrorFromException(300, new IOException("Unable to create dir: " + unpackDir));
                            return;
                        }
                    }
                    outputFile = new File(unpackDir, filename);
                    outputDir = outputFile.getParentFile();
                }
                if (!outputDir.exists()) {
                    if (!outputDir.mkdirs()) {
                        task.setErrorFromException(300, new IOException("Unable to create dir: " + outputDir));
                        return;
                    }
                }
                OutputStream os = new FileOutputStream(outputFile);
                byte[] buffer = new byte[UNZIP_BUFFER_SIZE];
                int bytesRead;
                while ((bytesRead = s.read(buffer)) != -1 && !task.isCancelled()) {
                    os.write(buffer, 0, bytesRead);
                    total += bytesRead;
                    // updateProgress returns whether listeners should hear about this change, so
                    // the callback is invoked only when it reports true rather than on every
                    // buffer.
                    if (task.updateProgress(total)) {
                        notifyProgressListener(task);
                    }
                }
                os.close();
                ze = s.getNextEntry();
            }
            s.close();
        } catch (Exception e) {
            task.setErrorFromException(300, e);
        }
    }

    /**
     * Index counterpart of downloadBundle: it requires SearchIndexInfo and an existing download
     * file, moves the task to state 500 and unzips, then writes the extra payload as
     * lucene/manifest.json inside the unpack dir. Unlike the bundle path it makes no free-space
     * check.
     */
    private void downloadSearchIndex(DownloadTask task) {
        SearchIndexDownloadTask indexTask = (SearchIndexDownloadTask) task;
        SearchIndexInfo searchIndex = indexTask.getSearchIndexInfo();
        if (searchIndex == null) {
            indexTask.setError(new DownloadError(1));
            return;
        }

        File downloadFile = indexTask.getDownloadFile();
        String downloadPath = (downloadFile == null ? "" : downloadFile.getAbsolutePath());
        if (downloadFile == null || !downloadFile.exists()) {
            indexTask.setError(new DownloadError(300, new IllegalStateException("Missing download file: " + downloadPath)));
            return;
        }

        indexTask.updateState(500);
        notifyProgressListener(indexTask);
        unzip(indexTask, downloadFile);
        File luceneDir = new File(indexTask.getUnpackDir(), "lucene");
        File manifestFile = new File(luceneDir, "manifest.json");
        // Runs even when unzip has stored an error; a write failure sets error 400, replacing any
        // error already stored on the task.
        if (!writeManifest(manifestFile, task))
            task.setErrorFromException(400, new IOException("Unable to write index manifest"));
    }

    /**
     * Grows quadratically: 5000·n² + 5000·n milliseconds, so try 1 waits 10,000 ms, try 2 waits
     * 30,000 ms and try 3 waits 60,000 ms.
     */
    protected static long retryDelay(int attemptNum) {
        return (long) (attemptNum * (1000 * 5d * attemptNum) + (1000 * 5d * attemptNum));
    }

    /**
     * Returns false and logs on any IOException from opening or writing; the writer is closed only
     * on the success path.
     */
    private boolean writeManifest(File manifestFile, DownloadTask task) {
        FileWriter fileWriter;
        try {
            fileWriter = new FileWriter(manifestFile);
            fileWriter.write(task.getExtraPayload());
            fileWriter.close();
        } catch (IOException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error writing metadata", e);
            return false;
        }
        return true;
    }

    /**
     * Gate called after every stage. A cancelled task is reset to state 0, reported as removed and
     * yields false so the caller returns. Otherwise a stored error is thrown as
     * DownloadTaskException, carrying this task, so the caller's retry logic runs. Cancellation is
     * checked first, so a cancelled task that also has an error is removed rather than retried.
     */
    private boolean checkCancelled(DownloadTask task) throws DownloadTaskException {
        if (task.isCancelled()) {
            task.updateState(0);
            if (callback != null)
                callback.onDownloadRemoved(task);
            return false;
        }
        if (task.getError() != null) {
            throw new DownloadTaskException(task);
        }
        return true;
    }

    /**
     * Downloads the compressed bundle part from its temporary URL into the task's download file.
     * The free-space check here uses the compressed size, while downloadBundle later checks the
     * uncompressed size.
     */
    private void downloadBundleFile(DownloadTask bundleDownloadTask) {
        BundlePart bundlePart = bundleDownloadTask.getBundlePart();
        if (bundlePart == null) {
            bundleDownloadTask.setError(new DownloadError(1));
            return;
        }

        StatFs stat = new StatFs(bundleDownloadTask.getTempDir().getAbsolutePath());
        long availableSpace = stat.getFreeBlocksLong() * stat.getBlockSizeLong();
        if (availableSpace < bundlePart.size) {
            bundleDownloadTask.setError(new DownloadError(10));
            return;
        }

        URL url;
        try {
            url = new URL(bundleDownloadTask.getBundlePart().temporaryUrl);
        } catch (MalformedURLException e) {
            bundleDownloadTask.setError(new DownloadError(200, e));
            return;
        }

        // updateState returns whether the state changed, so listeners are notified only on an
        // actual move to 400.
        if (bundleDownloadTask.updateState(400)) {
            notifyProgressListener(bundleDownloadTask);
        }
        // The checksum is handed to the request together with the target file; HTTP errors and
        // failures reported by the listener and exceptions thrown by call() are all stored on the
        // task as error 200 rather than propagated.
        FileDownloadRequest request = new FileDownloadRequest(url, bundleDownloadTask.getDownloadFile(), bundleDownloadTask.getBundlePart().checksum, new FileDownloadRequest.Listener() {
            @Override
            public void onProgress(long totalBytes, long downloadedBytes) {
                // Progress follows the size of the file written so far
                if (bundleDownloadTask.updateProgress((int) bundleDownloadTask.getDownloadFile().length())) {
                    notifyProgressListener(bundleDownloadTask);
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onHttpError(int httpStatus) {
                bundleDownloadTask.setError(new DownloadError(200, httpStatus, null));
            }

            @Override
            public void onFailure(Exception cause) {
                bundleDownloadTask.setErrorFromException(200, cause);
            }
        });
        request.setConnectTimeout(30000);
        request.setReadTimeout(60000);
        // Resumable together with a fixed target file, so a retry can continue a partial file; the
        // request is also stored on the task, which keeps a handle on the in-flight download.
        request.setResumable(true);
        bundleDownloadTask.setDownloadRequest(request);

        try {
            request.call();
        } catch (Exception e) {
            bundleDownloadTask.setErrorFromException(200, e);
        }
    }

    /**
     * Downloads the search index archive named by the task's SearchIndexInfo. Status "failure"
     * fails with 501, "success" and "running" start the download, and any other status returns
     * without downloading and without setting an error.
     */
    private void downloadSearchIndexFile(DownloadTask task) {
        SearchIndexDownloadTask indexTask = (SearchIndexDownloadTask) task;
        SearchIndexInfo searchIndex = indexTask.getSearchIndexInfo();
        if (searchIndex == null) {
            indexTask.setError(new DownloadError(1));
            return;
        }

        if ("failure".equals(searchIndex.status)) {
            indexTask.setError(new DownloadError(501));
            return;
        }

        if ("success".equals(searchIndex.status) || "running".equals(searchIndex.status)) {
            URL url;
            try {
                url = new URL(indexTask.getSearchIndexInfo().url);
            } catch (MalformedURLException e) {
                indexTask.setError(new DownloadError(200, e));
                return;
            }

            // Unlike the bundle download, no checksum is passed here.
            FileDownloadRequest request = new FileDownloadRequest(url, indexTask.getDownloadFile(), new FileDownloadRequest.Listener() {
                @Override
                public void onProgress(long totalBytes, long downloadedBytes) {
                    // Progress follows the size of the file written so far
                    if (task.updateProgress((int) task.getDownloadFile().length())) {
                        notifyProgressListener(task);
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onHttpError(int httpStatus) {
                    task.setError(new DownloadError(200, httpStatus, null));
                }

                @Override
                public void onFailure(Exception cause) {
                    task.setErrorFromException(200, cause);
                }
            });
            request.setConnectTimeout(30000);
            request.setReadTimeout(60000);
            request.setResumable(true);
            indexTask.setDownloadRequest(request);

            try {
                request.call();
            } catch (Exception e) {
                indexTask.setErrorFromException(200, e);
            }
        }
    }

    /**
     * Optional; each call through notifyProgressListener and most other call sites check it for
     * null first.
     */
    private DownloadCallback callback;

    void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Unpacks a bundle and its child tasks and reports them all complete only at the end. The
     * parent goes first, and each child copies the parent's temp dir before it is unpacked; only
     * tasks at state 600 or 800 are unpacked, while the others are just marked 1000.
     */
    private void processTree(BundleDownloadTask task) throws DownloadTaskException {
        if (task.getState() == 600 || task.getState() == 800) {
            unpackBundle(task);
            if (!checkCancelled(task)) return;
        }
        task.updateState(1000);
        for (DownloadTask subTask : task.getItems()) {
            subTask.setTempDir(task.getTempDir());
            if (subTask.getState() == 600 || subTask.getState() == 800) {
                unpackBundle(subTask);
                // A child's error is thrown by checkCancelled with the child as the exception's
                // task, which downloadSearchIndexWithEvents uses to move the error onto the
                // parent.
                if (!checkCancelled(subTask)) return;
            }
            subTask.updateState(1000);
        }
        // Completion is announced only after every item reached 1000, parent first and then each
        // child in list order; a cancellation partway through returns with no completion
        // callbacks.
        if (callback != null) {
            callback.onDownloadComplete(task);
            for (DownloadTask subTask : task.getItems()) {
                callback.onDownloadComplete(subTask);
            }
        }
    }

    /**
     * Indexes exhibits of the just-downloaded chapter by opening the bundle and passing the
     * chapter id, the library's index id for the bundle and the API user key to HtmlNodeIndex. It
     * does nothing without a library manager or API context. A failure to open the bundle is
     * logged and reported but never stored on the task, so it cannot fail the download.
     */
    private void recordBundleUsage(DownloadTask task) {
        if (libraryManager != null && apiContext != null) {
            String bundleHistoryId = task.bundleHistoryId;
            ContentBundle bundle = null;
            try {
                bundle = libraryManager.openBundle(bundleHistoryId, null);
            } catch (Exception e) {
                Log.w(LOG_TAG, "Failed to obtain content bundle for bundleHistoryId = " + bundleHistoryId, e);
                crashlytics.recordException(e);
            }
            final String indexId = libraryManager.getLibrary().getIndexId(bundleHistoryId);
            String userKey = apiContext.getUserKey();
            if (bundle != null) {
                HtmlNodeIndex index = new HtmlNodeIndex(bundle);
                index.indexExhibits(task.chapterId, indexId, userKey);
            }
        }
    }

    private void notifyProgressListener(DownloadTask task) {
        if (callback != null)
            callback.onDownloadProgress(task, task.getState(), task.getProgress(), task.getExpectedSize());
    }

    /**
     * Returns the next entry, or null both at the end of the archive and when reading fails; a
     * failure is only reported to Crashlytics.
     */
    private ZipEntry nextZipEntry(ZipInputStream s) {
        ZipEntry ze = null;
        try {
            ze = s.getNextEntry();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return ze;
    }

    /**
     * Moves the unpacked files into their final place and, for ToC tasks, ingests the bundle.
     * Failures to obtain the unpack dir are stored as error 400 before the state moves to 800.
     */
    private void unpackBundle(DownloadTask task) {
        File unpackDir;
        try {
            unpackDir = task.getUnpackDir();
        } catch (IllegalStateException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, null, e);
            crashlytics.recordException(e);
            task.setError(new DownloadError(400, e));
            return;
        }
        if (unpackDir == null) {
            task.setError(new DownloadError(400, new IllegalStateException("Null unpack dir")));
            return;
        }

        task.updateState(800);
        notifyProgressListener(task);

        File destDir;
        // The same awaiting-unpack flag that placed the temp dir on external storage also sends
        // the result to the external bundles dir, otherwise the app's content dir.
        if (task.isAwaitingUnpack()) {
            destDir = storageLocations.getExternalBundlesDir();
        } else {
            destDir = storageLocations.getContentDir();
        }
        if (!task.isIndex()) {
            moveFiles(unpackDir, destDir, task);
        } else {
            moveSearchIndexFiles(unpackDir, destDir, (SearchIndexDownloadTask) task);
        }
        if (task.isToc()) {
            // Ingest manifest after unpacking and moving files
            File bundlesDir = ContentBundle.childFile(destDir, task.bundleHistoryId);
            ContentBundle bundle = new ContentBundle(bundlesDir, task.bundleHistoryId, task.getBundleId());
            try {
                bundle.ingest();
            } catch (Exception e) {
                task.setError(new DownloadError(400, e));
                LogUtils.logErrorWithThrowable(LOG_TAG, "Error ingesting ToC", e);
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * Asks the API for the bundle part named by the task's device bundle part id, requesting every
     * field name that BundlePart declares, and stores the result on the task. HTTP and I/O
     * failures become error 100.
     */
    private void fetchBundlePart(DownloadTask task) {
        List<String> fieldList = ApiUtils.getFieldNamesFromClass(BundlePart.class, null);
        String[] fields = new String[fieldList.size()];
        fields = fieldList.toArray(fields);
        Response<BundlePart> response;
        BundlePart bundlePart;
        appComponents = AppServices.getInstance();
        try {
            Call<Response<BundlePart>> apiCall = contentProvider.getApiService().getBundleParts(task.getDeviceBundlePartId(), null, fields);
            //noinspection unchecked
            task.setCancelable(apiCall);
            response = apiCall.execute().body();
            bundlePart = response.result;
            task.setBundlePart(bundlePart);
            // Only ToC tasks of type 1 record the part's userBundleKey as the content update index
            // id for this bundle history id.
            if (task.isToc() && task.type == 1) {
                libraryManager.getLibrary().setContentUpdateIndexId(task.bundleHistoryId, bundlePart.userBundleKey, true);
            }
        } catch (HttpException httpEx) {
            // A "ResourceNotFound" status adds the current site's organization id to the
            // Crashlytics log before the error is stored with the HTTP status and the server's
            // status object.
            if (httpEx.getErrorResponse().status.statusCode.equals("ResourceNotFound")) {
                Site site = appComponents.getApiContext().getSite();
                if (site != null) {
                    crashlytics.log("ResourceNotFound from OrgId: " + site.organizationId);
                }
            }
            task.setError(new DownloadError(100, httpEx.getHttpStatusCode(), httpEx.getErrorResponse().status));
        } catch (IOException e) {
            task.setErrorFromException(100, e);
        }
    }

    /**
     * Asks the search API for the index numbered by the task, passing "2" as the third argument,
     * and stores the result on the task as SearchIndexInfo. On IOException no error is set; the
     * later steps see whatever info the task already holds, and the download stages set error 1
     * when it is null.
     */
    private void fetchSearchIndex(DownloadTask task) {
        Response<SearchIndexInfo> response;
        AppServices appComponents = AppServices.getInstance();
        LibrarySearchApi searchApi = appComponents.getDefaultProvider().getSearchApi();
        try {
            String index = "" + task.getIndex();
            response = searchApi.getSearchIndex(task.bundleHistoryId, index, "2").execute().body();
            SearchIndexDownloadTask indexTask = (SearchIndexDownloadTask) task;
            indexTask.setSearchIndexInfo(response.result, Integer.parseInt(index));
        } catch (IOException e) {
            LogUtils.logErrorWithThrowable(LOG_TAG, "Error getting search index from API", e);
            crashlytics.recordException(e);
        }
    }

    /**
     * Pipeline for task types 0 and 2. Each pass clears the error, picks a temp dir, fetches
     * metadata, then enters the state switch and runs the stages from there up to completion. A
     * DownloadTaskException from any stage leads either to a delayed retry or to the end of the
     * loop, and a task still holding an error at the end is reported as failed.
     */
    private void downloadWithRetry(DownloadTask task, boolean isResume) {
        // Make note of the task being run while it runs in case of a crash.
        crashlytics.setCustomKey("download_bundle_history_id_" + instanceNumber, task.bundleHistoryId);
        crashlytics.setCustomKey("download_bundle_id_" + instanceNumber, task.getBundleId());
        crashlytics.setCustomKey("download_chapter_id_" + instanceNumber, task.chapterId);

        int count = 0;
        do {
            try {
                count++;
                task.setError(null);
                if (!checkCancelled(task)) return;
                if (task.isToc()) {
                    // For ToC tasks the flag is refreshed from the SD-card preference on every
                    // pass, so a retry follows a changed setting.
                    task.setAwaitingUnpack(storageLocations.getPreferencesStore().getStoreBooksOnSdCard());
                }
                File tempDir;
                if (task.isAwaitingUnpack()) {
                    if (externalDir == null) {
                        externalDir = ExternalStorageUtils.findExternalCacheDir(context);
                    }
                    tempDir = externalDir;
                    // Error code 50 is set before the throw so the catch block has an error to
                    // read and judge for retry.
                    if (!ExternalStorageUtils.isWritableDirectory(tempDir)) {
                        task.setErrorCode(50);
                        throw new DownloadTaskException("External storage not writable: " + externalDir);
                    }
                } else {
                    tempDir = context.getCacheDir();
                }
                try {
                    task.setTempDir(tempDir);
                } catch (IllegalArgumentException e) {
                    task.setError(new DownloadError(1, e));
                    throw new DownloadTaskException("Unable locate temporary directory for download", e);
                }

                if (!task.isIndex()) {
                    fetchBundlePart(task);
                } else {
                    fetchSearchIndex(task);
                }

                if (!checkCancelled(task)) return;
                // An index task that is not running and needs no download, as decided by
                // needsSearchIndexDownload with isResume, is reported removed and leaves the loop
                // without an error, so no failure is reported.
                if (task.isIndex() && !isIndexRunning((SearchIndexDownloadTask) task) && !needsSearchIndexDownload((SearchIndexDownloadTask) task, isResume)) {
                    callback.onDownloadRemoved(task);
                    break;
                }
                // The cases fall through on purpose: state 0 clears old files and then runs
                // download, unzip and move; entering at 400 skips the cleanup, at 500 skips the
                // download, and at 800 only moves. Any other state skips straight to completion.
                switch (task.getState()) {
                    case 0:
                        task.deleteFiles();
                    case 400:
                        if (task.isIndex()) {
                            downloadSearchIndexFile(task);
                        } else {
                            downloadBundleFile(task);
                        }
                        if (!checkCancelled(task)) return;
                        // advanceToExpectedSize returns whether progress changed, so listeners
                        // hear about it only then.
                        if (task.advanceToExpectedSize()) notifyProgressListener(task);
                    case 500:
                        if (task.isIndex()) {
                            downloadSearchIndex(task);
                        } else {
                            downloadBundle(task);
                        }
                        if (!checkCancelled(task)) return;
                        if (task.advanceToExpectedSize()) notifyProgressListener(task);
                    case 800:
                        unpackBundle(task);
                        if (!checkCancelled(task)) return;
                        if (task.advanceToExpectedSize()) notifyProgressListener(task);
                }
                task.updateState(1000);
                notifyProgressListener(task);
                // Runs a second time after the 1000 update without notifying, so the progress bar
                // is not reported again.
                task.advanceToExpectedSize();
                // Exhibit indexing runs only for tasks that report canResume.
                if (task.canResume()) {
                    recordBundleUsage(task);
                }
                if (callback != null) {
                    callback.onDownloadComplete(task);
                }
            } catch (DownloadTaskException e) {
                DownloadError error = task.getError();
                LogUtils.logDebugWithThrowable(LOG_TAG, "Content download failed: try #" + count + ", " + task.toString(), error.cause);

                // Retries only when the error is retryable, attempts remain and the error is not
                // an offline error given the current connectivity. With maxTries 3, failures on
                // tries 1 and 2 wait 10 s and 30 s, while a failure on try 3 ends the loop.
                if (task.isRetryable()
                        && count < maxTries
                        && !task.isOfflineError(NetworkUtils.isConnected(connectivityManager))) {
                    int resumeState = task.getState();
                    // During the wait the task sits in state 1100 with its total size set to the
                    // delay, so reported progress is the elapsed milliseconds out of the delay.
                    task.updateState(1100);
                    long retryIn = retryDelay(count);
                    task.setTotalSize(retryIn);
                    long retryStartTime = System.currentTimeMillis();
                    do {
                        try {
                            task.updateProgress(System.currentTimeMillis() - retryStartTime);
                            if (callback != null) {
                                callback.onDownloadProgress(task, task.getState(), task.getProgress(), task.getExpectedSize());
                            }
                            //noinspection BusyWait
                            Thread.sleep(250);
                        } catch (InterruptedException ee) {
                            LogUtils.logDebugWithThrowable(LOG_TAG, null, ee);
                        }
                    } while (System.currentTimeMillis() - retryStartTime < retryIn && !task.isCancelled());
                    // A task that failed while moving files is sent back to 500 so it is unzipped
                    // again; other states are resumed where they failed.
                    task.updateState(resumeState != 800 ? resumeState : 500);
                    if (task.isCompleted()) task.deleteDownloadFile();
                    if (task.isPending()) task.deleteUnpackDirQuietly();
                }
            }
        } while ((task.getError() != null && task.isRetryable() && count < maxTries && !task.isOfflineError(NetworkUtils.isConnected(connectivityManager))) || task.isCancelled());
        if (task.getError() != null) {
            if (callback != null) {
                callback.onDownloadFailed(task);
            }
        }
    }

    /**
     * Pipeline for task type 1. It follows downloadWithRetry but stops after unzipping: state 600
     * is announced through onDownloadCancelled, and a task at 800 is unpacked through processTree
     * together with its child items. Failures also send a content update error event to analytics.
     */
    private void downloadSearchIndexWithEvents(DownloadTask task) {
        // Make note of the task being run while it runs in case of a crash.
        crashlytics.setCustomKey("download_bundle_history_id_" + instanceNumber, task.bundleHistoryId);
        crashlytics.setCustomKey("download_bundle_id_" + instanceNumber, task.getBundleId());
        crashlytics.setCustomKey("download_chapter_id_" + instanceNumber, task.chapterId);

        int count = 0;
        do {
            try {
                count++;
                task.setError(null);
                if (!checkCancelled(task)) return;
                if (task.isToc()) {
                    task.setAwaitingUnpack(storageLocations.getPreferencesStore().getStoreBooksOnSdCard());
                }
                File tempDir;
                if (task.isAwaitingUnpack()) {
                    if (externalDir == null) {
                        externalDir = ExternalStorageUtils.findExternalCacheDir(context);
                    }
                    tempDir = externalDir;
                    if (!ExternalStorageUtils.isWritableDirectory(tempDir)) {
                        task.setErrorCode(50);
                        throw new DownloadTaskException("External storage not writable: " + externalDir);
                    }
                } else {
                    tempDir = context.getCacheDir();
                }
                try {
                    task.setTempDir(tempDir);
                } catch (IllegalArgumentException e) {
                    task.setError(new DownloadError(1, e));
                    throw new DownloadTaskException("Unable locate temporary directory for download", e);
                }

                // Once the ToC is downloaded the metadata request is skipped on every pass, and
                // the task is forced to 800 below.
                if (!task.isTocDownloaded()) {
                    if (!task.isIndex()) {
                        fetchBundlePart(task);
                    } else {
                        fetchSearchIndex(task);
                    }
                }

                if (!checkCancelled(task)) return;
                // Passes true for isResume, so a present book manifest does not suppress the index
                // download here.
                if (task.isIndex() && !isIndexRunning((SearchIndexDownloadTask) task) && !needsSearchIndexDownload((SearchIndexDownloadTask) task, true)) {
                    callback.onDownloadRemoved(task);
                    break;
                }
                if (task.isTocDownloaded()) {
                    task.updateState(800);
                }
                switch (task.getState()) {
                    case 0:
                        task.deleteFiles();
                    case 400:
                        if (task.isIndex()) {
                            downloadSearchIndexFile(task);
                        } else {
                            downloadBundleFile(task);
                        }
                        if (!checkCancelled(task)) return;
                        if (task.advanceToExpectedSize()) {
                            notifyProgressListener(task);
                        }
                    case 500:
                        if (task.isIndex()) {
                            downloadSearchIndex(task);
                        } else {
                            downloadBundle(task);
                        }
                        if (!checkCancelled(task)) return;
                        // This path stops after the download. The task is left at 600 and reported
                        // via onDownloadCancelled; unpacking happens later through processTree.
                        task.updateState(600);
                        if (callback != null) {
                            callback.onDownloadCancelled(task);
                        }
                        break;
                    case 800:
                        // Reaching 800 requires the task to be a BundleDownloadTask, because the
                        // cast runs without a check.
                        processTree((BundleDownloadTask) task);
                        break;
                }
            } catch (DownloadTaskException e) {
                // The exception may carry a subtask from processTree. Its error moves to the
                // parent, which goes back to 800, so the retry reruns the whole tree.
                DownloadTask downloadTask = e.getTask();
                // After a child's error moves to the parent, the child's error is cleared so that
                // only the parent is retried and reported.
                if (downloadTask != null && downloadTask != task) {
                    task.setError(downloadTask.getError());
                    downloadTask.setError(null);
                    task.updateState(800);
                }
                DownloadError error = task.getError();
                if (error != null) {
                    LogUtils.logDebugWithThrowable(LOG_TAG, "Content download failed: try #" + count + ", " + task.toString(), error.cause);
                }
                String exceptionMessage = "";
                if (task.getError().cause != null) {
                    exceptionMessage = task.getError().cause.toString();
                }
                Library library = AppServices.getInstance().getLibrary();
                Title title = library.getTitleSummary(task.bundleHistoryId);
                String commit = library.getCommit(task.bundleHistoryId);
                // The event combines the error text with the title's latest revision, short name
                // and track name and the library's commit for this bundle history id.
                EventInfo.ContentUpdateError errorInfo = new EventInfo.ContentUpdateError(task.bundleHistoryId, exceptionMessage, title.latestRevision, title.shortName, title.trackName, commit);
                AppServices.getInstance().getAnalyticsTracker().logEvent(errorInfo);

                if (task.isRetryable()
                        && count < maxTries
                        && !task.isOfflineError(NetworkUtils.isConnected(connectivityManager))) {
                    int resumeState = task.getState();
                    task.updateState(1100);
                    long retryIn = retryDelay(count);
                    task.setTotalSize(retryIn);
                    long retryStartTime = System.currentTimeMillis();
                    do {
                        try {
                            task.updateProgress(System.currentTimeMillis() - retryStartTime);
                            if (callback != null) {
                                callback.onDownloadProgress(task, task.getState(), task.getProgress(), task.getExpectedSize());
                            }
                            //noinspection BusyWait
                            Thread.sleep(250);
                        } catch (InterruptedException ee) {
                            LogUtils.logDebugWithThrowable(LOG_TAG, null, ee);
                        }
                    } while (System.currentTimeMillis() - retryStartTime < retryIn && !task.isCancelled());
                    // Unlike downloadWithRetry, a failure at 800 resumes at 600; a task whose ToC
                    // is already downloaded is put back to 800 on the next pass anyway.
                    task.updateState(resumeState != 800 ? resumeState : 600);
                    if (task.isCompleted()) task.deleteDownloadFile();
                    if (task.isPending()) task.deleteUnpackDirQuietly();
                }
            }
        } while ((task.getError() != null && task.isRetryable() && count < maxTries && !task.isOfflineError(NetworkUtils.isConnected(connectivityManager))) || task.isCancelled());
        if (task.getError() != null) {
            if (callback != null) {
                callback.onDownloadFailed(task);
            }
        }
    }

    /**
     * Moves each top-level entry of the unpack dir into destDir/bundleHistoryId by rename, so
     * whole subdirectories move in one step. A failure to create the target dir stores error 400
     * but does not stop the loop.
     */
    private void moveFiles(File unpackDir, File destDir, DownloadTask task) {
        File bundlesDir = ContentBundle.childFile(destDir, task.bundleHistoryId);
        if (!bundlesDir.exists()) {
            if (!bundlesDir.mkdirs()) {
                task.setErrorFromException(400, new IOException("Unable to create ingest dir: " + bundlesDir));
            }
        }
        List<File> movedFiles = new ArrayList<>();
        String[] unpackedFiles = unpackDir.list();
        if (unpackedFiles == null) {
            task.setError(new DownloadError(400, new FileNotFoundException("unpackDir is not a dir: " + unpackDir.getAbsolutePath())));
            return;
        }
        for (String unpackedFile : unpackedFiles) {
            // Cancellation stops between entries and keeps the files already moved.
            if (task.isCancelled()) return;
            File srcFile = new File(unpackDir, unpackedFile);
            File destFile = new File(bundlesDir, unpackedFile);

            // An existing destination is deleted first because renameTo does not replace it; a
            // failed delete stores 420 and stops.
            if (destFile.exists()) {
                try {
                    FileUtils.delete(destFile);
                } catch (IOException e) {
                    task.setError(new DownloadError(420, e));
                    return;
                }
            }

            if (srcFile.exists()) {
                // On a failed rename, error 410 is stored and every file this call already moved
                // is deleted, so the bundle dir does not keep a partial mix of new files; entries
                // missing from the source are skipped.
                if (!srcFile.renameTo(destFile)) {
                    task.setError(new DownloadError(410));
                    try {
                        for (File movedFile : movedFiles) {
                            FileUtils.delete(movedFile);
                        }
                    } catch (IOException e) {
                        LogUtils.logErrorWithThrowable(LOG_TAG, "Error deleting the moved files", e);
                    }
                    return;
                }
                movedFiles.add(destFile);
            }
        }
    }

    /**
     * Moves an unpacked index with moveFiles, except while the current index would be overwritten.
     * That holds when this bundle history id is the current version, the task type is 2 and the
     * lucene dir exists. It then waits 3 s and checks again, up to four passes, about 12 s in all,
     * before failing with error 400. If the bundle dir cannot be created, the loop ends after one
     * pass with no move and no error.
     */
    private void moveSearchIndexFiles(File unpackDir, File destDir, SearchIndexDownloadTask task) {
        File bundlesDir = ContentBundle.childFile(destDir, task.bundleHistoryId);
        File luceneDir = new File(bundlesDir, "lucene");
        boolean shouldRetry = false;
        int numAttempts = 0;
        do {
            if (bundlesDir.exists() || bundlesDir.mkdirs()) {
                // Moves as soon as any one of the three conditions fails, for example once another
                // version becomes current or the lucene dir is gone.
                if (!task.bundleHistoryId.equals(SearchIndexUtils.getCurrentVersion()) || task.type != 2 || !luceneDir.exists()) {
                    moveFiles(unpackDir, destDir, task);
                    break;
                }
                // The current index is in place; wait before trying again
                shouldRetry = true;
            }
            if (shouldRetry) {
                try {
                    //noinspection BusyWait
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    LogUtils.logDebugWithThrowable(LOG_TAG, null, e);
                }
            }
        } while (++numAttempts < 4 && shouldRetry);
        // numAttempts reaches 4 only after four waiting passes; the break path leaves it at 0 and
        // a failed mkdirs on the first pass leaves it at 1, so neither sets an error.
        if (numAttempts == 4) {
            task.setErrorFromException(400, new IOException("Unable to write index."));
        }
    }

    /**
     * True only when the index status is "success", a URL is present and a download is forced,
     * either by isResume or by a missing book manifest under the task's destination dir. For
     * example a non-resume task whose bundle already has a manifest returns false.
     */
    private boolean needsSearchIndexDownload(SearchIndexDownloadTask task, boolean isResume) {
        SearchIndexInfo indexInfo = task.getSearchIndexInfo();
        File destDir;
        if (task.isAwaitingUnpack()) {
            destDir = storageLocations.getExternalBundlesDir();
        } else {
            destDir = storageLocations.getContentDir();
        }
        boolean hasBookManifest = ContentUtils.hasBookManifest(destDir, task.bundleHistoryId);
        boolean forceDownload = isResume || !hasBookManifest;
        return (forceDownload && (indexInfo != null && "success".equals(indexInfo.status)) && indexInfo.url != null);
    }

    /**
     * Worker-level flag, separate from task cancellation: the constructor sets it and enqueue
     * clears it, so true means the owner may treat this worker as free.
     */
    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Only marks the worker; it does not stop the task that is currently running.
     */
    void cancel() {
        cancelled = true;
    }

    @Override
    protected void onLooperPrepared() {
        synchronized (lock) {
            handler = new Handler();
            MessageQueue myQueue = Looper.myQueue();
            // Returning true keeps the idle handler registered, so onThreadIdle fires each time
            // the queue drains, not just once.
            myQueue.addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (callback != null)
                        callback.onThreadIdle(DownloadThread.this);
                    return true;
                }
            });
            lock.notify();
        }
    }

    /**
     * Posts the task to this thread, blocking first if the looper is not prepared yet. The handler
     * is read once without the lock and again under it, so the wait happens only while the handler
     * is still null.
     */
    void enqueue(final DownloadTask task) {
        Handler tempHandler = handler;
        if (tempHandler == null) {
            synchronized (lock) {
                tempHandler = handler;
                if (tempHandler == null) {
                    try {
                        lock.wait();
                        tempHandler = handler;
                    } catch (InterruptedException ie) {
                        // Interrupted while waiting for the looper to be prepared
                    }
                }
            }
        }
        // Cleared before posting, so the worker counts as busy from the moment it accepts a task.
        cancelled = false;
        tempHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Type 0 runs downloadWithRetry without resume and type 2 with resume; type 1
                    // runs the ToC pipeline. Any other type throws, and the catch below logs and
                    // reports it.
                    switch (task.type) {
                        case 0:
                            downloadWithRetry(task, false);
                            break;
                        case 1:
                            downloadSearchIndexWithEvents(task);
                            break;
                        case 2:
                            downloadWithRetry(task, true);
                            break;
                        default:
                            Log.w(LOG_TAG, task.toString());
                            throw new IllegalArgumentException("Unsupported content download type: " + task.type);
                    }
                    return;
                } catch (Throwable t) {
                    LogUtils.logErrorWithThrowable(LOG_TAG, null, t);
                    crashlytics.recordException(t);
                }
            }
        });
    }

    /**
     * Implemented by the owner of the worker; every method is invoked on this worker's thread.
     */
    interface DownloadCallback {
        void onDownloadComplete(DownloadTask task);

        void onDownloadFailed(DownloadTask task);

        /**
         * downloaded and workSize are the task's progress and expected size; during a retry wait
         * they hold elapsed and total wait milliseconds.
         */
        void onDownloadProgress(DownloadTask task, int state, long downloaded, long workSize);

        /** Downloaded, not yet unpacked (a content update at 600, which the service stores and announces). */
        void onDownloadCancelled(DownloadTask task);

        /** Cancelled or skipped: the service resets and drops it, and tells its listeners it was cancelled. */
        void onDownloadRemoved(DownloadTask task);

        /**
         * Invoked from the idle handler whenever this worker's message queue runs empty.
         */
        void onThreadIdle(DownloadThread tentacle);
    }

    /**
     * Values below 1 are rejected, so every task gets at least one attempt.
     */
    public void setMaxTries(int max) {
        if (max < 1)
            throw new IllegalArgumentException("Max number of tries must be positive.");
        maxTries = max;
    }

}
