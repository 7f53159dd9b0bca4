/*
 * Built once per query. ContentObject.fromDocument calls highlight on each hit's contents or
 * title, then stores references to the two term sets.
 */
package app.search;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.QueryTermExtractor;
import org.apache.lucene.search.highlight.SimpleFragmenter;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.WeightedTerm;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Marks the query's terms in a hit's text, and names the terms to highlight and to exclude.
 */
public class ResultHighlighter {
    private final Highlighter highlighter;
    private final Analyzer analyzer;
    final boolean includeTitle;
    final Set<String> highlightTerms = new HashSet<>();
    final Set<String> excludedTerms = new HashSet<>();

    public ResultHighlighter(Query query, Analyzer analyzer, boolean includeTitle, int fragSize, String preTag, String postTag) {
        this.analyzer = analyzer;
        this.includeTitle = includeTitle;
        // Matches in the kept fragment are wrapped in preTag and postTag. SimpleFragmenter cuts
        // the text into pieces of about fragSize characters.
        highlighter = new Highlighter(new SimpleHTMLFormatter(preTag, postTag), new QueryScorer(query));
        highlighter.setTextFragmenter(new SimpleFragmenter(fragSize));
        for (WeightedTerm term : QueryTermExtractor.getTerms(query, false)) {
            highlightTerms.add(term.getTerm());
        }
        // This pass also yields prohibited terms, so only a term that is prohibited and not
        // positive becomes excluded. For the query pump -valve, pump is highlighted and valve is
        // excluded.
        for (WeightedTerm term : QueryTermExtractor.getTerms(query, true)) {
            if (!highlightTerms.contains(term.getTerm())) {
                excludedTerms.add(term.getTerm());
            }
        }
    }

    /** The best fragment of text with the query's terms marked, or null when none matches. */
    String highlight(String field, String text) throws IOException {
        if (text == null) {
            return null;
        }
        try {
            return highlighter.getBestFragment(analyzer, field, text);
        } catch (InvalidTokenOffsetsException e) {
            // Wrapping the offsets error lets callers handle a single IOException.
            throw new IOException(e);
        }
    }
}
