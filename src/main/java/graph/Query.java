package graph;

import android.database.Cursor;

/**
 * A deferred query whose single result column holds values of one value type (0 string, 1 node
 * reference, 2 integer, 3 floating point, 4 boolean). The static methods combine queries; each
 * returns null when given a null query or key.
 */
public class Query extends StatementBuilder {
    private final int valueType;

    Query(GraphDatabase store, int valueType) {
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

    /** The nodes that the nodes of query refer to, one level down. */
    public static Query flatten(Query query) {
        if (query == null) return null;
        Query q = new Query(query.getStore(), 1);
        q.appendAll(query);
        q.setSql("SELECT g.value AS result FROM graph AS g WHERE g.value_type = 1 AND g.id IN " + query.asSubquery());
        return q;
    }

    /** The nodes of query whose value under key compares to value by operator. */
    public static Query where(Query query, Key key, GraphNode.Operator operator, Object value) {
        if (query == null || key == null || value == null) return null;
        Query q = new Query(query.getStore(), 1);
        StringBuilder sb = new StringBuilder("SELECT q0.result AS result FROM ").append(query.asSubquery())
                .append(" AS q0 JOIN graph AS g ON g.id = q0.result WHERE g.key = ").append(key.getId())
                .append(" AND g.value ").append(operator.getSymbol()).append(" ");
        StatementBuilder.appendTypedParam(sb, value);
        q.appendAll(query);
        q.appendString(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        q.setSql(sb.toString());
        return q;
    }

    /** With flag set, the nodes of query whose boolean under key is true; else query itself. */
    public static Query whereFlag(Query query, Key key, boolean flag) {
        return flag ? where(query, key, GraphNode.Operator.EQ, Boolean.TRUE) : query;
    }

    /** The nodes of query ordered by their value under key. */
    public static Query orderBy(Query query, Key key, boolean ascending) {
        if (query == null || key == null) return null;
        Query q = new Query(query.getStore(), query.getValueType());
        q.appendAll(query);
        q.setSql("SELECT q0.result AS result FROM " + query.asSubquery() + " AS q0 LEFT JOIN graph AS g ON g.id = q0.result AND g.key = "
                + key.getId() + " ORDER BY g.value" + (ascending ? "" : " DESC"));
        return q;
    }

    /** One row: the SQL aggregate function (max, min, count...) of the values under key of the nodes of query. */
    public static Query aggregate(String function, int valueType, Key key, Query query) {
        if (query == null || key == null) return null;
        Query q = new Query(query.getStore(), valueType);
        q.appendAll(query);
        q.setSql("SELECT " + function + "(g.value) AS result FROM graph AS g WHERE g.key = " + key.getId() + " AND g.id IN " + query.asSubquery());
        return q;
    }

    /** The results that query and other both hold. */
    public static Query intersect(Query query, Query other) {
        if (query == null || other == null) return null;
        Query q = new Query(query.getStore(), query.getValueType());
        q.appendAll(query);
        q.appendAll(other);
        q.setSql("SELECT result FROM " + query.asSubquery() + " INTERSECT SELECT result FROM " + other.asSubquery());
        return q;
    }

    /** One row: the number of results of query. */
    public static Query asValues(Query query) {
        if (query == null) return null;
        Query q = new Query(query.getStore(), 2);
        q.appendAll(query);
        q.setSql("SELECT count(*) AS result FROM " + query.asSubquery());
        return q;
    }

    /** One row: whether the single value of query compares to the single value of other by operator. */
    public static Query compare(Query query, GraphNode.Operator operator, Query other) {
        if (query == null || other == null) return null;
        Query q = new Query(query.getStore(), 4);
        q.appendAll(query);
        q.appendAll(other);
        q.setSql("SELECT " + query.asSubquery() + " " + operator.getSymbol() + " " + other.asSubquery() + " AS result");
        return q;
    }

    /** The nodes of query whose value under key compares by operator to any of values. */
    public static Query whereIn(Query query, Key key, GraphNode.Operator operator, java.util.Set values) {
        if (query == null || key == null || values == null) return null;
        Query q = new Query(query.getStore(), 1);
        StringBuilder sb = new StringBuilder("SELECT q0.result AS result FROM ").append(query.asSubquery())
                .append(" AS q0 JOIN graph AS g ON g.id = q0.result WHERE g.key = ").append(key.getId()).append(" AND (");
        q.appendAll(query);
        boolean first = true;
        for (Object value : values) {
            if (!first) sb.append(" OR ");
            first = false;
            sb.append("g.value ").append(operator.getSymbol()).append(" ");
            StatementBuilder.appendTypedParam(sb, value);
            q.appendString(value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString());
        }
        q.setSql(sb.append(first ? "0)" : ")").toString());
        return q;
    }

    /** The nodes that the nodes of query hold under key. */
    public static Query hasKey(Query query, Key key) {
        if (query == null || key == null) return null;
        Query q = new Query(query.getStore(), 1);
        q.appendAll(query);
        q.setSql("SELECT g.value AS result FROM graph AS g WHERE g.key = " + key.getId() + " AND g.value_type = 1 AND g.id IN " + query.asSubquery());
        return q;
    }

    /** The nodes of query whose node under key is one of the results of other. */
    public static Query joinOn(Query query, Key key, Query other) {
        if (query == null || key == null || other == null) return null;
        Query q = new Query(query.getStore(), 1);
        q.appendAll(query);
        q.appendAll(other);
        q.setSql("SELECT q0.result AS result FROM " + query.asSubquery() + " AS q0 JOIN graph AS g ON g.id = q0.result WHERE g.key = "
                + key.getId() + " AND g.value_type = 1 AND g.value IN " + other.asSubquery());
        return q;
    }

    /** The nodes of query that hold a node under key. */
    public static Query joinKey(Query query, Key key) {
        if (query == null || key == null) return null;
        Query q = new Query(query.getStore(), 1);
        q.appendAll(query);
        q.setSql("SELECT q0.result AS result FROM " + query.asSubquery() + " AS q0 JOIN graph AS g ON g.id = q0.result WHERE g.key = "
                + key.getId() + " AND g.value_type = 1");
        return q;
    }
}
