package app.search;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * The Lucene directory of a title's downloaded search index: the full-text part, which the download service unpacks
 * into the fts folder of the book's index folder.
 */
class IndexDirectory {

    private final Directory directory;

    IndexDirectory(String indexPath) throws IOException {
        directory = FSDirectory.open(Paths.get(indexPath, "fts"));
    }

    Directory getDirectory() {
        return directory;
    }
}
