/*
 * Read-only SQLite index for one content bundle. It answers scored multi-term searches, prefix
 * suggestions, glossary and remark lookups, page references and per-object content. Every query
 * method reads the db field directly, so open() must have returned true before any of them is
 * called. close() releases the connection and must run before the object is finalized, because
 * finalize asserts that db is null. Rows come back as plain holder objects (SearchResult,
 * GlossaryTerm, PageRef) filled by column position.
 */
package com.dalnotix.android.content;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import app.search.ContentObject;

import com.dalnotix.android.utils.PatternBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class SearchIndex {
	private final File file;
	/**
	 * Null while closed; set only by a successful open() and cleared by close().
	 */
	private SQLiteDatabase db;

	SearchIndex(File file) {
		this.file = file;
	}

	/**
	 * Filled in two ways: field by field from search() rows, where score is set and the detail
	 * fields stay null, or through the full constructor from buildResult, where score is left at
	 * 0.0.
	 */
	public static class SearchResult {
		public String unit;
		public String chapter;
		public String chapterId;
		public String bpId;
		public String bpType;
		public String designation;

		public String enumeration;
		public String title;
		public String thumbnail;
		public double score;
		public String description;
		public Set highlightTerms;
		public Set excludedTerms;

		SearchResult() {
		}

		public SearchResult(String unit, String chapter, String chapterId, String bpId, String bpType, String designation, String enumeration, String title, String thumbnail, String description, Set highlightTerms, Set excludedTerms) {
			this.unit = unit;
			this.chapter = chapter;
			this.chapterId = chapterId;
			this.bpId = bpId;
			this.bpType = bpType;
			this.designation = designation;
			this.enumeration = enumeration;
			this.title = title;
			this.thumbnail = thumbnail;
			this.description = description;
			this.highlightTerms = highlightTerms;
			this.excludedTerms = excludedTerms;
		}

		/**
		 * Get the regex [Pattern] used to match the search terms for highlighting.
		 */
		public Pattern getPattern() {
			return PatternBuilder.buildSearchPattern(highlightTerms, excludedTerms);
		}
	}
	
	/**
	 * Puts a backslash before %, _ and backslash so that LIKE with ESCAPE '\' matches them
	 * literally; for example "50%_x" becomes "50\%\_x".
	 */
	private static String escapeLike(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); ++i) {
			char ch = s.charAt(i);
			if (ch == '%' || ch == '\\' || ch == '_')
				sb.append('\\');
			sb.append(ch);
		}
		return sb.toString();
	}

	void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * Get the indexed content for the specified object (bp_id), or null if
	 * the object is not in the index.
	 */
	public String getContent(String bpId) {
		String bindings[] = new String[1]; 
		bindings[0] = bpId;
		final String sql = "SELECT content FROM idx_object WHERE bp_id = ?1";
		// Only the first matching row is read; null means bp_id has no row in idx_object.
		final Cursor cursor = db.rawQuery(sql, bindings);
		if (!cursor.moveToNext()) {
			cursor.close();
			return null;
		}
		final String result = cursor.getString(0);
		cursor.close();
		return result;
	}

	/**
	 * Container class for sparse glossary terms. If a term is just a simple
	 * term (without markup), then values are placed in the other fields,
	 * otherwise there is markup and the definition has the enhanced flag set to
	 * true and the html markup string goes into the definition field.
	 */
	public static class GlossaryTerm {
		public String termKey;
		public String term;
		public String pronunciation;
		public String abbreviation;
		public String definition;
		public boolean enhanced;

		GlossaryTerm() {
		}
		
		public String getDisplayHtml() {
			// An enhanced entry already holds markup in definition, which is returned unchanged.
			// Otherwise term and definition are HTML-escaped into title and text elements, each
			// skipped when null, so an entry with neither yields "".
			if (enhanced) {
				return definition;
			} else {
				final StringBuilder sb = new StringBuilder();
				if (term != null) {
					sb.append("<title>");
					sb.append(TextUtils.htmlEncode(term));
					sb.append("</title>");
				}
				if (definition != null) {
					sb.append("<text>");
					sb.append(TextUtils.htmlEncode(definition));
					sb.append("</text>");
				}
				return sb.toString();
			}
		}

		@Override
		public boolean equals(Object o) {
			// Equality depends on term alone, so entries with the same term but different keys or
			// definitions are equal, and a null term equals only another null term.
			if (!(o instanceof GlossaryTerm))
				return false;
			final GlossaryTerm t = (GlossaryTerm)o;
			if (term == null)
				return t.term == null;
			return term.equals(t.term);
		}

		@Override
		public String toString() {
			return "term: '" + term + "', pronunciation: '" + pronunciation
				+ "', abberv: '" + abbreviation + "', enhanced: " + enhanced
				+ ", def (HTML content): " + definition;
		}
	}

	public boolean loadTerm(GlossaryTerm term) {
		// term_key is compared case-insensitively and only the first row is used. The caller's
		// object is filled in place; on false it is left untouched.
		final String sql = "SELECT term, pronunciation, abbreviation, definition, enhanced FROM glossary WHERE term_key = ? COLLATE NOCASE";
		final Cursor c = db.rawQuery(sql, new String[] { term.termKey });
		if (c.moveToNext()) {
			term.term = c.getString(0);
			term.pronunciation = c.getString(1);
			term.abbreviation = c.getString(2);
			term.definition = c.getString(3);
			term.enhanced = c.getInt(4) > 0;
			c.close();
			return true;
		}
		c.close();
		return false;
	}

	/**
	 * Only termKey and term are filled; the other fields stay null or false until lookupTerm or
	 * loadTerm fetches them by key.
	 */
	public List listGlossaryTerms() {
		final String sql = "SELECT term_key, term FROM glossary";
		final Cursor c = db.rawQuery(sql, null);
		final ArrayList<GlossaryTerm> list = new ArrayList<GlossaryTerm>();
		while (c.moveToNext()) {
			final GlossaryTerm term = new GlossaryTerm();
			term.termKey = c.getString(0);
			term.term = c.getString(1);
			list.add(term);
		}
		c.close();
		return list;
	}

	public GlossaryTerm findTerm(String term) {
		// Matches on the display term, not on term_key, and ignores case; the returned object's
		// termKey stays null.
		final String sql = "SELECT term, pronunciation, abbreviation, definition, enhanced FROM glossary WHERE term = ? COLLATE NOCASE";
		final Cursor c = db.rawQuery(sql, new String[] { term });
		if (!c.moveToNext()) {
			c.close();
			return null;
		}
		final GlossaryTerm result = new GlossaryTerm();
		result.term = c.getString(0);
		result.pronunciation = c.getString(1);
		result.abbreviation = c.getString(2);
		result.definition = c.getString(3);
		result.enhanced = c.getInt(4) > 0;
		c.close();
		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		// Enforces that close() was called before the object was collected.
		if (db != null)
			throw new AssertionError("Database must be closed before finalization");
		super.finalize();
	}

	public GlossaryTerm lookupTerm(String termKey) {
		GlossaryTerm term = new GlossaryTerm();
		term.termKey = termKey;
		return loadTerm(term) ? term : null;
	}

	public String getRemark(String key) {
		final String sql = "SELECT content FROM remarks WHERE key = ? LIMIT 1";
		final Cursor c = db.rawQuery(sql, new String[] { key });
		if (!c.moveToNext()) {
			c.close();
			return null;
		}
		final String result = c.getString(0);
		c.close();
		return result;
	}

	/**
	 * Implements auto-suggest functionality: returns up to 30 phrases that
	 * start with the given text, the most frequent first.
	 */
	public List suggest(String term) {
		// Escaping first and then appending % turns the input into a literal prefix match; "a_b"
		// becomes "a\_b%", which matches only phrases that begin with "a_b". Ties in freq are
		// ordered alphabetically.
		term = escapeLike(term);
		String bindings[] = new String[1];
		bindings[0] = term + '%'; 
		String sql = "SELECT phrase FROM suggestion WHERE phrase LIKE ?1 ESCAPE '\\' ORDER BY freq DESC, phrase ASC LIMIT 30";
		final Cursor cursor = db.rawQuery(sql, bindings);
		final ArrayList<String> list = new ArrayList<String>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	/**
	 * Perform search on the index for the specified list of search strings
	 * and returns a list of SearchResult. Each SearchResult item contains:
	 *  - Unit name
	 *  - Chapter
	 *  - Chapter ID
	 *  - Object ID, type, designation, enumeration and title
	 *  - Thumbnail
	 *  - search score
	 */
	public List search(List terms)
			throws TooManyTermsException {
		final ArrayList<SearchResult> list = new ArrayList<SearchResult>();
		// An empty list returns at once without touching the database.
		if (terms.size() == 0) {
			return list;
		}
		// Each term adds one level of nested join, so more than 14 terms are refused before any
		// SQL is built.
		if (terms.size() > 14) {
			throw new TooManyTermsException(terms.size(), 14);
		}

		// One nested query per term: each further term joins the query built so far
		// on bp_id and adds its own score to the running total.
		String query = "";
		for (int i = 0; i < terms.size(); ++i) {
			final String term = (String) terms.get(i);
			// Empty terms are skipped, but i still advances, so aliases stay tied to list
			// positions; the alias given to the inner query is only a name, so gaps do no harm.
			if (term.length() == 0)	
				continue;
			// sqlEscapeString wraps the term in single quotes and doubles any quotes inside it, so
			// it can be placed directly in the SQL text.
			final String termValue = DatabaseUtils.sqlEscapeString(term);
			if (query.length() == 0) {
				query = "SELECT bp_id, SUM(score) AS s FROM term_object WHERE term=" + termValue + " COLLATE NOCASE GROUP BY bp_id";
			} else {
				// Example for ["heat", "valve"]: at i=0 the query sums the heat rows per bp_id; at
				// i=1 it becomes valve rows aliased t1 joined with that query aliased t0, and s =
				// valve sum + heat sum. The inner join keeps only objects that have every term.
				query = String.format(
					"SELECT t%1$d.bp_id, SUM(t%1$d.score) + t%3$d.s AS s FROM term_object t%1$d JOIN (%4$s) t%3$d ON t%1$d.bp_id=t%3$d.bp_id WHERE term=%2$s COLLATE NOCASE GROUP BY t%1$d.bp_id"
				, i, termValue, i - 1, query);
			}
		}

		// Every term was empty, so there is nothing to query.
		if (query.length() == 0) {
			return list;
		}
		// Joins the scored bp_ids to their metadata in idx_object. DISTINCT drops repeated
		// metadata rows, and with no ORDER BY the rows come in whatever order SQLite returns.
		query =
			"SELECT DISTINCT io.unit, io.chapter, io.chapter_id, io.bp_id, io.bp_type, io.bp_desg, io.bp_enum, io.bp_title, io.thumbnail, x.s FROM idx_object io JOIN ("
		+ query + ") x ON io.bp_id=x.bp_id";
		Cursor cursor = db.rawQuery(query, null);
		while (cursor.moveToNext()) {
			SearchResult result = new SearchResult();
			result.unit = cursor.getString(0);
			result.chapter = cursor.getString(1);
			result.chapterId = cursor.getString(2);
			result.bpId = cursor.getString(3);
			result.bpType = cursor.getString(4);
			result.designation = cursor.getString(5);
			result.enumeration = cursor.getString(6);
			result.title = cursor.getString(7);
			result.thumbnail = cursor.getString(8);
			try {
				// The score column is read as text and parsed; text that is not a number gives
				// 0.0.
				result.score = Double.parseDouble(cursor.getString(9));
			} catch (NumberFormatException e) {
				result.score = 0.0;
			}
			list.add(result);
		}
		cursor.close();
		return list;
	}

	/**
	 * Keeps the number of terms given and the limit that was exceeded.
	 */
	public static class TooManyTermsException extends Exception {
		int found;
		int max;

		private TooManyTermsException(int found, int max) {
			super("Too many search terms!  Found: " + Integer.toString(found)
					+ ", Max: " + Integer.toString(max));
			this.found = found;
			this.max = max;
		}
	}

	public static class PageRef {
		public String bpId;
		public String objId;

		PageRef(String bpId, String objId) {
			this.bpId = bpId;
			this.objId = objId;
		}
	}

	public PageRef findPage(int page) {
		// The page number is bound as a string, and CAST makes the comparison numeric; only the
		// first match is returned, or null if there is none.
		final String query = "SELECT bp_id, obj_id FROM page_index WHERE page = CAST(? AS INTEGER) LIMIT 1";
		final Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(page) });
		if (!cursor.moveToNext()) {
			cursor.close();
			return null;
		}
		final PageRef result = new PageRef(cursor.getString(0), cursor.getString(1));
		cursor.close();
		return result;
	}

	public SearchResult buildResult(ContentObject obj, boolean includeDetails) {
		// Stays "" when the object has no idx_object row.
		String thumbnail = "";
		String query = "SELECT thumbnail FROM idx_object WHERE bp_id = ? LIMIT 1";
		Cursor cursor = db.rawQuery(query, new String[] { obj.bpId });
		if (cursor.moveToNext()) {
			thumbnail = cursor.getString(0);
		}
		cursor.close();
		String description;
		Set highlightTerms;
		Set excludedTerms;
		// Without details, description and both term sets are null, and getPattern then receives
		// those nulls.
		if (includeDetails) {
			description = obj.getDescription();
			highlightTerms = obj.getHighlightTerms();
			excludedTerms = obj.getExcludedTerms();
		} else {
			description = null;
			highlightTerms = null;
			excludedTerms = null;
		}
		return new SearchResult(obj.unit, obj.chapter, obj.chapterId, obj.bpId, obj.bpType, obj.designation, obj.enumeration, obj.title, thumbnail, description, highlightTerms, excludedTerms);
	}

	/**
	 * True once the glossary table holds at least one row.
	 */
	public boolean hasGlossary() {
		final String query = "SELECT 1 FROM glossary LIMIT 1";
		final Cursor cursor = db.rawQuery(query, null);
		if (!cursor.moveToNext()) {
			cursor.close();
			return false;
		}
		cursor.close();
		return true;
	}

	/**
	 * Throws if already open. Returns false when the file is missing or SQLite cannot open it,
	 * leaving db null; otherwise the file is opened read-only without localized collators.
	 */
	boolean open() {
		if (db != null)
			throw new AssertionError("Database already opened");
		if (!file.exists())
			return false;
		try {
			db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			return false;
		}
		return db != null;
	}
}
