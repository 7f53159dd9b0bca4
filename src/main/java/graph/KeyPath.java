/*
 * Holds an ordered list of String names and Key objects that GraphNode.getByPath follows from a
 * node, one step per entry. A null entry or an empty list makes the path invalid, and getByPath
 * then returns null.
 */
package graph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Path describing a traversal through a graph.
 */
public class KeyPath implements Iterable {
    private final List keys = new ArrayList();
    /**
     * Set whenever a null is added and never cleared, so one null entry invalidates the whole
     * path.
     */
    private boolean hasNull = false;

    public KeyPath() {}

    public KeyPath addKey(Key key) {
        if (key == null)
            hasNull = true;
        keys.add(key);
        return this;
    }

    public KeyPath addName(String key) {
        if (key == null)
            hasNull = true;
        keys.add(key);
        return this;
    }

    @Override
    public KeyIterator iterator() {
        return new KeyIterator(keys.iterator());
    }

    boolean isInvalid() {
        return hasNull || keys.isEmpty();
    }

    static class KeyIterator implements Iterator {
        final Iterator delegate;

        KeyIterator(Iterator iterator) {
            delegate = iterator;
        }

        @Override
        public boolean hasNext() {
            return delegate.hasNext();
        }

        @Override
        public Object next() {
            return delegate.next();
        }

        @Override
        public void remove() {
            // Removal is refused, so a path can't be changed through its iterator.
            throw new UnsupportedOperationException();
        }
    }

    public KeyPath(String startKey) {
        if (startKey == null)
            hasNull = true;
        keys.add(startKey);
    }
}
