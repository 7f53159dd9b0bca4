package graph;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import json.GraphVisitor;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Objects in the graph are represented as GraphNodes.
 */
public class GraphNode {
    private static final String TAG = "g";
    /**
     * Maps boxed classes to their primitive types, so boxed fields take the primitive branch in
     * writeFields and are stored as plain values.
     */
    private static final Map PRIMITIVE_TYPES = new HashMap() { {
        put(Boolean.class, Boolean.TYPE);
        put(java.lang.Byte.class, java.lang.Byte.TYPE);
        put(java.lang.Character.class, java.lang.Character.TYPE);
        put(java.lang.Double.class, java.lang.Double.TYPE);
        put(java.lang.Float.class, java.lang.Float.TYPE);
        put(java.lang.Integer.class, java.lang.Integer.TYPE);
        put(java.lang.Long.class, java.lang.Long.TYPE);
        put(java.lang.Short.class, java.lang.Short.TYPE);
        put(java.lang.Void.class, java.lang.Void.TYPE);
    } };

    private final GraphDatabase store;
    private final long nodeId;

    GraphNode(GraphDatabase store, long id) {
        this.store = store;
        this.nodeId = id;
    }

    /**
     * Writes only public fields. Null-valued fields are skipped, so they do not clear a value
     * already stored under that key. The exclusion set applies at every nesting level.
     */
    private static void writeFields(GraphNode result, GraphDatabase.Editor t,
                                    Object object, Set exclusionFields) {

        Field[] fields = object.getClass().getFields();
        for (Field field : fields) {
            if ( exclusionFields != null && exclusionFields.contains(field.getName())){
                continue;
            }

            Object value;
            try {
                value = field.get(object);
                if (value == null)
                    continue;
            } catch (IllegalAccessException e) {
                Log.w(TAG, "Error getting field", e);
                continue;
            }

            Class fieldClass = field.getType();
            // Translate boxed native types to their natural representation.
            // That is, Long.TYPE instead of LONG
            Class primClass = (Class) PRIMITIVE_TYPES.get(fieldClass);
            if (primClass != null) {
                fieldClass = primClass;
            }

            // Primitive values are stored directly on the graph
            Key key = t.getOrCreateSymbol(field.getName());

            // Primitives, boxed primitives and Strings become direct values on the node.
            if (fieldClass.isPrimitive() || fieldClass.equals(String.class)) {
                result.setValue(t, key, value);
            } else if(fieldClass.isArray()) {
                GraphNode listNode = t.newObject();
                result.setValue(t, key, listNode);

                ArrayWriter arrayWriter = listNode.asArray();
                int len = Array.getLength(value);
                Object[] nodes = new Object[len];
                for(int i = 0; i<len; i++) {
                    Object arrElement = Array.get(value, i);
                    // Strings and boxed primitives are stored as values, like such fields.
                    if (arrElement instanceof String || PRIMITIVE_TYPES.containsKey(arrElement.getClass())) {
                        nodes[i] = arrElement;
                        continue;
                    }
                    GraphNode node = t.newObject();

                    writeFields(node, t, arrElement, exclusionFields);
                    nodes[i] = node;
                }

                arrayWriter.appendAll(t, nodes);


            } else {
                // This is an object on a field, write it to the graph
                GraphNode childNode = t.newObject();
                // Any other field type becomes a child node, filled recursively from that object's
                // public fields.
                result.setValue(t, key, childNode);

                writeFields(childNode, t, value, exclusionFields);
            }
        }
    }

    /**
     * @param typeClass The data type [[value]] will be coerced to.
     * Must be one of the allowed data types of a subtype of an allowed data type.
     */
    static Object convert(Object value, Class typeClass) {
        // Null stays null and instances of typeClass pass through; only Long to Integer or Short
        // and Double to Float are narrowed, and any other mismatch gives null. Narrowing
        // truncates: Long 5000000000 becomes Integer 705032704.
        if (value == null) {
            return null; // hmm.
        } else if (typeClass.isInstance(value)) {
            return value;
        }

        Class baseClass = value.getClass();
        if (baseClass.equals(Long.class)) {
            Long l = (Long) value;
            if (typeClass == Integer.class) {
                return l.intValue();
            } else if (typeClass == Short.class) {
                return l.shortValue();
            }
        } else if (baseClass.equals(Double.class)) {
            Double d = (Double) value;
            if (typeClass == Float.class) {
                return d.floatValue();
            }
        }
        return null;
    }

    /**
     * @return true if [[object]] is of an allowed data type or a subtype of an allowed type.
     */
    private static boolean isSupportedValue(Object object) {
        // Short and null are rejected here, although findPredicate has a Short branch.
        return object instanceof String ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Double ||
                object instanceof Float ||
                object instanceof Boolean;
    }

    /**
     * @param value Must be one of the allowed data types.
     */
    public void setNamedField(GraphDatabase.Editor transaction, String name, Object value) {
        transaction.putEdge(nodeId, name, value);
    }

    /**
     * @param baseNode Object whose public fields are written to this node.
     */
    public void writeObject(GraphDatabase.Editor transaction, Object baseNode, Set excludeFields) {
        writeFields(this, transaction, baseNode, excludeFields);
    }

    /**
     * @param fieldName Key that maps to the value this array is stored at.
     * @param list List value that will be written.
     * @return An ArrayWriter that this List was written.
     */
    public ArrayWriter writeListField(GraphDatabase.Editor transaction, String fieldName, List list) {
        return writeListFields(transaction, fieldName, list, null);
    }

    /**
     * @param fieldName Key that maps to the value this array is stored at.
     * @param list List value that will be written.
     * @return An ArrayWriter that this List was written.
     */
    public ArrayWriter writeListFields(GraphDatabase.Editor transaction, String fieldName, List list, Set excludeFields) {
        // The symbol is created even when the list is null.
        Key fieldKey = transaction.getOrCreateSymbol(fieldName);
        // A null list removes the field and returns null.
        if (list == null) {
            clearKey(transaction, fieldKey);
            return null;
        }

        GraphNode root = transaction.newObject();
        ArrayWriter arrayWriter = root.asArray();

        int len = list.size();
        GraphNode[] nodes = new GraphNode[len];
        for(int i = 0; i<len; i++) {
            Object elm = list.get(i);
            GraphNode node = transaction.newObject();

            writeFields(node, transaction, elm, excludeFields);
            nodes[i] = node;
        }

        arrayWriter.appendAll(transaction, nodes);
        // The field is pointed at the new list node only after all elements are written.
        setValue(transaction, fieldKey, root);

        return arrayWriter;
    }

    /**
     * Returns an interface for interacting with this node as if it represented an array.
     */
    public ArrayWriter asArray() {
        return new ArrayWriter(this);
    }

    /**
     * Passes this node to [[visitor]] through the store.
     */
    public void accept(GraphVisitor visitor) throws IOException {
        store.writeGraph(this, visitor);
    }

    /**
     * Creates a string from this node.
     */
    public String serialize() {
        return store.toJsonString(this);
    }

    /**
     * Defers building a query to find all values that are descendants of this node.
     */
    public Query selectValues() {
        Query query = new Query(store, 1);
        // value_type 1 marks a pointer to another node, so only child nodes are returned.
        String sql = "SELECT value AS result FROM graph AS left " +
                "WHERE id = " + nodeId + " AND value_type = 1";
        query.setSql(sql);
        return query;
    }

    /**
     * Defers building a query that will return all children whose values match the given expression
     * @param key Key whose values are compared.
     * @param operator Determines how key is compared to candidate values.
     * @param value Must be an allowed data type or subtype.
     */
    public Query findByValue(Key key, Operator operator, Object value) {
        // A null key yields null instead of a query.
        if (key == null) {
            return null;
        }
        if (!isSupportedValue(value))
            throw new AssertionError("Unsupported value type in predicate");

        return findPredicate(KeyMode.OBJECT_VALUE, key, operator, value);
    }

    /**
     * Defers building a query that finds values that are considered children of this node.
     * @param query Query used to find values in the expression.
     * @param sort Results are ordered by value if true.
     */
    public Query joinQuery(Query query, boolean sort) {
        Query selectQuery = new Query(store, 1);

        StringBuilder sb = new StringBuilder();
        sb.append("SELECT value AS result FROM graph AS left");
        sb.append(" JOIN ");
        sb.append(query.asSubquery());
        // The subquery's arguments go first because its placeholders are the only ones in this
        // statement.
        selectQuery.prependAll(query);
        sb.append(" AS right WHERE key = right.result AND value_type = ");
        sb.append(1);
        sb.append(" AND id = ");
        sb.append(nodeId);

        if (sort) {
            sb.append(" ORDER BY value");
        }
        selectQuery.setSql(sb.toString());
        return selectQuery;
    }

    /**
     * @param valueFilter Must be an allowed data type or subtype.
     */
    Query findPredicate(KeyMode keyMode, Key keyFilter, Operator operator, Object valueFilter) {
        // Two stages: the inner query selects ids of nodes whose key/value pair matches; the outer
        // one keeps this node's pointer edges whose target is among those ids, returning the
        // target id, or in STRING_KEY mode the edge key.
        StatementBuilder vq = new Query(store, 1);
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT id AS result FROM graph AS left");

        builder.append(" WHERE key = ");
        builder.append(keyFilter.getId());
        builder.append(" AND value_type = ");
        // value types: 0 string, 2 integer, 3 real, 4 boolean
        if (valueFilter instanceof String) {
            builder.append(0);
        } else if (valueFilter instanceof Integer || valueFilter instanceof Long || valueFilter instanceof Short) {
            builder.append(2);
        } else if (valueFilter instanceof Boolean) {
            builder.append(4);
        } else if (valueFilter instanceof Double || valueFilter instanceof Float) {
            builder.append(3);
        } else {
            throw new AssertionError("Unsupported value type");
        }
        builder.append(" AND value ");
        builder.append(operator.getSymbol());
        builder.append(" ");
        StatementBuilder.appendTypedParam(builder, valueFilter);

        // Booleans are bound as "1" or "0", matching their integer storage, which toObject and
        // toMap read back as nonzero for true.
        if (valueFilter instanceof Boolean) {
            boolean b = (Boolean) valueFilter;
            vq.appendString(b ? "1" : "0");
        } else {
            vq.appendString(valueFilter.toString());
        }
        vq.setSql(builder.toString());

        // Join on child node
        Query q = new Query(store, keyMode != KeyMode.STRING_KEY ? 1 : 0);
        StringBuilder joinBuilder = new StringBuilder();
        if (keyMode == KeyMode.STRING_KEY) {
            joinBuilder.append("SELECT left.key AS result FROM graph AS left");
        } else {
            joinBuilder.append("SELECT left.value AS result FROM graph AS left");
        }
        joinBuilder.append(" JOIN ");
        joinBuilder.append(vq.asSubquery());
        // Only the inner query has arguments, so appending them keeps placeholder order.
        q.appendAll(vq);

        joinBuilder.append(" AS right WHERE left.value = right.result AND left.value_type = ");
        joinBuilder.append(1);
        if (keyMode == KeyMode.STRING_KEY) {
            // Limits matches to text-named keys, excluding symbol ids and array indexes, which are
            // integers.
            joinBuilder.append(" AND typeof(key) = 'text'");
        }
        joinBuilder.append(" AND left.id = ");
        joinBuilder.append(nodeId);
        String finishedString = joinBuilder.toString();
        q.setSql(finishedString);
        return q;
    }

    /**
     * Returns an iterator that will step through all keys that are descendants of this node.
     */
    public KeyIterable keyIterator() {
        return new KeyIterable(selectStringKeys());
    }

    /**
     * Defers building a query to find all descendant keys.
     */
    public Query selectStringKeys() {
        Query query = new Query(store, 0);
        // Only text keys are returned; symbol-id and array-index keys are integers and are left
        // out.
        query.setSql("SELECT key AS result FROM graph AS left WHERE typeof(key) = 'text' AND id = " + nodeId);
        return query;
    }

    /**
     * @param strFilter Key whose values are compared.
     * @param operator Determines how values are compared to valueFilter.
     * @param valueFilter Must be an allowed data type.
     */
    public Query findByKey(Key strFilter, Operator operator, Object valueFilter) {
        if (!isSupportedValue(valueFilter)) {
            throw new AssertionError("Unsupported value type in predicate");
        }

        return findPredicate(KeyMode.STRING_KEY, strFilter, operator, valueFilter);
    }

    /**
     * Clears the value this node is associated with in the graph
     * @param key Key that points to the value that will be removed.
     */
    public void clearKey(GraphDatabase.Editor transaction, Key key) {
        transaction.removeEdge(nodeId, key);
    }

    /**
     * Clears the value this node is associated with in the graph by the key's name
     */
    public void clearNamedKey(GraphDatabase.Editor transaction, String keyName) {
        transaction.removeEdge(nodeId, keyName);
    }

    Object readValue(long key) {
        String sql = "SELECT value_type, value FROM graph WHERE id = " + nodeId + " AND key = " + key;
        Cursor cursor = store.getDatabase().rawQuery(sql, null);
        return readFirstValue(cursor);
    }

    /**
     * Uses only the first row, returns null when there is none, and closes the cursor on both
     * paths.
     */
    Object readFirstValue(Cursor cursor) {
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        Object value = store.readCell(cursor, 0, 1);
        cursor.close();
        return value;
    }

    /**
     * @param keyPath Used to traverse the graph.
     * @param typeClass The data type that the found value is coerced to.
     * Must be one of the allowed data types or a subtype of allowed classes.
     * @return The value found as the end of keyPath.
     */
    public Object getByPath(KeyPath keyPath, Class typeClass) {
        // Builds one nested statement: the first key is looked up on this node, each later key on
        // the node the previous level returns. For path a, b, c the SQL is key c AND id = (key b
        // AND id = (key a AND id = nodeId)).
        if (keyPath == null || keyPath.isInvalid()){
            return null;
        }

        final StatementBuilder query = new StatementBuilder(store);
        KeyPath.KeyIterator iterator = keyPath.iterator();
        Object currentKey = iterator.next();

        StringBuilder builder = new StringBuilder();
        if (! iterator.hasNext()) {
            builder.append("SELECT value_type, value").append(" FROM graph WHERE key = ");
        } else {
            // Intermediate steps select only pointer edges, so the walk can continue from the
            // returned node id.
            builder.append("SELECT value FROM graph WHERE value_type = ")
                    .append(String.valueOf(1)).append(" AND key = ");
        }

        //add parameter for key
        if (currentKey instanceof String) {
            StatementBuilder.appendTextParam(builder);
            // Each new key is prepended because its placeholder appears before all earlier ones;
            // for a, b, c the arguments end as c, b, a, nodeId.
            query.prependString((String)currentKey);
        } else {
            StatementBuilder.appendIntegerParam(builder);
            query.prependLong(((Key)currentKey).getId());
        }

        builder.append("AND id = ");
        StatementBuilder.appendIntegerParam(builder);
        // nodeId is the innermost and last placeholder, so it goes at the end.
        query.appendLong(nodeId);
        String sql = builder.toString();

        while (iterator.hasNext()) {
            currentKey = iterator.next();

            StringBuilder queryBuilder = new StringBuilder();
            if (! iterator.hasNext()) {
                queryBuilder.append("SELECT value_type, value").append(" FROM graph WHERE key = ");
            } else {
                queryBuilder.append("SELECT value FROM graph WHERE value_type = ")
                            .append(String.valueOf(1)).append(" AND key = ");
            }

            if (currentKey instanceof String) {
                StatementBuilder.appendTextParam(queryBuilder);
                query.prependString((String)currentKey);
            } else {
                StatementBuilder.appendIntegerParam(queryBuilder);
                query.prependLong(((Key)currentKey).getId());
            }

            queryBuilder.append("AND id = (").append(sql).append(")");
            sql = queryBuilder.toString();

        }

        query.setSql(sql);
        Cursor csr = query.query();
        // Returns null if any step of the path has no matching edge.
        return convert(readFirstValue(csr), typeClass);
    }

    /**
     * @param key The key this nodes value is mapped to.
     */
    Object readKey(Key key) {
        return key == null ? null : readValue(key.getId());
    }

    /**
     * @param key The key this nodes value is mapped to.
     * @param typeClass The data type that the found value is coerced to.
     * Must be one of the allowed data types or a subtype of allowed classes.
     * @return The node's value from the giving key as typeClass.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Key key, Class<T> typeClass) {
        return (T) convert(readKey(key), typeClass);
    }

    Object readStringKey(String key) {
        if (key == null)
            return null;

        // The key name is bound as a parameter.
        String sql = "SELECT value_type, value FROM graph WHERE id = " + nodeId + " AND key = ?";
        Cursor cursor = store.getDatabase().rawQuery(sql, new String[]{key});
        return readFirstValue(cursor);
    }

    /**
     * @param key String used to traverse the graph.
     * @param typeClass The data type to coerce this value as.
     * Must be one of the allowed data types or a subtype of allowed classes.
     * @return The value at key.
     */
    @SuppressWarnings("unchecked")
    public <T> T getByName(String key, Class<T> typeClass) {
        return (T) convert(readStringKey(key), typeClass);
    }

    /**
     * Looks up the symbol named [[key]], then finds the value with that symbol as the key.
     * @param typeClass The data type to coerce this value as.
     * Must be one of the allowed data types or a subtype of allowed classes.
     */
    public Object getByKeyName(String key, Class typeClass) {
        // findSymbol does not create symbols; an unknown name gives a null key and so a null
        // result.
        Key symbol = store.findSymbol(key);
        return getValue(symbol, typeClass);
    }

    /**
     * @param objClass Class of the object to create from this node.
     */
    public Object toObject(Class objClass, Key... keys) {
        // Requires a public no-argument constructor and matches edges to public fields by name.
        // Returns null when the node has no matching edges or the object cannot be constructed.
        StringBuilder builder = new StringBuilder();
        builder.append("SELECT key, value_type, value FROM graph WHERE id = ").append(nodeId);

        // Restricts the read to the given symbol ids; no keys means all edges.
        if (keys != null && keys.length > 0) {
            builder.append(" AND key in (");
            int count = keys.length;
            int last = count -1;
            for (int i = 0; i < count; i++) {
                Key key = keys[i];
                builder.append(key.getId());
                if (i != last) {
                    builder.append(",");
                }
            }
            builder.append(")");
        }

        String sql = builder.toString();
        SQLiteDatabase db = store.getDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (!cursor.moveToFirst()){
            cursor.close();
            return null;
        }

        Object obj;
        try {
            Constructor defaultCtor = objClass.getConstructor();
            obj = defaultCtor.newInstance();
        }catch (InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            return null;
        }

        do {
            String name;
            int type = cursor.getInt(1);
            // Named keys come back as text, symbol keys as integer ids.
            if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                name = cursor.getString(0);
            } else {
                long symbolId = cursor.getLong(0);
                Key key = store.findSymbolById(symbolId);
                // In a do-while, continue jumps to the moveToNext condition, so only this row is
                // skipped.
                if (key == null)
                    continue;

                name = key.getName();
            }

            try {
                Field field = objClass.getField(name);

                Class fieldType = field.getType();

                // Only integer, real, string and boolean values are copied; other value types, and
                // fields of a non-matching type, are left at their defaults.
                switch (type) {
                    case 2: // integer
                        if (fieldType.equals(Integer.TYPE)) {
                            field.setInt(obj, cursor.getInt(2));
                        } else if (fieldType.equals(Integer.class)) {
                            Integer i = new Integer(cursor.getInt(2));
                            field.set(obj, i);
                        } else if (fieldType.equals(Long.TYPE)) {
                            field.setLong(obj, cursor.getLong(2));
                        } else if (fieldType.equals(Long.class)) {
                            Long i = new Long(cursor.getLong(2));
                            field.set(obj, i);
                        } else if (fieldType.equals(Short.TYPE)) {
                            // The cast truncates: a stored 70000 becomes 4464.
                            field.setShort(obj, (short)cursor.getInt(2));
                        } else if (fieldType.equals(Short.class)) {
                            Short i = new Short(cursor.getShort(2));
                            field.set(obj, i);
                        }
                        break;
                    case 3: // real
                        if (fieldType.equals(Double.TYPE)) {
                            field.setDouble(obj, cursor.getDouble(2));
                        } else if (fieldType.equals(Double.class)) {
                            Double i = new Double(cursor.getDouble(2));
                            field.set(obj, i);
                        } else if (fieldType.equals(Float.TYPE)) {
                            field.setFloat(obj, cursor.getFloat(2));
                        } else if (fieldType.equals(Float.class)) {
                            Float f = new Float(cursor.getFloat(2));
                            field.set(obj, f);
                        }
                        break;
                    case 0: // string
                        if (fieldType.equals(String.class)) {
                            String str = cursor.getString(2);
                            field.set(obj, str);
                        }
                        break;
                    case 4: // boolean
                        // Booleans are stored as integers; any nonzero value reads as true.
                        boolean b = cursor.getInt(2) != 0;
                        if (fieldType.equals(Boolean.TYPE)) {
                            field.setBoolean(obj, b);
                        } else if (fieldType.equals(Boolean.class)) {
                            Boolean boxedValue = new Boolean(b);
                            field.set(obj, boxedValue);
                        }
                        break;
                    default:
                        break;
                }
            } catch (IllegalAccessException | NoSuchFieldException e) {
                //continue on class field mismatch
            }
        } while (cursor.moveToNext());
        cursor.close();

        return obj;
    }

    /**
     * Converts a GraphNode to a map.
     * GraphNodes that represent arrays are converted to Lists.
     * Other child nodes are converted to Maps.
     */
    public Map toMap() {
        // Recursive: pointer values become nested Maps, or Lists when the child carries a numeric
        // size.
        Map map = new HashMap();
        Cursor cursor = store.getDatabase().rawQuery("SELECT key, value_type, value" +
                " FROM graph WHERE id = " + nodeId, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return map;
        }

        String sizeSignal = store.getSizeSymbol().getName();
        int indexBase = store.getIndexBase();
        do {
            String name;
            int type = cursor.getInt(1);
            if (cursor.getType(0) == Cursor.FIELD_TYPE_STRING) {
                name = cursor.getString(0);
            } else {
                long symbolId = cursor.getLong(0);
                Key key = store.findSymbolById(symbolId);
                if (key != null) {
                    name = key.getName();
                } else {
                    //convert array index to string
                    if ((int)symbolId >= indexBase){
                        name = String.valueOf(symbolId);
                    }
                    else{
                        //arrays start at [[indexBase]]
                        //if the key has no symbol and is below indexBase we just ignore it
                        continue;
                    }
                }
            }

            switch (type) {
                case 5: // null
                    map.put(name, null);
                    break;
                case 2: // integer
                    map.put(name, cursor.getLong(2));
                    break;
                case 3: // real
                    map.put(name, cursor.getDouble(2));
                    break;
                case 0: // string
                    map.put(name, cursor.getString(2));
                    break;
                case 4: // boolean
                    if (cursor.getInt(2) != 0) {
                        map.put(name, Boolean.TRUE);
                    } else {
                        map.put(name, Boolean.FALSE);
                    }
                    break;
                case 1: // pointer to another node
                    long ptrVal = cursor.getLong(2);
                    Map child = new GraphNode(store, ptrVal).toMap();
                    Object sizeValue = child.get(sizeSignal);
                    // A child without a numeric size entry stays a Map.
                    if (!(sizeValue instanceof Number)){
                        map.put(name, child);
                        break;
                    }

                    int sz = ((Number) sizeValue).intValue();
                    // A negative size yields an empty list.
                    if (sz < 0) sz = 0;
                    // After removing the size entry, every remaining key of an array child must be
                    // a decimal index for the parse below.
                    child.remove(sizeSignal);

                    //lookup
                    Object[] array = new Object[sz];
                    Set<Map.Entry<String, Object>> entries = child.entrySet();
                    for(Map.Entry e: entries){
                        // Key indexBase + 2 lands in slot 2; slots outside 0 to sz-1 are dropped
                        // and unwritten slots stay null.
                        int idx = Integer.valueOf((String) e.getKey()) - indexBase; //adjust for indexBase
                        if (idx >= 0 && idx < sz){
                            array[idx] = e.getValue();
                        }
                    }
                    map.put(name, Arrays.asList(array));
                    break;
            }
        } while (cursor.moveToNext());
        cursor.close();
        return map;
    }

    GraphDatabase getStore() {
        return store;
    }

    public long getNodeId() {
        return nodeId;
    }

    public boolean isArray() {
        // A node counts as an array when it has any value under the size symbol.
        return readKey(store.getSizeSymbol()) != null;
    }

    /**
     * @param value Must be an allowed data type.
     */
    public void setValue(GraphDatabase.Editor transaction, Key key, Object value) {
        transaction.putEdge(nodeId, key, value);
    }

    /**
     * Creates a list from the node at [[name]].
     * @param valueClass The data type to coerce this value as.
     *                   Must be one of the allowed data types or a subtype of allowed classes.
     */
    public List getList(String name, Class valueClass) {
        // Returns null when the name or its value is missing, and throws when the value is not an
        // array node.
        Key key = store.findSymbol(name);
        GraphNode listNode = (GraphNode) getValue(key, GraphNode.class);
        if (listNode == null)
            return null;

        if (!listNode.isArray())
            throw new IllegalArgumentException(name + " is not an array");

        ArrayWriter arrayWriter = listNode.asArray();

        int len = arrayWriter.size();
        List list = new ArrayList(len);
        for(int i = 0; i<len; i++) {
            //all lists must be arrays of nodes
            GraphNode elementNode = (GraphNode) arrayWriter.getElement(i, GraphNode.class);
            Object element = elementNode.toObject(valueClass);
            list.add(element);
        }

        return list;
    }

    enum KeyMode {
        STRING_KEY,
        OBJECT_VALUE
    }

    /**
     * Comparison operators used in key and value predicates.
     */
    public enum Operator {
        EQ("="),
        NE("!="),
        LT("<"),
        LE("<="),
        GT(">"),
        GE(">="),
        LIKE("LIKE");

        private final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }

        String getSymbol() {
            return symbol;
        }
    }
}
