package graph;

/**
 * Class to write elements to a array type variable.
 */
public class ArrayWriter {
    /**
     * The node whose elements this writer stores, and the next free slot; index also serves as the
     * length.
     */
    private final GraphNode node;
    private int index;

    /**
     * @param node Must be array type.
     */
    public ArrayWriter(GraphNode node) {
        this.node = node;
        // A missing or non-numeric stored size leaves index at 0, so a node with no size entry
        // starts as an empty array.
        Object value = node.readKey(node.getStore().getSizeSymbol());
        if (value instanceof Number) {
            //yes, gets truncated
            index = ((Number) value).intValue();
        }
    }

    /**
     * @param obj One of the valid data types.
     *            May be a String, Long, Integer, Double, Float, Node, or null.
     * @return The index position this value was written to.
     */
    public int append(GraphDatabase.Editor transaction, Object obj) {
        int idxClaimed = index;
        // Element i is stored under key indexBase + i, so slot 0 sits at the index base itself and
        // slot 2 two keys above it.
        long destIdx = (long) (node.getStore().getIndexBase() + idxClaimed);
        transaction.putEdge(node.getNodeId(), destIdx, obj);
        index++;
        // The size is rewritten after every single append, so the stored length matches the
        // elements written so far in this transaction.
        node.setValue(transaction, node.getStore().getSizeSymbol(), index);
        return idxClaimed;
    }

    /**
     * @param obj Values of the valid data types.
     *            May be a String, Long, Integer, Double, Float, Node, or null.
     * @return The index position the last value was written to.
     */
    public int appendAll(GraphDatabase.Editor transaction, Object[] obj) {
        // An empty input returns -1 but still writes the current size.
        int lastIndex = -1;

        for(Object o: obj) {
            lastIndex = index;
            long destIdx = (long) (node.getStore().getIndexBase() + lastIndex);
            transaction.putEdge(node.getNodeId(), destIdx, o);
            index++;
        }

        // Unlike append, the size is written once, after all elements.
        node.setValue(transaction, node.getStore().getSizeSymbol(), index);
        return lastIndex;
    }

    public void writeLength(GraphDatabase.Editor transaction) {
        node.setValue(transaction, node.getStore().getSizeSymbol(), index);
    }

    Object readElement(int idx) {
        return node.readValue(idx + node.getStore().getIndexBase());
    }

    /**
     * @param typeClass Class used to coerce the value.
     * Must be one of the allowed data types or a subtype of allowed classes.
     */
    public Object getElement(int idx, Class typeClass) {
        return GraphNode.convert(readElement(idx), typeClass);
    }

    /**
     * @param node Must be a child of this node.
     */
    public String formatNode(GraphNode node) {
        return this.node.getStore().findKeyOf(node, this.node);
    }

    public GraphNode findOrCreate(String key) {
        return this.node.getStore().findNeighbor(key, this.node, true);
    }

    public GraphNode find(String key) {
        return this.node.getStore().findNeighbor(key, this.node, false);
    }

    public int size() {
        // Counts the size read at construction plus the appends made through this writer only.
        return index;
    }
}
