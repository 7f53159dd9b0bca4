package com.dalnotix.android.content;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.library.LibraryException;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.android.s9ml.GraphObjectEmitter;
import com.dalnotix.android.s9ml.Outline;
import com.dalnotix.android.s9ml.Parser;
import com.dalnotix.android.s9ml.Parsers;
import com.dalnotix.android.s9ml.ReflectionObjectEmitter;
import com.dalnotix.android.utils.LogUtils;

import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;

import toc.ChapterData;

import lombok.SneakyThrows;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.FutureTask;

public class ContentBundle {
	private static final String logTag = "a";

	private final File root;
	private final File assetsDir;
	private final File contentDbFile;
	private final File indexDbFile;
	private final File glossaryFile;
	private final File remarksFile;
	private final File thumbnailsDir;
	private final File searchImagesDir;
	private final File tocFile;
	private final String title;
	private final String identifier;
	private ChapterData bookData;
	private GraphDatabase graph;
	private FutureTask upgradeTask;
	private final Set observers = new HashSet();
	private SearchIndex searchIndex;

	public static interface ContentObserver {
		/**
		 * Notify objects when a content graph is about to be upgraded. This method
		 * is invoked in the UI thread.
		 */
		public void onWillUpgrade();

		/**
		 * Notify objects when a content graph is upgraded. Status will be "false" in
		 * case of graph upgrade failure.
		 * 
		 * @param status  Indicates success/failure of graph upgrade.
		 */
		public void onUpgraded(boolean status);
	}

	/**
	 * A reader of the bundle (opened through LibraryManager.openBundle): hears when the content
	 * is about to be upgraded (unloaded), when it is loaded again, and when the title is removed.
	 */
	public static interface ContentBundleListener extends ContentObserver {
		@Override
		default void onWillUpgrade() {
		}

		@Override
		default void onUpgraded(boolean status) {
		}

		default void onRemoved() {
		}
	}

	/**
	 * Only derives file paths; nothing is opened or created on disk here.
	 */
	public ContentBundle(File root, String identifier, String title) {
		this.root = root;
		this.identifier = identifier;
		this.title = title;
		this.assetsDir = new File(root, "assets");
		this.glossaryFile = new File(assetsDir, "glossary");
		this.remarksFile = new File(assetsDir, "remarks");
		this.thumbnailsDir = new File(assetsDir, "thumbnails");
		this.searchImagesDir = new File(assetsDir, "searchimages");
		this.tocFile = new File(assetsDir, "toc.s9ml");

		this.contentDbFile = new File(root, "content.db");
		this.indexDbFile = new File(assetsDir, "index.db");
	}

	public static File childFile(File dir, String name) {
		return new File(dir, name);
	}

	public File getDirectory() {
		return root;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTitle() {
		return title;
	}

	public File fileIn(String name) {
		return new File(root, name);
	}

	public File thumbnailFile(String key) {
		return new File(thumbnailsDir, key + ".png");
	}

	public File getGlossaryFile() {
		return glossaryFile;
	}

	public File getRemarksFile() {
		return remarksFile;
	}

	public File searchImageFile(String fname) {
		return new File(searchImagesDir, fname);
	}

	public ChapterData getBookData() {
		return bookData;
	}

	public boolean hasAssets() {
		return assetsDir.exists();
	}

	public boolean hasObservers() {
		synchronized (this) {
			return !observers.isEmpty();
		}
	}

	/**
	 * Immediately processes a ToC file, adding it to the content graph.
	 * This operation is intended for use by the download manager only.
	 */
	public void ingest() throws Exception {
		// Only for a bundle that is not open: this opens the graph itself and always closes it in
		// the finally block, so the bundle ends closed even on success.
		if (graph != null) {
			throw new Exception("This method is for ContentDownloadManager only");
		}
		open();
		try {
			ContentIngestTransaction ingest = new TocIngestTransaction(this);
			MarkAndSweepTransaction markAndSweep = new MarkAndSweepTransaction();
			if(graph.execute(ingest)) {
				// mark-and-sweep runs only if the toc was added
				graph.execute(markAndSweep);
			}
			// check for error after evaluating the success of the work
			if(ingest.getError() != null) {
				throw ingest.getError();
			}
			if(markAndSweep.getError() != null) {
				throw markAndSweep.getError();
			}
		} finally {
			close();
		}
	}

	public void open() throws CorruptDatabaseException,
			InvalidOperationException {
		// Opening twice throws; bookData is rebuilt from each newly opened graph.
		synchronized (this) {
			if (graph != null) {
				throw new AssertionError("ContentBundle already opened");
			}
			this.graph = new GraphDatabase(contentDbFile);
			graph.open();
			this.bookData = new ChapterData(this.graph);
		}
	}

	/**
	 * Calling close again does nothing. It also closes the search index, which must be closed
	 * before it is finalized.
	 */
	public void close() {
		synchronized (this) {
			if (this.graph != null) {
				this.graph.close();
				this.graph = null;
				this.bookData = null;
			}
			if (searchIndex != null) {
				searchIndex.close();
				searchIndex = null;;
			}
		}
	}

	/**
	 * Starts the content graph upgrade in the background, unless an upgrade
	 * is already running or the graph is already at the current version.
	 * The upgrade re-ingests the ToC and stores the new graph version.
	 */
	public synchronized void startUpgrade() {
		// A second call while the upgrade is still running returns without starting another.
		if (upgradeTask != null) {
			return;
		}
		if (!needsUpgrade()) {
			return;
		}
		final UpgradeTransaction tx = new UpgradeTransaction(this);
		upgradeTask = graph.submit(tx);
	}

	/**
	 * Throws unless the bundle is open, so startUpgrade needs an open bundle too.
	 */
	public synchronized boolean needsUpgrade() {
		if (graph == null) {
			throw new AssertionError("This method can only be used on an opened content bundle");
		}
		// If an upgrade task is in flight, consider that we do not yet need an upgrade
		if (upgradeTask != null) {
			return false;
		}
		// A missing version counts as needing an upgrade. The ingest transaction writes exactly
		// 65536, so after it commits this returns false.
		final Number version = graph.getRootObject().getValue(graph.findSymbol("contentGraphVersion"), Number.class);
		if (version == null) {
			return true;
		} else {
			return version.intValue() < 65536;
		}
	}

	/**
	 * Notifies the observers that the upgrade of the content graph has
	 * finished, successfully or not.
	 */
	synchronized void notifyUpgraded(boolean status) {
		// Observers are called while the bundle lock is held. An exception from one is logged and
		// does not stop the others.
		for (Iterator it = observers.iterator(); it.hasNext();) {
			final ContentObserver o = (ContentObserver) it.next();
			try {
				o.onUpgraded(status);
			} catch (Exception e) {
				Log.w(logTag, "Exception notifying observers onContentGraphUpgraded", e);
			}
		}
	}

	/**
	 * This method is invoked in the U.I. thread after the upgrade transaction
	 * has succeeded, before the final transaction of the upgrade runs.
	 */
	synchronized void notifyWillUpgrade() {
		for (Iterator it = observers.iterator(); it.hasNext();) {
			final ContentObserver o = (ContentObserver) it.next();
			try {
				o.onWillUpgrade();
			} catch (Exception e) {
				Log.w(logTag, "Exception notifying observers contentGraphWillBeUpgraded", e);
			}
		}
	}

	@SneakyThrows
	public Outline loadOutline(String path) {
		if (path == null) {
			throw new IllegalArgumentException("Argument outlinePath should not be null");
		}

		// The path is resolved inside the assets directory. A missing file throws
		// LibraryException, and @SneakyThrows lets checked parser exceptions through undeclared.
		final File file = new File(assetsDir, path);
		if (!file.exists()) {
			throw new LibraryException("Outline file does not exist: "
					+ file.getAbsolutePath());
		}

		final Parser parser = Parsers.outlineParser();
		final ReflectionObjectEmitter m = new ReflectionObjectEmitter(
				new Outline());

		parser.parseXml(file, m);

		return (Outline) m.getObject();
	}

	/**
	 * Remove a ContentObserver from the set of observers. 
	 */
	public synchronized void removeObserver(ContentObserver observer) {
		if (observer != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Add an observer for the content-graph. Clients will be notified
	 * when the content graph begins and when it ends upgrading, and
	 * whether the content graph update was successful.
	 */
	public synchronized void addObserver(ContentObserver observer) {
		if (observer != null) {
			observers.add(observer);
		}
	}

	abstract class ContentIngestTransaction extends GraphListener {
		private Exception error;

		@Override
		public void run(final GraphDatabase db,
				final GraphDatabase.Editor editor) throws AbortTransactionException {
			// Parse ToC
			final BufferedInputStream tocStream;
			try {
				tocStream = new BufferedInputStream(new FileInputStream(tocFile));
			} catch (FileNotFoundException e) {
				throw new AbortTransactionException("File not found: " + tocFile);
			}
			final Parser parser = Parsers.tocParser();
			final GraphNode tocNode = editor.newObject();
			final GraphObjectEmitter m = new GraphObjectEmitter(editor, tocNode);
			try {
				parser.parseXml(tocStream, m);
				// Set the parsed ToC as a 'toc' property in the root node of the book
				db.getRootObject().setValue(editor, editor.getOrCreateSymbol("toc"), tocNode);
			} catch (Exception e) {
				throw new AbortTransactionException(e);
			}
			
			// Upgrade, or initialize version
			db.getRootObject().setValue(editor, editor.getOrCreateSymbol("contentGraphVersion"), 65536);
		}

		@Override
		public void onFailure(Exception error) {
			this.error = error;
		}

		Exception getError() {
			return error;
		}


	}

	class TocIngestTransaction extends ContentIngestTransaction {
		final ContentBundle bundle;

		TocIngestTransaction(ContentBundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public void onFailure(Exception error) {
			super.onFailure(error);
			LogUtils.logErrorWithThrowable(logTag, "Error with TocIngestTransaction", error);
			FirebaseCrashlytics.getInstance().recordException(error);
		}
	}

	public synchronized boolean hasObserver(ContentBundle.ContentObserver observer) {
		return observers.contains(observer);
	}

	public String describeObservers() {
		return observers.toString();
	}

	class UpgradeTransaction extends ContentIngestTransaction {
		final ContentBundle bundle;

		UpgradeTransaction(ContentBundle bundle) {
			this.bundle = bundle;
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			// The task is cleared on both success and error, so a later startUpgrade can run
			// again.
			ContentBundle.this.upgradeTask = null;
			// observers are told about the upgrade from the U.I. thread
			new Handler(Looper.getMainLooper()).post(new UpgradeRunnable(this));
		}

		@Override
		public void onFailure(Exception error) {
			super.onFailure(error);
			// On failure observers get onUpgraded(false) directly, on the thread that reports the
			// error, and without an earlier onWillUpgrade.
			ContentBundle.this.upgradeTask = null;
			ContentBundle.this.notifyUpgraded(false);
		}
	}

	class UpgradeRunnable implements Runnable {
		final UpgradeTransaction transaction;

		UpgradeRunnable(UpgradeTransaction transaction) {
			this.transaction = transaction;
		}

		@Override
		public void run() {
			// Observers hear onWillUpgrade before the final mark-and-sweep is submitted;
			// onUpgraded(true) follows only when that transaction succeeds.
			synchronized (ContentBundle.this) {
				if (graph == null) {
					return;
				}
				transaction.bundle.notifyWillUpgrade();
				// run a transaction to finalize the upgrade
				graph.submit(new UpgradeCompleteTransaction(this));
			}
		}
	}

	// Final transaction of the upgrade; notifies the observers once it succeeds.
	class UpgradeCompleteTransaction extends GraphListener {
		final UpgradeRunnable runnable;

		UpgradeCompleteTransaction(UpgradeRunnable runnable) {
			this.runnable = runnable;
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			runnable.transaction.bundle.notifyUpgraded(true);
		}

		@Override
		public void run(GraphDatabase db, GraphDatabase.Editor ed) {
			ed.markAndSweep();
		}
	}

	public String getBookType() {
		return graph.dumpToFile(graph.getRootObject(), "dalnotix-book");
	}

	/**
	 * The index is created and opened on first use and kept until close. A bundle with no assets
	 * directory throws instead.
	 */
	public synchronized SearchIndex getSearchIndex() {
		if (!hasAssets()) {
			throw new AssertionError("getSearchIndex() called on an empty content bundle");
		}
		if (searchIndex == null) {
			searchIndex = new SearchIndex(indexDbFile);
			searchIndex.open();
		}
		return searchIndex;
	}

	class MarkAndSweepTransaction extends GraphListener {
		private Exception error;

		@Override
		public void onFailure(Exception error) {
			this.error = error;
			LogUtils.logErrorWithThrowable(logTag, "Error with MarkAndSweepTransaction", error);
			FirebaseCrashlytics.getInstance().recordException(error);
		}

		@Override
		public void run(final GraphDatabase db, final GraphDatabase.Editor editor) {
			editor.markAndSweep();
		}

		Exception getError() {
            return error;
        }
    }
}
