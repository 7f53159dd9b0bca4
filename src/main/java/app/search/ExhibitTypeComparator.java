/*
 * Sorts Lucene search hits by a stored field read from each hit's document. Lucene calls
 * getLeafComparator for each index segment, which sets the reader that typeOf needs. copy then
 * fills a slot for each competitive hit. setBottom and compareBottom decide whether a new hit
 * beats the weakest one kept, and compare orders the filled slots.
 */
package app.search;

import org.apache.lucene.index.LeafReader;
import org.apache.lucene.index.LeafReaderContext;
import org.apache.lucene.search.FieldComparator;
import org.apache.lucene.search.LeafFieldComparator;
import org.apache.lucene.search.Scorer;

import java.io.IOException;

/**
 * Orders search hits by the exhibit type stored in each document's field (a missing type sorts
 * first, as the empty text).
 */
class ExhibitTypeComparator extends FieldComparator<String> implements LeafFieldComparator {

    /**
     * One stored type per hit slot; numHits is how many hits the search keeps.
     */
    private final String[] values;
    private final String field;
    private LeafReader reader;
    private String bottom;
    private String top;

    ExhibitTypeComparator(int numHits, String field) {
        this.values = new String[numHits];
        this.field = field;
    }

    private String typeOf(int doc) throws IOException {
        String type = reader.document(doc).get(field);
        // Mapping a missing field to the empty string keeps compareTo from seeing null. For
        // example, "" against "figure" is negative, so untyped hits come first.
        return type != null ? type : "";
    }

    @Override
    public int compare(int slot1, int slot2) {
        return values[slot1].compareTo(values[slot2]);
    }

    @Override
    public void setTopValue(String value) {
        top = value;
    }

    @Override
    public String value(int slot) {
        return values[slot];
    }

    @Override
    public LeafFieldComparator getLeafComparator(LeafReaderContext context) {
        reader = context.reader();
        return this;
    }

    @Override
    public void setBottom(int slot) {
        bottom = values[slot];
    }

    @Override
    public int compareBottom(int doc) throws IOException {
        return bottom.compareTo(typeOf(doc));
    }

    @Override
    public int compareTop(int doc) throws IOException {
        return top.compareTo(typeOf(doc));
    }

    @Override
    public void copy(int slot, int doc) throws IOException {
        values[slot] = typeOf(doc);
    }

    @Override
    public void setScorer(Scorer scorer) {
    }
}
