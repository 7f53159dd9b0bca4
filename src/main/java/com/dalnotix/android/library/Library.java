/*
 * Keeps a user's title library in a graph database and answers reads and writes against it. Each
 * title node sits under the library's titles map and holds several things. These are synced title
 * metadata, owned chapter ids, favorite and partial-download flags, and a current bundle built by
 * createBundleObject; that bundle has a global asset, an index asset, a flattened chapter array
 * and a chapter map, each carrying a download state. initialize must run first, because it creates
 * the root nodes and sets the store and node fields that most other methods dereference.
 * syncTitles writes metadata, queues bundle update requests and fills two in-memory indexes that
 * rebuildIndexes writes into the graph and then empties, while processUpdateRequests hands out
 * request batches and updateBundles stores the bundles given to it. Writes run as GraphListener
 * transactions passed to the store's execute or submit, while reads walk nodes directly using
 * findSymbol keys.
 */
package com.dalnotix.android.library;

import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.objectgraph.AbortTransactionException;
import com.dalnotix.android.utils.ContentUtils;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.commons.EventIdGenerator;
import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.Bundle;
import com.dalnotix.s9object.BundlePart;
import com.dalnotix.s9object.CollectionResult;
import com.dalnotix.s9object.Title;
import app.drm.BundleRenewalQueue;
import graph.ArrayWriter;
import graph.GraphCursor;
import graph.GraphDatabase;
import graph.GraphListener;
import graph.GraphNode;
import graph.Key;
import graph.KeyIterable;
import graph.KeyPath;
import graph.Query;
import com.google.gson.Gson;
import lombok.SneakyThrows;
import app.prefs.UserProfile;
import app.sync.CsoSyncManager;
import app.sync.ScopeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Library
{
    static final String TAG = "Library";

    /**
     * Language value that turns language filtering off: listTitles and queryTitles skip the
     * language filter when the requested set contains it.
     */
    public static String ALL_LANGUAGES = "all";

    /**
     * One pending bundle request per title. syncTitles writes it as a graph object into
     * bundleUpdateListObject, keyed by the title id. processUpdateRequests reads it back, batches
     * it and bumps its retry count. updateBundles and finishBundleUpdate remove it.
     */
    public static class BundleUpdateRequest
    {
        public String bundleHistoryId;

        public String bundleId;

        /**
         * Chapter count of the title; processUpdateRequests adds these up to keep a batch within
         * its maxChapterCount.
         */
        public int totalChapters;

        /**
         * Milliseconds from Date.getTime(). processUpdateRequests orders requests by this field
         * and rewrites it each time a request is handed out.
         */
        public long requestTimestamp;

        /**
         * Starts at 0 and is incremented each time the request is handed out. A request that
         * reaches 3 is deleted instead of being handed out again.
         */
        public int retryCount;
    }

    /**
     * Sort orders for queryTitles, each tied to a string key so that a stored key can be turned
     * back into a constant with fromKey.
     */
    public enum SortField2
    {
        TITLE("title"),
        DATE_ADDED("dateAdded"),
        LAST_OPENED("lastOpened");

        private final String key;

        public static SortField2 DEFAULT = TITLE;

        /**
         * Holds the key-to-constant map outside the enum, because an enum constructor may not read
         * the enum's own non-constant static fields. The nested class's static map is initialized
         * on first use, which happens before the first constructor registers itself.
         */
        private abstract static class Registry
        {
            private static final Map entries = new HashMap();

            static Map getEntries()
            {
                return entries;
            }
        }

        SortField2(String key)
        {
            this.key = key;
            // Each constant registers itself under its key as it is built. A second constant with
            // the same key would replace the first in the map.
            Registry.getEntries().put(key, this);
        }

        /**
         * Unknown and null keys both fall back to DEFAULT. For example, fromKey("lastOpened")
         * returns LAST_OPENED, while fromKey("lastRead") and fromKey(null) return TITLE.
         */
        public static SortField2 fromKey(String key)
        {
            if (key == null) {
                return DEFAULT;
            }

            SortField2 value = (SortField2)Registry.getEntries().get(key);
            if (value == null) {
                return DEFAULT;
            }
            return value;
        }

        public String getKey()
        {
            return key;
        }
    }

    /**
     * Maps a bundleHistoryId to a Bundle parsed from its tocManifest.json. loadBundleManifest
     * fills it and drops an entry when the title has no downloaded parts or the manifest is
     * missing or unreadable; evictManifest also drops entries.
     */
    private Map bundleCache = new HashMap();

    /**
     * Set by initialize; supplies the content directories, the object graph and the preference
     * store used throughout.
     */
    private UserProfile environment;

    /**
     * Name of the subdirectory whose presence inside a title's content directory makes
     * refreshDownloadState mark the title as partly downloaded.
     */
    private static String ASSETS_DIR = "assets";

    /**
     * Set by initialize; refreshDownloadState pulls the sync manager and data provider from it on
     * first need.
     */
    private AppServices sdkFactory;

    private BundleRenewalQueue downloadQueue;

    private CsoSyncManager historyTracker;

    /**
     * Title id that queryTitles leaves out of every result.
     */
    private static String PLACEHOLDER_ID = "9080f14cd5994c318e809a001798837d";

    /**
     * Key set passed to writeObject in saveCollections; the localizedNames field is then written
     * separately as its own map node.
     */
    private Set localizedNameKeys = new HashSet() {{
        add("localizedNames");
    }};

    /**
     * Collection id mapped to the set of title ids seen in it. syncTitles fills it in memory, and
     * rebuildIndexes writes it into each collection node and then clears it through
     * removeStaleKeys.
     */
    private Map collectionToTitles = new HashMap();

    /**
     * Language mapped to the set of collection ids holding titles in that language. It is filled
     * and flushed the same way as collectionToTitles, and filterByLanguageCollections reads its
     * persisted form.
     */
    private Map languageToCollections = new HashMap();

    /**
     * This and the node fields below are assigned at the end of initialize, only after every root
     * node is found; until then they are null.
     */
    GraphDatabase store;

    GraphNode libraryObject;

    GraphNode titlesObject;

    GraphNode collectionsObject;

    GraphNode languageToCollectionsObject;

    GraphNode bundleUpdateListObject;

    /**
     * Maps a language to a title count. syncTitles increments it when it writes metadata and
     * removeTitle decrements it; a language whose count reaches zero is removed.
     */
    GraphNode filterLanguageSetObject;

    /**
     * Version number read or written in initialize; 2308 is the value a new or migrated library
     * ends up with.
     */
    Number libraryVersion;

    /**
     * Last request order handed out by enqueueDownload. It is loaded from the library node in
     * initialize and written back on every enqueue, so orders keep rising across restarts.
     */
    long currentDownloadOrder;

    /**
     * Set by queryTitles to the number of titles left after the collection filter and before the
     * language filter; getFilteredTitleCount returns it.
     */
    int collectionMatchCount;

    /**
     * Set by queryTitles to the number of titles left after the language filter and before the
     * download and favorite filters.
     */
    int languageMatchCount;

    /**
     * Gathers every collection id from collectionsObject and filters them with no language
     * restriction. The key iterator is closed once the ids are copied into a list.
     */
    private List collectAllTitles(boolean hasDownloadsOnly, boolean isFavoritedOnly)
    {
        List collectionIds = new ArrayList();

        KeyIterable keys = collectionsObject.keyIterator();

        for (int i = 0; i < keys.size(); i++) {
            String collectionId = keys.get(i);

            collectionIds.add(collectionId);
        }
        keys.close();

        return filterCollectionResults(collectionIds, null, hasDownloadsOnly, isFavoritedOnly);
    }

    /**
     * Reads a title's manifest from disk, caching the parsed result. Only six Bundle fields are
     * filled: title, bundleHistoryId, revision, thumbnailId, trackBuildNumber and author.
     */
    private Bundle loadBundleManifest(String bundleHistoryId)
    {
        // The downloaded-parts flag is checked before the cache, so a title whose flag turned
        // false loses its cached manifest and gets null even if one was stored earlier.
        if (!hasSomePartsDownloadedById(bundleHistoryId)) {
            bundleCache.remove(bundleHistoryId);
            return null;
        }

        if (bundleCache.containsKey(bundleHistoryId)) {
            return (Bundle)bundleCache.get(bundleHistoryId);
        }

        // The manifest path is built from the primary content directory only:
        // contentDir/bundleHistoryId/tocManifest.json.
        String bundleRootPath =
                environment.getContentDir().getAbsolutePath() + File.separator + bundleHistoryId;

        File f = new File(bundleRootPath + File.separator + "tocManifest.json");

        if (f.exists()) {
            Bundle newBundle = new Bundle();

            try {
                String serializedBundle = FileUtils.readFile(f);

                Gson serializer = new Gson();
                BundleDownloadTask.BundleInfo info = (BundleDownloadTask.BundleInfo)serializer.fromJson(
                        serializedBundle, BundleDownloadTask.BundleInfo.class);
                newBundle.title = info.title;
                newBundle.bundleHistoryId = info.bundleHistoryId;
                newBundle.revision = info.revision;
                newBundle.thumbnailId = info.thumbnailId;
                newBundle.trackBuildNumber = info.trackBuildNumber;
                newBundle.author = info.author;
            }
            catch (IOException e) {
                // A read failure is logged at debug level and treated like a missing manifest: the
                // cache entry is dropped and null is returned.
                LogUtils.logDebugWithThrowable(TAG, "Unable to read manifest file.", e);

                bundleCache.remove(bundleHistoryId);
                return null;
            }
            bundleCache.put(bundleHistoryId, newBundle);
            return newBundle;
        }

        bundleCache.remove(bundleHistoryId);
        return null;
    }

    /**
     * Turns a collection node into a CollectionResult, replacing its localizedNames with the map
     * held in the node's localizedNames child. saveCollections writes that child for every
     * collection it stores, even when it is empty. A null node gives null.
     */
    private CollectionResult toCollectionResult(GraphNode node)
    {
        if (node != null) {
            CollectionResult result = (CollectionResult)node.toObject(CollectionResult.class);
            GraphNode collectionNode = node.getValue(
                    this.store.findSymbol("localizedNames"), GraphNode.class);
            result.localizedNames = collectionNode.toMap();
            return result;
        }

        return null;
    }

    /**
     * Returns a CollectionResult for each id that names a stored collection carrying a
     * client_library_collectionToTitles list. Ids with no node or no list are skipped even when no
     * filter is set. Result order follows the order in which collectionIds is iterated.
     */
    private List filterCollectionResults(Collection collectionIds, Set languages,
            boolean hasDownloadsOnly, boolean isFavoritedOnly)
    {
        Set hasDownloadsSet = new HashSet();

        // Builds the set of qualifying title ids. With hasDownloadsOnly, it holds titles flagged
        // as partly downloaded, limited to the languages and, if asked, to favorites. With only
        // isFavoritedOnly, it holds the ids getAllTitleIds(true) returns.
        if (hasDownloadsOnly) {
            hasDownloadsSet.addAll(getDownloadedTitleIds(languages, isFavoritedOnly));
        }
        else if (isFavoritedOnly) {
            hasDownloadsSet.addAll(getAllTitleIds(isFavoritedOnly));
        }

        List filteredResults = new ArrayList();
        Iterator collectionIdIterator = collectionIds.iterator();
        while (collectionIdIterator.hasNext()) {
            String collectionId = (String)collectionIdIterator.next();
            GraphNode collection =
                this.collectionsObject.getByName(collectionId, GraphNode.class);

            if (collection != null) {
                GraphNode titleIdsList = collection.getValue(
                     this.store.findSymbol("client_library_collectionToTitles"),
                     GraphNode.class);

                if (titleIdsList != null) {
                    // With neither flag set, a collection is kept without looking at its titles.
                    if (!hasDownloadsOnly && !isFavoritedOnly) {
                        filteredResults.add(toCollectionResult(collection));
                    }
                    else {
                        ArrayWriter titleIds = titleIdsList.asArray();
                        for (int i = 0; i < titleIds.size(); i++) {
                            String titleId = (String)titleIds.getElement(i, String.class);

                            // A collection is kept as soon as one of its titles qualifies, and the
                            // break stops it being added twice. For example, with list [a, b] and
                            // qualifying set {b}, the collection is added once when b is reached.
                            if (hasDownloadsSet.contains(titleId)) {
                                filteredResults.add(toCollectionResult(collection));
                                break;
                            }
                        }
                    }
                }
            }
        }

        return filteredResults;
    }

    /**
     * Unions the collection ids listed for each requested language, so a collection holding titles
     * in two requested languages is checked once. languages is passed on so that a downloads-only
     * filter also limits titles by language.
     */
    private List filterByLanguageCollections(Set languages,
            boolean hasDownloadsOnly, boolean isFavoritedOnly)
    {
        Set collectionIds = new HashSet();

        Iterator languagesIterator = languages.iterator();
        while (languagesIterator.hasNext()) {
            String language = (String)languagesIterator.next();

            GraphNode collectionIdsList = this.languageToCollectionsObject.getByName(
                    language, GraphNode.class);

            if (collectionIdsList != null) {
                ArrayWriter collectionIdArray = collectionIdsList.asArray();
                for (int i = 0; i < collectionIdArray.size(); i++) {
                    String collectionId = (String)collectionIdArray.getElement(i, String.class);
                    collectionIds.add(collectionId);
                }
            }
        }

        return filterCollectionResults(collectionIds, languages, hasDownloadsOnly, isFavoritedOnly);
    }

    /**
     * Writes each map entry as a new array node of its ids. Entries whose set is empty write
     * nothing. rebuildIndexes calls this for both indexes, before removeStaleKeys empties the
     * maps.
     */
    private void saveCollectionIndex(GraphDatabase.Editor dbEditor, GraphNode rootNode,
            Map map, String activeBundleIndexRoot)
    {
        Iterator iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry)iterator.next();

            String key = (String)entry.getKey();

            GraphNode jsonArray = dbEditor.newObject();

            ArrayWriter jsonArrayWriter = jsonArray.asArray();

            Set collectionIdSet = (Set)entry.getValue();

            if (!collectionIdSet.isEmpty()) {
                Iterator setIterator = collectionIdSet.iterator();

                while (setIterator.hasNext()) {
                    String collectionId = (String)setIterator.next();

                    jsonArrayWriter.append(dbEditor, collectionId);
                }

                // With a field name, the array goes under that field inside the existing child
                // node named by the key. For collectionsObject this means the collection node must
                // already exist, as saveCollections creates it. Without a field name, the array
                // itself becomes the named child.
                if (activeBundleIndexRoot != null) {
                    GraphNode collectionIdIndex = rootNode.getByName(key, GraphNode.class);

                    collectionIdIndex.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol(activeBundleIndexRoot),
                        jsonArray);
                }
                else {
                    rootNode.setNamedField(dbEditor, key, jsonArray);
                }
            }
        }
    }

    /**
     * Lowers the count for the node's language. A count of 1 removes the language, so getLanguages
     * and hasLanguage stop reporting it; for example, 3 becomes 2. A language with no count is
     * left alone.
     */
    private void decrementLanguageCount(GraphDatabase.Editor dbEditor, GraphNode node)
    {
        String language = node.getValue(
                this.store.findSymbol("language"), String.class);

        Integer count = this.filterLanguageSetObject.getByName(
                language, Integer.class);

        if (count != null) {
            if (count.intValue() == 1) {
                this.filterLanguageSetObject.clearNamedKey(dbEditor, language);
            }
            else {
                this.filterLanguageSetObject.setNamedField(dbEditor, language, count.intValue() - 1);
            }
        }
    }

    /**
     * Migration step run by initialize for libraries at version 2306 or 2307. For each title that
     * has a current bundle, it gives the bundle an index asset or marks the existing one as an
     * index. Titles without a current bundle are skipped.
     */
    private void markIndexAssets(GraphDatabase.Editor dbEditor, GraphNode titlesObject,
            File contentDir, File externalContentDir)
    {
        KeyIterable bundleIdIterator = titlesObject.keyIterator();

        int count = bundleIdIterator.size();
        for (int i = 0; i < count; i++) {
            String bundleId = bundleIdIterator.get(i);

            GraphNode bundle = (GraphNode)titlesObject.getByPath(
                new KeyPath()
                    .addName(bundleId)
                    .addKey(dbEditor.getOrCreateSymbol("client_library_currentBundle")),
                GraphNode.class);

            if (bundle != null) {
                GraphNode indexAsset = bundle.getValue(
                        dbEditor.getOrCreateSymbol("client_library_indexAsset"),
                        GraphNode.class);

                // The new index asset starts at state 1000 when a book manifest exists in either
                // the internal or the external content directory, and at 0 otherwise.
                if (indexAsset == null) {
                    boolean indexDownloaded = ContentUtils.hasBookManifest(contentDir, bundleId) ||
                            ContentUtils.hasBookManifest(externalContentDir, bundleId);

                    bundle.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_indexAsset"),
                            createIndexAsset(bundleId, indexDownloaded ? 1000 : 0, dbEditor));
                }
                else {
                    indexAsset.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_isIndex"), Boolean.TRUE);
                }
            }
        }
        bundleIdIterator.close();
    }

    /**
     * Builds the stored form of a bundle: its own fields plus the structures this class adds.
     * These are a global asset and an index asset, both at state 0, a flattened chapter array and
     * a chapter map keyed by chapterId.
     */
    private GraphNode createBundleObject(Bundle bundle, GraphDatabase.Editor dbEditor)
    {
        GraphNode currentBundle = dbEditor.newObject();

        currentBundle.writeObject(dbEditor, bundle, null);

        GraphNode globalAsset = dbEditor.newObject();

        Key downloadStateKey = dbEditor.getOrCreateSymbol("client_library_downloadState");

        // State 0 is the starting download state for the global asset and for every chapter;
        // getDownloadState also reports 0 when no state is stored.
        Integer notDownloaded = 0;

        globalAsset.setValue(dbEditor, downloadStateKey, notDownloaded);

        globalAsset.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_bundleHistoryId"),
                bundle.bundleHistoryId);

        currentBundle.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_globalAsset"),
                globalAsset);

        currentBundle.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_indexAsset"),
                createIndexAsset(bundle.bundleHistoryId, 0, dbEditor));

        GraphNode flattenedChaptersObject = dbEditor.newObject();

        currentBundle.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_flattenedChapters"),
                flattenedChaptersObject);

        ArrayWriter flattenedChaptersArray = flattenedChaptersObject.asArray();

        GraphNode chaptersMapObject = dbEditor.newObject();

        currentBundle.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_chapters"),
                chaptersMapObject);

        // The chapter walk runs over parts.units of the written bundle. The bundle must carry that
        // array, since the cast result is used without a null check.
        ArrayWriter partsArray = ((GraphNode)currentBundle.getByPath(
                new KeyPath()
                    .addKey(dbEditor.getOrCreateSymbol("parts"))
                    .addKey(dbEditor.getOrCreateSymbol("units")),
                GraphNode.class)).asArray();

        // Order counter shared across all units, starting at 1. For example, units with 2 and 3
        // chapters give orders 1, 2 for the first and 3, 4, 5 for the second.
        int n = 1;

        for (int i = 0; i < partsArray.size(); i++) {
            GraphNode part = (GraphNode)partsArray.getElement(i, GraphNode.class);

            if (part != null) {
                GraphNode chapters = part.getValue(
                        dbEditor.getOrCreateSymbol("chapters"), GraphNode.class);

                if (chapters != null) {
                    ArrayWriter chaptersArray = chapters.asArray();
                    for (int j = 0; j < chaptersArray.size(); j++) {
                        GraphNode chapter = (GraphNode)chaptersArray.getElement(j, GraphNode.class);

                        if (chapter != null) {
                            chapter.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_bundleHistoryId"),
                                    bundle.bundleHistoryId);

                            chapter.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_downloadState"),
                                    notDownloaded);

                            chapter.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_deviceBundlePartOrder"),
                                    n);

                            n++;

                            // Every non-null chapter goes into the flattened array in order, but
                            // only chapters with a chapterId are also reachable through the
                            // chapter map that getChapter and the download queries use.
                            flattenedChaptersArray.append(dbEditor, chapter);

                            String chapterId = chapter.getValue(
                                    dbEditor.getOrCreateSymbol("chapterId"),
                                    String.class);

                            if (chapterId != null) {
                                chaptersMapObject.setNamedField(dbEditor, chapterId, chapter);
                            }
                        }
                    }
                }
            }
        }

        return currentBundle;
    }

    /**
     * Builds an index asset with the given state. The isIndex flag set here is absent from the
     * global asset built in createBundleObject.
     */
    private GraphNode createIndexAsset(String bundleHistoryId, int downloadState,
            GraphDatabase.Editor dbEditor)
    {
        GraphNode indexAsset = dbEditor.newObject();

        indexAsset.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_downloadState"),
                downloadState);

        indexAsset.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_bundleHistoryId"),
                bundleHistoryId);

        indexAsset.setValue(dbEditor,
                dbEditor.getOrCreateSymbol("client_library_isIndex"), Boolean.TRUE);

        return indexAsset;
    }

    /**
     * Brings a title's download flags in line with files already on disk. updateBundles calls it
     * for each title whose bundle it stores.
     */
    private void refreshDownloadState(GraphNode titleObject)
    {
        // The sync manager and data provider are fetched once and kept. If either is still null
        // afterwards, the matching step below is skipped.
        if (this.historyTracker == null) {
            this.historyTracker = this.sdkFactory.getSyncManager();
        }

        if (this.downloadQueue == null) {
            this.downloadQueue = this.sdkFactory.getDataProvider();
        }

        String bundleHistoryId = titleObject.getValue(
                this.store.findSymbol("s9id"), String.class);

        String rootPath =
                environment.getContentDir().getAbsolutePath() + File.separator + bundleHistoryId;

        File rootDir = new File(rootPath);
        // A title with no content directory is left untouched. A directory without the assets
        // subdirectory also changes nothing.
        if (!rootDir.exists()) {
            return;
        }

        File assetsDir = new File(rootDir, ASSETS_DIR);
        // When assets exist, the global asset goes to 1000 and the title is flagged as partly
        // downloaded. The SD-card flag is copied from the current preference, and the title is
        // handed to sync and to the renewal queue.
        if (assetsDir.exists()) {
            GraphNode globalAsset = getGlobalAsset(bundleHistoryId);

            setDownloadState(globalAsset, 1000);

            setHasSomePartsDownloaded(titleObject, true);
            setStoreOnSdCard(titleObject,
                    environment.getPreferencesStore().getStoreBooksOnSdCard());

            if (historyTracker != null) {
                this.historyTracker.scheduleSync(bundleHistoryId, ScopeType.BUNDLE_HISTORY);
            }

            if (downloadQueue != null) {
                this.downloadQueue.enqueue(bundleHistoryId);
            }

            ArrayWriter flattenedChaptersArray = getFlattenedChapters(bundleHistoryId);
            for (int i = 0; i < flattenedChaptersArray.size(); i++) {
                GraphNode chapter =
                    (GraphNode)flattenedChaptersArray.getElement(i, GraphNode.class);

                String chapterId =
                        chapter.getValue(this.store.findSymbol("chapterId"),
                                String.class);

                if (chapterId == null) {
                    continue;
                }
                // A chapter is marked 1000 only if a file named by its chapterId exists in the
                // title's directory. Chapters without a file, or without a chapterId, keep their
                // current state.
                File f = new File(rootPath, chapterId);
                if (f.exists()) {
                    setDownloadState(chapter, 1000);
                }
            }
        }
    }

    /**
     * Drops the title's client_library_latestBundle field and compacts the database; the title
     * must exist, since its node is used without a null check.
     */
    public void removeLatestBundle(final String bundleHistoryId)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                GraphNode titleObject = getTitleObject(bundleHistoryId);

                titleObject.clearKey(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_latestBundle"));

                dbEditor.compact();
            }

        });
    }

    /**
     * True only when the title exists and carries a content update bundle, the same condition the
     * update-related checks below start from.
     */
    public boolean isUpdateAvailable(String bundleHistoryId)
    {
        GraphNode node = getTitleObject(bundleHistoryId);

        return (node != null) && (hasContentUpdateBundle(node));
    }

    public void removeTitle(final String bundleHistoryId)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                // The language count is lowered before the title node is cleared, because
                // decrementLanguageCount reads the language from that node. Collection indexes and
                // the manifest cache are not changed here.
                decrementLanguageCount(dbEditor,
                    titlesObject.getByName(bundleHistoryId, GraphNode.class));
                titlesObject.clearNamedKey(dbEditor, bundleHistoryId);
                dbEditor.compact();
            }
        });
    }

    /**
     * Builds two chapter queries over the current bundle and returns their GT comparison. The
     * first holds owned chapters whose state is below 1000; the second holds chapters with a
     * nonzero request order. Returns false when the title, its owned ids or its chapter map is
     * missing.
     */
    public boolean isDownloadComplete(String bundleHistoryId)
    {
        GraphNode titleObject = this.titlesObject.getByName(bundleHistoryId,
                GraphNode.class);

        if (titleObject != null) {
            GraphNode ownedChapterIds = titleObject.getValue(
                    this.store.findSymbol("client_library_ownedChapterIds"), GraphNode.class);

            if (ownedChapterIds != null) {
                GraphNode chapters = (GraphNode)titleObject.getByPath(
                        new KeyPath()
                            .addKey(this.store.findSymbol("client_library_currentBundle"))
                            .addKey(this.store.findSymbol("client_library_chapters")),
                        GraphNode.class);

                if (chapters != null) {
                    Query unfinishedQuery = Query.intersect(
                            ownedChapterIds.selectStringKeys(),
                            chapters.findByKey(
                                    this.store.findSymbol("client_library_downloadState"),
                                    GraphNode.Operator.LT, 1000));

                    Query pendingQuery = chapters.findByKey(
                                    this.store.findSymbol("client_library_downloadRequestOrder"),
                                    GraphNode.Operator.NE, 0);

                    Query outstandingQuery = Query.compare(
                            Query.asValues(unfinishedQuery),
                            GraphNode.Operator.GT,
                            Query.asValues(pendingQuery));

                    boolean outstandingChapters = this.store.queryBoolean(outstandingQuery);

                    return outstandingChapters;
                }
            }
        }

        return false;
    }

    /**
     * Delegates to setIndexId with a fixed id and priorityChange false, so the write goes through
     * store.execute.
     */
    public void clearIndexId(String bundleHistoryId)
    {
        setIndexId(bundleHistoryId, "00000000000000000000000000000000", false);
    }

    /**
     * A title without the flag counts as having nothing downloaded.
     */
    public boolean hasSomePartsDownloaded(GraphNode titleObject)
    {
        Boolean hasSomePartsDownloaded = titleObject.getValue(
                this.store.findSymbol("client_library_hasSomePartsDownloaded"), Boolean.class);

        return (hasSomePartsDownloaded != null) ? hasSomePartsDownloaded.booleanValue() : false;
    }

    public String getLibraryFilePath()
    {
        return this.store.dumpToFile(this.libraryObject, "dalnotix-library");
    }

    /**
     * Same check as hasSomePartsDownloaded, but by id. An unknown id gives false, which makes
     * loadBundleManifest drop any cached manifest for it.
     */
    public boolean hasSomePartsDownloadedById(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_hasSomePartsDownloaded"));

        Boolean hasSomePartsDownloaded = (Boolean)this.titlesObject.getByPath(keyPath,
                Boolean.class);

        return (hasSomePartsDownloaded != null) ? hasSomePartsDownloaded.booleanValue() : false;
    }

    public String serialize(GraphNode titleData)
    {
        return this.store.dumpToString(titleData);
    }

    /**
     * True when the store's query over the request-order key gives a value above zero; a null
     * query gives false.
     */
    public boolean hasPendingDownloadRequests()
    {
        Query q = this.store.buildQuery(this.store.findSymbol(
                "client_library_downloadRequestOrder"), 2, false, false, false, -1);

        return (q != null) && (this.store.queryLong(Query.asValues(q)) > 0L);
    }

    /**
     * Only titles with a content update are considered. Returns true if the global asset, the
     * index asset, or any chapter named in the update part list is exactly at state. Those
     * chapters are looked up in the current bundle's chapter map, not in the update bundle.
     */
    public boolean hasPartsInState(String bundleHistoryId, int state)
    {
        if (isUpdateAvailable(bundleHistoryId)) {
            GraphNode globalAsset = getGlobalAsset(bundleHistoryId);

            if ((globalAsset != null) && (getDownloadState(globalAsset) == state)) {
                return true;
            }

            GraphNode indexAsset = getIndexAsset(bundleHistoryId);

            if ((indexAsset != null) && (getDownloadState(indexAsset) == state)) {
                return true;
            }

            GraphNode titleObject = getTitleObject(bundleHistoryId);

            if (titleObject != null) {
                List parts = titleObject.getList(
                        "client_library_contentUpdateBundlePartList", BundlePart.class);

                if (parts != null) {
                    Iterator iterator = parts.iterator();

                    while (iterator.hasNext()) {
                        BundlePart part = (BundlePart)iterator.next();

                        GraphNode chapter = getChapter(bundleHistoryId, part.chapterId);

                        if ((chapter != null) && (getDownloadState(chapter) == state)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Goes through getBundle, so it can also read the manifest from disk and refresh bundleCache.
     */
    public boolean hasBundle(String bundleHistoryId)
    {
        return getBundle(bundleHistoryId) != null;
    }

    /**
     * Uses queryTitles sorted by sortable title with no download, language or collection filter.
     * It returns an empty list when queryTitles gives null, for example before the first
     * syncTitles.
     */
    public List getAllTitleIds(boolean isFavoritedOnly)
    {
        List libraryVec = new ArrayList();

        GraphCursor cursor = queryTitles(SortField2.TITLE, null, null, null, null, isFavoritedOnly);
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                GraphNode node = (GraphNode)cursor.readAs(i, GraphNode.class);

                String s9id = node.getValue(this.store.findSymbol("s9id"),
                        String.class);

                libraryVec.add(s9id);
            }
            cursor.close();
        }

        return libraryVec;
    }

    /**
     * True when the title's current bundle has a global asset; createBundleObject adds one to
     * every bundle it builds.
     */
    public boolean hasLocalBundle(String bundleHistoryId)
    {
        return getGlobalAsset(bundleHistoryId) != null;
    }

    /**
     * Reads the title's owned-chapter map, which syncTitles fills with true for each chapter id. A
     * missing title, map or entry gives false.
     */
    public boolean ownsChapter(String bundleHistoryId, String chapterId)
    {
        Boolean owned = (Boolean)this.titlesObject.getByPath(
                new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_ownedChapterIds"))
                    .addName(chapterId),
                Boolean.class);

        return (owned == null) ? false : owned;
    }

    public boolean isFavorited(String bundleHistoryId)
    {
        Boolean isFavorited = (Boolean)this.titlesObject.getByPath(
                new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_isFavorited")),
                Boolean.class);

        return (isFavorited != null) ? isFavorited.booleanValue() : false;
    }

    /**
     * Returns the node from the current bundle's chapter map. updateDownloadStates and
     * setDownloadState change this node's state through queries and direct writes.
     */
    public GraphNode getChapter(String bundleHistoryId, String chapterId)
    {
        return (GraphNode)this.titlesObject.getByPath(
                new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_currentBundle"))
                    .addKey(this.store.findSymbol("client_library_chapters"))
                    .addName(chapterId),
                GraphNode.class);
    }

    public boolean isStoredOnSdCard(String bundleHistoryId)
    {
        Boolean storeBookOnSdCard = (Boolean)this.titlesObject.getByPath(
                new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_storeBookOnSdCard")),
                Boolean.class);

        return (storeBookOnSdCard != null) ? storeBookOnSdCard.booleanValue() : false;
    }

    /**
     * Reads the chapters field of the given node, such as a parts/units entry. It returns null
     * when the field is missing or is not an array.
     */
    public ArrayWriter getChapters(GraphNode bundle)
    {
        GraphNode chaptersMap = bundle.getValue(this.store.findSymbol(
                "chapters"), GraphNode.class);

        if ((chaptersMap != null) && (chaptersMap.isArray())) {
            return chaptersMap.asArray();
        }

        return null;
    }

    /**
     * Depends on the titlesInitialized symbol, which syncTitles creates. Until the first sync,
     * queryTitles and the id lists built on it return null or empty results.
     */
    public boolean isInitialized()
    {
        return this.store.findSymbol("titlesInitialized") != null;
    }

    /**
     * Null or empty ids give null, as does an id with no stored collection.
     */
    public CollectionResult getCollectionResult(String collectionId)
    {
        if (!TextUtils.isEmpty(collectionId)) {
            return toCollectionResult(
                this.collectionsObject.getByName(collectionId, GraphNode.class));
        }

        return null;
    }

    /**
     * The title is looked up before the write is submitted, and an unknown id is ignored.
     * setFavoritedFlag does the same write for a node already in hand, using execute.
     */
    public void setFavorited(final String bundleHistoryId, final boolean isFavorited)
    {
        final GraphNode titleObject = getTitleObject(bundleHistoryId);
        if (titleObject != null) {
            final GraphDatabase store = this.store;
            if (store != null) {
                store.submit(new GraphListener() {
                    public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                        titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_isFavorited"), isFavorited);
                    }
                });
            }
        }
    }

    /**
     * Only moves the timestamp forward: the write happens when the new value exceeds the stored
     * one, and a missing value counts as 0. The value is stored truncated to a long, so with 100
     * stored, 100.5 returns true yet still stores 100, and 99.9 returns false.
     */
    public boolean setLastReadTimestamp(final String bundleHistoryId,
                final double lastReadTimestamp)
    {
        final GraphNode titleObject = getTitleObject(bundleHistoryId);

        if (titleObject != null) {
            if (lastReadTimestamp > getLastReadTimestamp(titleObject)) {
                final GraphDatabase store = this.store;
                if (store != null) {
                    store.submit(new GraphListener() {
                        public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                            titleObject.setValue(dbEditor,
                                dbEditor.getOrCreateSymbol("client_library_lastReadTimestamp"),
                                (long)lastReadTimestamp);
                        }
                    });

                    return true;
                }
            }
        }

        return false;
    }

    public List listTitles(Set languages, boolean hasDownloadsOnly, boolean isFavoritedOnly)
    {
        // languages must not be null. An empty set or one holding ALL_LANGUAGES lists every
        // collection.
        if ((languages.isEmpty()) || (languages.contains(ALL_LANGUAGES))) {
            return collectAllTitles(hasDownloadsOnly, isFavoritedOnly);
        }

        return filterByLanguageCollections(languages, hasDownloadsOnly, isFavoritedOnly);
    }

    @SneakyThrows
    public void initialize(UserProfile userProfile)
    {
        this.environment = userProfile;

        final GraphDatabase store = userProfile.getObjectGraph();

        this.sdkFactory = AppServices.getInstance();

        boolean success = store.execute(new GraphListener() {
             public void run(GraphDatabase store, GraphDatabase.Editor dbEditor)
                     throws AbortTransactionException {
                 Key libraryKey = dbEditor.getOrCreateSymbol("library");

                 GraphNode libraryObject = (GraphNode)store.getRootObject().getValue(
                                           libraryKey, GraphNode.class);

                 if (libraryObject == null) {
                     libraryObject = dbEditor.newObject();

                     store.getRootObject().setValue(dbEditor, libraryKey, libraryObject);
                 }

                 Key libraryVersionKey = dbEditor.getOrCreateSymbol("libraryVersion");

                 Number libraryVersion = libraryObject.getValue(
                                         libraryVersionKey, Number.class);

                 // A library with no stored version is treated as new. Titles already present
                 // without a version abort the transaction.
                 boolean firstLaunch = libraryVersion == null;

                 Key titlesKey = dbEditor.getOrCreateSymbol("titles");

                 GraphNode titlesObject = libraryObject.getValue(
                         titlesKey, GraphNode.class);

                 if ((titlesObject != null) && (firstLaunch == true)) {
                     throw new AbortTransactionException("Bad library version");
                 }

                 // A new library starts at 2308, so the migration below skips it.
                 if (firstLaunch == true) {
                     libraryVersion = Integer.valueOf(2308);

                     libraryObject.setValue(dbEditor, libraryVersionKey, libraryVersion);
                 }

                 // The field is set before the version checks, so after an abort for a version
                 // below 2306 it is already non-null and the generic failure message is the one
                 // thrown.
                 Library.this.libraryVersion = libraryVersion;

                 if (titlesObject == null) {
                     titlesObject = dbEditor.newObject();

                     libraryObject.setValue(dbEditor, titlesKey, titlesObject);
                 }

                 Key updateRequestsKey = dbEditor.getOrCreateSymbol("bundleUpdateList");

                 GraphNode bundleUpdateListObject = (GraphNode)store.getRootObject().getValue(
                         updateRequestsKey, GraphNode.class);

                 if (bundleUpdateListObject == null) {
                     bundleUpdateListObject = dbEditor.newObject();

                     store.getRootObject().setValue(dbEditor,
                             updateRequestsKey, bundleUpdateListObject);
                 }

                 Key languagesKey = dbEditor.getOrCreateSymbol("filterLanguageSet");

                 GraphNode languageSetObject = (GraphNode)store.getRootObject().getValue(
                         languagesKey, GraphNode.class);

                 if (languageSetObject == null) {
                     languageSetObject = dbEditor.newObject();

                     store.getRootObject().setValue(dbEditor,
                             languagesKey, languageSetObject);
                 }

                 Key collectionsKey = dbEditor.getOrCreateSymbol("collections");

                 GraphNode collectionsObject = (GraphNode)store.getRootObject().getValue(
                         collectionsKey, GraphNode.class);

                 if (collectionsObject == null) {
                     collectionsObject = dbEditor.newObject();

                     store.getRootObject().setValue(dbEditor,
                         collectionsKey, collectionsObject);
                 }

                 Key languageToCollectionsKey = dbEditor.getOrCreateSymbol(
                         "languageToCollections");

                 GraphNode languageToCollectionsObject = (GraphNode)store.getRootObject().getValue(
                         languageToCollectionsKey, GraphNode.class);

                 if (languageToCollectionsObject == null) {
                     languageToCollectionsObject = dbEditor.newObject();

                     store.getRootObject().setValue(dbEditor,
                         languageToCollectionsKey, languageToCollectionsObject);
                 }

                 // Versions below 2306 abort. Versions 2306 and 2307 get index assets marked by
                 // markIndexAssets and are raised to 2308 within the same transaction.
                 if (libraryVersion.intValue() < 2306) {
                     throw new AbortTransactionException(
                             "Unsupported library version; must reinstall app");
                 }
                 else if (libraryVersion.intValue() < 2308) {
                     Library.this.markIndexAssets(dbEditor, titlesObject,
                             environment.getContentDir(),
                             environment.getExternalBundlesDir());

                     libraryVersion = Integer.valueOf(2308);

                     Library.this.libraryVersion = libraryVersion;

                     libraryObject.setValue(dbEditor, libraryVersionKey, libraryVersion);
                 }

                 Key currentDownloadOrderSymbol = dbEditor.getOrCreateSymbol(
                             "client_library_currentDownloadOrder");

                 Number currentDownloadOrder = libraryObject.getValue(
                             currentDownloadOrderSymbol, Number.class);

                 // A library without a stored order starts counting download requests from 0.
                 if (currentDownloadOrder == null) {
                     Library.this.currentDownloadOrder = 0L;

                     libraryObject.setValue(dbEditor,
                             currentDownloadOrderSymbol, Long.valueOf(0L));
                 }
                 else {
                     Library.this.currentDownloadOrder = currentDownloadOrder.longValue();
                 }

                 // These symbols are created up front so that findSymbol, used outside
                 // transactions by the reads in this class, finds them even before any node uses
                 // them.
                 dbEditor.getOrCreateSymbol("client_library_downloadRequestOrder");

                 dbEditor.getOrCreateSymbol("client_library_hasSomePartsDownloaded");

                 dbEditor.getOrCreateSymbol("client_library_currentBundle");

                 dbEditor.getOrCreateSymbol("client_library_sortableTitle");

                 dbEditor.getOrCreateSymbol("client_library_lastReadTimestamp");

                 dbEditor.getOrCreateSymbol("client_library_isFavorited");

                 dbEditor.getOrCreateSymbol("trackName");

                 dbEditor.getOrCreateSymbol("commit");
             }
         });

        // A failed transaction always ends in LibraryException. The message differs only by
        // whether a version was read before the failure.
        if (!success) {
            if (this.libraryVersion == null) {
                throw new LibraryException("Failed creating the library and bundles objects, "
                        + "or the library version is missing");
            }
            throw new LibraryException("Failed creating the library and bundles objects");
        }

        // The root nodes are read back after the transaction. The fields are assigned only when
        // every node is present, and each missing node raises its own exception.
        // filterLanguageSetObject is assigned before the last two checks, so it can be set even
        // when one of them throws.
        GraphNode library = (GraphNode)store.getRootObject().getValue(
                                           store.findSymbol("library"), GraphNode.class);
        if (library != null) {
            GraphNode bundles = library.getValue(store.findSymbol("titles"),
                                               GraphNode.class);
            if (bundles != null) {
                GraphNode bundleUpdateList = (GraphNode)store.getRootObject().getValue(
                        store.findSymbol("bundleUpdateList"), GraphNode.class);

                if (bundleUpdateList != null) {
                    GraphNode filterLanguageSet = (GraphNode)store.getRootObject().getValue(
                            store.findSymbol("filterLanguageSet"), GraphNode.class);
                    if (filterLanguageSet != null) {
                        filterLanguageSetObject = filterLanguageSet;

                        GraphNode collections = (GraphNode)store.getRootObject().getValue(
                                store.findSymbol("collections"), GraphNode.class);
                        if (collections != null) {
                            GraphNode languageToCollections = (GraphNode)store.getRootObject().getValue(
                                    store.findSymbol("languageToCollections"),
                                    GraphNode.class);
                            if (languageToCollections != null) {
                                this.collectionsObject = collections;
                                this.languageToCollectionsObject = languageToCollections;

                                this.bundleUpdateListObject = bundleUpdateList;
                                this.titlesObject = bundles;

                                this.libraryObject = library;
                                this.store = store;
                            }
                            else {
                                throw new LibraryException("Failed to obtain the "
                                        + "languageCollectionsMap object");
                            }
                        }
                        else {
                            throw new LibraryException("Failed to obtain the collections object");
                        }
                    }
                    else {
                        throw new LibraryException("Failed to obtain the filterLanguageSet object");
                    }
                }
                else {
                    throw new LibraryException("Failed to obtain the bundleUpdateList object");
                }
            }
            else {
                throw new LibraryException("Failed to obtain the bundles object");
            }
        }
        else {
            throw new LibraryException("Failed to obtain the library object");
        }
    }

    /**
     * Returns the ids of owned chapters in the current bundle whose download state compares to
     * state with op. It returns null when the title, its chapter map or its owned-id map is
     * missing.
     */
    Query queryBundleChapters(String bundleHistoryId, GraphNode.Operator op, int state)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("client_library_chapters"));

        if (this.titlesObject == null) {
            return null;
        }

        GraphNode chaptersMap = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (chaptersMap == null) {
            return null;
        }

        KeyPath ownedChaptersPath = new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_ownedChapterIds"));

        GraphNode ownedChapterIds = (GraphNode)this.titlesObject.getByPath(
                ownedChaptersPath, GraphNode.class);

        if (ownedChapterIds == null) {
            return null;
        }

        Query ownedChaptersQuery = Query.intersect(
                ownedChapterIds.selectStringKeys(),
                chaptersMap.findByKey(
                        this.store.findSymbol("client_library_downloadState"),
                        op, state));

        return ownedChaptersQuery;
    }

    /**
     * Writes the in-memory collection and language indexes into the graph. The callback, which may
     * be null, runs only on success.
     */
    public void rebuildIndexes(final LibraryManager.RefreshCallback callback)
    {
        this.store.submit(new GraphListener() {
            public void onSuccess() {
                super.onComplete();

                if (callback != null) {
                    callback.onRefreshed();
                }
            }

            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                // Saving must come before removeStaleKeys, because removeStaleKeys empties the map
                // when it ends. For collections it also deletes every stored collection whose id
                // no title added since the last rebuild.
                saveCollectionIndex(dbEditor, collectionsObject, collectionToTitles,
                                    "client_library_collectionToTitles");
                removeStaleKeys(dbEditor, collectionsObject, collectionToTitles);

                saveCollectionIndex(dbEditor, languageToCollectionsObject, languageToCollections,
                                    null);
                removeStaleKeys(dbEditor, languageToCollectionsObject, languageToCollections);
            }
        });
    }

    /**
     * Reads the commit field of the title's current bundle; null when the title or its current
     * bundle is missing.
     */
    public String getCommit(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"));

        GraphNode bundle = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (bundle == null) {
            return null;
        }

        return bundle.getValue(this.store.findSymbol("commit"), String.class);
    }

    /**
     * The title must exist, since its node is used without a null check. Returns null when the
     * title has no content update.
     */
    public GraphNode getContentUpdateBundle(String bundleHistoryId)
    {
        GraphNode titleObject = getTitleObject(bundleHistoryId);

        return titleObject.getValue(
                this.store.findSymbol("client_library_contentUpdateBundle"),
                GraphNode.class);
    }

    /**
     * Forces the next manifest read for this id to go back to the file.
     */
    public void evictManifest(String bundleHistoryId)
    {
        this.bundleCache.remove(bundleHistoryId);
    }

    /**
     * The node must carry an integer revision; a missing value fails on unboxing.
     */
    public int getRevisionValue(GraphNode object)
    {
        return ((Integer)object.getValue(this.store.findSymbol(
                "revision"), Integer.class)).intValue();
    }

    void clearDownloadRequestOrder(final GraphNode object)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                object.clearKey(dbEditor,
                    dbEditor.getOrCreateSymbol("client_library_downloadRequestOrder"));
            }
        });
    }

    /**
     * Counts the nodes the store's query returns for the content-update key; 0 when the query
     * gives no cursor.
     */
    public int countPendingContentUpdates()
    {
        GraphCursor cursor =
            this.store.query(this.store.findSymbol("client_library_contentUpdateBundle"), 1);

        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Points the title's current bundle at another bundle node stored in the title under the field
     * named newBundleId, then compacts. Each missing piece throws AssertionError inside the
     * transaction, as does a missing s9id on either bundle.
     */
    void switchCurrentBundle(final String bundleHistoryId, final String newBundleId)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                GraphNode titleObject = titlesObject.getByName(
                        bundleHistoryId, GraphNode.class);

                if (titleObject == null) {
                    throw new AssertionError("Cannot find the title");
                }

                GraphNode newBundleObject = (GraphNode)titleObject.getByKeyName(
                        newBundleId, GraphNode.class);
                if (newBundleObject == null) {
                    throw new AssertionError("Missing bundle");
                }

                Key currentBundleKey = dbEditor.getOrCreateSymbol("client_library_currentBundle");

                GraphNode currentBundleObject = titleObject.getValue(
                        currentBundleKey, GraphNode.class);

                if (currentBundleObject == null) {
                    throw new AssertionError("Missing current bundle");
                }

                String newId = (String)newBundleObject.getByKeyName("s9id", String.class);

                String oldId = (String)currentBundleObject.getByKeyName("s9id", String.class);

                if ((newId == null) || (oldId == null)) {
                    throw new AssertionError("Corrupt bundle objects");
                }

                titleObject.setValue(dbEditor, currentBundleKey, newBundleObject);

                dbEditor.compact();
            }
        });
    }

    /**
     * Converts the whole current bundle node, with no manifest overlay, unlike getBundle and
     * getBundleInfo.
     */
    public Bundle getCurrentBundle(GraphNode titleData)
    {
        GraphNode object = titleData.getValue(
                this.store.findSymbol("client_library_currentBundle"), GraphNode.class);

        if (object == null) {
            return null;
        }
        return (Bundle)object.toObject(Bundle.class);
    }

    /**
     * Resets owned chapters whose state compares to state with op back to 0 and strips their
     * request order, type and auto-download flag. The global and index assets get the same reset
     * when their own state matches. swap true runs the work through execute, false through submit.
     */
    public void updateDownloadStates(final String bundleHistoryId, final GraphNode.Operator op,
            final int state, boolean swap)
    {
        final Query query = queryChaptersInState(bundleHistoryId, op, state);
        if (query == null) {
            return;
        }

        GraphListener callback = new GraphListener() {
            private boolean matches(GraphNode downable, GraphNode.Operator operator,
                    int state) {
                // The assets are not in the chapter query, so their states are compared here in
                // Java with the same operator.
                int dbState = getDownloadState(downable);

                switch (operator) {
                case EQ:
                    return dbState == state;
                case NE:
                    return dbState != state;
                case LT:
                    return dbState < state;
                case LE:
                    return dbState <= state;
                case GT:
                    return dbState > state;
                case GE:
                    return dbState >= state;
                default:
                    return false;
                }
            }

            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                dbEditor.putValue(query,
                        dbEditor.getOrCreateSymbol("client_library_downloadState"), 0);

                dbEditor.removeEdges(query,
                    dbEditor.getOrCreateSymbol("client_library_downloadRequestOrder"));
                dbEditor.removeEdges(query,
                    dbEditor.getOrCreateSymbol("client_library_downloadType"));
                dbEditor.removeEdges(query,
                    dbEditor.getOrCreateSymbol("client_library_triggeredByAutoDownload"));

                GraphNode globalAsset = Library.this.getGlobalAsset(bundleHistoryId);

                // setDownloadState with 0 does not clear the asset's request order, since only
                // states of 1000 and above do that.
                if ((globalAsset != null) && (matches(globalAsset, op, state))) {
                    Library.this.setDownloadState(globalAsset, 0);
                }

                GraphNode indexAsset = Library.this.getIndexAsset(bundleHistoryId);

                if ((indexAsset != null) && (matches(indexAsset, op, state))) {
                    Library.this.setDownloadState(indexAsset, 0);
                }
            }
        };
        if (swap) {
            this.store.execute(callback);
        } else {
            this.store.submit(callback);
        }
    }

    /**
     * Returns the current bundle with a manifest overlay. When the title has a manifest and its
     * revision differs, six fields are copied from the manifest. For example, graph revision 4 and
     * manifest revision 5 give a bundle with revision 5 and the manifest's title and author. Equal
     * revisions keep the graph values.
     */
    public Bundle getBundle(String bundleHistoryId)
    {
        if (this.store == null) {
            return null;
        }

        KeyPath currentBundleKey = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"));

        if (this.titlesObject == null) {
            return null;
        }

        GraphNode bundleObject = (GraphNode)this.titlesObject.getByPath(
                currentBundleKey, GraphNode.class);

        if (bundleObject == null) {
            return null;
        }

        Bundle bundle = (Bundle)bundleObject.toObject(Bundle.class);

        Bundle manifest = loadBundleManifest(bundleHistoryId);
        if ((manifest != null) && (bundle != null) && (bundle.revision != manifest.revision)) {
            bundle.bundleHistoryId = manifest.bundleHistoryId;

            bundle.title = manifest.title;

            bundle.revision = manifest.revision;

            bundle.author = manifest.author;

            bundle.thumbnailId = manifest.thumbnailId;

            bundle.trackBuildNumber = manifest.trackBuildNumber;
        }

        return bundle;
    }

    /**
     * LE 1000 matches every owned chapter at state 1000 or below, so all of them return to 0
     * through execute.
     */
    public void requestDownload(String bundleHistoryId)
    {
        updateDownloadStates(bundleHistoryId, GraphNode.Operator.LE, 1000, true);
    }

    /**
     * Reads s9id of the title's current bundle; null when any step of the path is missing.
     */
    public String getCurrentBundleId(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("s9id"));

        return (String)this.titlesObject.getByPath(keyPath, String.class);
    }

    /**
     * Replaces or removes the title's content update. A null bundle clears the update bundle, and
     * a null list clears the part list, each independently. The title is looked up before the
     * transaction and must exist.
     */
    public void setContentUpdate(final String bundleHistoryId, final Bundle bundle,
            final List bundleParts)
    {
        final GraphNode titleObject = getTitleObject(bundleHistoryId);

        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                if (bundle == null) {
                    titleObject.clearKey(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_contentUpdateBundle"));
                }
                else {
                    titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_contentUpdateBundle"),
                            createBundleObject(bundle, dbEditor));
                }

                if (bundleParts == null) {
                    titleObject.clearKey(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_contentUpdateBundlePartList"));
                }
                else {
                    // The part list is copied into a new ArrayList before it is written.
                    titleObject.writeListField(dbEditor,
                            "client_library_contentUpdateBundlePartList",
                            new ArrayList(bundleParts));
                }

                dbEditor.collect();
            }
        });
    }

    public String getIndexId(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"));

        if (this.titlesObject == null) {
            return null;
        }

        GraphNode bundle = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (bundle == null) {
            return null;
        }

        return bundle.getValue(
                this.store.findSymbol("client_library_indexId"), String.class);
    }

    /**
     * Stores indexId on the title's current bundle; titles without one are left as they are. Here
     * priorityChange true selects submit, the opposite of the swap flag in updateDownloadStates.
     */
    public void setIndexId(final String bundleHistoryId, final String indexId,
            boolean priorityChange)
    {
        GraphListener callback = new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                KeyPath keyPath = new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(Library.this.store.findSymbol("client_library_currentBundle"));

                if (Library.this.titlesObject == null) {
                    return;
                }

                GraphNode bundle = (GraphNode)Library.this.titlesObject.getByPath(
                        keyPath, GraphNode.class);

                if (bundle != null) {
                    bundle.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (priorityChange) {
            this.store.submit(callback);
        } else {
            this.store.execute(callback);
        }
    }

    /**
     * Reads bundlePartId of a chapter in the current bundle's chapter map; null when the path is
     * incomplete.
     */
    public String getBundlePartId(String bundleHistoryId, String chapterId)
    {
        KeyPath bundleObjectPath = new KeyPath()
                    .addName(bundleHistoryId)
                    .addKey(this.store.findSymbol("client_library_currentBundle"))
                    .addKey(this.store.findSymbol("client_library_chapters"))
                    .addName(chapterId)
                    .addKey(this.store.findSymbol("bundlePartId"));

        return (String)this.titlesObject.getByPath(bundleObjectPath,
                String.class);
    }

    /**
     * Tags a node as a download request with the next order number, its type and whether it was
     * triggered by an auto-download.
     */
    void enqueueDownload(final GraphNode downloadable, final int type, final boolean autoDownload)
    {
        // The counter is raised in memory before the transaction, so back-to-back calls get
        // distinct rising orders; for example, 7 becomes 8 and the node gets 8. The in-memory
        // counter is not lowered if the write fails.
        this.currentDownloadOrder += 1L;

        final long order = this.currentDownloadOrder;

        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                libraryObject.setValue(dbEditor,
                        Library.this.store.findSymbol("client_library_currentDownloadOrder"),
                        Long.valueOf(order));

                downloadable.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_downloadRequestOrder"),
                        Long.valueOf(order));

                downloadable.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_downloadType"), Integer
                        .valueOf(type));

                downloadable.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_triggeredByAutoDownload"),
                        autoDownload);
            }
        });
    }

    /**
     * Returns the raw current bundle node, or null; the title map must be set.
     */
    public GraphNode getCurrentBundleGraph(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"));

        GraphNode object = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        return object;
    }

    /**
     * A null node only logs a warning with a stack trace.
     */
    public void setDownloadState(final GraphNode downloadable, final int newState)
    {
        if (downloadable == null) {
            Log.w(TAG, "downloadable is null", new Exception());
            return;
        }

        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                downloadable.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_downloadState"), newState);

                // A state of 1000 or more also removes the request order, type and auto-download
                // flag, which takes the node out of getDownloadRequests. A state such as 500
                // leaves them in place.
                if (newState >= 1000) {
                    downloadable.clearKey(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_downloadRequestOrder"));

                    downloadable.clearKey(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_downloadType"));

                    downloadable.clearKey(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_triggeredByAutoDownload"));
                }
            }
        });
    }

    /**
     * Prefers the disk manifest found through the current bundle's bundleHistoryId. Without one,
     * it builds a Bundle from five fields of the graph node.
     */
    public Bundle getBundleInfo(GraphNode titleObject)
    {
        GraphNode currentBundle = titleObject.getValue(
                this.store.findSymbol("client_library_currentBundle"), GraphNode.class);

        if (currentBundle == null) {
            return null;
        }

        Bundle manifest = loadBundleManifest(
                currentBundle.getValue(
                    this.store.findSymbol("bundleHistoryId"), String.class));
        if (manifest != null) {
            return manifest;
        }

        Key[] keys = new Key[5];
        keys[0] = this.store.findSymbol("title");
        keys[1] = this.store.findSymbol("bundleHistoryId");
        keys[2] = this.store.findSymbol("revision");
        keys[3] = this.store.findSymbol("thumbnailId");
        keys[4] = this.store.findSymbol("trackBuildNumber");

        return (Bundle)currentBundle.toObject(Bundle.class, keys);
    }

    public void setFavoritedFlag(final GraphNode titleObject, final boolean isFavorited)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                titleObject.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_isFavorited"), isFavorited);
            }
        });
    }

    /**
     * Gives 0 for a node with no request order.
     */
    long getDownloadRequestOrder(GraphNode downloadable)
    {
        Number downloadRequestOrder = downloadable.getValue(
                this.store.findSymbol("client_library_downloadRequestOrder"),
                Number.class);

        return (downloadRequestOrder == null) ? 0L : downloadRequestOrder.longValue();
    }

    /**
     * The title is looked up inside the transaction, and unknown ids are ignored. A null location,
     * or one without exhibitId, removes the stored location; otherwise it is replaced with a new
     * node.
     */
    public void setLastReadLocation(final String bundleHistoryId,
            final ReadLocation lastReadLocation)
    {
        this.store.submit(new GraphListener()
        {
            public void run(GraphDatabase store, GraphDatabase.Editor dbGraph)
            {
                GraphNode titleObject = getTitleObject(bundleHistoryId);
                if (titleObject == null) {
                    return;
                }

                if ((lastReadLocation == null) || (lastReadLocation.exhibitId == null)) {
                    titleObject.clearKey(dbGraph,
                            dbGraph.getOrCreateSymbol("client_library_lastReadLocation"));
                }
                else {
                    GraphNode locationObject = dbGraph.newObject();

                    locationObject.writeObject(dbGraph, lastReadLocation, null);

                    titleObject.setValue(dbGraph,
                            dbGraph.getOrCreateSymbol("client_library_lastReadLocation"),
                            locationObject);
                }

                dbGraph.compact();
            }
        });
    }

    /**
     * A node without a stored state reads as 0.
     */
    public int getDownloadState(GraphNode node)
    {
        Number downloadState = node.getValue(
                this.store.findSymbol("client_library_downloadState"), Number.class);

        return (downloadState == null) ? 0 : downloadState.intValue();
    }

    public void setHasSomePartsDownloaded(final GraphNode titleObject,
            final boolean hasSomePartsDownloaded)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                titleObject.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_hasSomePartsDownloaded"),
                        hasSomePartsDownloaded);
            }
        });
    }

    /**
     * Returns a cursor over owned chapter nodes of the current bundle whose state is below 1000.
     * When the title, its owned ids or its chapter map is missing, it returns a cursor over a null
     * query instead of null.
     */
    public GraphCursor getIncompleteChapters(String bundleHistoryId)
    {
        GraphNode titleObject = this.titlesObject.getByName(bundleHistoryId,
                GraphNode.class);

        if (titleObject == null) {
            return new GraphCursor(null);
        }

        GraphNode ownedChapterIds = titleObject.getValue(
                this.store.findSymbol("client_library_ownedChapterIds"), GraphNode.class);

        if (ownedChapterIds == null) {
            return new GraphCursor(null);
        }

        GraphNode chapters = (GraphNode)titleObject.getByPath(
                new KeyPath()
                    .addKey(this.store.findSymbol("client_library_currentBundle"))
                    .addKey(this.store.findSymbol("client_library_chapters")),
                GraphNode.class);

        if (chapters == null) {
            return new GraphCursor(null);
        }

        Query unfinishedQuery = chapters.joinQuery(
                Query.intersect(
                        ownedChapterIds.selectStringKeys(),
                        chapters.findByKey(
                                this.store.findSymbol("client_library_downloadState"),
                                GraphNode.Operator.LT, 1000)),
                false);

        return new GraphCursor(unfinishedQuery);
    }

    public void setSortableTitle(final GraphNode titleNode, final String sortKey)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                titleNode.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_sortableTitle"), sortKey);
            }
        });
    }

    /**
     * Gives the manifest's revision when a manifest is available, and 1 otherwise.
     */
    public int getRevision(String bundleHistoryId)
    {
        Bundle manifest = loadBundleManifest(bundleHistoryId);
        if (manifest != null) {
            return manifest.revision;
        }
        return 1;
    }

    public void setStoreOnSdCard(final GraphNode titleObject, final boolean storeOnSdCard)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                titleObject.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_storeBookOnSdCard"),
                        storeOnSdCard);
            }
        });
    }

    /**
     * Returns the chapter array built by createBundleObject, in deviceBundlePartOrder order; null
     * when the path is missing.
     */
    public ArrayWriter getFlattenedChapters(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId).addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("client_library_flattenedChapters"));

        GraphNode object = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (object == null) {
            return null;
        }

        return object.asArray();
    }

    /**
     * Stores indexId on the title's content update bundle, looked up inside the transaction; the
     * local named titleObject holds that bundle. Titles without an update are skipped. The flag
     * maps to submit and execute as in setIndexId.
     */
    public void setContentUpdateIndexId(final String bundleHistoryId, final String indexId,
            boolean priorityChange)
    {
        GraphListener callback = new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                GraphNode titleObject = Library.this.getContentUpdateBundle(bundleHistoryId);
                if (titleObject != null) {
                    titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_indexId"), indexId);
                }
            }
        };
        if (priorityChange) {
            this.store.submit(callback);
        } else {
            this.store.execute(callback);
        }
    }

    /**
     * Returns the global asset of the title's current bundle, or null when the title map is not
     * set or the path is missing.
     */
    public GraphNode getGlobalAsset(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("client_library_globalAsset"));

        if (this.titlesObject == null) {
            return null;
        }
        return (GraphNode)this.titlesObject.getByPath(keyPath, GraphNode.class);
    }

    /**
     * Stores bundles against their titles. Each bundle's title must already exist, since its node
     * is used without a null check. The callback, which may be null, hears of success or failure.
     */
    public void updateBundles(final Collection bundles, final ResultCallback callback)
    {
        this.store.submit(new GraphListener()
        {
            public void onFailure(Exception e) {
                super.onError(e);

                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            public void onSuccess() {
                super.onComplete();

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                Iterator iterator = bundles.iterator();
                while (iterator.hasNext()) {
                    Bundle bundle = (Bundle)iterator.next();

                    String bundleHistoryId = bundle.bundleHistoryId;

                    // The title's pending request is removed even when the bundle below turns out
                    // not to match.
                    bundleUpdateListObject.clearNamedKey(dbEditor, bundleHistoryId);

                    GraphNode titleObject = titlesObject.getByName(bundleHistoryId,
                            GraphNode.class);

                    String previousBundleId = titleObject.getValue(
                            dbEditor.getOrCreateSymbol("latestBundleId"), String.class);

                    // A bundle is applied only when its s9id equals the title's stored
                    // latestBundleId; other bundles leave the title unchanged.
                    if ((previousBundleId != null) && (previousBundleId.equals(bundle.s9id))) {
                        GraphNode currentBundle = createBundleObject(bundle, dbEditor);

                        Key currentBundleKey = dbEditor.getOrCreateSymbol(
                                "client_library_currentBundle");

                        GraphNode oldBundle = titleObject.getValue(
                                currentBundleKey, GraphNode.class);

                        boolean setCurrentBundle = true;
                        boolean copyTitleData;

                        // A title without a current bundle takes the new one and gets its title
                        // data seeded. With a current bundle and nothing downloaded, it is
                        // replaced only when the s9id differs. With parts downloaded, the current
                        // bundle is kept.
                        if (oldBundle == null) {
                            copyTitleData = true;
                        }
                        else {
                            Boolean hasSomePartsDownloaded = titleObject.getValue(
                                    Library.this.store.findSymbol("client_library_hasSomePartsDownloaded"),
                                    Boolean.class);

                            copyTitleData = false;

                            if ((hasSomePartsDownloaded == null) || (!hasSomePartsDownloaded.booleanValue()))
                            {
                                String newBundleId = currentBundle.getValue(
                                        Library.this.store.findSymbol("s9id"), String.class);

                                String oldBundleId = oldBundle.getValue(
                                        Library.this.store.findSymbol("s9id"), String.class);

                                setCurrentBundle = !oldBundleId.equals(newBundleId);
                            }
                            else {
                                setCurrentBundle = false;
                            }
                        }
                        if (setCurrentBundle) {
                            titleObject.setValue(dbEditor, currentBundleKey, currentBundle);
                        }
                        if (copyTitleData) {
                            // Seeds the sort key from the bundle title and sets lastReadTimestamp
                            // to the purchase date, giving a never-opened title a LAST_OPENED sort
                            // value.
                            String sortableTitle = EventIdGenerator.toSortableKey(bundle.title);

                            titleObject.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_sortableTitle"),
                                    sortableTitle);

                            Number purchaseDate = titleObject.getValue(
                                    dbEditor.getOrCreateSymbol("purchaseDate"), Number.class);

                            titleObject.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_lastReadTimestamp"),
                                    purchaseDate);
                        }

                        // Runs for every matching bundle, whether or not the current bundle was
                        // replaced.
                        refreshDownloadState(titleObject);
                    }
                }

                dbEditor.compact();
            }
        });
    }

    /**
     * Returns the current bundle's trackName formatted for display. "dev" becomes "Draft", any
     * other non-empty name gets its first letter upper-cased in the default locale (for example
     * "beta" becomes "Beta"), "" stays "", and a missing name gives null.
     */
    public String getDisplayTrackName(GraphNode titleObject)
    {
        String trackName =
                (String)titleObject.getByPath(
                    new KeyPath().addKey(this.store.findSymbol("habitatInfo"))
                        .addKey(this.store.findSymbol("trackName")),
                    String.class);

        if (trackName == null) {
            return null;
        }
        if (trackName.equals("dev")) {
            trackName = "Draft";
        }
        else if (trackName.length() > 0) {
            trackName = trackName.substring(0, 1).toUpperCase() + trackName.substring(1);
        }

        return trackName;
    }

    /**
     * Inserts or updates collections by s9id. Each save rebuilds localizedNames from scratch as a
     * map of string fields, so a null or empty map stores an empty map node rather than leaving
     * the old names.
     */
    public void saveCollections(final Collection collectionResults)
    {
        this.store.execute(new GraphListener()
        {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor)
            {
                Iterator collectionIterator = collectionResults.iterator();

                while (collectionIterator.hasNext()) {
                    CollectionResult result = (CollectionResult)collectionIterator.next();

                    GraphNode titleObject = Library.this.collectionsObject.getByName(
                            result.s9id, GraphNode.class);
                    if (titleObject == null) {
                        titleObject = dbEditor.newObject();
                    }

                    titleObject.writeObject(dbEditor, result,
                              Library.this.localizedNameKeys);

                    GraphNode localizedNamesMap = dbEditor.newObject();

                    Map localizedNames = result.localizedNames;
                    if ((localizedNames != null) && (localizedNames.size() > 0)) {
                        for (Iterator localizedNamesIterator = result.localizedNames.entrySet()
                                .iterator(); localizedNamesIterator.hasNext(); ) {
                            Map.Entry localizedNameEntry = (Map.Entry)localizedNamesIterator.next();

                            localizedNamesMap.setNamedField(dbEditor,
                                localizedNameEntry.getKey().toString(),
                                localizedNameEntry.getValue().toString());
                        }
                    }

                    titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("localizedNames"), localizedNamesMap);

                    Library.this.collectionsObject.setNamedField(dbEditor, result.s9id,
                        titleObject);
                }
            }
        });
    }

    /**
     * Returns the index asset of the title's current bundle, or null when the title map is not set
     * or the path is missing.
     */
    public GraphNode getIndexAsset(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("client_library_indexAsset"));

        if (this.titlesObject == null) {
            return null;
        }

        return (GraphNode)this.titlesObject.getByPath(keyPath, GraphNode.class);
    }

    /**
     * Returns the languages that currently have a title count; an empty set before initialize.
     */
    public Set getLanguages()
    {
        if (this.filterLanguageSetObject == null) {
            return new HashSet();
        }
        return this.filterLanguageSetObject.toMap().keySet();
    }

    /**
     * Stores the current time as whole seconds, without the forward-only check of
     * setLastReadTimestamp. For example, 12,345,678 ms is stored as 12345. The title is looked up
     * inside the transaction and unknown ids are ignored.
     */
    public void touchLastRead(final String bundleHistoryId)
    {
        this.store.submit(new GraphListener()
        {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor)
            {
                GraphNode titleObject = titlesObject.getByName(
                        bundleHistoryId, GraphNode.class);
                if (titleObject == null) {
                    return;
                }

                double now = new Date().getTime() / 1000.0D;

                titleObject.setValue(dbEditor,
                        dbEditor.getOrCreateSymbol("client_library_lastReadTimestamp"),
                        (long)now);
            }
        });
    }

    /**
     * Same result as getAllTitleIds(false).
     */
    public List getSortedTitleIds()
    {
        List libraryVec = new ArrayList();

        GraphCursor cursor = queryTitles(SortField2.TITLE, null, null, null, null, false);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                GraphNode node = (GraphNode)cursor.readAs(i, GraphNode.class);

                String s9id = node.getValue(this.store.findSymbol("s9id"),
                        String.class);

                libraryVec.add(s9id);
            }
            cursor.close();
        }

        return libraryVec;
    }

    /**
     * Counts the languages that currently have a title count; 0 before initialize.
     */
    public int getLanguageCount()
    {
        if (this.filterLanguageSetObject == null) {
            return 0;
        }
        return this.filterLanguageSetObject.toMap().size();
    }

    /**
     * Writes synced titles into the library. callback must be non-null, since both outcomes call
     * it without a check.
     */
    public void syncTitles(final Collection titles, final ResultCallback callback)
    {
        this.store.submit(new GraphListener()
        {
            public void onFailure(Exception e) {
                super.onError(e);
                callback.onFailure(e);
            }

            public void onSuccess() {
                super.onComplete();
                callback.onSuccess();
            }

            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor)
            {
                //mark the database as initialized
                dbEditor.getOrCreateSymbol("titlesInitialized");

                Iterator titleIterator = titles.iterator();

                while (titleIterator.hasNext()) {
                    Title title = (Title)titleIterator.next();

                    boolean updateMetadata;
                    boolean requiresRevision;

                    GraphNode titleObject = titlesObject.getByName(
                            title.s9id, GraphNode.class);

                    // A new title gets a node and needs both a metadata write and a bundle
                    // request. An existing title needs a request only when its latestBundleId
                    // changed from a stored non-null value.
                    if (titleObject == null) {
                        titleObject = dbEditor.newObject();

                        titlesObject.setNamedField(dbEditor, title.s9id, titleObject);

                        updateMetadata = true;

                        requiresRevision = true;
                    } else {
                        String latestBundleId = titleObject.getValue(
                                dbEditor.getOrCreateSymbol("latestBundleId"),
                                String.class);

                        // When the bundle id is unchanged, a changed purchase date forces metadata
                        // alone. A missing stored purchase date falls through to the chapter-count
                        // test.
                        if (latestBundleId == null || latestBundleId.equals(title.latestBundleId)) {
                            Number purchaseDate = titleObject.getValue(
                                    dbEditor.getOrCreateSymbol("purchaseDate"), Number.class);

                            if ((purchaseDate == null) || (purchaseDate.doubleValue() == title.purchaseDate))
                            {
                                // A missing stored chapterCount gives false, so such a title gets
                                // no metadata write. For example, stored 10 and incoming 12 gives
                                // a write; incoming 10 gives none.
                                Number chapterCount =
                                    titleObject.getValue(
                                        dbEditor.getOrCreateSymbol("chapterCount"), Number.class);

                                // only a grown chapter count forces a metadata refresh
                                updateMetadata = (chapterCount != null) &&
                                        (chapterCount.intValue() < title.chapterCount);
                            }
                            else {
                                updateMetadata = true;
                            }

                            requiresRevision = false;
                        } else {
                            updateMetadata = true;
                            requiresRevision = true;
                        }
                    }

                    // The collection ids are stored as the serialized text of an array.
                    // queryTitles matches a collection by LIKE "%id%" against this text.
                    GraphNode collectionIdJsonArray = dbEditor.newObject();

                    ArrayWriter collectionIdArray = collectionIdJsonArray.asArray();

                    if ((title.collectionIds != null) && (title.collectionIds.length > 0)) {
                        String[] tmpCollectionIds = title.collectionIds;
                        int tmpCollectionIdsLen = tmpCollectionIds.length;

                        for (int i = 0; i < tmpCollectionIdsLen; i++) {
                            String collectionId = tmpCollectionIds[i];

                            collectionIdArray.append(dbEditor, collectionId);

                            // The in-memory indexes are filled for every synced title, whether or
                            // not its metadata is written. A title's language is entered only when
                            // the title has at least one collection id.
                            Set titleIdSet = (Set)Library.this.collectionToTitles.get(collectionId);

                            if (titleIdSet == null) {
                                titleIdSet = new HashSet();

                                Library.this.collectionToTitles.put(collectionId, titleIdSet);
                            }

                            titleIdSet.add(title.s9id);

                            Set collectionIdSet = (Set)Library.this.languageToCollections
                                    .get(title.language);

                            if (collectionIdSet == null) {
                                collectionIdSet = new HashSet();

                                Library.this.languageToCollections.put(title.language,
                                    collectionIdSet);
                            }

                            collectionIdSet.add(collectionId);
                        }
                    }

                    titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_collectionIds"),
                            collectionIdJsonArray.serialize());

                    if (updateMetadata) {
                        Set objectKeys = new HashSet();

                        objectKeys.add("chapters");
                        objectKeys.add("collectionIds");

                        titleObject.writeObject(dbEditor, title, objectKeys);

                        // The language is read back from the node after writeObject, so the count
                        // uses the stored value. A language seen for the first time starts at 1.
                        if (filterLanguageSetObject != null) {
                            String language = titleObject.getValue(
                                    Library.this.store.findSymbol("language"), String.class);

                            Integer count = filterLanguageSetObject.getByName(
                                    language, Integer.class);

                            if (count == null) {
                                filterLanguageSetObject.setNamedField(dbEditor, language, 1);
                            }
                            else {
                                count = filterLanguageSetObject.getByName(
                                        language, Integer.class);

                                count = Integer.valueOf(count.intValue() + 1);

                                filterLanguageSetObject.setNamedField(dbEditor, language, count);
                            }
                        }

                        // The owned-chapter map is rebuilt from title.chapters, which must be
                        // non-null whenever metadata is written.
                        GraphNode ownedChaptersIds = dbEditor.newObject();

                        Title.Chapter[] chapters = title.chapters;
                        for (int i = 0; i < chapters.length; i++) {
                            Title.Chapter chapter = chapters[i];

                            ownedChaptersIds.setNamedField(dbEditor, chapter.chapterId,
                                    Boolean.valueOf(true));
                        }

                        titleObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("client_library_ownedChapterIds"),
                            ownedChaptersIds);

                        // The request replaces any earlier request stored for the same title, with
                        // retryCount 0 and the current time.
                        if (requiresRevision) {
                            BundleUpdateRequest bundleUpdateRequest = new BundleUpdateRequest();

                            bundleUpdateRequest.bundleHistoryId = title.s9id;

                            bundleUpdateRequest.bundleId = title.latestBundleId;

                            bundleUpdateRequest.totalChapters = title.totalChapters;

                            bundleUpdateRequest.requestTimestamp = new Date().getTime();

                            GraphNode bundleUpdateRequestObject = dbEditor.newObject();

                            bundleUpdateRequestObject.writeObject(dbEditor,
                                    bundleUpdateRequest, null);

                            bundleUpdateListObject.setNamedField(dbEditor, title.s9id,
                                bundleUpdateRequestObject);
                        }
                    }
                }
            }
        });
    }

    /**
     * Lists titles whose stored collection-id text contains collectionId as a substring, sorted by
     * sortable title.
     */
    public List getTitleIdsInCollection(String collectionId)
    {
        List libraryVec = new ArrayList();

        GraphCursor cursor = queryTitles(SortField2.TITLE, null, null, null, collectionId, false);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                GraphNode node = (GraphNode)cursor.readAs(i, GraphNode.class);

                String s9id = node.getValue(this.store.findSymbol("s9id"),
                        String.class);

                libraryVec.add(s9id);
            }
            cursor.close();
        }

        return libraryVec;
    }

    /**
     * A stored location without exhibitId reads as null, matching the clearing rule in
     * setLastReadLocation.
     */
    public ReadLocation getLastReadLocation(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId).addKey(this.store.findSymbol("client_library_lastReadLocation"));

        GraphNode locationObject = (GraphNode)titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (locationObject != null) {
            ReadLocation readLocation = (ReadLocation)locationObject.toObject(
                    ReadLocation.class);

            return (readLocation.exhibitId == null) ? null : readLocation;
        }

        return null;
    }

    /**
     * Returns the ids of titles flagged as partly downloaded. Gives null when the title map is not
     * set or the query is null.
     */
    public List<String> getPartiallyDownloadedIds()
    {
        if (this.titlesObject == null) {
            return null;
        }

        Query partiallyDownloadedQuery = this.titlesObject
            .findByValue(
                this.store.findSymbol("client_library_hasSomePartsDownloaded"),
                GraphNode.Operator.EQ, Boolean.TRUE);

        if (partiallyDownloadedQuery == null) {
            return null;
        }

        List libraryVec = new ArrayList();

        GraphCursor cursor = new GraphCursor(partiallyDownloadedQuery);

        for (int i = 0; i < cursor.getCount(); i++) {
            GraphNode node = (GraphNode)cursor.readAs(i, GraphNode.class);

            String s9id = node.getValue(this.store.findSymbol("s9id"),
                    String.class);

            libraryVec.add(s9id);
        }
        cursor.close();

        return libraryVec;
    }

    /**
     * A title with no stored value reads as 0.
     */
    public long getLastReadTimestamp(GraphNode titleObject)
    {
        Number lastReadTimestamp = titleObject.getValue(
                this.store.findSymbol("client_library_lastReadTimestamp"), Number.class);

        return lastReadTimestamp == null ? 0L : lastReadTimestamp.longValue();
    }

    /**
     * Returns the ids of titles flagged as partly downloaded. A null language set means any
     * language, and the favorite filter is added only when isFavoritedOnly is true. Gives null
     * when the base query is null.
     */
    public List getDownloadedTitleIds(Set languages, boolean isFavoritedOnly)
    {
        Query hasDownloadsQuery = this.titlesObject
            .findByValue(
                this.store.findSymbol("client_library_hasSomePartsDownloaded"),
                GraphNode.Operator.EQ, Boolean.TRUE);

        if (hasDownloadsQuery == null) {
            return null;
        }

        if (languages != null) {
            hasDownloadsQuery = Query.whereIn(hasDownloadsQuery,
                this.store.findSymbol("language"), GraphNode.Operator.EQ, languages);
        }

        if (isFavoritedOnly) {
            hasDownloadsQuery = Query.whereFlag(hasDownloadsQuery,
                this.store.findSymbol("client_library_isFavorited"), isFavoritedOnly);
        }

        GraphCursor cursor = new GraphCursor(hasDownloadsQuery);

        List libraryVec = new ArrayList();

        for (int i = 0; i < cursor.getCount(); i++) {
            GraphNode node = (GraphNode)cursor.readAs(i, GraphNode.class);

            String s9id = node.getValue(this.store.findSymbol("s9id"),
                    String.class);

            libraryVec.add(s9id);
        }
        cursor.close();

        return libraryVec;
    }

    /**
     * Returns a store cursor over nodes carrying a request order; enqueueDownload adds such nodes
     * and setDownloadState at 1000 or above removes them.
     */
    public GraphCursor getDownloadRequests()
    {
        return this.store.query(
                this.store.findSymbol("client_library_downloadRequestOrder"), 2);
    }

    /**
     * Turns the owned-chapter id query back into chapter nodes, as the putValue and removeEdges
     * calls in updateDownloadStates need.
     */
    Query queryChaptersInState(String bundleHistoryId, GraphNode.Operator op, int state)
    {
        Query bundleChapterIds = queryBundleChapters(bundleHistoryId, op, state);
        if (bundleChapterIds == null) {
            return null;
        }

        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("client_library_chapters"));

        GraphNode bundleChapters = (GraphNode)this.titlesObject.getByPath(keyPath,
                GraphNode.class);

        if (bundleChapters == null) {
            return null;
        }
        return bundleChapters.joinQuery(bundleChapterIds, false);
    }

    /**
     * Converts the whole title node; null for an unknown id.
     */
    public Title getTitle(String bundleHistoryId)
    {
        GraphNode titleObject = this.titlesObject.getByName(bundleHistoryId,
                GraphNode.class);

        if (titleObject == null) {
            return null;
        }
        return (Title)titleObject.toObject(Title.class);
    }

    /**
     * Only titles with a content update can be true. The assets are compared only when both exist,
     * and then both must be exactly at state. Every chapter in the update part list must also
     * exist in the current bundle and be at state. An empty list passes; a missing list gives
     * false.
     */
    public boolean isFullyInState(String bundleHistoryId, int state)
    {
        if (isUpdateAvailable(bundleHistoryId)) {
            GraphNode globalAsset = getGlobalAsset(bundleHistoryId);
            GraphNode indexAsset = getIndexAsset(bundleHistoryId);

            if ((globalAsset != null) &&
                (indexAsset != null))
            {
                int globalState = getDownloadState(globalAsset);

                int indexState = getDownloadState(indexAsset);

                if ((globalState != state) || (indexState != state)) {
                    return false;
                }
            }

            GraphNode titleObject = getTitleObject(bundleHistoryId);
            if (titleObject != null) {
                List parts = titleObject.getList(
                        "client_library_contentUpdateBundlePartList", BundlePart.class);

                if (parts != null) {
                    Iterator iterator = parts.iterator();

                    while (iterator.hasNext()) {
                        BundlePart part = (BundlePart)iterator.next();

                        GraphNode chapter = getChapter(bundleHistoryId, part.chapterId);

                        if ((chapter == null) || (getDownloadState(chapter) != state)) {
                            return false;
                        }
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Converts only four fields (s9id, shortName, latestRevision, trackName) into a Title.
     */
    public Title getTitleSummary(String bundleHistoryId)
    {
        GraphNode titleObject = this.titlesObject.getByName(bundleHistoryId,
                GraphNode.class);

        if (titleObject == null) {
            return null;
        }

        Key[] keys = new Key[4];
        keys[0] = this.store.findSymbol("s9id");
        keys[1] = this.store.findSymbol("shortName");
        keys[2] = this.store.findSymbol("latestRevision");
        keys[3] = this.store.findSymbol("trackName");

        Title summary = (Title)titleObject.toObject(Title.class, keys);

        return summary;
    }

    /**
     * Returns null for an unknown id; the title map must be set.
     */
    public GraphNode getTitleObject(String bundleHistoryId)
    {
        return this.titlesObject.getByName(bundleHistoryId, GraphNode.class);
    }

    /**
     * Hands out one batch of bundle requests and returns them through the callback. requests is a
     * field of the listener, so the list built in run is still there when onSuccess runs.
     */
    public void processUpdateRequests(final int maxChapterCount, final ListCallback callback)
    {
        this.store.submit(new GraphListener()
        {
            List requests = new ArrayList();

            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor)
            {
                // Requests are read in requestTimestamp order.
                Query updateRequestQuery = Query.orderBy(bundleUpdateListObject.selectValues(),
                        dbEditor.getOrCreateSymbol("requestTimestamp"), true);

                GraphCursor cursor = new GraphCursor(updateRequestQuery);

                List updateRequestObjects = new ArrayList();
                int count = cursor.getCount();
                int index = 0;
                int chapterTotal = 0;
                int initialRetryCount = -1;
                while (index < count)
                {
                    GraphNode updateRequestObject =
                        (GraphNode)cursor.readAs(index, GraphNode.class);

                    index++;

                    if (updateRequestObject == null) {
                        continue;
                    }

                    BundleUpdateRequest updateRequest = (BundleUpdateRequest)
                            updateRequestObject.toObject(BundleUpdateRequest.class);

                    // Requests handed out three times are deleted from the list and not returned.
                    if (updateRequest.retryCount >= 3) {
                        bundleUpdateListObject.clearNamedKey(dbEditor,
                                updateRequest.bundleHistoryId);
                        continue;
                    }

                    // The batch holds requests with the retry count of the first one kept or
                    // lower. It stops at the first request whose count is higher.
                    if (initialRetryCount == -1) {
                        initialRetryCount = updateRequest.retryCount;
                    }
                    else if (updateRequest.retryCount > initialRetryCount) {
                        break;
                    }

                    int totalChapters = updateRequest.totalChapters + chapterTotal;

                    // The first request is always taken, whatever its size. Later ones stop the
                    // batch when the running total would exceed maxChapterCount, and a limit of 0
                    // or less means no limit. For example, with limit 1000 and sizes 600, 300 and
                    // 200, the first two are taken (900) and 1100 stops the batch.
                    if ((chapterTotal > 0) &&
                        (totalChapters > maxChapterCount) && (maxChapterCount > 0))
                    {
                        break;
                    }

                    updateRequestObjects.add(updateRequestObject);
                    requests.add(updateRequest);

                    chapterTotal = totalChapters;
                }
                cursor.close();
                // Each request handed out gets its retry count raised and its timestamp renewed.
                // The BundleUpdateRequest objects given to the callback still hold the counts from
                // before this increase.
                for (Iterator iterator = updateRequestObjects.iterator(); iterator.hasNext(); ) {
                    GraphNode updateRequestObject = (GraphNode)iterator.next();

                    Number retryCount = updateRequestObject.getValue(
                            dbEditor.getOrCreateSymbol("retryCount"), Number.class);

                    retryCount = Integer.valueOf(((retryCount == null) ? 0 : retryCount.intValue()) + 1);

                    updateRequestObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("retryCount"), retryCount);

                    updateRequestObject.setValue(dbEditor,
                            dbEditor.getOrCreateSymbol("requestTimestamp"),
                            Long.valueOf(new Date().getTime()));
                }
            }

            public void onFailure(Exception e) {
                super.onError(e);

                // On failure the callback gets an empty list instead of a partial batch.
                callback.onResult(Collections.emptyList());
            }

            public void onSuccess() {
                super.onComplete();
                callback.onResult(requests);
            }
        });
    }

    /**
     * Builds the filtered, sorted title cursor used by the id lists. It returns null before the
     * first sync, when the 'title' symbol stays missing or when a query step gives null. A missing
     * sort symbol gives an empty cursor.
     */
    public GraphCursor queryTitles(SortField2 sortField, String titleTotalColumnKey,
            Boolean hasDownloadsOnly, Set languages, String collectionId, boolean isFavoritedOnly)
    {
        if (!isInitialized()) {
            return null;
        }

        Key sortColumn;
        boolean sortOrder;

        // TITLE sorts on the sortable title with the order flag true. DATE_ADDED sorts on
        // purchaseDate and LAST_OPENED on lastReadTimestamp, both with the flag false.
        switch (sortField) {
        case TITLE:
            sortColumn = this.store.findSymbol("client_library_sortableTitle");

            sortOrder = true;
            break;
        case DATE_ADDED:
            sortColumn = this.store.findSymbol("purchaseDate");

            sortOrder = false;
            break;
        case LAST_OPENED:
            sortColumn = this.store.findSymbol("client_library_lastReadTimestamp");

            sortOrder = false;
            break;
        default:
            throw new AssertionError("Enum not handled");
        }

        if (sortColumn == null) {
            return new GraphCursor(null);
        }

        Query libraryQuery = this.titlesObject.selectValues();
        if (this.store.findSymbol("s9id") != null) {
            libraryQuery = Query.where(
                libraryQuery, this.store.findSymbol("s9id"),
                GraphNode.Operator.NE, PLACEHOLDER_ID);
        }
        // With a search text, only titles whose current bundle title contains it (LIKE "%text%")
        // are kept. Without one, titles are joined on their current bundle key.
        if (titleTotalColumnKey != null) {
            Query bundleQuery = Query.hasKey(
                libraryQuery, this.store.findSymbol("client_library_currentBundle"));

            Key titleColumn = null;

            int maxTryCount = 3;

            // the 'title' symbol may not be registered yet, so retry briefly
            int tryCount = 0;
            // The symbol is looked up at most three times, with 100 ms sleeps between tries but
            // not after the last, so the calling thread can block for about 200 ms.
            for (;;)
            {
                if (tryCount >= maxTryCount) {
                    break;
                }
                titleColumn = this.store.findSymbol("title");

                if (titleColumn == null) {
                    if (tryCount < maxTryCount - 1) {
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException e) {
                            Log.w(TAG, null, e);
                        }
                    }
                    tryCount++;
                }
                else {
                    // A lookup that succeeds late is still logged and sent to Crashlytics with the
                    // number of tries.
                    if (tryCount != 0) {
                        Exception e = new Exception("Got 'title' symbol: tryCount=" + tryCount);

                        Log.w(TAG, null, e);
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    break;
                }
            }
            if (titleColumn == null) {
                Object e = new IllegalStateException("Unable to get 'title' symbol: maxTryCount =" + maxTryCount);

                LogUtils.logErrorWithThrowable(TAG, null, (Throwable)e);

                FirebaseCrashlytics.getInstance().recordException((Throwable)e);

                return null;
            }

            String titleTotalKey = "%" + titleTotalColumnKey + "%";

            Query titlesQuery = Query.where(bundleQuery, titleColumn,
                GraphNode.Operator.LIKE, titleTotalKey);

            libraryQuery = Query.joinOn(libraryQuery,
                this.store.findSymbol("client_library_currentBundle"), titlesQuery);
        }
        else
        {
            libraryQuery = Query.joinKey(libraryQuery,
                this.store.findSymbol("client_library_currentBundle"));
        }
        if (libraryQuery == null) {
            return null;
        }

        Key collectionIdsSymbol = this.store.findSymbol("client_library_collectionIds");
        // Null or empty collection ids skip this filter.
        if ((collectionIdsSymbol != null) && (!TextUtils.isEmpty(collectionId))) {
            collectionId = "%" + collectionId + "%";

            libraryQuery = Query.where(
                libraryQuery, collectionIdsSymbol,
                GraphNode.Operator.LIKE, collectionId);
        }
        if (libraryQuery == null) {
            return null;
        }
        // Each count opens a cursor over the query so far and closes it at once; this count is
        // what getFilteredTitleCount reports.
        GraphCursor counted = new GraphCursor(libraryQuery);
        this.collectionMatchCount = counted.getCount();
        counted.close();

        Key language = this.store.findSymbol("language");
        // The language filter applies only when the language symbol exists and the set is
        // non-null, non-empty and lacks ALL_LANGUAGES.
        if ((language != null) && (languages != null) && (!languages.isEmpty()) &&
            (!languages.contains(ALL_LANGUAGES))) {
            libraryQuery = Query.whereIn(
                libraryQuery, language, GraphNode.Operator.EQ, languages);
        }

        if (libraryQuery == null) {
            return null;
        }
        counted = new GraphCursor(libraryQuery);
        this.languageMatchCount = counted.getCount();
        counted.close();

        // A null hasDownloadsOnly adds no download filter, while the favorite flag is applied to
        // the query in every call.
        if (hasDownloadsOnly != null) {
            libraryQuery = Query.whereFlag(
                libraryQuery, this.store.findSymbol("client_library_hasSomePartsDownloaded"),
                hasDownloadsOnly.booleanValue());
        }

        libraryQuery = Query.whereFlag(
            libraryQuery, this.store.findSymbol("client_library_isFavorited"), isFavoritedOnly);

        libraryQuery = Query.orderBy(libraryQuery, sortColumn, sortOrder);

        GraphCursor cursor = new GraphCursor(libraryQuery);

        return cursor;
    }

    /**
     * Batches are capped at 1000 chapters, apart from a first request that is larger on its own.
     */
    public void processAllUpdateRequests(ListCallback callback)
    {
        processUpdateRequests(1000, callback);
    }

    public int getFilteredTitleCount()
    {
        return this.collectionMatchCount;
    }

    /**
     * Reports true when the language counts are not loaded; otherwise true only for a language
     * with a count.
     */
    public boolean hasLanguage(String language)
    {
        if (this.filterLanguageSetObject == null) {
            return true;
        }

        Integer count = this.filterLanguageSetObject.getByName(language, Integer.class);

        return count != null;
    }

    /**
     * Returns the parts/units array of the current bundle, the one createBundleObject walked; null
     * when missing or not an array.
     */
    public ArrayWriter getPartUnits(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId).addKey(this.store.findSymbol("client_library_currentBundle"))
            .addKey(this.store.findSymbol("parts"))
            .addKey(this.store.findSymbol("units"));

        GraphNode object = (GraphNode)titlesObject.getByPath(keyPath,
                GraphNode.class);

        if ((object == null) || (!object.isArray())) {
            return null;
        }
        return object.asArray();
    }

    /**
     * Lists ids of current-bundle chapters at state 1000, counting every chapter and not only
     * owned ones. The title must have a current bundle with a chapter map, since both are used
     * without null checks.
     */
    public List getDownloadedChapterIds(String bundleHistoryId)
    {
        final List libraryVec = new ArrayList();

        GraphNode currentBundleChapters =
            (GraphNode)getCurrentBundleGraph(bundleHistoryId).getByKeyName(
                "client_library_chapters", GraphNode.class);

        Query query = currentBundleChapters.findByValue(
                this.store.findSymbol("client_library_downloadState"), GraphNode.Operator.EQ,
                1000);

        if (query == null) {
            return libraryVec;
        }

        GraphCursor cursor = new GraphCursor(query);

        int count = cursor.getCount();
        // When chapters are found, the same chapter ids in the content update bundle are also set
        // to 1000. Chapters absent from the update bundle are skipped, and nothing is written when
        // there is no update.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                String chapterId = (String)((GraphNode)cursor.readAs(i, GraphNode.class))
                        .getByKeyName("chapterId", String.class);

                libraryVec.add(chapterId);
            }

            GraphNode contentUpdateBundle = getContentUpdateBundle(bundleHistoryId);
            final GraphNode bundleChapters = (contentUpdateBundle == null) ? null :
                (GraphNode)contentUpdateBundle.getByKeyName(
                    "client_library_chapters", GraphNode.class);

            this.store.execute(new GraphListener()
            {
                public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                    if (bundleChapters == null) {
                        return;
                    }
                    for (String chapterId : (List<String>)libraryVec) {
                        GraphNode chapter =
                            bundleChapters.getByName(chapterId, GraphNode.class);

                        if (chapter != null) {
                            chapter.setValue(dbEditor,
                                    dbEditor.getOrCreateSymbol("client_library_downloadState"),
                                    1000);
                        }
                    }
                }
            });
        }
        cursor.close();

        return libraryVec;
    }

    /**
     * Converts the title's content update bundle node; null when there is none.
     */
    public Bundle getContentUpdateBundleData(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_contentUpdateBundle"));

        GraphNode titleObject = (GraphNode)this.titlesObject.getByPath(keyPath, GraphNode.class);

        if (titleObject == null) {
            return null;
        }
        return (Bundle)titleObject.toObject(Bundle.class);
    }

    /**
     * Returns the owned-chapter query in value form, which countChaptersInState reads with
     * queryLong.
     */
    Query queryChapterIds(String bundleHistoryId, GraphNode.Operator op, int state)
    {
        Query bundleChapterIds = queryBundleChapters(bundleHistoryId, op, state);
        if (bundleChapterIds == null) {
            return null;
        }
        return Query.asValues(bundleChapterIds);
    }

    public String getContentUpdateBundleId(String bundleHistoryId)
    {
        KeyPath keyPath = new KeyPath()
            .addName(bundleHistoryId)
            .addKey(this.store.findSymbol("client_library_contentUpdateBundle"))
            .addKey(this.store.findSymbol("s9id"));

        return (String)this.titlesObject.getByPath(keyPath, String.class);
    }

    /**
     * Counts owned chapters of the current bundle at exactly state 1000; 0 when the title, its
     * chapter map or its owned ids are missing.
     */
    public int countChaptersInState(String bundleHistoryId)
    {
        Query q = queryChapterIds(bundleHistoryId, GraphNode.Operator.EQ, 1000);

        if (q == null) {
            return 0;
        }
        return (int)this.store.queryLong(q);
    }

    /**
     * Reads the indexId that setContentUpdateIndexId stores on the update bundle; null when there
     * is no update.
     */
    public String getContentUpdateIndexId(String bundleHistoryId)
    {
        GraphNode bundle = getContentUpdateBundle(bundleHistoryId);
        if (bundle == null) {
            return null;
        }
        return (String)bundle.getByKeyName("client_library_indexId", String.class);
    }

    /**
     * Scans the content update part list and returns the s9id of the first part whose chapterId
     * matches. chapterId must be non-null. Gives null when there is no title, no list or no match.
     */
    public String getPartId(String bundleHistoryId, String chapterId)
    {
        GraphNode titleObject = getTitleObject(bundleHistoryId);
        if (titleObject != null) {
            List parts = titleObject.getList("client_library_contentUpdateBundlePartList",
                                                   BundlePart.class);
            if (parts != null) {
                Iterator iterator = parts.iterator();

                while (iterator.hasNext()) {
                    BundlePart part = (BundlePart)iterator.next();

                    if (chapterId.equals(part.chapterId)) {
                        return part.s9id;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Outcome callback for updateBundles, which allows null, and syncTitles, which calls it
     * without a null check.
     */
    public interface ResultCallback
    {
        void onSuccess();

        void onFailure(Exception e);
    }

    /**
     * processUpdateRequests passes it the list of BundleUpdateRequest objects, or an empty list on
     * failure.
     */
    public static abstract interface ListCallback<T>
    {
        public abstract void onResult(T result);
    }

    /**
     * Removes the indexId edge from every node the store's query over client_library_indexId
     * returns; a null query leaves everything as it is.
     */
    public void clearIndexes()
    {
        final Query query = this.store.buildQuery(this.store.findSymbol(
                "client_library_indexId"), 0, false, false, false, -1);
        if (query == null) {
            return;
        }
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                dbEditor.removeEdges(query,
                    dbEditor.getOrCreateSymbol("client_library_indexId"));
            }
        });
    }

    /**
     * Clears each named child of rootNode whose key is absent from map, then empties map. It must
     * therefore run after saveCollectionIndex has written the same map.
     */
    public void removeStaleKeys(GraphDatabase.Editor dbEditor, GraphNode rootNode, Map map)
    {
        KeyIterable keys = rootNode.keyIterator();

        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (!map.containsKey(key)) {
                rootNode.clearNamedKey(dbEditor, key);
            }
        }
        keys.close();

        map.clear();
    }

    /**
     * True when the node has a client_library_contentUpdateBundle child; isUpdateAvailable adds
     * the null-title check.
     */
    public boolean hasContentUpdateBundle(GraphNode node)
    {
        return node.getValue(
                this.store.findSymbol("client_library_contentUpdateBundle"),
                GraphNode.class) != null;
    }

    /**
     * Drops the title's earlier content update, its bundle and its part list, before a newer one
     * is saved with setContentUpdate.
     */
    public void prepareBundleUpdate(String bundleHistoryId)
    {
        setContentUpdate(bundleHistoryId, null, null);
    }

    /**
     * Ends the saving of a content update: the title's pending bundle request is dropped, as
     * updateBundles does, since the newer bundle is now stored as the update.
     */
    public void finishBundleUpdate(final String bundleHistoryId)
    {
        this.store.execute(new GraphListener() {
            public void run(GraphDatabase store, GraphDatabase.Editor dbEditor) {
                bundleUpdateListObject.clearNamedKey(dbEditor, bundleHistoryId);
            }
        });
    }
}
