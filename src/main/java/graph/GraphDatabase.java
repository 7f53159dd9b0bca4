/*
 * Keeps an object graph in an SQLite file. Each edge is one row of the graph table, holding the
 * source object id, a key that is either a symbol id or a string, a type code (0 string, 1
 * reference, 2 integer, 3 floating point, 4 boolean, 5 null) and the value. open() is called
 * directly or lazily by getDatabase(); it creates or checks the file and loads every symbol into
 * two in-memory maps that findSymbol, getOrCreateSymbol and the writers share. Changes go through
 * submit or execute, which wrap a GraphListener in a TransactionTask and hand it a SqliteEditor;
 * the task runs on the executor, or inline on the thread already inside a transaction. The editor
 * records objects whose references it overwrites or removes as collectibles, and compact, collect
 * or markAndSweep later delete them when nothing reaches them. writeGraph and toJsonString walk a
 * node and the nodes it references into a GraphVisitor stream.
 */
package graph;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dalnotix.android.objectgraph.CorruptDatabaseException;
import com.dalnotix.android.objectgraph.InvalidOperationException;
import com.dalnotix.android.utils.LogUtils;
import json.GraphVisitor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class GraphDatabase {

    /**
     * Log tag passed to every LogUtils call in this class.
     */
    private static final String TAG = "b";

    /**
     * The highest schema version this code can read; also written into newly created databases.
     */
    private static final int SCHEMA_VERSION = 65792;

    /**
     * The file containing the database.
     */
    private File file;

    /**
     * The database connection used to perform queries.
     */
    private SQLiteDatabase database;

    /**
     * The database operation executor.
     */
    private GraphExecutor executor;

    /**
     * Cache of symbol name to Key, filled from the symbols table by open() and extended by
     * findSymbol and getOrCreateSymbol. As a ConcurrentHashMap it rejects null keys, so
     * findSymbol(null) throws NullPointerException instead of returning null.
     */
    private Map symbolsByName;

    /**
     * Same Keys as symbolsByName, indexed by symbol id. The two maps are filled and cleared
     * together, and entries from a failed transaction are removed from both.
     */
    private Map symbolsById;

    /**
     * Read from the root object's __index_base__ edge during open(); a newly created database
     * stores 32768 there. It is exposed only through getIndexBase.
     */
    private int indexBase;

    /**
     * Node with id 0, created by open() once the built-in symbols are found and set back to null
     * by close().
     */
    private GraphNode rootObject;

    /**
     * Key of the built-in __size__ symbol; open() fails when the symbols table lacks it.
     */
    private Key sizeSymbol;

    /**
     * Key of the built-in __index_base__ symbol, used by open() to read indexBase from the root.
     */
    private Key indexBaseSymbol;

    /**
     * Raised by one for each nested transaction so each savepoint gets its own name, e.g.
     * savepoint_1 and then savepoint_2.
     */
    private int transactionDepth;

    /**
     * Thread running the current top-level transaction, or null between transactions. submit
     * compares it with the calling thread to decide whether a task nests inline, and
     * TransactionTask.call rejects tasks that arrive on any other thread while it is set.
     */
    private Thread transactionThread;

    /**
     * Uses a new GraphExecutor to run submitted transactions.
     */
    public GraphDatabase(final File file) {
        this(file, new GraphExecutor());
    }

    /**
     * Only stores the file and executor; the database is opened later by open() or on the first
     * getDatabase() call. A null file fails at once, while a null executor is not checked.
     */
    public GraphDatabase(final File file, final GraphExecutor executor) {
        super();
        if (file == null) throw new AssertionError("Database store file must not be null");
        this.file = file;
        this.executor = executor;
        symbolsByName = new ConcurrentHashMap();
        symbolsById = new ConcurrentHashMap();
    }

    /**
     * Runs an integer-typed query and returns column 0 of its first row. A null query and an empty
     * result both give 0, so callers cannot tell "no row" from a stored 0.
     */
    public long queryLong(final Query query) {
        long result = 0;

        if (query == null) return result;

        // A query of any other value type is a programming error and throws instead of returning
        // 0.
        if (query.getValueType() != 2) throw new AssertionError("Wrong value type");

        final Cursor cursor = query.openCursor();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }

        // For type 2, decodeValue returns a Long, so the Number check below passes for any row.
        final Object value = decodeValue(cursor, 0, query.getValueType());
        cursor.close();

        if (value instanceof Number) result = ((Number)value).longValue();
        return result;
    }

    /**
     * Same steps as queryLong for value type 3 (floating point); a null query or empty result
     * gives 0.0.
     */
    public double queryDouble(final Query query) {
        double result = 0.0;

        if (query == null) return result;

        if (query.getValueType() != 3) throw new AssertionError("Wrong value type");

        final Cursor cursor = query.openCursor();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }

        final Object value = decodeValue(cursor, 0, query.getValueType());
        cursor.close();

        if (value instanceof Number) result = ((Number)value).doubleValue();
        return result;
    }

    /**
     * Same steps as queryLong for value type 4; a stored integer other than 0 reads as true, and a
     * null query or empty result gives false.
     */
    public boolean queryBoolean(final Query query) {
        boolean result = false;

        if (query == null) return result;

        if (query.getValueType() != 4) throw new AssertionError("Wrong value type");

        final Cursor cursor = query.openCursor();
        if (!cursor.moveToFirst()) {
            cursor.close();
            return result;
        }

        final Object value = decodeValue(cursor, 0, query.getValueType());
        cursor.close();

        if (value instanceof Boolean) result = ((Boolean)value).booleanValue();
        return result;
    }

    /**
     * Decodes a value whose type code is stored in another column of the same row. For example, a
     * graph row read as (key, value_type, value) with type column 1 and value column 2, holding
     * type 2 and 42, gives Long 42.
     */
    Object readCell(final Cursor cursor, final int typeColumnIndex, final int valueColumnIndex) {
        final int type = cursor.getInt(typeColumnIndex);
        return decodeValue(cursor, valueColumnIndex, type);
    }

    /**
     * Null before open() succeeds and after close().
     */
    public GraphNode getRootObject() {
        return rootObject;
    }

    /**
     * Looks up a symbol in the name cache first, then in the symbols table, caching a found symbol
     * in both maps. It returns null when the name is not stored or when the database cannot be
     * opened; misses are not cached, so every later call for a missing name queries the table
     * again.
     */
    public Key findSymbol(final String name) {
        // see if we can find it in memory first
        final Key key = (Key)symbolsByName.get(name);
        if (key != null) return key; // bingo

        final String[] args = { name };
        // TODO: can throw a SQLException!!!
        final SQLiteDatabase db = getDatabase();
        // getDatabase() returns null when open() failed. That failure was already logged, and here
        // it is also sent to the crash reporter.
        if (db == null) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("SQLiteDatabase is null"));
            return null;
        }

        final Cursor result = db.rawQuery("SELECT id, name FROM symbols WHERE name = ?", args);
        if (!result.moveToFirst()) {
            result.close();
            return null;
        }

        // Columns 0 and 1 follow the SELECT order: id, then name.
        final long id = result.getLong(0);
        final String resultName = result.getString(1);
        final Key newKey = new Key(id, name);
        result.close();

        // cache locally
        symbolsByName.put(resultName, newKey);
        // Cached by id as well, so findSymbolById sees the symbol without a table query.
        symbolsById.put(id, newKey);

        return newKey;
    }

    /**
     * Because open() loads every row of the symbols table, this covers symbols stored before
     * opening as well as those found or created since. After close() it returns null for every id.
     */
    Key findSymbolById(final long id) {
        // only the in-memory cache is searched
        return (Key)symbolsById.get(id);
    }

    /**
     * Converts one cursor column to a Java value by type code; the codes must stay the same as the
     * ones bindValue and putValue write. A reference becomes a GraphNode for the stored id, with
     * no check that the object row exists. A stored null becomes the Singleton.INSTANCE marker
     * rather than Java null, and an unknown code such as 7 throws AssertionError.
     */
    Object decodeValue(final Cursor cursor, final int column, final int valueType) {
        switch (valueType) {
            case 0: // string
                return cursor.getString(column);
            case 1: // reference
                return new GraphNode(this, cursor.getLong(column));
            case 2: // integer
                return cursor.getLong(column);
            case 3: // floating point
                return cursor.getDouble(column);
            case 4: // boolean
                // Any non-zero stored integer reads as true, matching the 1 and 0 written for
                // booleans.
                return cursor.getInt(column) == 0 ? false : true;
            case 5: // null
                return Singleton.INSTANCE;
        }
        throw new AssertionError("Invalid value type read from cursor: " + valueType);
    }

    /**
     * Returns the key under which referrer holds a reference (type 1) to object, or null when it
     * holds none. If referrer points at object under several keys, only the first row returned is
     * used.
     */
    String findKeyOf(final GraphNode object, final GraphNode referrer) {
        // All three arguments are bound as text. id and value_type have INTEGER affinity, so their
        // text converts, but value has no declared type, so the node id is CAST to match the
        // stored integer.
        final String[] args = { String.valueOf(referrer.getNodeId()), String.valueOf(1), String.valueOf(object.getNodeId()) };
        final Cursor cursor = getDatabase().rawQuery("SELECT key FROM graph WHERE id = ? AND value_type = ? AND value = CAST(? AS INTEGER)", args);

        String key = null;
        // A symbol key is stored as an integer, and getString gives its decimal digits, not the
        // symbol name.
        if (cursor.moveToNext()) key = cursor.getString(0);

        cursor.close();
        return key;
    }

    /**
     * Writes an array node through writeArray and any other node as an object whose members are
     * its graph rows. Reference values recurse through writeValue into writeObject, so the output
     * nests every node reachable from this one. Built-in symbols are in the id map too, so the
     * root's __schema_version__ and __index_base__ edges are written as members.
     */
    void writeObject(final GraphNode object, final GraphVisitor stream, final Map idToSymbolName) throws IOException {
        if (object.isArray()) {
            writeArray(new ArrayWriter(object), stream, idToSymbolName);
        } else {
            stream.beginObject();
            // The node id is a long concatenated into the SQL, so no arguments are bound.
            final Cursor cursor = getDatabase().rawQuery("SELECT key, value_type, value FROM graph WHERE id = " + object.getNodeId(), null);

            try {
                while (cursor.moveToNext()) {
                    // Integer keys are symbol ids and are written under the names taken from
                    // idToSymbolName.
                    if (cursor.getType(0) == Cursor.FIELD_TYPE_INTEGER) {
                        // integer keys are symbol ids, written by their symbol name

                        final String keyString = (String)idToSymbolName.get(cursor.getLong(0));

                        // An id missing from the map, e.g. a symbol created after writeGraph built
                        // it, skips both the name and its value, keeping the output well formed.
                        if (keyString == null)
                            continue;

                        stream.writeName(keyString);

                    } else {

                        // only string keys are written, and the root's cyclic self reference is skipped
                        if (cursor.getType(0) != Cursor.FIELD_TYPE_STRING
                                || object.getNodeId() == 0L && cursor.getString(0).equals("__self_ref__")) {
                            // Without this skip the root's reference to itself would recurse
                            // forever. Keys of other storage types, such as real or blob, are
                            // dropped too.
                            continue;
                        }

                        stream.writeName(cursor.getString(0));
                    }
                    // Columns 1 and 2 are value_type and value; a reference comes back as a
                    // GraphNode, which writeValue writes as a nested object.
                    writeValue(readCell(cursor, 1, 2), stream, idToSymbolName);
                }
            } finally {
                cursor.close();
            }

            stream.endObject();
        }
    }

    /**
     * Opens the database lazily on first use. Open failures are logged and reported, not thrown,
     * so the result is null whenever open() fails.
     */
    SQLiteDatabase getDatabase() {
        if (database == null) {
            try {
                open();
            } catch (CorruptDatabaseException exception) {
                LogUtils.logErrorWithThrowable(TAG, null, exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            } catch (InvalidOperationException exception) {
                LogUtils.logErrorWithThrowable(TAG, null, exception);
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
        return database;
    }

    /**
     * Opens an existing file or creates a new one with the full schema, then loads every symbol
     * and checks the built-in symbols, the schema version, the index base, the root row, the
     * collectibles table and the root's self reference. Each failed check calls close(), which
     * also empties the symbol caches, before throwing CorruptDatabaseException. Calling it while a
     * connection is open throws InvalidOperationException.
     */
    public void open() throws CorruptDatabaseException, InvalidOperationException {
        if (database != null)
            throw new InvalidOperationException("Database already opened");

        if (file.exists()) {
            if (file.isDirectory())
                throw new CorruptDatabaseException("Database file cannot be a directory: " + file.getAbsolutePath());

            try {
                // Failing to open an existing file is reported as InvalidOperationException, not
                // as corruption.
                database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            } catch (SQLiteException e) {
                // e - thrown if the database cannot be opened for write
                throw new InvalidOperationException(e);
            }

        } else {

            // create the database
            try {
                database = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            } catch (SQLiteException e) {
                // e - thrown if the database cannot be opened for write
                throw new InvalidOperationException(e);
            }
            // The key column has no declared type, so one column holds both integer symbol ids and
            // string keys. The unique (id, key) index allows one value per key per object; putEdge
            // relies on it to detect an overwrite. graph_lookup starts with value, matching the
            // lookups by referenced id in findReferrer, findKeyOf and compact.
            database.execSQL("CREATE TABLE symbols (id INTEGER PRIMARY KEY AUTOINCREMENT, name UNIQUE)");
            database.execSQL("CREATE TABLE objects (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            database.execSQL("CREATE TABLE collectibles (id INTEGER PRIMARY KEY)");
            database.execSQL("CREATE TABLE graph (id INTEGER, key, value_type INTEGER, value)");
            database.execSQL("CREATE UNIQUE INDEX graph_id_key ON graph (id, key)");
            database.execSQL("CREATE INDEX graph_key ON graph (key)");
            database.execSQL("CREATE INDEX graph_lookup ON graph (value, value_type, key, id)");

            // Add the root object and the built-in symbols
            database.execSQL("INSERT INTO objects (id) VALUES (0)");
            // Built-in symbols get fixed ids: __schema_version__ is 0 and __index_base__ is 2, and
            // the graph rows written below use these numbers as integer keys on root object 0.
            // With AUTOINCREMENT, symbols added later start at 3.
            database.execSQL("INSERT INTO symbols (id, name) VALUES (0, '__schema_version__')");
            database.execSQL("INSERT INTO symbols (id, name) VALUES (1, '__size__')");
            database.execSQL("INSERT INTO symbols (id, name) VALUES (2, '__index_base__')");

            //Add NodeReference(for cyclic references)
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, '__self_ref__', 1, 0)");

            // Set schema version
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, 0, 2, " + SCHEMA_VERSION + ")");

            // Add array index base
            database.execSQL("INSERT INTO graph (id, key, value_type, value) VALUES (0, 2, 2, 32768)");
        }

        // Every symbol is loaded, so findSymbolById can work from memory alone.
        try {
            // load symbols
            final Cursor symbolCursor = database.rawQuery("SELECT id, name FROM symbols", null);
            while (symbolCursor.moveToNext()) {
                final long id = symbolCursor.getLong(0);
                final String name = symbolCursor.getString(1);
                final Key key = new Key(id, name);

                symbolsByName.put(name, key);
                symbolsById.put(id, key);
            }
            symbolCursor.close();

        } catch (final SQLException exception) {
            close();
            throw new CorruptDatabaseException("Cannot pre-load symbols or the database is corrupted", exception);
        }

        // The three built-in symbols must be present before root values can be read by Key below.
        sizeSymbol = (Key)symbolsByName.get("__size__");
        if (sizeSymbol == null) {
            close();
            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }

        indexBaseSymbol = (Key)symbolsByName.get("__index_base__");
        if (indexBaseSymbol == null) {
            close();
            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }
        final Key schemaVersionSymbol = (Key)symbolsByName.get("__schema_version__");
        if (schemaVersionSymbol == null) {
            close();
            throw new CorruptDatabaseException("Cannot find built-in symbols. The database is corrupted");
        }

        // The checks below read the root's edges through this node, so it has to exist first.
        rootObject = new GraphNode(this, 0L);

        // A stored version equal to or below SCHEMA_VERSION is accepted; a larger one, written by
        // newer code, is rejected.
        final Number schemaVersion = rootObject.getValue(schemaVersionSymbol, Number.class);
        if (schemaVersion == null) {
            close();
            throw new CorruptDatabaseException("Cannot find schema version. The database is corrupted");
        } else if (schemaVersion.longValue() > SCHEMA_VERSION) {
            close();
            throw new CorruptDatabaseException("Unsupported database version");
        }

        // A missing index base counts as corruption, even when the schema version is fine.
        final Number indexBase = rootObject.getValue(indexBaseSymbol, Number.class);
        if (indexBase == null) {
            close();
            throw new CorruptDatabaseException("Cannot find associative array index base. The database is corrupted");
        }
        this.indexBase = indexBase.intValue();

        // finally check the tables
        try {
            // The root object row with id 0 must exist.
            final Cursor objectCursor = database.rawQuery("SELECT id FROM objects WHERE id = 0", null);
            if (!objectCursor.moveToNext()) {
                objectCursor.close();
                close();
                throw new CorruptDatabaseException("The objects table has entry no root object");
            }
            objectCursor.close();

            // check collectibles found
            final Cursor collectibleCursor = database.rawQuery("SELECT id FROM collectibles LIMIT 1", null);
            // Reading one row only proves the collectibles table can be queried; a damaged table
            // shows up as an SQLException caught below.
            collectibleCursor.moveToNext();
            collectibleCursor.close();

            // Check for a cyclic reference entry
            final Cursor nodeReferenceCursor = database.rawQuery("SELECT value FROM graph WHERE id = 0 AND key = '__self_ref__' AND value_type = 1", null);
            // The root's __self_ref__ reference must exist and must point back to id 0.
            if(nodeReferenceCursor.moveToNext()) {
                if(nodeReferenceCursor.getLong(0) != 0L) {
                    nodeReferenceCursor.close();
                    close();
                    throw new CorruptDatabaseException("Invalid cyclic reference entry in the graph");
                }
            } else {
                nodeReferenceCursor.close();
                close();
                throw new CorruptDatabaseException("Cannot find the cyclic reference entry in the graph");
            }
            nodeReferenceCursor.close();

        } catch (final SQLException exception) {
            close();
            throw new CorruptDatabaseException("Tables in the database are damaged", exception);
        }
    }

    /**
     * Builds the reverse map from symbol id to name again on each call, from the cache as it
     * stands, then writes the node.
     */
    public void writeGraph(final GraphNode object, final GraphVisitor stream) throws IOException {
        final Map idMap = new HashMap();

        // ConcurrentHashMap iterators do not throw when the map changes during iteration, so a
        // symbol added by a running transaction may or may not be included.
        final Iterator iterator = symbolsByName.values().iterator();
        while (iterator.hasNext()) {
            final Key key = (Key)iterator.next();
            idMap.put(key.getId(), key.getName());
        }

        writeObject(object, stream, idMap);
    }

    /**
     * Returns the visitor's text for the node and everything it references, or null when writing
     * throws IOException. Unlike dumpToString, it does not run inside a transaction.
     */
    public String toJsonString(final GraphNode object) {
        final StringWriter writer = new StringWriter();
        final GraphVisitor stream = new GraphVisitor(writer);

        try {
            writeGraph(object, stream);
            stream.flush();

        } catch (final IOException exception) {
            return null;
        }

        return writer.toString();
    }

    /**
     * Integer and Double are tested before the general Number branch so they reach their own
     * writeNumber overloads. Values from decodeValue are Long for integers, so those take the
     * Number branch. The null marker and any unknown type are both written as JSON null.
     */
    void writeValue(final Object value, final GraphVisitor stream, final Map idToSymbolName) throws IOException {
        if (value instanceof GraphNode) {
            writeObject((GraphNode)value, stream, idToSymbolName);
        } else if (value instanceof String) {
            stream.writeString((String)value);
        } else if (value instanceof Boolean) {
            stream.writeBoolean((Boolean)value);
        } else if (value instanceof Integer) {
            stream.writeNumber((Integer)value);
        } else if (value instanceof Double) {
            stream.writeNumber((Double)value);
        } else if (value instanceof Number) {
            stream.writeNumber((Number)value);
        } else if (value instanceof Singleton) {
            stream.writeNull();
        } else {
            stream.writeNull();
        }
    }

    /**
     * Writes elements from index 0 up to size() - 1 in order; size() is called again on every pass
     * of the loop.
     */
    void writeArray(final ArrayWriter array, final GraphVisitor stream, final Map idToSymbolName) throws IOException {
        stream.beginArray();

        for (int index = 0; index < array.size(); ++index) {
            final Object value = array.readElement(index);
            writeValue(value, stream, idToSymbolName);
        }

        stream.endArray();
    }

    /**
     * A Key binds its symbol id, a String binds text, and Integer or Long binds an integer. An
     * Integer or Long key is therefore stored like a symbol id, and writeObject reads it back as
     * one.
     */
    void bindKey(final SQLiteStatement statement, final int index, final Object key) {
        if (key instanceof Key) {
            statement.bindLong(index, ((Key)key).getId());

        } else if (key instanceof String) {
            statement.bindString(index, (String)key);

        } else if (key instanceof Integer || key instanceof Long) {
            statement.bindLong(index, ((Number)key).longValue());

        } else {
            throw new AssertionError("Invalid key type: " + key.getClass().getName());
        }
    }

    /**
     * Short and Integer are widened to long, and Float to double, so they read back as Long and
     * Double. A Java null is rejected; a stored null needs the Singleton marker.
     */
    void bindValue(final SQLiteStatement statement, final int typeColumnIndex, final int valueColumnIndex, final Object value) {
        // Type code 0 marks a string.
        if (value instanceof String) {
            statement.bindLong(typeColumnIndex, 0);
            statement.bindString(valueColumnIndex, (String)value);

        } else if (value instanceof GraphNode) {
            // References store only the target node id with type code 1.
            statement.bindLong(typeColumnIndex, 1);
            statement.bindLong(valueColumnIndex, ((GraphNode)value).getNodeId());

        } else if (value instanceof Short || value instanceof Integer || value instanceof Long) {
            final Number number = (Number)value;
            statement.bindLong(typeColumnIndex, 2);
            statement.bindLong(valueColumnIndex, number.longValue());

        } else if (value instanceof Float || value instanceof Double) {
            final Number number = (Number)value;
            statement.bindLong(typeColumnIndex, 3);
            statement.bindDouble(valueColumnIndex, number.doubleValue());

        } else if (value instanceof Boolean) {
            statement.bindLong(typeColumnIndex, 4);
            // Booleans are stored as 1 or 0, which decodeValue reads back with a zero test.
            if (((Boolean)value).booleanValue()) {
                statement.bindLong(valueColumnIndex, 1);
            } else {
                statement.bindLong(valueColumnIndex, 0);
            }

        } else if (value instanceof Singleton) {
            // The null marker is stored as SQL NULL with type code 5, so the type code, not the
            // NULL value, tells readers that a null was stored.
            statement.bindLong(typeColumnIndex, 5);
            statement.bindNull(valueColumnIndex);

        } else if (value == null) {
            throw new AssertionError("Invalid value of null");
        } else {
            throw new AssertionError("Invalid value type: " + value.getClass().getName());
        }
    }

    /**
     * Closes the connection and empties every cache and built-in key; when nothing is open only
     * the clearing runs. indexBase and transactionThread keep their values, and a later
     * getDatabase() call reopens the file through open().
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        sizeSymbol = null;
        indexBaseSymbol = null;
        symbolsByName.clear();
        symbolsById.clear();
        rootObject = null;
    }

    /**
     * Builds a query of value type 1 (references) that selects the ids of objects with an edge
     * under key of the given value type, exposed as column result, which putValue joins on.
     * Despite its name, sortByKey orders by object id, and sortOrderASC affects only the value
     * ordering. For example, key id 7, type 2, ascending value sort, sortByKey and limit 10 give
     * "SELECT id AS result FROM graph WHERE key = 7 AND value_type = 2 ORDER BY value, id LIMIT
     * 10". A negative limit adds no LIMIT, and a null key returns null.
     */
    public Query buildQuery(Key key, int valueTypeCode, boolean sortByValue, boolean sortOrderASC, boolean sortByKey, int maxNumberOfKeys) {

        if (key == null) {
            return null;
        }

        Query query = new Query(this, 1);

        StringBuilder sqlStatement = new StringBuilder();
        sqlStatement.append("SELECT id AS result FROM graph WHERE key = ");
        sqlStatement.append(key.getId());
        sqlStatement.append(" AND value_type = ");
        sqlStatement.append(valueTypeCode);

        if (sortByValue || sortByKey) {
            sqlStatement.append(" ORDER BY");
        }

        if (sortByValue) {
            sqlStatement.append(" value");
            if (sortOrderASC == false) {
                sqlStatement.append(" DESC");
            }
        }

        if (sortByKey) {
            if (sortByValue) {
                sqlStatement.append(",");
            }
            sqlStatement.append(" id");
        }

        if (maxNumberOfKeys >= 0) {
            sqlStatement.append(" LIMIT ");
            sqlStatement.append(maxNumberOfKeys);
        }

        query.setSql(sqlStatement.toString());

        return query;
    }

    /**
     * Wraps the callback in a TransactionTask and returns its future, whose result is the task's
     * Boolean success.
     */
    public FutureTask submit(final GraphListener callback) {

        final Callable callable = new TransactionTask(callback);

        final FutureTask future = new FutureTask(callable);

        // are we in a transaction?
        if (transactionThread != null && transactionThread.equals(Thread.currentThread())) {
            // allow for nested transactions, i.e. run within the same thread
            future.run();

        } else {
            // Tasks from any thread other than the one owning the current transaction go to the
            // executor. If one starts while another thread's transaction is still open,
            // TransactionTask.call throws InvalidOperationException, which surfaces from
            // future.get() as an ExecutionException.
            executor.execute(future);
        }

        return future;
    }

    /**
     * Submits the callback and blocks until it finishes. Exceptions from the callback's run are
     * caught inside the task and give false, while interruption or an exception escaping the task,
     * such as one from onSuccess, becomes an AssertionError.
     */
    public boolean execute(final GraphListener callback) {
        final FutureTask future = submit(callback);
        try {
            final Boolean result = (Boolean)future.get();

            return result.booleanValue();

        } catch (final InterruptedException exception) {
            throw new AssertionError(exception);
        } catch (final ExecutionException exception) {
            throw new AssertionError(exception);
        }
    }

    /**
     * Writes all the contents of the node to a string.
     */
    public String dumpToString (final GraphNode node) {
        final StringWriter writer = new StringWriter();
        // Runs the dump as a transaction through execute, so this call waits for it to finish. An
        // IOException is only logged, and whatever text was written before it is returned.
        execute(new GraphListener() {
            @Override
            public void run(GraphDatabase db, Editor ed) {
                try {
                    final GraphVisitor visitor = new GraphVisitor(writer);
                    node.accept(visitor);
                    visitor.close();
                } catch (IOException e) {
                    LogUtils.logErrorWithThrowable(TAG, "Error dumping graph to string", e);
                }
            }
        });
        return writer.toString();
    }

    /**
     * Picks the first name in the public Downloads directory that does not exist yet, trying base,
     * base-1, base-2 and so on, each with .json added. For example, when base.json and base-1.json
     * exist, the loop stops at base-2.json.
     */
    public String dumpToFile(final GraphNode node, final String baseFileName) {
        final File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        int nextFileIndex = 0;
        File candidate;

        while (true) {
            candidate = new File(root, baseFileName + (nextFileIndex == 0 ? "" : ("-" + nextFileIndex)) + ".json");
            ++nextFileIndex;
            if (!candidate.exists()) {
                break;
            }
        }

        final File file = candidate;

        // The write is only submitted, not awaited, so the returned path may point to a file that
        // is not complete yet; write errors are only logged.
        submit(new GraphListener() {
            @Override
            public void run(GraphDatabase db, Editor ed) {
                try {
                    final FileWriter writer = new FileWriter(file);
                    final GraphVisitor visitor = new GraphVisitor(writer);
                    node.accept(visitor);
                    visitor.close();
                } catch (final IOException e) {
                    LogUtils.logErrorWithThrowable(TAG, "Error dumping graph to file", e);
                }
            }
        });

        return file.getAbsolutePath();
    }

    /**
     * Same as queryWithLimit with no limit.
     */
    public GraphCursor query(final Key key, final int valueTypeCode) {
        return queryWithLimit(key, valueTypeCode, -1);
    }

    /**
     * Results are sorted by value ascending and then by object id; a null key gives null.
     */
    public GraphCursor queryWithLimit(final Key key, final int valueTypeCode, final int maxNumberOfResults) {
        final Query query = buildQuery(key, valueTypeCode, true, true, true, maxNumberOfResults);

        if (query == null) return null;

        return new GraphCursor(query);
    }

    /**
     * Returns the first object holding a string edge under key that equals value, or null when
     * there is none or key is null. The result is the source object of that edge; the key id is
     * concatenated into the SQL, and value is bound.
     */
    public GraphNode findReference(final Key key, final String value) {

        if (key == null) {
            return null;
        }

        final String[] args = { value };
        final String sqlQuery =
                "SELECT id FROM graph " +
                "WHERE key = " + key.getId() + " AND value_type = 0 AND value = ?";

        final Cursor cursor = getDatabase().rawQuery(sqlQuery, args);

        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }

        final GraphNode object = new GraphNode(this, cursor.getLong(0));

        cursor.close();
        return object;
    }

    /**
     * Returns an object holding a reference to the given one. With several referrers, which one is
     * returned is not fixed because the query has no ORDER BY. For the root, its own __self_ref__
     * row qualifies.
     */
    public GraphNode findReferrer(final GraphNode object) {
        if (object == null) {
            return null;
        }

        final long value = object.getNodeId();

        final Cursor cursor = getDatabase().rawQuery("SELECT id FROM graph WHERE value_type = 1 AND value = " + value, null);

        if (!cursor.moveToNext()) {
            cursor.close();
            return null;
        }

        final GraphNode referrer = new GraphNode(this, cursor.getLong(0));

        cursor.close();
        return referrer;
    }

    /**
     * Looks at the reference edges of object and returns the target of one whose key is above
     * (right) or below (left) the given key. The key text is CAST to INTEGER so it compares as a
     * number with integer keys.
     */
    GraphNode findNeighbor(final String key, final GraphNode object, final boolean right) {

        final String[] args = { String.valueOf(object.getNodeId()), String.valueOf(1), key };
        // the next reference after the key, or the previous one before it
        final Cursor cursor;
        if (right) {
            cursor = getDatabase().rawQuery("SELECT value FROM graph WHERE id = ? AND value_type = ? AND key > CAST(? AS INTEGER) LIMIT 1", args);
        } else {
            // Sorting descending takes the closest smaller key: with keys 3, 5 and 9 and a key of
            // 7, the target under key 5 is returned.
            cursor = getDatabase().rawQuery("SELECT value FROM graph WHERE id = ? AND value_type = ? AND key < CAST(? AS INTEGER) ORDER BY key DESC LIMIT 1", args);
        }

        GraphNode neighbor = null;
        // Null when no reference edge is found in that direction.
        if (cursor.moveToNext()) neighbor = new GraphNode(this, cursor.getLong(0));
        cursor.close();
        return neighbor;
    }

    /**
     * Value loaded by open(); 0 before the first successful open.
     */
    int getIndexBase() {
        return indexBase;
    }

    /**
     * Null before open() and after close().
     */
    Key getSizeSymbol() {
        return sizeSymbol;
    }

    // -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public abstract class Editor {

        public abstract GraphNode newObject();

        public abstract void putValue(final Query where, final Key key, final Object value);

        public abstract void removeEdges(final Query where, final Key key);

        public abstract Key getOrCreateSymbol(final String name);

        public abstract void markAndSweep();

        public abstract void compact();

        /**
         * Calls compact until no collectibles remain. Each pass deletes unreferenced collectibles
         * and queues the objects they referenced, so a dropped chain A -> B -> C goes away one
         * link per pass: first A, then B, then C. A collectible that is still referenced just
         * leaves the set, so the loop ends. Garbage cycles stay, since each member is still
         * referenced, and only markAndSweep removes them.
         */
        public void collect() {
            while (hasCollectibles()) {
                compact();
            }
        }

        abstract boolean hasCollectibles();

        abstract void putEdge(final long sourceId, final Object key, final Object value);

        abstract void removeEdge(final long sourceId, final Object key);
    }

    /**
     * Editor created fresh for each transaction. It compiles its statements on the current
     * connection in the constructor, and TransactionTask closes them through closeStatements when
     * the transaction ends.
     */
    class SqliteEditor extends Editor {

        final SQLiteStatement insertSymbolStatement;

        final SQLiteStatement insertObjectStatement;

        final SQLiteStatement insertEdgeStatement;

        final SQLiteStatement replaceEdgeStatement;

        final SQLiteStatement deleteEdgeStatement;

        final SQLiteStatement insertCollectibleStatement;

        /**
         * Symbols this editor inserted, so a failed transaction can remove them from the shared
         * caches.
         */
        final Map newSymbols = new ConcurrentHashMap();

        /**
         * When getDatabase() returns null, the first compileStatement throws, and TransactionTask
         * reports that as a failure to create the editor.
         */
        SqliteEditor() {
            super();

            // initialize all compiled statements
            insertSymbolStatement = getDatabase().compileStatement("INSERT INTO symbols (name) VALUES (?)");
            insertObjectStatement = getDatabase().compileStatement("INSERT INTO objects DEFAULT VALUES");
            insertEdgeStatement = getDatabase().compileStatement("INSERT INTO graph (id, key, value_type, value) VALUES (?, ?, ?, ?)");
            replaceEdgeStatement = getDatabase().compileStatement("INSERT OR REPLACE INTO graph (id, key, value_type, value) VALUES (?, ?, ?, ?)");
            deleteEdgeStatement = getDatabase().compileStatement("DELETE FROM graph WHERE id = ? AND KEY = ?");
            // Copies the target of an edge into collectibles only when that edge is a reference;
            // other edges add nothing. OR REPLACE keeps an id that is already queued from causing
            // a primary key error.
            insertCollectibleStatement = getDatabase().compileStatement("INSERT OR REPLACE INTO collectibles (id) SELECT value FROM graph WHERE id = ? AND key = ? AND value_type = 1");
        }

        /**
         * Marks breadth first from the root: each round inserts the targets of objects marked in
         * the last round, one level deeper. INSERT OR IGNORE keeps the first level found, so
         * cycles end the loop. For example, with 0 -> 5 -> 9 -> 5, round 0 marks 5, round 1 marks
         * 9, and round 2 adds nothing, since 5 and the root's self reference to 0 are already
         * marked. Every unmarked object row and its edges is then deleted.
         */
        @Override
        public void markAndSweep() {

            getDatabase().execSQL("CREATE TEMP TABLE mark (id INTEGER PRIMARY KEY, level)");
            getDatabase().execSQL("CREATE TEMP TABLE sweep (id INTEGER PRIMARY KEY)");
            getDatabase().execSQL("CREATE INDEX mark_index ON mark (level, id)");
            // the root object is always reachable
            getDatabase().execSQL("INSERT INTO mark VALUES(0, 0)");

            int currentLevel = 0;
            final SQLiteStatement statement = getDatabase().compileStatement("INSERT OR IGNORE INTO mark SELECT value, ? FROM graph WHERE value_type = 1 AND id IN (SELECT id FROM mark WHERE level = ?);");
            // mark reachable objects level by level until no new ones are found
            while (true) {
                statement.bindLong(1, (long)currentLevel + 1);
                statement.bindLong(2, (long)currentLevel);
                // Counts only rows actually inserted, so ignored duplicates give 0 and stop the
                // loop.
                final int rowsAffected = statement.executeUpdateDelete();
                if (rowsAffected == 0) {
                    break;
                }
                ++currentLevel;
            }
            statement.close();

            // all objects have been marked, sweep now
            getDatabase().execSQL("INSERT INTO sweep SELECT id FROM objects WHERE id NOT IN (SELECT id FROM mark)");

            // NOTE: there is no need to remove symbols

            getDatabase().execSQL("DELETE FROM graph WHERE id IN (SELECT id FROM sweep)");
            getDatabase().execSQL("DELETE FROM objects WHERE id IN (SELECT id FROM sweep)");
            // The sweep covers everything the collectible list tracked, so it is cleared.
            getDatabase().execSQL("DELETE FROM collectibles");
            // Dropping the temp tables also drops mark_index, so the next call can create them
            // again.
            getDatabase().execSQL("DROP TABLE mark");
            getDatabase().execSQL("DROP TABLE sweep");
        }

        /**
         * Order matters here. Junk is chosen before the list is cleared, and the next collectibles
         * are read from junk's edges before those edges are deleted. The root's __self_ref__ edge
         * keeps id 0 referenced, so it is never junk.
         */
        @Override
        public void compact() {
            getDatabase().execSQL("CREATE TEMP TABLE junk (id INTEGER PRIMARY KEY)");
            // collect actual junk: collectibles no longer referenced by anything
            getDatabase().execSQL("INSERT INTO junk (id) SELECT id FROM collectibles WHERE id NOT IN (SELECT value FROM graph WHERE value_type = 1)");
            // objects referenced by the junk become the next collectibles
            getDatabase().execSQL("DELETE FROM collectibles");
            getDatabase().execSQL("INSERT OR REPLACE INTO collectibles (id) SELECT value FROM graph WHERE id IN (SELECT id FROM junk) AND value_type = 1");
            getDatabase().execSQL("DELETE FROM graph WHERE id IN (SELECT id FROM junk)");
            getDatabase().execSQL("DELETE FROM objects WHERE id IN (SELECT id FROM junk)");
            getDatabase().execSQL("DROP TABLE junk");
        }

        @Override
        boolean hasCollectibles() {
            final Cursor cursor = getDatabase().rawQuery("SELECT id FROM collectibles", null);
            final boolean hasCollectibles = cursor.moveToNext();
            cursor.close();
            return hasCollectibles;
        }

        @Override
        public GraphNode newObject() {
            final long objectId = insertObjectStatement.executeInsert();

            return new GraphNode(GraphDatabase.this, objectId);
        }

        @Override
        void putEdge(final long sourceId, final Object keyObject, final Object value) {
            insertEdgeStatement.bindLong(1, sourceId);
            bindKey(insertEdgeStatement, 2, keyObject);
            bindValue(insertEdgeStatement, 3, 4, value);
            try {
                insertEdgeStatement.executeInsert();
            } catch (final SQLiteConstraintException e) {
                // insert into collectibles ONLY if there is a constraint breach, i.e. the key has been reused
                // record a potential garbage object
                insertCollectibleStatement.bindLong(1, sourceId);
                // Must run before the replace, while the old row still holds the previous target.
                bindKey(insertCollectibleStatement, 2, keyObject);
                insertCollectibleStatement.executeInsert();
                // override previous link
                replaceEdgeStatement.bindLong(1, sourceId);
                bindKey(replaceEdgeStatement, 2, keyObject);
                bindValue(replaceEdgeStatement, 3, 4, value);
                // a failure here is not caught and fails the whole transaction
                replaceEdgeStatement.executeInsert();
            }
        }

        @Override
        void removeEdge(final long sourceId, final Object keyObject) {
            // record a potential garbage link
            insertCollectibleStatement.bindLong(1, sourceId);
            // Queued first, because the collectible insert reads the target from the edge row that
            // is deleted next.
            bindKey(insertCollectibleStatement, 2, keyObject);
            insertCollectibleStatement.executeInsert();
            // now delete the outgoing link
            deleteEdgeStatement.bindLong(1, sourceId);
            bindKey(deleteEdgeStatement, 2, keyObject);
            deleteEdgeStatement.executeUpdateDelete();
        }

        @Override
        public void removeEdges(final Query where, final Key keyObject) {
            if (where.getValueType() != 1) throw new AssertionError("Bad type");

            final StatementBuilder builder = new StatementBuilder(GraphDatabase.this);
            final long keyId = keyObject.getId();
            final String whereSql = where.getSql();
            builder.appendAll(where);
            builder.setSql("DELETE FROM graph WHERE key = " + keyId + " AND id IN " + whereSql);
            final String sql = builder.getSql();
            final String[] whereArgs = builder.getArgs();
            getDatabase().execSQL(sql, whereArgs);
        }

        @Override
        public Key getOrCreateSymbol(final String name) {
            // see if it already exists
            final Key key = findSymbol(name);
            if (key != null) return key; // bingo

            try {

                // insert it in the database
                insertSymbolStatement.bindString(1, name);
                final long symbolId = insertSymbolStatement.executeInsert();

                final Key newKey = new Key(symbolId, name);
                newSymbols.put(name, newKey);

                // cache locally
                symbolsByName.put(name, newKey);
                symbolsById.put(symbolId, newKey);

                return newKey;

            } catch (final SQLException exception) {
                return null;
            }
        }

        @Override
        public void putValue(final Query where, final Key key, final Object value) {
            if (where.getValueType() != 1) throw new AssertionError("Bad type");

            final String sqlValue;
            final int sqlValueType;
            if (value instanceof String) {
                sqlValue = (String)value;
                sqlValueType = 0;

            } else if (value instanceof Long || value instanceof Integer || value instanceof Short) {
                sqlValue = String.valueOf(value);
                sqlValueType = 2;

            } else if (value instanceof Double || value instanceof Float) {
                sqlValue = String.valueOf(value);
                sqlValueType = 3;

            } else if (value instanceof Boolean) {
                // Booleans use 1 and 0, the same as bindValue, so decodeValue reads them back the
                // same way.
                sqlValue = ((Boolean)value).booleanValue() ? "1" : "0";
                sqlValueType = 4;

            } else if (value instanceof GraphNode) {
                sqlValue = String.valueOf(((GraphNode)value).getNodeId());
                sqlValueType = 1;

            } else {
                throw new AssertionError("Value type not supported");
            }

            final StatementBuilder builder = new StatementBuilder(GraphDatabase.this);
            final StringBuilder allArgs = new StringBuilder();
            allArgs.append("INSERT OR REPLACE INTO graph (id, key, value_type, value) SELECT left.result, " + key.getId() + ", " + sqlValueType + ", ");
            StatementBuilder.appendTypedParam(allArgs, value);
            // The value's text is put first among the arguments, ahead of where's arguments added
            // by appendAll, since the value comes before the FROM clause in the SQL.
            builder.prependString(sqlValue);
            String leftQuery = where.getSql();
            allArgs.append(" FROM ").append(leftQuery);
            builder.appendAll(where);
            allArgs.append(" AS left");
            builder.setSql(allArgs.toString());
            final String sql = builder.getSql();
            final String[] whereArgs = builder.getArgs();
            getDatabase().execSQL(sql, whereArgs);
        }

        /**
         * Called once per transaction, after the commit or rollback step but before
         * endTransaction. newSymbols is cleared here, after the failure path has used it.
         */
        void closeStatements() {
            newSymbols.clear();
            insertSymbolStatement.close();
            insertObjectStatement.close();
            insertEdgeStatement.close();
            replaceEdgeStatement.close();
            deleteEdgeStatement.close();
            insertCollectibleStatement.close();
        }
    }

    /**
     * Runs one GraphListener as a top-level transaction or as a nested savepoint, then reports the
     * outcome to the listener and as the future's Boolean.
     */
    class TransactionTask implements Callable {

        final GraphListener callback;

        TransactionTask(final GraphListener callback) {
            super();
            this.callback = callback;
        }

        /**
         * Claims transactionThread when free and then owns the outer transaction; on the owning
         * thread it nests; on any other thread it throws before onSuccess or onFailure runs.
         * Errors from creating the editor, from the callback or from ending the transaction are
         * kept in one variable, so cleanup still runs; the first one recorded is passed to
         * onFailure.
         */
        @Override
        public Boolean call() throws InvalidOperationException {
            final boolean isTopLevel;
            if (transactionThread == null) {
                transactionThread = Thread.currentThread();
                isTopLevel = true;
            } else if (transactionThread.equals(Thread.currentThread())) {
                isTopLevel = false;
            } else {
                throw new InvalidOperationException("A nested transaction's callable must run within the same thread of the parent transaction");
            }

            Exception exception = null;
            Editor ed = null;
            String savepointName = null;
            boolean didStartTransaction = false;

            try {
                // If this fails, no transaction is begun and the task goes straight to onFailure.
                ed = new SqliteEditor();
            } catch (Exception e) {
                LogUtils.logErrorWithThrowable(TAG, "Error instantiating ConcreteEditor", e);
                FirebaseCrashlytics.getInstance().recordException(e);
                exception = e;
            }

            if (ed != null) {

                try {

                    if (isTopLevel) {
                        // start a transaction
                        getDatabase().beginTransactionNonExclusive();
                        didStartTransaction = true;

                    } else {
                        // start a nested transaction
                        ++transactionDepth;
                        // Depth is raised first, so a savepoint opened inside another nested one
                        // gets a new name.
                        savepointName = "savepoint_" + transactionDepth;
                        getDatabase().execSQL("SAVEPOINT " + savepointName);
                    }

                    callback.run(GraphDatabase.this, ed);

                    // Top level only flags success; the commit happens in endTransaction below,
                    // which rolls back when the flag was never set.
                    if (isTopLevel) {
                        // flag transaction as successful
                        getDatabase().setTransactionSuccessful();

                    } else {
                        // emit RELEASE
                        getDatabase().execSQL("RELEASE SAVEPOINT " + savepointName);
                    }

                } catch (Exception e) {
                    // we cannot throw the exception right away as we still need to close
                    // the transaction safely
                    exception = e;

                    // drop the symbols added during the failed transaction from the cache
                    final Iterator iterator = ((SqliteEditor)ed).newSymbols.values().iterator();
                    // Symbols inserted by this editor are removed from both caches, since their
                    // rows are rolled back with the transaction.
                    while (iterator.hasNext()) {
                        final Key key = (Key)iterator.next();

                        symbolsByName.remove(key.getName());
                        symbolsById.remove(key.getId());
                    }

                    // A nested failure rolls back only to its own savepoint; the outer transaction
                    // continues.
                    if (!isTopLevel) {
                        // rollback nested transaction
                        getDatabase().execSQL(";ROLLBACK TO " + savepointName);
                    }
                }
                ((SqliteEditor)ed).closeStatements();
                // Runs only when beginTransactionNonExclusive succeeded. An error from ending the
                // transaction is kept only when nothing failed earlier.
                if (isTopLevel && didStartTransaction) {
                    try {
                        getDatabase().endTransaction();
                    } catch (Exception e) {
                        if (exception == null) {
                            exception = e;
                        }
                    }
                }
            }

            // Ownership is released only by the top-level task, so nested tasks leave the outer
            // thread's claim in place.
            if (isTopLevel) {
                transactionThread = null;
            }

            // Listeners run after the transaction has ended; for a nested task the outer
            // transaction is still open.
            if (exception == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(exception);
            }

            // This is the value execute returns and submit's future yields.
            return exception == null ? Boolean.TRUE : Boolean.FALSE;
        }
    }

}
