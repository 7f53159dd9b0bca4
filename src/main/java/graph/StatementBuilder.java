/*
 * Pairs an SQL string with an ordered list of string arguments bound to its ? placeholders, and
 * runs it through rawQuery on the store's database. Callers write placeholders with the static
 * helpers, then add arguments with the prepend and append methods so the list order matches the
 * placeholders' order in the final text. When a builder is embedded as a subquery, its arguments
 * are copied in with prependAll or appendAll.
 */
package graph;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

/**
 * Class to composition SQL statements that run against Graph.
 */
class StatementBuilder {
    final GraphDatabase store;
    private final LinkedList args;
    /**
     * Until setSql is called, a query returns one row holding NULL.
     */
    private String sql = "SELECT NULL";

    StatementBuilder(GraphDatabase store) {
        this.store = store;
        args = new LinkedList();
    }

    //
    // Parameter binding
    //

    static void appendIntegerParam(StringBuilder sb) {
        sb.append("CAST(? AS INTEGER)");
    }

    static void appendTextParam(StringBuilder sb) {
        sb.append("CAST(? AS TEXT)");
    }

    /**
     * Every argument is bound as a string, so the CAST gives the comparison the intended type; for
     * example a Double becomes CAST(? AS REAL) and a Boolean becomes CAST(? AS INTEGER).
     */
    static void appendTypedParam(StringBuilder sb, Object value) {
        sb.append("CAST(? AS ");
        if (value instanceof String) {
            sb.append("TEXT");
        } else if (value instanceof GraphNode) {
            sb.append("INTEGER");
        } else if (value instanceof Integer
                || value instanceof Long
                || value instanceof Boolean
                || value instanceof Short) {
            sb.append("INTEGER");
        } else if (value instanceof Double || value instanceof Float) {
            sb.append("REAL");
        } else {
            sb.append("TEXT"); //default, hope this never hits
        }
        sb.append(")");
    }

    void prependLong(long id) {
        args.addFirst(String.valueOf(id));
    }

    void prependString(String text) {
        args.addFirst(text);
    }

    void appendLong(long id) {
        args.addLast(String.valueOf(id));
    }

    void appendString(String text) {
        args.addLast(text);
    }

    /**
     * Puts the other builder's arguments ahead of this builder's own, for a subquery whose
     * placeholders come earlier in the text.
     */
    void prependAll(StatementBuilder other) {
        args.addAll(0, other.args);
    }

    void appendAll(StatementBuilder other) {
        args.addAll(args.size(), other.args);
    }

    Cursor query() {
        SQLiteDatabase db = store.getDatabase();

        final String queryStr = this.sql;
        final String[] queryArgs = new String[args.size()];
        args.toArray(queryArgs);
        return db.rawQuery(queryStr, queryArgs);
    }

    String asSubquery() {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        sb.append(sql);
        sb.append(")");
        return sb.toString();
    }

    GraphDatabase getStore() {
        return store;
    }

    String[] getArgs() {
        String[] argsArray = new String[args.size()];
        args.toArray(argsArray);
        return argsArray;
    }

    String getSql() {
        return sql;
    }

    void setSql(String selectStatement) {
        this.sql = selectStatement;
    }
}
