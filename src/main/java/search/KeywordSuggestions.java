package search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

/**
 * Keyword completions for the in-book search box: the book's whole words that start with the
 * typed text, most frequent first, from the suggestion table of its index.db (assets/index.db
 * beside the lucene folder given as the index folder). The terms of the full-text Lucene index are
 * stems ("rotat" for "rotate"), which the reader cannot mark.
 */
public final class KeywordSuggestions {

    private KeywordSuggestions() {
    }

    /**
     * Returns at most max words starting with prefix; with highlight the matched prefix is wrapped
     * in &lt;em&gt; tags.
     */
    public static List<String> findSuggestions(Locale locale, String indexDir, int max, String prefix,
            boolean highlight) throws IOException {
        List<String> result = new ArrayList<>();
        String key = prefix == null ? "" : prefix.trim().toLowerCase(locale);
        if (key.isEmpty() || max < 1) {
            return result;
        }
        File indexDb = new File(new File(indexDir).getParentFile(), "assets/index.db");
        String like = key.replaceAll("[\\\\%_]", "\\\\$0") + "%";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(indexDb.getPath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                Cursor cursor = db.rawQuery("SELECT phrase FROM suggestion WHERE phrase LIKE ? ESCAPE '\\'"
                        + " ORDER BY freq DESC, phrase ASC LIMIT ?", new String[] {like, String.valueOf(max)})) {
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
        if (highlight) {
            for (int i = 0; i < result.size(); i++) {
                String term = result.get(i);
                result.set(i, "<em>" + term.substring(0, key.length()) + "</em>" + term.substring(key.length()));
            }
        }
        return result;
    }
}
