/*
 * Reads the string results of a query by index through one GraphCursor created at construction;
 * close releases that cursor once reading ends.
 */
package graph;

/**
 * The string keys of a node, read by index.
 */
public class KeyIterable {
    private final GraphCursor cursor;

    KeyIterable(Query query) {
        cursor = new GraphCursor(query);
    }

    public int size() {
        return cursor.getCount();
    }

    public String get(int index) {
        return (String) cursor.readAs(index, String.class);
    }

    public String keyAt(int index) {
        return get(index);
    }

    public void close() {
        cursor.close();
    }
}
