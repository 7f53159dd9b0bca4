/*
 * Streams JSON through a Gson JsonWriter. Each method forwards one token, so callers must follow
 * JsonWriter's order rules: inside beginObject and endObject, give each property's name with
 * writeName before its value, and close every begin with its matching end.
 */
package json;

import com.google.gson.stream.JsonWriter;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes an object graph out as JSON.
 */
public class GraphVisitor implements Closeable {
    private final JsonWriter writer;

    public GraphVisitor(Writer out) {
        writer = new JsonWriter(out);
    }

    public void beginObject() throws IOException { writer.beginObject(); }

    public void endObject() throws IOException { writer.endObject(); }

    public void beginArray() throws IOException { writer.beginArray(); }

    public void endArray() throws IOException { writer.endArray(); }

    public void writeName(String name) throws IOException { writer.name(name); }

    public void writeString(String value) throws IOException { writer.value(value); }

    public void writeBoolean(boolean value) throws IOException { writer.value(value); }

    public void writeNumber(Number value) throws IOException { writer.value(value); }

    public void writeNull() throws IOException { writer.nullValue(); }

    public void flush() throws IOException { writer.flush(); }

    /**
     * Closing also closes the Writer given to the constructor, and JsonWriter throws an
     * IOException if the document is still incomplete.
     */
    @Override
    public void close() throws IOException { writer.close(); }
}
