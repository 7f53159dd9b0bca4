package app.search;

import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import java.io.IOException;
import java.nio.file.Paths;

/**
 * The Lucene directory of a title's downloaded search index, opened from its folder path.
 */
class IndexDirectory {

    private final Directory directory;

    IndexDirectory(String indexPath) throws IOException {
        directory = FSDirectory.open(Paths.get(indexPath));
    }

    Directory getDirectory() {
        return directory;
    }
}
