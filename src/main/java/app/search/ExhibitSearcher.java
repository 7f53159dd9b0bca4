package app.search;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.ar.ArabicAnalyzer;
import org.apache.lucene.analysis.bg.BulgarianAnalyzer;
import org.apache.lucene.analysis.br.BrazilianAnalyzer;
import org.apache.lucene.analysis.cjk.CJKAnalyzer;
import org.apache.lucene.analysis.cz.CzechAnalyzer;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.el.GreekAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.apache.lucene.analysis.es.SpanishAnalyzer;
import org.apache.lucene.analysis.fr.FrenchAnalyzer;
import org.apache.lucene.analysis.hi.HindiAnalyzer;
import org.apache.lucene.analysis.hu.HungarianAnalyzer;
import org.apache.lucene.analysis.id.IndonesianAnalyzer;
import org.apache.lucene.analysis.it.ItalianAnalyzer;
import org.apache.lucene.analysis.lt.LithuanianAnalyzer;
import org.apache.lucene.analysis.lv.LatvianAnalyzer;
import org.apache.lucene.analysis.nl.DutchAnalyzer;
import org.apache.lucene.analysis.pl.PolishAnalyzer;
import org.apache.lucene.analysis.ro.RomanianAnalyzer;
import org.apache.lucene.analysis.ru.RussianAnalyzer;
import org.apache.lucene.analysis.th.ThaiAnalyzer;
import org.apache.lucene.analysis.tr.TurkishAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.FieldComparatorSource;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

/**
 * ExhibitSearcher manages access to the Lucene search index, building queries
 * and executing searches
 */
public class ExhibitSearcher implements Closeable {

    IndexDirectory index;
    Analyzer analyzer;
    IndexReader reader;
    IndexSearcher searcher;

    String preTag;
    String postTag;

    /**
     * Values must be Float, because buildMultiFieldQuery casts each boost to Float.
     */
    static final Map FIELD_BOOSTS = new HashMap();

    /**
     * Opens the index at indexPath for searching.
     */
    ExhibitSearcher(Locale lang, String indexPath, String preTag, String postTag) throws IOException {
        // Opens a reader on the index directory; close() must be called to release it.
        index = new IndexDirectory(indexPath);
        this.analyzer = ExhibitSearcher.analyzerFor(lang);
        reader = DirectoryReader.open(index.getDirectory());
        searcher = new IndexSearcher(reader);
        this.preTag = TextDefaults.orDefault(preTag, "<em>");
        this.postTag = TextDefaults.orDefault(postTag, "</em>");
    }

    static {
        // The float cast makes the boxed value a Float rather than a Double, as that cast
        // requires.
        ExhibitSearcher.FIELD_BOOSTS.put("title", (float) 5.0); // Title matches weigh five times as much as contents
        ExhibitSearcher.FIELD_BOOSTS.put("contents", (float) 1.0);
    }

    /**
     * Returns an appropriate analyzer given the language by either
     * picking the correct concrete analyzer, or falling back on the
     * EnglishAnalyzer.
     *
     * @return a correct analyzer for the given lang
     */
    public static Analyzer analyzerFor(Locale lang) {
        // Matching is on the language code only, so the region is ignored. Chinese, Japanese and
        // Korean share CJKAnalyzer, and any unlisted language gets EnglishAnalyzer.
        String analyzerLang;

        analyzerLang = lang.getLanguage();

        if (analyzerLang.equals(new Locale("pt").getLanguage())) {
            return new BrazilianAnalyzer();
        }
        if (analyzerLang.equals(Locale.CHINESE.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (analyzerLang.equals(Locale.JAPANESE.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (analyzerLang.equals(new Locale("ar").getLanguage())) {
            return new ArabicAnalyzer();
        }
        if (analyzerLang.equals(Locale.KOREAN.getLanguage())) {
            return new CJKAnalyzer();
        }
        if (analyzerLang.equals(new Locale("bg").getLanguage())) {
            return new BulgarianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("cs").getLanguage())) {
            return new CzechAnalyzer();
        }
        if (analyzerLang.equals(Locale.GERMAN.getLanguage())) {
            return new GermanAnalyzer();
        }
        if (analyzerLang.equals(new Locale("el").getLanguage())) {
            return new GreekAnalyzer();
        }
        if (analyzerLang.equals(new Locale("es").getLanguage())) {
            return new SpanishAnalyzer();
        }
        if (analyzerLang.equals(Locale.FRENCH.getLanguage())) {
            return new FrenchAnalyzer();
        }
        if (analyzerLang.equals(new Locale("hi").getLanguage())) {
            return new HindiAnalyzer();
        }
        if (analyzerLang.equals(new Locale("hu").getLanguage())) {
            return new HungarianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("id").getLanguage())) {
            return new IndonesianAnalyzer();
        }
        if (analyzerLang.equals(Locale.ITALIAN.getLanguage())) {
            return new ItalianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("lt").getLanguage())) {
            return new LithuanianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("lv").getLanguage())) {
            return new LatvianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("nl").getLanguage())) {
            return new DutchAnalyzer();
        }
        if (analyzerLang.equals(new Locale("pl").getLanguage())) {
            return new PolishAnalyzer();
        }
        if (analyzerLang.equals(new Locale("ro").getLanguage())) {
            return new RomanianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("ru").getLanguage())) {
            return new RussianAnalyzer();
        }
        if (analyzerLang.equals(new Locale("th").getLanguage())) {
            return new ThaiAnalyzer();
        }
        if (analyzerLang.equals(new Locale("tr").getLanguage())) {
            return new TurkishAnalyzer();
        }

        return new EnglishAnalyzer();
    }

    /**
     * Gets an appropriate analyzer for the given locale, but doesn't strip out
     * stop words.
     *
     * @param lang
     * @return an analyzer without stop words for the given lang
     */
    public static Analyzer analyzerNoStopwords(Locale lang) {
        String analyzerLang = lang.getLanguage();
        // An empty stop word set keeps every token. Chinese, Japanese and Korean have no entry and
        // get EnglishAnalyzer here. needsSegmentation reaches this only after excluding those
        // exact locales.
        CharArraySet mynull = CharArraySet.EMPTY_SET;

        if (analyzerLang.equals(new Locale("pt").getLanguage())) {
            return new BrazilianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("ar").getLanguage())) {
            return new ArabicAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("bg").getLanguage())) {
            return new BulgarianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("cs").getLanguage())) {
            return new CzechAnalyzer(mynull);
        }
        if (analyzerLang.equals(Locale.GERMAN.getLanguage())) {
            return new GermanAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("el").getLanguage())) {
            return new GreekAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("es").getLanguage())) {
            return new SpanishAnalyzer(mynull);
        }
        if (analyzerLang.equals(Locale.FRENCH.getLanguage())) {
            return new FrenchAnalyzer(mynull);
        }
        // Hindi has no entry here and falls back to English
        if (analyzerLang.equals(new Locale("hu").getLanguage())) {
            return new HungarianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("id").getLanguage())) {
            return new IndonesianAnalyzer(mynull);
        }
        if (analyzerLang.equals(Locale.ITALIAN.getLanguage())) {
            return new ItalianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("lt").getLanguage())) {
            return new LithuanianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("lv").getLanguage())) {
            return new LatvianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("nl").getLanguage())) {
            return new DutchAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("pl").getLanguage())) {
            return new PolishAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("ro").getLanguage())) {
            return new RomanianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("ru").getLanguage())) {
            return new RussianAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("th").getLanguage())) {
            return new ThaiAnalyzer(mynull);
        }
        if (analyzerLang.equals(new Locale("tr").getLanguage())) {
            return new TurkishAnalyzer(mynull);
        }

        return new EnglishAnalyzer(mynull);
    }

    /**
     * Main search method that takes search results and returns them in a
     * SearchResults class which should be discarded at the end of use
     */
    public static SearchResults search(Locale lang, String indexPath, String queryString, ResultSort sort, int start,
            int count, boolean includeTitle, int fragSize, String preTag, String postTag) throws IOException {
        // A null chapter filter leaves the query unfiltered.
        return searchFiltered(lang, indexPath, queryString, null, sort, start, count, includeTitle, fragSize, preTag,
                postTag);
    }

    /**
     * Main search method that takes search results and returns them in a
     * SearchResults class which should be discarded at the end of use
     */
    public static SearchResults searchFiltered(Locale lang, String indexPath, String queryString,
            String[] chapterFilter, ResultSort sort, int start, int count, boolean includeTitle, int fragSize,
            String preTag, String postTag) throws IOException {
        // Each call opens the index, searches and closes it again. Nothing is reused between
        // calls.
        ExhibitSearcher searcher = null;
        try {
            searcher = new ExhibitSearcher(lang, indexPath, preTag, postTag);

            SearchQuery query = searcher.newQuery(lang, queryString);
            query = query.filterByChapter(chapterFilter);

            // Result objects are built from stored documents inside executeSearch, before the
            // finally closes the reader. The returned page does not need the index open.
            return searcher.executeSearch(query, sort, start, count, includeTitle, fragSize);
        } finally {
            if (searcher != null)
                searcher.close();
        }
    }

    /**
     * close() closes the reader
     */
    @Override
    public void close() throws IOException {
        // Closes the reader opened in the constructor; the searcher cannot be used afterwards.
        reader.close();
    }

    /**
     * newQuery produces a query instance from an input query string
     */
    SearchQuery newQuery(Locale lang, String userQuery) {
        return new SearchQuery(lang, userQuery, analyzer);
    }

    /**
     * Executes the search query corresponding to SearchQuery q and returns total
     * hits, a page of results, plus navigation info
     *
     * @param q query to submit
     * @param includeTitle true if the title should be highlighted in the return results
     * @param fragSize the size of the highlighted text fragment to return
     *
     * @throws IOException errors from accessing the index
     */
    SearchResults executeSearch(SearchQuery q, ResultSort sort, int start, int count,
            boolean includeTitle, int fragSize) throws IOException {

        if (start < 0) {
            throw new IllegalArgumentException("start must not be a negative number");
        }
        // A count below 1 returns an empty page without searching the index.
        if (count < 1) {
            return new SearchResults(start);
        }

        TopDocs results;
        if (start > 0) {
            // Find the number of total results first, then fetch them all.
            results = searcher.search(q.getQuery(), 1, new Sort(SortField.FIELD_DOC));
            // SearchResults slices from start, so later pages need every hit up to the total. This
            // guard keeps a zero hit count out of the search call. With 57 hits, start 20 and
            // count 10, all 57 are fetched and 20 to 29 are kept.
            if (results.totalHits > 0)
                results = searcher.search(q.getQuery(), results.totalHits, sort.getSort());
        } else {
            // one search only when on first page
            results = searcher.search(q.getQuery(), count, sort.getSort());
        }

        // The highlighter uses the final query, including any chapter filter, together with this
        // searcher's analyzer.
        ResultHighlighter highlighter = new ResultHighlighter(q.getQuery(), analyzer, includeTitle, fragSize, preTag, postTag);

        return new SearchResults(searcher, results, start, count, highlighter);
    }

    /**
     *   Defines the order that the results are returned in.
     *   For sorting non-texual items, it is usually appropriate
     *   to sort by document order.
     */
    public static class ResultSort {
        Sort sort;

        ResultSort(Sort s) {
            this.sort = s;
        }
        Sort getSort() {
            return sort;
        }

        public static final ResultSort RELEVANCE = new ResultSort(new Sort(SortField.FIELD_SCORE));
        public static final ResultSort DOCUMENT_ORDER = new ResultSort(new Sort(SortField.FIELD_DOC));

        /** Sorts results by exhibit type, then by document order.
         */
        public static final ResultSort EXHIBIT_TYPE_ORDER;
        static {
            FieldComparatorSource typeComparator = new FieldComparatorSource() {
                @Override
                public FieldComparator newComparator(String fn, int ph, int sh, boolean rev) {
                    return new ExhibitTypeComparator(ph, fn);
                }
            };
            // Sorts by exhibit_type through ExhibitTypeComparator, with ties broken by document
            // order. newComparator passes ph and the field name to it.
            EXHIBIT_TYPE_ORDER = new ResultSort(new Sort(new SortField("exhibit_type", typeComparator), SortField.FIELD_DOC));
        }
    }

    /**
     * SearchQuery class to represent a Lucene query. Currently just a wrapper or the Lucene Query class.
     */
    static class SearchQuery {
        Query query;
        Analyzer analyzer;

        SearchQuery(Locale lang, String querystring, Analyzer analyzer) {
            this.analyzer = analyzer;
            // The query is built once at construction with FIELD_BOOSTS. Text without terms gives
            // a MatchNoDocsQuery.
            query = SearchQueries.buildQuery(lang, analyzer, querystring, ExhibitSearcher.FIELD_BOOSTS);
        }

        SearchQuery(Query query, Analyzer analyzer) {
            this.analyzer = analyzer;
            this.query = query;
        }

        /**
         * Returns a new SearchQuery that requires the wrapped query and at least one of the
         * values. Values become TermQuery terms and are not analyzed. For {"c1","c2"}, only
         * documents matching the query whose field holds c1 or c2 are kept. Null means no filter,
         * and an empty array throws rather than matching nothing.
         */
        SearchQuery filter(String fieldName, String[] filterValues) {
            if (filterValues == null) {
                return this;
            }

            if (filterValues.length == 0) {
                throw new IllegalArgumentException("Filtering search results over an empty array of values.");
            }

            // BooleanQuery limits the clause count (1024 by default), so more values than that
            // throw TooManyClauses.
            BooleanQuery any = new BooleanQuery();

            for (String value : filterValues) {
                TermQuery titleQuery = new TermQuery(new Term(fieldName, value));
                any.add(titleQuery, BooleanClause.Occur.SHOULD);
            }

            BooleanQuery results = new BooleanQuery();
            results.add(query, BooleanClause.Occur.MUST);
            results.add(any, BooleanClause.Occur.MUST);

            return new SearchQuery(results, analyzer);
        }

        Query getQuery() {
            return query;
        }

        /**
         * Filter by an array of chapter id's
         * @param chapterFilter array of chapter id's
         * @return new SearchQuery with the chapter filter added
         */
        SearchQuery filterByChapter(String[] chapterFilter) {
            return filter("chapter_id", chapterFilter);
        }

    }
}
