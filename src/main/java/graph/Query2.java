package graph;

import android.database.Cursor;

/**
 * A deferred query whose single result column holds values of one value type (0 string, 1 node
 * reference, 2 integer, 3 floating point, 4 boolean).
 */
public class Query2 extends StatementBuilder {
    private final int valueType;

    Query2(GraphDatabase store, int valueType) {
        super(store);
        this.valueType = valueType;
    }

    public int getValueType() {
        return valueType;
    }

    public int getColumn() {
        return valueType;
    }

    Cursor openCursor() {
        return query();
    }
}
