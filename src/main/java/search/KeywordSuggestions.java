package search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Terms;
import org.apache.lucene.index.TermsEnum;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.StringHelper;

/**
 * Keyword completions for the in-book search box, taken from the indexed terms of the book's
 * full-text Lucene index (the fts folder of its index folder): the terms of the title and contents fields that start with the typed text, most
 * frequent first.
 */
public final class KeywordSuggestions {

    private static final String[] FIELDS = {"title", "contents"};

    private KeywordSuggestions() {
    }

    /**
     * Returns at most max terms starting with prefix; with highlight the matched prefix is wrapped
     * in &lt;em&gt; tags.
     */
    public static List<String> findSuggestions(Locale locale, String indexDir, int max, String prefix,
            boolean highlight) throws IOException {
        List<String> result = new ArrayList<>();
        String key = prefix == null ? "" : prefix.trim().toLowerCase(locale);
        if (key.isEmpty() || max < 1) {
            return result;
        }
        final Map<String, Integer> frequencies = new HashMap<>();
        BytesRef start = new BytesRef(key);
        try (Directory directory = FSDirectory.open(new File(indexDir, "fts").toPath());
                DirectoryReader reader = DirectoryReader.open(directory)) {
            for (String field : FIELDS) {
                Terms terms = MultiFields.getTerms(reader, field);
                if (terms == null) {
                    continue;
                }
                TermsEnum termsEnum = terms.iterator();
                if (termsEnum.seekCeil(start) == TermsEnum.SeekStatus.END) {
                    continue;
                }
                do {
                    if (!StringHelper.startsWith(termsEnum.term(), start)) {
                        break;
                    }
                    String term = termsEnum.term().utf8ToString();
                    Integer count = frequencies.get(term);
                    frequencies.put(term, termsEnum.docFreq() + (count == null ? 0 : count));
                } while (termsEnum.next() != null);
            }
        }
        result.addAll(frequencies.keySet());
        Collections.sort(result, (a, b) -> {
            int byCount = frequencies.get(b) - frequencies.get(a);
            return byCount != 0 ? byCount : a.compareTo(b);
        });
        if (result.size() > max) {
            result = new ArrayList<>(result.subList(0, max));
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
