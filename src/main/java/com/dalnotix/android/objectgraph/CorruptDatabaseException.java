/*
 * A checked exception, so callers must catch or declare it; it carries a message, a cause, or
 * both, handed straight to Exception.
 */
package com.dalnotix.android.objectgraph;

/**
 * Raised by the object-graph database (graph.GraphDatabase).
 */
@SuppressWarnings("serial")
public class CorruptDatabaseException extends Exception {

    public CorruptDatabaseException(String message) {
        super(message);
    }

    public CorruptDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }

    public CorruptDatabaseException(Throwable cause) {
        super(cause);
    }
}
