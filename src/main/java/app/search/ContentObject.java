/*
 * Turns one stored search-index document into a hit for display. fromDocument copies the stored
 * fields into the public fields. When it is given a ResultHighlighter, it also fills the marked-up
 * description and the highlighter's term sets, which the getters expose. Without a highlighter, a
 * hit carries only its stored fields, and its description and both term sets stay null.
 */
package app.search;

import org.apache.lucene.document.Document;

import java.io.IOException;
import java.util.Set;

/**
 * One hit of the in-book search index: the exhibit (bundle part) it is in, where that stands in the
 * book, and the text around the match.
 */
public class ContentObject {
    public String unit;
    public String chapter;
    public String chapterId;
    public String bpId;
    public String bpType;
    public String type;
    public String designation;
    public String enumeration;
    public String title;
    private String description;
    private Set<String> highlightTerms;
    private Set<String> excludedTerms;

    /**
     * A field that the document lacks leaves its property null. The title is tried only when the
     * contents give no fragment and the highlighter was built with includeTitle.
     */
    static ContentObject fromDocument(Document doc, ResultHighlighter highlighter) throws IOException {
        ContentObject object = new ContentObject();
        object.unit = doc.get("unit");
        object.chapter = doc.get("chapter");
        object.chapterId = doc.get("chapter_id");
        object.bpId = doc.get("bp_id");
        object.bpType = doc.get("exhibit_type");
        // type and bpType both hold the exhibit type.
        object.type = object.bpType;
        object.designation = doc.get("designation");
        object.enumeration = doc.get("enumeration");
        object.title = doc.get("title");
        if (highlighter != null) {
            object.description = highlighter.highlight("contents", doc.get("contents"));
            if (object.description == null && highlighter.includeTitle) {
                object.description = highlighter.highlight("title", object.title);
            }
            // These are the highlighter's own set objects, so every hit built with one highlighter
            // shares them.
            object.highlightTerms = highlighter.highlightTerms;
            object.excludedTerms = highlighter.excludedTerms;
        }
        return object;
    }

    public String getDescription() {
        return description;
    }

    public Set<String> getHighlightTerms() {
        return highlightTerms;
    }

    public Set<String> getExcludedTerms() {
        return excludedTerms;
    }

    @Override
    public String toString() {
        return bpId + " " + title;
    }
}
