/*
 * Download task for a bundle's search index. It has no chapter id, cannot resume and reports
 * isIndex as true. It uses its own file and unpack directory names, so in a shared temp dir they
 * differ from the bundle task's "ga" names. Its extra payload is the index version and info
 * serialized to JSON.
 */
package com.dalnotix.android.library;

import com.dalnotix.commons.FileUtils;
import com.dalnotix.s9object.SearchIndexInfo;

import java.io.File;
import java.io.IOException;

/**
 * Used to track the state of search index downloads.
 */
public class SearchIndexDownloadTask extends DownloadTask {

    /**
     * Priority 1, compared with 0 for bundle tasks and 2 by default.
     */
    SearchIndexDownloadTask(String bundleHistoryId, int type, boolean prefetch) {
        super(bundleHistoryId, null, type, prefetch);
        this.setPriority(1);
    }

    @Override
    boolean canResume() {
        return false;
    }

    @Override
    boolean isIndex() {
        return true;
    }

    public static class SearchIndexParams {
        public SearchIndexParams(int version, SearchIndexInfo info) {
            this.version = version;
            this.info = info;
        }

        public int version;
        public SearchIndexInfo info;
    }

    public SearchIndexInfo getSearchIndexInfo() {
        return searchIndexInfo;
    }

    /**
     * Both values are read only when the extra payload is built.
     */
    public void setSearchIndexInfo(SearchIndexInfo searchIndexInfo, int indexVersion) {
        this.indexVersion = indexVersion;
        this.searchIndexInfo = searchIndexInfo;
    }

    /**
     * Get the name of the file this task is downloading to.
     *
     * @return Name of the downloaded file.
     */
    private String buildDownloadFileName() {
        // For example, bundle id "b7" gives "b7-index".
        return bundleId + "-" + "index";
    }

    private String buildUnpackDirName() {
        // For example, "b7-ga-unpack-index", distinct from the bundle task's "b7-ga-unpack".
        return bundleId + "-" + "ga" +  "-unpack-index";
    }

    /**
     * Repeats the base logic because the base getDownloadFile calls its own private name builder,
     * which a subclass cannot replace.
     */
    @Override
    File getDownloadFile() {
        return (downloadFile != null) ?
                downloadFile : (downloadFile = new File(tempDir, buildDownloadFileName()));
    }

    @Override
    File getUnpackDir() {
        if (unpackDir != null) {
            return unpackDir;
        } else if (tempDir == null) {
            throw new IllegalStateException(
                    "Temp dir must be set before getUnpackDir is called.");
        } else {
            return unpackDir = new File(tempDir, buildUnpackDirName());
        }
    }

    @Override
    File createUnpackDir() throws IOException {
        File dir = getUnpackDir();
        if (dir.exists()) {
            FileUtils.deleteRecursively(dir);
        }
        if (!dir.mkdirs()) {
            throw new IOException("Unable to create unpack dir: " + dir);
        }
        return dir;
    }

    @Override
    protected String getExtraPayload() {
        // serializeNulls writes a missing info as null instead of leaving the field out.
        return new com.google.gson.GsonBuilder().serializeNulls().create().toJson(buildIndexParams());
    }

    private SearchIndexParams buildIndexParams() {
        return new SearchIndexParams(indexVersion, searchIndexInfo);
    }

    /**
     * Set together with indexVersion through setSearchIndexInfo; until then indexVersion is 0 and
     * the info is null.
     */
    private SearchIndexInfo searchIndexInfo;
    private int indexVersion;
}
