package app.search;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.MatchNoDocsQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.util.QueryBuilder;

/**
 * SearchQueries is a utility class with generic query-building methods
 */
public abstract class SearchQueries {

	/**
	 * Builds generic query from a search string using the appropriate individual
	 * query-building method (MultiFieldQuery or SegmentedQuery), including required and optional terms
	 * @param an analyzer to analyze search terms
	 * @param query text
	 * @param field boosts
	 * @return query to be used 
	 */
	public static Query buildQuery(Locale locale, Analyzer analyzer, String text, Map fieldBoosts) {
		return buildQueryWithAnalyzers(locale, analyzer, analyzer, text, fieldBoosts);
	}
	
	/**
	 * Build a query either by the MultiField or Segmented search technique. The segmented search technique uses
	 * two different analyzers (with their appropriate stop words) to build sub-queries over different fields.
	 * @param locale
	 * @param analyzer to use for non-required keywords
	 * @param analyzer to use for required keyword segments
	 * @param query text
	 * @param field boosts
	 * @return a semantic query representing the search text
	 */
	public static Query buildQueryWithAnalyzers(Locale locale, Analyzer analyzer, Analyzer requiredTermsAnalyzer, String text, Map fieldBoosts) {

		// If there are no query terms, return a query that does not match anything.
		final boolean hasQueryTerms = hasQueryTerms(analyzer, text);
		// Both analyzers are checked because each may drop different stop words. The no-match
		// query is returned only when neither finds a term.
		final boolean hasRequiredQueryTerms = hasQueryTerms(requiredTermsAnalyzer, text);
		if (!hasQueryTerms && !hasRequiredQueryTerms) {
			return new MatchNoDocsQuery();
		}

		if (needsSegmentation(locale, text)) {
			return buildSegmentedQuery(requiredTermsAnalyzer, locale, text, fieldBoosts);
		} else {
			return buildMultiFieldQuery(analyzer, requiredTermsAnalyzer, text, fieldBoosts);
		}
	}

	/**
	 * Quoted phrases become required phrase queries built with the no-stopword analyzer. The
	 * remaining plain text only adds optional scoring clauses.
	 */
	public static Query buildSegmentedQuery(Analyzer analyzer, Locale locale, String searchText, Map fd) {
		final Analyzer phraseAnalyzer = ExhibitSearcher.analyzerNoStopwords(locale);
		// 1. Split search string into list of quoted phrases and plain segments
		final Set quoteChars = getQuoteChars(locale);

		ArrayList<String> phraseSegments = new ArrayList<String>();
		ArrayList<String> plainSegments = new ArrayList<String>();
		// lastQuote is the open quote of the current phrase,
		// nextQuote the close quote of the previous phrase
		int lastQuote = -1;
		int nextQuote = -1;
		final int searchTextLength = searchText.length();
		// For a "b c" d the loop adds the plain segment "a " and the phrase "b c". The tail " d"
		// is added after the loop. Any quote character can close a phrase opened by any other. An
		// opening quote with no closing one never forms a phrase.
		for (int i = 0; i < searchTextLength; ++i) {

			if (quoteChars.contains(searchText.charAt(i))) {
				if (lastQuote != -1) {
					nextQuote = i;
					// Adjacent quotes, as in "", produce no phrase segment.
					if (lastQuote + 1 != nextQuote) {
						String phraseSegment = searchText.substring(lastQuote + 1, nextQuote);
						phraseSegments.add(phraseSegment);
					}
					lastQuote = -1;
				} else {
					if (nextQuote + 1 != i) {
						String plainSegment = searchText.substring(nextQuote + 1, i);
						plainSegments.add(plainSegment);
					}					
					lastQuote = i;
				}
			}
		}

		// Everything after the last closing quote becomes the final plain segment, even when it is
		// empty or holds an unmatched quote. Segments without terms are dropped by the
		// hasQueryTerms check below.
		plainSegments.add(searchText.substring(nextQuote + 1, searchText.length()));

		// 2. Convert quoted phrases into required phrase queries using a no-stopword analyzer.
		BooleanQuery.Builder bq = new BooleanQuery.Builder();
		QueryBuilder qb = new QueryBuilder(phraseAnalyzer);
		QueryBuilder optionalqb = new QueryBuilder(analyzer);
		for (Object o : fd.entrySet()) {
			Map.Entry ent = (Map.Entry) o;
			String field = (String) ent.getKey();
			BooleanQuery.Builder bqMust = new BooleanQuery.Builder();

			// Create queries for the quoted phrases
			for (String phraseSegment : phraseSegments) {
				Query phraseSegQ = qb.createPhraseQuery(field, phraseSegment);
				if (phraseSegQ != null) {
					bqMust.add(phraseSegQ, BooleanClause.Occur.MUST);
				}
			}

			// 3. Convert any remaining terms/phrases into boolean, optional queries.
			for (String plainSegment : plainSegments) {
				if (hasQueryTerms(analyzer, plainSegment)) {
					Query matchQuery = optionalqb.createBooleanQuery(field, plainSegment, BooleanClause.Occur.SHOULD);
					bqMust.add(matchQuery, BooleanClause.Occur.SHOULD);
				}
			}

			// Each field's group is optional at the top level. A document must therefore hold
			// every quoted phrase within a single field, and plain segments only add score.
			bq.add(bqMust.build(), BooleanClause.Occur.SHOULD);
		}

		return bq.build();
	}

	public static final Query buildMultiFieldQuery(Analyzer analyzer, Analyzer requiredTermsAnalyzer, 
			String searchText, Map field_boosts) {
		// Build several queries on individual fields and combine
		// the queries using a Boolean query.

		// Build the query that contains the whole string.
		// Set the clause to be optional so that this query is scored lower than queries
		// that match the input text more completely.
		BooleanQuery.Builder qry = new BooleanQuery.Builder();
		QueryBuilder qb = new QueryBuilder(analyzer);
		QueryBuilder optionalqb = new QueryBuilder(requiredTermsAnalyzer);
		for (Object o : field_boosts.entrySet()) {
			Map.Entry ent = (Map.Entry) o;
			String field = (String) ent.getKey();

			// Build the query for the required terms and phrases
			BooleanQuery.Builder bqfield = new BooleanQuery.Builder();
			Query phrase = qb.createPhraseQuery(field, searchText);
			Query mustQuery = optionalqb.createBooleanQuery(field, searchText, BooleanClause.Occur.MUST);

			if (phrase == null && mustQuery == null) {
				throw new AssertionError("Must not happen.");
			}

			if (phrase != null) {
				// Only use optional, heavy-weighted clause if the phrase query is not a TermQuery
				if (phrase instanceof TermQuery || mustQuery == null) {
					qry.add(phrase, BooleanClause.Occur.SHOULD);
					continue;
				} else {
					// Within a field, the whole phrase weighs 20, all terms present weighs 10 and
					// any term weighs 1. An exact phrase match collects all three.
					phrase.setBoost(20);
					bqfield.add(phrase, BooleanClause.Occur.SHOULD);
				}
			}

			if (mustQuery != null) {
				mustQuery.setBoost(10);
				bqfield.add(mustQuery, BooleanClause.Occur.SHOULD);
				// Build the query for the OPTIONAL terms and phrases
				Query optQuery = optionalqb.createBooleanQuery(field, searchText, BooleanClause.Occur.SHOULD);
				if (optQuery == null) {
					throw new AssertionError("Must not happen since matchAllQuery is not null");
				}
				optQuery.setBoost(1);
				bqfield.add(optQuery, BooleanClause.Occur.SHOULD);
			} else {
				// Unreachable: a null mustQuery has already hit the check above, or the continue
				// when a phrase exists.
				throw new AssertionError("Impossible code path");
			}

			Query bqfieldBuilt = bqfield.build();
			// Field boost values must be Float, or this cast throws.
			bqfieldBuilt.setBoost((Float) ent.getValue());
			// Add the clause to the query
			qry.add(bqfieldBuilt, BooleanClause.Occur.SHOULD);
		}

		return qry.build();
	}

	public static boolean hasQueryTerms(Analyzer analyzer, String query) {
		// Null or whitespace-only text has no terms, and no analysis is run for it.
		if (isBlank(query)) {
			return false;
		}

		QueryBuilder qb = new QueryBuilder(analyzer);
		// The field parameter below is not important when using QueryBuilder.createBooleanQuery
		Query testQ = qb.createBooleanQuery("any", query);
		return (testQ != null) ? true : false;
	}

	/**
	 * Returns true only when the first closed quote pair holds a term for the no-stopword
	 * analyzer. The CJK check uses exact Locale equality, so a locale with a country, such as
	 * zh_CN, is not excluded by it.
	 */
	public static boolean needsSegmentation(Locale lang, String in) {
		// Japanese, Korean and Chinese do not use spaces and have
		// custom analyzers that parse words without using spaces. 
		// These languages cannot use whitespace as a proxy for word
		// separation, so these languages cannot be segmented by
		// splitting on spaces.
		if (!(Locale.CHINESE.equals(lang) || Locale.JAPANESE.equals(lang) || Locale.KOREAN.equals(lang))) {
			if (in != null && !in.trim().isEmpty()) {

				int lastQuotePos = -1;

				final Set qChars = SearchQueries.getQuoteChars(lang);

				for (int i = 0; i < in.length(); ++i) {
					if (qChars.contains(in.charAt(i))) {
						if (lastQuotePos != -1) {
							// The first quoted segment decides
							String phrase = in.substring(lastQuotePos, i);
							// Stop words are kept here, so a quoted phrase made only of them still
							// triggers segmentation.
							Analyzer phraseAnalyzer = ExhibitSearcher.analyzerNoStopwords(lang);
							return SearchQueries.hasQueryTerms(phraseAnalyzer, phrase);
						} else {
							lastQuotePos = i;
						}
					}
				}
			}
		}

		return false;
	}

	public static final Set quoteChars;
	public static final Set germanQuoteChars;

	static {
		quoteChars = new HashSet(Arrays.asList(
				new Character[] {
				'"',
				'\u201C', // left double
				'\u201D', // right double
				'\u201F', // double high reversed
				'\uFF02' // fullwidth quote
				}));

		germanQuoteChars = new HashSet(Arrays.asList(
				new Character[] {
				'"',
				'\u00AB',
				'\u00BB',
				'\u201C', // left double
				'\u201D', // right double
				'\u201F', // double high reversed
				'\uFF02' // fullwidth quote
				}));
	}

	public static final Set getQuoteChars(Locale lang) {
		Set qChars;
		// German uses a special character set for the opening and closing quotes
		if (lang.getLanguage().equals(Locale.GERMAN.getLanguage())) {
			qChars = germanQuoteChars;
		} else {
			qChars = quoteChars;
		}
		return qChars;
	}

	/**
	 * Checks whether a query string is blank
	 * @param queryText is the input query String
	 * @return true if the queryText String is null, empty or only whitespace
	 */
	public static boolean isBlank(String queryText) {
		if (queryText == null) {
			return true;
		} else {
			return queryText.trim().isEmpty();
		}
	}
}
