package app.search;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TopDocs;

/**
 * Class representing a page of search results.
 * The constructor populates the total number of results and the returned array of results
 */
public class SearchResults {

	public final List hits;
	public final int start;
	public final int pageCount;
	public final int totalHits;

	public static final String[] exhibitTypes = new String[] {
			"assessment",
			"audiofigure",
			"guidedtour",
			"hotspotfigure",
			"html",
			"imagefigure",
			"layeredfigure",
			"modelfigure",
			"molecule",
			"multifigure",
			"slidedtour",
			"sliderfigure",
			"videofigure",
			"webfigure",
	};

	/**
	 * Hits are the slice from start up to min(start + count, scoreDocs.length). A start past the
	 * fetched docs gives an empty page with pageCount 0, while totalHits keeps the full count.
	 */
	SearchResults(IndexSearcher searcher, TopDocs results, int start, int count, ResultHighlighter highlighter) throws IOException {
		totalHits = results.totalHits;
		hits = new ArrayList();
		int end = Math.min(start + count, results.scoreDocs.length);
		for (int i = start; i < end; ++i) {
			hits.add( ContentObject.fromDocument(searcher.doc(results.scoreDocs[i].doc), highlighter) );
		}
		this.start = start;
		this.pageCount = Math.max(0, end - start);
	}
	
	SearchResults(int start) {
		totalHits = 0;
		pageCount = 0;
		hits = new ArrayList();
		this.start = start;
	}

	/**
	 * Is there a next page of results?
	 * @return true if there is a next page of results.
	 */
	public boolean hasNextPage() {
		// With 25 hits, start 20 and count 10, pageCount is 5 and there is no next page. An empty
		// page never reports a next one.
		return start + pageCount < totalHits && pageCount > 0;
	}

	@Override
	public String toString() {
		StringBuilder bld = new StringBuilder();
		bld.append("Total hits: ");
		bld.append(totalHits);
		bld.append("\n");
		for (Object o : hits) {
			ContentObject co = (ContentObject)o;
			bld.append(co);
			bld.append("\n");
		}
		return bld.toString();
	}
	
}
