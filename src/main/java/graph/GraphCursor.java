/*
 * Runs a Query once at construction and reads its result rows one at a time, converting each to a
 * requested type through GraphNode.convert. A null query gives an object with no cursor, whose
 * count is 0 and whose close does nothing.
 */
package graph;

import android.database.Cursor;

public class GraphCursor {
    private final Cursor cursor;
    private final int column;
    private final GraphDatabase store;
    /**
     * Stays -1 until getCount first asks the cursor, then holds the cached row count.
     */
    private int count = -1;

    public GraphCursor(Query query) {
        if (query != null) {
            store = query.getStore();
            cursor = query.query();
            column = query.getColumn();
        } else {
            store = null;
            cursor = null;
            column = -1;
        }
    }

    /**
     * Moves to the row first. A column of -1 reads the cell from cursor columns 0 and 1 via
     * readCell; any other value is passed to decodeValue.
     */
    Object readRow(int row) {
        cursor.moveToPosition(row);
        if (column == -1) {
            return store.readCell(cursor, 0, 1);
        }
        return store.decodeValue(cursor, 0, column);
    }

    public Object readAs(int row, Class type) {
        return GraphNode.convert(readRow(row), type);
    }

    public int getColumn() {
        return column;
    }

    public int getCount() {
        if (count < 0) {
            if (cursor != null)
                count = cursor.getCount();
            else
                count = 0;
        }
        return count;
    }

    public void close() {
        if (cursor != null)
            cursor.close();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // A cursor its user has not closed is closed when this object is finalized.
        close();
    }
}
